/*
 * Same rows and behaviour as DyLeftMenuListAdapter, under its own class name.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;

import java.util.List;

/**
 * 右侧菜单列表适配器, 每行一个菜单名 (与左侧菜单相同)
 */
public class DyMyListViewAdapter extends DyLeftMenuListAdapter {

    public DyMyListViewAdapter(Context ctx, List<String> menus) {
        super(ctx, menus);
    }
}
