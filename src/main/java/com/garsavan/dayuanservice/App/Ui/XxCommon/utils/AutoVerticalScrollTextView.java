/*
 * A TextView whose next() plays a half-second slide that moves the view from one full height below
 * into place. The caller changes the text around that call.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 垂直滚动切换的文字(首页天气): next() 之后 setText 的新文字从下方滚入
 */
public class AutoVerticalScrollTextView extends TextView {

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 切换到下一行的滚动动画
     */
    public void next() {
        // Y runs from 1 to 0 of the view's own height while X stays fixed. For example, a 40 px
        // tall view starts 40 px lower.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        startAnimation(animation);
    }
}
