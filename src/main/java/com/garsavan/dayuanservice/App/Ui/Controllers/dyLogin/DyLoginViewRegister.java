/*
 * Runs the registration panel of a login screen. It binds widgets inside the given ScrollView and
 * tracks the sex code, the employment choice and the department, and it lets submission through
 * only once the agreement box is checked. Requests for a verification code and for registration
 * are first checked locally, then sent through request objects whose callbacks post a Message to
 * mSwitchHandler. That handler shows a toast and, after a successful registration, saves the phone
 * number and starts DyStartActivity. The department list is fetched during construction and loaded
 * into a drop-down popup, and a selection there updates the stored department.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestGetDeptInfo;
import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgRegister;
import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgVerifyCodeSend;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyLoginAdapter.AbstractSpinerAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyBtnCountDownTask;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyInputCheck;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.View.SpinerPopWindow;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.ArrayList;
import java.util.List;

public class DyLoginViewRegister implements AbstractSpinerAdapter.IOnItemSelectListener{

    /**
     * Base code meaning "no error" in validation results; every other message id is an offset from
     * it, e.g. REGISTER_MSG_OK = 256 + 512 = 768.
     */
    static final  int    MSG_DEFAULT      = 256;
    static final  int    REGISTER_MSG_OK                      = MSG_DEFAULT + 512;
    static final  int    REGISTER_MSG_ERR_INPUT               = MSG_DEFAULT + 528;
    static final  int    REGISTER_MSG_ERR_HTTP_REQUEST_RETURN = MSG_DEFAULT + 544;
    static final  int    REGISTER_MSG_VERIFY_CODE_SEND_OK = MSG_DEFAULT + 560;
    static final  int    REGISTER_MSG_FAIL                    = MSG_DEFAULT + 576;

    /**
     * Must be a DyActivityLoginPanelMain, because the constructor, register and the back button
     * all cast it to that type.
     */
    Context      mCtx = null;
    /**
     * Department values actually sent on registration; the checkbox listener and setHero overwrite
     * them.
     */
    String       deptId;
    String       deptName;
    /**
     * Last department picked in the popup, kept apart so that re-checking on_job can restore it
     * after dis_job has replaced deptId/deptName with the fixed "12" entry.
     */
    private String selDeptId;
    private String selDeptName;
    EditText       mEditTextPhoneNo           = null;
    EditText       edt_make_pwd           = null;

    /**
     * Sex code sent to the server: "1" when the checked radio label is 男, otherwise "2". It stays
     * "1" until the radio group changes.
     */
    String sex = "1";
    SpinerPopWindow mSpinerPopWindow;
    /**
     * Replaced as a whole by the department fetch callback. setHero indexes this same list, so
     * popup positions match it.
     */
    List<PickerBean>                deptInNameList = new ArrayList<>();
    TextView mTView;
    TextView tv_dept;
    /**
     * 1 means the agreement box is unchecked and 2 means checked; the register button only
     * proceeds on 2.
     */
    int mRouteChoose = 1;
    CheckBox on_job;
    CheckBox dis_job;
    CheckBox checkBox_ok;
    /**
     * Shared by the agreement box and the two employment boxes. on_job and dis_job are kept
     * opposite by each toggling the other, which re-enters this listener once. For example,
     * checking on_job unchecks dis_job; dis_job's else branch then calls on_job.setChecked(true),
     * which does not fire again because on_job is already checked.
     */
    CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView==checkBox_ok){
                if(isChecked){
                    mRouteChoose = 2;
                }else{
                    mRouteChoose = 1;
                }
            }else if(buttonView==on_job){


                // Restores the last popup choice, which is null if nothing was picked yet;
                // registerInputValidCheck then rejects it as "用户部门没有选择".
                if(isChecked){
                    dis_job.setChecked(false);
                    tv_dept.setVisibility(View.VISIBLE);
                    mTView.setVisibility(View.VISIBLE);
                    deptId = selDeptId;
                    deptName = selDeptName;
                }else{
                    tv_dept.setVisibility(View.GONE);
                    mTView.setVisibility(View.GONE);
                    dis_job.setChecked(true);
                    // Fixed department used when the user is not on the job, so validation passes
                    // without opening the popup.
                    deptId = "12";
                    deptName = "无部门";
                }
            }else if(buttonView==dis_job){
                if(isChecked){
                    tv_dept.setVisibility(View.GONE);
                    mTView.setVisibility(View.GONE);
                    on_job.setChecked(false);
                    deptId = "12";
                    deptName = "无部门";
                }else{
                    tv_dept.setVisibility(View.VISIBLE);
                    mTView.setVisibility(View.VISIBLE);
                    on_job.setChecked(true);
                }
            }
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. Toasts and the activity start therefore run there, whatever thread the
     * request callbacks use.
     */
    Handler mSwitchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b;
            String msgText;
            switch (msg.what) {
                // Error messages carry their text under "errMsg", while success and server-failure
                // messages use "regMsg". A sender that uses the other key makes the toast show
                // null.
                case REGISTER_MSG_ERR_HTTP_REQUEST_RETURN:
                    b = msg.getData();
                    msgText = b.getString("errMsg");
                    DyToastUtils.showShort(mCtx,msgText);
                    break;
                case REGISTER_MSG_OK:
                    b = msg.getData();
                    msgText = b.getString("regMsg");
                    DyToastUtils.showShort(mCtx,msgText);
                    // The untrimmed text must be non-empty. If registration used the hint phone
                    // number because the field was empty, nothing is saved.
                    if (!mEditTextPhoneNo.getText().toString().equals("")) {
                        String phone = mEditTextPhoneNo.getText().toString().trim();
                        DyUtility.saveSharedPreferencesString("user_phone_number", phone, mCtx);
                    }
                    //注册成功，直接跳转到首页
                    Intent i = new Intent(mCtx, DyStartActivity.class);
                    mCtx.startActivity(i);
                    break;
                case REGISTER_MSG_ERR_INPUT:
                    b = msg.getData();
                    msgText = b.getString("errMsg");
                    DyToastUtils.showShort(mCtx,msgText);
                    break;
                case REGISTER_MSG_VERIFY_CODE_SEND_OK:
                    b = msg.getData();
                    msgText = b.getString("regMsg");
                    DyToastUtils.showShort(mCtx,msgText);
                    break;
                case REGISTER_MSG_FAIL:
                    b = msg.getData();
                    msgText = b.getString("regMsg");
                    DyToastUtils.showLong(mCtx,msgText);
                    break;
            } // end of switch
        } // end of handleMessage
    };

    /**
     * Wires all widgets of the registration layout, starts the department fetch and installs the
     * click handlers; nothing is sent until the user presses a button.
     */
    public DyLoginViewRegister(final Context ctx, final ScrollView layoutRegister) {
        mCtx = ctx;
        mEditTextPhoneNo = (EditText) layoutRegister.findViewById(R.id.editText_phone);
        edt_make_pwd = (EditText) layoutRegister.findViewById(R.id.edt_make_pwd);
        DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain) mCtx;
        // A known phone number goes in as the hint rather than the text; both buttons read the
        // field and fall back to the hint when the text is empty.
        if (!activityMain.mPhoneNo.equals("")) {
            mEditTextPhoneNo.setHint(activityMain.mPhoneNo);
        }
        mSpinerPopWindow = new SpinerPopWindow(mCtx);

        // The fetch starts before the listeners exist; the popup only receives its item listener
        // once the list arrives in initDept.
        registerDeptNameList();
        //获取radiogroup ,radiobutton
        RadioGroup radioGroup = (RadioGroup) layoutRegister.findViewById(R.id.sexGroup);
        //为radiogroup 设置监听事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //该方法是得到组中被选中的radiobutton
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                //得到被选中的radiobuttonId,就可以得到各自对象的引用
                RadioButton rb = (RadioButton) layoutRegister.findViewById(checkedRadioButtonId);
                // Maps the checked button's label to the code kept in sex.
                sex = rb.getText().toString();
               if(sex.equals("男")){
                   sex = "1";
               }else{
                   sex = "2";
               }
            }
        });

        checkBox_ok = (CheckBox) layoutRegister.findViewById(R.id.checkBox_ok);
        on_job = (CheckBox) layoutRegister.findViewById(R.id.on_job);
        dis_job = (CheckBox) layoutRegister.findViewById(R.id.dis_job);
        checkBox_ok.setOnCheckedChangeListener(onCheckListener);
        on_job.setOnCheckedChangeListener(onCheckListener);
        dis_job.setOnCheckedChangeListener(onCheckListener);

        mTView = (TextView) layoutRegister.findViewById(R.id.tv_value);
        tv_dept = (TextView) layoutRegister.findViewById(R.id.tv_dept);
        mTView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow();
            }
        });

        // Runs after the shared listener is attached, so if this changes the box's state the
        // on-job branch runs: dis_job is unchecked and the department fields are shown.
        on_job.setChecked(true);

        // 获取验证码
        final Button btnVerifyCode = (Button) layoutRegister.findViewById(R.id.btn_verify);
        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //get PhoneNo
                final EditText editTextPhoneNo = (EditText) layoutRegister.findViewById(R.id.editText_phone);
                String phoneNo = editTextPhoneNo.getText().toString().trim();
                if (phoneNo.equals("")) {
                    phoneNo = editTextPhoneNo.getHint().toString().trim();
                }
                // start a 60-second countdown on the button
                if (verifyCodeInputValidCheck(phoneNo).msgId == MSG_DEFAULT) {
                    new DyBtnCountDownTask(btnVerifyCode).execute(60);
                }
                verifyCodeSend(phoneNo);
            }
        });

        //立即注册
        final Button btnIndepthRegister = (Button) layoutRegister.findViewById(R.id.btn_register);
        btnIndepthRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Blocks registration until the agreement box has set mRouteChoose to 2.
                if (mRouteChoose == 1) {
                    //没勾选协议
                    DyToastUtils.showShort(mCtx,"请确认同意所有条款");
                } else if (mRouteChoose == 2) {
                    String phoneNo = mEditTextPhoneNo.getText().toString().trim();
                    if (phoneNo.equals("")) {
                        phoneNo = mEditTextPhoneNo.getHint().toString().trim();
                    }
                    final EditText editUserName = (EditText) layoutRegister.findViewById(R.id.editText_user_name);
                    String userName = editUserName.getText().toString().trim();
                    final EditText editTextVerifyCode = (EditText) layoutRegister.findViewById(R.id.editText_verify);
                    String vCode = editTextVerifyCode.getText().toString().trim();
                    final EditText editTextLoginPwd = (EditText) layoutRegister.findViewById(R.id.editText_pwd);
                    String loginPwd = editTextLoginPwd.getText().toString().trim();
                    String make_pwd = edt_make_pwd.getText().toString().trim();

                    // The confirmation field must equal the password exactly after trimming,
                    // otherwise nothing is sent.
                    if(!make_pwd.equals(loginPwd)){
                        DyToastUtils.showShort(mCtx,mCtx.getString(R.string.notsame_pwd));
                    }else{
                        //点击注册按钮之后调用注册业务
                        register(phoneNo, userName, sex, vCode, loginPwd,deptId,deptName);
                    }

                }

            }
        });

        // 返回登录
        Button btnBack = (Button) layoutRegister.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DyActivityLoginPanelMain activity = (DyActivityLoginPanelMain) mCtx;
                // Hands control back to the host activity with view code 513.
                activity.switchToView(513);
            }
        });
    }


    /**
     * Matches the popup width to the department text view and drops it down beneath it.
     */
    private void showSpinWindow() {
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }
    /**
     * A null result is ignored, which leaves the list empty and the popup without an item
     * listener.
     */
    private void registerDeptNameList() {
        new DyRequestGetDeptInfo(new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestGetDeptInfo.DyRequestGetDeptInfoReturn dyRequestGetDeptInfoReturn = (DyRequestGetDeptInfo.DyRequestGetDeptInfoReturn) obj;
                    deptInNameList = dyRequestGetDeptInfoReturn.dyRequestGetDeptInfoInBeanList;
                    initDept(deptInNameList);

                }
            }
        }, this.mCtx);
    }
    /**
     * Loads the list into the popup and registers this object so its choices arrive in
     * onItemClick.
     */
    private void initDept(List<PickerBean> dept) {
        mSpinerPopWindow.refreshData(dept, 0);
        mSpinerPopWindow.setItemListener(this);
    }
    /**
     * Checks fields in a fixed order and reports only the first failure: phone, name, password,
     * department, then verification code. The result keeps msgId MSG_DEFAULT and an empty message
     * when no branch matches.
     */
    private DyInputCheck.retMsg registerInputValidCheck(String strPhoneNo, String uName, String verifyCode, String loginPwd, String Dept) {
        DyInputCheck.retMsg result = new DyInputCheck.retMsg();
        result.msgId = MSG_DEFAULT;
        result.msg = "";

        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(strPhoneNo);
        // Of the phone checker's results other than 1, only -1 (length) and -2 (first digit) are
        // mapped to messages here.
        if (nPhoneNumberValidRet != 1) {
            if (nPhoneNumberValidRet == -1) {
                result.msgId = REGISTER_MSG_ERR_INPUT;
                result.msg = "手机号码输入错误:长度非11位";
            } else if (nPhoneNumberValidRet == -2) {
                result.msgId = REGISTER_MSG_ERR_INPUT;
                result.msg = "手机号码输入错误:首位数字非1";
            }
        } else if (uName.equals("")) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "用户姓名输入为空";
        } else if(DyInputCheck.isPwdValid(loginPwd)!=1){
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "密码输入无效";
        } else if (Dept == null || Dept.equals("")) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "用户部门没有选择";
        }else if (DyInputCheck.isVerifyCodeValid(verifyCode) != 1) {
            result.msgId = REGISTER_MSG_ERR_INPUT;
            result.msg = "验证码输入无效";
        }

        return result;
    }
    /**
     * Sends the registration with the password as an MD5 digest. The callback turns the outcome
     * into exactly one handler message: OK with the server text, FAIL with the server text, or a
     * fixed HTTP error text when the result is null or cannot be read.
     */
    private void requestRegister(String strPhoneNo, String uName, String sex, String verifyCode, String loginPwd, String deptId, String deptName, String strUuid) {
        new DyRequestLgRegister(new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();

                                    if (obj != null) {
                                        try {
                                            DyRequestLgRegister.DyLgRegisterReturn registerReturn = (DyRequestLgRegister.DyLgRegisterReturn) obj;

                                            // Only a successful registration reports the new
                                            // account to the TalkingData agent, using the returned
                                            // employee id and the phone number.
                                            if (registerReturn.status) {
                                                msg.what = DyLoginViewRegister.REGISTER_MSG_OK;
                                                //用户手机注册
                                                TCAgent.onRegister(registerReturn.employeeId, TDAccount.AccountType.REGISTERED, strPhoneNo);

                                                b.putString("regMsg", registerReturn.returnMsg);
                                                msg.setData(b);
                                            } else {
                                                msg.what = DyLoginViewRegister.REGISTER_MSG_FAIL;
                                                b.putString("regMsg", registerReturn.returnMsg);
                                                msg.setData(b);
                                            }
                                        } catch (Exception e) {
                                            msg.what = DyLoginViewRegister.REGISTER_MSG_ERR_HTTP_REQUEST_RETURN;
                                            b.putString("errMsg", "请求数据返回失败！");
                                            msg.setData(b);
                                        }
                                    } else {
                                        msg.what = DyLoginViewRegister.REGISTER_MSG_ERR_HTTP_REQUEST_RETURN;
                                        b.putString("errMsg", "请求数据返回失败！");
                                        msg.setData(b);
                                    }

                                    mSwitchHandler.sendMessage(msg);
                                }
                            },
                uName, sex,strPhoneNo, verifyCode,
                DyEncrypt.Md5(loginPwd), deptId, deptName, strUuid, String.valueOf(257));
    }

    /**
     * A validation failure is posted as REGISTER_MSG_ERR_INPUT with its text under "errMsg";
     * otherwise the request goes out with the activity's mUuid.
     */
    private void register(String strPhoneNo, String uName, String sex, String verifyCode, String loginPwd, String depId, String deptName) {
        // input valid check
        DyInputCheck.retMsg retCode = registerInputValidCheck(strPhoneNo,uName, verifyCode, loginPwd,deptName);
        // The literal 256 is the same value as MSG_DEFAULT, i.e. "no error".
        if (retCode.msgId != 256) {
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle b = new Bundle();
            b.putString("errMsg", retCode.msg);
            msg.setData(b);

            mSwitchHandler.sendMessage(msg);
        } else {
            DyActivityLoginPanelMain activityMain = (DyActivityLoginPanelMain) mCtx;
            requestRegister(strPhoneNo,uName,sex,verifyCode, loginPwd,depId,deptName, activityMain.mUuid);
        }

    }

    /**
     * Applies only the phone-number part of the registration check, with the same message mapping,
     * before a code is requested.
     */
    private DyInputCheck.retMsg verifyCodeInputValidCheck(String strPhoneNo) {
        DyInputCheck.retMsg result = new DyInputCheck.retMsg();
        result.msgId = MSG_DEFAULT;
        result.msg = "";

        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(strPhoneNo);
        if (nPhoneNumberValidRet != 1) {
            if (nPhoneNumberValidRet == -1) {
                result.msgId = REGISTER_MSG_ERR_INPUT;
                result.msg = "手机号码输入错误:长度非11位";
            } else if (nPhoneNumberValidRet == -2) {
                result.msgId = REGISTER_MSG_ERR_INPUT;
                result.msg = "手机号码输入错误:首位数字非1";
            }
        }

        return result;
    }

    /**
     * Any non-null result is reported as REGISTER_MSG_VERIFY_CODE_SEND_OK and shows the server's
     * returnMsg, whatever that text says; only a null result is treated as failure.
     */
    private void requestVerifyCode(String strPhoneNo) {
        new DyRequestLgVerifyCodeSend(new DyRequestCallback() {
                                          @Override
                                          public void onFinished(Object obj) {
                                              Message msg = new Message();
                                              Bundle b = new Bundle();

                                              if (obj != null) {
                                                  DyRequestLgVerifyCodeSend.DyLgVerifyCodeSendReturn dyLgVerifyCodeSendReturn = (DyRequestLgVerifyCodeSend.DyLgVerifyCodeSendReturn) obj;

                                                  msg.what = DyLoginViewRegister.REGISTER_MSG_VERIFY_CODE_SEND_OK;
                                                  b.putString("regMsg", dyLgVerifyCodeSendReturn.returnMsg);
                                                  msg.setData(b);
                                              } else {
                                                  msg.what = DyLoginViewRegister.REGISTER_MSG_ERR_HTTP_REQUEST_RETURN;
                                                  b.putString("errMsg", "发送验证码请求返回失败！");
                                                  msg.setData(b);
                                              }

                                              mSwitchHandler.sendMessage(msg);
                                          }
                                      },
                "2", strPhoneNo, "111111", String.valueOf(257));
    }

    /**
     * Invalid numbers never reach the network; their error text goes to the handler under
     * "errMsg".
     */
    private void verifyCodeSend(String strPhoneNo) {
        // input valid check
        DyInputCheck.retMsg retCode = verifyCodeInputValidCheck(strPhoneNo);
        if (retCode.msgId != MSG_DEFAULT) {
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle b = new Bundle();
            b.putString("errMsg", retCode.msg);
            msg.setData(b);

            mSwitchHandler.sendMessage(msg);
        } else {
            requestVerifyCode(strPhoneNo);
        }
    }

    /**
     * Called by the popup with the tapped position.
     */
    @Override
    public void onItemClick(int pos) {
        // 1. 保留住选择的值；2. 页面修改为选中的值
        setHero(pos);
    }
    /**
     * Ignores positions outside the current list. A valid pick sets both the active and the
     * remembered department, taking the id from the entry's price field, and shows the name in the
     * text view.
     */
    private void setHero(int pos) {
        if ((pos < 0) || (pos >= deptInNameList.size())) {
            return;
        }
        PickerBean value = deptInNameList.get(pos);
        deptName = value.getShowContent();
        deptId = value.getPrice();
        selDeptName = deptName;
        selDeptId = deptId;
        mTView.setText(value.getShowContent());
    }
}
