/*
 * Stand-in for the SlidingMenu library (a side-menu library that no registry serves here). A working
 * container: the content lies above a left menu and a right (secondary) menu. Opening a menu shows
 * it and moves the content aside, leaving the behind offset of the content in view, and calls that
 * menu's open listener; toggle, a tap on the uncovered content or a horizontal swipe (in
 * TOUCHMODE_FULLSCREEN, not starting on an ignored view) open and close them. Menus open at once,
 * without sliding, so the fade settings, which only show while sliding, are kept but not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SlidingMenu extends FrameLayout {

    /** Left menu and right (secondary) menu; otherwise only the left menu is used. */
    public static final int LEFT_RIGHT = 2;
    /** A swipe anywhere on the content opens or closes a menu; otherwise only calls do. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout mMenuFrame;
    private final FrameLayout mSecondaryFrame;
    private final FrameLayout mContentFrame;
    private final ArrayList<View> mIgnoredViews = new ArrayList<>();
    private final int mTouchSlop;
    private int mMode;
    private int mTouchModeAbove;
    private int mBehindOffset;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private float mOffsetFadeDegree;
    private OnOpenListener mOpenListener;
    private OnOpenListener mSecondaryOpenListener;
    private int mShowing = SHOWING_CONTENT;
    private float mDownX;
    private float mDownY;
    private boolean mDownIgnored;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMenuFrame = new FrameLayout(context);
        mSecondaryFrame = new FrameLayout(context);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyState();
    }

    /** The view above the menus (SlidingFragmentActivity puts the activity's content here). */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view, params);
    }

    /** The left menu (SlidingFragmentActivity.setBehindContentView puts it here). */
    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view);
    }

    public void setSecondaryMenu(int res) {
        mSecondaryFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, mSecondaryFrame, true);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        mTouchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        mFadeEnabled = fadeEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setOffsetFadeDegree(float offsetFadeDegree) {
        mOffsetFadeDegree = offsetFadeDegree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        mSecondaryOpenListener = listener;
    }

    /** A swipe that starts on this view is left to it. */
    public void addIgnoredView(View view) {
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    /** Closes the open menu, or opens the left one. */
    public void toggle() {
        if (mShowing == SHOWING_CONTENT) {
            showMenu();
        } else {
            showContent();
        }
    }

    public void showSecondaryMenu() {
        if (mMode != LEFT_RIGHT || mShowing == SHOWING_SECONDARY) {
            return;
        }
        mShowing = SHOWING_SECONDARY;
        applyState();
        if (mSecondaryOpenListener != null) {
            mSecondaryOpenListener.onOpen();
        }
    }

    private void showMenu() {
        if (mShowing == SHOWING_MENU) {
            return;
        }
        mShowing = SHOWING_MENU;
        applyState();
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    private void showContent() {
        mShowing = SHOWING_CONTENT;
        applyState();
    }

    private int menuWidth(int width) {
        return Math.max(0, width - mBehindOffset);
    }

    private void applyState() {
        mMenuFrame.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
        mSecondaryFrame.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
        int shift = menuWidth(getWidth());
        mContentFrame.setTranslationX(mShowing == SHOWING_MENU ? shift : mShowing == SHOWING_SECONDARY ? -shift : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
        mMenuFrame.getLayoutParams().width = menuWidth;
        mSecondaryFrame.getLayoutParams().width = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    /** Whether the point lies on the part of the content that an open menu leaves in view. */
    private boolean onContent(float x) {
        int shift = menuWidth(getWidth());
        return mShowing == SHOWING_MENU ? x >= shift : x < getWidth() - shift;
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownIgnored = onIgnoredView(ev);
                // 菜单打开时，点到露出的内容部分就收起菜单
                return mShowing != SHOWING_CONTENT && onContent(mDownX);
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                return mTouchModeAbove == TOUCHMODE_FULLSCREEN && !mDownIgnored
                        && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            boolean swipe = mTouchModeAbove == TOUCHMODE_FULLSCREEN && !mDownIgnored && Math.abs(dx) > mTouchSlop;
            if (!swipe) {
                if (mShowing != SHOWING_CONTENT && onContent(mDownX)) {
                    showContent();
                }
            } else if (dx > 0) {
                if (mShowing == SHOWING_SECONDARY) {
                    showContent();
                } else {
                    showMenu();
                }
            } else if (mShowing == SHOWING_MENU) {
                showContent();
            } else {
                showSecondaryMenu();
            }
        }
        return true;
    }
}
