/*
 * Hosts two tabs in a ViewPager linked to a TabLayout: the car pooling list and the user's
 * published records. It also has a back button and an add button, and the add button opens
 * DyActivityNewCarPooling. The activity registers itself with NetBroadcastReceiver.mListeners and
 * SysApplication in onCreate and removes itself from both in onDestroy. While registered,
 * onNetChange shows or hides the network banner mTv.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyApplicationFragmentAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 　汽车列表与申请记录
 */

public class DyActivityCarPooling extends FragmentActivity implements NetBroadcastReceiver.netEventHandler{
    //获取当前Context对象
    Context mCtx = null;
    //申请记录
    private TabLayout mTabLayout;
    //Fragment View
    private ViewPager mViewPager;
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private TextView mTv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //获取当前Context
        mCtx = DyActivityCarPooling.this;
        setContentView(R.layout.dy_carpooling_layout_application_list);
        mTv = (TextView) findViewById(R.id.textView_net);
        // This registration is undone in onDestroy. mTv is looked up first because onNetChange
        // uses it.
        NetBroadcastReceiver.mListeners.add(this);
        SysApplication.getInstance().addActivity(this);
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = (FragmentActivity) mCtx;
                activity.finish();
            }
        });
        Button btnApply = (Button)findViewById(R.id.btn_add);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(mCtx, DyActivityNewCarPooling.class);
                startActivity(intent);
            }
        });
        initView();
    }
    private  void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_application);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_application);
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();
        // Titles and fragments are added in the same order, so title i labels fragment i in the
        // adapter.
        mListTitle.add("申请拼车");
        mListTitle.add("发布记录");

        DyFragmentCarPoolingList dyFragmentCarPoolingList=DyFragmentCarPoolingList.newInstance();
        mListFragment.add(dyFragmentCarPoolingList);

        DyFragmentMyApplyCarPooling dyFragmentMyApplyCarPooling=DyFragmentMyApplyCarPooling.newInstance();
        mListFragment.add(dyFragmentMyApplyCarPooling);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < mListTitle.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));
        }

        FragmentManager fm = getSupportFragmentManager();
        DyApplicationFragmentAdapter carPassingApplyListFragmentAdapter = new DyApplicationFragmentAdapter(fm, mListFragment, mListTitle);
        mViewPager.setAdapter(carPassingApplyListFragmentAdapter);
        // Called after the adapter is set, so tab selection and page swipes stay in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * 网络状态监听
     */
    @Override
    public void onNetChange() {
        // The banner is shown when NetUtil.getNetworkState returns 0 and hidden for any other
        // value.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registrations in onCreate, so the static listener list and SysApplication
        // no longer hold this destroyed activity.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }


}
