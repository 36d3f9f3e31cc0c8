/*
 * Sends the user's feedback text to the server under the employee id stored in shared preferences.
 * Tapping submit opens a confirmation dialog, and confirming reads the trimmed text and starts a
 * DyLgSetSuggestion request. Its callback packs the outcome into a Message with one of three what
 * codes plus string extras and posts it to mSwitchHandler, which updates the UI. The handler
 * toasts and finishes on success, shows a dialog that clears the stored login when the error code
 * is "2", or toasts a request failure. The network banner and activity registry are handled in
 * onCreate, onNetChange and onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyLgSetSuggestion;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

/**
 * @功能描述:首页界面，处理跟用户意见反馈有关的界面
 */

public class DyHomeSubmitSuggestion extends Activity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {
    /**
     * The three what codes the callback can post; the handler switches on them, so each must stay
     * distinct.
     */
    static final int SUGGESTION_MSG_ERRO = 0X650;//请求返回数据错误
    static final int SUGGESTION_MSG_OK = 0X660;//请求数据成功
    static final int SUGGESTION_HTTPREQUEST_ERRO = 0X670;//请求数据失败
    private Context mCtx;
    private Button btn_submit;//提交按钮
    private Button btn_back;//返回按钮
    private EditText edt_suggestion = null;//意见输入框
    /**
     * Bundle keys; the callback writes each key under the matching what code, and the handler
     * reads it back under the same code.
     */
    static final String SUB_OK = "subOk";
    static final String SUB_ERRO = "subFail";
    static final String HTTPREQUEST_ERRO = "errMsg";
    static final String HOME_UPADTE_RETURN_CODE = "return_code";
    private String mEmployeeId = null;
    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        SysApplication.getInstance().addActivity(this);//拥有关闭多余活动的能力
        mCtx = DyHomeSubmitSuggestion.this;
        // Read once and sent with every submission from this screen.
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        setContentView(R.layout.dy_home_suggestion_feedback);
        mTv = (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);//向监听器中添加实例
        initView();
    }

    //初始化组件
    private void initView() {
        btn_submit = (Button) findViewById(R.id.btn_sumbit_suggestion);
        btn_back = (Button) findViewById(R.id.btn_suggestion_back);
        edt_suggestion = (EditText) findViewById(R.id.edt_suggestion);
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        btn_submit.setOnClickListener(this);
        btn_back.setOnClickListener(this);

    }


    //自定义控件统一进行点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumbit_suggestion:
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("确认提交反馈意见吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read when the dialog is confirmed, not when submit
                                // was tapped. An empty box is still sent, since no length check
                                // happens here.
                                String suggestion = edt_suggestion.getText().toString().trim();
                                new DyLgSetSuggestion(mCtx, new DyRequestCallback() {
                                    @Override
                                    public void onFinished(Object obj) {
                                        // Message.obtain takes a message from the shared pool
                                        // instead of allocating a new one.
                                        Message msg = Message.obtain();
                                        Bundle b = new Bundle();
                                        if (obj != null) {
                                            DyLgSetSuggestion.DyLgSetSuggestionReturn dyLgSetSuggestionReturn = (DyLgSetSuggestion.DyLgSetSuggestionReturn) obj;
                                            // On success, the server's returnMsg becomes the toast
                                            // text.
                                            if (dyLgSetSuggestionReturn.status == true) {
                                                String returnMsg = dyLgSetSuggestionReturn.returnMsg;//获取返回的请求结果
                                                msg.what = SUGGESTION_MSG_OK;
                                                b.putString(SUB_OK, returnMsg);
                                                msg.setData(b);
                                            } else {
                                                String returnMsg = dyLgSetSuggestionReturn.returnMsg;//获取返回的请求结果
                                                // The error path also carries return_code so the
                                                // handler can pick out code "2".
                                                msg.what = SUGGESTION_MSG_ERRO;
                                                b.putString(SUB_ERRO, returnMsg);
                                                String return_code = dyLgSetSuggestionReturn.return_code;
                                                b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                                                msg.setData(b);
                                            }
                                        } else {//意见反馈请求没有返回数据
                                            // A null result means no parsed response; the fixed
                                            // text shown is set here.
                                            msg.what = SUGGESTION_HTTPREQUEST_ERRO;
                                            b.putString(HTTPREQUEST_ERRO, "请求数据返回失败！");
                                            msg.setData(b);
                                        }
                                        // The UI work is handed to mSwitchHandler, so it runs on
                                        // the handler's thread, not in this callback.
                                        mSwitchHandler.sendMessage(msg);
                                    }
                                }, mEmployeeId, suggestion);


                            }
                        })
                        .show();

                break;
            case R.id.btn_suggestion_back:
                finish();
                break;
            default:
                break;
        }
    }

    //消息队列，设置UI
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DyLogUtils.i(String.valueOf(msg.what));
            switch (msg.what) {
                case SUGGESTION_MSG_OK://用户意见反馈请求成功返回
                    Bundle return_ok = msg.getData();
                    String return_ok_data = return_ok.getString(SUB_OK);
                    DyToastUtils.showLong(mCtx, return_ok_data);
                    // Closes the screen after a successful submission; the toast stays visible
                    // after finish.
                    finish();

                    break;
                case SUGGESTION_MSG_ERRO://用户意见反馈请求返回数据错误
                    Bundle return_failday = msg.getData();
                    String failday = return_failday.getString(SUB_ERRO);
                    String return_code = return_failday.getString(HOME_UPADTE_RETURN_CODE);
                    // Only code "2" gets a response; for any other error code the message is
                    // dropped and nothing is shown.
                    if (return_code.equals("2")) {
                        new AlertDialog.Builder(mCtx)
                                .setTitle("溫馨提示")
                                .setIcon(R.drawable.girl)
                                .setMessage(failday)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    // Clears tagAlias, the employee id and the password before
                                    // opening DyStartActivity; unlike the other screens' dialogs,
                                    // this one does not reset the JPush alias.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                                        // Called after DyStartActivity has been started, so the
                                        // start screen is already queued when SysApplication's
                                        // exit runs.
                                        SysApplication.getInstance().exit();
                                    }
                                }).show();
                    }

                    break;
                case SUGGESTION_HTTPREQUEST_ERRO://请求数据失败
                    Bundle return_failnohttp = msg.getData();
                    String failno = return_failnohttp.getString(HTTPREQUEST_ERRO);
                    DyToastUtils.showShort(mCtx, failno);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onNetChange() {
        // A network state of 0 shows the banner; any other value hides it.
        if (NetUtil.getNetworkState(this) ==0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registry and listener additions made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);//不再监听
    }
}
