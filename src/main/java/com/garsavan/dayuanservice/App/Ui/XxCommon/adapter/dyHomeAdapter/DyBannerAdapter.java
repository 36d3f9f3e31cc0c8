/*
 * Feeds a ViewPager with one page per banner. setData stores the list and its count and notifies
 * the pager. instantiateItem inflates an image page that loads the banner picture and opens the
 * promotion web page on tap, and destroyItem removes that page again. The page view is itself the
 * key object, which is why isViewFromObject compares by identity. getCount is 0 until setData
 * runs, so no page is built before there is data.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestBanner;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.DyPromotionWebViewActivity;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyBannerAdapter extends PagerAdapter {

    private Context mCtx;
    /**
     * Kept in step with mListBanner by setData and used both as the page count and as the modulus
     * in instantiateItem.
     */
    private int mBannerSize = 0;
    private List<DyRequestBanner.DyBannerBean> mListBanner;

    public DyBannerAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * listBanner must be non-null because its size is read at once.
     */
    public void setData(List<DyRequestBanner.DyBannerBean> listBanner) {
        mListBanner = listBanner;
        mBannerSize = mListBanner.size();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Since getCount equals mBannerSize, positions run from 0 to size minus one and the modulo
        // leaves them unchanged. For example, 3 banners and position 2 give index 2.
        int i = position % mBannerSize;
        DyUtility.loadSharedPreferencesString("model_superMarket", mCtx);
        DyUtility.loadSharedPreferencesString("model_cooked", mCtx);
        DyUtility.loadSharedPreferencesString("model_fresh", mCtx);

        View view = LayoutInflater.from(mCtx).inflate(R.layout.dy_img_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Neither the disk nor the memory cache is used, so the picture is fetched again each time
        // a page is built.
        Glide.with(mCtx)
                .load(mListBanner.get(i).bannerUrl)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(image);

        DyRequestBanner.DyBannerBean dyBannerBean = mListBanner.get(i);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A tap on a banner without a redirect_url does nothing. With one, the web page
                // opens only when the network is connected, otherwise a short no-network toast
                // appears. The promotion id travels as the bannerId extra.
                if (dyBannerBean.redirect_url!=null&&!dyBannerBean.redirect_url.equals("")){
                    if (DyNetUtils.isConnected(mCtx)) {
                        intent.putExtra("redirect_url",dyBannerBean.redirect_url);
                        intent.putExtra("bannerId",dyBannerBean.promotion_id);
                        intent.setClass(mCtx,DyPromotionWebViewActivity.class);
                        mCtx.startActivity(intent);
                    }else {
                        DyToastUtils.showShort(mCtx, mCtx.getString(R.string.nonet));
                    }
                }
            }
        });
        // The pager expects instantiateItem to add the page to the container itself before
        // returning it.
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
        return view == object;
    }
}
