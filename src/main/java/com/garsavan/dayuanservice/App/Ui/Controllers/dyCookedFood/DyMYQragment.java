/*
 * Shows one shop's orders as a paged, flattened list. Each order becomes a header row, one row per
 * goods item and a footer row, all added to orderContents, which the adapter renders. Page 1 comes
 * from requestOrderList, started by pull-to-refresh (triggered once automatically after the
 * adapter exists), the retry button, updateData calls from footer rows, and a sticky EventBus
 * event that picks the shop. Later pages load in onScrollStateChanged when the list stops at its
 * end and are appended; currenPage, isLoadData and requestedPage keep those requests in order.
 * Failures post a message to mSwitchHandler for a toast, and return code "2" opens a sign-out
 * dialog.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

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
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyGetUserOrdersApi;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.MarketListBean;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.ItemMarketOrderBottom;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.ItemMarketOrderIn;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.ItemMarketOrderTop;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderParentListAdapter;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the UpdateListItems listener of every footer row it builds, and as the list's scroll
 * and item-click listener.
 */
public class DyMYQragment extends Fragment implements ItemMarketOrderBottom.UpdateListItems, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    public static final DyMYQragment newInstance() {
        DyMYQragment fragment = new DyMYQragment();
        return fragment;
    }
    Context mCtx=null;
    private View mView;
    /**
     * Read from shared preferences in onCreateView and sent with every order request; the sign-out
     * dialog removes it from preferences.
     */
    String employeeId="";
    OrderParentListAdapter dyOrderListAdapter;
    MultipleStatusView multiplestatusview;
    ListView order_history_listView;
    /**
     * The list the adapter was built over: rows added here appear after notifyDataSetChanged.
     */
    List<OrderContent> orderContents=new ArrayList<>();
    /**
     * Raw entries from each successful response, including entries that no rows are built from;
     * emptied whenever the whole list is reset.
     */
    List<MarketBean.ListBean> orderList=new ArrayList<>();
    /**
     * Reassigned to each order's goods list while rows are built, so after a response it holds the
     * last order's goods.
     */
    List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList=new ArrayList<>();
    PtrClassicFrameLayout ptrLayout;
    /**
     * Last page number asked for by scrolling; every page-1 load sets it to 1 and a failed next
     * page rolls it back.
     */
    private int currenPage = 1;
    private boolean isBottom;//是否到底部
    /**
     * True while a next-page request is in flight, so a second bottom scroll cannot start another
     * one.
     */
    private boolean isLoadData=false;
    private View mFootView;
    private LayoutInflater mInflater;
    /**
     * Empty until the shop event sets it; page loads started by refresh, retry, updateData or
     * scrolling fall back to shop "3" while it is empty.
     */
    String shopId="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx=getActivity();
        mView=inflater.inflate(R.layout.dy_market_order_fragment,container, false);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview=(MultipleStatusView)mView.findViewById(R.id.multiplestatusview);
        order_history_listView=(ListView)mView.findViewById(R.id.order_history_listView);
        employeeId= DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mFootView = mInflater.inflate(R.layout.listview_footer,null);
        // Footer row used as the loading indicator; false keeps it unselectable, and it is counted
        // in the totalItemCount that onScroll receives.
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 of the current shop.
                currenPage=1;
                multiplestatusview.showLoading();
                updateData();
            }
        });
        // Hidden until a next-page load starts, and hidden again when that load ends.
        mFootView.setVisibility(View.GONE);
        // Guarded because onCreateView can run again when the view is recreated, while
        // registration lasts until onDestroy. Since the subscriber is sticky, registering also
        // delivers the most recently posted shop event, if one exists.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return mView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before autoRefresh below, since the refresh callback clears and
        // notifies it.
        dyOrderListAdapter=new OrderParentListAdapter(mCtx,orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        // Pulling down or autoRefresh starts a page-1 load; the autoRefresh call in this method is
        // the fragment's first load.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only while the list is scrolled to its very top.
                return !canChildScrollUp();
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(shopId.equals(""))
                    shopId="3";//默认商店
                requestOrderList(shopId,1);
                // Reset after the request is started; a next-page callback still in flight then
                // finds a different page number and drops its result.
                currenPage=1;
            }
        });
        // Keys the header's last-update time record to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.autoRefresh();// 自动刷新
    }

    /**
     * Reports whether the list can still scroll toward its top. Below API 14 it checks positions
     * directly: true when the first visible item is past position 0, or item 0's top lies above
     * the top padding. For example, first visible 0 with child top -12 and padding 0 gives true.
     */
    public boolean canChildScrollUp() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (order_history_listView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) order_history_listView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(order_history_listView, -1) || order_history_listView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(order_history_listView, -1);
        }
    }
    /**
     * Loads one page for the given shop and rebuilds the rows from scratch. Every caller in this
     * fragment passes page 1.
     */
    private void requestOrderList(String shopId,int index) {
        new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // Sent at the end on every path except return code "2". On success what stays 0,
                // which matches no case in mSwitchHandler, so only failures produce a toast.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn;
                // Set first so that the empty, error or no-network view chosen below replaces it,
                // and the loading view from retry goes away.
                multiplestatusview.showContent();
                if (obj != null) {
                    dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                    // Return code "2" means the account signed in on another device. This path
                    // completes the pull state and returns before the list is touched and before
                    // any message is sent.
                    if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();
                        return;
                    }
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    // Only the first list entry is read: the list counts as empty when there are
                    // no entries or entry 0 has no orders. For example, one entry with 0 details
                    // shows the empty view. Otherwise rows come from entry 0 alone, while every
                    // entry is added to orderList.
                    if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0){
                        multiplestatusview.showEmpty();
                    }else{
                        List<OrderContent> orderContent=new ArrayList<>();
                        for(int i=0;i<dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size();i++) {
                            // One bean per order, given to the top row now and to the bottom row
                            // later; both rows share it, so fields set after the goods loop also
                            // reach the top row's object.
                            MarketBean.ListBean.DetailBean dyOrderListBean=new MarketBean.ListBean.DetailBean();
                            dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                            dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                            ItemMarketOrderTop itemOrderTop=new ItemMarketOrderTop(dyOrderListBean,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                            orderContent.add(itemOrderTop);
                            // Each order yields one top row, one row per goods item and one bottom
                            // row; an order with 3 goods adds 5 rows.
                            goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                            for (int j = 0; j < goodsList.size(); j++) {
                                // Only name, picture, new price and count are copied into a new
                                // bean for the goods row.
                                MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                ItemMarketOrderIn itemOrderIn=new ItemMarketOrderIn(dyGoodsItem);
                                orderContent.add(itemOrderIn);
                            }
                            dyOrderListBean.setOrder_id(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_id());
                            dyOrderListBean.setPrice_total(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getPrice_total());
                            dyOrderListBean.setOrder_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_type());
                            dyOrderListBean.setReceive_code(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getReceive_code());
                            dyOrderListBean.setDelivery_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_type());
                            dyOrderListBean.setDelivery_date(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_date());
                            dyOrderListBean.setDelivery_time(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_time());
                            dyOrderListBean.setOrder_contents(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_contents());
                            // The bottom row receives this order's goods list and entry 0's shop
                            // id, and calls back into updateData through the listener set next.
                            ItemMarketOrderBottom itemOrderBottom= new ItemMarketOrderBottom(dyOrderListBean,goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                            itemOrderBottom.setUpdateListItems(DyMYQragment.this);
                            orderContent.add(itemOrderBottom);
                        }
                        orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                        // Rows are gathered in a local list and added in one step, then the
                        // adapter is notified once below.
                        orderContents.addAll(orderContent);
                    }
                    // Stops the pull header before the data change is pushed to the adapter.
                    ptrLayout.refreshComplete();
                    dyOrderListAdapter.notifyDataSetChanged();
                } else {
                    // A null result clears the list, then shows the no-network view when the
                    // device is offline or the generic error view otherwise.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();
                    if(!DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showNoNetwork();
                    } else {
                        multiplestatusview.showError();
                    }
                    ptrLayout.refreshComplete();
                    // The failure text travels in the bundle and is shown as a long toast by
                    // mSwitchHandler.
                    msg.what = ORDER_MSG_FAIL;
                    b.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId,"3",shopId,String.valueOf(index));
    }
    /**
     * Shown when the server answers code "2". Its button resets the saved tagAlias flag, changes
     * the push alias, clears the stored employee id and password, and opens DyStartActivity; the
     * current activity is not finished here.
     */
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置为false
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);//推出登陆绑定极光
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a next-page load only when scrolling has stopped, onScroll found the end of the
        // list, and no next-page load is in flight.
        if (scrollState == SCROLL_STATE_IDLE && isBottom && !isLoadData) {
            if(shopId.equals(""))
                shopId="3";//默认商店
            // The counter is incremented before the request and is rolled back only when the
            // page was not received.
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData=true;
            // Captured so the callback can tell whether a page-1 load reset currenPage meanwhile.
            // currenPage is at least 1 before the increment, so requestedPage is at least 2 and a
            // reset to 1 always differs.
            final int requestedPage = currenPage;
            new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        // The footer and load flag are released here too, or no further page could
                        // be requested.
                        mFootView.setVisibility(View.GONE);
                        isLoadData=false;
                        return;
                    }
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn;
                    // Clears any error or empty view before the result is applied.
                    multiplestatusview.showContent();
                    if (obj != null) {
                        dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                        if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        // An empty page keeps currenPage advanced, so the next bottom scroll asks
                        // for the page number after it.
                        if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0){
                            // 没有更多订单：已显示的订单保留
                        }else{
                            // Same row layout as a page-1 load, but the new rows go after those
                            // already shown.
                            List<OrderContent> orderContent=new ArrayList<>();
                            for(int i=0;i<dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size();i++) {
                                MarketBean.ListBean.DetailBean dyOrderListBean=new MarketBean.ListBean.DetailBean();
                                dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                                dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                                ItemMarketOrderTop itemOrderTop=new ItemMarketOrderTop(dyOrderListBean,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                                orderContent.add(itemOrderTop);
                                goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                                for (int j = 0; j < goodsList.size(); j++) {
                                    MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                    dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                    dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                    dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                    dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                    ItemMarketOrderIn itemOrderIn=new ItemMarketOrderIn(dyGoodsItem);
                                    orderContent.add(itemOrderIn);
                                }
                                dyOrderListBean.setDelivery_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_type());
                                dyOrderListBean.setDelivery_date(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_date());
                                dyOrderListBean.setDelivery_time(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_time());
                                dyOrderListBean.setOrder_contents(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_contents());
                                dyOrderListBean.setOrder_id(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_id());
                                dyOrderListBean.setPrice_total(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getPrice_total());
                                dyOrderListBean.setOrder_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_type());
                                dyOrderListBean.setReceive_code(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getReceive_code());
                                ItemMarketOrderBottom itemOrderBottom= new ItemMarketOrderBottom(dyOrderListBean,goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                                itemOrderBottom.setUpdateListItems(DyMYQragment.this);
                                orderContent.add(itemOrderBottom);
                            }
                            orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                            orderContents.addAll(orderContent);
                        }
                        // Clearing the footer and load flag lets the next bottom scroll fetch
                        // again.
                        ptrLayout.refreshComplete();
                        dyOrderListAdapter.notifyDataSetChanged();
                        mFootView.setVisibility(View.GONE);
                        isLoadData=false;
                    } else {
                        mFootView.setVisibility(View.GONE);
                        // The failed page is rolled back so the same page is requested again.
                        // Offline, the whole list is cleared and the no-network view shown;
                        // online, the shown rows stay and only the toast reports the failure.
                        currenPage--;
                        if(!DyNetUtils.isConnected(mCtx)) {
                            orderList.clear();
                            dyOrderListAdapter.clearListView();
                            dyOrderListAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData=false;
                        msg.what = ORDER_MSG_FAIL;
                        b.putString(ORDER_FAIL, "订单列表获取失败！");
                        msg.setData(b);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId,"3",shopId,String.valueOf(currenPage));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible position reaches the item count, which includes the footer
        // row. For example, first 6, visible 4, total 10 gives true; first 5 gives false.
        isBottom  = (firstVisibleItem + visibleItemCount == totalItemCount);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    static final String ORDER_FAIL="order_fail";
    static final int ORDER_MSG_FAIL=0x0700;
    /**
     * Created without a looper, so it runs on the looper of the thread that constructs the
     * fragment; both load callbacks send their messages here, and only ORDER_MSG_FAIL is acted on.
     */
    Handler mSwitchHandler=new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    String str = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx,str);
                    break;
            }
        }
    };

    @Override
    public void updateData() {
        if(shopId.equals(""))
            shopId="3";//默认商店
        requestOrderList(shopId,1);
        currenPage = 1;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MarketListBean.ListBean messageEvent) {
        shopId = messageEvent.getShop_id();
        requestOrderList(messageEvent.getShop_id(),1);
        currenPage = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration therefore spans the whole fragment lifetime, across any recreation of its
        // view.
        EventBus.getDefault().unregister(this);
    }
}
