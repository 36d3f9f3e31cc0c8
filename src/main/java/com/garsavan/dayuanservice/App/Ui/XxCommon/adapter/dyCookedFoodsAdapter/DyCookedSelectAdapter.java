package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

/**
 * 熟食购物车（底部弹出）列表：每行商品名、小计、数量和加减按钮。
 * 列表就是 DyCookedFoodActivity 的 selectedList 本身，活动里 notifyDataSetChanged 即可刷新。
 */
public class DyCookedSelectAdapter extends RecyclerView.Adapter<DyCookedSelectAdapter.SelectViewHolder> {

    private DyCookedFoodActivity activity;
    private SparseArray<DyGoodsItem> dataList;
    private LayoutInflater mInflater;

    public DyCookedSelectAdapter(DyCookedFoodActivity activity, SparseArray<DyGoodsItem> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectViewHolder(mInflater.inflate(R.layout.dy_item_cooked_select, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        holder.bindData(dataList.valueAt(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class SelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName, tvCost, tvCount, tvMinus, tvAdd;
        private DyGoodsItem item;

        public SelectViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCost = (TextView) itemView.findViewById(R.id.tvCost);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        public void bindData(DyGoodsItem item) {
            this.item = item;
            tvName.setText(item.goods_name);
            tvCost.setText(String.format("%.2f", item.goods_count * item.goods_price_new));
            tvCount.setText(String.valueOf(item.goods_count));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAdd:
                    // 与商品列表一样，剩余份数为 0 时不能再加
                    if (activity.getSelectedItemSurplusById(item.goods_id) > 0) {
                        activity.add(item, true);
                    } else {
                        DyToastUtils.showShort(activity, "商品库存不足请重新添加！");
                    }
                    break;
                case R.id.tvMinus:
                    activity.remove(item, true);
                    break;
                default:
                    break;
            }
        }
    }
}
