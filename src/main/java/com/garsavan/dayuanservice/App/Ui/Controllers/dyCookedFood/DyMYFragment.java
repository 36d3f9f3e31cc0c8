/*
 * Shows a paged, pull-to-refresh list of the user's orders for one shop. Each server order is
 * flattened into a header row, one row per goods item and a footer row, all fed to a shared
 * adapter. Page 1 is reloaded by pull-to-refresh, the retry button, the UpdateListItems callback
 * from footer rows and sticky EventBus shop events; each calls requestOrderList with page 1 and
 * sets currenPage back to 1. Stopping the scroll at the list bottom requests the next page and
 * appends it, with isLoadData blocking overlapping loads. A failed response puts toast text into a
 * message for mSwitchHandler; views are bound in onCreateView before onActivityCreated builds the
 * adapter and starts the first refresh.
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
 * Implements UpdateListItems so footer rows can ask for a page-1 reload through updateData, and
 * OnScrollListener so reaching the bottom drives paging.
 */
public class DyMYFragment extends Fragment implements ItemMarketOrderBottom.UpdateListItems, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The pull-to-refresh container, status view and list are bound in onCreateView and used by
     * every request callback, so requests must not start before that.
     */
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;
    ListView order_history_listView;
    /**
     * The hosting activity, taken in onCreateView; requests, toasts, network checks and the
     * re-login dialog all use it.
     */
    Context mCtx = null;
    private LayoutInflater mInflater;
    /**
     * Loading footer, visible only while a next-page request is in flight.
     */
    private View mFootView;
    /**
     * Sent with every request; reloaded from shared preferences each time the view is created.
     */
    String employeeId = "";
    /**
     * The flat row list passed to the adapter; both callbacks add newly built rows here and then
     * call notifyDataSetChanged.
     */
    List<OrderContent> orderContents = new ArrayList<>();
    /**
     * Collects the raw shop entries from every page received since the last page-1 load.
     */
    List<MarketBean.ListBean> orderList = new ArrayList<>();
    /**
     * Reassigned per order while rows are built, so after a load it holds the goods of the last
     * order processed.
     */
    List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList = new ArrayList<>();
    OrderParentListAdapter dyOrderListAdapter;
    private View mView;
    /**
     * Page of the latest request: 1 after any reload, incremented before a next-page request and
     * decremented again if that page is not received.
     */
    private int currenPage = 1;
    /**
     * True while a next-page request runs; onScrollStateChanged starts no new load until a
     * callback clears it.
     */
    private boolean isLoadData = false;
    /**
     * Set by onScroll; true when the last row, footer included, is on screen.
     */
    private boolean isBottom;

    /**
     * Empty until a shop event sets it; each request path substitutes "3" while it is empty.
     */
    String shopId = "";
    /**
     * Bundle key for the toast text carried by ORDER_MSG_FAIL messages.
     */
    static final String ORDER_FAIL = "order_fail";
    static final int ORDER_MSG_FAIL = 0x700;

    public static final DyMYFragment newInstance() {
        DyMYFragment f = new DyMYFragment();
        return f;

    }


    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        mCtx = getActivity();
        mView = paramLayoutInflater.inflate(R.layout.dy_market_order_fragment, paramViewGroup, false);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);
        order_history_listView = (ListView) mView.findViewById(R.id.order_history_listView);

        // Read here rather than once per fragment, so a fresh login is picked up when the view is
        // recreated.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);

        if (mInflater == null) {
            mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The footer is added before onActivityCreated calls setAdapter, which ListView before API
        // 19 requires; passing false makes it unselectable.
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);

        // Retry resets paging to page 1 and shows the loading state until requestOrderList's
        // callback switches it to content, empty or error.
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currenPage = 1;
                multiplestatusview.showLoading();
                updateData();
            }
        });


        mFootView.setVisibility(View.GONE);

        // onCreateView can run again for the same instance while unregistering happens only in
        // onDestroy, and EventBus throws when an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because orderContents and mCtx are ready only after onCreateView.
        dyOrderListAdapter = new OrderParentListAdapter(mCtx, orderContents);


        order_history_listView.setAdapter(dyOrderListAdapter);
        // Installs the refresh handler and calls autoRefresh, so the first page loads without the
        // user pulling.
        setSwipeRefreshInfo();

    }


    //下拉刷新
    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //列表已在顶部时才允许下拉
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // currenPage is reset after the request starts; a next-page callback still pending
                // then sees its page differ from currenPage and drops its result.
                if (shopId.equals("")) {
                    shopId = "3";
                }

                requestOrderList(shopId, 1);

                currenPage = 1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Starts a refresh programmatically, which runs onRefreshBegin and so loads page 1.
        ptrLayout.autoRefresh();
    }

    /**
     * Returns true when the list is not at its top, which blocks pull-to-refresh. Below API 14 it
     * checks whether the first visible position is above 0 or the first child's top sits above the
     * padding: first position 0 with the child top equal to paddingTop gives false, so pulling is
     * allowed. Newer APIs ask ViewCompat.canScrollVertically, where -1 means upward.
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
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; only
     * ORDER_MSG_FAIL does anything, other codes fall to default.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    // The text comes from the bundle the callback put under ORDER_FAIL.
                    String msgText = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, msgText);
                    break;

                default:
                    break;
            }
        }

    };


    // shopId 店家id
    private void requestOrderList(String shopId, final int currentPage) {
        // Reassigning the parameter changes only this call's copy; the shopId field stays empty.
        if (shopId.equals("")) {
            shopId = "3";
        }
        String type = "1";
        new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object responseData) {
                // A message is obtained for each response; when no failure code is set it goes out
                // with what 0, which the handler's default branch ignores.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                // Content is shown first so the empty, no-network and error states chosen below
                // replace it.
                multiplestatusview.showContent();
                if (responseData != null) {
                    DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) responseData;
                    // Return code "2" opens the re-login dialog and completes the pull state. The
                    // callback returns before any handler message is sent.
                    if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();
                        return;
                    }else {
                        // Old rows are dropped before new ones are built, so a page-1 load
                        // replaces the list instead of appending.
                        orderList.clear();
                        dyOrderListAdapter.clearListView();
                        ItemMarketOrderTop itemOrderTop;
                        ItemMarketOrderIn itemOrderIn;
                        ItemMarketOrderBottom itemOrderBottom;

                        // Only the first shop entry of the response is read; an empty list or an
                        // entry with no orders shows the empty view.
                        if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                            multiplestatusview.showEmpty();
                        } else {
                            List<OrderContent> orderContent = new ArrayList<>();

                            // Each order yields one top row, one row per goods item and one bottom
                            // row: orders with 3 and 1 goods give (1+3+1)+(1+1+1) = 8 rows.
                            for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                                //组合数据
                                MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean();
                                dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                                dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                                itemOrderTop = new ItemMarketOrderTop(dyOrderListBean, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                                orderContent.add(itemOrderTop);

                                // The order's own goods list from the response is stored in the
                                // field and later handed to the bottom row.
                                goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();

                                for (int j = 0; j < goodsList.size(); j++) {
                                    // Each goods row gets a new bean carrying only name, picture,
                                    // new price and count.
                                    MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                    dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                    dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                    dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                    dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                    itemOrderIn = new ItemMarketOrderIn(dyGoodsItem);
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
                                itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                                // Lets the bottom row call back into updateData to reload page 1.
                                itemOrderBottom.setUpdateListItems(DyMYFragment.this);

                                orderContent.add(itemOrderBottom);
                            }
                            // All shop entries are recorded, though only entry 0 was turned into
                            // rows.
                            orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                            orderContents.addAll(orderContent);
                        }
                        // Ends the pull header whether orders were found or the empty view is
                        // showing.
                        ptrLayout.refreshComplete();
                        //刷新数据
                        dyOrderListAdapter.notifyDataSetChanged();

                    }
                } else {
                    // A null response empties the list, then picks the no-network view when
                    // offline and the error view otherwise.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();
                    if (!DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showNoNetwork();
                    } else {
                        multiplestatusview.showError();
                    }
                    ptrLayout.refreshComplete();
                    // The failure toast is queued through the handler.
                    msg.what = ORDER_MSG_FAIL;
                    b.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, type, shopId, String.valueOf(currentPage));
    }

    /**
     * Shows a dialog with one confirm button; confirming clears the tagAlias flag, calls
     * JPushInterface.setAlias with an empty alias, removes the stored EmployeeId and password and
     * starts DyStartActivity.
     */
    public void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，" + "请重新登陆").setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                JPushInterface.setAlias(mCtx.getApplicationContext(),"",null);
                DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
                DyUtility.clearSharedPreferencesString("user_password",mCtx);
                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
            }
        }).show();
    }


    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        // Loads the next page only once scrolling has stopped with the bottom row visible and no
        // page request pending.
        if (paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.isBottom && !this.isLoadData) {

            if (shopId.equals("")) {
                shopId = "3";
            }
            // The page is advanced before the request; requestedPage keeps it so the callback can
            // tell whether a reload happened meanwhile. For example, page 2 is pending, a pull
            // sets currenPage to 1, and the page-2 result then sees 2 != 1 and is dropped.
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            final int requestedPage = currenPage;

            new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object responseData) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    // Content is shown again in case a page-1 failure left the error or no-network
                    // view up.
                    multiplestatusview.showContent();
                    if (responseData != null) {
                        DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) responseData;
                        // Same re-login path as requestOrderList, but it also hides the footer and
                        // clears isLoadData so paging can resume.
                        if(dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")){
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        ItemMarketOrderTop itemOrderTop;
                        ItemMarketOrderIn itemOrderIn;
                        ItemMarketOrderBottom itemOrderBottom;
                        if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                            // 没有更多订单：已显示的订单保留
                        } else {
                            // Rows are built as in requestOrderList, but nothing is cleared first,
                            // so earlier pages stay above the new one.
                            List<OrderContent> orderContent = new ArrayList<>();
                            for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                                //组合数据
                                MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean();
                                dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                                dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                                itemOrderTop = new ItemMarketOrderTop(dyOrderListBean, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                                orderContent.add(itemOrderTop);

                                goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();

                                for (int j = 0; j < goodsList.size(); j++) {
                                    MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = new MarketBean.ListBean.DetailBean.OrderDetailBean();
                                    dyGoodsItem.setGoods_name(goodsList.get(j).getGoods_name());
                                    dyGoodsItem.setGoods_pic(goodsList.get(j).getGoods_pic());
                                    dyGoodsItem.setGoods_price_new(goodsList.get(j).getGoods_price_new());
                                    dyGoodsItem.setGoods_count(goodsList.get(j).getGoods_count());
                                    itemOrderIn = new ItemMarketOrderIn(dyGoodsItem);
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
                                itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList, dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());


                                itemOrderBottom.setUpdateListItems(DyMYFragment.this);
                                orderContent.add(itemOrderBottom);
                            }
                            orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                            orderContents.addAll(orderContent);
                        }

                        // The pull header, footer and isLoadData are reset on any non-null
                        // response, including one with no more orders.
                        ptrLayout.refreshComplete();
                        dyOrderListAdapter.notifyDataSetChanged();
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                    } else {
                        // On a null response the footer is hidden; the shown rows are cleared only
                        // when the device is offline, and otherwise they stay.
                        mFootView.setVisibility(View.GONE);
                        if (!DyNetUtils.isConnected(mCtx)) {
                            orderList.clear();
                            dyOrderListAdapter.clearListView();
                            dyOrderListAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        // 这一页没有取到：再滑到底部时还取这一页
                        currenPage--;
                        // Clearing the flag lets the next idle scroll at the bottom retry the same
                        // page.
                        isLoadData = false;
                        msg.what = ORDER_MSG_FAIL;
                        b.putString(ORDER_FAIL, "订单列表获取失败！");
                        msg.setData(b);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId, "1", shopId, String.valueOf(currenPage));
        }


    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        // Bottom means the first visible index plus the visible count reaches the total, footer
        // included: first 5, visible 6, total 11 gives 5+6 == 11.
        this.isBottom = paramInt1 + paramInt2 == paramInt3;
    }

    //列表点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //重新加载第一页订单
    @Override
    public void updateData() {
        // Same "3" fallback as the pull and scroll paths, applied to the field here.
        if (shopId.equals("")) {
            shopId = "3";
        }
        requestOrderList(shopId, 1);
        currenPage = 1;
    }


    //收到店铺事件后按其店铺id重新加载订单
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MarketListBean.ListBean messageEvent) {

        // Storing the shop id makes later pulls, retries and page loads use this shop. As a sticky
        // subscriber on the main thread, it also gets the last event posted before registration.
        shopId = messageEvent.getShop_id();

        requestOrderList(messageEvent.getShop_id(), 1);
        currenPage = 1;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreateView; the fragment stays subscribed across
        // view recreation until it is destroyed.
        EventBus.getDefault().unregister(this);

    }
}
