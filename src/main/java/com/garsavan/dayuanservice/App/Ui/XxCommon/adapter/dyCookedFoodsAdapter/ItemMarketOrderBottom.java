/*
 * Builds the footer view for one order in an order list, as an OrderContent entry. It shows the
 * remarks, delivery mode and time, order id, receipt code, total and payment label. It also wires
 * two actions that each ask for confirmation in a dialog first. Confirming receipt appears only
 * for shop id "4" with status "1". The refund action uses one of three request classes, chosen by
 * shopId, and sends a JSON list of the order's goods. Each reply shows a toast and, when a reply
 * object exists, calls updateListItems.updateData so the host reloads. This means the host must
 * call setUpdateListItems before any request can finish.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyCookedFinishedOrderById;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestRefundCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestRefundFreshOrder;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestRefundGoodsOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超市订单底部
 */

public class ItemMarketOrderBottom implements OrderContent {
    /**
     * The order shown in this footer. Its id, type and status are also sent with the receipt and
     * refund requests.
     */
    private MarketBean.ListBean.DetailBean order;
    /**
     * The order's goods lines. Only id, count and new price from each line go into the refund
     * payload.
     */
    private List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList;
    /**
     * The host callback that reloads the list. It is called after every non-null reply from either
     * action.
     */
    public ItemMarketOrderBottom.UpdateListItems updateListItems;
    /**
     * Compared as a string with "1" to "4". It decides whether the confirm button shows, which
     * refund request is sent, and which set of payment labels is used.
     */
    private String shopId;

    public ItemMarketOrderBottom(MarketBean.ListBean.DetailBean order, List<MarketBean.ListBean.DetailBean.OrderDetailBean> goodsList, String shopId) {
        this.order = order;
        this.goodsList = goodsList;
        this.shopId=shopId;
    }

    @Override
    public int getLayout() {
        // The same layout id is used for every footer, and getView inflates it with no parent.
        return R.layout.item_order_bottom;
    }

    @Override
    public boolean isClickable() {
        // Tells the OrderContent contract that this footer is not clickable as a list entry. Its
        // buttons handle their own clicks.
        return false;
    }

    /**
     * Gives callers the order this footer was built for.
     */
    public MarketBean.ListBean.DetailBean order() {
        return order;
    }

