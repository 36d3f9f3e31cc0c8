/*
 * Cart bottom-sheet list for the cooked-food page, which forwards plus and minus to
 * DyCookedFoodActivity with its second argument true. It blocks plus when the activity reports no
 * remaining portions.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 熟食购物车（底部弹出）列表；剩余份数为 0 时不能再加（与商品列表一样）。
 */
public class DyCookedSelectAdapter extends DyCartSelectAdapter {

    private DyCookedFoodActivity activity;

    public DyCookedSelectAdapter(DyCookedFoodActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "");
        this.activity = activity;
    }

    @Override
    protected boolean inStock(DyGoodsItem item) {
        // The remaining count comes from the activity by goods_id, not from the row item; 0 makes
        // the base class show the stock toast and skip add.
        return activity.getSelectedItemSurplusById(item.goods_id) > 0;
    }

    @Override
    protected void add(DyGoodsItem item) {
        // Called only after inStock returned true.
        activity.add(item, true);
    }

    @Override
    protected void remove(DyGoodsItem item) {
        // Minus is never blocked here.
        activity.remove(item, true);
    }
}
