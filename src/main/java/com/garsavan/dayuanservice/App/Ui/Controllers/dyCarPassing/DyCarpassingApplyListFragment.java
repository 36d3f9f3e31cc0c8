/*
 * Shows the signed-in employee's car-passing application records in a list with pull-to-refresh
 * and page-by-page loading. Each request sends the employee id, which onCreateView reads from
 * shared preferences. A page 1 reply replaces the shared list, and later pages are appended to it,
 * with the adapter notified after each change. The status view switches between loading, content,
 * empty, error and no-network states. Failed requests reach the handler as a message that shows a
 * toast, and return code "2" opens a dialog that clears the stored login data.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing;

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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingStatusList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyCarPassingApplicationGridAdapter;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own scroll listener, its own item click listener and the adapter's refresh
 * callback. Scrolling, taps and adapter-requested reloads therefore all come back to the methods
 * below.
 */
public class DyCarpassingApplyListFragment extends Fragment implements AdapterView.OnItemClickListener , AbsListView.OnScrollListener,DyCarPassingApplicationGridAdapter.RefreshCarPassingInfo{
    private Context mCtx = null;
    private View mView;
    private View mFootView;
    ListView gvCarpassingApplication;
    /**
     * onScroll writes this on every scroll callback, and onScrollStateChanged reads it once
     * scrolling goes idle.
     */
    private boolean isBottom;
    private LayoutInflater mInflater;
    private DyCarPassingApplicationGridAdapter dyCarpassingApplicationGridViewAdapter;
    /**
     * The adapter is given this same list object. The callbacks clear it or extend it in place and
     * then call notifyDataSetChanged, so it must never be replaced with a new list.
     */
    List<DyRequestCarPassingStatusList.DyCarPassingStatusListBean> mListCarPassingStatusBean = new ArrayList<DyRequestCarPassingStatusList.DyCarPassingStatusListBean>();
    String employeeId = "";
    PtrClassicFrameLayout ptrLayout;
    /**
     * Holds the last page requested. Every full reload resets it to 1. A page load that fails or
     * gets return code "2" decrements it again, so the next scroll asks for the same page.
     */
    private int currenPage = 1;
    /**
     * Prevents overlapping page loads: it is set before a page request starts and cleared on each
     * path of that request's callback.
     */
    private boolean isLoadData = false;
    MultipleStatusView multiplestatusview;
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * The handler reacts only to this message code.
     */
    static final int CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;

