/*
 * Forwards the fragment manager, the fragment list and the title list to
 * DyApplicationFragmentAdapter unchanged; all paging behaviour comes from that parent.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyApplicationFragmentAdapter;

import java.util.List;

/**
 * “我的订单”各状态页；标题用于 TabLayout.setupWithViewPager 生成的标签。
 */
public class MarketPagerAdapter extends DyApplicationFragmentAdapter {
    public MarketPagerAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
        super(fm, listFragment, listTitle);
    }
}
