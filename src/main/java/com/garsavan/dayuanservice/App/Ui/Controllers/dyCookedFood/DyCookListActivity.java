/*
 * Shows a paged list of cooked-food order records for the employee id saved in shared preferences.
 * Pull-to-refresh loads page 1, and scrolling to the bottom loads later pages. Both paths call
 * DyReuqestCookedGetOrderList with the employee id and a page number, and their callbacks update
 * orderListBeen (the list the adapter shows), the status view and the footer. Refresh replaces the
 * list and load-more appends to it, while currenPage and isLoadData keep load-more to one request
 * at a time and drop late pages. A return_code of "2" opens a dialog that clears saved login data,
 * and failures post a message to mSwitchHandler, which shows a toast.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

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
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyReuqestCookedGetOrderList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyCookedOrderListAdapter;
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

public class DyCookListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    ListView order_history_listView;
    DyCookedOrderListAdapter dyCookedOrderListAdapter;
    MultipleStatusView multiplestatusview;
    PtrClassicFrameLayout ptrLayout;

    Context mCtx=null;
    String mEmployeeId="";
    private View mFootView;
    private LayoutInflater mInflater;       // 生成脚部View
    /**
     * Last page number asked for. Refresh and retry set it back to 1, load-more raises it before
     * sending, and a failed or refused load-more lowers it again.
     */
    private int currenPage= 1;         // 当前第几页


    static final String ORDER_FAIL="order_fail";
    /**
     * The handler acts only on this what value. Success messages keep what at 0 and fall to its
     * default branch.
     */
    static final int ORDER_MSG_FAIL = 1792;

    /**
     * Set by onScroll on every scroll callback and read by onScrollStateChanged when scrolling
     * stops.
     */
    private boolean isBottom; //是否在最底部
    /**
     * True while a load-more request is pending, so a second bottom scroll sends nothing. Every
     * load-more callback path sets it back to false.
     */
    private boolean isLoadData ; //是否加载ing获取完数据

    /**
     * The adapter gets this same list object, and the callbacks change it in place before calling
     * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
     */
    List<DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListBean> orderListBeen=new ArrayList<DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_order_list);
        SysApplication.getInstance().addActivity(this);

        // Read once here and passed to every request, both refresh and load-more.
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        if (mInflater == null)
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //标题
        TextView goods_title=(TextView) findViewById(R.id.goods_title);
        goods_title.setText("\u719f\u98df\u8bb0\u5f55");

        //退出
        Button btnBack=(Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mCtx,DyCookedFoodActivity.class));
                finish();
            }
        });
        //下拉刷新
        ptrLayout =(PtrClassicFrameLayout) findViewById(R.id.ptr_layout);
        multiplestatusview=(MultipleStatusView) findViewById(R.id.multiplestatusview);

        order_history_listView = (ListView)findViewById(R.id.order_history_listView);

        // The footer is added as a non-selectable row, so it also counts toward totalItemCount in
        // onScroll.
        mFootView = mInflater.inflate(R.layout.listview_footer, null);
        order_history_listView.addFooterView(mFootView, null, false);
        order_history_listView.setOnItemClickListener(this);
        order_history_listView.setOnScrollListener(this);

        multiplestatusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as a pull-to-refresh: asks for page 1, and the callback replaces the list.
                requestOrderList(1);//重新请求
                currenPage =1;
            }
        });

        mFootView.setVisibility(View.GONE);	// 脚布局先隐藏
        dyCookedOrderListAdapter=new DyCookedOrderListAdapter(mCtx, orderListBeen);
        order_history_listView.setAdapter(dyCookedOrderListAdapter);

        // This must come after setAdapter, because autoRefresh starts the first page-1 request,
        // whose callback updates the adapter.
        setSwipeRefreshInfo();



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back goes to DyCookedFoodActivity and finishes this screen, the same as the back button.
        // Other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx,DyCookedFoodActivity.class));
            finish();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    private void setSwipeRefreshInfo() {
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return !canChildScrollUp();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestOrderList(1);//重新请求
                currenPage =1;
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);    //多个frame刷新时，把每一个frame时间关联
        ptrLayout.autoRefresh();
    }
    /**
     * Returns true when the list can still scroll up. Before Ice Cream Sandwich it checks
     * positions by hand: with first visible position 0, a first child top of -10 and top padding
     * 0, the result is true.
     */
    public boolean canChildScrollUp() {
        boolean result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (order_history_listView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) order_history_listView;
                result = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                result = ViewCompat.canScrollVertically(order_history_listView, -1) || order_history_listView.getScrollY() > 0;
            }
        } else {
            result = ViewCompat.canScrollVertically(order_history_listView, -1);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * Created as a field on the thread that builds the activity, so handleMessage runs on that
     * thread's looper.
     */
    Handler mSwitchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_MSG_FAIL:
                    String msgText = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, msgText);
                    break;
                default:
                    break;
            }
        }
    };

    //请求订单列表
    private void requestOrderList(final int current_page){
        //显示加载状态
        multiplestatusview.showLoading();
        new DyReuqestCookedGetOrderList(mCtx,new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                // A message is sent on both branches. Only the failure branch sets what and data,
                // so a success ends as an ignored what of 0.
                Message msg = Message.obtain();
                Bundle data = new Bundle();

                multiplestatusview.showContent();//数据加载OK就显示数据


                if (response != null) {
                    DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListReturn dyGetOrderListReturn = (DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListReturn) response;

                    //其它地方登陆
                    if (dyGetOrderListReturn.return_code.equals("2")) {
                        showLoginOut();
                        ptrLayout.refreshComplete();//下拉刷新结束
                        return ;
                    }

                    // An empty result shows the empty view, but the steps below still run: the
                    // list is cleared and the adapter is notified.
                    if (dyGetOrderListReturn.orderListBeen.size() <= 0) {
                        multiplestatusview.showEmpty();
                    }

                    //先清空数据
                    orderListBeen.clear();

                    //增加全部数据
                    orderListBeen.addAll(dyGetOrderListReturn.orderListBeen);

                    ptrLayout.refreshComplete();//下拉刷新结束
                    dyCookedOrderListAdapter.notifyDataSetChanged();
                }
                else {//无熟食列表数据（请求失败）
                    // Refresh failure leaves the current list as it is and only switches the
                    // status view.
                    dyCookedOrderListAdapter.notifyDataSetChanged();

                    //检查手机状态
                    if (!DyNetUtils.isConnected(mCtx))
                    {
                        multiplestatusview.showNoNetwork();
                    }
                    else {
                        multiplestatusview.showError();
                    }

                    ptrLayout.refreshComplete();//下拉刷新结束

                    msg.what = ORDER_MSG_FAIL;
                    data.putString(ORDER_FAIL, "\u719f\u98df\u5217\u8868\u83b7\u53d6\u5931\u8d25\uff01");
                    msg.setData(data);
                }
                mSwitchHandler.sendMessage(msg);
            }
        },mEmployeeId,current_page);
    }

    //用户在其它地方登陆
    public void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("\u6eab\u99a8\u63d0\u793a")
                .setIcon(R.drawable.girl)
                .setMessage("\u60a8\u7684\u8d26\u53f7\u5728\u53e6\u4e00\u8bbe\u5907\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u9646")
                .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //清空别名设置
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        // Sets an empty alias on the push service, matching the tagAlias flag
                        // saved as false just above.
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);

                        //清除当前用户ID
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        // Opens the start screen without finishing this activity.
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    //滑到底部加载更多
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Loads the next page only when scrolling has stopped, the last row is showing and no
        // load-more is pending.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom && isLoadData == false) {
            currenPage++;
            mFootView.setVisibility(View.VISIBLE);
            isLoadData=true;
            // Keeps the page number this request is for, so the callback can tell whether a
            // refresh has since reset currenPage to 1.
            final int requestedPage = currenPage;

            new DyReuqestCookedGetOrderList(mCtx,new DyRequestCallback() {
                @Override
                public void onFinished(Object response) {
                    // 请求期间已重新加载第一页：这一页的结果不再追加
                    if (requestedPage != currenPage) {
                        mFootView.setVisibility(View.GONE);
                        isLoadData=false;
                        return;
                    }
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();

                    if (response != null) {
                        DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListReturn dyGetOrderListReturn = (DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListReturn) response;

                        // The page is not appended here, and the same dialog as on refresh is
                        // shown.
                        if (dyGetOrderListReturn.return_code.equals("2")) {
                            showLoginOut();
                            // 这一页没有取到：重新登录后再滑到底部时还取这一页
                            currenPage--;
                            mFootView.setVisibility(View.GONE);
                            isLoadData=false;
                            return ;
                        }


                        mFootView.setVisibility(View.GONE);//数据加载完成隐藏footer
                        // Appends the page after the rows already shown. Here page 1 stays first
                        // because refresh replaced the list earlier.
                        orderListBeen.addAll(dyGetOrderListReturn.orderListBeen);
                        dyCookedOrderListAdapter.notifyDataSetChanged();

                        isLoadData=false;
                    }
                    else {
                       // On failure the footer hides, loading is unlocked and currenPage steps
                       // back, so the next bottom scroll asks for the same page again.
                       currenPage--;
                       mFootView.setVisibility(View.GONE);//数据加载完成隐藏footer

                        //检查手机状态
                        if (!DyNetUtils.isConnected(mCtx))
                        {
                            // When the device is offline, the whole list is cleared and the
                            // no-network view replaces it. When it is online but the request
                            // failed, the rows stay.
                            orderListBeen.clear();
                            dyCookedOrderListAdapter.notifyDataSetChanged();

                            //显示无网络
                            multiplestatusview.showNoNetwork();
                        }

                        ptrLayout.refreshComplete();//下拉刷新结束
                        isLoadData=false;
                        msg.what = ORDER_MSG_FAIL;
                        data.putString(ORDER_FAIL, "\u719f\u98df\u5217\u8868\u83b7\u53d6\u5931\u8d25\uff01");
                        msg.setData(data);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            },mEmployeeId,currenPage);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动监听计算是否在最后一行
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity that onCreate added to SysApplication.
        SysApplication.getInstance().removeActivity(this);
    }
}
