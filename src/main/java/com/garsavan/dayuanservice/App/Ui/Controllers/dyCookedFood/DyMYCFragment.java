/*
 * Shows a paged list of the user's orders for one shop, with pull-to-refresh, load-more on scroll
 * and a status view for empty, error and no-network states. Each request goes through
 * DyGetUserOrdersApi, and its callback flattens the first shop entry into header, goods and footer
 * rows for the list adapter. The page-1 paths (pull, retry, updateData, the EventBus shop event)
 * replace the rows, while reaching the bottom appends the next page. currenPage, isLoadData and
 * shopId are shared by these paths, and a page result arriving after a page-1 reload is dropped.
 * Failures post a message to mSwitchHandler, which shows a toast.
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
 * Acts as ItemMarketOrderBottom.UpdateListItems so footer rows can ask for a reload, and as scroll
 * listener to drive paging; item clicks are accepted but do nothing.
 */
public  class DyMYCFragment extends Fragment implements  ItemMarketOrderBottom.UpdateListItems,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    private View mView;

    /**
     * Set to the hosting activity in onCreateView; the request callbacks, dialog and toasts all
     * use it.
     */
    Context mCtx = null;
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;
    ListView order_history_listView;
    /**
     * Created in onActivityCreated over orderContents, so it does not exist until the view
     * hierarchy is built.
     */
    OrderParentListAdapter dyOrderListAdapter;

    String employeeId = "";

    /**
     * Flat row list handed to the adapter: each order adds one top row, one row per goods item and
     * one bottom row. For example, two orders with 3 and 1 goods give 2 + 2 + 4 = 8 rows.
     */
    List<OrderContent> orderContents = new ArrayList<>();
    /**
     * Receives the whole getList() of each successful page, although only its first entry is
     * turned into rows; cleared whenever page 1 is rebuilt or a load fails.
     */
    List<MarketBean.ListBean> orderList = new ArrayList<>();
    /**
     * Reassigned for every order while rows are built, and the same list object is passed into
     * that order's bottom row, so it ends up holding the goods of the last order processed.
     */
    List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList = new ArrayList<>();
    /**
     * The only message code the handler acts on; success messages keep the default what of 0 and
     * are ignored.
     */
    static final int ORDER_MSG_FAIL = 0x700;
    static final String ORDER_FAIL = "order_fail";

    private boolean isBottom;
    private View mFootView;
    private LayoutInflater mInflater;
    /**
     * Page number of the latest request. It becomes 1 on every page-1 load, is raised by one
     * before each load-more, and is lowered again when that load fails or hits return code "2", so
     * the next bottom scroll asks for the same page.
     */
    private int currenPage = 1;
    /**
     * Blocks overlapping load-more requests: set before the request is sent and cleared on every
     * callback path of that request.
     */
    private boolean isLoadData = false;

    /**
     * Shop sent with every request; empty until an event sets it, and the page-1 and load-more
     * paths replace an empty value with "3" before requesting.
     */
    String shopId = "";

    public static final DyMYCFragment newInstance() {
        DyMYCFragment f = new DyMYCFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_market_order_fragment, container, false);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        order_history_listView = (ListView) mView.findViewById(R.id.order_history_listView);
        // Read once per view creation and sent with every request, so a change to the stored value
        // is only picked up when the view is created again.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // Kept across view recreations, so only the first onCreateView fetches the inflater
        // service.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        // The footer counts in the list's totalItemCount even while GONE, so onScroll only reports
        // the bottom once the footer position is within the visible range.
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets the page counter and reloads page 1.
                currenPage = 1;
                multiplestatusview.showLoading();
                updateData();
            }
        });
        // Hidden until a load-more starts; every load-more callback path hides it again.
        mFootView.setVisibility(View.GONE);
        //注册EventBus以接收订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dyOrderListAdapter = new OrderParentListAdapter(mCtx, orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        // Ends with autoRefresh, which triggers onRefreshBegin and so the first page-1 load.
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the list cannot scroll further up, i.e. its first
                // row is fully shown.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                if (shopId.equals("")){
                    shopId = "3";
                }
                // currenPage is reset after the request is sent; a load-more still in flight
                // compares its captured page with this value and drops its result.
                requestOrderList(shopId,1);

                currenPage = 1;
            }
        });
        // Ties the header's last-update time to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);

        ptrLayout.autoRefresh();
    }

    /**
     * Before API 14 the list counts as scrolled when it has children and either its first visible
     * position is above 0 or its first child's top lies above the top padding; for example,
     * position 0 with top -10 and padding 0 gives true, so pulling is blocked.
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
     * Loads one page and replaces the whole list with it. The shopId parameter shadows the field,
     * and the request sends the parameter.
     */
    private void requestOrderList(String shopId,int index) {

        new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A message is sent on both branches; on success its what stays 0, so the handler
                // does nothing with it.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                // Content is shown first and is replaced by the empty view below when the page has
                // no orders.
                multiplestatusview.showContent();

                if (obj != null) {
                    DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                    // Return code "2" opens the re-login dialog, completes the pull state and
                    // returns before the list is touched.
                    if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();
                        return;
                    }
                    // Old rows are cleared before rebuilding, which makes this a replace rather
                    // than an append.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();

                    // Only the first entry of getList() is read. An empty list or detail list
                    // shows the empty view.
                    if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0){
                        multiplestatusview.showEmpty();
                    } else {

                        // Rows are built in a local list and added in one addAll, so the adapter
                        // is notified once for the whole page.
                        List<OrderContent> orderContent = new ArrayList<>();
                        for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {

                            // One new bean per order: the top row gets it with only status and
                            // date set, and the remaining fields are filled on the same object
                            // after the goods loop, so the top and bottom rows share it.
                            MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean();
                            dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                            dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                            ItemMarketOrderTop itemOrderTop = new ItemMarketOrderTop(dyOrderListBean,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                            orderContent.add(itemOrderTop);

                            goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                            for (int j = 0; j < goodsList.size(); j++) {

                                MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                ItemMarketOrderIn itemOrderIn = new ItemMarketOrderIn(dyGoodsItem);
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
                            //订单底部填充
                            ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                            // Lets the bottom row call updateData on this fragment to reload page
                            // 1.
                            itemOrderBottom.setUpdateListItems(DyMYCFragment.this);
                            orderContent.add(itemOrderBottom);
                        }

                        orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                        orderContents.addAll(orderContent);
                    }
                    ptrLayout.refreshComplete();
                    dyOrderListAdapter.notifyDataSetChanged();
                } else {
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();
                    if (!DyNetUtils.isConnected(mCtx)){
                        multiplestatusview.showNoNetwork();
                    } else {
                        multiplestatusview.showError();
                    }
                    ptrLayout.refreshComplete();

                    msg.what = ORDER_MSG_FAIL;
                    b.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(b);
                }
                // Reached on every branch that does not return early for return code "2".
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, "4",shopId, String.valueOf(index));
    }


    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //弹出重新登陆对话框
    public void showLoginOut() {
        // Single-button dialog with the default cancelable behavior; closing it with back skips
        // the logout steps in the button handler.
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(
                R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆").setPositiveButton(
                "確定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The saved tag flag, the push alias and the stored employee id and
                        // password are all cleared before DyStartActivity starts, so the start
                        // screen finds no saved login.
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx
                                .getApplicationContext(), "", null);

                        //清除保存的登录信息
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires only when scrolling stops at the bottom and no load-more is in flight;
        // page-1 loads do not set isLoadData.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && !isLoadData) {

            if (shopId.equals("")){
                shopId = "3";
            }
            // For example, with currenPage 1 this becomes 2, requestedPage captures 2 and the
            // request sends "2".
            currenPage = currenPage + 1;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            final int requestedPage = currenPage;

            new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    // Content is shown again even when the new page is empty, since earlier rows
                    // stay in the list.
                    multiplestatusview.showContent();

                    if (obj != null) {
                        DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn)  obj;
                        if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        // An empty page still falls through below, which hides the footer and
                        // clears isLoadData.
                        if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0){
                            // 没有更多订单：已显示的订单保留
                        }else {
                            // Built the same way as in requestOrderList, but orderContents is not
                            // cleared, so the rows are appended after the pages already shown.
                            List<OrderContent> orderContent = new ArrayList<>();
                            for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {

                                MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean();
                                dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                                dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                                ItemMarketOrderTop itemOrderTop = new ItemMarketOrderTop(dyOrderListBean,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                                orderContent.add(itemOrderTop);

                                goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                                for (int j = 0; j < goodsList.size(); j++) {

                                    MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                    dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                    dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                    dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                    dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                    ItemMarketOrderIn itemOrderIn = new ItemMarketOrderIn(dyGoodsItem);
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
                                //订单底部填充
                                ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                                itemOrderBottom.setUpdateListItems(DyMYCFragment.this);
                                orderContent.add(itemOrderBottom);
                             }
                            orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                            orderContents.addAll(orderContent);
                        }

                        // Harmless when no pull is in progress; keeps the header consistent if a
                        // pull overlapped.
                        ptrLayout.refreshComplete();
                        dyOrderListAdapter.notifyDataSetChanged();
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;

                    } else {
                        // Failure keeps the shown rows when connected and only toasts; the page
                        // number is lowered so the next bottom scroll retries it.
                        mFootView.setVisibility(View.GONE);
                        currenPage--;
                        if (!DyNetUtils.isConnected(mCtx)){
                            // When disconnected, the rows are dropped as well and the no-network
                            // view replaces the list.
                            orderList.clear();
                            dyOrderListAdapter.clearListView();
                            dyOrderListAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }

                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        msg.what = ORDER_MSG_FAIL;
                        b.putString(ORDER_FAIL, "订单列表获取失败！");
                        msg.setData(b);
                     }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId, "4",shopId, String.valueOf(currenPage));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible position reaches the end, footer included; for example, first
        // 6, visible 4, total 10 gives 6 + 4 = 10, so true.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Created during field initialization, so it runs on the looper of the thread that constructs
     * the fragment; it only turns failure messages into a long toast.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    // The text travels in the message bundle under ORDER_FAIL.
                    String msgText = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, msgText);
                    break;
            }
        }
    };

    @Override
    public void updateData() {
        if (shopId.equals("")){
            shopId = "3";
        }
        requestOrderList(shopId,1);
        currenPage = 1;
    }

    /**
     * Runs on the main thread for each shop event and for the sticky one delivered at
     * registration; the event's shop becomes the current shop and page 1 is reloaded, so later
     * load-mores stay on that shop.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) //订阅是在主线程上的
    public void onMoonEvent(MarketListBean.ListBean messageEvent) {
        shopId = messageEvent.getShop_id();
        requestOrderList(messageEvent.getShop_id(),1);
        currenPage = 1;
    }

    //在不使用该类的时候，注销EventBus
    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onCreateView; until this runs, shop events keep
        // triggering page-1 reloads.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
