/*
 * Shows a paged grid of car-passing approval items fetched from the server for the employee id
 * kept in shared preferences. Page 1 is loaded by pull-to-refresh (started automatically once the
 * activity is created) or by the status view's retry button. Later pages are appended when
 * scrolling stops at the bottom of the grid. Each reply updates mListApply, the list the grid
 * adapter was built from, and then posts a Message to mSwitchHandler, which shows a toast when a
 * request failed. Refresh and paging share currenPage and isLoadData, and a paging reply is
 * dropped if currenPage moved while it was loading.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingApplyList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyCarPassingApprovalGridAdapter;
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
 * 车辆审批
 */
public class DyCarpassingApprovalListFragment extends Fragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

public DyCarpassingApprovalListFragment() {}
    //获取当前Context对象
    private Context mCtx = null;

    private View mView;
    private DyCarPassingApprovalGridAdapter dyCarpassingApprovalGridViewAdapter;
    /**
     * Rows shown in the grid. The adapter is built from this list in onActivityCreated, and every
     * load changes it in place with clear or addAll and then calls notifyDataSetChanged.
     */
    List<DyRequestCarPassingApplyList.DyCarPassingApplyListBean> mListApply = new ArrayList<>();
    GridView gvCarpassingApplication;
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;
    /**
     * Last page requested. Refresh and retry reset it to 1. It goes up by one before each
     * next-page request and back down by one when that request fails, so the next stop at the
     * bottom asks for the same page again, for example 3 to 4 and back to 3.
     */
    private int currenPage = 1;
    /**
     * True while a next-page request is pending. onScrollStateChanged starts no other page request
     * until that request's callback sets it back to false.
     */
    private boolean isLoadData = false;
    /**
     * Written by onScroll on every scroll event and read when scrolling comes to rest.
     */
    private boolean isBottom;
    /**
     * Read from shared preferences in onCreateView and sent with every list request.
     */
    String employeeId = "";
    static final String MSG_KEY_ERR = "errMsg";
    //UI更新
    static final int CARPASSING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN      = 1552;//请求数据失败

    public static final DyCarpassingApprovalListFragment newInstance() {
        DyCarpassingApprovalListFragment fragment = new DyCarpassingApprovalListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mCtx is the host activity. onItemClick later casts it to FragmentActivity.
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpassing_approval_fragment, container, false);
        gvCarpassingApplication = (GridView) mView.findViewById(R.id.gv_carpassing_approval_list);//车辆审批列表
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);

        gvCarpassingApplication.setOnScrollListener(this);
        gvCarpassingApplication.setOnItemClickListener(this);

        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1, which replaces the whole list.
                requestCarpassingApprovalList(1);
                currenPage = 1;
            }
        });
        return  mView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the grid field is already set. The refresh setup below then
        // makes the first request.
        dyCarpassingApprovalGridViewAdapter = new DyCarPassingApprovalGridAdapter(mCtx, mListApply);
        gvCarpassingApplication.setAdapter(dyCarpassingApprovalGridViewAdapter);
        setSwipeRefreshInfo();

    }
    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarpassingApprovalList(1);
                currenPage = 1;
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pull-to-refresh may start only when the grid is scrolled to its top.
                return !canChildScrollUp();
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // autoRefresh calls onRefreshBegin, so page 1 is requested as soon as the fragment opens.
        ptrLayout.autoRefresh();
    }

    /**
     * Returns true while the grid can still scroll upward. Below API 14 it checks whether the
     * first visible position is past 0 or the first child's top lies above the top padding.
     * Otherwise it asks ViewCompat.canScrollVertically with -1, meaning upward.
     */
    public boolean canChildScrollUp() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpassingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarpassingApplication;
                ret = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView
                        .getPaddingTop());
            } else {
                ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1) || gvCarpassingApplication.getScrollY() > 0;
            }
        } else {
            ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1);
        }
        return ret;
    }

    private void requestCarpassingApprovalList(int page){
        // The loading view stays up until the callback switches to content, empty, error or
        // no-network.
        multiplestatusview.showLoading();
        new DyRequestCarPassingApplyList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();
                if(obj != null){
                    DyRequestCarPassingApplyList.DyCarPassingApplyListReturn carpassingApplyListReturn = (DyRequestCarPassingApplyList.DyCarPassingApplyListReturn) obj;
                    // A return code of "2" means the account was signed in on another device. The
                    // dialog is shown, and the list, the status view and the handler message are
                    // all skipped; only the pull-to-refresh state is ended.
                    if(carpassingApplyListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty page 1 shows the empty view. The list is still cleared below, so no
                    // old rows remain in the adapter.
                    if(carpassingApplyListReturn.listCarPassingApply.size() <= 0){
                        multiplestatusview.showEmpty();
                    }
                    mListApply.clear();
                    mListApply.addAll(carpassingApplyListReturn.listCarPassingApply);
                    ptrLayout.refreshComplete();
                    dyCarpassingApprovalGridViewAdapter.notifyDataSetChanged();
                }else {
                    // A null reply clears the list and picks the error or no-network view from the
                    // current connection state. It also queues the failure text for
                    // mSwitchHandler.
                    mListApply.clear();
                    dyCarpassingApprovalGridViewAdapter.notifyDataSetChanged();
                    if (DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPASSING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(bundle);
                }
                // On success msg keeps its default what of 0, and mSwitchHandler has no case for
                // 0, so only failures produce a toast.
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, page);
    }

    //退出登录提示框
    public void showLoginOut() {
        // The dialog's single button clears the login and opens DyStartActivity. It does not
        // finish this screen.
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Along with the alias call, this clears the stored tagAlias flag,
                        // employee id and password before the start screen is launched.
                        JPushInterface.setAlias(mCtx.getApplicationContext(),"", null);//切换账号
                        //清除设置信息
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false,mCtx);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        Intent intent = new Intent(mCtx,DyStartActivity.class);
                        mCtx.startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as the index into mListApply. The host activity is finished right after
        // the approval screen is started.
        FragmentActivity activity = (FragmentActivity) mCtx;
        Intent intent = new Intent(mCtx, DyActivityCarPassingApproval.class);
        intent.putExtra("orderId", mListApply.get(position).orderId);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last item in view and no page request pending.
        // For example, with currenPage at 2 this requests page 3.
        if (scrollState == SCROLL_STATE_IDLE && isBottom && isLoadData == false) {
            currenPage += 1;
            isLoadData = true;//防止多次发请求
            // Page number captured for this request. The callback compares it with currenPage, and
            // a dropped reply still sets isLoadData back to false so paging can resume.
            final int requestPage = currenPage;
            new DyRequestCarPassingApplyList(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // Page 1 was reloaded while this page loaded: its reply is dropped.
                    if (requestPage != currenPage) {
                        isLoadData = false;
                        return;
                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    if(obj != null){
                        DyRequestCarPassingApplyList.DyCarPassingApplyListReturn carpassingApplyListReturn = (DyRequestCarPassingApplyList.DyCarPassingApplyListReturn) obj;
                        if(carpassingApplyListReturn.return_code.equals("2")){
                            // Same rollback as a failed request, so the same page is asked for
                            // again later.
                            currenPage -= 1;
                            isLoadData = false;
                            showLoginOut();
                            return;
                        }
                        mListApply.addAll(carpassingApplyListReturn.listCarPassingApply);
                        dyCarpassingApprovalGridViewAdapter.notifyDataSetChanged();
                        isLoadData = false;
                    }else {
                        // When connected, a failure keeps the rows already loaded and only shows a
                        // toast. When offline, it clears the list and shows the no-network view.
                        if (!DyNetUtils.isConnected(mCtx)) {
                            mListApply.clear();
                            dyCarpassingApprovalGridViewAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        currenPage -= 1;
                        isLoadData = false;
                        msg.what = CARPASSING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                        bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                        msg.setData(bundle);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId, currenPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, 6 visible, 16 in total gives 16 == 16, so true. An empty
        // grid, 0 + 0 == 0, also counts as the bottom.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /*
     * Handler:跟据接收到的信息进行UI操作
     * */
    Handler mSwitchHandler = new Handler()
    {
        // Shows the error text stored in the bundle as a long toast. Any other what value, such as
        // the 0 sent on success, is only logged.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Log.i("TAG", "mSwithHandler: get msg  = " + msg.what);
            switch(msg.what)
            {
                //请求数据返回失败
                case CARPASSING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    Bundle bundle = msg.getData();
                    String msgText = bundle.getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
