/*
 * Shows the signed-in employee's carpooling applications as a paged list with pull-to-refresh and
 * load-more on scroll. The view is built in onCreateView, and the adapter is attached in
 * onActivityCreated. Setup then fires an automatic refresh, which requests page 1 and replaces the
 * list. Scrolling to the bottom and stopping appends the next page. Both request callbacks share
 * listPooling, currenPage and isLoadData, and send failure toasts through mSwitchHandler. A
 * return_code of "2" from either request opens a dialog that clears the stored login and goes back
 * to the start screen.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter.DyCarPoolingApplyListAdapter;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class:拼车申请列表界面的Fragment
 */
public class DyFragmentCarPoolingList extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener  {
    //定义常量
    static final int CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;
    /**
     * Bundle key under which both request callbacks store the toast text, and which handleMessage
     * reads back.
     */
    static final String MSG_KEY_ERR = "errMsg";


    /****************定义界面的变量*****************/
    private View mView;
    /**
     * Switches the page between its loading, content, empty, error and no-network layouts; the
     * retry button of those layouts reloads page 1.
     */
    MultipleStatusView multiplestatusview;
    PtrClassicFrameLayout ptrLayout;
    private LayoutInflater mInflater;
    /**
     * Holds the host activity, set in onCreateView; the adapter, preference calls, toasts and the
     * dialog all use it.
     */
    Context mCtx = null;
    //员工Id
    String mEmployeeId = "";
    private ListView gvCarpoolingApplication;//用于显示拼车申请信息的ListView
    /**
     * Backing list owned by this fragment and given to the adapter; a page-1 result replaces it
     * and each later page is appended to it.
     */
    List<DyRequestCarPoolingList.DyCarPoolingListBean> listPooling = new ArrayList<DyRequestCarPoolingList.DyCarPoolingListBean>();//列表数据
    private DyCarPoolingApplyListAdapter  dyCarpoolingGridViewAdapter;
    /**
     * Number of the last page requested; it goes back by one when a load-more fails, so the next
     * scroll to the bottom asks for the same page again.
     */
    private int currenPage = 1;//页数
    /**
     * Set while a load-more request is running.
     */
    private boolean isLoadData = false;
    private View mFootView;
    /**
     * Written by onScroll on every scroll event and read when scrolling stops.
     */
    private boolean isBottom;

