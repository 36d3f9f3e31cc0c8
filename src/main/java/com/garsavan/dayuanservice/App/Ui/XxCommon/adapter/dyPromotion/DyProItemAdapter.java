/*
 * Binds promotional goods into a RecyclerView with the same dy_item_pro row layout as the list
 * adapter, but fills only the name, new price, stock count and picture. The list is fixed at
 * construction. onCreateViewHolder inflates a row and caches its views in ProViewHolder, and
 * onBindViewHolder fills those views and wires the snap button to the details screen for the
 * item's shop. Pressing the button starts that screen and finishes the current one, so the Context
 * passed in must be an Activity.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyPromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DyProItemAdapter extends RecyclerView.Adapter<DyProItemAdapter.ProViewHolder> {

    private String img_url;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so a change the caller makes shows only after the adapter is notified.
     */
    private ArrayList<DyGoodsItem> dataList;

    public DyProItemAdapter(ArrayList<DyGoodsItem> dataList, String img_url, Context ctx) {
        this.dataList = dataList;
        this.img_url = img_url;
        this.mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ProViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ProViewHolder proViewHolder =
                new ProViewHolder(mInflater.inflate(R.layout.dy_item_pro, viewGroup, false));
        return proViewHolder;
    }

    @Override
    public void onBindViewHolder(ProViewHolder holder, final int position) {
        holder.name.setText(dataList.get(position).goods_name);
        // Formatted to two decimals; for example, 8 becomes "8.00".
        holder.price.setText(String.format("%.2f", dataList.get(position).goods_price_new));
        holder.goods_surplus.setText(String.valueOf(dataList.get(position).goods_surplus));
        Glide.with(mContext).load(dataList.get(position).goods_pic)
                .thumbnail(0.1f)
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img);
        // Set on every bind so a recycled holder navigates for the item it now displays.
        holder.btn_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The item travels as a Parcelable under "goods", and market is fixed at "3".
                bundle.putParcelable("goods", dataList.get(position));
                bundle.putString("market", "3");
                intent.putExtras(bundle);
                // Shop "3" goes to DyGoodsContentsActivity, "4" to DyCookContentsActivity and "1"
                // to DyFreshContentsActivity. Any other id starts nothing and leaves the current
                // screen open. Finishing after startActivity removes the current screen from the
                // back stack.
                if (dataList.get(position).shop_id.equals("3")) {
                    intent.setClass(activity, DyGoodsContentsActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (dataList.get(position).shop_id.equals("4")) {
                    intent.setClass(activity, DyCookContentsActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (dataList.get(position).shop_id.equals("1")) {
                    intent.setClass(activity, DyFreshContentsActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (dataList != null) ? dataList.size() : 0;
    }

    class ProViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView price;
        private TextView goods_surplus;
        private Button btn_snap;

        public ProViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvName);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            goods_surplus = (TextView) itemView.findViewById(R.id.goods_surplus);
            img = (ImageView) itemView.findViewById(R.id.img);
            btn_snap = (Button) itemView.findViewById(R.id.btn_snap);
        }
    }
}
