/*
 * Holds one shared, eagerly created list of open activities. Activities register and unregister
 * themselves, and exit finishes every activity still listed and then empties the list.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的 Activity 列表, exit 时全部关闭
 */
public class SysApplication {

    private static SysApplication instance = new SysApplication();

    private List<Activity> mList = new ArrayList<>();

    private SysApplication() {
    }

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // An activity added twice is stored twice, and one removeActivity call drops only one of
        // the entries.
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mList.remove(activity);
    }

    public void exit() {
        // Loops over a copy so that a removeActivity call made during finishing cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(mList)) {
            activity.finish();
        }
        mList.clear();
    }
}