    @Override
    public View getView(final Context mContext, final View convertView, LayoutInflater inflater) {
        LayoutInflater itemInflater = LayoutInflater.from(mContext);
        // The employee id is read from shared preferences once per build. The dialog listeners
        // capture it and send it as the first request argument.
        final String employedId = DyUtility.loadSharedPreferencesString("EmployeeId", mContext);
        View view = itemInflater.inflate(getLayout(), null);
        TextView tv_order_type = (TextView) view.findViewById(R.id.tv_pay_status);
        TextView tv_total = (TextView) view.findViewById(R.id.tv_pricetotal);
        ImageView delDingdan = (ImageView) view.findViewById(R.id.delDingdan);
        TextView tv_code = (TextView) view.findViewById(R.id.tv_ma);
        TextView beizhu= (TextView) view.findViewById(R.id.beizhu);
        // A null remark shows a fixed "no remark" text after the label, not the word "null".
        if(order.getOrder_contents()==null){
            beizhu.setText("备注："+"无备注");
        }else {
            beizhu.setText("备注："+order.getOrder_contents());
        }
        TextView peisong_style= (TextView) view.findViewById(R.id.peisong_style);
        peisong_style.setText("配送方式："+order.getDelivery_type());
        TextView peisong_time= (TextView) view.findViewById(R.id.peisong_time);
        // The delivery date and time are joined with one space after the label.
        peisong_time.setText("配送时间："+order.getDelivery_date()+" "+order.getDelivery_time());
        TextView dingdan_hao= (TextView) view.findViewById(R.id.dingdan_hao);
        dingdan_hao.setText("订单号："+order.getOrder_id());
        final Button makeSure= (Button) view.findViewById(R.id.makeSure);
        tv_code.setText("收货码:"+order.getReceive_code());
        // The confirm button is shown only when shopId is "4" and the status is "1". In all other
        // cases it is INVISIBLE, so its space in the layout is kept.
        if(shopId.equals("4")&&order.getOrder_status().equals("1")){
            makeSure.setVisibility(View.VISIBLE);
            makeSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button only closes the dialog. Only the positive button sends
                    // the finish request.
                    new android.support.v7.app.AlertDialog.Builder(mContext).setTitle("溫馨提示").setIcon(R.drawable.boy)
                            .setMessage("您确定收货吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface
                                                            dialog, int which) {
                                    // 可做任何处理，此处将对话框关闭
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface
                                                    dialog, int which) {
                            // Sends the employee id and order id. The callback runs when the
                            // request finishes.
                            new DyCookedFinishedOrderById(mContext, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    Message message = Message.obtain();
                                    // A null reply shows a fixed failure toast and does not
                                    // reload. A non-null reply shows the server's returnMsg and
                                    // reloads the list whether status is true or false.
                                    if(obj!=null){
                                        DyCookedFinishedOrderById.DyCookedFinishedOrderByIdRetrun dyRequestGetCookedOrderPayStatusRetrun= (DyCookedFinishedOrderById.DyCookedFinishedOrderByIdRetrun) obj;
                                        if(dyRequestGetCookedOrderPayStatusRetrun.status){
                                            DyToastUtils.showShort(mContext,dyRequestGetCookedOrderPayStatusRetrun.returnMsg);
                                            updateListItems.updateData();
                                        }else {
                                            DyToastUtils.showShort(mContext,dyRequestGetCookedOrderPayStatusRetrun.returnMsg);
                                            updateListItems.updateData();
                                        }
                                    }else{
                                        DyToastUtils.showShort(mContext,"确认收货失败，请稍后再试");
                                    }

                                }
                            },employedId,order.getOrder_id());
                        }
                    }).show();
                }
            });

        }else {
            makeSure.setVisibility(View.INVISIBLE);
        }

        // Only status "0" shows the cancel icon enabled. Any other status swaps in the drawable
        // variant and disables the view, so a tap does not reach the click listener set below. The
        // refund dialog can therefore only be opened for status "0".
        if(order.getOrder_status().equals("0")){
            delDingdan.setImageResource(R.mipmap.quxiaodingdan);
            delDingdan.setEnabled(true);
        }else {
            delDingdan.setImageResource(R.drawable.quxiaodingdan);
            delDingdan.setEnabled(false);
        }
        // The refund payload is built once here and captured by the refund listener. Its shape is
        // {"goodsList":[{"goods_id":..,"goods_count":..,"goods_price_new":..}]}, and an empty
        // goods list gives {"goodsList":[]}.
        JSONArray jsonArray = new JSONArray();
        final JSONObject object = new JSONObject();
        // A JSONException stops the loop and is only printed, so the array keeps the lines added
        // before it. The put below still wraps whatever is there.
        try {
            for (int i = 0; i < goodsList.size(); i++) {
                MarketBean.ListBean.DetailBean.OrderDetailBean dyGoodsItem = goodsList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", dyGoodsItem.getGoods_id());
                jsonObject.put("goods_count", dyGoodsItem.getGoods_count());
                jsonObject.put("goods_price_new", dyGoodsItem.getGoods_price_new());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("goodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clicks are only delivered while the view is enabled, which from the status check above
        // means status "0".
        delDingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(mContext).setTitle("溫馨提示").setIcon(R.drawable.boy)
                        .setMessage("您确定退款吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface
                                                        dialog, int which) {
                                // 可做任何处理，此处将对话框关闭
                                dialog.dismiss();
                            }
                        }).setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface
                                                dialog, int which) {
                        // The refund request depends on shopId. Shops "1" and "2" use the
                        // fresh-order request, which is the only one also given shopId. "3" uses
                        // the goods request and "4" uses the cooked-food request. For any other id
                        // the dialog closes and nothing is sent.
                        if (shopId.equals("1") || shopId.equals("2")) {
                            new DyRequestRefundFreshOrder(mContext, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    // A null reply shows a fixed refund-failure toast with no
                                    // reload. Otherwise the server message is shown and the list
                                    // reloads, whether the refund succeeded or not.
                                    if (obj != null) {
                                        DyRequestRefundFreshOrder.DyRequestRefundFreshOrderRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestRefundFreshOrder.DyRequestRefundFreshOrderRetrun) obj;
                                        if (dyRequestRefundGoodsOrderRetrun.status) {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        } else {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        }
                                    } else {
                                        DyToastUtils.showShort(mContext, "退款失败，请稍后再试");
                                    }
                                }
                            }, employedId, shopId, order.getOrder_id(), order.getOrder_type(), order.getOrder_status(), object.toString());
                        } else if (shopId.equals("3")) {
                            new DyRequestRefundGoodsOrder(mContext, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    // Same handling as the fresh-order branch: a toast and no
                                    // reload on a null reply, and a message plus reload on any
                                    // parsed reply.
                                    if (obj != null) {
                                        DyRequestRefundGoodsOrder.DyRequestRefundGoodsOrderRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestRefundGoodsOrder.DyRequestRefundGoodsOrderRetrun) obj;
                                        if (dyRequestRefundGoodsOrderRetrun.status) {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        } else {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        }
                                    } else {
                                        DyToastUtils.showShort(mContext, "退款失败，请稍后再试");
                                    }

                                }
                            }, employedId, order.getOrder_id(), order.getOrder_type(), order.getOrder_status(), object.toString());
                        } else if (shopId.equals("4")) {
                            new DyRequestRefundCookedFoodsOrder(mContext, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    // Same handling again: a null reply shows only the failure
                                    // toast, and any parsed reply shows returnMsg and reloads the
                                    // list.
                                    if (obj != null) {
                                        DyRequestRefundCookedFoodsOrder.DyRequestRefundCookedFoodsOrderRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestRefundCookedFoodsOrder.DyRequestRefundCookedFoodsOrderRetrun) obj;
                                        if (dyRequestRefundGoodsOrderRetrun.status) {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        } else {
                                            DyToastUtils.showShort(mContext, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                            updateListItems.updateData();
                                        }
                                    } else {
                                        DyToastUtils.showShort(mContext, "退款失败，请稍后再试");
                                    }

                                }
                            }, employedId, order.getOrder_id(), order.getOrder_type(), order.getOrder_status(), object.toString());
                        }
                    }
                }).show();
            }
        });
        // The total is shown as the order's string, without extra formatting.
        tv_total.setText(order.getPrice_total());
        // The same order_type codes map to different labels depending on the shop. Type "3", for
        // example, gets one payment label for shop "4" and a different one for every other shop. A
        // type outside "1" to "4" leaves the label as it was in the layout.
        if(shopId.equals("4")){
            if(order.getOrder_type().equals("1")){
                tv_order_type.setText("未支付");
            }else if(order.getOrder_type().equals("2")){
                tv_order_type.setText("微信支付");
            }else if(order.getOrder_type().equals("3")){
                tv_order_type.setText("支付宝支付");
            }else if(order.getOrder_type().equals("4")){
                tv_order_type.setText("全部预定商品");
            }
        }else{
            if(order.getOrder_type().equals("1")){
                tv_order_type.setText("支付失败");
            }else if(order.getOrder_type().equals("2")){
                tv_order_type.setText("微信支付");
            }else if(order.getOrder_type().equals("3")){
                tv_order_type.setText("货到付款");
            }else if(order.getOrder_type().equals("4")){
                tv_order_type.setText("支付宝支付");
            }
        }
        return view;
    }

    /**
     * Must be called before either dialog action gets its reply, since both reply handlers call
     * updateData on this field.
     */
    public void setUpdateListItems(ItemMarketOrderBottom.UpdateListItems updateListItems) {
        this.updateListItems = updateListItems;
    }

    /**
     * Implemented by the host, which reloads its order list when a receipt or refund reply comes
     * back.
     */
    public interface UpdateListItems {
        public void updateData();
    }

}
