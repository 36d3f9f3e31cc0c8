/*
 * Shows a cooked-food order by the id passed in the "orderId" intent extra, draws a QR code of
 * that id, and lets the employee ask for a refund while the order is uncollected. onCreate reads
 * the id and then builds the views and the QR image in initView. It then loads the employee id,
 * and initCookedOrderDetail fetches the order. The reply is cached in order, turned into the
 * refund JSON string result by initJson, and shown through initOrderDetail and initOderList. The
 * refund button asks for confirmation in a dialog, then sends the cached order data, the id and
 * result. handler applies the outcome to the status view and the button.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyCookedGetOrderDetail;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestRefundCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.DyOrderAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：外卖详情页面
 */
public class DyCookedOrderDetailActivity extends Activity{
    DyOrderAdapter dyOrderAdapter;
    TextView tv_date_added_c,iv_status,tv_order_id,tv_paytotal,tv_total,tv_pay_status,tx;
    ImageView scan_image,delDingdan;
    MyListView order_listView;
    String orderId;
    /**
     * Null until the detail request returns. The refund click checks it so the request never reads
     * order_type or order_status from a missing order.
     */
    DyCookedGetOrderDetail.DyCookedGetOrderDetailBean order;
    String mEmployeeId = "";
    Context mCtx = null;
    /**
     * what 0 is a completed refund: the status turns to cancelled and the button stays disabled
     * with its inactive image. 1 shows the server's returnMsg and 2 means no response object came
     * back. Both re-enable the button so the refund can be retried.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    //退款订单完成
                    DyToastUtils.showShort(mCtx,msg.obj.toString());
                    iv_status.setText("已取消");
                    iv_status.setTextColor(Color.parseColor("#8CC153"));
                    iv_status.setBackgroundResource(R.drawable.text_done_radius);
                    delDingdan.setImageResource(R.drawable.quxiaodingdan);
                    delDingdan.setEnabled(false);
                    break;
                case 1:
                    delDingdan.setEnabled(true);
                    DyToastUtils.showShort(mCtx,msg.obj.toString());
                    break;
                case 2:
                    delDingdan.setEnabled(true);
                    DyToastUtils.showShort(mCtx,"退款失败，请稍后再试");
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
        tv_pay_status = (TextView)findViewById(R.id.tv_status);
        tx = (TextView)findViewById(R.id.t);
        scan_image = (ImageView)findViewById(R.id.scan_image);
        delDingdan = (ImageView)findViewById(R.id.delDingdan);
        Button back = (Button)findViewById(R.id.btn_newsBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // orderId is read in onCreate before initView runs, so the QR encodes it. For a null or
        // empty id createQRImage returns null and the image view is left empty.
        Bitmap bitmap = createQRImage(orderId);
        scan_image.setImageBitmap(bitmap);
        delDingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before the detail reply arrives only shows a wait message. No dialog or
                // request is started.
                if (order == null){
                    DyToastUtils.showShort(mCtx,"数据加载中，请稍后再点击退款");
                }else{
                    //提示用户是否退款操作
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("溫馨提示");
                    builder.setIcon(R.drawable.boy);
                    builder.setMessage("您确定退款吗？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Disabling here stops a second refund from being sent while the first
                            // is pending; handler re-enables it only on failure.
                            delDingdan.setEnabled(false);
                            // The request carries the cached order's type and status plus the JSON
                            // built by initJson. It therefore relies on the detail request having
                            // finished, which the null check on order enforces.
                            new DyRequestRefundCookedFoodsOrder(mCtx,new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    Message message = Message.obtain();
                                    if (obj != null){
                                        DyRequestRefundCookedFoodsOrder.DyRequestRefundCookedFoodsOrderRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestRefundCookedFoodsOrder.DyRequestRefundCookedFoodsOrderRetrun)obj;
                                        if (dyRequestRefundGoodsOrderRetrun.status){
                                            //退款成功
                                            message.what = 0;
                                            message.obj = dyRequestRefundGoodsOrderRetrun.returnMsg;
                                        } else {
                                            message.what = 1;
                                            message.obj = dyRequestRefundGoodsOrderRetrun.returnMsg;
                                        }
                                    }else{
                                        //其他异常
                                        message.what = 2;
                                    }
                                    handler.sendMessage(message);
                                }
                            },mEmployeeId,orderId,order.order_type,order.order_status,result);
                        }
                    });
                    builder.show();
                }
            }
        });
    }
    /**
     * JSON refund payload built by initJson from the latest detail reply; null until that reply
     * arrives.
     */
    String result;
    /**
     * Fetches the order for refund and display. order is cached and result is built before the
     * views are filled, so the refund data exists as soon as the button can be enabled. Exceptions
     * during this work are caught and printed, and the views are left partly filled.
     */
    private void initCookedOrderDetail(String orderId) {
        //退款获取订单信息
        new DyCookedGetOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                try {
                    if (obj != null) {
                        DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn dyGetOrderDetailReturn = (DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn)obj;
                        //缓存一份数据，供退款使用
                        order = dyGetOrderDetailReturn.dyCookedGetOrderDetailBean;
                        //组拼退款参数
                        initJson(dyGetOrderDetailReturn.cookedList, dyGetOrderDetailReturn.dyCookedGetOrderDetailBean.price_total, dyGetOrderDetailReturn.dyCookedGetOrderDetailBean.pay_total);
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
        },mEmployeeId,orderId);
    }

