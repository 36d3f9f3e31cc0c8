/*
 * Represents the header row of one fresh-market order in an OrderContent list. The row is
 * clickable and exposes its order through order(). Its view shows the order time and a status
 * badge whose text, text color and background follow the order's status code.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderList;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.R;

/**
 * 订单上面items
 */
public class ItemFreshOrderTop implements OrderContent {
    private DyRequestGetFreshOrderList.DyOrderListBean order;

    public ItemFreshOrderTop(DyRequestGetFreshOrderList.DyOrderListBean order) {
        this.order = order;
    }

    @Override
    public int getLayout() {
        return R.layout.item_order_top;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    public DyRequestGetFreshOrderList.DyOrderListBean order(){
        return order;
    }

    @Override
    public View getView(Context context, View convertView, LayoutInflater inflater) {
        // A new view is built per call and convertView is ignored, so every badge starts from the
        // layout's own state.
        View view = LayoutInflater.from(context).inflate(getLayout(), null);
        TextView tv_date_added_c = view.findViewById(R.id.tv_order_time);
        TextView iv_status = view.findViewById(R.id.imageView10);
        tv_date_added_c.setText("下单时间："+order.date_added_c);

        // order_status must be non-null, since equals is called on it. Codes 0 to 3 mean not
        // shipped, shipped, completed and cancelled. Any other code leaves the badge as the layout
        // defines it.
        if (order.order_status.equals("0")){
            iv_status.setText("未发货");
            iv_status.setTextColor(Color.parseColor("#DC5E6C"));
            iv_status.setBackgroundResource(R.drawable.text_red_radius);
        } else if (order.order_status.equals("1")){
            iv_status.setText("已发货");
            iv_status.setTextColor(Color.parseColor("#FF9C00"));
            iv_status.setBackgroundResource(R.drawable.text_send_radius);
        } else if (order.order_status.equals("2")){
            iv_status.setText("已完成");
            iv_status.setTextColor(Color.parseColor("#8CC153"));
            iv_status.setBackgroundResource(R.drawable.text_done_radius);
        } else if (order.order_status.equals("3")){
            iv_status.setText("已取消");
            iv_status.setTextColor(Color.parseColor("#B4B4B4"));
            iv_status.setBackgroundResource(R.drawable.text_cancle_radius);
        }
        return view;
    }
}
