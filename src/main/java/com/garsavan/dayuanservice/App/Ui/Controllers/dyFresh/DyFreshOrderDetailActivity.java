/*
 * Shows the goods of one order. On creation it reads the order id from the launching intent and
 * the employee id from shared preferences, then sends one detail request with both. When the
 * callback gets a result, the list is filled from the returned cart; when it gets null, a failure
 * toast goes through the handler. While alive, the activity sits in the network receiver's static
 * listener set, which calls onNetChange to show or hide the offline banner. onDestroy takes it out
 * of that set and out of the application's activity registry.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderDetail;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyOrderAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

public class DyFreshOrderDetailActivity extends Activity implements NetBroadcastReceiver.netEventHandler{
    private TextView mTv;
    Context mCtx = null;
    ListView order_listView;
    String mEmployeeId = "";
    DyOrderAdapter dyOrderAdapter;
    String order_id;
    /**
     * Bound to the looper of the thread that constructs the activity, so the failure toast raised
     * from the request callback is shown on that thread; msg.obj is expected to hold a String for
     * the cast below.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msg1 = (String) msg.obj;
            DyToastUtils.showLong(mCtx,msg1);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        mCtx = this;
        setContentView(R.layout.activity_dy_order_detail);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);//把当前Activity作为事件处理的接口，加入到监听者的集合中。注意要实现netEventHandler
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId",mCtx);
        order_id = getIntent().getStringExtra("order_id");
        // Needs mEmployeeId and order_id set above, since both are sent with the request; the list
        // view is only wired up once the response arrives.
        initOrderDeTail();
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initOrderDeTail(){
        new DyRequestGetOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object dataObj) {
                if (dataObj != null) {
                    DyRequestGetOrderDetail.DyGetOrderDetailReturn dyGetOrderDetailReturn = (DyRequestGetOrderDetail.DyGetOrderDetailReturn) dataObj;
                    // Only the cart part of the response is used on this screen.
                    initOderList(dyGetOrderDetailReturn.cartList);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = "请求数据失败";
                    handler.sendMessage(msg);
                }
            }
        }, mEmployeeId,order_id);
    }

    private void initOderList(ArrayList<DyGoodsItem> cartList) {
        dyOrderAdapter = new DyOrderAdapter(DyFreshOrderDetailActivity.this);
        dyOrderAdapter.setDataList(cartList,2);
        order_listView = (ListView) findViewById(R.id.order_listView);
        order_listView.setAdapter(dyOrderAdapter);
    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows the mTv banner; every other state hides it.
        if(NetUtil.getNetworkState(this)==0){
            //网络变化时更新界面中的方法
            mTv.setVisibility(View.VISIBLE);
        }else{
            mTv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        // Without this the static listener set would keep the finished activity and still call
        // onNetChange on its views.
        NetBroadcastReceiver.mListeners.remove(this);//把当前Activity从监听者集合中移除
    }
}
