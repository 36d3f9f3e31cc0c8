/*
 * Supplies a ViewPager with one headline page per news entry. Tapping a headline opens
 * DyWebViewActivity with the entry's newsUrl and a fixed page title. Pages are the keys the pager
 * tracks, so isViewFromObject compares by identity and destroyItem removes the same view.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestNews;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyWebViewActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyNewsAdapter extends PagerAdapter {

    private Context mCtx;
    private int mBannerSize = 0;
    private List<DyRequestNews.DyNewsBean> mListBanner;

    public DyNewsAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * listBanner must be non-null. Only the list and its size are stored; no notifyDataSetChanged
     * call is made here.
     */
    public void setData(List<DyRequestNews.DyNewsBean> listBanner) {
        mListBanner = listBanner;
        mBannerSize = mListBanner.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions stay below mBannerSize because that is the count, so the modulo keeps the
        // index unchanged. For example, 4 headlines and position 3 give index 3.
        int i = position % mBannerSize;
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_headline, container, false);
        TextView textView = view.findViewById(R.id.tvContext);

        DyRequestNews.DyNewsBean dyNewsBean = mListBanner.get(i);
        textView.setText(dyNewsBean.newsTitle);
        // Only the text view takes clicks, not the whole page.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, DyWebViewActivity.class);
                intent.putExtra("newsUrl",dyNewsBean.newsUrl);
                intent.putExtra("title","大唐动态");
                mCtx.startActivity(intent);
            }
        });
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
