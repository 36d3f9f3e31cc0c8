/*
 * Lists the rows returned by a DyRequestFamilyList call for the saved employee id, sent with the
 * type "register_follow", in a ListView inside a pull-to-refresh layout and a MultipleStatusView.
 * onCreateView binds the views and reads the id. onActivityCreated then attaches the adapter over
 * the shared bean list and starts an automatic refresh, so no request runs before both have
 * finished. Pulls, the retry button and the adapter's updateData callback all go through
 * requestCarpassingApplyList. Its callback refills the shared list in place, sets the status view
 * and ends the refresh header. A return code of "2" clears the stored login and opens the start
 * activity instead, and a null result posts an error toast through the handler.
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
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestFamilyList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter.DyFamilyAdapter;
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

public class DyFamilyHistoryFragment extends Fragment implements DyFamilyAdapter.UpdateListItems {
    /**
     * The value of Message.what that marks a failed request; the handler matches it to show a
     * toast, and MSG_KEY_ERR is the bundle key that carries the text.
     */
    static final  int  CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;
    static final  String MSG_KEY_ERR = "errMsg";

    private  View mView;
    private Context mCtx = null;
    DyFamilyAdapter dyFamilyAdapter = null;
    ListView gvCarpassingApplication = null;
    /**
     * The backing list, shared with the adapter by reference: it is cleared and refilled but never
     * replaced, so notifyDataSetChanged sees the new rows.
     */
    List<DyRequestFamilyList.DyRequestFamilyListBean> dyCarPassingApplyListBeanList = new ArrayList<>();
    /**
     * Read from shared preferences in onCreateView and sent with every request; it stays "" until
     * then.
     */
    String employeeId = "";
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;

    public static final DyFamilyHistoryFragment newInstance(){
        DyFamilyHistoryFragment fragment = new DyFamilyHistoryFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity context, kept for the adapter, the dialog, toasts and the network check; it
        // is null until this line runs.
        mCtx = getActivity() ;
        mView = inflater.inflate(R.layout.dy_carpassing_application_fragment, container, false);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", getActivity());
        gvCarpassingApplication = (ListView)mView.findViewById(R.id.gv_carpassing_application_list);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        // Retry from the error or no-network state reissues the request directly, without the pull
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
        // setSwipeRefreshInfo must run after the adapter is set, because its autoRefresh leads to
        // the request callback calling notifyDataSetChanged on this adapter.
        dyFamilyAdapter = new DyFamilyAdapter(mCtx, dyCarPassingApplyListBeanList);
        // Registers this fragment so the adapter can ask for a reload through updateData.
        dyFamilyAdapter.setUpdateListItems(this);
        gvCarpassingApplication.setAdapter(dyFamilyAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list is already at its top.
                return !canChildScrollUp();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarpassingApplyList();
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Triggers onRefreshBegin at once, so the list loads as soon as the screen opens.
        ptrLayout.autoRefresh();
    }
    /**
     * Tells whether the list can still scroll toward its top. Below API 14 it checks the first
     * visible position and whether the first child sits above the top padding: position 0 with a
     * child top of -12 and padding 0 gives true, so the pull is refused. From API 14 on it asks
     * the view with direction -1.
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
        new DyRequestFamilyList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // The message is sent at the end unless the code "2" branch returns first. Only
                // the failure branch sets a what the handler reacts to, so after a success the
                // handler receives what 0 and does nothing.
                Message msg = new Message();
                Bundle  bundle = new Bundle();
                // Content is shown first; an empty result switches to the empty view just below,
                // and a null result switches to the error or no-network view.
                multiplestatusview.showContent();
                if (obj != null) {
                    DyRequestFamilyList.DyRequestFamilyListReturn dyRequestBorrowListReturn = (DyRequestFamilyList.DyRequestFamilyListReturn) obj;
                    // Return code "2" completes the refresh header and opens the logout dialog. It
                    // returns before the list or the handler message are touched.
                    if(dyRequestBorrowListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty result still goes through the clear and refill below, so rows from
                    // an earlier load disappear.
                    if(dyRequestBorrowListReturn.listCarPassingApply.size() <= 0){
                        multiplestatusview.showEmpty();
                    }
                    dyCarPassingApplyListBeanList.clear();
                    dyCarPassingApplyListBeanList.addAll(dyRequestBorrowListReturn.listCarPassingApply);
                    ptrLayout.refreshComplete();
                    dyFamilyAdapter.notifyDataSetChanged();
                } else {
                    // Old rows are dropped on a null result so they are not left behind under the
                    // error view.
                    dyCarPassingApplyListBeanList.clear();
                    dyFamilyAdapter.notifyDataSetChanged();
                    // The error view is used when a connection exists but no result came back, and
                    // the no-network view otherwise.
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
        }, employeeId , "register_follow");
    }
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)//设置图标
                .setMessage("您的账号在另一设备登录，请重新登陆")//设置对话框内容
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when the dialog's button is pressed: it resets the tagAlias
                        // flag and the push alias and clears the stored id, password and return
                        // code, then opens the start activity.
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
     * A Handler built with the looper of the thread that constructs the fragment; it turns failure
     * messages into a long toast with the text under MSG_KEY_ERR.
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
