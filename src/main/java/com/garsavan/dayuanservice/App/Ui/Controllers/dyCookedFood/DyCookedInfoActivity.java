/*
 * Shows one cooked-food order, opened by its id, and lets the employee confirm that it was
 * collected. onCreate reads the employee id from shared preferences and the order id from the
 * "result" intent extra. initScanCode then fetches the order, and initOrderDetail and initOderList
 * fill the header views and the item list. The confirm button sends a finish request and turns its
 * outcome into a Message, which handler uses to update the button and the status. While the
 * activity is alive it also reacts to network changes through NetBroadcastReceiver's static
 * listener list.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyCookedFinishedOrderById;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyCookedGetOrderDetail;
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

/**
 * 描述：
 * 外卖详情页面
 */
public class DyCookedInfoActivity extends Activity implements NetBroadcastReceiver.netEventHandler {
    DyOrderAdapter dyOrderAdapter;
    TextView tv_date_added_c,iv_status,tv_order_id,tv_paytotal,tv_total,tv_pay_status,tx;
    Button  btn;
    ListView order_listView;
    /**
     * orderId comes from the launching intent. mEmployeeId starts empty and is loaded from shared
     * preferences in onCreate, before any request sends it.
     */
    String orderId,mEmployeeId = "";
    Context mCtx;
    TextView mTv;
    /**
     * This Handler is created during activity construction on the main thread, so messages posted
     * from request callbacks are handled there. what 0 means the order was confirmed, 1 that the
     * server refused with returnMsg, and 2 that no response object came back. Cases 1 and 2
     * re-enable the button so the user can retry.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    //确认收货成功
                    DyToastUtils.showShort(mCtx,msg.obj.toString());
                    // On success the button stays disabled, so the same order cannot be confirmed
                    // twice from this screen.
                    iv_status.setText("已领取");
                    btn.setText("已领取");
                    btn.setEnabled(false);
                    break;
                case 1:
                    btn.setEnabled(true);
                    DyToastUtils.showShort(mCtx,msg.obj.toString());
                    break;
                case 2:
                    btn.setEnabled(true);
                    // Case 2 carries no msg.obj, so a fixed text is shown instead.
                    DyToastUtils.showShort(mCtx,"无法获取订单信息，请稍候重试！");
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initView() {
        tv_date_added_c = (TextView)findViewById(R.id.tv_order_time);
        iv_status = (TextView)findViewById(R.id.imageView10);
        tv_order_id =(TextView)findViewById(R.id.tv_order_id);
        tv_paytotal = (TextView)findViewById(R.id.tv_paytotal);
        tv_total = (TextView)findViewById(R.id.tv_pricetotal);
        order_listView = (ListView)findViewById(R.id.cooked_order_listView);
        btn = (Button) findViewById(R.id.btn_cookedSubmit);
        tx = (TextView) findViewById(R.id.tx);
        tv_pay_status = (TextView)findViewById(R.id.tv_pay_status);
        Button back = (Button)findViewById(R.id.btn_newsBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTv = (TextView)findViewById(R.id.textView_net);
    }

    /**
     * Requests the order detail for the given id with the employee id. A non-null reply fills the
     * header first and then the list, and a null reply shows a toast. Any exception thrown while
     * filling is caught and only printed, which leaves the views partly filled. One such case is a
     * null type or status field reaching equals.
     */
    private void initScanCode(String result) {
        new DyCookedGetOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                try {
                    if (obj != null) {
                        DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn dyGetOrderDetailReturn = (DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn)obj;
                        //list数据操作
                        initOrderDetail(dyGetOrderDetailReturn.dyCookedGetOrderDetailBean);
                        initOderList(dyGetOrderDetailReturn.cookedList,1);
                    }else {
                        //数据请求失败
                        DyToastUtils.showShort(mCtx,"请求数据返回失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },mEmployeeId,result);
    }

    /**
     * Order type "4" hides the pay-status and label views and replaces the paid amount with fixed
     * text. Any other type shows pay_total. Status "0" enables the button as a confirm action, and
     * "1" and "2" disable it with the matching label and colours. Any other status leaves the
     * button and status view as the layout set them.
     */
    private void initOrderDetail(DyCookedGetOrderDetail.DyCookedGetOrderDetailBean dyGetOrderDetailReturn) {
        tv_date_added_c.setText("下单时间："+dyGetOrderDetailReturn.date_added_c);
        tv_order_id.setText(orderId);
        tv_paytotal.setText(dyGetOrderDetailReturn.pay_total);
        tv_total.setText(dyGetOrderDetailReturn.price_total);
        //订单类型4为预定订单
        if (dyGetOrderDetailReturn.order_type.equals("4")){
            tv_pay_status.setVisibility(View.GONE);
            tx.setVisibility(View.INVISIBLE);
            tv_paytotal.setText("全部预定商品");
        }else{
            tv_paytotal.setText(dyGetOrderDetailReturn.pay_total);
        }
        if (dyGetOrderDetailReturn.order_status.equals("0")) {
            iv_status.setText("未领取");
            btn.setText("确认收货");
            //按钮开启
            btn.setEnabled(true);
            iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            iv_status.setBackgroundResource(R.drawable.text_red_radius);
        }else if (dyGetOrderDetailReturn.order_status.equals("1")) {
            iv_status.setText("已领取");
            btn.setText("已领取");
            btn.setEnabled(false);
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        }else if (dyGetOrderDetailReturn.order_status.equals("2")) {
            iv_status.setText("已取消");
            btn.setText("已取消");
            btn.setEnabled(false);
            iv_status.setTextColor(Color.parseColor("#8CC153"));
            iv_status.setBackgroundResource(R.drawable.text_done_radius);
        }
    }

    /**
     * Builds a fresh adapter on every call rather than updating the existing one. type 1 is passed
     * through to DyOrderAdapter unchanged.
     */
    private void initOderList(ArrayList<DyGoodsItem> cookedList, int type) {
        dyOrderAdapter = new DyOrderAdapter(this);
        dyOrderAdapter.setDataList(cookedList,type);
        order_listView.setAdapter(dyOrderAdapter);
    }

    /**
     * Called for listeners registered in NetBroadcastReceiver.mListeners. A state of 0 from
     * NetUtil shows the mTv notice, and any other value hides it.
     */
    @Override
    public void onNetChange() {
        //监听网络状态
        int connectedType = NetUtil.getNetworkState(this);
        if (connectedType==0){
            mTv.setVisibility(View.VISIBLE);
        }else{
            mTv.setVisibility(View.GONE);
        }
    }
    public void btn_subMitCooked(View view){
        //确认收货功能
        btn.setEnabled(false);
        new DyCookedFinishedOrderById(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message message = Message.obtain();
                if (obj != null){
                    DyCookedFinishedOrderById.DyCookedFinishedOrderByIdRetrun dyRequestGetCookedOrderPayStatusRetrun = (DyCookedFinishedOrderById.DyCookedFinishedOrderByIdRetrun)obj;
                    if (dyRequestGetCookedOrderPayStatusRetrun.status){
                        //确认收货成功
                        message.what = 0;
                        message.obj = dyRequestGetCookedOrderPayStatusRetrun.returnMsg;
                    } else {
                        //确认收货失败
                        message.obj = dyRequestGetCookedOrderPayStatusRetrun.returnMsg;
                        message.what = 1;
                    }
                }else{
                    //其他异常
                    message.what = 2;
                }
                handler.sendMessage(message);
            }
        },mEmployeeId,orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_cooked_info);
        // Registered with SysApplication here and removed again in onDestroy.
        SysApplication.getInstance().addActivity(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        initView();
        // The list is static, so it keeps a reference to this activity until the remove in
        // onDestroy runs.
        NetBroadcastReceiver.mListeners.add(this);
        // orderId must be set before initScanCode, which sends it; initOrderDetail also shows it
        // as the order number.
        orderId = getIntent().getStringExtra("result");
        initScanCode(orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }


}
