package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

/**
 * 生鲜购物车弹出层：已选商品的名称、小计、数量和加减按钮
 */
public class DyFreshSelectAdapter extends RecyclerView.Adapter<DyFreshSelectAdapter.SelectViewHolder> {
    private DyFreshActivity activity;
    /**
     * The activity's own cart (the same instance), so every notify shows its current content.
     */
    private SparseArray<DyGoodsItem> dataList;
    private LayoutInflater mInflater;

    public DyFreshSelectAdapter(DyFreshActivity activity, SparseArray<DyGoodsItem> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectViewHolder(mInflater.inflate(R.layout.dy_item_fresh_select, parent, false));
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
        private TextView tvName, tvCost, tvCount, tvAdd, tvMinus;
        private DyGoodsItem item;

        public SelectViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.select_name);
            tvCost = (TextView) itemView.findViewById(R.id.select_cost);
            tvCount = (TextView) itemView.findViewById(R.id.select_count);
            tvAdd = (TextView) itemView.findViewById(R.id.select_add);
            tvMinus = (TextView) itemView.findViewById(R.id.select_minus);
            tvAdd.setOnClickListener(this);
            tvMinus.setOnClickListener(this);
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
                case R.id.select_add:
                    // 与商品列表的加号相同：库存不足时不加入
                    if (item.goods_surplus > 0) {
                        activity.add(item, true);
                    } else {
                        DyToastUtils.showShort(activity, "商品库存不足请重新添加！");
                    }
                    break;
                case R.id.select_minus:
                    activity.remove(item, true);
                    break;
                default:
                    break;
            }
        }
    }
}
