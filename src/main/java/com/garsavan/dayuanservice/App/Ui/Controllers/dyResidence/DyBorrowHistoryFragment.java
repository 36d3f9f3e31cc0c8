/*
 * Shows a pull-to-refresh list of the current employee's borrow applications, loaded with the
 * request type "register_borrow". onCreateView inflates the layout, reads the stored EmployeeId
 * and finds the views. onActivityCreated then binds the adapter to the shared bean list and
 * installs the refresh handler. Its autoRefresh starts the first load through
 * requestCarpassingApplyList. The request callback refills the list in place and switches the
 * status view. A return_code of "2" opens the re-login dialog, and a null result posts a message
 * that the handler turns into a toast. The adapter calls updateData to trigger the same reload.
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
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestBorrowList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter.DyBorrowAdapter;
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
 * 租借申请列表
 */

public class DyBorrowHistoryFragment extends Fragment implements DyBorrowAdapter.UpdateListItems {
    private View mView;
    private Context mCtx = null;
    ListView gvCarpassingApplication;
    DyBorrowAdapter dyBorrowAdapter;
    PtrClassicFrameLayout ptrLayout;
    /**
     * The adapter holds this same list object, so the callback must clear and refill it in place
     * and then call notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    List<DyRequestBorrowList.DyRequestBorrowListBean> dyRequestBorrowListBeanList = new ArrayList<DyRequestBorrowList.DyRequestBorrowListBean>();
    /**
     * Stays empty until onCreateView reads the preference, and is sent as-is with every request.
     */
    String employeeId = "";

    /**
     * Only the failure branch sets this code, so it is the only message that leads to a toast.
     */
    static final int CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 0x610;
    static final String MSG_KEY_ERR = "errMsg";
    MultipleStatusView multiplestatusview;

    public static final DyBorrowHistoryFragment newInstance() {
        DyBorrowHistoryFragment f = new DyBorrowHistoryFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx = this.getActivity();
        mView = inflater.inflate(R.layout.dy_carpassing_application_fragment, container, false);

        // Read again each time the view is created, so a later login is picked up when the view is
        // rebuilt.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", this.getActivity());
        gvCarpassingApplication = (ListView) mView.findViewById(R.id.gv_carpassing_application_list);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);

        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        // The retry button reruns the full request, which first puts the status view back into its
        // loading state.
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
        // Built here rather than in onCreateView, relying on onCreateView having run first so that
        // mCtx and the ListView are already set.
        dyBorrowAdapter = new DyBorrowAdapter(mCtx, dyRequestBorrowListBeanList);
        dyBorrowAdapter.setUpdateListItems(this);
        gvCarpassingApplication.setAdapter(dyBorrowAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, that is,
                // when it is at its top.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarpassingApplyList();
            }
        });

        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Fires onRefreshBegin programmatically, so the first load uses the same request path as a
        // manual pull.
        ptrLayout.autoRefresh();
    }

    /**
     * Returns true when the list is not at its top. Below API 14 it checks the first visible
     * position or the first child's offset. For example, position 0 with a child top of -5 and
     * padding 0 gives true. From API 14 on it asks canScrollVertically with -1, meaning upward.
     */
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpassingApplication instanceof AbsListView) {
                final AbsListView absListView = gvCarpassingApplication;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(gvCarpassingApplication, -1) || gvCarpassingApplication.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(gvCarpassingApplication, -1);
        }
    }

    private void requestCarpassingApplyList() {
        multiplestatusview.showLoading();
        new DyRequestBorrowList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                // Content is shown first, and the code below may switch the view to empty, error
                // or no-network.
                multiplestatusview.showContent();
                if (obj != null) {
                    DyRequestBorrowList.DyRequestBorrowListReturn dyRequestBorrowListReturn = (DyRequestBorrowList.DyRequestBorrowListReturn) obj;
                    // Ends the refresh spinner and returns before the list is touched or any
                    // message is sent, so the old rows stay visible behind the dialog.
                    if (dyRequestBorrowListReturn.return_code.equals("2")) {
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty result shows the empty state, yet the list is still cleared and
                    // refilled below.
                    if (dyRequestBorrowListReturn.listCarPassingApply.size() <= 0) {
                        multiplestatusview.showEmpty();
                    }
                    dyRequestBorrowListBeanList.clear();
                    dyRequestBorrowListBeanList.addAll(dyRequestBorrowListReturn.listCarPassingApply);
                    ptrLayout.refreshComplete();
                    dyBorrowAdapter.notifyDataSetChanged();
                } else {
                    // A null result is treated as a failure: rows are cleared, and the
                    // connectivity check picks between the error and no-network views.
                    dyRequestBorrowListBeanList.clear();
                    dyBorrowAdapter.notifyDataSetChanged();
                    if (DyNetUtils.isConnected(mCtx)){
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(b);
                }
                // On success msg.what stays 0, which the handler's switch ignores, so only
                // failures produce a toast.
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, "register_borrow");
    }

    /**
     * Uses the Looper of the thread that constructs the fragment, since the Handler is created
     * during field initialisation.
     */
    Handler mSwitchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast toastCenter = Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG);
                    toastCenter.show();
                    break;
            }
        }
    };


    public void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored alias flag, push alias, EmployeeId, password and
                        // return code before opening the start screen.
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        DyUtility.clearSharedPreferencesString("return_code", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                })
                .show();
    }

    @Override
    public void updateData() {
        requestCarpassingApplyList();
    }
}
