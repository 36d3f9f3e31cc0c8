/*
 * Shows an order screen with five tabs, each a fragment in a ViewPager, under a title that opens a
 * dropdown grid of shops. The shop list is requested with the stored employee id, and the reply is
 * loaded into a PopAdapter. Picking a shop comes back through getBtnBuild, which puts the shop
 * name in the title and posts the shop bean as a sticky EventBus event. A "type" extra in the
 * starting intent is also posted as a sticky bean that carries only a shop id. The activity joins
 * SysApplication and the NetBroadcastReceiver listener list in onCreate and leaves both in
 * onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyGetShopListApi;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.MarketListBean;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.MarketPagerAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.PopAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 电商订单
 */

public class DyMarketOrderActivity extends FragmentActivity implements NetBroadcastReceiver.netEventHandler, PopAdapter.BtnChoice {
    /**
     * Holds this activity once onCreate runs; the back button casts it back to FragmentActivity to
     * finish it.
     */
    Context mCtx = null;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<String> mListTitle;
    private List<Fragment> mListFragment;
    /**
     * Stays empty until onCreate reads the "EmployeeId" preference; it is then sent with the shop
     * list request.
     */
    String employeeId = "";//账号
    private TextView mTv, viewText_title;
    RelativeLayout sublayout_title_approval_list;
    ImageView arrows;
    private GridView pop_GridView;
    /**
     * A new popup is built on every call to showPopupListview, so this field refers to the one
     * shown most recently.
     */
    PopupWindow popupWindow;
    private PopAdapter mPopAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because requestWindowFeature throws
        // once content has been set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        mCtx = this;
        setContentView(R.layout.dy_approval_list_layout_main);
        SysApplication.getInstance().addActivity(this);
        // This adds the activity to a static list, and onDestroy removes it so network changes no
        // longer reach a destroyed screen.
        NetBroadcastReceiver.mListeners.add(this);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        mTv = (TextView) findViewById(R.id.textView);
        viewText_title = (TextView) findViewById(R.id.viewText_title);
        arrows = (ImageView) findViewById(R.id.arrows);
        arrows.setVisibility(View.VISIBLE);
        viewText_title.setText("我的订单");
        sublayout_title_approval_list = (RelativeLayout) findViewById(R.id.sublayout_title_approval_list);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = (FragmentActivity) mCtx;
                activity.finish();
            }
        });
        // The adapter and its choice callback are set up before initView, because the shop request
        // started there writes its result into mPopAdapter.
        mPopAdapter = new PopAdapter(DyMarketOrderActivity.this);
        mPopAdapter.setBtnChoice(this);
        viewText_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupListview();
            }
        });
        initView();
        // The "type" extra is used as a shop id, and a sticky post lets subscribers that register
        // later still get it.
        if (getIntent().getStringExtra("type") != null) {
            MarketListBean.ListBean listBean = new MarketListBean.ListBean();
            listBean.setShop_id(getIntent().getStringExtra("type"));
            EventBus.getDefault().postSticky(listBean);
        }
    }

    /**
     * The window is dimmed to alpha 0.4 while the popup is open, and the dismiss listener sets it
     * back to 1. A fresh view and grid are inflated on each call, but they reuse the same adapter
     * and its data.
     */
    public void showPopupListview() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_show_layout, null);
        pop_GridView = (GridView) v.findViewById(R.id.pop_GridView);
        popupWindow = new PopupWindow();
        // 设置宽、高 凭自己的需求自己改
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 产生背景变暗效果
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = (float) 0.4;
        getWindow().setAttributes(lp);
        popupWindow.setContentView(v);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps above the top of my_pop_layout close the popup. For example, with the top
                // at 120 px, a release at y = 50 dismisses it and a release at y = 200 does not.
                // Every touch is consumed by returning true.
                int height = v.findViewById(R.id.my_pop_layout).getTop();
                int y = (int) event.getY();
                // 点击弹出内容上方的区域时关闭
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // 为弹出框的OnDismissListener事件设置监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // true设置点击外部可以消失
        popupWindow.setOutsideTouchable(true);

        // PopupWindow handles outside touches and the back key only when it has a background
        // drawable on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The arrow points down while the list is open; getBtnBuild turns it up after a shop is
        // chosen.
        arrows.setImageResource(R.drawable.dy_delivery_down);
        pop_GridView.setAdapter(mPopAdapter);
        popupWindow.showAsDropDown(sublayout_title_approval_list);

    }

    /**
     * Titles and fragments are matched by list index, so the nth title names the nth fragment and
     * the two lists must be kept in the same order and length.
     */
    void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_approval);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_approval);
        //为TabLayout添加tab名称
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();
        mListTitle.add("待配送");
        mListTitle.add("已出库");
        mListTitle.add("配送中");
        mListTitle.add("已完成");
        mListTitle.add("已取消");

        DyMDFragment mcFragment = DyMDFragment.newInstance();
        mListFragment.add(mcFragment);
        DyMYCFragment mErrorFragment = DyMYCFragment.newInstance();
        mListFragment.add(mErrorFragment);
        DyMYFragment mIgnoredFragment = DyMYFragment.newInstance();
        mListFragment.add(mIgnoredFragment);
        DyMWFragment mwFragment = DyMWFragment.newInstance();
        mListFragment.add(mwFragment);
        DyMYQragment mYQragment = DyMYQragment.newInstance();
        mListFragment.add(mYQragment);

        for (int i = 0; i < mListTitle.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));
        }
        FragmentManager fm = getSupportFragmentManager();
        MarketPagerAdapter orderAdapter = new MarketPagerAdapter(fm, mListFragment, mListTitle);
        mViewPager.setAdapter(orderAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A null result counts as failure and shows a toast. Otherwise the result is cast to
        // DyGetShopListReturn and its shop list fills the popup grid.
        new DyGetShopListApi(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyGetShopListApi.DyGetShopListReturn bean = (DyGetShopListApi.DyGetShopListReturn) obj;
                    mPopAdapter.setData(bean.mMarketBean.getList());
                } else {
                    DyToastUtils.showShort(mCtx, "获取电商列表失败，请稍后重试");
                }
            }
        }, employeeId, "大唐超市", "3");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main panel activity and closes this one, and the key still goes on to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx, DyActivitySlmPanelMain.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows the mTv banner, and any other value hides it.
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

    @Override
    public void getBtnBuild(MarketListBean.ListBean buildNo) {
        // A null choice is ignored. Otherwise the shop name goes in the title, and the sticky post
        // replaces any earlier sticky ListBean, since EventBus keeps one sticky event per type.
        if (buildNo != null) {
            viewText_title.setText(buildNo.getShop_name());
            EventBus.getDefault().postSticky(buildNo);
            arrows.setImageResource(R.drawable.dy_delivery_up);
            popupWindow.dismiss();
        }
    }
}
