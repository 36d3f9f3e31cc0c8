/*
 * Wraps one ordered goods item as a non-clickable row of an OrderContent list. Each getView call
 * builds a fresh view showing the picture, the name, a fixed supplier label, the unit price times
 * the count and, when the item has a cooked-food status, an extra customization tag. The
 * constructor prepares the currency formatter once so every call reuses it.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 中间商品items adapter
 */
public class ItemFreshOrderIn implements OrderContent {

    /**
     * The goods item this row displays, which order() also hands back to callers.
     */
    private DyGoodsItem orderGoods;
    private NumberFormat nf;
    private List<DyGoodsItem> list;

    public ItemFreshOrderIn(DyGoodsItem orderGoods) {
        this.orderGoods = orderGoods;
        nf = NumberFormat.getCurrencyInstance();
        // Leaves the integer part unlimited so larger amounts keep all their digits, e.g.
        // 123456.5 prints as 123,456.50 plus the currency sign.
        nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
        list = new ArrayList<>();
        list.add(orderGoods);
    }

    @Override
    public int getLayout() {
        return R.layout.item_order_in;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public DyGoodsItem order(){
        return orderGoods;
    }

    @Override
    public View getView(Context mContext, View convertView, LayoutInflater inflater) {
        // A new view is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over. Because the parent is null, layout params on the XML root are
        // not applied.
        View view = LayoutInflater.from(mContext).inflate(getLayout(), null);
        TextView price = (TextView) view.findViewById(R.id.tv_order_price);
        ImageView img = (ImageView) view.findViewById(R.id.img_order);
        TextView goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView goodsContents = view.findViewById(R.id.tv_goodsContents);

        goodsContents.setText("生鲜超市  供货");
        // This only switches the tag on; when the status is null the tag keeps whatever visibility
        // the inflated layout gives it.
        if (orderGoods.cookedFood_status!=null) {
            TextView cooked_customization = view.findViewById(R.id.cooked_customization);
            cooked_customization.setVisibility(View.VISIBLE);
        }

        // The formatter follows the default locale and only a dollar sign is swapped for ￥. Under
        // a US locale, 12.5 with a count of 3 shows as ￥12.50 x 3, while other locales keep their
        // own symbol.
        String replace = nf.format(orderGoods.goods_price_new).replace("$", "￥");
        int goods_count = orderGoods.goods_count;
        price.setText(replace + " x " + goods_count);
        // Glide loads a 10% size thumbnail first and caches both source and result on disk. It
        // shows the placeholder on a failed load or a null picture.
        Glide.with(mContext)
                .load(orderGoods.goods_pic)
                .thumbnail(0.1f)
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
        goods_name.setText(orderGoods.goods_name);
        return view;

    }
}
