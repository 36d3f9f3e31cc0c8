/*
 * Feeds a list of DyRequestReadWorldInfoBean items into an AdapterView. Each row uses the
 * dy_oneservice_items layout and shows a Glide-loaded picture and a title. The caller supplies the
 * list through setData, which also asks the view to redraw, and until then the adapter reports
 * zero rows. Rows are recycled with a holder stored in the view tag, so the findViewById lookups
 * run only when a row is first inflated.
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
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestReadWorldInfo;
import com.garsavan.dayuanservice.Ctlib.Utils.GlideRoundTransform;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyReadWorldAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;
    private List<DyRequestReadWorldInfo.DyRequestReadWorldInfoBean> data;

    public DyReadWorldAdapter(Context mCtx) {
        this.mCtx = mCtx;
        mInflater = LayoutInflater.from(mCtx);
    }
    public void setData(List<DyRequestReadWorldInfo.DyRequestReadWorldInfoBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before setData without failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Relies on setData having supplied a non-null list; the AdapterView only asks for
        // positions below getCount.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids follow list order rather than item identity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OneServiceHolder oneServiceHolder = null;
        if (view == null) {
            oneServiceHolder = new OneServiceHolder();
            // Reached only for a fresh row. Inflating with a null parent means the parent's layout
            // parameters are not applied to the root.
            view = mInflater.inflate(R.layout.dy_oneservice_items, null);
            oneServiceHolder.os_Image = (ImageView) view.findViewById(R.id.service_pic);
            oneServiceHolder.os_Text = (TextView) view.findViewById(R.id.service_title);
            oneServiceHolder.corner= (ImageView) view.findViewById(R.id.corner);
            view.setTag(oneServiceHolder);
        } else {
            oneServiceHolder = (OneServiceHolder) view.getTag();
        }
        // Reset on every bind, so a recycled row never shows the corner image.
        oneServiceHolder.corner.setVisibility(View.GONE);
        // Glide first shows a thumbnail at a tenth of full size and applies GlideRoundTransform
        // with argument 10. It uses the placeholder when the URL is null or the load fails, and
        // caches the transformed result on disk.
        Glide.with(mCtx).load(data.get(i).thumbnail_pic_s)
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mCtx, 10))
                .error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(oneServiceHolder.os_Image);
        oneServiceHolder.os_Text.setText(data.get(i).title);
        return view;
    }
    static class OneServiceHolder {
        ImageView os_Image;
        TextView os_Text;
        ImageView corner;
    }
}
