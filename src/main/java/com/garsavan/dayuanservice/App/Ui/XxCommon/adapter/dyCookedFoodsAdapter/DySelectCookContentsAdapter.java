/*
 * Cart bottom-sheet list for the cooked-food detail page, forwarding plus and minus to
 * DyCookContentsActivity with true as the second argument.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 熟食详情页的购物车（底部弹出）列表；库存检查在 DyCookContentsActivity.add 里。
 */
public class DySelectCookContentsAdapter extends DyCartSelectAdapter {

    private DyCookContentsActivity activity;

    public DySelectCookContentsAdapter(DyCookContentsActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "");
        this.activity = activity;
    }

    /**
     * inStock is not overridden, so every plus click reaches activity.add, which decides on stock
     * itself.
     */
    @Override
    protected void add(DyGoodsItem item) {
        activity.add(item, true);
    }

    @Override
    protected void remove(DyGoodsItem item) {
        // Minus goes straight to the activity with no check here.
        activity.remove(item, true);
    }
}
