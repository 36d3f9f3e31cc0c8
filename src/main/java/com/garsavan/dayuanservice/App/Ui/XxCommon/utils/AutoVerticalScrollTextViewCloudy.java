/*
 * Adds nothing to AutoVerticalScrollTextView except its own type, so layouts get the same next()
 * slide under a second name.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页天气的说明文字(天气 / PM2.5), 与温度一起滚动切换
 */
public class AutoVerticalScrollTextViewCloudy extends AutoVerticalScrollTextView {

    public AutoVerticalScrollTextViewCloudy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
