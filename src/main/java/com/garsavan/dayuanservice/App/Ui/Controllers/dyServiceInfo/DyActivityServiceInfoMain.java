/*
 * Builds its tabs from data fetched from the server: at start it requests the service-type list
 * for the employee id stored in shared preferences. It then creates one titled tab and one
 * DyServiceInfoFragment per returned type, keyed by the type's numeric id. When the result is
 * null, an error message goes to mSwitchHandler, which shows it as a toast. A return code of "2"
 * instead opens a dialog that clears the push alias and the saved credentials, then starts
 * DyStartActivity. The network listener registration and the SysApplication registration made in
 * onCreate are both undone in onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyServiceInfoModel.DyRequestServiceInfoType;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyServiceInfoAdapter.DyServiceInfoFragmentAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公服配置
 */
public class DyActivityServiceInfoMain extends FragmentActivity implements NetBroadcastReceiver.netEventHandler{
    Context mCtx = null;
    /**
     * This is the only what-code mSwitchHandler acts on, and the error text travels in the message
     * bundle under MSG_KEY_ERR.
     */
    static final int SERVICE_INFO_TYPE_MSG_ERR_HTTP_REQUEST_RETURN =1040;
    static final String MSG_KEY_ERR = "errMsg";
    private TextView mTv;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mListTitle;
    private List<Fragment> mListFragment;
    /**
     * 请求服务类型的结果处理
     */
    Handler mSwitchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A successful request still sends a Message with the default what of 0, which matches
            // no case, so nothing is shown.
            switch (msg.what) {
                case SERVICE_INFO_TYPE_MSG_ERR_HTTP_REQUEST_RETURN:
                    String msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        mCtx = this;
        setContentView(R.layout.dy_service_info_layout_main);
        SysApplication.getInstance().addActivity(this);
        mTv= (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentActivity activity = (FragmentActivity)mCtx;
                activity.finish();
            }
        });
        // Until this request succeeds with a non-empty list, the tab layout and pager stay empty
        // and have no adapter.
        requestServiceType();
    }
    private void requestServiceType() {
        // This is the same key that showLoginOut clears, so after logging out a later request
        // would run without a stored id.
        String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId",mCtx);
        new DyRequestServiceInfoType(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if(obj != null) {
                    DyRequestServiceInfoType.DyServiceInfoTypeReturn serviceInfoTypeReturn= (DyRequestServiceInfoType.DyServiceInfoTypeReturn) obj;
                    // For code "2" the method returns early, so no message reaches the handler and
                    // only the dialog is shown.
                    if(serviceInfoTypeReturn.return_code.equals("2")){
                        showLoginOut();
                        return;
                    }
                    // An empty list builds no tabs, but it still falls through and sends the no-op
                    // message.
                    if (serviceInfoTypeReturn.listServiceInfoType.size() > 0) {
                        initView(serviceInfoTypeReturn.listServiceInfoType);
                    }
                }else{
                    msg.what = SERVICE_INFO_TYPE_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId);
    }
    //显示登录异常
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alias is set to an empty string, and then the stored id and password
                        // are removed before the start screen opens.
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }
    void initView(List<DyRequestServiceInfoType.DyServiceInfoTypeBean> listServiceInfoType) {
        mTabLayout = (TabLayout) findViewById(R.id.tab_service_info);
        mViewPager = (ViewPager)findViewById(R.id.viewpager_server_info);
        mListTitle = new ArrayList<>();
        mListFragment = new ArrayList<>();

        for (int i = 0; i < listServiceInfoType.size(); i++) {
            // Each title and its fragment are added in the same iteration, so index i of both
            // lists refers to the same service type, as the adapter expects.
            mListTitle.add(listServiceInfoType.get(i).serviceType);
            // typeId arrives as a string, and a value that does not parse as an int throws
            // NumberFormatException here, which stops tab construction.
            DyServiceInfoFragment serviceInfoFragment = DyServiceInfoFragment.newInstance(Integer.parseInt(listServiceInfoType.get(i).typeId));
            mListFragment.add(serviceInfoFragment);
        }
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < mListTitle.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mListTitle.get(i)));
        }

        FragmentManager fm = getSupportFragmentManager();
        DyServiceInfoFragmentAdapter dyServiceInfoFragmentAdapter = new DyServiceInfoFragmentAdapter(fm, mListFragment, mListTitle);
        mViewPager.setAdapter(dyServiceInfoFragmentAdapter);
        // This call replaces the tabs added above with tabs generated from the adapter, so the
        // adapter's titles are what appear on screen.
        mTabLayout.setupWithViewPager(mViewPager);
    }
    /**
     * 重写onNetChange
     */
    @Override
    public void onNetChange() {
        // A state of 0 makes the network notice visible, and any other state hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both unregistrations mirror onCreate, so the static listener list no longer holds this
        // activity.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
