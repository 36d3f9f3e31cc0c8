/*
 * Shows a tabbed carpool screen, with each tab appearing only when its feature flag in shared
 * preferences equals "1". onCreate reads the flags, builds the layout, registers this activity
 * with SysApplication and with the static NetBroadcastReceiver listener list, and then calls
 * initView, which relies on the flags already being loaded. initView pairs titles with fragments
 * in two parallel lists and gives both to one pager adapter linked to the TabLayout. onNetChange
 * toggles a status text on network events, and onDestroy undoes both registrations made in
 * onCreate.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling.DyCarPoolingApprovalListFragment;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling.DyCarPoolingStatusListFragment;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.DyCommon;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyApplicationFragmentAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

public class DyActivityApplicationListMain extends FragmentActivity implements NetBroadcastReceiver.netEventHandler{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private TextView mTv;
    /**
     * Set to this activity in onCreate and used by the anonymous click listener and the back-key
     * handler.
     */
    Context mCtx = null;
    /**
     * Flag strings loaded in onCreate; the empty defaults are replaced before initView reads them.
     */
    String model_carPassing = "";
    String model_carPooling = "";
    String main_cooked = "";
    String main_superMarket = "";
    String main_fresh = "";


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        // Each flag comes from its own shared preferences key defined in DyCommon.
        model_carPassing= DyUtility.loadSharedPreferencesString(DyCommon.MODEL_CARPASSING,mCtx);
        model_carPooling = DyUtility.loadSharedPreferencesString(DyCommon.MODEL_CARPOOLING,mCtx);
        main_cooked = DyUtility.loadSharedPreferencesString(DyCommon.MAIN_COOKED,mCtx);
        main_superMarket = DyUtility.loadSharedPreferencesString(DyCommon.MAIN_SUPERMARKET,mCtx);
        main_fresh = DyUtility.loadSharedPreferencesString(DyCommon.FRESH,mCtx);
        setContentView(R.layout.dy_application_list_layout_main);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView);
        // Added to a static list, so it must be removed in onDestroy or the list keeps holding
        // this finished activity.
        NetBroadcastReceiver.mListeners.add(this);
        // This button only finishes the screen, unlike the hardware back key, which also opens
        // DyActivitySlmPanelMain.
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity)mCtx).finish();
            }
        });
        initView();
    }

    void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_application);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_application);
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();
        // Matches "1" exactly; any other stored value, including empty, leaves the tab out. If
        // neither flag is "1", both lists stay empty and the pager has no pages.
        if (model_carPassing.equals("1")){
            mListTitle.add("拼车申请");
            // The carPassing flag adds the carpool status list, and the carPooling flag below adds
            // the approval list.
            DyCarPoolingStatusListFragment carPassingApplyListFragment = DyCarPoolingStatusListFragment.newInstance();
            mListFragment.add(carPassingApplyListFragment);
        }
        if (model_carPooling.equals("1")){
            mListTitle.add("拼车审批");
            DyCarPoolingApprovalListFragment carPassingApprovalListFragment = DyCarPoolingApprovalListFragment.newInstance();
            mListFragment.add(carPassingApprovalListFragment);
        }

        // Titles and fragments are added in the same order, so tab i and page i refer to the same
        // item. For example, with only the second flag set, index 0 is the approval list.
        for (int i = 0; i < mListTitle.size(); i++) {

            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));
        }

        FragmentManager fm = getSupportFragmentManager();
        DyApplicationFragmentAdapter carPassingApplyListFragmentAdapter = new DyApplicationFragmentAdapter(fm,mListFragment,mListTitle);
        mViewPager.setAdapter(carPassingApplyListFragmentAdapter);
        // Links tab selection and page swipes so that each one moves the other.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens DyActivitySlmPanelMain and finishes this screen, then still passes the event
        // on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx,DyActivitySlmPanelMain.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onNetChange() {
        // State 0 shows the status text mTv; any other state hides it.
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
        // Undoes the registrations from onCreate, so neither the static listener list nor
        // SysApplication keeps this activity.
        NetBroadcastReceiver.mListeners.remove(this);
    }

}
