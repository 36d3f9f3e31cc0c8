package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyMarketActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 超市购物车列表 (bottom sheet): + / − go through the activity's add and remove, so the goods list, the totals and Goods.db change together.
 */
public class DySelectAdapter extends DyCartSelectAdapter {

    private DyMarketActivity activity;

    public DySelectAdapter(DyMarketActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "￥");
        this.activity = activity;
    }

    @Override
    protected boolean inStock(DyGoodsItem item) {
        return item.goods_surplus > 0;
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
