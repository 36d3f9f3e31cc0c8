/*
 * Shows the search results for one shop as a ListView of goods rows, each with picture, name,
 * description and new price. getView reuses row views through a holder kept in the view tag.
 * Binding stores the row's goods in the holder. A tap puts that goods into a Bundle and starts the
 * detail activity chosen by the type given at construction.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * 搜索结果列表. type is the shop searched (1 熟食, 2 超市, 3 生鲜); a tapped row opens that shop's
 * goods page with the goods, as the shop's own goods list does.
 */
public class SearchAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Fixed for the life of the adapter; onClick uses it to pick the detail page.
     */
    private int type;
    private ArrayList<DyGoodsItem> dataList;

    public SearchAdapter(Context context, int type) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Keeps the list by reference and refreshes the view immediately.
     */
    public void setData(ArrayList<DyGoodsItem> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are no rows until setData supplies a list.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A row is inflated only when there is no view to recycle. Otherwise the holder saved in
        // the tag is reused, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dy_market_item_search, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Always rebinds, because a recycled view still shows the goods it held last.
        holder.bindData(dataList.get(position));
        return convertView;
    }

    class ItemViewHolder implements View.OnClickListener {
        private DyGoodsItem item;
        private ImageView img;
        private TextView name, contents, price;

        ItemViewHolder(View itemView) {
            img = (ImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.tvName);
            contents = (TextView) itemView.findViewById(R.id.tv_goodsContents);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            itemView.setOnClickListener(this);
        }

        void bindData(DyGoodsItem info) {
            // The holder keeps the current goods so that the click listener, set once in the
            // constructor, opens the item the row shows now.
            item = info;
            name.setText(info.goods_name);
            contents.setText(info.goods_contents);
            // The price is shown as a bare number, with no currency sign.
            price.setText(String.valueOf(info.goods_price_new));
            // Glide first shows a copy at one tenth of the size. It uses the placeholder when the
            // load fails or the URL is null, and keeps the final resized image in its disk cache.
            Glide.with(mCtx)
                    .load(info.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("goods", item);
            // Every shop's detail page receives market "1".
            bundle.putString("market", "1");
            // Type 1 opens the cooked-food page and 3 the fresh page with its shop id. Type 2, or
            // any other value, opens the supermarket page.
            if (type == 1) {
                intent.setClass(mCtx, DyCookContentsActivity.class);
            } else if (type == 3) {
                // 搜索的是生鲜超市 (shopId "1")
                bundle.putString("shopId", "1");
                intent.setClass(mCtx, DyFreshContentsActivity.class);
            } else {
                intent.setClass(mCtx, DyGoodsContentsActivity.class);
            }
            intent.putExtras(bundle);
            mCtx.startActivity(intent);
        }
    }
}
