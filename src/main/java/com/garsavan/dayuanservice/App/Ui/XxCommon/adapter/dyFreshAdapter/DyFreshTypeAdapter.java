package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 生鲜商品类型列表：选中的类型高亮，角标为该类型已加入购物车的数量，点击切换类型
 */
public class DyFreshTypeAdapter extends RecyclerView.Adapter<DyFreshTypeAdapter.TypeViewHolder> {
    /**
     * goods_type of the highlighted row; read and written by DyFreshActivity.
     */
    public int selectTypeId;
    private DyFreshActivity activity;
    private LayoutInflater mInflater;
    private ArrayList<DyGoodsItem> dataList;

    public DyFreshTypeAdapter(DyFreshActivity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    public void setData(ArrayList<DyGoodsItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(mInflater.inflate(R.layout.dy_item_fresh_type, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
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
            int count = activity.getSelectedGroupCountByTypeId(item.goods_type);
            if (count < 1) {
                tvTypeCount.setVisibility(View.GONE);
            } else {
                tvTypeCount.setVisibility(View.VISIBLE);
                tvTypeCount.setText(String.valueOf(count));
            }
            if (item.goods_type == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                tvTypeName.setTextColor(Color.parseColor("#8CC153"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tvTypeName.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            activity.onTypeClicked(item.goods_type, item.goods_pic);
        }
    }
}
