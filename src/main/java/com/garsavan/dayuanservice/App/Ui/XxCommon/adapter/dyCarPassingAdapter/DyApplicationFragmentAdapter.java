/*
 * Pager adapter that serves fragments from a list by position and titles from a parallel list.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DyApplicationFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment>mListFragment;
    private List<String>mListTitle;
    public DyApplicationFragmentAdapter(FragmentManager fm, List<Fragment> listFragment,List<String>listTitle) {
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
        // The page count comes from the titles, not the fragments, so the fragment list must have
        // at least as many entries.
        return mListTitle != null ? mListTitle.size() : 0;
    }

    /**
     * 获取标题
     *
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The position is wrapped by the title count; for example, position 4 with 3 titles gives
        // title 1.
        return mListTitle.get(position % mListTitle.size());
    }
}
