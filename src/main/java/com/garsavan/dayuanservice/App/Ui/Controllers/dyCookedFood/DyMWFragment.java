/*
 * Shows a paged list of cooked-food orders for the stored employee and one shop. Pull-to-refresh
 * and other triggers reload page 1, and a further page is fetched when the list comes to rest at
 * its end. Each response's first list entry becomes rows: for each order, a header row, one row
 * per goods item and a footer row. These rows are appended to orderContents, the list the adapter
 * was built over. The shop id comes from a sticky EventBus event, and the request paths fall back
 * to "3" when it is empty. Page loads use currenPage, isLoadData and a captured page number to
 * avoid overlapping or stale appends, and failures end in a toast sent through mSwitchHandler.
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
 * 功能：Cooked订单
 */

public class DyMWFragment extends Fragment implements ItemMarketOrderBottom.UpdateListItems,
        AdapterView.OnItemClickListener,AbsListView.OnScrollListener   {

    /**
     * Switches between loading, content, empty, error and no-network states. The request callbacks
     * call showContent first, and a later call in the same callback may replace it.
     */
    MultipleStatusView multiplestatusview;
    Context mCtx = null;
    /**
     * Read from shared preferences each time the view is created, and sent with every order
     * request.
     */
    String employeeId = "";
    PtrClassicFrameLayout ptrLayout;
    ListView order_history_listView;
    OrderParentListAdapter dyOrderListAdapter;
    /**
     * The adapter is built over this list in onActivityCreated, so new rows appear by appending
     * here and calling notifyDataSetChanged.
     */
    List<OrderContent> orderContents=new ArrayList<>();
    /**
     * Holds the raw list entries of the responses. It is cleared by a page-1 load and by a
     * no-network failure, and grows on each page load.
     */
    List<MarketBean.ListBean> orderList=new ArrayList<>();
    /**
     * Reassigned for every order while rows are built, so after a response it holds the goods list
     * of the last order handled.
     */
    List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList=new ArrayList<>();
    /**
     * Last page number asked for. Page-1 loads set it to 1, and a bottom load raises it by one and
     * lowers it again on failure, so it never drops below 1.
     */
    private int currenPage = 1;
    private boolean isLoadData = false;

    private View mFootView;
    private LayoutInflater mInflater;
    /**
     * Written by onScroll and read by onScrollStateChanged when scrolling stops.
     */
    private boolean isBottom;
    private View mView;
    /**
     * Empty until the sticky shop event arrives. The refresh, retry and bottom-load paths replace
     * an empty value with "3" before sending.
     */
    String shopId="";

    /**
     * Message code for the failure toast. Success paths send a message whose what is left at 0,
     * which reaches the default case and shows nothing.
     */
    static final int ORDER_MSG_FAIL = 1792;
    static final String ORDER_FAIL = "order_fail";

    /**
     * Sets no arguments; the shop comes later from the sticky event.
     */
    public static final DyMWFragment newInstance() {
        DyMWFragment fragment = new DyMWFragment();
        return fragment;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * shows the text stored under ORDER_FAIL as a long toast.
     */
    Handler mSwitchHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:{
                    String threshold=msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, threshold);
                }
                break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the host activity. Every request, dialog and toast in this class uses this
        // context.
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_market_order_fragment, container,false);
        ptrLayout =(PtrClassicFrameLayout)mView.findViewById(R.id.ptr_layout);
        multiplestatusview =(MultipleStatusView)mView.findViewById(R.id.multiplestatusview);
        order_history_listView =(ListView)mView.findViewById(R.id.order_history_listView);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);

        // Fetched once and kept, so a recreated view reuses the same inflater.
        if(mInflater == null) {
            mInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The footer is inflated without a parent and added as non-selectable, so it never
        // produces item clicks. It stays GONE until a page load starts.
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        order_history_listView.addFooterView(mFootView, null, false);
        // The fragment is its own scroll listener: onScroll records whether the end is visible,
        // and onScrollStateChanged starts the next page.
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);

        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry completes the pull state, resets the page and reloads page 1.
                ptrLayout.refreshComplete();
                currenPage=1;
                multiplestatusview.showLoading();
                updateData();
            }
        });
        mFootView.setVisibility(View.GONE);
        // The view can be created more than once while the fragment lives, but unregistering
        // happens only in onDestroy. EventBus throws when an object registers twice, hence the
        // check. Registering also hands the latest sticky shop event straight to onMoonEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setSwipeRefreshInfo calls autoRefresh, because the refresh
        // path clears and notifies it.
        dyOrderListAdapter= new OrderParentListAdapter(mCtx, orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        setSwipeRefreshInfo();
    }
    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,  View content,  View header) {
                // A pull may start only when the list cannot scroll further up, that is when its
                // first row is fully shown; otherwise the gesture scrolls the list.
                return !canChildScrollUp();//关键代码
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(shopId.equals("")){
                    shopId="3";
                }
                // Setting the field to 1 makes any page load still pending fail its requestedPage
                // check, so its result is dropped instead of appended after the new page 1.
                requestOrderList(shopId, 1);
                currenPage=1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // autoRefresh runs onRefreshBegin, so the first page-1 load happens as soon as the
        // activity is created.
        ptrLayout.autoRefresh();
    }
    /**
     * On API 14 and above it asks whether the list can scroll in the negative, upward, direction.
     * Below that it checks by hand: first visible position 0 and first child top 0 with padding
     * top 0 gives false, while first visible position 3 gives true.
     */
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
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
     * 订单列表请求
     *
     * @param mShopId
     */
    private void requestOrderList(String mShopId, int currenPage) {
        // The parameter currenPage shadows the field, and the request sends the parameter, which
        // every caller passes as 1; callers set the field to 1 themselves. The result replaces all
        // rows rather than extending them.
        new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {

            @Override
            public void onFinished(Object obj) {
                // Every path except return code "2" sends this message at the end. It carries a
                // what and a text only on failure.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();
                if (obj != null) {
                    DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                    // Return code "2" shows the signed-in-elsewhere dialog. It completes the pull
                    // state and returns before any message is sent.
                    if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();
                        return;
                    } else {
                    // A page-1 result starts from an empty list, so a refresh replaces the shown
                    // orders instead of adding to them.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    // Only the first entry of getList() is read, and its detail list holds the
                    // orders. An empty list or detail list shows the empty view instead of rows.
                    if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                        multiplestatusview.showEmpty();
                    } else {
                        // Rows are collected here and appended in one step after the loop. For
                        // example, two orders with 3 and 1 goods give (1+3+1)+(1+1+1) = 8 rows.
                        List<OrderContent> orderContent=new ArrayList<>();
                        for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                            //设置订单标题数据
                            MarketBean.ListBean.DetailBean dyOrderListBean=new MarketBean.ListBean.DetailBean();
                            // The header row gets status and date. The same bean instance is
                            // passed to the footer row below, with the remaining fields set on it
                            // in between.
                            dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                            dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                            ItemMarketOrderTop itemOrderTop = new ItemMarketOrderTop(dyOrderListBean, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                            orderContent.add(itemOrderTop);
                            // The same list object is passed to the footer row, besides being
                            // copied field by field into goods rows.
                            goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                            //设置订单商品列表数据
                            for (int j = 0; j < goodsList.size(); j++) {
                                // Each goods row gets a fresh bean holding only name, picture, new
                                // price and count.
                                MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem=new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                ItemMarketOrderIn itemOrderIn = new ItemMarketOrderIn(dyGoodsItem);
                                orderContent.add(itemOrderIn);
                            }

                            //设置订单底部数据
                            dyOrderListBean.setOrder_id(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_id());
                            dyOrderListBean.setPrice_total(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getPrice_total());
                            dyOrderListBean.setOrder_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_type());
                            dyOrderListBean.setReceive_code(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getReceive_code());
                            dyOrderListBean.setDelivery_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_type());
                            dyOrderListBean.setDelivery_date(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_date());
                            dyOrderListBean.setDelivery_time(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_time());
                            dyOrderListBean.setOrder_contents(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_contents());
                            // The footer row also gets the shop id of the first entry. Registering
                            // the fragment as its listener lets the row call updateData.
                            ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                            itemOrderBottom.setUpdateListItems(DyMWFragment.this);
                            orderContent.add(itemOrderBottom);
                        }
                        // All entries are stored here, although only the first was turned into
                        // rows.
                        orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                        orderContents.addAll(orderContent);
                    }
                    // Ends the pull animation for both the empty and the filled case.
                    ptrLayout.refreshComplete();
                    dyOrderListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null result clears the shown rows. Connectivity then decides between the
                    // no-network and the error view.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();
                    if(!DyNetUtils.isConnected(mCtx)){
                        multiplestatusview.showNoNetwork();
                    } else {
                        multiplestatusview.showError();
                    }
                    ptrLayout.refreshComplete();

                    msg.what = ORDER_MSG_FAIL;
                    bundle.putString(ORDER_FAIL,"订单列表获取失败！");
                    msg.setData(bundle);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId,"2",mShopId, String.valueOf(currenPage));
    }
    /**
     * On confirm it clears the stored alias flag, employee id and password, resets the push alias,
     * and starts DyStartActivity from the fragment's context.
     */
    public void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                                // Clear the push alias
                                JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                                DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                                DyUtility.clearSharedPreferencesString("user_password",mCtx);
                                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                            }
                        }).show();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        // Acting only when scrolling has stopped means one fling to the end starts at most one
        // request, not one per scroll event.
        if (scrollState == SCROLL_STATE_IDLE) {
            // isLoadData blocks a second page request while one is pending. It is cleared at the
            // end of the success and failure branches, and in the return code "2" branch.
            if (isBottom&&!isLoadData) {
                if (shopId.equals("")) {
                    shopId = "3";
                }
                // The page number goes up before the request is sent and is lowered again on
                // failure. The next scroll to the bottom therefore asks for the page that failed
                // again.
                currenPage++;
                mFootView.setVisibility(View.VISIBLE);
                isLoadData=true;
                // Final copy of the page this request asks for, compared with the field in the
                // callback. For example, if page 3 is loading and a pull resets currenPage to 1,
                // then 3 != 1 and the result is dropped.
                final int requestedPage = currenPage;
                new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        // 请求期间已重新加载第一页：这一页的结果不再追加
                        if (requestedPage != currenPage) {
                            mFootView.setVisibility(View.GONE);
                            isLoadData=false;
                            return;
                        }
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        // Reached only when no page-1 reload happened in between, so appending to
                        // orderContents keeps page order.
                        multiplestatusview.showContent();
                        if(obj != null) {
                            DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                            if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                                showLoginOut();
                                // 这一页没有取到：重新登录后再滑到底部时还取这一页
                                currenPage--;
                                mFootView.setVisibility(View.GONE);
                                isLoadData = false;
                                return;
                            } else {
                                // After an empty page, currenPage keeps the raised number. If page
                                // 3 came back empty, the next bottom scroll asks for page 4.
                                if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                                    // 没有更多订单：已显示的订单保留
                                } else {
                                    // Same row building as requestOrderList, but the rows go after
                                    // the existing ones and nothing is cleared first.
                                    List<OrderContent> orderContent = new ArrayList<>();
                                    for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                                        MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean();
                                        dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                                        dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                                        ItemMarketOrderTop itemOrderTop = new ItemMarketOrderTop(dyOrderListBean, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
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
                                        ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                                        itemOrderBottom.setUpdateListItems(DyMWFragment.this);
                                        orderContent.add(itemOrderBottom);
                                    }
                                    orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                                    orderContents.addAll(orderContent);
                                }
                                ptrLayout.refreshComplete();
                                dyOrderListAdapter.notifyDataSetChanged();
                                mFootView.setVisibility(View.GONE);
                                isLoadData=false;
                            }
                        }else {
                            // Undoing the increment keeps the field equal to the last page that
                            // arrived. Shown rows stay unless there is no network, in which case
                            // the list is emptied and the no-network view shown.
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                                if(!DyNetUtils.isConnected(mCtx)){
                                    orderList.clear();
                                    dyOrderListAdapter.clearListView();
                                    dyOrderListAdapter.notifyDataSetChanged();
                                    multiplestatusview.showNoNetwork();
                                }
                                ptrLayout.refreshComplete();
                                isLoadData=false;
                            msg.what = ORDER_MSG_FAIL;
                            bundle.putString(ORDER_FAIL, "订单列表获取失败！");
                            msg.setData(bundle);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                }, employeeId, "2",  shopId,String.valueOf(currenPage));

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // The footer counts as an item, so totalItemCount includes it. For example, first 10 and
        // visible 5 with total 15 marks the bottom, while total 16 does not.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    @Override
    public void updateData() {
        if(shopId.equals("")){
            shopId="3";
        }
        requestOrderList(shopId, 1);
        currenPage = 1;
    }

    /**
     * Sticky delivery on the main thread: each posted shop item, and the last one posted before
     * registering, switches the shop and reloads page 1. The event's id is used as given, with no
     * fallback to "3".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MarketListBean.ListBean messageEvent) {
        shopId=messageEvent.getShop_id();
        requestOrderList(messageEvent.getShop_id(), 1);
        currenPage = 1;
    }
    @Override
    public void onDestroy() {
        // Paired with the check in onCreateView. Events keep arriving until the fragment itself is
        // destroyed, even while its view is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
