/*
 * Connects the cart bottom sheet of the goods detail page to DyGoodsContentsActivity.
 * DyCartSelectAdapter shows the SparseArray of chosen goods with the ￥ sign, and this class
 * forwards its plus and minus callbacks to the activity, which holds the cart state. inStock is
 * not overridden here, so the base class rule for it applies.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 商品详情页购物车列表 (bottom sheet): + / − go through the page's add and remove (add refuses goods out of stock).
 */
public class DySelectGoodsAdapter extends DyCartSelectAdapter {

    /**
     * The page behind the sheet; both add and remove go through it.
     */
    private DyGoodsContentsActivity activity;

    public DySelectGoodsAdapter(DyGoodsContentsActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "￥");
        this.activity = activity;
    }

    @Override
    protected void add(DyGoodsItem item) {
        activity.add(item, true);
    }

    @Override
    protected void remove(DyGoodsItem item) {
        activity.remove(item, true);
    }
}
