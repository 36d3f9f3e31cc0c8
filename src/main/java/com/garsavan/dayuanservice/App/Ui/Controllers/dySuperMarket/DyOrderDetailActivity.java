/*
 * Shows the goods of a single order. onCreate reads the employee id from shared preferences and
 * the "order_id" intent extra, then initOrderDeTail sends one detail request. Its callback either
 * builds the list through initOderList or posts a failure text to handler, which shows it as a
 * toast. While alive, the activity is registered with SysApplication and in
 * NetBroadcastReceiver.mListeners, so onNetChange can toggle the network banner. onDestroy removes
 * both registrations.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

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
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyOrderAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class DyOrderDetailActivity extends Activity implements NetBroadcastReceiver.netEventHandler {

    ListView order_listView;
    private TextView mTv;
    Context mCtx = null;
    String mEmployeeId = "";
    DyOrderAdapter dyOrderAdapter;
    String order_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        setContentView(R.layout.activity_dy_order_detail);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        // The listener list is static and keeps a reference to this activity until onDestroy
        // removes it.
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // Null if the caller put no "order_id" extra. The value is passed unchanged to the
        // request.
        order_id = getIntent().getStringExtra("order_id");
        initOrderDeTail();

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initOrderDeTail() {
        new DyRequestGetOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A null result is the only failure signal here. Any non-null object is cast to
                // the detail return type.
                if(obj !=null){
                    DyRequestGetOrderDetail.DyGetOrderDetailReturn dyGetOrderDetailReturn = (DyRequestGetOrderDetail.DyGetOrderDetailReturn) obj;
                    initOderList(dyGetOrderDetailReturn.cartList);

                }else{
                    // The failure text travels through handler, so the toast is shown from
                    // handleMessage on the thread that built the handler field, which is the main
                    // thread during activity construction.
                    Message message = Message.obtain();
                    message.obj = "请求数据失败";
                    handler.sendMessage(message);
                }
            }
        }, mEmployeeId, order_id);
    }

    /**
     * Treats every message's obj as the String to toast. No what code is checked.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            DyToastUtils.showLong(mCtx, str);
        }
    };
    /**
     * Each call creates a new adapter and attaches it to the list view, replacing whatever was
     * shown before.
     */
    private void initOderList(ArrayList<DyGoodsItem> dyGoodsItem){
        dyOrderAdapter = new DyOrderAdapter(this);
        dyOrderAdapter.setDataList(dyGoodsItem, 0);
        order_listView = (ListView) findViewById(R.id.order_listView);
        order_listView.setAdapter(dyOrderAdapter);
    }

    @Override
    public void onNetChange() {
        // When NetUtil.getNetworkState returns 0, the textView_net banner is shown. Any other
        // value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
