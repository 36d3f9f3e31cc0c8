/*
 * Shows DyGetRecommendedCookedBean items as rows of the dy_recommendedgoodsitem layout. Each row
 * has a Glide-loaded picture, a price prefixed with the ￥ sign and a name. setData replaces the
 * stored list reference and asks the AdapterView to redraw, and with no list the adapter reports
 * zero rows. Each row view keeps a GoodsViewHolder in its tag, so a recycled view skips the
 * lookups and is only rebound to the item at its new position.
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
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetRecommendedCooked;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyRecommendeCookedAdapter extends BaseAdapter {

    private Context mCxt;
    private List<DyGetRecommendedCooked.DyGetRecommendedCookedBean> data;

    private LayoutInflater inflater;

    public DyRecommendeCookedAdapter(Context context) {
        this.mCxt = context;
        inflater = LayoutInflater.from(mCxt);
    }

    public void setData(List<DyGetRecommendedCooked.DyGetRecommendedCookedBean> beanList) {
        this.data = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData, or after it is given null, the view shows no rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Needs the non-null list supplied through setData.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change whenever setData reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder goodsViewHolder = null;
        if (convertView == null) {
            goodsViewHolder = new GoodsViewHolder();
            // Only new rows are inflated. The null parent keeps the root from taking layout
            // parameters from the list.
            convertView = inflater.inflate(R.layout.dy_recommendedgoodsitem, null);
            goodsViewHolder.simpleDraweeView = (ImageView) convertView.findViewById(R.id.goods_pic);
            goodsViewHolder.new_price = (TextView) convertView.findViewById(R.id.new_price);
            goodsViewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }
        // The picture appears first as a tenth-size thumbnail and is passed through
        // GlideRoundTransform with argument 10. A null URL or a failed load shows the placeholder,
        // and the transformed result is cached on disk.
        Glide.with(mCxt).load(data.get(position).goods_pic)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCxt, 10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(goodsViewHolder.simpleDraweeView);
        String goods_price_new = data.get(position).goods_price_new;
        // The price string is used as given with no number formatting; for example, "12.50" is
        // shown as "￥12.50".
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
