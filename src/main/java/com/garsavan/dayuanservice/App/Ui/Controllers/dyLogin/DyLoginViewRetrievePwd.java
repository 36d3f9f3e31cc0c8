/*
 * Runs the password-retrieval panel of the login activity. It wires three buttons in the given
 * ScrollView: one sends a verification code, one retrieves the password and one goes back. It
 * checks the phone number, verification code and new password, then issues one of two network
 * requests. Each outcome, whether a local input error or a request callback, becomes an android
 * Message with a code in what and text in a Bundle, posted to mSwitchHandler for a toast and any
 * follow-up. The constructor requires the Context to be a DyActivityLoginPanelMain, because it
 * casts it to read the remembered phone number and to switch views.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgForgetPassword;
import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgVerifyCodeSend;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyBtnCountDownTask;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyInputCheck;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

public class DyLoginViewRetrievePwd {

    /**
     * Marks a check result with no error; both check methods start from it and overwrite it only
     * on failure, so callers compare against it before sending a request.
     */
    final static int MSG_DEFAULT = 256;
    /**
     * Codes carried in Message.what: the handler shows an error toast for 1040 and 1056, does the
     * success steps for 1024 and toasts the server reply for 1072.
     */
    final static int RETRIEVE_PWD_MSG_ERR_INPUT = 1040;
    final static int RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN = 1056;
    final static int RETRIEVE_PWD_MSG_OK = 1024;
    final static int RETRIEVE_PWD_MSG_VERIFY_CODE_SEND_OK = 1072;

    /**
     * Kept as a field because the button listeners and mSwitchHandler use it for casts, toasts and
     * startActivity after the constructor returns.
     */
    Context mCtx = null;
    /**
     * Also read by the retrieve button and the handler, which need the typed text and hint later.
     */
    EditText mEditTextPhoneNo = null;

    public DyLoginViewRetrievePwd(Context ctx, ScrollView layoutRetrivePwd) {
        mCtx = ctx;
        mEditTextPhoneNo = (EditText) layoutRetrivePwd.findViewById(R.id.editText_phone);

        DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain) mCtx;
        // The remembered number is set as a hint rather than as text, so the field stays empty
        // until the user types; the retrieve button falls back to this hint.
        if (!activityMain.mPhoneNo.equals("")) {
            mEditTextPhoneNo.setHint(activityMain.mPhoneNo);
        }


        Button btnVerifyCode = (Button) layoutRetrivePwd.findViewById(R.id.btn_verify);
        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editTextPhoneNo = (EditText) layoutRetrivePwd.findViewById(R.id.editText_phone);
                String phoneNo = editTextPhoneNo.getText().toString().trim();
                // The countdown starts only when the phone check passes, but verifyCodeSend runs
                // in either case and repeats the check itself, so a bad number still yields an
                // error toast. This path has no hint fallback, so an empty field fails the check.
                if (verifyCodeInputValidCheck(phoneNo).msgId == MSG_DEFAULT) {
                    new DyBtnCountDownTask(btnVerifyCode).execute(60);
                }
                verifyCodeSend(phoneNo);
            }
        });

        Button btnRetrievePwd = (Button) layoutRetrivePwd.findViewById(R.id.btn_retrieve_pwd);
        btnRetrievePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // an empty phone field falls back to the number shown as hint
                String strLoginName = mEditTextPhoneNo.getText().toString().trim();
                if (strLoginName.equals("")) {
                    strLoginName = mEditTextPhoneNo.getHint().toString().trim();
                }

                EditText editTextVerifyCode = (EditText) layoutRetrivePwd.findViewById(R.id.editText_verify);
                String strVerifyCode = editTextVerifyCode.getText().toString().trim();

                EditText editTextLoginPwd = (EditText) layoutRetrivePwd.findViewById(R.id.editText_pwd);
                String strLoginPwd = editTextLoginPwd.getText().toString().trim();

                // Nothing is sent from here directly; retrievePwd checks all three inputs first.
                retrievePwd(strLoginName, strVerifyCode, strLoginPwd);
            }
        });

        Button btnBack = (Button) layoutRetrivePwd.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DyActivityLoginPanelMain) mCtx).switchToView(513);
            }
        });
    }

    /*
     * Functional:
     *      inner func: send http request to retrive password.
     */
    private void retrievePwd(String phoneNo, String vCode, String pwd) {
        // On a failed check the error goes to the handler instead of a request, so the user gets
        // one toast and no network call.
        DyInputCheck.retMsg retCode = retrievePwdInputValidCheck(phoneNo, vCode, pwd);
        if (retCode.msgId != MSG_DEFAULT) {
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle bundle = new Bundle();
            // The handler reads the key "errMsg" for both error codes, so every error message must
            // use this key.
            bundle.putString("errMsg", retCode.msg);
            msg.setData(bundle);
            mSwitchHandler.sendMessage(msg);
        } else {
            requestRetrievePwd(phoneNo, vCode, pwd);
        }
    }

    private void requestRetrievePwd(String phoneNo, String vCode, String pwd) {
        // Building DyRequestLgForgetPassword is the only call made here; the reply comes back
        // through onFinished.
        new DyRequestLgForgetPassword(
                new DyRequestCallback() {
                    @Override
                    public void onFinished(Object response) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        if (response != null) {
                            try {
                                DyRequestLgForgetPassword.DyLgForgetPasswordReturn forgetPasswordReturn =
                                        (DyRequestLgForgetPassword.DyLgForgetPasswordReturn) response;
                                // A true status posts the success code with the server text under
                                // "regMsg"; false posts an error code with the same text under
                                // "errMsg", because the handler reads different keys per code.
                                if (forgetPasswordReturn.status) {
                                    msg.what = RETRIEVE_PWD_MSG_OK;
                                    bundle.putString("regMsg", forgetPasswordReturn.returnMsg);
                                } else {
                                    msg.what = RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN;
                                    bundle.putString("errMsg", forgetPasswordReturn.returnMsg);
                                }
                                msg.setData(bundle);
                            } catch (Exception e) {
                                msg.what = RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN;
                                bundle.putString("errMsg", "请求数据返回失败！");
                                msg.setData(bundle);
                            }
                        } else {
                            msg.what = RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN;
                            bundle.putString("errMsg", "请求数据返回失败！");
                            msg.setData(bundle);
                        }
                        // Posting through the Handler runs the toast and activity start on the
                        // looper of the thread that built this object, whatever thread the
                        // callback uses.
                        mSwitchHandler.sendMessage(msg);
                    }
                }, phoneNo, vCode, DyEncrypt.Md5(pwd)
        );
    }

    /**
     * Checks phone, then code, then password, stopping at the first failure, so the user only sees
     * one message. The code and password are checked only once the phone check returns 1.
     */
    private DyInputCheck.retMsg retrievePwdInputValidCheck(String phoneNo, String vCode, String pwd) {
        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";

        // A result of -1 maps to the length message and -2 to the first-digit message, matching
        // the texts set below.
        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(phoneNo);
        if (nPhoneNumberValidRet != 1) {
            if (nPhoneNumberValidRet == -1) {
                retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:长度非11位";
            } else if (nPhoneNumberValidRet == -2) {
                retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:首位数字非1";
            }
        } else if (DyInputCheck.isVerifyCodeValid(vCode) != 1) {
            retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
            retMsg.msg = "验证码输入无效";
        } else if (DyInputCheck.isPwdValid(pwd) != 1) {
            retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
            retMsg.msg = "密码输入无效";
        }

        return retMsg;
    }

    /*
     * Functional:
     *      inner func: request verify code.
     */
    private void verifyCodeSend(String phoneNo) {
        // Same pattern as retrievePwd: a failed check goes to the handler, and otherwise the
        // request is sent.
        DyInputCheck.retMsg retCode = verifyCodeInputValidCheck(phoneNo);
        if (retCode.msgId != MSG_DEFAULT) {
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", retCode.msg);
            msg.setData(bundle);
            mSwitchHandler.sendMessage(msg);
        } else {
            requestVerifyCode(phoneNo);
        }
    }

    private void requestVerifyCode(String phoneNo) {
        new DyRequestLgVerifyCodeSend(
                new DyRequestCallback() {
                    @Override
                    public void onFinished(Object response) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // A null response posts an error; any other response is treated as sent,
                        // and its returnMsg is toasted without reading a status field.
                        if (response == null) {
                            msg.what = RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN;
                            bundle.putString("errMsg", "发送验证码请求返回失败！");
                            msg.setData(bundle);
                        } else {
                            DyRequestLgVerifyCodeSend.DyLgVerifyCodeSendReturn dyLgVerifyCodeSendReturn =
                                    (DyRequestLgVerifyCodeSend.DyLgVerifyCodeSendReturn) response;
                            msg.what = RETRIEVE_PWD_MSG_VERIFY_CODE_SEND_OK;
                            bundle.putString("regMsg", dyLgVerifyCodeSendReturn.returnMsg);
                            msg.setData(bundle);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                }, "1", phoneNo, "uuid123456", String.valueOf(257));
    }

    /**
     * Runs only the phone check used by retrievePwdInputValidCheck, with the same two messages,
     * because sending a code needs nothing else.
     */
    private DyInputCheck.retMsg verifyCodeInputValidCheck(String phoneNo) {
        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";

        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(phoneNo);
        if (nPhoneNumberValidRet != 1) {
            if (nPhoneNumberValidRet == -1) {
                retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:长度非11位";
            } else if (nPhoneNumberValidRet == -2) {
                retMsg.msgId = RETRIEVE_PWD_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:首位数字非1";
            }
        }

        return retMsg;
    }

    /**
     * Built as a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs this panel.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Input errors and request errors share one branch and differ only in where the
                // text came from.
                case RETRIEVE_PWD_MSG_ERR_INPUT:
                    case RETRIEVE_PWD_MSG_ERR_HTTP_REQUEST_RETURN:
                        String errMsg = msg.getData().getString("errMsg");
                        DyToastUtils.showShort(mCtx, errMsg);
                        break;
                    case RETRIEVE_PWD_MSG_OK:
                        String regMsg = msg.getData().getString("regMsg");
                        DyToastUtils.showShort(mCtx, regMsg);
                        // On success the start activity is opened before the number is saved, and
                        // this panel stays in place.
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));

                        // Saves only a number the user typed; when retrieval used the hint the
                        // field is empty and the stored value is left unchanged.
                        if (!mEditTextPhoneNo.getText().toString().equals("")) {
                            DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain) mCtx;
                            DyUtility.saveSharedPreferencesString("user_phone_number",
                                    mEditTextPhoneNo.getText().toString(), mCtx);
                        }
                        break;
                    case RETRIEVE_PWD_MSG_VERIFY_CODE_SEND_OK:
                        // The verification-code reply is stored under "regMsg", so it is read with
                        // that key here.
                        String verifyMsg = msg.getData().getString("regMsg");
                        DyToastUtils.showShort(mCtx, verifyMsg);
                        break;
                }
            }
    };
}
