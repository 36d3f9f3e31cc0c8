/*
 * Renders one ordered goods line of a market order as a read-only row in a list of OrderContent
 * entries. The constructor keeps the goods record and prepares a currency formatter. getView
 * inflates the row layout and fills in the unit price times the count, the goods name and a fixed
 * sub-label, then loads the picture with Glide.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.OrderContent;
import com.garsavan.dayuanservice.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemMarketOrderIn implements OrderContent {
    private Context mContext;
    /**
     * Currency formatter for the device's default locale, created once per row in the constructor
     * and reused by getView.
     */
    private NumberFormat nf;

    private MarketBean.ListBean.DetailBean.OrderDetailBean orderGoods;
    private List<MarketBean.ListBean.DetailBean.OrderDetailBean> list;
    private String orderId, shopId;

    public ItemMarketOrderIn(MarketBean.ListBean.DetailBean.OrderDetailBean goods) {
        orderGoods = goods;
        nf = NumberFormat.getCurrencyInstance();
        // Leaves the integer part unlimited so larger amounts keep all their digits,
        // e.g. 123456.5 shows as 123,456.50 plus the currency symbol.
        nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
        // Single-element list that holds the same goods record passed to the constructor.
        list = new ArrayList<>();
        list.add(goods);
    }
    @Override
    public int getLayout() {
        return R.layout.item_order_in;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
    public MarketBean.ListBean.DetailBean.OrderDetailBean order() {
        return orderGoods;
    }
    @Override
    public View getView(Context mContext, View convertView, LayoutInflater inflater) {
        // A fresh view is inflated on every call with no parent, so the convertView and inflater
        // arguments are not reused.
        convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        TextView price = (TextView) convertView.findViewById(R.id.tv_order_price);
        ImageView img = (ImageView) convertView.findViewById(R.id.img_order);
        TextView goods_name= (TextView) convertView.findViewById(R.id.tv_goods_name);
        TextView subContent= (TextView) convertView.findViewById(R.id.tv_goodsContents);
        subContent.setText("供货");
        // Only a "$" symbol is swapped for "￥", so the result depends on the locale; in a US
        // locale the text "12.5" becomes ￥12.50. Price text that is not numeric makes parseDouble
        // throw NumberFormatException.
        String goodsPrice = nf.format(Double.parseDouble(orderGoods.getGoods_price_new())).replace("$", "￥");
        // The count text must parse as an int; for example "3" gives a label such as ￥12.50 x 3.
        int count = Integer.parseInt(orderGoods.getGoods_count());
        price.setText(goodsPrice + " x " + count);
        // Glide shows a thumbnail at 10% size first, and shows the placeholder both when loading
        // fails and when the picture URL is null; ALL caches both the source and the transformed
        // image on disk.
        Glide.with(mContext)
                .load(orderGoods.getGoods_pic())
                .thumbnail(0.1f)
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
        goods_name.setText(orderGoods.getGoods_name());
        return convertView;
    }
}