    /**
     * Builds the fragment without an arguments bundle; all its data comes from preferences and the
     * requests.
     */
    public static final DyFragmentCarPoolingList newInstance() {
        DyFragmentCarPoolingList f = new DyFragmentCarPoolingList();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpooling_list_fragment, container, false);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ptrLayout = (PtrClassicFrameLayout)mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView)mView.findViewById(R.id.multiplestatusview);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId",mCtx);
        //初始化界面的变量
        gvCarpoolingApplication = (ListView) mView.findViewById(R.id.gv_carpooling_list);
        // Footer is added as non-selectable, so the progress row cannot be clicked, and stays GONE
        // until a load-more starts.
        mFootView = mInflater.inflate(R.layout.listview_footer,null);
        gvCarpoolingApplication.addFooterView(mFootView,null,false);
        gvCarpoolingApplication.setOnScrollListener(this);//列表的滚动监听
        gvCarpoolingApplication.setOnItemClickListener(this);
        // Retry loads page 1, like a pull-to-refresh, and resets the page counter to match.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {//添加空界面重新尝试点击的事件
            @Override
            public void onClick(View v) {
                requestCarpoolingList(1);
                currenPage = 1;
            }
        });
        mFootView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //实例化拼车申请信息adapter
        dyCarpoolingGridViewAdapter = new DyCarPoolingApplyListAdapter(mCtx,listPooling);
        dyCarpoolingGridViewAdapter.setListView(gvCarpoolingApplication);
        //为gvCarpoolingApplication设置Adapter
        gvCarpoolingApplication.setAdapter(dyCarpoolingGridViewAdapter);
        //设置刷新事件
        setSwipeRefreshInfo();
    }

    /**
     * 设置刷新事件
     */
    private void setSwipeRefreshInfo() {
        // A pull is only accepted when the list is already at its top; otherwise the gesture
        // scrolls the list.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // currenPage is reset after the call, but the request itself is always given the
                // literal page 1.
                requestCarpoolingList(1);
                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Triggers onRefreshBegin at once, so the first page loads as soon as the fragment
        // appears.
        ptrLayout.autoRefresh();
    }

    public boolean canChildScrollUp() {
        // Below API 14 the list counts as scrollable up if a row other than the first is at the
        // top, or the first row's top sits above the top padding. For example, with first visible
        // position 0, child top -12 and padding 0, the result is true. From API 14, ViewCompat
        // answers directly.
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpoolingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarpoolingApplication;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(gvCarpoolingApplication, -1) || gvCarpoolingApplication.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(gvCarpoolingApplication, -1);
        }
    }

    /**
     * 请求获得拼车申请列表
     */
    private void requestCarpoolingList(int page){
        multiplestatusview.showLoading();
        new DyRequestCarPoolingList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                // Shown before the result is checked, so a later showEmpty, showError or
                // showNoNetwork call overrides it.
                multiplestatusview.showContent();
                if(obj != null) {
                    DyRequestCarPoolingList.DyCarPoolingListReturn carpoolingListReturn = (DyRequestCarPoolingList.DyCarPoolingListReturn) obj;
                    // Returning here skips the handler message. The pull-to-refresh header is
                    // finished first.
                    if (carpoolingListReturn.return_code.equals("2")) {
                        //账号已在另一设备登录，弹出提示框
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    //请求的记录为空
                    if (carpoolingListReturn.listCarPooling.size() <= 0) {
                        // The empty view is shown, but the clear and notify below still run, so
                        // the adapter is left with no rows.
                        multiplestatusview.showEmpty();
                    }
                    listPooling.clear();
                    //加载Adater的数据
                    listPooling.addAll(carpoolingListReturn.listCarPooling);
                    ptrLayout.refreshComplete();
                    //发送adapter消息通知
                    dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                } else { //请求返回信息为空，请求可能失败
                    listPooling.clear();
                    //发送adapter消息通知界面刷新
                    dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                    // A null result is reported as a server error when the device has a
                    // connection, and as no network otherwise.
                    if ( DyNetUtils.isConnected(mCtx))
                        multiplestatusview.showError();
                    else
                        multiplestatusview.showNoNetwork();
                    ptrLayout.refreshComplete();
                    msg.what = CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR,"请求数据返回失败！");
                    msg.setData(b);
                }
                // On success msg keeps what = 0, so handleMessage drops it through the default
                // branch, and only the failure path produces a toast.
                mSwitchHandler.sendMessage(msg);
            }
        },mEmployeeId,page);
    }

    //创建异步处理句柄
    Handler mSwitchHandler = new Handler() {
        //覆写handleMessage处理线程中发送过来的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgText;
            switch (msg.what) {
                case CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN://HTTP请求返回异常
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 账号已在另一设备登录，弹出提示框并返回开始界面
     */
    public void showLoginOut(){
        // Only the positive button clears the login. The stored tag-alias flag, the employee id
        // and the password are removed, and the JPush alias is reset before the start activity
        // opens.
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        //注销别名
                        JPushInterface.setAlias(mCtx.getApplicationContext(),"",null);
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        //返回开始界面
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    /**
     * AbsListView状态改变时的回调
     *
     * @param scrollState 回调的状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // isLoadData blocks a second page request while one is running. It is cleared on
            // every result path, a return_code of "2" too.
            if (isBottom && !isLoadData) {
                // The counter moves forward before the request, and requestPage snapshots it so
                // the reply can be matched.
                currenPage ++;
                //最后一条的情况
                //加载更新的数据
                mFootView.setVisibility(View.VISIBLE);
                isLoadData = true;
                final int requestPage = currenPage;
                new DyRequestCarPoolingList(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        // Page 1 was reloaded while this page loaded: its reply is dropped.
                        if (requestPage != currenPage) {
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        if(obj != null) {
                            DyRequestCarPoolingList.DyCarPoolingListReturn carpoolingListReturn = (DyRequestCarPoolingList.DyCarPoolingListReturn) obj;
                            if (carpoolingListReturn.return_code.equals("2")) {
                                //账号已在另一设备登录，弹出提示框
                                currenPage --;
                                mFootView.setVisibility(View.GONE);
                                isLoadData = false;
                                showLoginOut();
                                return;
                            }

                            mFootView.setVisibility(View.GONE);
                            // Rows are appended rather than replaced, so earlier pages stay in the
                            // list.
                            listPooling.addAll(carpoolingListReturn.listCarPooling);

                            //发送adapter消息通知界面刷新
                            dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                            isLoadData = false;
                        }
                        else//请求数据为空
                        {
                            // On a null result, rows already shown are kept while online and only
                            // the toast reports the failure; the list is emptied and the
                            // no-network layout shown only when there is no connection.
                            currenPage --;
                            mFootView.setVisibility(View.GONE);
                            if ( !DyNetUtils.isConnected(mCtx)) {
                                listPooling.clear();
                                dyCarpoolingGridViewAdapter.notifyDataSetChanged();
                                multiplestatusview.showNoNetwork();
                            }
                            ptrLayout.refreshComplete();
                            isLoadData = false;
                            msg.what = CARPOOLING_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                            b.putString(MSG_KEY_ERR,"请求数据返回失败！");
                            msg.setData(b);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                },mEmployeeId,currenPage);
            }
        }
    }

    /**
     * 滚动时回调，记录列表是否已滚动到底部
     *
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total includes the footer row. With firstVisibleItem 5, visibleItemCount 6 and
        // totalItemCount 11, the sum 5 + 6 = 11 marks the list as at its bottom.
        boolean isScrollToBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        this.isBottom = isScrollToBottom;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
