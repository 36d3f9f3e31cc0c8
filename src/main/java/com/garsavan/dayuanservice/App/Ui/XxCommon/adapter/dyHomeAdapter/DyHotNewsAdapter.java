/*
 * Shows a list of hot news items, each row with a rounded thumbnail, a title and a date. setData
 * replaces the list and refreshes the view. getView binds rows through a holder cached in each
 * row's tag, and the count stays 0 while no list is set.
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
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetHotNewsInfo;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyHotNewsAdapter extends BaseAdapter {

    /**
     * Null until setData runs; getCount guards against that, while getItem and getView expect the
     * list to be set.
     */
    private List<DyGetHotNewsInfo.DyGetHotNewsInfoBean> data;
    private Context mCxt;
    private LayoutInflater inflater;

    public DyHotNewsAdapter(Context context) {
        this.mCxt = context;
        inflater = LayoutInflater.from(mCxt);
    }

    public void setData(List<DyGetHotNewsInfo.DyGetHotNewsInfoBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DyHotNewsHolder dyHotNewsHolder;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            dyHotNewsHolder = new DyHotNewsHolder();
            convertView = inflater.inflate(R.layout.hotnews_items, null);
            dyHotNewsHolder.sD = (ImageView) convertView.findViewById(R.id.thumbnail_pic_s);
            dyHotNewsHolder.newInfo = (TextView) convertView.findViewById(R.id.hot_title);
            dyHotNewsHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(dyHotNewsHolder);
        } else {
            dyHotNewsHolder = (DyHotNewsHolder) convertView.getTag();
        }
        // Glide loads a 10% size preview first and applies GlideRoundTransform with the value 10.
        // It caches only the transformed result on disk and uses the placeholder on a failed load
        // or a null URL.
        Glide.with(mCxt)
                .load(data.get(position).thumbnail_pic_s)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCxt, 10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(dyHotNewsHolder.sD);

        dyHotNewsHolder.newInfo.setText(data.get(position).title);
        dyHotNewsHolder.date.setText(data.get(position).date);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter; the fields are filled once per inflated
     * row.
     */
    static class DyHotNewsHolder{
        ImageView sD;
        TextView newInfo;
        TextView date;
    }
}
