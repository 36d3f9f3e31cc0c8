package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 左侧熟食分类列表：显示分类名和该分类已选的份数，selectTypeId 对应的分类高亮，点击分类加载该分类的商品。
 */
public class DyCookedTypeAdapter extends RecyclerView.Adapter<DyCookedTypeAdapter.TypeViewHolder> {

    /**
     * 当前选中的分类（goods_type）
     */
    public int selectTypeId;
    private DyCookedFoodActivity mContext;
    private LayoutInflater mInflater;
    private ArrayList<DyGoodsItem> dataList;

    public DyCookedTypeAdapter(DyCookedFoodActivity activity) {
        this.mContext = activity;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<DyGoodsItem> data) {
        dataList = data;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(mInflater.inflate(R.layout.dy_item_cooked_type, parent, false));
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
            // 左侧分组选中的数量，0 时不显示
            int count = mContext.getSelectedGroupCountByTypeId(item.goods_type);
            tvTypeCount.setText(String.valueOf(count));
            tvTypeCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (item.goods_type == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                tvTypeName.setTextColor(Color.parseColor("#DC5E6C"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tvTypeName.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            // cookedFood_status 中是该分类的横幅图片地址
            mContext.onTypeClicked(item.goods_type, item.cookedFood_status);
        }
    }
}
