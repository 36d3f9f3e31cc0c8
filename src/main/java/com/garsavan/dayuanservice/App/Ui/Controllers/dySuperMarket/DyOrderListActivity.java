/*
 * Shows the employee's order history as one flat list. Each order becomes a top row (status and
 * time), one row per goods item, and a bottom row, all kept in orderContents for
 * OrderParentListAdapter. Page 1 is loaded by pull-to-refresh, which starts automatically, by the
 * retry button and by updateData calls from bottom rows; each such load replaces the content.
 * Later pages are appended when scrolling stops at the bottom, with currenPage and isLoadData
 * coordinating the paging. A return_code of "2" opens the logout dialog, and failures are toasted
 * through mSwitchHandler.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderList;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderList.DyGetOrderListReturn;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderList.DyOrderListBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.ItemOrderBottom;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.ItemOrderIn;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.ItemOrderTop;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderParentListAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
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
 * 订单列表
 */
public class DyOrderListActivity extends Activity implements ItemOrderBottom.UpdateListItems, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    Context mCtx = null;
    String mEmployeeId = "";
    OrderParentListAdapter dyOrderListAdapter;
    /**
     * Flattened rows for every loaded page. The same list object is handed to the adapter at
     * construction, and rows are appended here before notifyDataSetChanged.
     */
    List<OrderContent> orderContents = new ArrayList<>();
    /**
     * Raw order beans of all loaded pages, cleared when page 1 is reloaded.
     */
    List<DyOrderListBean> orderList = new ArrayList<>();
    /**
     * Reassigned to each order's goods while parsing a response, so afterwards it holds the last
     * order's goods.
     */
    List<DyGoodsItem> goodsList = new ArrayList<>();
    private LayoutInflater mInflater;
    private View mFootView;
    /**
     * Last page requested, starting at 1. Page-1 reloads reset it, load-more increments it, and it
     * is decremented again when that load-more fails or hits the logout code.
     */
    private int currenPage = 1;
    /**
     * Set by onScroll when the last adapter item, footer included, is visible.
     * onScrollStateChanged reads it.
     */
    private boolean isBottom;

    /**
     * Keeps load-more from starting a second page request while one is running. Cleared when that
     * request returns.
     */
    private boolean isLoadData = false;
    ListView order_history_listView;
    PtrClassicFrameLayout ptrLayout;
    MultipleStatusView multiplestatusview;

    /**
     * Message what code for failures. The toast text travels in the message's Bundle under
     * ORDER_FAIL.
     */
    final static int ORDER_MSG_FAIL = 0x700;
    final static String ORDER_FAIL = "order_fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_order_list);
        SysApplication.getInstance().addActivity(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        if(mInflater == null){
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        TextView goods_title = (TextView) findViewById(R.id.goods_title);
        goods_title.setText("超市记录");
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mCtx, DyMarketActivity.class));
                finish();
            }
        });
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView) findViewById(R.id.multiplestatusview);
        order_history_listView = (ListView) findViewById(R.id.order_history_listView);
        // The footer is added as not selectable and before setAdapter, which older Android
        // versions require for footers. It stays hidden until a load-more starts.
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the first page and resets the page counter so the next load-more asks
                // for page 2.
                requestOrderList(1);
                currenPage = 1;
            }
        });
        mFootView.setVisibility(View.GONE);
        dyOrderListAdapter = new OrderParentListAdapter(mCtx,orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        setSwipeRefreshInfo();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens DyMarketActivity and finishes this screen instead of returning to the
        // previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx, DyMarketActivity.class));
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    private void setSwipeRefreshInfo() {

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list is already scrolled to its top.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestOrderList(1);
                currenPage = 1;
            }
        });

        // autoRefresh runs onRefreshBegin, so this is where the first page is requested on start.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // 开启自动刷新
        ptrLayout.autoRefresh();


    }


    /**
     * Reports whether the list can still scroll up. Before API 14 this is computed by hand: for
     * example, first visible position 0 with the first child's top at 0 and padding 0 gives false.
     * That lets the pull-to-refresh start.
     */
    public boolean canChildScrollUp() {

        boolean canscrUp = true;
        if (Build.VERSION.SDK_INT < 14) {
            if (order_history_listView instanceof AbsListView) {
                final AbsListView absListView = (order_history_listView);
                canscrUp = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                canscrUp = ViewCompat.canScrollVertically(order_history_listView, -1)
                        || order_history_listView.getScrollY() > 0;
            }
        } else {
            canscrUp = ViewCompat.canScrollVertically(order_history_listView, -1);
        }
        return canscrUp;
    }

    /**
     * Loads page i and replaces the whole list with it. Every caller in this class passes 1.
     */
    private void requestOrderList(int i) {
        multiplestatusview.showLoading();
        new DyRequestGetOrderList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                // The loading view is dismissed on every outcome first. The branches below may
                // switch to the empty, error or no-network view.
                multiplestatusview.showContent();
                if (obj != null) {
                    DyGetOrderListReturn dyGetOrderListReturn = (DyGetOrderListReturn) obj;
                    // Code "2" means the account logged in elsewhere. The list is left untouched
                    // and only the logout dialog is shown.
                    if (dyGetOrderListReturn.return_code.equals("2")) {
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    } else {
                        // An empty page shows the empty view, but the code still goes on to clear
                        // the old rows.
                        if(dyGetOrderListReturn.orderListBeen.size() <= 0){
                            multiplestatusview.showEmpty();
                        }
                        orderList.clear();
                        dyOrderListAdapter.clearListView();
                        List<OrderContent> orderContent = new ArrayList<>();
                        // Each order expands into 2 + n rows. For example, an order with 2 goods
                        // adds top, in, in, bottom: 4 rows.
                        for (int i = 0; i < dyGetOrderListReturn.orderListBeen.size(); i++) {

                            DyOrderListBean dyOrderListBean = new DyOrderListBean();
                            dyOrderListBean.order_status = dyGetOrderListReturn.orderListBeen.get(i).order_status;
                            dyOrderListBean.date_added_c = dyGetOrderListReturn.orderListBeen.get(i).date_added_c;
                            ItemOrderTop itemOrderTop = new ItemOrderTop(dyOrderListBean);
                            orderContent.add(itemOrderTop);

                            goodsList = dyGetOrderListReturn.orderListBeen.get(i).goodList;
                            for(int j = 0; j < goodsList.size(); j++){
                                DyGoodsItem dyGoodsItem = new DyGoodsItem();
                                dyGoodsItem.goods_name = goodsList.get(j).goods_name;
                                dyGoodsItem.goods_pic = goodsList.get(j).goods_pic;
                                dyGoodsItem.goods_price_new = goodsList.get(j).goods_price_new;
                                dyGoodsItem.goods_count = goodsList.get(j).goods_count;
                                ItemOrderIn itemOrderIn = new ItemOrderIn(dyGoodsItem);
                                orderContent.add(itemOrderIn);
                            }
                            dyOrderListBean.order_id = dyGetOrderListReturn.orderListBeen.get(i).order_id;
                            dyOrderListBean.price_total = dyGetOrderListReturn.orderListBeen.get(i).price_total;
                            dyOrderListBean.order_type = dyGetOrderListReturn.orderListBeen.get(i).order_type;
                            dyOrderListBean.receive_code = dyGetOrderListReturn.orderListBeen.get(i).receive_code;
                            dyOrderListBean.order_contents = dyGetOrderListReturn.orderListBeen.get(i).order_contents;

                            // The bottom row gets the order summary plus its goods. The activity
                            // is registered as its UpdateListItems, so the row can trigger
                            // updateData.
                            ItemOrderBottom itemOrderBottom = new ItemOrderBottom(dyOrderListBean, goodsList);
                            itemOrderBottom.setUpdateListItems(DyOrderListActivity.this);
                            orderContent.add(itemOrderBottom);
                        }

                        orderList.addAll(dyGetOrderListReturn.orderListBeen);
                        orderContents.addAll(orderContent);
                        ptrLayout.refreshComplete();
                        dyOrderListAdapter.notifyDataSetChanged();

                    }

                } else {
                    // On failure the list is emptied. Then the no-network view or the generic
                    // error view is chosen from the current connectivity.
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
                    b.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(b);
                }
                // Sent on success too. There what stays 0, which is not ORDER_MSG_FAIL (0x700), so
                // the default case ignores it.
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId, i);
    }


    /**
     * Only ORDER_MSG_FAIL messages show a toast, using the text stored under ORDER_FAIL.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case ORDER_MSG_FAIL:

                    String recommendReceiveFail = msg.getData().getString(
                            ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, recommendReceiveFail);
                    break;

                default:
                    break;

            }

        }
    };


    /**
     * 账号在另一处登陆,提示用户退出
     */
    public void showLoginOut() {

        // On confirm, the tagAlias flag is reset, the JPush alias is updated, the stored
        // EmployeeId and user_password are cleared, and DyStartActivity is started.
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示")
                .setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //清除别名
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        //极光推送
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }

                }).show();

    }

    @Override
    public void updateData() {
        requestOrderList(1);
        currenPage = 1;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击订单的顶部一行 (下单时间和状态) 打开订单详情
        OrderContent row = orderContents.get(position);
        // The position indexes orderContents directly. Only top rows react, and goods and bottom
        // rows are ignored.
        if (row instanceof ItemOrderTop) {
            Intent intent = new Intent(mCtx, DyOrderDetailActivity.class);
            intent.putExtra("order_id", ((ItemOrderTop) row).order().order_id);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped, the bottom is visible and no page
        // request is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && !isLoadData) {
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData = true;
            // The page is captured so the callback can detect a page-1 reload that reset
            // currenPage while this request was in flight.
            final int requestedPage = currenPage;
            new DyRequestGetOrderList(mCtx, new DyRequestCallback() {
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
                    if (obj != null) {
                        DyGetOrderListReturn dyGetOrderListReturn = (DyGetOrderListReturn) obj;
                        if (dyGetOrderListReturn.return_code.equals("2")) {
                            mFootView.setVisibility(View.GONE);
                            isLoadData = false;
                            // The page counter is rolled back, so the failed page is requested
                            // again after re-login.
                            currenPage--;
                            showLoginOut();
                            return;
                        } else {

                            List<OrderContent> orderContent = new ArrayList<>();
                            for (int i = 0; i < dyGetOrderListReturn.orderListBeen.size(); i++) {

                                DyOrderListBean dyOrderListBean = new DyOrderListBean();
                                dyOrderListBean.order_status = dyGetOrderListReturn.orderListBeen.get(i).order_status;
                                dyOrderListBean.date_added_c = dyGetOrderListReturn.orderListBeen.get(i).date_added_c;
                                ItemOrderTop itemOrderTop = new ItemOrderTop(dyOrderListBean);
                                orderContent.add(itemOrderTop);

                                goodsList = dyGetOrderListReturn.orderListBeen.get(i).goodList;
                                for(int j = 0; j < goodsList.size(); j++){
                                    DyGoodsItem dyGoodsItem = new DyGoodsItem();
                                    dyGoodsItem.goods_name = goodsList.get(j).goods_name;
                                    dyGoodsItem.goods_pic = goodsList.get(j).goods_pic;
                                    dyGoodsItem.goods_price_new = goodsList.get(j).goods_price_new;
                                    dyGoodsItem.goods_count = goodsList.get(j).goods_count;
                                    ItemOrderIn itemOrderIn = new ItemOrderIn(dyGoodsItem);
                                    orderContent.add(itemOrderIn);
                                }
                                dyOrderListBean.order_id = dyGetOrderListReturn.orderListBeen.get(i).order_id;
                                dyOrderListBean.price_total = dyGetOrderListReturn.orderListBeen.get(i).price_total;
                                dyOrderListBean.order_type = dyGetOrderListReturn.orderListBeen.get(i).order_type;
                                dyOrderListBean.receive_code = dyGetOrderListReturn.orderListBeen.get(i).receive_code;
                                dyOrderListBean.order_contents = dyGetOrderListReturn.orderListBeen.get(i).order_contents;

                                ItemOrderBottom itemOrderBottom = new ItemOrderBottom(dyOrderListBean, goodsList);
                                itemOrderBottom.setUpdateListItems(DyOrderListActivity.this);
                                orderContent.add(itemOrderBottom);
                            }
                            // Success appends the new rows after the existing ones. Nothing is
                            // cleared, and the flag is released only after the adapter is
                            // notified.
                            mFootView.setVisibility(View.GONE);
                            orderList.addAll(dyGetOrderListReturn.orderListBeen);
                            orderContents.addAll(orderContent);
                            dyOrderListAdapter.notifyDataSetChanged();
                            isLoadData = false;
                        }

                    } else {
                        mFootView.setVisibility(View.GONE);
                        // Existing rows are wiped only when the device is offline. Otherwise they
                        // stay and only the toast reports the failure.
                        if(!DyNetUtils.isConnected(mCtx)){
                            orderList.clear();
                            dyOrderListAdapter.clearListView();
                            dyOrderListAdapter.notifyDataSetChanged();
                            multiplestatusview.showNoNetwork();
                        }
                        ptrLayout.refreshComplete();
                        isLoadData = false;
                        // The counter is rolled back so the next scroll to the bottom retries the
                        // same page.
                        currenPage--;
                        //分发消息
                        msg.what = ORDER_MSG_FAIL;
                        b.putString(ORDER_FAIL, "订单列表获取失败！");
                        msg.setData(b);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            }, mEmployeeId, currenPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 5, visible 6 and total 11 gives 5 + 6 = 11, so the bottom is reached.
        // The total includes the footer view.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from SysApplication, matching the addActivity call in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }
}