    public static final DyCarpassingApplyListFragment newInstance() {
        DyCarpassingApplyListFragment fragment = new DyCarpassingApplyListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCtx is captured here because onActivityCreated builds the adapter with it, and the
        // request callbacks use it too.
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpassing_application_fragment, container, false);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId",getActivity());
        gvCarpassingApplication = (ListView) mView.findViewById(R.id.gv_carpassing_application_list);
        if (mInflater == null)
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        // The footer is added with isSelectable false so taps on it are not treated as item
        // clicks. It stays hidden until a page load starts.
        gvCarpassingApplication.addFooterView(mFootView, null, false);
        gvCarpassingApplication.setOnScrollListener(this);
        gvCarpassingApplication.setOnItemClickListener(this);
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always restarts from page 1.
                requestCarpassingApplyList(1);
                currenPage = 1;
            }
        });
        mFootView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onCreateView has set mCtx and the list view.
        dyCarpassingApplicationGridViewAdapter = new DyCarPassingApplicationGridAdapter(mCtx, mListCarPassingStatusBean);
        dyCarpassingApplicationGridViewAdapter.setRefreshCarPassingInfo(this);
        dyCarpassingApplicationGridViewAdapter.setListView(gvCarpassingApplication);
        gvCarpassingApplication.setAdapter(dyCarpassingApplicationGridViewAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start a refresh only when the list is already scrolled to its top.
                return !canChildScrollUp();
            }


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarpassingApplyList(1);
                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // autoRefresh starts a refresh through the handler set above, so page 1 loads as soon as
        // the fragment is set up.
        ptrLayout.autoRefresh();
    }

    public boolean canChildScrollUp() {
        boolean ret = false;
        // Below API 14 the top is checked by hand. The list can scroll up if the first visible
        // position is past 0 or the first child sits above the top padding. For example, first
        // visible 0 with child top -20 and padding 0 gives true.
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpassingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarpassingApplication;
                ret = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1)
                        || gvCarpassingApplication.getScrollY() > 0;
            }
        } else {
            // A direction of -1 asks whether the list can still scroll toward its start, that is,
            // upward.
            ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1);
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Shows the loading state and requests the given page. The callback treats the reply as a full
     * replacement of the list.
     */
    private void requestCarpassingApplyList(int page){
        multiplestatusview.showLoading();
        new DyRequestCarPassingStatusList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // Content is shown first, and the branches below may switch it to the empty, error
                // or no-network view.
                multiplestatusview.showContent();

                if (obj != null) {
                    DyRequestCarPassingStatusList.DyCarPassingStatusListReturn carpassingApplyStatusListReturn =
                            (DyRequestCarPassingStatusList.DyCarPassingStatusListReturn) obj;
                    // Return code "2" shows the re-login dialog, ends the pull-to-refresh state and
                    // returns before the list or the handler are touched.
                    if (carpassingApplyStatusListReturn.return_code.equals("2")) {
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty reply switches to the empty view, and the clear and addAll below
                    // still run, leaving the list empty.
                    if (carpassingApplyStatusListReturn.listCarPassingStatus.size() <= 0) {
                        multiplestatusview.showEmpty();
                    }
                    mListCarPassingStatusBean.clear();
                    mListCarPassingStatusBean.addAll(carpassingApplyStatusListReturn.listCarPassingStatus);
                    ptrLayout.refreshComplete();
                    dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                } else {
                    // On a null reply the old rows are dropped, and the connectivity check picks
                    // between the error view and the no-network view.
                    mListCarPassingStatusBean.clear();
                    dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                    if(DyNetUtils.isConnected(mCtx)){
                        multiplestatusview.showError();
                    }else{
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    data.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(data);
                }
                // On success msg.what stays 0, which the handler's switch ignores, so only the
                // failure path produces a toast.
                mSwitchHandler.sendMessage(msg);
            }
        },employeeId,page);
    }

    /**
     * Builds a dialog with a single button. Pressing it clears the push alias, the alias flag and
     * the stored employee id, password and return code, then starts the start activity.
     */
    public void showLoginOut(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                DyUtility.clearSharedPreferencesString("user_password", mCtx);
                DyUtility.clearSharedPreferencesString("return_code", mCtx);
                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
            }
        }).show();
    }

    /**
     * A Handler created without a looper binds to the looper of the thread that creates the
     * fragment, so the toasts run there.
     */
    Handler mSwitchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String msgText;
            switch (msg.what)
            {
                case CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                {
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx,msgText, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is fetched only once scrolling stops at the bottom and no page request is
        // already in flight.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isBottom && isLoadData == false) {

                // The page is advanced before the request is sent, and requestPage keeps that
                // value. For example, currenPage goes from 2 to 3 and requestPage is 3. If a
                // pull-to-refresh then sets currenPage to 1, the reply sees 3 != 1 and is dropped.
                currenPage++;
                final int requestPage = currenPage;
                mFootView.setVisibility(View.VISIBLE);
                isLoadData = true;

                new DyRequestCarPassingStatusList(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        // Page 1 was reloaded while this page loaded: its reply is dropped.
                        if (requestPage != currenPage) {
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        multiplestatusview.showContent();
                        if (obj != null) {
                            DyRequestCarPassingStatusList.DyCarPassingStatusListReturn carpassingApplyStatusListReturn =
                                    (DyRequestCarPassingStatusList.DyCarPassingStatusListReturn) obj;
                            if (carpassingApplyStatusListReturn.return_code.equals("2")) {
                                mFootView.setVisibility(View.GONE);
                                isLoadData = false;
                                // Undoing the increment means the next page load asks for this
                                // same page again.
                                currenPage--;
                                showLoginOut();
                                return;
                            }
                            mFootView.setVisibility(View.GONE);
                            mListCarPassingStatusBean.addAll(carpassingApplyStatusListReturn.listCarPassingStatus);
                            dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                            // isLoadData is cleared on every path of this callback, which is what
                            // lets another page load start.
                            isLoadData = false;
                        } else {
                            mFootView.setVisibility(View.GONE);
                            // The rows are cleared and the no-network view shown only when
                            // offline. With a connection, the rows already loaded stay, and only
                            // the toast reports the failure.
                            if(!DyNetUtils.isConnected(mCtx)){
                                mListCarPassingStatusBean.clear();
                                dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                                multiplestatusview.showNoNetwork();
                            }
                            ptrLayout.refreshComplete();
                            currenPage--;
                            isLoadData = false;
                            msg.what = CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                            data.putString(MSG_KEY_ERR, "请求数据返回失败！");
                            msg.setData(data);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                },employeeId,currenPage);

            }
        }
    }
    /**
     * Marks the bottom when the last visible position reaches the item count, which includes the
     * footer. For example, first 5 plus visible 10 against total 15 gives true, while first 4
     * gives false.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void refresh() {
        requestCarpassingApplyList(1);
        currenPage = 1;
    }
}
