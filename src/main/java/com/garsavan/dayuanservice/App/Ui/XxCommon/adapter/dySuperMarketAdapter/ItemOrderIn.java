/*
 * Renders one goods line inside an order. It shows the name, the unit price times the quantity,
 * and a Glide-loaded picture. A customization label is shown for cooked-food items.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemOrderIn implements OrderContent{

    /**
     * The goods item this row displays; order() returns it.
     */
    private DyGoodsItem orderGoods;
    private NumberFormat nf;
    private List<DyGoodsItem> list;

    public ItemOrderIn(DyGoodsItem orderGoods){

       this.orderGoods = orderGoods;

       nf = NumberFormat.getCurrencyInstance();

        // Currency format of the default locale with no limit on integer digits, e.g. 123456.5
        // prints its integer part as 123,456.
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

        return  orderGoods;
    }

    @Override
    public View getView(Context mContext, View convertView, LayoutInflater inflater) {



         convertView = LayoutInflater.from(mContext).inflate(getLayout(),null);

         TextView price = (TextView) convertView.findViewById(R.id.tv_order_price);

         ImageView img = (ImageView) convertView.findViewById(R.id.img_order);

         TextView goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);

         // The customization label becomes visible only when cookedFood_status is non-null;
         // otherwise it keeps the layout's visibility.
         if (orderGoods.cookedFood_status != null){

             TextView cooked_customization = (TextView) convertView.findViewById(R.id.cooked_customization);

             cooked_customization.setVisibility(View.VISIBLE);
         }


         // Formats with the default locale's currency and swaps "$" for "￥". In a US locale, 12.5
         // with count 3 becomes "$12.50", then "￥12.50 x 3". Locales without "$" keep their own
         // symbol.
         String priceString = nf.format(orderGoods.goods_price_new).replace("$","￥");
         int count = orderGoods.goods_count;
         price.setText(priceString+" x "+count);

        // Shows a 10% thumbnail first. It uses the placeholder when the load fails or the URL is
        // null, and caches the transformed result on disk.
        Glide.with(mContext)
                .load(orderGoods.goods_pic)
                .thumbnail(0.1f)
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(img);

         goods_name.setText(orderGoods.goods_name);



        return convertView;
    }



}
