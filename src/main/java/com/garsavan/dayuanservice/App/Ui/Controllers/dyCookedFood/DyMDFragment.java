/*
 * Shows one shop's order history as a paged list with pull-to-refresh. Each order in the server
 * reply becomes a top row, one row per goods item, and a bottom row. Page 1 is reloaded by
 * requestOrderList, which is started by the pull-to-refresh handler, updateData (called by the
 * retry button and by bottom rows) and the sticky shop-switch event. Later pages are appended from
 * onScrollStateChanged once the list settles at its bottom. Both loaders share orderContents,
 * currenPage, isLoadData and shopId, and report failures as a long toast through mSwitchHandler. A
 * return code of "2" opens a dialog that clears the stored login and opens the start activity.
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
 * Acts as its own scroll listener (bottom detection and load-more), as the item click listener,
 * and as the UpdateListItems callback that every bottom row is given so it can force a page-1
 * reload.
 */
public class DyMDFragment extends Fragment implements ItemMarketOrderBottom.UpdateListItems,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

    /**
     * Set to the hosting activity in onCreateView and used for requests, preferences, toasts and
     * the login dialog.
     */
    Context mCtx = null;
    private View mView;
    private LayoutInflater mInflater;
    /**
     * Read from the "EmployeeId" preference in onCreateView and sent with every order request.
     */
    String employeeId = "";
    MultipleStatusView multiplestatusview;
    ListView order_history_listView;
    OrderParentListAdapter dyOrderListAdapter;
    PtrClassicFrameLayout ptrLayout;
    /**
     * Flat row list the adapter is built on; both loaders append top, goods and bottom rows to it.
     */
    List<OrderContent> orderContents = new ArrayList<>();
    /**
     * Raw entries of each reply: emptied by page-1 loads and appended to by later pages.
     */
    List<MarketBean.ListBean> orderList = new ArrayList<>();
    /**
     * Reassigned for every order while rows are built, so after a load it holds the goods of the
     * last order processed.
     */
    List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList = new ArrayList<>();

    private View mFootView;
    /**
     * One-based page last asked for. Every page-1 load resets it to 1, each load-more raises it
     * before requesting, and a failed load-more lowers it again.
     */
    private int currenPage = 1;
    private boolean isLoadData = false;  //正在加载更多时为true，避免重复请求
    private boolean isBottom;   //判断是否滚到底部
    /**
     * Empty until a shop event arrives; every request path substitutes "3" while it is empty.
     */
    String shopId = "";
    /**
     * Bundle key and Message.what code that carry a failure text to mSwitchHandler.
     */
    static final String ORDER_FAIL = "order_fail";
    static final int ORDER_MSG_FAIL = 1792;

    /**
     * Takes no arguments; the shop comes later from the sticky event or the "3" default.
     */
    public static final DyMDFragment newInstance() {
        DyMDFragment fragment = new DyMDFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx = getActivity();
        mView = inflater.inflate(R.layout.dy_market_order_fragment,container, false);
        ptrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_layout);  //下拉刷新
        multiplestatusview = (MultipleStatusView) mView.findViewById(R.id.multiplestatusview);  //异常处理
        order_history_listView = (ListView) mView.findViewById(R.id.order_history_listView);
        // Read once per view creation, so every request made from this view uses the same employee
        // id.
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // Only the first view creation obtains the inflater from the system service; later
        // recreations reuse it.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mFootView = mInflater.inflate(R.layout.listview_footer, null); // listview 添加加载更多的View
        // The footer is added here, before onActivityCreated sets the adapter, because older
        // ListView versions accept footers only before an adapter is set; false makes the footer
        // row unselectable.
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);
        //重试
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets the page counter to 1 and reloads page 1.
                currenPage=1;
                multiplestatusview.showLoading();
                updateData();
            }
        });
        // Hidden until a load-more starts; every load-more reply path hides it again.
        mFootView.setVisibility(View.GONE);
        // onCreateView can run again on the same instance while onDestroy has not yet unregistered
        // it, and registering twice would throw. If a shop event was posted earlier, EventBus
        // delivers the sticky event during register, so shopId is already set before the auto
        // refresh below.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return mView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built on orderContents, the list both loaders append rows to before calling
        // notifyDataSetChanged.
        dyOrderListAdapter = new OrderParentListAdapter(mCtx,orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        // Installs the refresh handler and starts the first page-1 load through autoRefresh.
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already at its top; otherwise a
                // downward drag must scroll the list.
                return !canChildScrollUp();  //必须有；否则listview无法下拉刷新；
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                    // Same empty-shop default as updateData and load-more, so all three request
                    // the same shop.
                    if (shopId.equals("")) {
                        shopId = "3";
                    }
                requestOrderList(shopId, 1);
                // The request completes asynchronously, so the reset happens before its reply. It
                // also makes a pending load-more reply see a changed page and drop its results.
                currenPage = 1;
            }
        });
        // Keys the pull header's last-update time to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // Triggers onRefreshBegin as if the user had pulled, which loads page 1.
        ptrLayout.autoRefresh();
    }

    /**
     * Tells whether the list can still scroll toward its top. On API 14 and above it asks
     * ViewCompat. Below that it checks whether the first visible position is past 0 or the first
     * child's top sits above the top padding.
     */
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (order_history_listView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) order_history_listView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(order_history_listView, -1)
                        || order_history_listView.getScrollY() > 0;
            }
        } else {
            // A direction of -1 asks about scrolling up, toward the first item.
            return ViewCompat.canScrollVertically(order_history_listView, -1);
        }
    }

    /**
     * Loads one page of orders for the given shop and replaces the whole list with it. The
     * parameter shadows the shopId field, and callers always pass 1 as the index.
     */
    private void requestOrderList(String shopId, int index) {
        new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // Shows content first; the empty, error and no-network branches below replace it.
                multiplestatusview.showContent();  //显示内容视图
                if (obj != null) {
                    DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                    // Code "2" opens the re-login dialog and stops early. The list is left as it
                    // was and no toast message is sent.
                    if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();
                        return;
                    }
                    orderList.clear();
                    // The raw list is emptied and the adapter is cleared before new rows are
                    // added, so a page-1 load takes the place of what was shown.
                    dyOrderListAdapter.clearListView();
                    // Only the first entry of the returned list is read. An empty list or detail
                    // list shows the empty view and leaves the cleared list empty.
                    if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                        multiplestatusview.showEmpty();
                    }else{
                        //添加数据到适配器中
                        List<OrderContent> orderContent = new ArrayList<>();
                        // Each order adds a top row, one row per goods item and a bottom row. For
                        // example, 2 orders with 3 and 1 goods add 5 + 3 = 8 rows.
                        for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                            // The same bean object goes to this order's top row and its bottom
                            // row, so order id, total and delivery fields set below land on the
                            // object the top row was given.
                            MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean(); //每次必须初始化
                            dyOrderListBean.setOrder_status(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_status());
                            dyOrderListBean.setDate_added_c(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDate_added_c());
                            ItemMarketOrderTop itemOrderTop = new ItemMarketOrderTop(dyOrderListBean,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_name());
                            orderContent.add(itemOrderTop);
                            // These goods are copied into new beans for the goods rows, but the
                            // bottom row receives this reply list itself.
                            goodsList = dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_detail();
                            for (int j = 0; j<goodsList.size(); j++){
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
                            // The bottom row gets the shop_id of the first reply entry and this
                            // fragment as its listener, which lets it call updateData.
                            ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                            itemOrderBottom.setUpdateListItems(DyMDFragment.this);
                            orderContent.add(itemOrderBottom);
                        }
                        // The whole returned list is stored even though only entry 0 was turned
                        // into rows.
                        orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                        orderContents.addAll(orderContent);
                    }
                    // Ends the pull indicator on both the empty and the filled branch.
                    ptrLayout.refreshComplete();
                    dyOrderListAdapter.notifyDataSetChanged();  //添加数据后的更新适配器相当重要
                } else{
                    // With no reply the list is emptied. A missing network shows the no-network
                    // view; otherwise the generic error view is shown.
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();  //添加数据后的更新适配器相当重要
                    if (!DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showNoNetwork();
                    } else {
                        multiplestatusview.showError();
                    }
                    ptrLayout.refreshComplete();
                    msg.what = ORDER_MSG_FAIL;
                    bundle.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(bundle);
                }
                // Sent on every path that reaches here; on success msg.what stays 0, which the
                // handler ignores.
                mSwitchHandler.sendMessage(msg);
            }
        },employeeId,"0",shopId,String.valueOf(index));
    }

    /**
     * Turns an ORDER_MSG_FAIL message into a long toast of the bundled text; any other code is
     * dropped.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    String msgText = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, msgText);
                    break;
            }
        }
    };

    /**
     * Opens the re-login dialog. Its button clears the push alias, both the alias flag and the
     * JPush alias itself, removes the stored employee id and password, and starts the start
     * activity.
     */
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳到启动页面
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);  //清除jpush的别名
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);  //清除jpush的别名
                        DyUtility.clearSharedPreferencesString("EmployeeId",mCtx); //清空SharedPreferences数据
                        DyUtility.clearSharedPreferencesString("user_password",mCtx); //清空SharedPreferences数据
                        mCtx.startActivity(new Intent(mCtx,DyStartActivity.class));
                    }
                }).show();
    }
    //AbsListView.OnScrollListener 实现滚到底部
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only once scrolling has stopped with the bottom row visible.
        // isLoadData blocks a second request until this one's reply clears it.
        if (scrollState == SCROLL_STATE_IDLE && isBottom && !isLoadData) {
            if (shopId.equals("")) {
                shopId = "3";
            }
            // Raised before the request, so the page string sent below equals requestedPage.
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);  //显示加载更多界面
            isLoadData = true;
            // Captured so the reply can tell whether a page-1 load reset currenPage while this
            // request was in flight.
            final int requestedPage = currenPage;
            new DyGetUserOrdersApi(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        // A discarded reply must still hide the footer and clear isLoadData;
                        // without that, no later load-more could start.
                        mFootView.setVisibility(View.GONE);
                        isLoadData = false;
                        return;
                    }
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    // Restores the content view in case retry or an earlier failure had replaced
                    // it.
                    multiplestatusview.showContent();  //显示内容视图
                    if (obj != null) {
                        DyGetUserOrdersApi.DyCookedGetOrderDetailReturn dyGetOrderListReturn = (DyGetUserOrdersApi.DyCookedGetOrderDetailReturn) obj;
                        if (dyGetOrderListReturn.mMarketBean.getReturn_code().equals("2")) {
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            // Clears the busy state so scrolling to the bottom again can retry.
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            return;
                        }
                        if (dyGetOrderListReturn.mMarketBean.getList().isEmpty() || dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size() <= 0) {
                            // 没有更多订单：已显示的订单保留
                        }else {
                            //添加数据到适配器中
                            List<OrderContent> orderContent = new ArrayList<>();
                            for (int i = 0; i < dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().size(); i++) {
                                MarketBean.ListBean.DetailBean dyOrderListBean = new MarketBean.ListBean.DetailBean(); //每次必须初始化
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
                                dyOrderListBean.setOrder_id(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_id());
                                dyOrderListBean.setPrice_total(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getPrice_total());
                                dyOrderListBean.setOrder_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_type());
                                dyOrderListBean.setReceive_code(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getReceive_code());
                                dyOrderListBean.setOrder_contents(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getOrder_contents());
                                dyOrderListBean.setDelivery_type(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_type());
                                dyOrderListBean.setDelivery_date(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_date());
                                dyOrderListBean.setDelivery_time(dyGetOrderListReturn.mMarketBean.getList().get(0).getDetail().get(i).getDelivery_time());
                                ItemMarketOrderBottom itemOrderBottom = new ItemMarketOrderBottom(dyOrderListBean, goodsList,dyGetOrderListReturn.mMarketBean.getList().get(0).getShop_id());
                                itemOrderBottom.setUpdateListItems(DyMDFragment.this);
                                orderContent.add(itemOrderBottom);
                            }
                            orderList.addAll(dyGetOrderListReturn.mMarketBean.getList());
                            orderContents.addAll(orderContent);
                        }
                        // Rows are appended to the existing ones, not swapped out; an empty page
                        // keeps what is shown and leaves currenPage raised. For example, an empty
                        // page 3 leaves currenPage at 3, so the next load asks for page 4.
                        ptrLayout.refreshComplete();
                        dyOrderListAdapter.notifyDataSetChanged();
                        mFootView.setVisibility(View.GONE);  //隐藏加载更多界面
                        isLoadData = false;
                    }else {
                        // Undoes the increment so the same page is asked for again. For example, a
                        // failed page 3 puts currenPage back to 2, and the next bottom scroll
                        // requests 3.
                        currenPage--;
                        mFootView.setVisibility(View.GONE);  //隐藏加载更多界面
                        // 无网络时显示网络异常界面
                        if (!DyNetUtils.isConnected(mCtx)) {
                            // Offline, the shown orders are dropped for the no-network view;
                            // online, they stay and only the toast reports the failure.
                            orderList.clear();
                            dyOrderListAdapter.clearListView();
                            dyOrderListAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        msg.what = ORDER_MSG_FAIL;
                        bundle.putString(ORDER_FAIL,"订单列表获取失败！");
                        msg.setData(bundle);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            },employeeId,"0",shopId,String.valueOf(currenPage));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 是否滚动到底部
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    //AdapterView.OnItemClickListener 列表项点击，不做处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    //UpdateListItems
    public void updateData() {
        if (shopId.equals("")) {
            shopId = "3";
        }
        requestOrderList(shopId, 1);
        currenPage = 1;
    }
    /**
    * 接收店铺切换的粘性事件，按店铺重新加载订单
    **/
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MarketListBean.ListBean messageEvent) {
        //messageEvent 此处实体要与post发表的一致
        shopId = messageEvent.getShop_id();
        currenPage = 1;
        requestOrderList(messageEvent.getShop_id(), 1);
    }
    /**
     * 在activity或者fragment销毁的时候，要解除注册，否则会多次注册通知，发表一次通知，接受多次
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so the fragment stops receiving shop
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
