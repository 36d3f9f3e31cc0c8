/*
 * Shows the goods of an order as rows, each with a picture, the name and a "price x count" line.
 * The list and a type flag arrive together through setDataList. Only type 1 affects the
 * cooked_yuyue label: it shows for goods_type 4 and hides for other goods. setDataList does not
 * notify the list, so the caller must refresh the view after setting data.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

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

public class DyAddOrderAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    private ArrayList<DyGoodsItem> dataList;
    /**
     * Only the value 1 changes how rows are drawn, in bindData.
     */
    private int type;
    public DyAddOrderAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    /**
     * Stores the list by reference and does not call notifyDataSetChanged.
     */
    public void setDataList(ArrayList<DyGoodsItem> list,int type) {
        dataList = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before any data is set.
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ItemViewHolder itemViewHolder;
        if (convertView == null) {
           // The parent is passed so layout params apply, and false keeps the row from being
           // attached twice.
           convertView = mInflater.inflate(R.layout.dy_item_addorder,viewGroup, false);
           itemViewHolder = new ItemViewHolder(convertView);
           convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // 获取数据
        final DyGoodsItem item = dataList.get(position);
        itemViewHolder.bindData(item);
        return convertView;
    }

    /**
     * A non-static inner class, so bindData reads the adapter's type and mCtx directly.
     */
    private class ItemViewHolder {

        private TextView price;

        private ImageView img;

        private TextView goods_name;

        private TextView cooked_yuyue;



        public ItemViewHolder(View itemView) {
            price = (TextView) itemView.findViewById(R.id.tv_order_price);
            img = (ImageView) itemView.findViewById(R.id.img_order);
            goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            cooked_yuyue = (TextView) itemView.findViewById(R.id.cooked_yuyue);
        }

        public void bindData(DyGoodsItem info) {
            // For other types the label's visibility is left as the layout or an earlier bind set
            // it.
            if (type == 1){
                if (info.goods_type == 4){
                    cooked_yuyue.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the label's space, so rows stay the same
                    // height.
                    cooked_yuyue.setVisibility(View.INVISIBLE);
                }
            }
            int count = info.goods_count;
            // E.g. a price that prints as 12.5 with goods_count 3 gives "12.5 x 3".
            price.setText(info.goods_price_new + " x " + count);
            //加载图片
            Glide.with(mCtx)
                    .load(info.goods_pic)
                    .thumbnail(0.1f)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);
            goods_name.setText(info.goods_name);
        }
    }
}
