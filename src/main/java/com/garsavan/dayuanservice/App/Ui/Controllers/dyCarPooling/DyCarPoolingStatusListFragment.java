/*
 * Shows the signed-in employee's carpooling status list, with pull-to-refresh for page 1 and
 * loading of the next page when the list is scrolled to its end. onCreateView builds the views and
 * footer, then onActivityCreated attaches the adapter and calls autoRefresh, which starts the
 * first page 1 request through onRefreshBegin. Both request paths read the employee id from shared
 * preferences and write into mListStatus, which the adapter also holds. Failures go to
 * mSwitchHandler as a message that becomes a toast. A return_code of "2" opens the sign-out dialog
 * in showLoginOut.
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
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingStatusList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter.DyCarPoolingStatusAdapter;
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

public class DyCarPoolingStatusListFragment extends Fragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private Context mCtx = null;
    ListView gvCarPoolingStatus;
    MultipleStatusView multiplestatusview;
    PtrClassicFrameLayout ptrLayout;
    /**
     * The one message code mSwitchHandler acts on; its text travels in the message bundle under
     * MSG_KEY_ERR.
     */
    static final int CARPOOLING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 1552;
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * The adapter is given this same list object, so it is only changed in place (clear/addAll)
     * and then followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    List<DyRequestCarPoolingStatusList.DyCarPoolingStatusListBean> mListStatus = new ArrayList<DyRequestCarPoolingStatusList.DyCarPoolingStatusListBean>();
    private DyCarPoolingStatusAdapter dyCarPoolingStatusGridViewAdapter;
    private View mView;
    private View mFootView;
    /**
     * Page of the most recent request: set to 1 on refresh or retry, raised by one for each
     * next-page request and lowered again when that request fails or signs out.
     */
    private int currenPage = 1;
    /**
     * True while a next-page request is pending, so further idle scrolls at the bottom don't start
     * a second one.
     */
    private boolean isLoadData = false;
    /**
     * Written by onScroll and read by onScrollStateChanged.
     */
    private boolean isBottom;

    private LayoutInflater mInflater;


    /**
     * Both request callbacks send a message on every reply, but only failures set what; a
     * successful reply arrives with what 0 and falls to default, so only failures show a toast.
     */
    Handler mSwitchHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);

            Log.i("TAG","mSwithHandler: get msg  = " + msg.what);
            switch (msg.what)
            {
                case CARPOOLING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;


                default:
                    break;
            }

        }
    };

    public static final DyCarPoolingStatusListFragment newInstance()
    {
        DyCarPoolingStatusListFragment f = new DyCarPoolingStatusListFragment();
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_carpooling_apply_status_fragment, container, false);
        gvCarPoolingStatus = (ListView)mView.findViewById(R.id.gv_carpooling_status_list);
        multiplestatusview = (MultipleStatusView)mView.findViewById(R.id.multiplestatusview);

        // The inflater is kept in a field and fetched only once, even when the view is created
        // again.
        if(mInflater == null){
            mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ptrLayout = (PtrClassicFrameLayout)mView.findViewById(R.id.ptr_layout);
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        // Passing false for isSelectable keeps the footer from being clickable; it stays hidden
        // until a next-page load shows it.
        gvCarPoolingStatus.addFooterView(mFootView, null, false);
        gvCarPoolingStatus.setOnItemClickListener(this);
        gvCarPoolingStatus.setOnScrollListener(this);
        // Retry asks for page 1 directly, so setting currenPage after the call doesn't change the
        // page fetched. It does make any pending next-page reply stale, because that reply's page
        // no longer equals currenPage.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCarPoolingStatusList(1);
                currenPage = 1;
            }
        });

        mFootView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView; it relies on mCtx, which onCreateView has
        // already set.
        dyCarPoolingStatusGridViewAdapter = new DyCarPoolingStatusAdapter(mCtx,mListStatus);
        gvCarPoolingStatus.setAdapter(dyCarPoolingStatusGridViewAdapter);

        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo(){
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already at its top.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
               requestCarPoolingStatusList(1);
                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Runs the refresh header at once, which calls onRefreshBegin and loads the first page.
        ptrLayout.autoRefresh();
    }
    /**
     * True when the list can still scroll toward its top. Below API 14 this is worked out by hand:
     * something is scrolled if the first visible position is past 0, or if the first child's top
     * sits above the top padding.
     */
    public boolean canChildScrollUp() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (gvCarPoolingStatus instanceof AbsListView) {
                final AbsListView absListView = gvCarPoolingStatus;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(gvCarPoolingStatus, -1) || gvCarPoolingStatus.getScrollY() > 0;
            }
        } else {
            // A direction of -1 asks about scrolling upward.
            return ViewCompat.canScrollVertically(gvCarPoolingStatus, -1);
        }
    }

    /**
     * Loads one page and replaces the whole list with it, unlike the append in
     * onScrollStateChanged; a null obj from the callback counts as failure.
     */
    private void requestCarPoolingStatusList(int currentPage){

        String employeeId  = DyUtility.loadSharedPreferencesString("EmployeeId" , getActivity());
        multiplestatusview.showLoading();
        new DyRequestCarPoolingStatusList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg=new Message();
                Bundle b = new Bundle();
                // Content is shown first, then replaced by the empty view below when the page has
                // no rows.
                multiplestatusview.showContent();
                if (obj != null) {
                    DyRequestCarPoolingStatusList.DyCarPoolingStatusListReturn carPoolingStatusListReturn = (DyRequestCarPoolingStatusList.DyCarPoolingStatusListReturn) obj;
                    // A return_code of "2" means the account is signed in elsewhere. The refresh
                    // header is ended and the method returns here, so the list and the handler
                    // are left untouched.
                    if(carPoolingStatusListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty reply still clears the list, so earlier rows don't stay behind the
                    // empty view.
                    if (carPoolingStatusListReturn.listCarpoolingStatus.size() <= 0)
                    {
                        gvCarPoolingStatus.setDivider(null);
                        multiplestatusview.showEmpty();
                    }
                    mListStatus.clear();
                    mListStatus.addAll(carPoolingStatusListReturn.listCarpoolingStatus);
                    ptrLayout.refreshComplete();
                    dyCarPoolingStatusGridViewAdapter.notifyDataSetChanged();
                }
                else
                {
                    // On failure the list is emptied, and the status view shows a network or a
                    // server error depending on whether the device is connected.
                    mListStatus.clear();
                    dyCarPoolingStatusGridViewAdapter.notifyDataSetChanged();
                    if (DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = CARPOOLING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR,"请求数据返回失败！");
                    msg.setData(b);

                }
                mSwitchHandler.sendMessage(msg);
            }
        },employeeId,currentPage);
    }

    /**
     * On confirm, the JPush alias flag is stored as false, the JPush alias is set again,
     * EmployeeId and user_password are cleared, and DyStartActivity is started.
     */
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage ("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        //注销jpush
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        //退出注销
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                        DyUtility.clearSharedPreferencesString("user_password",mCtx);
                        Intent intent=new Intent(mCtx, DyStartActivity.class);
                        mCtx.startActivity(intent);
                    }
                })
                .show();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A next page is fetched only when scrolling stops at the bottom and no page load is
        // running.
        if (scrollState == SCROLL_STATE_IDLE
                && isBottom && !isLoadData) {
            // 请求下一页数据
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            String employeeId  =  DyUtility.loadSharedPreferencesString("EmployeeId" , getActivity());
            // Keeps the page number this request asked for. Example: currenPage goes 1→2 and
            // requestPage is 2; if a pull-to-refresh sets currenPage to 1 before this reply, 2 !=
            // 1 and the reply is dropped.
            final int requestPage = currenPage;
            new DyRequestCarPoolingStatusList(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // Page 1 was reloaded while this page loaded: its reply is dropped.
                    if (requestPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg=new Message();
                    Bundle b = new Bundle();
                    if (obj != null) {
                        DyRequestCarPoolingStatusList.DyCarPoolingStatusListReturn carPoolingStatusListReturn = (DyRequestCarPoolingStatusList.DyCarPoolingStatusListReturn) obj;
                        if(carPoolingStatusListReturn.return_code.equals("2")){
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            // The page is rolled back so that a later scroll asks for the same
                            // page again.
                            currenPage--;
                            showLoginOut();
                            return;
                        }
                        mFootView.setVisibility(View.GONE);
                        // Rows are appended to those already loaded. An empty page adds nothing,
                        // but currenPage stays raised, so the next scroll asks for the page after
                        // it.
                        mListStatus.addAll(carPoolingStatusListReturn.listCarpoolingStatus);
                        ptrLayout.refreshComplete();
                        dyCarPoolingStatusGridViewAdapter.notifyDataSetChanged();
                        isLoadData = false;
                    }
                    else
                    {
                        mFootView.setVisibility(View.GONE);
                        // Only when the device is offline are the loaded rows cleared; a server
                        // failure keeps what is already shown.
                        if (!DyNetUtils.isConnected(mCtx)) {
                            mListStatus.clear();
                            dyCarPoolingStatusGridViewAdapter .notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        // Example: a failed request for page 3 sets currenPage back to 2, so the
                        // next idle scroll at the bottom asks for page 3 again.
                        currenPage--;
                        msg.what = CARPOOLING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                        b.putString(MSG_KEY_ERR,"请求数据返回失败！");
                        msg.setData(b);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            },employeeId,currenPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible item 5, 5 items visible and 10 in total gives 5 + 5 == 10, so the
        // last item is showing. totalItemCount comes from the list, so it counts the footer.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;

    }
}
