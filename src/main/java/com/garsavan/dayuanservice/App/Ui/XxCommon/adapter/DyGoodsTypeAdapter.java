/*
 * Draws the category column: each row shows a category name and a badge with how many of its goods
 * are in the cart, and the row whose goods_type equals selectTypeId is highlighted. The cart
 * counts and the click handling come from the abstract getSelectedCount and onTypeClicked, which
 * subclasses forward to their activity. setData only swaps the list. Changing the data or
 * selectTypeId shows up only after the owner calls notifyDataSetChanged.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 左侧商品分类列表：显示分类名和该分类已选的份数，selectTypeId 对应的分类高亮（由活动设置），
 * 点击分类交给子类调用其活动的 onTypeClicked。
 */
public abstract class DyGoodsTypeAdapter extends RecyclerView.Adapter<DyGoodsTypeAdapter.TypeViewHolder> {

    /**
     * 当前选中的分类（goods_type）
     */
    public int selectTypeId;
    /**
     * Passed to Color.parseColor on every highlighted bind, so it must be a colour string such as
     * "#DC5E6C"; an unparsable value throws there.
     */
    private String selectColor;
    private LayoutInflater mInflater;
    /**
     * Each element stands for one category, with goods_type as its key and type_name as its label.
     */
    private ArrayList<DyGoodsItem> dataList;

    public DyGoodsTypeAdapter(Context ctx, String selectColor) {
        this.selectColor = selectColor;
        mInflater = LayoutInflater.from(ctx);
    }

    /** 该分类已加入购物车的数量 */
    protected abstract int getSelectedCount(DyGoodsItem type);

    /** 点击分类 */
    protected abstract void onTypeClicked(DyGoodsItem type);

    /**
     * Keeps the caller's list as is and does not notify; the caller refreshes the view.
     */
    public void setData(ArrayList<DyGoodsItem> data) {
        dataList = data;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(mInflater.inflate(R.layout.dy_item_goods_type, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // Null until setData is called, which shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTypeName, tvTypeCount;
        private DyGoodsItem item;

        public TypeViewHolder(View itemView) {
            super(itemView);
            tvTypeName = (TextView) itemView.findViewById(R.id.tvTypeName);
            tvTypeCount = (TextView) itemView.findViewById(R.id.tvTypeCount);
            itemView.setOnClickListener(this);
        }

        public void bindData(DyGoodsItem item) {
            this.item = item;
            tvTypeName.setText(item.type_name);
            // 左侧分组选中的数量，0 时不显示
            int count = getSelectedCount(item);
            tvTypeCount.setText(String.valueOf(count));
            // Example: 2 goods of this category in the cart show badge "2"; 0 hides the badge and
            // frees its space (GONE).
            tvTypeCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Both branches set both the background and the text colour, so a recycled row never
            // keeps the highlight of its previous category.
            if (item.goods_type == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                tvTypeName.setTextColor(Color.parseColor(selectColor));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tvTypeName.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the category last bound to this row.
            onTypeClicked(item);
        }
    }
}
