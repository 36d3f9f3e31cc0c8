/*
 * Shows the rows from a DyRequestQuitList call, made for the saved employee id with the type
 * "register_out", in a pull-to-refresh ListView whose state is shown by a MultipleStatusView.
 * Views and the id are set in onCreateView, while the adapter and the refresh handler are set in
 * onActivityCreated, which ends with an automatic refresh. Every reload (pull, retry button or the
 * adapter's updateData) calls requestCarpassingApplyList. Its callback rewrites the shared bean
 * list in place and ends the header. On a return code of "2" it logs the user out through a
 * dialog, and on a null result it shows an error or no-network view plus a toast posted through
 * the handler.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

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
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestQuitList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter.DyQuitAdapter;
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

public class DyQuitHistoryFragment extends Fragment implements DyQuitAdapter.UpdateListItems {
    /**
     * The Message.what used for failed requests; the handler shows the text stored under
     * MSG_KEY_ERR when it sees this value.
     */
    static final  int  CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;
    static final  String MSG_KEY_ERR = "errMsg";

    private  View mView;

    private Context mCtx = null;
    DyQuitAdapter dyQuitAdapter = null;
    ListView gvCarpassingApplication = null;
    /**
     * The list shared by reference with DyQuitAdapter; the callback clears and refills it, never
     * reassigns it, so the adapter always reads current rows.
     */
    List<DyRequestQuitList.DyRequestQuitListBean> dyCarPassingApplyListBeanList = new ArrayList<>();
    /**
     * Loaded from shared preferences in onCreateView and passed to every request; it is "" before
     * that.
     */
    String employeeId = "";
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;

    public static final DyQuitHistoryFragment newInstance(){
        DyQuitHistoryFragment fragment = new DyQuitHistoryFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity context, used later by the adapter, dialog, toasts and network check; it is
        // null until onCreateView runs.
        mCtx = getActivity() ;
        mView = inflater.inflate(R.layout.dy_carpassing_application_fragment, container, false);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", getActivity());
        gvCarpassingApplication = (ListView)mView.findViewById(R.id.gv_carpassing_application_list);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        // The status view's retry button calls the request directly, without showing the pull
        // header.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCarpassingApplyList();
            }
        });
        return mView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setSwipeRefreshInfo, since its autoRefresh starts a
        // request whose callback notifies this adapter.
        dyQuitAdapter = new DyQuitAdapter(mCtx, dyCarPassingApplyListBeanList);
        // Lets the adapter request a reload through updateData.
        dyQuitAdapter.setUpdateListItems(this);
        gvCarpassingApplication.setAdapter(dyQuitAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only once the list is scrolled to its top.
                return !canChildScrollUp();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarpassingApplyList();
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Starts a refresh right away, which calls onRefreshBegin and loads the list on entry.
        ptrLayout.autoRefresh();
    }
    /**
     * True while the list can scroll further up. Below API 14 it checks whether the first visible
     * position is past 0 or the first child's top is above the top padding. For example, position
     * 0 with a top of -8 and padding 0 returns true and blocks the pull. API 14 and later use
     * canScrollVertically with -1.
     */
    public boolean canChildScrollUp() {
        boolean ret = true ;
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpassingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarpassingApplication;
                ret = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1) ||  gvCarpassingApplication.getScrollY() > 0;
            }
        } else {
            ret = ViewCompat.canScrollVertically(gvCarpassingApplication, -1);
        }
        return ret;
    }
    private void requestCarpassingApplyList() {
        multiplestatusview.showLoading();
        new DyRequestQuitList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // The message is sent at the end of every path except the code "2" return. Its
                // what stays 0 on success, which the handler ignores, and is set only on failure.
                Message msg = new Message();
                Bundle  bundle = new Bundle();
                // The content view comes first; the empty, error or no-network view replaces it
                // below when needed.
                multiplestatusview.showContent();
                if (obj != null) {
                    // A non-null result is cast to the quit-list return type; return_code is
                    // compared before the row list is read.
                    DyRequestQuitList.DyRequestQuitListReturn dyRequestBorrowListReturn = (DyRequestQuitList.DyRequestQuitListReturn) obj;
                    // Code "2" shows the logout dialog, ends the refresh header and leaves the
                    // list and the message untouched.
                    if(dyRequestBorrowListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // Empty is tested with size <= 0, and the list is still cleared and refilled
                    // below, so no earlier rows stay.
                    if(dyRequestBorrowListReturn.listCarPassingApply.size() <= 0){
                        multiplestatusview.showEmpty();
                    }
                    dyCarPassingApplyListBeanList.clear();
                    dyCarPassingApplyListBeanList.addAll(dyRequestBorrowListReturn.listCarPassingApply);
                    ptrLayout.refreshComplete();
                    dyQuitAdapter.notifyDataSetChanged();
                } else {
                    // A null result clears the rows so earlier data is not shown under the error
                    // view.
                    dyCarPassingApplyListBeanList.clear();
                    dyQuitAdapter.notifyDataSetChanged();
                    // A live connection with no result gives the error view; no connection gives
                    // the no-network view.
                    if(DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    bundle.putString(MSG_KEY_ERR , "请求数据返回失败！");
                    msg.setData(bundle);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId , "register_out");
    }
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)//设置图标
                .setMessage("您的账号在另一设备登录，请重新登陆")//设置对话框内容
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only on the dialog's button: it resets tagAlias and the push alias and
                        // clears the stored id, password and return code before opening the start
                        // activity.
                        DyUtility.saveSharedPreferencesBoolean("tagAlias" , false , mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId" , mCtx);
                        DyUtility.clearSharedPreferencesString("user_password" , mCtx);
                        DyUtility.clearSharedPreferencesString("return_code" , mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }
    /**
     * Bound to the looper of the thread that builds the fragment; it shows a long toast for
     * failure messages and ignores every other what.
     */
    Handler mSwitchHandler = new Handler( ){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
                default:break;
            }
        }
    };

    @Override
    public void updateData() {
        requestCarpassingApplyList();
    }
}
