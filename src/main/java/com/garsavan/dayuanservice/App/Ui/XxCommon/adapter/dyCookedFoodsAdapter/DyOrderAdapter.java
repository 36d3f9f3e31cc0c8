/*
 * Shows the goods lines of an order: a price times count, the goods name and a picture loaded
 * through Glide. The caller passes the list and an int type through setDataList. Each
 * ItemViewHolder reads that type when it binds, so one adapter can show a reservation marker or
 * one of two supply-hint texts. Rows are recycled through a holder kept in the view tag.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

public class DyOrderAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    /**
     * This is null until setDataList is called, and getCount reports zero rows while it is null.
     */
    private ArrayList<DyGoodsItem> dataList;
    private Context mCtx;
    /**
     * The display mode read by bindData. Type 1 toggles the reservation marker for each item,
     * types 0 and 2 set the hint text, and any other value changes neither.
     */
    private int type;
    public DyOrderAdapter(Context mCtx) {
        mInflater = LayoutInflater.from(mCtx);
        this.mCtx=mCtx;
    }

    /**
     * Swaps in a new list by reference and a new mode. The ListView only redraws after the caller
     * calls notifyDataSetChanged.
     */
    public void setDataList(ArrayList<DyGoodsItem> list,int type){
        this.dataList = list;
        this.type=type;
    }

    @Override
    public int getCount() {
        return dataList==null?0:dataList.size();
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
        if (convertView == null) {
            // Inflating with the parent and false applies the XML layout params without attaching
            // the row, since the ListView adds it itself.
            convertView = mInflater.inflate(R.layout.dy_item_order, parent,false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        DyGoodsItem item=dataList.get(position);
        holder.bindData(item);
        return convertView;
    }

    /**
     * As a non-static inner class it can read the adapter's type and mCtx when binding.
     */
    private class ItemViewHolder {
        private TextView price;
        private ImageView img;
        private TextView goods_name;
        private TextView cooked_yuyue;
        private TextView tv_contents_hint;

        public ItemViewHolder(View itemView) {
            price = (TextView) itemView.findViewById(R.id.tv_order_price);
            img = (ImageView) itemView.findViewById(R.id.img_order);
            goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            cooked_yuyue = (TextView) itemView.findViewById(R.id.cooked_yuyue);
            tv_contents_hint = (TextView) itemView.findViewById(R.id.tv_contents_hint);

        }

        public void bindData(DyGoodsItem item) {
            // In type 1, only goods_type 4 shows cooked_yuyue. Other items use INVISIBLE, so the
            // marker's space is kept and rows stay aligned.
            if(type==1){
                if(item.goods_type==4){
                    cooked_yuyue.setVisibility(View.VISIBLE);
                }else{
                    cooked_yuyue.setVisibility(View.INVISIBLE);
                }

            }else if(type==0){
                tv_contents_hint.setText("大唐超市  供货");
            }else if(type==2){
                tv_contents_hint.setText("生鲜  供货");
            }

            int goods_count = item.goods_count;
            // The unit price and count are joined as text, so price "8.00" and count 3 show as
            // "8.00 x 3".
            price.setText(item.goods_price_new+" x "+goods_count);
            // Glide first shows a copy at one tenth of the size and then the full picture. The
            // placeholder is used both when the load fails and when goods_pic is null, and
            // DiskCacheStrategy.ALL caches both the source data and the decoded result.
            Glide.with(mCtx)
                    .load(item.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
            goods_name.setText(item.goods_name);
        }
    }
}
