/*
 * Builds the footer row of a fresh-goods order, showing the payment label, total, receive code and
 * remark, plus a refund button. getView also serialises the order's goods into a JSON payload. The
 * refund button asks for confirmation in a dialog, then sends that payload with the employee id,
 * shop id and order fields through DyRequestRefundFreshOrder. When a response arrives, the owner
 * is told to reload through the UpdateListItems callback, which must be registered beforehand with
 * setUpdateListItems.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderList;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestRefundFreshOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFreshOrderBottom implements OrderContent {
    private DyRequestGetFreshOrderList.DyOrderListBean order;
    private String shopId;
    private List<DyGoodsItem> goodsList;

    public ItemFreshOrderBottom(DyRequestGetFreshOrderList.DyOrderListBean order, List<DyGoodsItem> goodsList, String shopId) {
        this.order = order;
        this.goodsList = goodsList;
        this.shopId = shopId;
    }

    @Override
    public int getLayout() {
        return R.layout.item_order_bottom;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public DyRequestGetFreshOrderList.DyOrderListBean order() {
        return order;
    }

    @Override
    public View getView(final Context mContext, View convertView, LayoutInflater inflater) {
        LayoutInflater inflaters = LayoutInflater.from(mContext);
        // Employee id is read from shared preferences when the row is built and captured for the
        // refund request.
        final String employedId = DyUtility.loadSharedPreferencesString("EmployeeId",mContext);
        convertView = inflaters.inflate(getLayout(), null);
        TextView tv_order_type = (TextView) convertView.findViewById(R.id.tv_pay_status);
        TextView tv_total = (TextView) convertView.findViewById(R.id.tv_pricetotal);
        ImageView delDingdan = (ImageView) convertView.findViewById(R.id.delDingdan);
        TextView tv_code = (TextView) convertView.findViewById(R.id.tv_ma);
        TextView beizhu = (TextView) convertView.findViewById(R.id.beizhu);
        beizhu.setText(order.order_contents);
        Button makeSure= (Button) convertView.findViewById(R.id.makeSure);
        // INVISIBLE hides the button but keeps its space in the layout.
        makeSure.setVisibility(View.INVISIBLE);
        tv_code.setText("收货码:"+order.receive_code);
        // Refund is enabled only for status "0"; any other status shows a different image resource
        // and disables clicks.
        if(order.order_status.equals("0")) {
            delDingdan.setImageResource(R.mipmap.quxiaodingdan);
            delDingdan.setEnabled(true);
        } else{
            delDingdan.setImageResource(R.drawable.quxiaodingdan);
            delDingdan.setEnabled(false);
        }
        // Payload shape is {"goodsList":[{"goods_id":…,"goods_count":…,"goods_price_new":…},…]},
        // one entry per goods item in list order. It is built once per getView call, before any
        // click.
        JSONArray jsonArray=new  JSONArray();
        final JSONObject object = new JSONObject();
        // The try wraps the whole loop, so a failing put stops it and leaves only the entries
        // added so far.
        try {
            for (int i = 0;i<goodsList.size();i++){
                DyGoodsItem dyGoodsItem=goodsList.get(i);
                JSONObject jsonObject=new  JSONObject();
                jsonObject.put("goods_id",dyGoodsItem.goods_id);
                jsonObject.put("goods_count",dyGoodsItem.goods_count);
                jsonObject.put("goods_price_new",dyGoodsItem.goods_price_new);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("goodsList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        delDingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button has no action of its own; AlertDialog dismisses itself when
                // either button is pressed.
                new AlertDialog.Builder(mContext)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.boy)
                        .setMessage("您确定退款吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the captured employee id, the shopId, the order's id, type
                                // and status, and the payload as a string; the result arrives in
                                // onFinished.
                                new DyRequestRefundFreshOrder(mContext, new DyRequestCallback() {
                                    @Override
                                    public void onFinished(Object t) {
                                        // Any non-null response shows its message and triggers a
                                        // reload, whether its status is true or false. A null
                                        // result only shows a failure toast and leaves the list as
                                        // it is.
                                        if(t!=null){
                                            DyRequestRefundFreshOrder.DyRequestRefundFreshOrderRetrun dyRequestRefundGoodsOrderRetrun= (DyRequestRefundFreshOrder.DyRequestRefundFreshOrderRetrun) t;
                                            if(dyRequestRefundGoodsOrderRetrun.status){
                                                DyToastUtils.showShort(mContext,dyRequestRefundGoodsOrderRetrun.returnMsg);
                                                // updateListItems is used without a null check, so
                                                // it must be set before a response arrives.
                                                ItemFreshOrderBottom.this.updateListItems.updateData();
                                            }else{
                                                DyToastUtils.showShort(mContext,dyRequestRefundGoodsOrderRetrun.returnMsg);
                                                ItemFreshOrderBottom.this.updateListItems.updateData();
                                            }

                                        }else {
                                            DyToastUtils.showShort(mContext,"退款失败，请稍后再试");
                                        }
                                    }
                                },employedId,shopId,order.order_id,order.order_type,order.order_status,object.toString());
                            }
                        })
                        .show();

            }
        });
        tv_total.setText(order.price_total);
        // Order types "1" to "4" each pick a payment label; any other value keeps the layout's
        // default text.
        if(order.order_type.equals("1")){
            tv_order_type.setText("支付失败");
        }else if(order.order_type.equals("2")){
            tv_order_type.setText("微信支付");
        }else if(order.order_type.equals("3")){
            tv_order_type.setText("货到付款");
        }else if(order.order_type.equals("4")){
            tv_order_type.setText("支付宝支付");
        }

        return convertView;
    }
    //退款后刷新数据的回调接口
    public UpdateListItems updateListItems;
    public   interface  UpdateListItems{
        void updateData();
    }
    /**
     * Registers the owner that reloads orders after a refund response, replacing any earlier
     * listener.
     */
    public void setUpdateListItems(UpdateListItems updateListItems) {
        this.updateListItems = updateListItems;
    }


}
