/*
 * Shows a pull-to-refresh list of service entries for one service type, fetched page by page
 * through DyRequestServiceInfo. onCreateView wires the views and scroll listener, then
 * onActivityCreated builds the adapter before autoRefresh fires the first page-1 request, so
 * callbacks always find an adapter. Pull-to-refresh and the retry button reload page 1 into
 * listServiceInfoBean, while reaching the bottom appends the next page; currenPage and isLoadData
 * coordinate the two paths. A return code of "2" opens a re-login dialog, and failures post a
 * message to mSwitchHandler, which shows a toast.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo;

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
import com.garsavan.dayuanservice.App.Model.dyServiceInfoModel.DyRequestServiceInfo;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyServiceInfoAdapter.DyServiceInfoGridViewAdapter;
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
 * Acts as its own item-click and scroll listener, so paging state lives in the fields below.
 */
public class DyServiceInfoFragment extends Fragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

    static final String BUNDLE_KEY_SERVICE_TYPE_ID = "serviceTypeId";
    /**
     * Message code that mSwitchHandler turns into a toast; success messages keep what at 0 and are
     * ignored by its switch.
     */
    static final int SERVICE_INFO_MSG_ERR_HTTP_REQUEST_RETURN = 0x510;
    static final String MSG_KEY_ERR = "errMsg";
    private Context mCtx=null;
    private View mView;
    ListView gvServiceInfo;
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;
    DyServiceInfoGridViewAdapter dyServiceInfoGridViewAdapter;
    /**
     * Read from the arguments bundle in onCreateView; passed as the type string in every request
     * and checked in onItemClick.
     */
    int serviceTypeId;
    /**
     * Read from shared preferences; sent with every request as the employee identifier.
     */
    String mEmployeeId="";
    private LayoutInflater mInflater;
    /**
     * Backing list shared with the adapter: page-1 loads replace its content, later pages append
     * to it, and onItemClick indexes into it by position.
     */
    List<DyRequestServiceInfo.DyServiceInfoBean> listServiceInfoBean=new ArrayList<>();
    //当前加载页码
    private int currenPage = 1;
    //正在加载数据
    private boolean isLoadData = false;
    // 触底判断
    private boolean isBottom;
    // 添加的底部View
    private View mFootView;
    /**
     * Stores the type id in the arguments bundle so onCreateView can read it back, including after
     * the fragment is recreated.
     */
    public static final DyServiceInfoFragment newInstance(int nServiceTypeId) {
        DyServiceInfoFragment fragment = new DyServiceInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_SERVICE_TYPE_ID, nServiceTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only finds views and attaches listeners; the adapter and first request come later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mCtx=this.getActivity();
        mView = inflater.inflate(R.layout.dy_service_info_fragment, container, false);
        Bundle bundle = getArguments();
        serviceTypeId = bundle.getInt(BUNDLE_KEY_SERVICE_TYPE_ID);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ptrLayout=(PtrClassicFrameLayout)mView.findViewById(R.id.ptr_layout);
        multiplestatusview=(MultipleStatusView)mView.findViewById(R.id.multiplestatusview);
        mEmployeeId= DyUtility.loadSharedPreferencesString("EmployeeId",mCtx);
        //获取FootView布局
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        gvServiceInfo=(ListView) mView.findViewById(R.id.gv_service_info);
        //设置底部提示View
        gvServiceInfo.addFooterView(mFootView,null,false);
        //设置滚动监听
        gvServiceInfo.setOnScrollListener(this);
        gvServiceInfo.setOnItemClickListener(this);
        // Retry reloads page 1 and resets paging so the next bottom scroll asks for page 2.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestServiceInfo(serviceTypeId,1);
                currenPage=1;
            }
        });
        // The footer stays counted by the ListView while hidden; it is shown only during a
        // next-page load.
        mFootView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dyServiceInfoGridViewAdapter=new DyServiceInfoGridViewAdapter(mCtx,listServiceInfoBean);
        gvServiceInfo.setAdapter(dyServiceInfoGridViewAdapter);
        // Must run after setAdapter, because autoRefresh immediately triggers a request whose
        // callback notifies the adapter.
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestServiceInfo(serviceTypeId,1);
                currenPage=1;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list is already scrolled to its top.
                return !canChildScrollUp();
            }
        });
        // Ties the header's last-update time to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.autoRefresh();
    }

    /**
     * Returns true when the list can still scroll upward, that is, when it is not at its top.
     */
    public boolean canChildScrollUp() {
        // On older platforms it checks manually: the list counts as scrolled if the first visible
        // item is past index 0 or the top child sits above the top padding.
        if (Build.VERSION.SDK_INT < 14) {
            if (gvServiceInfo instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) gvServiceInfo;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(gvServiceInfo, -1) || gvServiceInfo.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(gvServiceInfo, -1);
        }
    }

    /**
     * Loads one page for the given type and shows the loading view until the callback switches to
     * content, empty, error or no-network.
     */
    private void requestServiceInfo(int type,int index) {
        multiplestatusview.showLoading();
        new DyRequestServiceInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // On success the message keeps what=0, so the handler does nothing; only the
                // failure branch sets the error code.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();
                if (obj != null) {
                    DyRequestServiceInfo.DyServiceInfoReturn serviceInfo = (DyRequestServiceInfo.DyServiceInfoReturn) obj;
                    // Code "2" means the account signed in elsewhere. It completes the refresh
                    // header and returns before the list or the handler message are touched.
                    if(serviceInfo.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }else {
                        // An empty page shows the empty view, but the list is still cleared below
                        // so stale rows disappear.
                        if (serviceInfo.listServiceInfo.size()<=0){
                            multiplestatusview.showEmpty();
                        }
                        // Replaces rather than appends, since this path always loads page 1.
                        listServiceInfoBean.clear();
                        listServiceInfoBean.addAll(serviceInfo.listServiceInfo);
                        ptrLayout.refreshComplete();
                        dyServiceInfoGridViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    listServiceInfoBean.clear();
                    dyServiceInfoGridViewAdapter.notifyDataSetChanged();
                    // Tells an offline device apart from a server or parse failure.
                    if (DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = SERVICE_INFO_MSG_ERR_HTTP_REQUEST_RETURN;
                    bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(bundle);
                }
                mSwitchHandler.sendMessage(msg);
            }
        },mEmployeeId,String.valueOf(type),index);
    }
    /**
     * Clears stored login data and the push alias, then opens the start activity.
     */
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored flag, alias, employee id and password are all reset so the
                        // next launch starts unauthenticated.
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                        DyUtility.clearSharedPreferencesString("user_password",mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();

    }

    /**
     * Starts a next-page load when scrolling stops at the bottom and no load is in flight;
     * isLoadData blocks a second request until the callback clears it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部加载更多
        if (scrollState == SCROLL_STATE_IDLE && isBottom && isLoadData == false) {
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            // Captured so the callback can detect a page-1 reload that reset currenPage meanwhile;
            // for example, requestedPage 3 against currenPage 1 discards the result.
            final int requestedPage = currenPage;
            new DyRequestServiceInfo(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    multiplestatusview.showContent();
                    // Every branch below hides the footer and clears isLoadData, which lets a
                    // later bottom scroll load again.
                    if (obj != null) {
                        DyRequestServiceInfo.DyServiceInfoReturn serviceInfo = (DyRequestServiceInfo.DyServiceInfoReturn) obj;
                        if(serviceInfo.return_code.equals("2")){
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        mFootView.setVisibility(View.GONE);
                        // Appends because this is a later page; a page-1 reload clears the list
                        // first.
                        listServiceInfoBean.addAll(serviceInfo.listServiceInfo);
                        dyServiceInfoGridViewAdapter.notifyDataSetChanged();
                        isLoadData = false;
                    }else {
                        mFootView.setVisibility(View.GONE);
                        currenPage--; // 加载失败，下次滚动到底部时重新请求这一页
                        // Offline clears the whole list and shows the no-network view; other
                        // failures keep the rows already loaded.
                        if (!DyNetUtils.isConnected(mCtx)) {
                            listServiceInfoBean.clear();
                            dyServiceInfoGridViewAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        msg.what = SERVICE_INFO_MSG_ERR_HTTP_REQUEST_RETURN;
                        bundle.putString(MSG_KEY_ERR, "请求数据返回失败！");
                        msg.setData(bundle);
                    }
                    // Success sends what=0, so only the failure branch produces a toast.
                    mSwitchHandler.sendMessage(msg);
                }
            },mEmployeeId,String.valueOf(serviceTypeId),currenPage);

        }
    }

    /**
     * The footer is counted in totalItemCount, so the bottom means the footer row is visible; for
     * example, first 5 plus 5 visible equals a total of 10.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 判断是否滚动到底部
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * Shows request failures as a short toast using the text stored under MSG_KEY_ERR.
     */
    Handler mSwitchHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SERVICE_INFO_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText=msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx,msgText);
                    break;
            }
        }
    };

    /**
     * Only type 1 opens the detail screen; other types ignore clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(serviceTypeId==1){
            Intent intent = new Intent(mCtx, DyServiceInfoActivity.class);
            // The position maps directly into listServiceInfoBean because the list has no header
            // rows.
            intent.putExtra("service_id", listServiceInfoBean.get(position).serviceId);
            startActivity(intent);
        }
    }
}
