/*
 * Shows a list of cooked-food orders, one row per bean, and opens the order detail screen when a
 * row is tapped. The ListView calls getCount, getItem and getView, and getView passes the work to
 * initCookedOrderList. That method inflates a row once and keeps its child views in a
 * CookedOrderHolder stored in the row's tag, so recycled rows skip the view lookups. Each bind
 * fills in the order time, id, total and payment text, styles a status badge from order_status,
 * and sets a click listener that starts DyCookedOrderDetailActivity with the order id.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyReuqestCookedGetOrderList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedOrderDetailActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyCookedOrderListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so changes the caller makes show up on the next
     * layout pass. getCount treats a null list as empty, but getItem and initCookedOrderList index
     * into it directly.
     */
    List<DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListBean> dyCookedOrderListBeanList;
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * The context is used to get the inflater and, later, to start the detail activity from a row
     * click.
     */
    public  DyCookedOrderListAdapter(Context ctx,List<DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListBean>dyCookedOrderListBeanList){
        mCtx=ctx;
        this.dyCookedOrderListBeanList=dyCookedOrderListBeanList;
        mInflater=LayoutInflater.from(mCtx);
    }
    
    
    @Override
    public int getCount() {

        // A null list counts as zero rows, so the ListView asks for no views and draws nothing.
        return dyCookedOrderListBeanList==null?0:dyCookedOrderListBeanList.size();
    }

    @Override
    public Object getItem(int position) {

        // The ListView only asks for positions below getCount, so the index stays in range for a
        // non-null list.
        return dyCookedOrderListBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is just the position, so an id follows the slot and not the order when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The parent is not used, and every row is built by initCookedOrderList.
        return initCookedOrderList(position,convertView);
    }

    /**
     * Reads the bean at this position, gets a holder (new or recycled), writes the bean's fields
     * into the holder's views and returns the row.
     */
    View initCookedOrderList(final int position,View convertView){
        DyReuqestCookedGetOrderList.DyReuqestCookedGetOrderListBean dyCookedOrderListBean=dyCookedOrderListBeanList.get(position);

        CookedOrderHolder cookedOrderHolder;
        // A new row does its findViewById calls once and stores the holder in the tag. A recycled
        // row gets the same holder back from getTag, so all binding below goes through the holder.
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.dy_cook_order_items,null);
            cookedOrderHolder =new CookedOrderHolder();
            cookedOrderHolder.tv_date_added_c= (TextView) convertView.findViewById(R.id.tv_order_time);
            cookedOrderHolder.iv_status= (TextView) convertView.findViewById(R.id.imageView10);
            cookedOrderHolder.tv_orderId= (TextView) convertView.findViewById(R.id.tv_orderId);
            cookedOrderHolder.tv_pay_status= (TextView) convertView.findViewById(R.id.tv_pay_status);
            cookedOrderHolder.tv_total= (TextView) convertView.findViewById(R.id.tv_pricetotal);
            cookedOrderHolder.btn_jump= (Button) convertView.findViewById(R.id.btn_jump);
            cookedOrderHolder.tv_orderInfo= (TextView) convertView.findViewById(R.id.tv_orderInfo);
            cookedOrderHolder.relativeLayout= (RelativeLayout) convertView.findViewById(R.id.cook_relative);
            convertView.setTag(cookedOrderHolder);
        }else{
            cookedOrderHolder =(CookedOrderHolder) convertView.getTag();
        }
        // The order time gets a fixed label prefix. The order id and total are set from the bean's
        // strings as they are.
        cookedOrderHolder.tv_date_added_c.setText("下单时间："+dyCookedOrderListBean.date_added_c);
        cookedOrderHolder.tv_orderId.setText(dyCookedOrderListBean.order_id);
        cookedOrderHolder.tv_total.setText(dyCookedOrderListBean.price_total);
        // For order_type "4" a fixed label replaces the paid amount. Any other type shows
        // pay_total after a currency prefix, so pay_total "12.50" becomes "已支付:￥12.50".
        if(dyCookedOrderListBean.order_type.equals("4")){
            cookedOrderHolder.tv_pay_status.setText("全部预定商品");
        }else {
            cookedOrderHolder.tv_pay_status.setText("已支付:￥"+dyCookedOrderListBean.pay_total);

        }
        // Each status code from "0" to "2" sets its own badge text, text colour and background.
        // Only status "0" makes tv_orderInfo visible, and "1" and "2" hide it with GONE, so it
        // takes no space.
        if(dyCookedOrderListBean.order_status.equals("0")){
            cookedOrderHolder.iv_status.setText("未领取");
            cookedOrderHolder.iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            cookedOrderHolder.iv_status.setBackgroundResource(R.drawable.text_red_radius);
            cookedOrderHolder.tv_orderInfo.setVisibility(View.VISIBLE);
        }else if(dyCookedOrderListBean.order_status.equals("1")){
            cookedOrderHolder.iv_status.setText("已领取");
            cookedOrderHolder.iv_status.setTextColor(Color.parseColor("#FF9C00"));
            cookedOrderHolder.iv_status.setBackgroundResource(R.drawable.text_send_radius);
            cookedOrderHolder.tv_orderInfo.setVisibility(View.GONE);
        }else if(dyCookedOrderListBean.order_status.equals("2")){
            cookedOrderHolder.iv_status.setText("已取消");
            cookedOrderHolder.iv_status.setTextColor(Color.parseColor("#8CC153"));
            cookedOrderHolder.iv_status.setBackgroundResource(R.drawable.text_done_radius);
            cookedOrderHolder.tv_orderInfo.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a recycled row opens the order for its
        // current position, not for the position it was first built for.
        cookedOrderHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, DyCookedOrderDetailActivity.class);
                // The order id is read from the list when the click happens and sent under the key
                // "orderId".
                intent.putExtra("orderId",dyCookedOrderListBeanList.get(position).order_id);
                mCtx.startActivity(intent);
            }
        });
        
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated, so they can be rebound
     * without new lookups.
     */
    class CookedOrderHolder{
        TextView tv_date_added_c;
        TextView iv_status;
        TextView tv_orderId;
        TextView tv_pay_status;
        TextView tv_total;
        Button btn_jump;
        TextView tv_orderInfo;
        RelativeLayout relativeLayout;
    }
}
