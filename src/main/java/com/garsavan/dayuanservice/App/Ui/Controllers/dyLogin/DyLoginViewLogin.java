/*
 * Wires the login form inside a layout inflated by DyActivityLoginPanelMain: phone and password
 * fields, a show-password checkbox, and login, retrieve-password, register and skip buttons. A
 * login click validates the input, then sends DyRequestLgLogin the phone number and the password's
 * MD5. The callback packs the outcome into a Message for mSwitchHandler. On success the handler
 * writes the credentials, token, employee id and module values to the "dy" preferences, reports
 * the login to TCAgent and asks the host to show the main screen. Errors are shown as toasts, and
 * every navigation button goes through the host's switchToView.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyInputCheck;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

public class DyLoginViewLogin {

    /**
     * Means "no input error"; login compares the validation result's msgId against it.
     */
    static final int MSG_DEFAULT      = 0x0100;


    /**
     * ERR_INPUT comes from local validation; OK, FAILED and ERR_HTTP_REQUEST_RETURN come from the
     * request callback.
     */
    static final int LOGIN_MSG_OK				= 0x0200;
    static final int LOGIN_MSG_ERR_INPUT		= 0x0210;
    static final int LOGIN_MSG_ERR_HTTP_REQUEST_RETURN = 0x0220;
    static final int LOGIN_MSG_FAILED            = 0x0230;//登录失败

    static final String MSG_KEY_ERR = "errMsg";

    static final String MSG_LOGIN_FAIL          = "loginfail";//登录失败
    static final String HTTP_ERR				= "httpErr";

    //成功登录包所传的值
    static final String MSG_KEY_LOGIN				= "loginMsg";
    /**
     * Keys of the success bundle; MSG_KEY_MODEL_LIST holds the serializable login bean.
     */
    static final String MSG_KEY_LOGIN_TOKE = "loginToke";
    static final String MSG_KEY_EMPLOYEE_ID = "employeeId";
    static final String MSG_KEY_MODEL_LIST = "model_list";//model list
    static final String MSG_KEY_USER_PASSWORD = "user_password";//用户密码

    /**
     * Cast to DyActivityLoginPanelMain throughout, so the constructor must receive that activity.
     */
    Context mCtx = null;
    /**
     * Updated on each login click and read by the success handler to decide whether to save and go
     * home.
     */
    String mPhoneNo = "";      //手机号码

    public DyLoginViewLogin(Context ctx, RelativeLayout layoutLogin) {
        mCtx = ctx;

        // (1)手机号码
        final EditText editTextPhoneNo = (EditText) layoutLogin.findViewById(R.id.editText_phone);
        DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain)mCtx;
        if(!activityMain.mPhoneNo.equals("")){
            // The saved number is set as a hint, not as text, so an empty field falls back to it
            // at click time.
            editTextPhoneNo.setHint(activityMain.mPhoneNo);
        }

        // (2)登录密码
        final EditText editTextLoginPwd = (EditText) layoutLogin.findViewById(R.id.editText_pwd);

        // (3)登录按钮
        Button btnLogin = (Button) layoutLogin.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPhoneNo = editTextPhoneNo.getText().toString().trim();

                //获取数据
                String strPwd = editTextLoginPwd.getText().toString().trim();//密码

                //提示手机号码
                if (mPhoneNo.equals("")) {
                    // An empty field takes the hint's text, so a returning user can log in by
                    // typing only the password.
                    mPhoneNo = editTextPhoneNo.getHint().toString();
                }
                // 登录验证
                login(mPhoneNo, strPwd);
            }
        });

        //复选框，确定是否可见密码
        final CheckBox checkBox2 = (CheckBox) layoutLogin.findViewById(R.id.checkBox2);
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox2.isChecked()) {
                    //设置EditText的显示为可见
                    editTextLoginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText的显示为不可见
                    editTextLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // (4)找回密码按钮
        Button btnRetrievePwd = (Button) layoutLogin.findViewById(R.id.btn_retrieve_pwd);
        btnRetrievePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 跳转找回密码界面
                DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain)mCtx;
                // switchToView posts a message, so the layout is replaced after this click handler
                // returns.
                activityMain.switchToView(activityMain.MSG_SWITCH_TO_LAYOUT_RETRIEVE_PWD);
            }
        });

        // (5)注册账户按钮
        Button btnRegister = (Button) layoutLogin.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 跳转注册界面
                DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain)mCtx;
                activityMain.switchToView(activityMain.MSG_SWITCH_TO_LAYOUT_REGISTER);
            }
        });

        // (6)跳过登录按钮
        Button btnSkip = (Button) layoutLogin.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain)mCtx;

                //删除登录信息
                DyUtility.clearSharedPreferencesAll(mCtx);

                // 跳转主界面
                activityMain.switchToView(activityMain.MSG_SWITCH_TO_LAYOUT_MAIN);
            }
        });
    }



    /**
     * Returns MSG_DEFAULT with an empty text when the input is accepted. The password is checked
     * only once the phone passes, so at most one error is reported. For example, a phone result of
     * -1 gives LOGIN_MSG_ERR_INPUT with the 11-digit length message.
     */
    private DyInputCheck.retMsg loginInputValidCheck(String phoneNo,    String pwd) {

        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";

        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(phoneNo);
        if(nPhoneNumberValidRet != 1) {
            if(nPhoneNumberValidRet == -1) {
                retMsg.msgId = LOGIN_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:长度非11位";
            }else if(nPhoneNumberValidRet == -2) {
                retMsg.msgId = LOGIN_MSG_ERR_INPUT;
                retMsg.msg = "手机号码输入错误:首位数字非1";
            }
        }else {
            // Any result other than 1 counts as an invalid password.
            int nUserAgentValidRet = DyInputCheck.isPwdValid (pwd);
            if(nUserAgentValidRet != 1) {
                retMsg.msgId = LOGIN_MSG_ERR_INPUT;
                retMsg.msg   = "密码输入无效";
            }
        }
        return retMsg;
    }



    /**
     * pwd is final so the callback can put it in the success bundle. Only its MD5 is sent with the
     * request.
     */
    private void requestLogin(String phoneNo, final String pwd) {

        new DyRequestLgLogin(new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                // A null result is treated as a network failure. A result with status false
                // carries the server's failure text in returnMsg.
                if (obj != null ) {
                    DyRequestLgLogin.DyLgLoginReturn registerReturn = (DyRequestLgLogin.DyLgLoginReturn)obj;
                    if(registerReturn.status){
                        //验证成功
                        msg.what = LOGIN_MSG_OK;
                        b.putString(MSG_KEY_LOGIN, registerReturn.returnMsg);

                        //接收登录包的值
                        b.putString(MSG_KEY_LOGIN_TOKE, registerReturn.tokenLogin);
                        b.putString(MSG_KEY_EMPLOYEE_ID, registerReturn.employeeId);
                        b.putSerializable(MSG_KEY_MODEL_LIST, registerReturn.dyLgLoginBean);
                        b.putString(MSG_KEY_USER_PASSWORD, pwd);
                        msg.setData(b);
                    }else {
                        //登录失败
                        msg.what = LOGIN_MSG_FAILED;
                        b.putString(MSG_LOGIN_FAIL, registerReturn.returnMsg);
                        msg.setData(b);
                    }
                }else{
                    //http错误
                    msg.what = LOGIN_MSG_ERR_HTTP_REQUEST_RETURN;
                    b.putString(HTTP_ERR, "登录失败请检查网络");
                    msg.setData(b);
                }
                // Hands the result to mSwitchHandler, so toasts and preference writes run on the
                // handler's thread whichever thread calls onFinished.
                mSwitchHandler.sendMessage(msg);
            }
        }, phoneNo, DyEncrypt.Md5(pwd),
                "257");
    }
    /**
     * 登录
     */
    private void login(String phoneNo, String pwd) {

        // 验证数据
        DyInputCheck.retMsg retCode = loginInputValidCheck(phoneNo, pwd);

        // 提示错误
        if( retCode.msgId != MSG_DEFAULT) {
            // Input errors take the same handler path as request results, so all messages are
            // shown the same way.
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle b = new Bundle();
            b.putString(MSG_KEY_ERR, retCode.msg);
            msg.setData(b);
            mSwitchHandler.sendMessage(msg);

        }
        // 请求登录
        else {
            requestLogin(phoneNo, pwd);
        }
    }

    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgText = "";
            switch (msg.what) {

                //请求成功
                case LOGIN_MSG_OK:
                    //成功登录包所传来的值
                    Bundle bundle = msg.getData();
                    String loginToken = bundle.getString(MSG_KEY_LOGIN_TOKE);
                    String employeeId = bundle.getString(MSG_KEY_EMPLOYEE_ID);
                    DyRequestLgLogin.DyLgLoginBean dyloginBean = (DyRequestLgLogin.DyLgLoginBean)bundle.getSerializable(MSG_KEY_MODEL_LIST);
                    // This is the entered password; it is stored below as its MD5, the same digest
                    // that was sent in the request.
                    String password = bundle.getString(MSG_KEY_USER_PASSWORD);

                    //存储数据
                    if (!mPhoneNo.equals("")) {
                        DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain) mCtx;
                        //存储登录信息
                        SharedPreferences mySharedPreferences = mCtx.getSharedPreferences("dy", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("user_phone_number", mPhoneNo);//手机号码
                        editor.putString(MSG_KEY_USER_PASSWORD, DyEncrypt.Md5(password));//密码(MD5)
                        editor.putString(DyActivityLoginPanelMain.DY_LOGIN_SAVING_KEY_LOGIN_TOKEN, loginToken);//登录令牌
                        editor.putString(DyActivityLoginPanelMain.DY_LOGIN_SAVING_KEY_EMPLOYEE_ID, employeeId);//员工id

                        //登录所包含的内容

                        editor.putString("type_name", dyloginBean.type_name);//用户类别
                        editor.putString("type_id", dyloginBean.type_id);//用户id
                        editor.putString("model_service", dyloginBean.model_service);//首页模块
                        editor.putString("model_carPooling", dyloginBean.model_carPooling);//拼车管理
                        editor.putString("model_carPassing", dyloginBean.model_carPassing);//过户管理
                        editor.putString("model_superMarket", dyloginBean.model_superMarket);//商超扫描
                        editor.putString("model_cooked", dyloginBean.model_cooked);//熟食扫描


                        editor.putString("main_superMarket", dyloginBean.main_superMarket);//首页商超扫描
                        editor.putString("main_cooked", dyloginBean.main_cooked);//快速熟食扫描
                        editor.putString("main_service", dyloginBean.main_service);//服务
                        editor.putString("cookedFoods_scanning", dyloginBean.cookedFoods_scanning);//熟食扫描
                        editor.putString("main_newPooling", dyloginBean.main_newPooling);//新增拼车
                        editor.putString("carPassing_approval", dyloginBean.carPassing_approval);//审核过户
                        editor.putString("car_scanning", dyloginBean.car_scanning);//二维码扫描（车辆过户的）
                        editor.putString("main_news", dyloginBean.main_news);//新闻
                        editor.putString("main_read", dyloginBean.main_read);//阅读

                        editor.putString("model_register", dyloginBean.model_register);
                        editor.putString("model_fresh", dyloginBean.model_fresh);//果蔬扫描
                        // commit writes synchronously, so the values are stored before the switch
                        // to the main screen is requested.
                        editor.commit();

                        // Reports the employee id, a registered account type and the phone number
                        // to TCAgent.
                        TCAgent.onLogin(employeeId, TDAccount.AccountType.REGISTERED, mPhoneNo);

                        // 跳转主界面
                        activityMain.switchToView(activityMain.MSG_SWITCH_TO_LAYOUT_MAIN);
                    }
                    break;


                case LOGIN_MSG_ERR_INPUT:

                    // The text was prepared by loginInputValidCheck.
                    msgText = msg.getData().getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;

                case LOGIN_MSG_ERR_HTTP_REQUEST_RETURN: //登录请求失败
                    String httpError = msg.getData().getString(HTTP_ERR);
                    DyToastUtils.showShort(mCtx, httpError);
                    break;
                case LOGIN_MSG_FAILED://登录失败
                    // The server's returnMsg, passed on unchanged from the callback.
                    String failText = msg.getData().getString(MSG_LOGIN_FAIL);
                    DyToastUtils.showShort(mCtx, failText);
                    break;

                default:
                    ;
            }
        }
    };

}
