/*
 * Lists supermarket goods under sticky headers grouped by goods_type, each row showing name,
 * price, stock, sales, a picture and plus/minus cart controls. The cart lives in the
 * DyMarketActivity. bindData reads each item's count from getSelectedItemCountById and writes it
 * back into the item, and clicks call the activity's add, remove and playAnimation. Tapping the
 * row body opens DyGoodsContentsActivity with the item parcelled. Each plus and minus control is a
 * text view inside a clickable layout, and both get nearly the same handling, with a spinning
 * slide used to show or hide the minus button and count.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyMarketActivity;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DyGoodsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;

    /**
     * Needed as the concrete activity because the cart queries, add/remove and the fly-in
     * animation live there.
     */
    private DyMarketActivity mContext;

    private ArrayList<DyGoodsItem> dataList;
    /**
     * Holds the row most recently bound in getView; the holder's clicks use the holder's own item
     * field instead.
     */
    DyGoodsItem item;
    public DyGoodsAdapter(DyMarketActivity activity){
        mContext = activity;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list by reference and refreshes at once, unlike setting the field alone.
     */
    public void setData(ArrayList<DyGoodsItem> list){
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.dy_item_header_view,parent,false);
        }
        ((TextView) convertView).setText(dataList.get(position).type_name);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing a header id are grouped under one header, so items of the same goods_type
        // need to sit next to each other in the list.
        return dataList.get(position).goods_type ;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows before setData is first called.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i ;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
           convertView = mInflater.inflate(R.layout.dy_item_goods,viewGroup, false);
           itemViewHolder = new ItemViewHolder(convertView);
           convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // 获取数据
        item = dataList.get(i);
        itemViewHolder.bindData(item);
        return convertView;
    }

    /**
     * One holder per inflated row serves as the click listener for all five of its controls.
     * Because bindData reassigns item, clicks on a recycled row act on the goods now shown.
     */
    class ItemViewHolder implements View.OnClickListener {

        private DyGoodsItem item;

        private TextView name;

        private TextView price;

        private TextView tvCount,tvMinus,tvAdd;

        private TextView goods_surplus;

        private TextView goods_sale;

        private ImageView img;
        private RelativeLayout goods_relativelayout;
        private LinearLayout tvMinus_framelayout;
        private LinearLayout tvAdd_framelayout;

        public ItemViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tvName);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            goods_surplus = (TextView) itemView.findViewById(R.id.goods_surplus);
            goods_sale = (TextView) itemView.findViewById(R.id.goods_sale);
            img = (ImageView) itemView.findViewById(R.id.img);
            goods_relativelayout = (RelativeLayout) itemView.findViewById(R.id.goods_relativelayout);
            tvMinus_framelayout = (LinearLayout) itemView.findViewById(R.id.tvMinus_framelayout);
            tvAdd_framelayout = (LinearLayout) itemView.findViewById(R.id.tvAdd_framelayout);
            // Listeners are set once here, at inflation, not on each bind.
            goods_relativelayout.setOnClickListener(this);
            tvAdd_framelayout.setOnClickListener(this);
            tvMinus_framelayout.setOnClickListener(this);
            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        /**
         * Takes the count from the activity's cart instead of the list data, so rows show the
         * current cart state after scrolling or cart changes elsewhere.
         */
        public void bindData(DyGoodsItem info) {
            item = info;
            name.setText(info.goods_name);
            // 根据id在购物车中得到数量
            item.goods_count = mContext.getSelectedItemCountById(item.goods_id);
            tvCount.setText(String.valueOf(item.goods_count));
            price.setText(String.valueOf(item.goods_price_new));
            // The stock number gets a closing parenthesis, e.g. 7 shows as "7)".
            goods_surplus.setText(String.valueOf(item.goods_surplus)+")");
            goods_sale.setText(String.valueOf(item.goods_sale_count));
            //加载图片
            Glide.with(mContext)
                    .load(info.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);
            // An empty cart entry hides minus and count and shows the starting add drawable;
            // otherwise both are shown with the alternate add drawable.
            if(item.goods_count < 1) {
                tvAdd.setBackgroundResource(R.drawable.tyq_shopbuy_jia);
                tvCount.setVisibility(View.GONE);
                tvMinus.setVisibility(View.GONE);
            }else {
                tvAdd.setBackgroundResource(R.drawable.plus2);
                // Re-enabled because a minus tap on this recycled view may have disabled it.
                tvMinus.setEnabled(true);
                tvMinus.setVisibility(View.VISIBLE);
                tvCount.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            DyMarketActivity shoppingMallPlatformActivity = mContext;
            // Both minus controls are re-enabled on every click. Only a minus tap that empties the
            // cart disables one again.
            tvMinus_framelayout.setEnabled(true);
            tvMinus.setEnabled(true);
            int count;
            switch (v.getId()) {
                // Passes the item under "goods" and "market" = "1" to the details screen.
                case R.id.goods_relativelayout:
                    Intent intent = new Intent(shoppingMallPlatformActivity,
                            DyGoodsContentsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("goods", item);
                    bundle.putString("market", "1");
                    intent.putExtras(bundle);
                    shoppingMallPlatformActivity.startActivity(intent);
                    break;
                // The count is read before removal, and anything below 2 means this tap empties
                // the cart entry. The minus button then spins out, the count hides and the frame
                // is disabled. E.g. count 3 removes one and shows 2; count 1 hides the controls,
                // and the hidden count is set to 0.
                case R.id.tvMinus_framelayout:
                    // 先查询在购物车的数量
                    count = shoppingMallPlatformActivity.getSelectedItemCountById(item.goods_id);
                    if (count < 2) {
                        Animation animation = getHiddenAnimation();
                        tvMinus.setAnimation(animation);
                        tvMinus.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                        tvMinus_framelayout.setEnabled(false);
                    }
                    tvAdd_framelayout.setEnabled(true);
                    tvAdd.setBackgroundResource(R.drawable.plus2);
                    // The new count is computed locally from the count read before, not read again
                    // from the cart.
                    count -- ;
                    shoppingMallPlatformActivity.remove(item,true);
                    tvCount.setText(String.valueOf(count));
                    break;
                // Same as the frame branch, except the minus text view is disabled and the count
                // is reduced after the removal.
                case R.id.tvMinus:
                    // 先查询在购物车的数量
                    count = shoppingMallPlatformActivity.getSelectedItemCountById(item.goods_id);
                    if (count < 2) {
                        Animation animation = getHiddenAnimation();
                        tvMinus.setAnimation(animation);
                        tvMinus.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                        tvMinus.setEnabled(false);
                    }
                    tvAdd.setEnabled(true);
                    tvAdd.setBackgroundResource(R.drawable.plus2);
                    shoppingMallPlatformActivity.remove(item,true);
                    count -- ;
                    tvCount.setText(String.valueOf(count));
                    break;
                case R.id.tvAdd_framelayout:
                    // Adds only while goods_surplus is above zero; otherwise a toast is shown and
                    // the cart stays unchanged.
                    if(item.goods_surplus > 0) {
                        count = shoppingMallPlatformActivity.getSelectedItemCountById(item.goods_id);
                        // A count below 1 means this is the first unit, so the minus button and
                        // count animate into view.
                        if (count < 1) {
                            Animation animation = getShowAnimation();
                            tvMinus.setAnimation(animation);
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        shoppingMallPlatformActivity.add(item,true);;
                        count ++ ;
                        tvCount.setText(String.valueOf(count));
                        // The tapped view's position in the window is the start point for the
                        // activity's add-to-cart animation.
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        shoppingMallPlatformActivity.playAnimation(location);
                    }else {
                        DyToastUtils.showShort(mContext,"商品库存不足请重新添加！");
                    }
                    break;
                case R.id.tvAdd:
                    // Same as the frame branch, for the plus text view.
                    if(item.goods_surplus > 0) {
                        count = shoppingMallPlatformActivity.getSelectedItemCountById(item.goods_id);
                        if (count < 1) {
                            Animation animation = getShowAnimation();
                            tvMinus.setAnimation(animation);
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        shoppingMallPlatformActivity.add(item,true);;
                        count ++ ;
                        tvCount.setText(String.valueOf(count));
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        shoppingMallPlatformActivity.playAnimation(location);
                    }else {
                        DyToastUtils.showShort(mContext,"商品库存不足请重新添加！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取一个持续500毫秒的向右移动消失的动画
     */
    private Animation getHiddenAnimation() {
        // Spins 720 degrees about the centre, slides right by twice the view's own width and fades
        // from opaque to clear. Passing true makes all three share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720 + 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(alphaAnimation);
        // A duration set on the AnimationSet applies to every child, so all three parts run for
        // 500 ms together.
        animationSet.setDuration(500);
        return animationSet;
    }

    /**
     * 获取一个持续500毫秒的向左移动显示的动画
     */
    private Animation getShowAnimation() {
        // The reverse of the hidden animation: starts two widths to the right, spins back into
        // place and fades in over 500 ms.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720 + 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }
}
