/*
 * Category column for the fresh-goods page: badge counts come from DyFreshActivity by goods_type,
 * and a click passes the category and its goods_pic to the activity.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyGoodsTypeAdapter;

/**
 * 生鲜商品类型列表：点击切换类型（goods_pic 为该类型的头图）
 */
public class DyFreshTypeAdapter extends DyGoodsTypeAdapter {

    private DyFreshActivity activity;

    public DyFreshTypeAdapter(DyFreshActivity activity) {
        // Highlight colour of the selected category on this page.
        super(activity, "#8CC153");
        this.activity = activity;
    }

    @Override
    protected int getSelectedCount(DyGoodsItem type) {
        return activity.getSelectedGroupCountByTypeId(type.goods_type);
    }

    @Override
    protected void onTypeClicked(DyGoodsItem type) {
        // Unlike the cooked page, which passes cookedFood_status, this page passes goods_pic along
        // with the type.
        activity.onTypeClicked(type.goods_type, type.goods_pic);
    }
}
