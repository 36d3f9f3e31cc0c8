/*
 * Cart bottom-sheet list for the fresh-goods detail page, forwarding plus and minus to
 * DyFreshContentsActivity with true as the second argument.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 商品详情页购物车弹出层；库存检查在 activity.add 中。
 */
public class DySelectFreshAdapter extends DyCartSelectAdapter {

    private DyFreshContentsActivity activity;

    public DySelectFreshAdapter(DyFreshContentsActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "");
        this.activity = activity;
    }

    /**
     * inStock keeps the base default of true, so every plus click reaches activity.add unfiltered.
     */
    @Override
    protected void add(DyGoodsItem item) {
        activity.add(item, true);
    }

    @Override
    protected void remove(DyGoodsItem item) {
        activity.remove(item, true);
    }
}
