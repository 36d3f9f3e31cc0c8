/*
 * Renders the header row of one order. It shows the order time and a status badge whose text,
 * color and background come from the order_status code. It is the only one of the three order row
 * types that reports itself as clickable.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderList;
import com.garsavan.dayuanservice.R;

public class ItemOrderTop implements OrderContent {

    private DyRequestGetOrderList.DyOrderListBean order;


    public ItemOrderTop(DyRequestGetOrderList.DyOrderListBean order) {

        this.order = order;
    }

    @Override
    public int getLayout() {
        return R.layout.item_order_top;
    }

    @Override
    public boolean isClickable() {
        // True here, while the bottom and goods rows return false.
        return true;
    }

    public DyRequestGetOrderList.DyOrderListBean order() {

        return order;
    }

    @Override
    public View getView(Context context, View convertView, LayoutInflater inflater) {
        // Inflates a fresh view each call with no parent, so badge styling never carries over from
        // a recycled row.
        convertView = LayoutInflater.from(context).inflate(getLayout(), null);

        TextView tv_date_added_c = (TextView) convertView.findViewById(R.id.tv_order_time);

        TextView iv_status = (TextView) convertView.findViewById(R.id.imageView10);


        tv_date_added_c.setText("下单时间：" + order.date_added_c);

        // Codes "0" to "4" each set a label, text color and background. Code "4" reuses the
        // cancelled background with the shipped orange color. Any other code leaves the layout's
        // default badge.
        if (order.order_status.equals("0")) {
            iv_status.setText("未发货");
            iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            iv_status.setBackgroundResource(R.drawable.text_red_radius);
        } else if (order.order_status.equals("1")) {
            iv_status.setText("已发货");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        } else if (order.order_status.equals("2")) {
            iv_status.setText("已完成");
            iv_status.setTextColor(Color.parseColor("#8CC153"));
            iv_status.setBackgroundResource(R.drawable.text_done_radius);
        } else if (order.order_status.equals("3")) {
            iv_status.setText("已取消");
            iv_status.setTextColor(Color.parseColor("#B4B4B4"));
            iv_status.setBackgroundResource(R.drawable.text_cancle_radius);
        }else if(order.order_status.equals("4")){
            iv_status.setText("已出库");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_cancle_radius);
        }


        return convertView;
    }



}
