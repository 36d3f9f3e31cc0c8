/*
 * Category column for the cooked-food page: the cart counts come from DyCookedFoodActivity per
 * goods_type, and clicks go back to it.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.DyGoodsTypeAdapter;

/**
 * 左侧熟食分类列表：点击分类加载该分类的商品。
 */
public class DyCookedTypeAdapter extends DyGoodsTypeAdapter {

    private DyCookedFoodActivity mContext;

    public DyCookedTypeAdapter(DyCookedFoodActivity activity) {
        // Highlight colour of the selected category's name on this page.
        super(activity, "#DC5E6C");
        this.mContext = activity;
    }

    @Override
    protected int getSelectedCount(DyGoodsItem type) {
        // Counts are looked up by goods_type, so each category shows how many of its goods are in
        // the cart.
        return mContext.getSelectedGroupCountByTypeId(type.goods_type);
    }

    @Override
    protected void onTypeClicked(DyGoodsItem type) {
        // cookedFood_status 中是该分类的横幅图片地址
        mContext.onTypeClicked(type.goods_type, type.cookedFood_status);
    }
}
