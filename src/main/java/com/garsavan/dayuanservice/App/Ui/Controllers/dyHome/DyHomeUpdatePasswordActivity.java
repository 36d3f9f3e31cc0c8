/*
 * Lets the user change the login password. Three fields hold the old, new and confirm passwords,
 * and each has a checkbox that shows or masks its text. onClick trims the inputs and checks them
 * locally, then either posts an input-error message or asks for confirmation before sending
 * DyRequestLgModifyPassword with the stored EmployeeId and both passwords passed through
 * DyEncrypt.Md5. The request callback wraps the result in a Message for mSwitchHandler, which
 * shows toasts or dialogs; on success, or on failure with return code "2", the dialog button
 * clears the stored EmployeeId and user_password, starts DyStartActivity and calls
 * SysApplication.exit(). The activity adds itself to SysApplication and to NetBroadcastReceiver's
 * listener list in onCreate and removes itself from both in onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyRequestLgModifyPassword;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyInputCheck;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

/**
 * 修改密码
 */
public class DyHomeUpdatePasswordActivity extends Activity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler{
    private EditText before_pwd, after_pwd, makeSure_pwd;
    private Button btn_uptPwd;
    /**
     * Set to this at the very start of onCreate; the handler, dialogs and toasts use it as their
     * context, so it must be set before any message is handled.
     */
    private Context mCtx = null;
    private TextView mTv;
    /**
     * Message codes: the handler switches on msg.what, so each code must stay distinct. A check
     * result whose msgId is still MSG_DEFAULT means the input passed.
     */
    static final int MSG_DEFAULT = 0x100;
    static final int HOME_UPDATE_PASSWORD_MSG_ERR_HTTP_REQUEST_RETURN = 0x610;  //手机端请求数据服务器没有返回的时候的提示信息
    static final int HOME_UPDATE_PASSWORD_OK = 0x630;  //返回值
    static final int HOME_UPDATE_PASSWORD_ERR = 0x620;  //返回值
    /**
     * Bundle keys: each handler case reads the same key its sender wrote, so renaming a key means
     * changing both sides.
     */
    static final String HOME_UPDATE_PASSWORD_MSG_OK = "upPwd";   //提示信息key
    static final String HOME_UPDATE_PASSWORD_MSG_ERR = "errPwd";   //提示信息key
    static final String HOME_UPADTE_RETURN_CODE = "return_code";

    static final String MSG_KEY_ERR = "errMsg";


