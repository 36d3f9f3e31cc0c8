/*
 * Hosts the login screen in one container and swaps that container between the login, register and
 * retrieve-password layouts by posting message codes to mSwitchHandler. Each swap inflates a fresh
 * layout and hands it to a matching view class. On creation it loads the saved phone number and a
 * persisted UUID, generating one if needed, registers with SysApplication and the network
 * listeners, then requests the login layout. The back key returns from register or
 * retrieve-password to login; otherwise the user must press it twice within two seconds to exit.
 * Going home starts the main activity 500 ms later and finishes this one.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.magicwindow.Session;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

public class DyActivityLoginPanelMain extends Activity implements NetBroadcastReceiver.netEventHandler {

    /**
     * Set to this activity in onCreate; the view classes cast it back to DyActivityLoginPanelMain,
     * so it must always be this activity.
     */
    Context mCtx = null;
    /**
     * Container whose children are replaced on every switch; the handler skips a switch while this
     * is still null.
     */
    RelativeLayout mLayoutRegisterMain = null;
    /**
     * DyLoginViewLogin writes the login token and employee id under these keys, and
     * loadLocalConfig reads and writes the UUID key.
     */
    public static final String DY_LOGIN_SAVING_KEY_EMPLOYEE_ID = "EmployeeId";
    public static final String DY_LOGIN_SAVING_KEY_LOGIN_TOKEN = "LoginToken";
    public static final String DY_LOGIN_SAVING_KEY_UUID = "Uuid";// 保存用户登录令牌和UUID的key

    /**
     * Codes posted by switchToView and handled by mSwitchHandler; the same value is also kept in
     * CHOOSE for back-key handling.
     */
    static final int MSG_SWITCH_TO_LAYOUT_LOGIN = 0x0201;
    static final int MSG_SWITCH_TO_LAYOUT_REGISTER = 0x0202;
    static final int MSG_SWITCH_TO_LAYOUT_RETRIEVE_PWD = 0x0203;
    static final int MSG_SWITCH_TO_LAYOUT_MAIN = 0x205;
    static final int MSG_SWITCH_TO_LAYOUT_NONE = 0x0200;

    //退出
    static final int EXIT = 0x911;
    /**
     * True from the first back press until the EXIT message arrives 2000 ms later; it is static,
     * so every instance of this activity shares it.
     */
    static boolean isEx = false;

    int mCurrentLayout = MSG_SWITCH_TO_LAYOUT_NONE;
    /**
     * Loaded from the "user_phone_number" preference; DyLoginViewLogin shows it as the phone
     * field's hint.
     */
    String mPhoneNo = "";//手机号码
    String mUuid = "";
    private TextView mTv;   //network   tv
    /**
     * Set when a switch is requested rather than when it is processed, so the back key sees the
     * target layout even if its message is still queued.
     */
    int CHOOSE = 0;


    /**
     * Created on the thread that builds the activity, so switches run there after the current
     * event returns. Each layout case clears the container, inflates the layout, adds it full size
     * and builds the helper that wires its widgets.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH_TO_LAYOUT_LOGIN:

                    //导入登录布局
                    if(mLayoutRegisterMain != null) {
                        mLayoutRegisterMain.removeAllViews();

                        // Inflating with a null parent drops the root's XML layout size, so
                        // match-parent params are set after addView to make it fill the container.
                        RelativeLayout layoutLogin = (RelativeLayout)RelativeLayout.inflate(mCtx, R.layout.dy_login_layout_login, null);

                        //使图标在背景之上
                        View tv = layoutLogin.findViewById(R.id.tv_pwdText);
                        tv.bringToFront();

                        mLayoutRegisterMain.addView(layoutLogin);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutLogin.setLayoutParams(lp);

                        // 关于登录
                        DyLoginViewLogin registerView = new DyLoginViewLogin(mCtx, layoutLogin);

                        mCurrentLayout = MSG_SWITCH_TO_LAYOUT_LOGIN;
                    }

                    break;

                case MSG_SWITCH_TO_LAYOUT_REGISTER:

                    //导入注册布局
                    if(mLayoutRegisterMain != null){
                        mLayoutRegisterMain.removeAllViews();

                        // The layout's root must be a ScrollView, or this cast throws.
                        ScrollView layoutRegister = (ScrollView) RelativeLayout.inflate(mCtx, R.layout.dy_login_layout_register, null);

                        mLayoutRegisterMain.addView(layoutRegister);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutRegister.setLayoutParams(lp);

                        // 关于注册
                        DyLoginViewRegister registerView = new DyLoginViewRegister(mCtx, layoutRegister);

                        mCurrentLayout = MSG_SWITCH_TO_LAYOUT_REGISTER;
                    }
                    break;

                case MSG_SWITCH_TO_LAYOUT_RETRIEVE_PWD:

                    //导入找回密码布局
                    if(mLayoutRegisterMain != null) {
                        mLayoutRegisterMain.removeAllViews();

                        ScrollView layoutRetrievePwd = (ScrollView) RelativeLayout.inflate(mCtx, R.layout.dy_login_layout_retrieve_pwd, null);

                        mLayoutRegisterMain.addView(layoutRetrievePwd);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutRetrievePwd.setLayoutParams(lp);

                        // 关于找回密码
                        DyLoginViewRetrievePwd registerView = new DyLoginViewRetrievePwd(mCtx, layoutRetrievePwd);

                        mCurrentLayout = MSG_SWITCH_TO_LAYOUT_RETRIEVE_PWD;
                    }
                    break;

                // Moves to the main activity; posted by DyLoginViewLogin after login or skip.
                case MSG_SWITCH_TO_LAYOUT_MAIN:

                    goHome();
                    break;

                case EXIT:
                    // 再按退出的等待时间已过
                    isEx = false;
                    break;

                default:
                    ;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉ActionBar
        mCtx = this;

        // Runs before the first switch so that mPhoneNo is ready when the login view reads it for
        // the hint.
        loadLocalConfig(mCtx);

        setContentView(R.layout.dy_login_layout_main);
        SysApplication.getInstance().addActivity(this);

        mTv = (TextView) findViewById(R.id.textView);

        // Paired with the removal in onDestroy.
        NetBroadcastReceiver.mListeners.add(this);

        mLayoutRegisterMain = (RelativeLayout) findViewById(R.id.layout_main);

        // The switch is posted, so the login layout is installed after onCreate returns;
        // mLayoutRegisterMain is already assigned by then.
        switchToView(MSG_SWITCH_TO_LAYOUT_LOGIN);
    }

    private void loadLocalConfig(Context ctx) {
        // 手机号码和Uuid
        mPhoneNo = DyUtility.loadSharedPreferencesString("user_phone_number", ctx);
        mUuid = DyUtility.loadSharedPreferencesString(DY_LOGIN_SAVING_KEY_UUID, ctx);
        // An empty stored UUID means none has been saved yet; the generated one is persisted, so
        // later launches reuse it.
        if (mUuid.equals("")) {
            mUuid = DyUtility.getUuid(ctx);
            DyUtility.saveSharedPreferencesString(DY_LOGIN_SAVING_KEY_UUID, mUuid, ctx);
        }
    }

    /**
     * 切换视图
     */
    public void switchToView(int msgId) {
        CHOOSE = msgId;
        Message msg = new Message();
        msg.what = msgId;
        mSwitchHandler.sendMessage(msg);
    }

    /**
     * 跳转主界面
     */
    public void goHome() {
        // After 500 ms the Runnable starts the main activity, and finish() takes the login screen
        // off the back stack.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(DyActivityLoginPanelMain.this, DyActivitySlmPanelMain.class);
                startActivity(intent);
                finish();
            }
        }, 500);
    }

    /**
     * 处理物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Register and retrieve-password both go back to the login form; login, main or none
            // fall through to the double-press exit.
            if (CHOOSE == MSG_SWITCH_TO_LAYOUT_REGISTER) {
                switchToView(MSG_SWITCH_TO_LAYOUT_LOGIN);
            } else if (CHOOSE == MSG_SWITCH_TO_LAYOUT_RETRIEVE_PWD) {
                switchToView(MSG_SWITCH_TO_LAYOUT_LOGIN);
            } else
                exit();

            // For back, super is not called, so the default back action never finishes the
            // activity here.
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * A press at t=0 shows the toast and schedules the EXIT reset for t=2s. A second press at
     * t=1.5s kills the process through Session and SysApplication. A press at t=2.5s finds the
     * flag already cleared and shows the toast again.
     */
    private void exit() {//退出
        if (!isEx) {
            isEx = true;
            DyToastUtils.showShort(this, "再按一次退出应用");
            Message msg = Message.obtain();
            msg.what = EXIT;
            mSwitchHandler.sendMessageDelayed(msg, 2000);
        } else {
            Session.onKillProcess();
            SysApplication.getInstance().exit();
        }
    }

    @Override
    public void onNetChange() {
        // Runs through the netEventHandler registration made in onCreate; any state other than 0
        // hides the no-network text.
        int netState = NetUtil.getNetworkState(mCtx);

        // 0 表示无网络
        if (netState == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * 结束当前activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registrations so SysApplication and the network receiver stop
        // referring to a destroyed activity.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
