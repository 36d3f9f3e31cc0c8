/*
 * Lists one-stop service entries as rows with a rounded image and a title. The list is passed once
 * to the constructor and there is no setter. The rows therefore reflect whatever that list holds
 * when the view asks for them. Rows are recycled through a holder kept in each row's tag.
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
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyOneServiceBean;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

/**
 * 一站服务适配器
 */
public class DyOneStopServiceAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    private List<DyOneServiceBean> data;

    public DyOneStopServiceAdapter(Context ctx, List<DyOneServiceBean> data) {
        mCtx = ctx;
        this.data = data;
        mInflater = LayoutInflater.from(mCtx);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getView and getItem are not reached for it.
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
        OneServiceHolder oneServiceHolder;
        // New rows are inflated with a null parent and their views looked up once; recycled rows
        // reuse the cached holder.
        if (convertView == null) {
            oneServiceHolder = new OneServiceHolder();
            convertView = mInflater.inflate(R.layout.dy_oneservice_items, null);
            oneServiceHolder.os_Image = (ImageView) convertView.findViewById(R.id.service_pic);
            oneServiceHolder.os_Text = (TextView) convertView.findViewById(R.id.service_title);
            convertView.setTag(oneServiceHolder);
        }else {
            oneServiceHolder = (OneServiceHolder) convertView.getTag();
        }
        // Loading matches the hot news thumbnails: a 10% preview first, GlideRoundTransform with
        // the value 10, disk caching of the transformed result, and the placeholder on an error or
        // a null image.
        Glide.with(mCtx)
                .load(data.get(position).oS_Image)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCtx, 10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(oneServiceHolder.os_Image);
        oneServiceHolder.os_Text.setText(data.get(position).oS_Text);
        return convertView;
    }
    /**
     * Static holder for the two views bound on each row.
     */
    static class OneServiceHolder{
        ImageView os_Image;
        TextView os_Text;
    }
}
