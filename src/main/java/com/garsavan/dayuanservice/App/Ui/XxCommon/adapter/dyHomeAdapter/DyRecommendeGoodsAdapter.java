/*
 * Shows DyGetRecommendedGoodsBean items in an AdapterView using the dy_recommendedgoodsitem
 * layout. Each row has a Glide-loaded goods picture, the new price after a ￥ sign and the goods
 * name. The owner hands over the list with setData, which keeps the reference and triggers a
 * redraw, and a null list shows as empty. Views are reused through the convertView pattern, with a
 * GoodsViewHolder kept in each row's tag so rebinding needs no further view lookups.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetRecommendedGoods;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyRecommendeGoodsAdapter extends BaseAdapter {

    private Context mCxt;
    private List<DyGetRecommendedGoods.DyGetRecommendedGoodsBean> data;

    private LayoutInflater inflater;

    public DyRecommendeGoodsAdapter(Context context) {
        this.mCxt = context;
        inflater = LayoutInflater.from(mCxt);
    }

    public void setData(List<DyGetRecommendedGoods.DyGetRecommendedGoodsBean> beanList) {
        this.data = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treating a null list as empty lets the adapter be set on its view before any data has
        // loaded.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only once setData has stored a non-null list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is tied to where an item sits, not to the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder goodsViewHolder = null;
        if (convertView == null) {
            goodsViewHolder = new GoodsViewHolder();
            // Inflated only when no view is offered for reuse; passing null as parent skips the
            // parent's layout parameters.
            convertView = inflater.inflate(R.layout.dy_recommendedgoodsitem, null);
            goodsViewHolder.simpleDraweeView = (ImageView) convertView.findViewById(R.id.goods_pic);
            goodsViewHolder.new_price = (TextView) convertView.findViewById(R.id.new_price);
            goodsViewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }
        // Loads a tenth-size thumbnail first and applies GlideRoundTransform with argument 10. It
        // falls back to the placeholder for a null URL or a failed load and keeps the transformed
        // image in the disk cache.
        Glide.with(mCxt).load(data.get(position).goods_pic)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCxt, 10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(goodsViewHolder.simpleDraweeView);
        String goods_price_new = data.get(position).goods_price_new;
        // No formatting is applied, so a price of "8" is displayed as "￥8".
        goodsViewHolder.new_price.setText("￥" + goods_price_new);
        goodsViewHolder.goods_name.setText(data.get(position).goods_name);
        return convertView;
    }

    static class GoodsViewHolder {
        ImageView simpleDraweeView;
        TextView new_price;
        TextView goods_name;
    }
}
