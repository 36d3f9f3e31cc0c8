/*
 * Shows three record lists (borrowing, moving out, and moving along with someone) as swipeable
 * tabs, each backed by its own fragment in a ViewPager. onCreate registers the screen with
 * SysApplication and with NetBroadcastReceiver's shared static listener list. onDestroy removes
 * both registrations, so the two calls must stay paired. The on-screen back button and the
 * hardware back key share the same path: they start DyResidenceActivity, finish this screen, and
 * apply a zoom transition. A network-change callback shows or hides a banner view.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyApplicationFragmentAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

public class DyResidenceHistoryActivity extends FragmentActivity implements NetBroadcastReceiver.netEventHandler {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mListTitle;
    private List<Fragment> mListFragment;

    Context mCtx = null;
    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        setContentView(R.layout.activity_dy_emigrant_history);
        SysApplication.getInstance().addActivity(this);
        // The listener list is static and outlives this activity, so the matching remove in
        // onDestroy is what stops onNetChange from reaching a destroyed screen.
        NetBroadcastReceiver.mListeners.add(this);
        mTv = (TextView) findViewById(R.id.textView);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back explicitly launches DyResidenceActivity before finishing, instead of only
                // finishing and relying on the back stack.
                startActivity(new Intent(mCtx, DyResidenceActivity.class));
                finish();
                // Build.VERSION.SDK is a string, so it is parsed to an int, and the custom
                // animation is applied only when that level is above 5.
                if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            }
        });
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back duplicates the button handler; every other key is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx, DyResidenceActivity.class));
            finish();
            if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
        // False is returned for every key, the back key included, so the event is reported as not
        // consumed.
        return false;
    }


    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_approval);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_approval);
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();

        // The titles are index-paired with the fragments added below, so the titles and fragments
        // must be added in the same order.
        mListTitle.add("借用记录");
        mListTitle.add("迁出记录");
        mListTitle.add("随迁记录");
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < mListTitle.size(); i++) {
            // These hand-made tabs are temporary, because setupWithViewPager at the end removes
            // them and rebuilds the tabs from the pager's adapter.
            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));

        }
        DyBorrowHistoryFragment borrowHistoryFragment = DyBorrowHistoryFragment.newInstance();
        DyQuitHistoryFragment quitHistoryFragment = DyQuitHistoryFragment.newInstance();
        DyFamilyHistoryFragment dyFamilyHistoryFragment = DyFamilyHistoryFragment.newInstance();
        mListFragment.add(borrowHistoryFragment);
        mListFragment.add(quitHistoryFragment);
        mListFragment.add(dyFamilyHistoryFragment);
        FragmentManager fm = getSupportFragmentManager();
        DyApplicationFragmentAdapter carPassingApprovalListFragmentAdapter = new DyApplicationFragmentAdapter(fm,mListFragment,mListTitle);
        mViewPager.setAdapter(carPassingApprovalListFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * 重写onNetChange
     */
    @Override
    public void onNetChange() {
        // A network state of 0 shows the banner, and any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }

}