    /**
     * Produces {"priceTotal":…,"payTotal":…,"cookedFoodsList":[…]} with one object per item in
     * list order, so two items give a two-element cookedFoodsList. Each item's goods_* fields are
     * copied under cookedFood_* keys, goods_type under cart_type and goods_sale_count under
     * price_total. A null list throws outside the JSONException catch and reaches the caller's
     * catch.
     */
    private void initJson(ArrayList<DyGoodsItem> dyGoodsItems, String priceTotal, String payTotal) {
        //组拼数据，退款使用
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < dyGoodsItems.size(); i++) {
                //遍历订单详情数据，进行json存储
                DyGoodsItem dyGoodsItem = dyGoodsItems.get(i);
                //goodsObject用来保存单个商品数据
                JSONObject goodsObject = new JSONObject();
                goodsObject.put("cookedFood_id",dyGoodsItem.goods_id);
                goodsObject.put("cookedFood_name",dyGoodsItem.goods_name);
                goodsObject.put("cookedFood_pic",dyGoodsItem.goods_pic);
                goodsObject.put("cookedFood_contents",dyGoodsItem.goods_contents);
                goodsObject.put("cookedFood_count",dyGoodsItem.goods_count);
                goodsObject.put("cookedFood_price_new",dyGoodsItem.goods_price_new);
                goodsObject.put("cart_type",dyGoodsItem.goods_type);
                goodsObject.put("price_total",dyGoodsItem.goods_sale_count);
                array.put(goodsObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This try is separate from the item loop, so a JSONException while copying items keeps
        // the items already added and still writes both totals.
        try {

            object.put("priceTotal", priceTotal);
            object.put("payTotal",payTotal);
            object.put("cookedFoodsList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored for the refund request and logged.
        result = object.toString();
        DyLogUtils.d("退款熟食参数",result);

    }

    private void initOrderDetail(DyCookedGetOrderDetail.DyCookedGetOrderDetailBean dyGetOrderDetailReturn) {
        tv_date_added_c.setText("下单时间："+dyGetOrderDetailReturn.date_added_c);
        tv_order_id.setText(orderId);
        //订单类型4为预定订单
        if (dyGetOrderDetailReturn.order_type.equals("4")){
            tv_pay_status.setVisibility(View.GONE);
            tx.setVisibility(View.INVISIBLE);
            tv_paytotal.setText("全部预定商品");
        }else{
            tv_paytotal.setText(dyGetOrderDetailReturn.pay_total);
        }
        tv_total.setText(dyGetOrderDetailReturn.price_total);
        if (dyGetOrderDetailReturn.order_status.equals("0")) {
            iv_status.setText("未领取");
            iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            iv_status.setBackgroundResource(R.drawable.text_red_radius);
        }else if (dyGetOrderDetailReturn.order_status.equals("1")) {
            iv_status.setText("已领取");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        }else if (dyGetOrderDetailReturn.order_status.equals("2")) {
            iv_status.setText("已取消");
            iv_status.setTextColor(Color.parseColor("#8CC153"));
            iv_status.setBackgroundResource(R.drawable.text_done_radius);
        }
        // Refund is offered only for status "0", which uses the mipmap image and enables
        // delDingdan. Every other status, including unknown ones, uses the drawable image and
        // disables it.
        if (dyGetOrderDetailReturn.order_status.equals("0")){
            //订单未领取，退款按钮可点击
            delDingdan.setImageResource(R.mipmap.quxiaodingdan);
            delDingdan.setEnabled(true);
        }else{
            //订单不可退款
            delDingdan.setImageResource(R.drawable.quxiaodingdan);
            delDingdan.setEnabled(false);
        }
    }

    /**
     * The list view is looked up here because initView does not assign order_listView. A new
     * adapter is created on each call, and type 1 is passed through unchanged.
     */
    private void initOderList(ArrayList<DyGoodsItem> dyGoodsItems, int type) {
        dyOrderAdapter = new DyOrderAdapter(this);
        dyOrderAdapter.setDataList(dyGoodsItems,type);
        order_listView =(MyListView)findViewById(R.id.cooked_order_listView);
        order_listView.setAdapter(dyOrderAdapter);
    }
    /**
     * Encodes url as a 300x300 QR code with a UTF-8 character-set hint and copies the matrix into
     * an ARGB_8888 bitmap. Returns null for a null or empty string, or when encoding throws
     * WriterException.
     */
    public Bitmap createQRImage(String url) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url)  || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,BarcodeFormat.QR_CODE, 300, 300, hints);
            int[] pixels = new int[300 * 300];
            // Pixels are stored row by row, so module (x, y) goes to index y*300+x; for example
            // x=5, y=2 lands at 605. Set modules become opaque black and the rest opaque white.
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 300 + x] = 0xff000000;
                    } else {
                        pixels[y * 300 + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            // Stride 300 equals the width, so each 300-value run of the array fills one bitmap
            // row.
            bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);
            return bitmap;
        } catch (WriterException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, otherwise Android rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_cooked_detail);
        SysApplication.getInstance().addActivity(this);
        // Read before initView because initView encodes orderId into the QR image.
        orderId = getIntent().getStringExtra("orderId");
        initView();
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // Runs after mEmployeeId is loaded, since the detail request sends it.
        initCookedOrderDetail(orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the SysApplication registration made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }


}
