/*
 * Lists goods for the cooked-food screen, each row with plus and minus buttons that change the
 * selection kept by DyCookedFoodActivity. The adapter stores no counts: bindData asks the activity
 * for each item's selected count, and a click reads that count, calls the activity's add or
 * remove, then shows the count plus or minus one. Adding is refused with a toast when
 * goods_surplus is zero or less, and each add plays the activity's fly animation from the tapped
 * view's window position. Tapping the row body opens DyCookContentsActivity for that item.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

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
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

public class DyCookedAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private DyCookedFoodActivity mContext;
	private ArrayList<DyGoodsItem> dataList;

	/**
	 * Overwritten by every getView call; each ItemViewHolder keeps its own item for its clicks.
	 */
	DyGoodsItem item;

	public DyCookedAdapter(DyCookedFoodActivity context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list, clearData included, act
	 * on the same object.
	 */
	public void setData(ArrayList<DyGoodsItem> data) {
		dataList = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifyDataSetChanged, so rows already drawn stay until the list
	 * view next redraws.
	 */
	public void clearData() {
		if (dataList != null) {
			dataList.clear();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// The holder and its listeners are made once per inflated row and reused with new data
		// when the row is recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dy_item_goods, parent, false);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemViewHolder) convertView.getTag();

		}
		item = dataList.get(position);
		holder.bindData(item);

		return convertView;
	}

	/**
	 * Listens on five views, so onClick dispatches on the clicked view's id; item is replaced on
	 * each bindData.
	 */
	class ItemViewHolder implements View.OnClickListener {

		private DyGoodsItem item;
		private TextView name;
		private TextView price;
		private TextView tvCount;
		private TextView tvMinus, tvAdd;
		private TextView goods_surplus;
		private TextView goods_sale;
		private ImageView img;
		private RelativeLayout goods_relativelayout;
		private LinearLayout tvMinus_framelayout, tvAdd_framelayout;

		public ItemViewHolder(View v) {

			name = (TextView) v.findViewById(R.id.tvName);
			price = (TextView) v.findViewById(R.id.tvPrice);
			tvCount = (TextView) v.findViewById(R.id.count);
			tvMinus = (TextView) v.findViewById(R.id.tvMinus);
			tvAdd = (TextView) v.findViewById(R.id.tvAdd);
			goods_surplus = (TextView) v.findViewById(R.id.goods_surplus);
			goods_sale = (TextView) v.findViewById(R.id.goods_sale);
			img = (ImageView) v.findViewById(R.id.img);
			goods_relativelayout = (RelativeLayout) v.findViewById(R.id.goods_relativelayout);
			tvMinus_framelayout = (LinearLayout) v.findViewById(R.id.tvMinus_framelayout);
			tvAdd_framelayout = (LinearLayout) v.findViewById(R.id.tvAdd_framelayout);
			goods_relativelayout.setOnClickListener(this);
			tvAdd_framelayout.setOnClickListener(this);
			tvMinus_framelayout.setOnClickListener(this);
			tvMinus.setOnClickListener(this);
			tvAdd.setOnClickListener(this);

		}

		public void bindData(DyGoodsItem item) {
			this.item = item;
			name.setText(item.goods_name);
			// Copies the activity's count into the item, so the row and the parcel sent on a row
			// tap both carry the current count.
			item.goods_count = mContext.getSelectedItemCountById(item.goods_id);
			tvCount.setText(String.valueOf(item.goods_count));
			price.setText(String.format("%.2f",item.goods_price_new));
			goods_surplus.setText(String.valueOf(item.goods_surplus) + ")");
			goods_sale.setText(String.valueOf(item.goods_sale_count));
			// 加载图片
			Glide.with(mContext).load(item.goods_pic).thumbnail(0.1f).error(R.drawable.placeholder)
					.fallback(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(img);

			// A count of 0 shows only the plus button; 1 or more also shows minus and the count,
			// with the other plus image.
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
			DyCookedFoodActivity activity = (DyCookedFoodActivity) mContext;
			// Minus is enabled again on every click and disabled below once the count drops to
			// zero.
			tvMinus_framelayout.setEnabled(true);
			tvMinus.setEnabled(true);
			int count = 0;
			Bundle bundle;
			Intent intent;
			switch (v.getId()) {
			case R.id.tvMinus:
				count = activity.getSelectedItemCountById(item.goods_id);
				// Worked: count 1 is below 2, so minus and count hide, remove is called and 0 goes
				// into the hidden count; count 3 just shows 2.
				if (count < 2) {
					tvMinus.setAnimation(getHiddenAnimation());
					tvMinus.setVisibility(View.GONE);
					tvCount.setVisibility(View.GONE);
					tvMinus.setEnabled(false);
				}
				tvAdd.setEnabled(true);
				tvAdd.setBackgroundResource(R.drawable.plus2);
				count--;
				activity.remove(item, true);
				tvCount.setText(String.valueOf(count));
				break;
			case R.id.tvAdd_framelayout:
				// Needs goods_surplus above 0; a count of 0 first brings back minus and count with
				// the show animation, then 1 is shown after add.
				if (item.goods_surplus > 0) {

					count = activity.getSelectedItemCountById(item.goods_id);
					if (count < 1) {
						tvMinus.setAnimation(getShowAnimation());
						tvMinus.setVisibility(View.VISIBLE);
						tvCount.setVisibility(View.VISIBLE);
					}
					activity.add(item, true);
					count++;
					tvCount.setText(String.valueOf(count));
					// Window coordinates of the tapped view are the start point for the activity's
					// animation.
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					activity.playAnimation(start_location);
				} else {
					DyToastUtils.showShort(mContext, "商品库存不足请重新添加！");
				}
				break;
			// Same steps as the plus frame above, for taps on the plus text itself.
			case R.id.tvAdd:
				if (item.goods_surplus > 0) {

					count = activity.getSelectedItemCountById(item.goods_id);
					if (count < 1) {
						tvMinus.setAnimation(getShowAnimation());
						tvMinus.setVisibility(View.VISIBLE);
						tvCount.setVisibility(View.VISIBLE);
					}
					activity.add(item, true);
					count++;
					tvCount.setText(String.valueOf(count));
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					activity.playAnimation(start_location);
				} else {
					DyToastUtils.showShort(mContext, "商品库存不足请重新添加！");
				}
				break;
			// Same steps as tvMinus, for taps on the frame around it.
			case R.id.tvMinus_framelayout:
				count = activity.getSelectedItemCountById(item.goods_id);
				if (count < 2) {
					tvMinus.setAnimation(getHiddenAnimation());
					tvMinus.setVisibility(View.GONE);
					tvCount.setVisibility(View.GONE);
					tvMinus.setEnabled(false);
				}
				tvAdd_framelayout.setEnabled(true);
				tvAdd.setBackgroundResource(R.drawable.plus2);
				count--;
				activity.remove(item, true);
				tvCount.setText(String.valueOf(count));

				break;
			// Hands the item to the detail screen as a Parcelable under "goods", with "market" set
			// to "1".
			case R.id.goods_relativelayout:
				intent = new Intent(activity, DyCookContentsActivity.class);
				bundle = new Bundle();
				bundle.putParcelable("goods", item);
				bundle.putString("market", "1");
				intent.putExtras(bundle);
				activity.startActivity(intent);
				break;
				default:
				break;
			}
		}

	};

	// 显示动画
	private Animation getShowAnimation() {
		// Rotates twice about the view's centre while sliding in from two view widths to the right
		// and fading in, over 500 ms with one shared interpolator.
		AnimationSet set = new AnimationSet(true);

		RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(rotate);

		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		set.addAnimation(translate);

		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		set.addAnimation(alpha);

		set.setDuration(500);
		return set;
	}

	// 隐藏动画
	private Animation getHiddenAnimation() {
		// Reverse of the show animation: slides out two widths to the right while rotating twice
		// and fading out, over 500 ms.
		AnimationSet set = new AnimationSet(true);

		RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(rotate);

		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		set.addAnimation(translate);

		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		set.addAnimation(alpha);

		set.setDuration(500);
		return set;
	}

}
