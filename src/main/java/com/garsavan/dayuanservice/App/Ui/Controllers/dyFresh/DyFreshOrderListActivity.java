/*
 * Lists an employee's orders for the shop id passed in the intent, one page at a time. Each order
 * in a response is flattened into rows for one shared adapter: a header row, one row per goods
 * item, and a footer row that can call updateData. Page 1 is loaded by pull-to-refresh (started
 * once automatically), by the retry button and by updateData, and each of these replaces the rows.
 * Stopping at the bottom of the list appends the next page. currenPage and isLoadData keep to one
 * page load at a time and drop a page that returns after a reload.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh;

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
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.ItemFreshOrderBottom;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.ItemFreshOrderIn;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter.ItemFreshOrderTop;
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
 * 订单记录
 */
public class DyFreshOrderListActivity extends Activity implements ItemFreshOrderBottom.UpdateListItems, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    Context mCtx = null;
    String mEmployeeId = "";
    private LayoutInflater mInflater;
    OrderParentListAdapter dyOrderListAdapter;
    PtrClassicFrameLayout ptrLayout;
    ListView order_history_listView;
    /**
     * Row models shared with dyOrderListAdapter; both load paths append to this list and the item
     * click reads it by position.
     */
    List<OrderContent> orderContents = new ArrayList<OrderContent>();
    List<DyRequestGetFreshOrderList.DyOrderListBean> orderList = new ArrayList<>();
    List<DyGoodsItem> goodsList = new ArrayList<>();
    static final String ORDER_FAIL = "order_fail";
    static final int ORDER_MSG_FAIL = 1792;
    MultipleStatusView multiplestatusview;
    private View mFootView;
    /**
     * Last page requested or being requested. It is reset to 1 after each page-1 request and
     * decremented when a later page fails, so the next bottom reach asks for the same page again.
     */
    private int currenPage = 1;
    /**
     * True while a next-page request is in flight; it blocks further page loads and is cleared on
     * every outcome of that request.
     */
    private boolean isLoadData = false;

    /**
     * Set by onScroll on each scroll callback and read only when scrolling stops.
     */
    private boolean isBottom;
    /**
     * Sent with every request and handed to each footer row; it also picks the title in onCreate.
     */
    String shopId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_dy_order_list);
        SysApplication.getInstance().addActivity(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        shopId = getIntent().getStringExtra("shopId");
        TextView title = (TextView) findViewById(R.id.goods_title);
        // shopId "1" and "2" select two different titles; any other value keeps the layout's
        // title.
        if(shopId.equals("1")){
            title.setText("生鲜记录");
        }else if(shopId.equals("2")){
            title.setText("医疗卡记录");
        }

        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ptrLayout= (PtrClassicFrameLayout) findViewById(R.id.ptr_layout);
        multiplestatusview = (MultipleStatusView)findViewById(R.id.multiplestatusview);
        order_history_listView = (ListView)findViewById(R.id.order_history_listView);
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        // Added before setAdapter, which list views before API 19 require. The false argument
        // makes the footer unselectable, and it stays hidden until a next-page load shows it.
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnScrollListener(this);
        order_history_listView.setOnItemClickListener(this);
        //多状态布局的重试事件处理
        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is sent before currenPage is reset; that reset is what makes an in-flight
                // next-page response see a mismatch and drop itself.
                requestOrderList(shopId,1);
                currenPage = 1;
            }
        });
        mFootView.setVisibility(View.GONE);
        dyOrderListAdapter = new OrderParentListAdapter(mCtx,orderContents);
        order_history_listView.setAdapter(dyOrderListAdapter);
        setSwipeRefreshInfo();
    }


    private void setSwipeRefreshInfo() {
        // The handler must be set before the autoRefresh call below, which begins a refresh and so
        // makes onRefreshBegin issue the first page-1 request.
        ptrLayout.setPtrHandler(new PtrHandler(){

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list is already at its top.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestOrderList(shopId,1);
                currenPage = 1;
            }
        });
        //设置最后一次刷新时间
        ptrLayout.setLastUpdateTimeRelateObject(this);
        //主动加载
        ptrLayout.autoRefresh();
    }

    /**
     * Tells whether the list can still scroll upward. Below API 14 it checks whether the first
     * visible position is past 0 or the first child's top lies above the top padding; for example,
     * a child top of 0 with padding 8 counts as scrolled. Newer versions ask
     * ViewCompat.canScrollVertically with direction -1.
     */
    public boolean canChildScrollUp() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (order_history_listView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) order_history_listView;
                return absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(order_history_listView, -1) || order_history_listView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(order_history_listView, -1);
        }
    }

    /**
     * Only ORDER_MSG_FAIL messages produce a toast, read from the ORDER_FAIL key. Success paths
     * send a message whose what stays 0, which matches no case.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    String msg1 = msg.getData().getString("order_fail");
                    DyToastUtils.showLong(mCtx, msg1);
                    break;
            }
        }
    };


    /**
     * Reloads starting at the given page, which every caller passes as 1, and replaces all rows.
     * The status view shows loading until the callback, then content, empty, no-network or error.
     */
    private void requestOrderList(String shopId, int page) {
        multiplestatusview.showLoading();
        new DyRequestGetFreshOrderList(mCtx, new DyRequestCallback()  {
            @Override
            public void onFinished(Object dataObj) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                multiplestatusview.showContent();
                if(dataObj!=null){
                    DyRequestGetFreshOrderList.DyRequestGetFreshOrderListReturn dyGetOrderListReturn = (DyRequestGetFreshOrderList.DyRequestGetFreshOrderListReturn) dataObj;
                    // Return code "2" leads to the re-login dialog; the spinner is stopped and the
                    // current rows are left untouched.
                    if(dyGetOrderListReturn.return_code.equals("2")){
                        ptrLayout.refreshComplete();
                        showLoginOut();
                        return;
                    }
                    // An empty result shows the empty view, but the old rows are still cleared
                    // below.
                    if(dyGetOrderListReturn.orderListBeen.size()<=0){
                        multiplestatusview.showEmpty();
                    }
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    List<OrderContent> orderContent = new ArrayList<OrderContent>();

                    // Flattening example: orders with 3 goods and 1 goods become 1+3+1 and 1+1+1
                    // rows, 8 in all, kept in response order.
                    for(int i=0;i<dyGetOrderListReturn.orderListBeen.size();i++){
                        //先装头部
                        DyRequestGetFreshOrderList.DyOrderListBean dyOrderListBean = new DyRequestGetFreshOrderList.DyOrderListBean();
                        dyOrderListBean.order_status = dyGetOrderListReturn.orderListBeen.get(i).order_status;
                        dyOrderListBean.date_added_c = dyGetOrderListReturn.orderListBeen.get(i).date_added_c;
                        // The same bean object goes to this header row and, once its bottom fields
                        // are filled in below, to the footer row.
                        ItemFreshOrderTop itemOrderTop = new ItemFreshOrderTop(dyOrderListBean);
                        //装内容
                        orderContent.add(itemOrderTop);
                        // goodsList is replaced by each order's own goods list, which the footer
                        // row then receives as is.
                        goodsList = dyGetOrderListReturn.orderListBeen.get(i).goodList;
                        for(int j =0;j<goodsList.size();j++){
                            // Only the name, picture, new price and count are copied into each
                            // goods row.
                            DyGoodsItem dyGoodsItem = new DyGoodsItem();
                            dyGoodsItem.goods_name = goodsList.get(j).goods_name;
                            dyGoodsItem.goods_pic = goodsList.get(j).goods_pic;
                            dyGoodsItem.goods_price_new = goodsList.get(j).goods_price_new;
                            dyGoodsItem.goods_count = goodsList.get(j).goods_count;
                            ItemFreshOrderIn itemOrderIn = new ItemFreshOrderIn(dyGoodsItem);
                            orderContent.add(itemOrderIn);
                        }
                        //装底部
                        dyOrderListBean.order_id = dyGetOrderListReturn.orderListBeen.get(i).order_id;
                        dyOrderListBean.price_total = dyGetOrderListReturn.orderListBeen.get(i).price_total;
                        dyOrderListBean.order_type = dyGetOrderListReturn.orderListBeen.get(i).order_type;
                        dyOrderListBean.receive_code = dyGetOrderListReturn.orderListBeen.get(i).receive_code;
                        dyOrderListBean.order_contents = dyGetOrderListReturn.orderListBeen.get(i).order_contents;
                        ItemFreshOrderBottom itemOrderBottom = new ItemFreshOrderBottom(dyOrderListBean,goodsList,shopId);
                        // Lets the footer row call updateData to reload page 1.
                        itemOrderBottom.setUpdateListItems(DyFreshOrderListActivity.this);
                        orderContent.add(itemOrderBottom);
                    }
                    orderList.addAll(dyGetOrderListReturn.orderListBeen);
                    orderContents.addAll(orderContent);
                    ptrLayout.refreshComplete();
                    dyOrderListAdapter.notifyDataSetChanged();
                }else{
                    orderList.clear();
                    dyOrderListAdapter.clearListView();
                    dyOrderListAdapter.notifyDataSetChanged();
                    // When offline this shows the no-network view, and otherwise the error view.
                    // The lines after this if-else run in both cases, stopping the spinner and
                    // queuing the failure toast.
                    if(!DyNetUtils.isConnected(mCtx)){
                    multiplestatusview.showNoNetwork();
                } else
                    //如果多状态布局显示有网络的错误界面再增添下面的东西
                    multiplestatusview.showError();
                    ptrLayout.refreshComplete();
                    msg.what = ORDER_MSG_FAIL;
                    bundle.putString(ORDER_FAIL, "订单列表获取失败！");
                    msg.setData(bundle);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId,shopId,page);
    }

    /**
     * On confirm, the stored login state (alias flag, push alias, employee id and password) is
     * cleared before the start screen is opened.
     */
    public void showLoginOut(){
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias",false,mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the event; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 只有订单头部可点击：打开该订单的商品详情
        Intent intent = new Intent(mCtx, DyFreshOrderDetailActivity.class);
        intent.putExtra("order_id", ((ItemFreshOrderTop) orderContents.get(position)).order().order_id);
        startActivity(intent);
    }

    @Override
    public void updateData() {
        requestOrderList(shopId,1);
        currenPage = 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when scrolling has stopped at the bottom and no page load is
        // already in flight.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isBottom) {
                //到达底部~
                if (!isLoadData) {
                    //未在加载数据时才加载下一页(不重复加载)
                    currenPage++;
                    mFootView.setVisibility(View.VISIBLE);
                    isLoadData = true;
                    // Snapshot of the page this request is for. A page-1 reload in the meantime
                    // sets currenPage to 1; for example, requestedPage 3 against currenPage 1
                    // makes the response get dropped.
                    final int requestedPage = currenPage;
                    new DyRequestGetFreshOrderList(mCtx, new DyRequestCallback() {
                        @Override
                        public void onFinished(Object dataObj) {
                            // 请求期间已重新加载第一页：这一页的结果不再追加
                            if (requestedPage != currenPage) {
                                // A dropped page still hides the footer and clears isLoadData, so
                                // later bottom reaches can load again.
                                mFootView.setVisibility(View.GONE);
                                isLoadData = false;
                                return;
                            }
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            if(dataObj!=null){
                                DyRequestGetFreshOrderList.DyRequestGetFreshOrderListReturn dyGetOrderListReturn = (DyRequestGetFreshOrderList.DyRequestGetFreshOrderListReturn) dataObj;
                                if(dyGetOrderListReturn.return_code.equals("2")){
                                    mFootView.setVisibility(View.GONE);
                                    isLoadData = false;
                                    // Undoing the increment lets the same page be requested again
                                    // after logging back in.
                                    currenPage--;
                                    showLoginOut();
                                    return;
                                }

                                // Rows are built as in requestOrderList but appended after the
                                // existing ones without clearing.
                                List<OrderContent> orderContent = new ArrayList<OrderContent>();

                                for(int i=0;i<dyGetOrderListReturn.orderListBeen.size();i++){
                                    //先装头部
                                    DyRequestGetFreshOrderList.DyOrderListBean dyOrderListBean = new DyRequestGetFreshOrderList.DyOrderListBean();
                                    dyOrderListBean.order_status = dyGetOrderListReturn.orderListBeen.get(i).order_status;
                                    dyOrderListBean.date_added_c = dyGetOrderListReturn.orderListBeen.get(i).date_added_c;
                                    ItemFreshOrderTop itemOrderTop = new ItemFreshOrderTop(dyOrderListBean);
                                    //装内容
                                    orderContent.add(itemOrderTop);
                                    goodsList = dyGetOrderListReturn.orderListBeen.get(i).goodList;
                                    for(int j =0;j<goodsList.size();j++){
                                        DyGoodsItem dyGoodsItem = new DyGoodsItem();
                                        dyGoodsItem.goods_name = goodsList.get(j).goods_name;
                                        dyGoodsItem.goods_pic = goodsList.get(j).goods_pic;
                                        dyGoodsItem.goods_price_new = goodsList.get(j).goods_price_new;
                                        dyGoodsItem.goods_count = goodsList.get(j).goods_count;
                                        ItemFreshOrderIn itemOrderIn = new ItemFreshOrderIn(dyGoodsItem);
                                        orderContent.add(itemOrderIn);
                                    }
                                    //装底部
                                    dyOrderListBean.order_id = dyGetOrderListReturn.orderListBeen.get(i).order_id;
                                    dyOrderListBean.price_total = dyGetOrderListReturn.orderListBeen.get(i).price_total;
                                    dyOrderListBean.order_type = dyGetOrderListReturn.orderListBeen.get(i).order_type;
                                    dyOrderListBean.receive_code = dyGetOrderListReturn.orderListBeen.get(i).receive_code;
                                    dyOrderListBean.order_contents = dyGetOrderListReturn.orderListBeen.get(i).order_contents;
                                    ItemFreshOrderBottom itemOrderBottom = new ItemFreshOrderBottom(dyOrderListBean,goodsList,shopId);
                                    itemOrderBottom.setUpdateListItems(DyFreshOrderListActivity.this);
                                    orderContent.add(itemOrderBottom);
                                }
                                mFootView.setVisibility(View.GONE);
                                orderList.addAll(dyGetOrderListReturn.orderListBeen);
                                orderContents.addAll(orderContent);
                                dyOrderListAdapter.notifyDataSetChanged();
                                isLoadData = false;
                            }else{
                                mFootView.setVisibility(View.GONE);
                                // Offline wipes every row and shows the no-network view; a failure
                                // while online keeps the rows already shown.
                                if(!DyNetUtils.isConnected(mCtx)){
                                    orderList.clear();
                                    dyOrderListAdapter.clearListView();
                                    dyOrderListAdapter.notifyDataSetChanged();
                                    multiplestatusview.showNoNetwork();
                                }
                                ptrLayout.refreshComplete();
                                // Rolls the counter back; for example, a failed page 3 leaves
                                // currenPage at 2, so the next bottom reach requests page 3 again.
                                currenPage--;
                                isLoadData = false;
                                msg.what = ORDER_MSG_FAIL;
                                bundle.putString(ORDER_FAIL, "订单列表获取失败！");
                                msg.setData(bundle);
                            }
                            mSwitchHandler.sendMessage(msg);
                        }
                    }, mEmployeeId,shopId,currenPage);

                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        //第一个可见item的位置和可见item的总数 == totalItemCount 即滑动到底部.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing here is registered with the network receiver, so only the application registry
        // entry is removed.
        SysApplication.getInstance().removeActivity(this);
    }
}
