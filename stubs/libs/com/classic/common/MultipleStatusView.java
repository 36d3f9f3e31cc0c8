/*
 * Stand-in for MultipleStatusView (a status-layout library that no registry serves here). A working
 * container: it shows either the content declared inside it in XML or one plain status view built
 * in code (loading, empty, error, no network). A click on the empty, error or no-network view goes
 * to the retry listener.
 */
package com.classic.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MultipleStatusView extends RelativeLayout {

    private final ArrayList<View> mContentViews = new ArrayList<>();
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private View mNoNetworkView;
    private View.OnClickListener mOnRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub hands attrs only to RelativeLayout and reads no status layouts from them, unlike
     * the library, whose loading, empty, error and no-network views can be given as layouts in its
     * own XML attributes; here each status view is built in code with fixed text.
     */
    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里写在本控件内的子控件就是内容视图
        for (int i = 0; i < getChildCount(); i++) {
            mContentViews.add(getChildAt(i));
        }
    }

    public void setOnRetryClickListener(View.OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            LinearLayout loading = new LinearLayout(getContext());
            loading.setOrientation(LinearLayout.VERTICAL);
            loading.setGravity(Gravity.CENTER);
            loading.addView(new ProgressBar(getContext()));
            loading.addView(newText("加载中..."));
            mLoadingView = addStatusView(loading, false);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = addStatusView(newText("暂无数据"), true);
        }
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = addStatusView(newText("加载失败，点击重试"), true);
        }
        show(mErrorView);
    }

    public void showNoNetwork() {
        if (mNoNetworkView == null) {
            mNoNetworkView = addStatusView(newText("网络异常，点击重试"), true);
        }
        show(mNoNetworkView);
    }

    private TextView newText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private View addStatusView(View view, boolean retry) {
        if (retry) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRetryClickListener != null) {
                        mOnRetryClickListener.onClick(v);
                    }
                }
            });
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Shows the given status view, or the content when it is null; hides the rest. */
    private void show(View status) {
        for (View content : mContentViews) {
            content.setVisibility(status == null ? View.VISIBLE : View.GONE);
        }
        View[] statusViews = {mLoadingView, mEmptyView, mErrorView, mNoNetworkView};
        for (View view : statusViews) {
            if (view != null) {
                view.setVisibility(view == status ? View.VISIBLE : View.GONE);
            }
        }
    }
}
