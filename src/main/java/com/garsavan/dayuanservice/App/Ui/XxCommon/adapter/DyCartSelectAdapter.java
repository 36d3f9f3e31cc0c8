/*
 * Lists the cart lines in a bottom sheet, one row per entry of a SparseArray shared with the
 * activity. Each ViewHolder keeps the DyGoodsItem it was last bound to, and its plus and minus
 * clicks pass that item to the abstract add and remove. Subclasses forward these calls to their
 * own activity. The plus button first asks inStock, which is true unless a subclass overrides it.
 * A false answer shows a toast and skips add. The adapter never changes the list itself; what it
 * shows changes only when the activity edits the array and refreshes.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

/**
 * 购物车（底部弹出）列表：每行商品名、小计、数量和加减按钮。
 * 列表就是活动自己的购物车（同一个实例），活动里 notifyDataSetChanged 即可刷新；
 * 加减交给子类调用其活动的 add / remove，商品列表、合计和数据库一起改变。
 */
public abstract class DyCartSelectAdapter extends RecyclerView.Adapter<DyCartSelectAdapter.ViewHolder> {

    protected Context mCtx;
    /**
     * SparseArray keeps its keys in ascending order, so rows appear in key order, not in the order
     * items were added.
     */
    private SparseArray<DyGoodsItem> dataList;
    /**
     * Text put before every subtotal; each subclass shown here passes "".
     */
    private String costPrefix;
    private LayoutInflater mInflater;

    public DyCartSelectAdapter(Context ctx, SparseArray<DyGoodsItem> dataList, String costPrefix) {
        this.mCtx = ctx;
        this.dataList = dataList;
        this.costPrefix = costPrefix;
        mInflater = LayoutInflater.from(ctx);
    }

    /** 加号: 活动的 add(item, true) */
    protected abstract void add(DyGoodsItem item);

    /** 减号: 活动的 remove(item, true) */
    protected abstract void remove(DyGoodsItem item);

    /** 加号前的库存检查; 库存检查在活动的 add 里时不必覆盖 */
    protected boolean inStock(DyGoodsItem item) {
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.dy_item_cart_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // valueAt takes the entry at this index in key order; position must be below size(), which
        // getItemCount guarantees.
        holder.bindData(dataList.valueAt(position));
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of failing.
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
            // Listeners are attached once per holder; they act on the item field, so a recycled
            // row only needs bindData.
            tvAdd.setOnClickListener(this);
            tvMinus.setOnClickListener(this);
        }

        void bindData(DyGoodsItem info) {
            // Replaced on every bind, so a click always acts on the entry currently shown in this
            // row.
            item = info;
            tvName.setText(info.goods_name);
            // Subtotal is count times unit price with two decimals; count 3 at price 2.5 shows
            // "7.50".
            tvCost.setText(costPrefix + String.format("%.2f", info.goods_count * info.goods_price_new));
            tvCount.setText(String.valueOf(info.goods_count));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAdd:
                    // 与商品列表相同, 没有库存时不添加
                    if (inStock(item)) {
                        add(item);
                    } else {
                        DyToastUtils.showShort(mCtx, "商品库存不足请重新添加！");
                    }
                    break;
                case R.id.tvMinus:
                    // No lower-bound check here; what happens at count 1 or 0 is decided by the
                    // activity's remove.
                    remove(item);
                    break;
            }
        }
    }
}
