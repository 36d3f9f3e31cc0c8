/*
 * A plain ScrollView with only the layout-inflation constructor; it adds no rebound or other
 * scrolling behaviour.
 */
package com.garsavan.dayuanservice.Ctlib.View.ScollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面的滚动容器
 */
public class ReboundScrollView extends ScrollView {

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
