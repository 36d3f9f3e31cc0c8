/*
 * Renders the footer row of one order in the order list. It shows the remarks, pickup code, total
 * and payment-type label, and a cancel/refund icon that is enabled only for order status "0". When
 * the view is built, the order's goods are packed into a {"goodsList":[...]} JSON payload.
 * Confirming the refund dialog sends that payload together with the employee id and the order
 * fields. Any non-null response shows the server message and triggers the registered
 * UpdateListItems so the list reloads.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderList;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestRefundGoodsOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemOrderBottom implements OrderContent{

    /**
     * Same order bean the header row uses; its id, type, status and code fields feed both the
     * display and the refund request.
     */
    private DyRequestGetOrderList.DyOrderListBean order;
    /**
     * Goods of this order; they are read only when getView builds the refund payload.
     */
    private List<DyGoodsItem> goodsList;
    /**
     * Called after every non-null refund response, whether it succeeded or failed; it is assigned
     * through setUpdateListItems.
     */
    public UpdateListItems updateListItems;


    /**
     * Stores the caller's list reference, so items changed before getView runs show up in the
     * payload.
     */
    public ItemOrderBottom(DyRequestGetOrderList.DyOrderListBean order, List<DyGoodsItem> goodsList){

        this.order = order;
        this.goodsList = goodsList;

    }

    @Override
    public int getLayout() {
        return R.layout.item_order_bottom;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public DyRequestGetOrderList.DyOrderListBean order(){

        return  order;
    }

    @Override
    public View getView(final Context mContext, View convertView, LayoutInflater inflater) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Read once per view build; the click handler captures this value for the refund request.
        String employedId = DyUtility.loadSharedPreferencesString("EmployeeId",mContext);
        convertView = layoutInflater.inflate(getLayout(),null);

        TextView tv_order_type = (TextView) convertView.findViewById(R.id.tv_pay_status);
        TextView tv_total = (TextView) convertView.findViewById(R.id.tv_pricetotal);
        ImageView delDingdan = (ImageView) convertView.findViewById(R.id.delDingdan);
        TextView tv_code = (TextView) convertView.findViewById(R.id.tv_ma);
        TextView beizhu = (TextView)convertView.findViewById(R.id.beizhu);
        // A null remark shows a fixed placeholder text instead of an empty label.
        if (order.order_contents == null){
            beizhu.setText("无备注");
        }else {
            beizhu.setText(order.order_contents);
        }
        Button makeSure = (Button) convertView.findViewById(R.id.makeSure);
        // The confirm button from the layout is always hidden in this row.
        makeSure.setVisibility(View.INVISIBLE);

        tv_code.setText("收货码:"+order.receive_code);

        // Only status "0" gets the active icon and accepts taps; every other status shows the
        // other drawable and is disabled.
        if (order.order_status.equals("0")){
            delDingdan.setImageResource(R.mipmap.quxiaodingdan);
            delDingdan.setEnabled(true);
        }else {
            delDingdan.setImageResource(R.drawable.quxiaodingdan);
            delDingdan.setEnabled(false);
        }


        // Payload shape: two goods yield
        // {"goodsList":[{goods_id,goods_count,goods_price_new},{...}]}; an empty goods list gives
        // {"goodsList":[]}.
        JSONArray jsonArray = new JSONArray();

        JSONObject object = new JSONObject();

        try {
            // A JSONException on any put ends the loop, leaving only the items added before it in
            // the array.
            for (int i=0; i<goodsList.size() ;i++){

                DyGoodsItem dyGoodsItem = goodsList.get(i);

                JSONObject jsonObject = new JSONObject();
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



                // The negative button's handler is empty, so cancelling just closes the dialog and
                // sends nothing.
                new AlertDialog.Builder(mContext).setTitle("溫馨提示")
                        .setIcon(R.drawable.boy)
                        .setMessage("您确定退款吗？").setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Sends employee id, order id, type, status and the serialized
                                // goods payload; the result arrives in onFinished.
                                new DyRequestRefundGoodsOrder(mContext, new DyRequestCallback() {
                                    @Override
                                    public void onFinished(Object object) {

                                        // A null result is treated as a failed request: a generic
                                        // failure toast is shown and the list is not refreshed.
                                        if (object != null){

                                            DyRequestRefundGoodsOrder.DyRequestRefundGoodsOrderRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestRefundGoodsOrder.DyRequestRefundGoodsOrderRetrun) object;

                                            // Both branches show the server's returnMsg and
                                            // refresh the list; only the status flag differs.
                                            if (dyRequestRefundGoodsOrderRetrun.status){

                                                DyToastUtils.showShort(mContext,dyRequestRefundGoodsOrderRetrun.returnMsg);

                                                updateListItems.updateData();



                                            }else {

                                                DyToastUtils.showShort(mContext,dyRequestRefundGoodsOrderRetrun.returnMsg);

                                               updateListItems.updateData();

                                            }




                                        }else {

                                            DyToastUtils.showShort(mContext,"退款失败，请稍后再试");

                                        }

                                    }
                                },employedId,order.order_id,order.order_type,order.order_status,object.toString());

                            }
                        }).show();
            }
        });


        tv_total.setText(order.price_total);
        // Maps payment-type codes "1" to "4" to labels; any other code leaves the layout's default
        // text.
        if (order.order_type.equals("1")){
            tv_order_type.setText("支付失败");
        }else if (order.order_type.equals("2")){
            tv_order_type.setText("微信支付");
        }else if (order.order_type.equals("3")){
            tv_order_type.setText("货到付款");
        }else if (order.order_type.equals("4")){
            tv_order_type.setText("支付宝支付");
        }

        return convertView;
    }

    /**
     * Should be set before the user can confirm a refund, because the response handler calls it.
     */
    public void setUpdateListItems(UpdateListItems update){
         this.updateListItems = update;
    }

    /**
     * Lets the owning list reload its data after a refund attempt.
     */
    public interface UpdateListItems{
        void updateData();
    }
}
