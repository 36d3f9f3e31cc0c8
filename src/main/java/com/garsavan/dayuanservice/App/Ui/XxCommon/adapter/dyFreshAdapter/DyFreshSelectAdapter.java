/*
 * Cart bottom-sheet list for the fresh-goods page, forwarding plus and minus to DyFreshActivity
 * with the second argument true. Plus is blocked when the row's own stock field is not positive.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.util.SparseArray;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyCartSelectAdapter;

/**
 * 生鲜购物车弹出层；库存不足时不加入（与商品列表的加号相同）。
 */
public class DyFreshSelectAdapter extends DyCartSelectAdapter {

    private DyFreshActivity activity;

    public DyFreshSelectAdapter(DyFreshActivity activity, SparseArray<DyGoodsItem> dataList) {
        super(activity, dataList, "");
        this.activity = activity;
    }

    @Override
    protected boolean inStock(DyGoodsItem item) {
        // Reads the item's own goods_surplus; a value of 0 or below gives the stock toast and no
        // add.
        return item.goods_surplus > 0;
    }

    @Override
    protected void add(DyGoodsItem item) {
        activity.add(item, true);
    }

    @Override
    protected void remove(DyGoodsItem item) {
        // Minus is never checked against stock.
        activity.remove(item, true);
    }
}
