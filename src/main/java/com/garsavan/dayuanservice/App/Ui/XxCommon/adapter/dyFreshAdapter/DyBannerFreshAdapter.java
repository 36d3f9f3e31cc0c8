/*
 * Feeds a ViewPager banner with one image page per drawable resource id. setData stores the id
 * list and its size, then notifies the pager. instantiateItem inflates a page, loads the image
 * with Glide and adds the page to the container, and destroyItem removes that same view.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyFreshAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyBannerFreshAdapter extends PagerAdapter {

    private Context mCtx;
    /**
     * Cached list size that getCount reports. It stays 0 until setData runs, so the pager creates
     * no pages before then.
     */
    private int mBannerSize = 0;
    private List<Integer> mListBanner;

    public DyBannerFreshAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public void setData(List<Integer> listBanner) {
        this.mListBanner = listBanner;
        this.mBannerSize = mListBanner.size();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Folds the position back into the list range; for example, position 7 with 3 banners
        // loads index 1.
        position = position % mBannerSize;
        View view = LayoutInflater.from(mCtx).
                inflate(R.layout.dy_img_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Glide.with(mCtx).load(mListBanner.get(position)).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).centerCrop().into(image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mBannerSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough.
        return view == object;
    }

}
