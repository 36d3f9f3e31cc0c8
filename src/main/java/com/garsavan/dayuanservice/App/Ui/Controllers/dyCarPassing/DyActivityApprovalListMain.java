/*
 * Shows a tabbed screen for visitor car entries: an application list is always shown, plus an
 * approval list when the approval flag in shared preferences equals "1". onCreate loads that flag,
 * builds the layout and registers with SysApplication and the static NetBroadcastReceiver listener
 * list. It then builds the pager in initView and may jump to a page chosen by the "brocast" intent
 * extra. onNetChange toggles a status text, and onDestroy removes both registrations.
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
import android.widget.ImageView;
import android.widget.TextView;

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

public class DyActivityApprovalListMain extends FragmentActivity implements NetBroadcastReceiver.netEventHandler{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private TextView mTv;
    Context mCtx = null;
    /**
     * Despite its name, this holds the value stored under DyCommon.CARPASSING_APPROVAL, read in
     * onCreate.
     */
    String model_carPooling = "";
    ImageView scan_car;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        model_carPooling = DyUtility.loadSharedPreferencesString(DyCommon.CARPASSING_APPROVAL,mCtx);
        setContentView(R.layout.dy_approval_list_layout_main);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView);
        scan_car = (ImageView)findViewById(R.id.scan_car);
        // Static list, paired with the remove call in onDestroy.
        NetBroadcastReceiver.mListeners.add(this);
        // This button only finishes the screen, while the hardware back key also opens
        // DyActivitySlmPanelMain.
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity)mCtx).finish();
            }
        });
        // Read before initView but applied after it, because mViewPager is only assigned inside
        // initView.
        String brocast =getIntent().getStringExtra("brocast");
        initView();
        // "carproval" selects the approval page at index 1 and "carStutasList" the application
        // page at index 0. Null or any other value leaves the pager on its first page. With the
        // flag off there is only one page, and ViewPager clamps index 1 down to 0.
        if (brocast !=null && brocast.equals("carproval")){
            mViewPager.setCurrentItem(1);
        }else if (brocast !=null && brocast.equals("carStutasList")){
            mViewPager.setCurrentItem(0);
        }

    }

    void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_approval);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_approval);
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();
        // A flag of "1" gives two tabs, application then approval; any other value gives only the
        // application tab. Either way, index 0 is the application list.
        if (model_carPooling.equals("1")){
            mListTitle.add("访车申入");
            mListTitle.add("访车审批");
            DyCarpassingApplyListFragment carPassingApplyListFragment = DyCarpassingApplyListFragment.newInstance();
            mListFragment.add(carPassingApplyListFragment);
            DyCarpassingApprovalListFragment carPassingApprovalListFragment = DyCarpassingApprovalListFragment.newInstance();
            mListFragment.add(carPassingApprovalListFragment);
        }else {
            mListTitle.add("访车申入");
            DyCarpassingApplyListFragment carPassingApplyListFragment = DyCarpassingApplyListFragment.newInstance();
            mListFragment.add(carPassingApplyListFragment);
        }

        // Tabs follow mListTitle order, which matches mListFragment, so tab i and page i agree.
        for (int i = 0; i < mListTitle.size(); i++) {

            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));
        }

        FragmentManager fm = getSupportFragmentManager();
        DyApplicationFragmentAdapter carPassingApprovalListFragmentAdapter = new DyApplicationFragmentAdapter(fm,mListFragment,mListTitle);
        mViewPager.setAdapter(carPassingApprovalListFragmentAdapter);
        // Links tab selection and page swipes in both directions.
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
        // State 0 shows mTv; any other state hides it.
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
        // Paired with the two registrations made in onCreate.
        NetBroadcastReceiver.mListeners.remove(this);
    }


}
