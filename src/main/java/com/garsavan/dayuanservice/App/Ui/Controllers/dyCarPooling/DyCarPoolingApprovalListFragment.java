/*
 * Shows the car pooling applications awaiting approval in a paged list, loaded for the employee id
 * kept in shared preferences. Pull-to-refresh, which also fires once automatically when the
 * activity is created, and the status view's retry button both request page 1 and replace the
 * list. Stopping a scroll at the bottom appends the next page. mListApply, currenPage and
 * isLoadData are shared between these request callbacks and the adapter. A failed reply posts a
 * message to mSwitchHandler, which shows a toast, and return code "2" opens a dialog that clears
 * the stored login and opens the start screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingApplyList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter.DyCarPoolingApprovalGridAdapter;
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
 * The fragment registers itself as both the scroll listener, which drives paging, and the item
 * click listener, whose handler does nothing.
 */
public class DyCarPoolingApprovalListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    private View mView;
    private LayoutInflater mInflater;

    private Context mCtx = null;
    private DyCarPoolingApprovalGridAdapter dyCarPoolingApprovalGridViewAdapter;
    /**
     * Backing list handed to the adapter: page 1 results replace its contents, later pages are
     * appended, and each change is followed by notifyDataSetChanged so the list view redraws.
     */
    List<DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean> mListApply = new ArrayList<>();

    /**
     * Page 1 is the first page. Refresh and retry set this to 1, the bottom-of-list load raises
     * it, and a failed load lowers it again.
     */
    private int currenPage=1;//当前的页数
    private View mFootView;

    /**
     * Read from shared preferences in onCreateView and sent with every list request; the logout
     * dialog clears the stored value.
     */
    String employeeId = "";
    /**
     * The only message code the handler acts on. A successful reply still posts a Message, but its
     * what stays at the default 0 and falls to the default branch.
     */
    static final int CARPOOLING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;
    static final String MSG_KEY_ERR = "errMsg";
    ListView gvCarPoolingApplication;
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;


    /**
     * Takes no arguments, so everything the fragment needs is read from shared preferences and its
     * views.
     */
    public static final DyCarPoolingApprovalListFragment newInstance(){
        DyCarPoolingApprovalListFragment f = new DyCarPoolingApprovalListFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpooling_approval_fragment, container, false);
        gvCarPoolingApplication = (ListView) mView.findViewById(R.id.gv_carpooling_apply_list);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", getActivity());
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        // The footer is added as not selectable and starts hidden. The bottom-of-list load shows
        // it while a page loads, and every reply to that load hides it again.
        mFootView = mInflater.inflate(R.layout.listview_footer,null);
        gvCarPoolingApplication.addFooterView(mFootView, null, false);

        /*listener*/
        gvCarPoolingApplication.setOnScrollListener(this);
        gvCarPoolingApplication.setOnItemClickListener(this);
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again from page 1, in the same way as a pull-to-refresh.
                requestCarPoolingApprovalList(1);
                currenPage = 1;
            }
        });

        mFootView.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Sets up the list adapter and pull-to-refresh once the activity has been created.
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onCreateView has found the list view, and is given
        // mListApply, which the request callbacks refill before calling notifyDataSetChanged. The
        // autoRefresh in setSwipeRefreshInfo runs after this, so the first reply always finds an
        // adapter.
        dyCarPoolingApprovalGridViewAdapter = new DyCarPoolingApprovalGridAdapter(mCtx, mListApply);
        dyCarPoolingApprovalGridViewAdapter.setGridView(gvCarPoolingApplication);
        gvCarPoolingApplication.setAdapter(dyCarPoolingApprovalGridViewAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo(){
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only refreshes when the list is already at its top.
                return !canChildScrollUp();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestCarPoolingApprovalList(1);
                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);//Set lastupdatetime
        ptrLayout.autoRefresh();// trigger an initial refresh
    }


    /*Whether the list can still scroll up, in which case pull-to-refresh is not allowed*/
    public boolean canChildScrollUp(){
        boolean canScroll = false;

        // Below API 14 the position is worked out by hand. The list counts as scrolled when the
        // first visible row is past position 0, or when row 0's top is above the top padding, for
        // example a top of -20 with padding 0.
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarPoolingApplication instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvCarPoolingApplication;

                canScroll = absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                canScroll = (ViewCompat.canScrollVertically(gvCarPoolingApplication, -1) || gvCarPoolingApplication.getScrollY() > 0);
            }
        } else {
		// From API 14 on, canScrollVertically with -1 asks whether the view can still scroll
		// toward its top.
		canScroll = ViewCompat.canScrollVertically(gvCarPoolingApplication, -1);
	}
        return canScroll;
    }

    private  void requestCarPoolingApprovalList(int page){
        // Every page-1 request covers the list with the loading view until the callback switches
        // to content, empty, error or no-network.
        multiplestatusview.showLoading();
        new DyRequestCarPoolingApplyList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();//Show the content view
                if (obj != null) {
                    DyRequestCarPoolingApplyList.DyCarPoolingApplyListReturn carPoolingApplyListReturn = (DyRequestCarPoolingApplyList.DyCarPoolingApplyListReturn) obj;
                    /*After logging in here, exit the login because the account is logged in from another login device.*/
                    if(carPoolingApplyListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    /*Empty layout about list*/
                    if(carPoolingApplyListReturn.listCarPoolingApply.size() <= 0){
                        multiplestatusview.showEmpty();
                    }
                    // Page 1 replaces whatever was shown, so a refresh after paging drops the
                    // later pages.
                    mListApply.clear();
                    mListApply.addAll(carPoolingApplyListReturn.listCarPoolingApply);
                    ptrLayout.refreshComplete();
                    dyCarPoolingApprovalGridViewAdapter.notifyDataSetChanged();
                } else {
                    // On a null reply the list is emptied, and either the error view or the
                    // no-network view is shown. The retry listener from onCreateView then requests
                    // page 1 again.
                    mListApply.clear();
                    ptrLayout.refreshComplete();
                    dyCarPoolingApprovalGridViewAdapter.notifyDataSetChanged();
                    /*Show the error view when connected, otherwise the no-network view*/
                    if (DyNetUtils.isConnected(mCtx)){
                        multiplestatusview.showError();
                    }else{
                        multiplestatusview.showNoNetwork();
                    }

                    msg.what = CARPOOLING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    bundle.putString(MSG_KEY_ERR , "请求数据返回失败！");
                    msg.setData(bundle);
                }
                // Sent on both paths, but only the failure path sets what, so only a failure leads
                // to a toast.
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, page);
    }

    /**
     * Processing request return
     */
    Handler mSwitchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("TAG", "mSwithHandler: get msg  = " + msg.what);
            switch(msg.what){
                case CARPOOLING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                default:break;
            }
        }
    };

    /**
     * The logon account is logged in, exit the login
     */
    public void showLoginOut(){
        // The dialog's only button turns off the tagAlias flag, resets the JPush alias, and
        // removes the stored employee id and password. It then opens DyStartActivity; this method
        // does not finish the fragment or its activity.
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                        DyUtility.clearSharedPreferencesString("user_password",mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();

    }

    /**
     * Scroll event , rolling loading
     * @param view
     * @param scrollState  1 indicates that is on scroll, 0 means stop
     */
    private boolean isBottom;//Judge if the bottom
    /**
     * Stops a second page request from starting while one is running. Every result path clears
     * it, the return code "2" path too.
     */
    private boolean isLoadData = false;//Mark whether the loading data
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page load starts only when scrolling stops at the bottom and no page load is running.
        // Example: currenPage 1 becomes 2, the footer shows and page 2 is requested; if that
        // fails, currenPage goes back to 1.
        if(scrollState == SCROLL_STATE_IDLE && isBottom && !isLoadData){
            // The page number goes up before the request and is lowered again on failure, so the
            // next load asks for the same page.
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            // Captured so the callback can tell whether a refresh reset currenPage while this
            // request was running.
            final int requestPage = currenPage;

            new DyRequestCarPoolingApplyList(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // Page 1 was reloaded while this page loaded: its reply is dropped.
                    if (requestPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    multiplestatusview.showContent();//Show the content view
                    if (obj != null) {
                        DyRequestCarPoolingApplyList.DyCarPoolingApplyListReturn carPoolingApplyListReturn = (DyRequestCarPoolingApplyList.DyCarPoolingApplyListReturn) obj;
                    /*After logging in here, exit the login because the account is logged in from another login device.*/
                        if(carPoolingApplyListReturn.return_code.equals("2")){
                            mFootView.setVisibility(View.GONE);
                            // The code "2" path undoes the page increment in the same way as a
                            // failure, so the same page is requested next time.
                            currenPage--;
                            isLoadData = false;
                            showLoginOut();
                            return;
                        }
                        /*Empty layout about list*/
                        if(carPoolingApplyListReturn.listCarPoolingApply.size() <= 0 && carPoolingApplyListReturn.listCarPoolingApply == null){
                            multiplestatusview.showEmpty();
                        }
                        mFootView.setVisibility(View.GONE);
                        // Appended rather than replacing, so page 2 rows follow page 1 rows.
                        mListApply.addAll(carPoolingApplyListReturn.listCarPoolingApply);
                        dyCarPoolingApprovalGridViewAdapter.notifyDataSetChanged();
                        isLoadData = false;
                    } else {
                        mFootView.setVisibility(View.GONE);
                        currenPage--;
                        // The whole list is dropped for the no-network view only when offline. On
                        // a failure while connected, the rows already loaded stay and only the
                        // toast appears.
                        if (!DyNetUtils.isConnected(mCtx)) {
                            mListApply.clear();
                            dyCarPoolingApprovalGridViewAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        msg.what = CARPOOLING_APPROVAL_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                        bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                        msg.setData(bundle);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId, currenPage);
        }
    }

    /**
     * Scroll event, rolling loading
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount 可见几项
     * @param totalItemCount 总共项数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last item. Example: a first visible item of 8 with
        // 5 visible out of 13 in total gives the bottom. The total also counts the footer row
        // added in onCreateView.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;//firstVisibleItem可见项的第一项
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
