/*
 * Builds the header row of a market order, showing the order time, the shop name and a coloured
 * status badge. The constructor stores the order detail and the shop name, and getView reads both
 * each time it inflates a new row view.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.R;

public class ItemMarketOrderTop implements OrderContent {

    private String shopName;
    private MarketBean.ListBean.DetailBean order;

    public ItemMarketOrderTop(MarketBean.ListBean.DetailBean order, String shopName) {
        this.shopName = shopName;
        this.order = order;
    }

    @Override
    public int getLayout() {
        return R.layout.market_order_top;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public MarketBean.ListBean.DetailBean order() {
        return order;
    }

    @Override
    public View getView(Context context, View convertView, LayoutInflater inflater) {
        // A new view is inflated on each call; the convertView and inflater arguments are ignored.
        convertView = LayoutInflater.from(context).inflate(getLayout(), null);
        TextView tv_date_added_c = (TextView) convertView.findViewById(R.id.tv_order_time);
        // The view with id imageView10 is cast to TextView and used as the status badge, so the
        // layout must declare a TextView under that id.
        TextView iv_status = (TextView) convertView.findViewById(R.id.imageView10);
        TextView tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
        tv_date_added_c.setText("下单时间：" + order.getDate_added_c());
        tv_shop_name.setText(shopName);
        //0=未发货,1=已发货,2=已完成,3=取消,4=已出库
        if (order.getOrder_status().equals("0")) {
            // Each branch sets the badge text, text colour and rounded background together. A null
            // status throws NullPointerException from the equals call above.
            iv_status.setText("未发货");
            iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            iv_status.setBackgroundResource(R.drawable.text_red_radius);
        } else if (order.getOrder_status().equals("1")) {
            iv_status.setText("已发货");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        } else if (order.getOrder_status().equals("2")) {
            iv_status.setText("已完成");
            iv_status.setTextColor(Color.parseColor("#8CC153"));
            iv_status.setBackgroundResource(R.drawable.text_done_radius);
        } else if (order.getOrder_status().equals("3")) {
            iv_status.setText("已取消");
            iv_status.setTextColor(Color.parseColor("#B4B4B4"));
            iv_status.setBackgroundResource(R.drawable.text_cancle_radius);
        } else if (order.getOrder_status().equals("4")) {
            // Status 4 reuses the orange colour and background of status 1.
            iv_status.setText("已出库");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        }
        // Any status outside 0 to 4 arrives here with the badge left exactly as the layout defines
        // it.
        return convertView;
    }
}
