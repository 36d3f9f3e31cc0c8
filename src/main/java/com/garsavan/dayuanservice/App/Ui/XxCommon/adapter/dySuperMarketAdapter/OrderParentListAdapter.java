package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 订单列表: each order is flattened by the caller into rows (top, one per goods, bottom) that draw
 * themselves. The adapter shows the caller's own list, which the caller fills and then notifies.
 */
public class OrderParentListAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    private List<OrderContent> dataList;

    public OrderParentListAdapter(Context context, List<OrderContent> list) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        dataList = list;
    }

    /**
     * 清空列表: empties the caller's list; the caller notifies.
     */
    public void clearListView() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return dataList.get(position).isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return dataList.get(position).getView(mCtx, convertView, mInflater);
    }
}
