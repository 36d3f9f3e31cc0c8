/*
 * Adds nothing to DyApplicationFragmentAdapter. The constructor passes the fragment manager, the
 * fragment list and the title list straight to it, so paging and tab titles behave exactly as in
 * that base adapter.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyServiceInfoAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyApplicationFragmentAdapter;

import java.util.List;

/**
 * 周边信息的分类页: 第i页为第i个分类的Fragment, 标题为分类名(TabLayout 取其作标签)
 */
public class DyServiceInfoFragmentAdapter extends DyApplicationFragmentAdapter {
    public DyServiceInfoFragmentAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
        super(fm, listFragment, listTitle);
    }
}
