/*
 * Draws a thin line under every RecyclerView item. getItemOffsets leaves a gap of mHeight pixels
 * beneath each child, and onDraw paints that gap light grey between the list's horizontal padding.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目之间的分割线
 */
public class DyDividerDecoration extends RecyclerView.ItemDecoration {

    private int mHeight;
    private Paint mPaint = new Paint();

    public DyDividerDecoration(Context context) {
        // One dp rounded to pixels and never below 1. For example, density 2.625 gives 3 and
        // density 0.75 gives 1.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(Color.parseColor("#E0E0E0"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only children currently attached are drawn, and the line sits in the gap reserved
            // below each one.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mHeight, mPaint);
        }
    }
}
