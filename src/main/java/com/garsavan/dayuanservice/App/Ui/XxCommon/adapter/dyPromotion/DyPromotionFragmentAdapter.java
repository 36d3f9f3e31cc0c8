/*
 * Pages a fixed list of fragments in a ViewPager, taking each tab title from the type_name of the
 * matching DyGoodsItem.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyPromotion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;

import java.util.List;

public class DyPromotionFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragment;
    private List<DyGoodsItem> mListTitle;


    public DyPromotionFragmentAdapter(FragmentManager fm, List<Fragment> listFragment, List<DyGoodsItem> listTitle) {
        super(fm);
        this.mListFragment = listFragment;
        this.mListTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the title list, so the fragment list needs at least as many
        // entries, or getItem fails.
        return (mListTitle != null) ? mListTitle.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Because the count equals the title list's size, the modulo leaves every valid position
        // unchanged; for example, 2 of 5 stays 2.
        return mListTitle.get(position % mListTitle.size()).type_name;
    }
}
