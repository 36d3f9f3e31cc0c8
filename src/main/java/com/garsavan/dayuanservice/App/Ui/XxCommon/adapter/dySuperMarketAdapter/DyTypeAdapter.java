/*
 * Fills the left-hand type column of the market page from a list of DyGoodsItem, one per type.
 * Each bound row asks DyMarketActivity for the cart count of its goods_type, and compares that
 * type with selectTypeId to pick its colours. A tap stores the new type, rebinds every row and
 * then tells the activity to move the goods list. The list is held by reference, so the caller
 * refreshes the column through setData.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyMarketActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 超市左侧商品类型列表: the row of selectTypeId is highlighted, each row shows how many of its goods
 * are in the cart, and a tap moves the goods list to that type.
 */
public class DyTypeAdapter extends RecyclerView.Adapter<DyTypeAdapter.ViewHolder> {

    /** goods_type of the highlighted row; DyMarketActivity sets it while the goods list scrolls. */
    public int selectTypeId;
    private DyMarketActivity activity;
    private LayoutInflater mInflater;
    private ArrayList<DyGoodsItem> dataList;

    public DyTypeAdapter(DyMarketActivity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws all rows.
     */
    public void setData(ArrayList<DyGoodsItem> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.dy_market_item_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns zero until setData has run, so the RecyclerView can attach before any data
        // arrives.
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private TextView tvCount;
        private DyGoodsItem item;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_type_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_type_count);
            itemView.setOnClickListener(this);
        }

        void bindData(DyGoodsItem type) {
            item = type;
            tvName.setText(type.type_name);
            // 该类型已加入购物车的数量
            int count = activity.getSelectedGroupCountByTypeId(type.goods_type);
            tvCount.setText(String.valueOf(count));
            // A count of zero hides the badge instead of showing 0.
            tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Both branches set the background and the text colour, because a recycled row may
            // still carry the other state.
            if (type.goods_type == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                tvName.setTextColor(Color.parseColor("#D42042"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F0F0F0"));
                tvName.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            selectTypeId = item.goods_type;
            // Rebinding every row is what clears the old highlight. Updating only this row would
            // leave two rows white.
            notifyDataSetChanged();
            activity.onTypeClicked(item.goods_type);
        }
    }
}
