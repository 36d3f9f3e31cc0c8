/*
 * Application entry point. onCreate stores the application context for static access and sets up
 * crash handling and the share, push and analytics SDKs. It then records the current network
 * state, registers a receiver for connectivity changes, and starts the local database and session
 * tracking. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.global;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.magicwindow.Session;
import cn.sharesdk.framework.ShareSDK;

import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.DyCrashHandler;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.tendcloud.tenddata.TCAgent;

import org.litepal.LitePal;

public class MyApp extends Application {

    /**
     * Network state snapshot taken by initData during onCreate.
     */
    public static int mNetWorkState;
    /**
     * Set in onCreate; getContext returns null if called earlier.
     */
    private static Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        //初始化奔溃管理
        DyCrashHandler crashHandler = DyCrashHandler.getInstance();
        crashHandler.init(this);
        ShareSDK.initSDK(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);

        // Runs after the SDK setup but before the connectivity receiver is registered, so a
        // starting state exists before any change event arrives.
        initData();
        // 网络变化时通知 NetBroadcastReceiver 的监听者
        registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

       LitePal.initialize(this);

        // 自动管理 session
        Session.setAutoSession(this);

    }

    public void initData() {
        // NetUtil computes the state code from this application's context.
        mNetWorkState = NetUtil.getNetworkState(this);

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    public static Context getContext(){

        return mContext;

    }

}
