/*
 * Makes a ViewPager page vertically in two ways. A page transformer draws each page above or below
 * instead of beside, and every touch event has its axes swapped before the ViewPager sees it, so
 * an up or down drag reads as a sideways swipe.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 垂直翻页的 ViewPager(首页新闻滚动): 页面上下切换, 上下滑动翻页
 */
public class MyVerticalViewPager extends ViewPager {

    public MyVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 抵消水平移动, 改为垂直移动
                page.setTranslationX(page.getWidth() * -position);
                // At position 1 a page is pulled back by one width and pushed down by one height,
                // so the next page waits directly below.
                page.setTranslationY(page.getHeight() * position);
            }
        });
        // Turns off the edge glow, which would otherwise appear on the horizontal edges the pager
        // still thinks it scrolls.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 交换触摸事件的 x 和 y, 上下滑动当作左右滑动处理
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales each axis into the range of the other. On a 100×50 view, a touch at (20, 40)
        // becomes (80, 10).
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, since the same event may still
        // go on to child views.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
