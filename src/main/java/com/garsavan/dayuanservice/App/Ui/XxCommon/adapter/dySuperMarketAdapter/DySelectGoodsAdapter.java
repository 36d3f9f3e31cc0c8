package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.R;

/**
 * 商品详情页购物车列表 (bottom sheet): shows the page's own cart, and + / − go through its add and
 * remove (add refuses goods out of stock), so the totals and Goods.db change together.
 */
public class DySelectGoodsAdapter extends RecyclerView.Adapter<DySelectGoodsAdapter.ViewHolder> {

    private DyGoodsContentsActivity activity;
    private SparseArray<DyGoodsItem> dataList;
    private LayoutInflater mInflater;

    public DySelectGoodsAdapter(DyGoodsContentsActivity activity, SparseArray<DyGoodsItem> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.dy_market_item_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(dataList.valueAt(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName, tvCost, tvCount, tvAdd, tvMinus;
        private DyGoodsItem item;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCost = (TextView) itemView.findViewById(R.id.tvPrice);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd.setOnClickListener(this);
            tvMinus.setOnClickListener(this);
        }

        void bindData(DyGoodsItem info) {
            item = info;
            tvName.setText(info.goods_name);
            tvCost.setText("￥" + String.format("%.2f", info.goods_count * info.goods_price_new));
            tvCount.setText(String.valueOf(info.goods_count));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAdd:
                    activity.add(item, true);
                    break;
                case R.id.tvMinus:
                    activity.remove(item, true);
                    break;
            }
        }
    }
}
