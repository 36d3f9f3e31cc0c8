/*
 * Lists fresh goods grouped under sticky category headers and lets the user add each item to the
 * cart held by DyFreshActivity or remove it. The activity is the single source of selected counts:
 * bindData reads the count from it, and the plus and minus clicks call its add and remove methods,
 * then update the row's own count text and visibility. Rows are recycled through an ItemViewHolder
 * stored as the view tag. Tapping the picture opens the detail screen for that item.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DyFreshAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    private DyFreshActivity mContext;
    private ArrayList<DyGoodsItem> dataList;
    /**
     * Holds the item most recently bound by getView; click handling uses the holder's own item
     * field instead.
     */
    DyGoodsItem item;

    public DyFreshAdapter(DyFreshActivity ctx) {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given list reference as it is. Until this runs, getCount reports 0 and no rows are
     * built.
     */
    public void setData(ArrayList<DyGoodsItem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The root of the header layout must be a TextView, because the new or recycled view is
        // cast to one below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dy_item_header_view, parent, false);
        }

        TextView header = (TextView) (convertView);
        header.setText(dataList.get(position).type_name);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same goods_type share one sticky header, so items of a type need to be
        // adjacent in the list. For example, types 2, 2, 5 give two headers, each titled with a
        // row's type_name.
        return dataList.get(position).goods_type;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row inflates dy_item_goods and caches its holder in the tag. A recycled row reuses
        // that holder, so its listeners stay attached and only the bound item changes.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dy_item_goods, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        item = dataList.get(position);
        holder.bindData(item);
        return convertView;
    }

    class ItemViewHolder implements View.OnClickListener {
        private DyGoodsItem item;
        private TextView tvCount, name, price, goods_surplus, goods_sale,
                tvAdd, tvMinus;
        private ImageView img;

        public ItemViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tvName);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            goods_surplus = (TextView) itemView.findViewById(R.id.goods_surplus);
            goods_sale = (TextView) itemView.findViewById(R.id.goods_sale);
            img = (ImageView) itemView.findViewById(R.id.img);
            img.setOnClickListener(this);
            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        public void bindData(DyGoodsItem item) {
            this.item = item;
            name.setText(item.goods_name);
            // The displayed count always comes from the activity's selection and is written back
            // into the item, replacing any count the item carried.
            item.goods_count = mContext.getSelectedItemCountById(item.goods_id);
            tvCount.setText(String.valueOf(item.goods_count));
            price.setText(String.valueOf(item.goods_price_new));
            goods_surplus.setText(String.valueOf(item.goods_surplus) + ")");
            goods_sale.setText(String.valueOf(item.goods_sale_count));
            // RESULT caches only the transformed image on disk. The 10% thumbnail shows first, and
            // the placeholder covers both a failed load and a null URL.
            Glide.with(mContext)
                    .load(item.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);
            // A zero count shows only the first-add button. Any selection reveals the minus button
            // and the count, and switches the plus background.
            if (item.goods_count < 1) {
                tvAdd.setBackgroundResource(R.drawable.tyq_shopbuy_jia);
                tvMinus.setVisibility(View.GONE);
                tvCount.setVisibility(View.GONE);
            } else {
                tvAdd.setBackgroundResource(R.drawable.plus2);
                tvMinus.setVisibility(View.VISIBLE);
                tvCount.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            DyFreshActivity activity = mContext;
            // Re-enables the minus button on every click, because removing the last unit disables
            // it below.
            tvMinus.setEnabled(true);
            switch (v.getId()) {
                case R.id.tvMinus:
                    // The count is read before removal. With 1 selected, remCount is 1, so the
                    // controls are hidden with an animation, and after the decrement the text
                    // becomes 0.
                    int remCount = activity.getSelectedItemCountById(item.goods_id);
                    if (remCount < 2) {
                        tvMinus.setAnimation(getHiddenAnimation());
                        tvMinus.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                        tvMinus.setEnabled(false);
                    }
                    tvAdd.setEnabled(true);
                    tvAdd.setBackgroundResource(R.drawable.plus2);
                    remCount--;
                    // The activity updates its own selection; the row only mirrors the new count
                    // locally and is not rebound.
                    activity.remove(item, true);
                    tvCount.setText(String.valueOf(remCount));
                    break;
                case R.id.tvAdd:
                    // Only a positive stock value gates the add; the selected count is not
                    // compared against the stock here.
                    if (item.goods_surplus > 0) {
                        int addCount = activity.getSelectedItemCountById(item.goods_id);
                        // Adding the first unit reveals the minus button and the count; for
                        // example, a count of 0 shows 1 afterwards.
                        if (addCount < 1) {
                            tvMinus.setAnimation(getShowAnimation());
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        activity.add(item, true);
                        addCount++;

                        tvCount.setText(String.valueOf(addCount));
                        //以点击位置为起点播放加入购物车动画
                        final int[] loc = new int[2];
                        v.getLocationInWindow(loc);
                        activity.playAnimation(loc);
                    } else {
                        DyToastUtils.showShort(mContext, "商品库存不足请重新添加！");
                    }
                    break;
                case R.id.img:
                    Intent intent = new Intent(activity, DyFreshContentsActivity.class);
                    Bundle extras = new Bundle();
                    // The item is passed as a Parcelable, together with fixed market and shopId
                    // extras of "1".
                    extras.putParcelable("goods", item);
                    extras.putString("market", "1");
                    extras.putString("shopId", "1");
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                    break;
            }

        }
    }

    /**
     * Builds a set with a shared interpolator: two full turns around the centre while sliding in
     * from two widths to the right and fading in, over 500 ms.
     */
    private Animation getShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

    /**
     * Mirror of the show animation: two full turns while sliding two widths to the right and
     * fading out, over 500 ms.
     */
    private Animation getHiddenAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

}
