/*
 * Shows promotional goods in a list, one dy_item_pro row per DyGoodsItem, and opens a details
 * screen when a row's snap button is pressed. setData swaps in a new list and refreshes the view,
 * and clearData empties that list. getView reuses recycled rows through an ItemViewHolder kept in
 * the view's tag, then binds the item at that position. The Context given to the constructor is
 * used for inflation, string lookup, Glide and navigation, and it must be an Activity for the
 * button to work.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyPromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * Des  商品适配器
 */
public class DyProAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so clearData also empties the list the caller passed to
     * setData.
     */
    private ArrayList<DyGoodsItem> dataList;
    private String bannerId;

    public DyProAdapter(Context ctx) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<DyGoodsItem> dataList, String bannerId) {
        this.dataList = dataList;
        this.bannerId = bannerId;
        notifyDataSetChanged();
    }


    public void clearData() {
        if (dataList != null) {
            this.dataList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, counts as zero rows, so the list shows empty
        // instead of failing.
        return (dataList == null) ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View v = convertView;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.dy_item_pro, parent, false);
            holder = new ItemViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ItemViewHolder) v.getTag();
        }
        // Binding again on every call is what makes a recycled row show the item at its new
        // position.
        holder.bindData(dataList.get(position), bannerId);
        return v;
    }

    class ItemViewHolder {
        private ImageView img;
        private TextView name;
        private TextView price;
        private TextView old_price;
        private TextView goods_surplus;
        private Button btn_snap;
        private Button pro_call;


        public ItemViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tvName);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            old_price = (TextView) itemView.findViewById(R.id.old_price);
            goods_surplus = (TextView) itemView.findViewById(R.id.goods_surplus);
            img = (ImageView) itemView.findViewById(R.id.img);
            btn_snap = (Button) itemView.findViewById(R.id.btn_snap);
            pro_call = (Button) itemView.findViewById(R.id.pro_call);
        }

        public void bindData(final DyGoodsItem item, String bannerId) {
            name.setText(item.goods_name);
            // Two decimals, so a price of 12.5 shows as "12.50"; unlike the old price, no currency
            // label is added here.
            price.setText(String.format("%.2f", item.goods_price_new));
            // The strike-through flag is OR-ed onto the existing flags, so binding the same
            // recycled view again leaves it set instead of toggling it off.
            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            old_price.setText(mContext.getString(R.string.money) + String.format("%.2f", item.goods_price_old));
            goods_surplus.setText(String.valueOf(item.goods_surplus));
            // A tenth-size thumbnail shows first, and the placeholder appears when loading fails
            // or goods_pic is null; both the source and the resized images go to the disk cache.
            Glide.with(mContext).load(item.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
            // A new listener replaces the old one on each bind, so a recycled button opens the
            // item it currently shows.
            btn_snap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast throws ClassCastException if the adapter was built with a context
                    // that is not an Activity.
                    Activity activity = (Activity) mContext;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("goods", item);
                    // market is "3" whatever the shop, and the whole item is passed as a
                    // Parcelable under "goods", so DyGoodsItem must be Parcelable.
                    bundle.putString("market", "3");
                    intent.putExtras(bundle);
                    // Routing by shop id: "3" opens DyGoodsContentsActivity, "4" opens
                    // DyCookContentsActivity, and both "1" and "2" open DyFreshContentsActivity;
                    // any other id starts nothing. shop_id must be non-null, since equals is
                    // called on it.
                    if (item.shop_id.equals("3")) {
                        intent.setClass(activity, DyGoodsContentsActivity.class);
                        activity.startActivity(intent);
                    } else if (item.shop_id.equals("4")) {
                        intent.setClass(activity, DyCookContentsActivity.class);
                        activity.startActivity(intent);
                    } else if (item.shop_id.equals("1")) {
                        intent.setClass(activity, DyFreshContentsActivity.class);
                        activity.startActivity(intent);
                    } else if (item.shop_id.equals("2")) {
                        intent.setClass(activity, DyFreshContentsActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }
}