    /**
     * Input-error code: it is the msgId a failed check returns, and it is also the handler case
     * that shows a short toast.
     */
    static final int REGISTER_MSG_ERR_INPUT = 0x310;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mCtx = this;
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dy_home_userpwd_fragment);
        // Registered so that SysApplication.exit() can reach this screen; it is removed again in
        // onDestroy.
        SysApplication.getInstance().addActivity(this);

        mTv = (TextView) findViewById(R.id.textView_net);
        // Joins the static listener list so that onNetChange gets called; the removal in onDestroy
        // keeps the list from holding a destroyed activity.
        NetBroadcastReceiver.mListeners.add(this);

        before_pwd = (EditText) findViewById(R.id.before_pwd);
        after_pwd = (EditText) findViewById(R.id.after_pwd);
        makeSure_pwd = (EditText) findViewById(R.id.makeSure_pwd);

        btn_uptPwd = (Button) findViewById(R.id.btn_updatePassword);
        btn_uptPwd.setOnClickListener(this);

        final CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it; the two listeners below repeat
                // this for the new and confirm fields.
                if (checkBox1.isChecked()) {
                    before_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    before_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox2.isChecked()) {
                    after_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    after_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        final CheckBox checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox5.isChecked()) {
                    makeSure_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    makeSure_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //校验密码输入
    private DyInputCheck.retMsg registerInputValidCheck( String password1, String password, String password2) {
        // Checks run in order and only the first failure is reported. First the old password
        // (password) must not be empty, then the new one (password1) must make
        // DyInputCheck.isPwdValid return 1, then the new one must equal the confirm text
        // (password2). Example: old "" and new "x" give the empty-password message whatever "x"
        // is. If all checks pass, msgId stays MSG_DEFAULT and msg stays "".
        DyInputCheck.retMsg result = new DyInputCheck.retMsg();
        result.msgId = MSG_DEFAULT;
        result.msg = "";
        if(password.equals("")) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "密码不能为空";
        }
        else if(DyInputCheck.isPwdValid(password1) != 1) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "密码输入无效";
        }
        else if(!password1.equals(password2)) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "俩次密码输入不一致";
        }

        return result;
    }

    //处理ui线程
    Handler mSwitchHandler = new Handler() {
        // The handler is created as a field while the activity is built, so it is bound to the
        // main thread's looper. Messages sent from the request callback are handled there, where
        // views can be touched and dialogs shown.
        @Override
        public void handleMessage(Message msg) {
            String msgText ;
            switch(msg.what) {
                case HOME_UPDATE_PASSWORD_MSG_ERR_HTTP_REQUEST_RETURN:
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
                case REGISTER_MSG_ERR_INPUT:
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                case HOME_UPDATE_PASSWORD_OK:
                    msgText = msg.getData().getString(HOME_UPDATE_PASSWORD_MSG_OK);
                    // The dialog's only button removes EmployeeId and user_password from shared
                    // preferences, opens DyStartActivity and then calls SysApplication.exit().
                    android.support.v7.app.AlertDialog.Builder alertDialog1 = new android.support.v7.app.AlertDialog.Builder(mCtx);
                    alertDialog1.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(msgText).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                            DyUtility.clearSharedPreferencesString("user_password", mCtx);
                            mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                            SysApplication.getInstance().exit();
                        }
                    }).show();

                    break;
                case HOME_UPDATE_PASSWORD_ERR:
                    Bundle data2 = msg.getData();
                    msgText = data2.getString(HOME_UPDATE_PASSWORD_MSG_ERR);
                    String return_code = data2.getString(HOME_UPADTE_RETURN_CODE);
                    // Return code "2" gets the same clear-and-restart dialog as success, while
                    // other codes skip it. The field clearing and toast below run in both cases,
                    // so with code "2" the toast appears alongside the dialog.
                    if (return_code.equals("2")){
                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mCtx);
                        alertDialog.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(msgText).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                                SysApplication.getInstance().exit();
                            }
                        }).show();

                    }

                    // Only the old and new fields are emptied; the confirm field keeps its text.
                    before_pwd.setText("");
                    after_pwd.setText("");

                    DyToastUtils.showLong(mCtx, msgText);
            }

        }
    };

    @Override
    public void onClick(View v) {

        // Read at click time, so whatever ID is stored at that moment is sent. It is read even
        // when validation then fails.
        final String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        final String beforePwd = before_pwd.getText().toString().trim();
        final String afterPwd = after_pwd.getText().toString().trim();
        String makeSurePwd = makeSure_pwd.getText().toString().trim();

        // Argument order matters. The new password goes first, where it is checked for validity
        // and compared with the confirm text; the old one goes second and is only checked for
        // being empty.
        DyInputCheck.retMsg retCode = registerInputValidCheck(afterPwd, beforePwd, makeSurePwd);
        // Input errors also go through the handler, so they share one display path with server
        // replies.
        if(retCode.msgId != MSG_DEFAULT){ //密码修改参数不合格
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle b = new Bundle();
            b.putString(MSG_KEY_ERR, retCode.msg);
            msg.setData(b);
            mSwitchHandler.sendMessage(msg); //给UI线程发送消息

        }else {
            // Nothing is sent until the user confirms; the cancel button only dismisses the
            // dialog.
            android.support.v7.app.AlertDialog.Builder alertDialog1 = new android.support.v7.app.AlertDialog.Builder(mCtx);
            alertDialog1.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认修改此密码？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null result is treated as no reply. Otherwise the object is cast to
                    // DyLgModifyPasswordReturn, and its status picks the OK or ERR message.
                    // employeeId, beforePwd and afterPwd are final locals so these nested
                    // listeners can capture them.
                    new DyRequestLgModifyPassword(mCtx, new DyRequestCallback() {
                        public void onFinished(Object obj) {
                            Message msg = new Message();
                            Bundle b = new Bundle();

                            if (obj != null) {
//                        接收成功：

                                DyRequestLgModifyPassword.DyLgModifyPasswordReturn modifyPasswordRe = (DyRequestLgModifyPassword.DyLgModifyPasswordReturn) obj;
                                if (modifyPasswordRe.status) {
                                    String okMsg = modifyPasswordRe.returnMsg;
                                    msg.what = HOME_UPDATE_PASSWORD_OK;
                                    b.putString(HOME_UPDATE_PASSWORD_MSG_OK, okMsg);
                                    msg.setData(b);
                                } else {
                                    msg.what = HOME_UPDATE_PASSWORD_ERR;
                                    String errMsg = modifyPasswordRe.returnMsg;
                                    // The return code travels with the error text because the
                                    // handler decides on the logout dialog by it.
                                    b.putString(HOME_UPADTE_RETURN_CODE, modifyPasswordRe.return_code);
                                    b.putString(HOME_UPDATE_PASSWORD_MSG_ERR, errMsg);
                                    msg.setData(b);
                                }
                            } else {
                                msg.what = HOME_UPDATE_PASSWORD_MSG_ERR_HTTP_REQUEST_RETURN;
                                b.putString(MSG_KEY_ERR, "请求数据返回失败！");
                                msg.setData(b);
                            }
                            // Sent on every branch; the handler chooses what to show by msg.what.
                            mSwitchHandler.sendMessage(msg);
                        }
                    }, employeeId, DyEncrypt.Md5(beforePwd), DyEncrypt.Md5(afterPwd));
                }
            }).show();

        }
    }

    @Override
    public void onNetChange() {
        // State 0 shows the mTv banner; any other state hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        }else {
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
