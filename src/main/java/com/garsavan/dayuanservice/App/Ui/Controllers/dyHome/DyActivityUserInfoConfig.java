/*
 * Lets a logged-in user view and edit their profile. onCreate reads the stored EmployeeId and
 * starts asynchronous requests for the user's details, the department list and the default
 * address, and each callback fills its part of the screen. Sex and department are both edited
 * through one bottom picker dialog, with mChooseType deciding which list it shows and which update
 * request its submit button sends. The password and address rows open other activities, and a
 * chosen address comes back as a sticky EventBus event. Any response whose return_code is "2"
 * opens the forced re-login dialog.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestGetDeptInfo;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyGetDefaultAddress;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyRequestGetUserInfo;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyUpdateIsUserDeptInfo;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyUpdateIsUserSex;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerScrollView;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyAlertDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DyActivityUserInfoConfig extends Activity implements NetBroadcastReceiver.netEventHandler {

    /**
     * Set to this in onCreate and used as the context for dialogs, requests and toasts, including
     * inside the request callbacks.
     */
    Context mCtx = null;

    /**
     * Message codes handled by mSwitchHandler, which shows each one's errMsg as a long toast;
     * requestUserInfo sends the 0x630 code when its response is null.
     */
    static final int USERINFOCONFIG_MSG_ERR_INPUT = 0x600;

    static final int USERINFOCONFIG_MSG_APPLY_ERR_HTTP_REQUEST_RETURN = 0x610;
    static final int USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN = 0x630;
    /**
     * Read from shared preferences in onCreate; a null value means no stored login, and
     * requestUserInfo then shows DyAlertDialog instead of sending a request.
     */
    String mEmployeeId = null;
    /**
     * Taken from the picker entry chosen on submit, with deptId coming from that PickerBean's
     * getPrice, and read by updateDeptInfo as the values to send.
     */
    String deptId;
    String deptName;
    private TextView textUserSex;
    private TextView textUserDepartment;
    private TextView textView_user_pwd;
    private TextView textView_user_ads;
    /**
     * listSex is built locally in initView. listDept stays null until the department request's
     * callback assigns it, and initDeptInfo relies on that null to tell that the request is still
     * pending.
     */
    private List<PickerBean> listSex, listDept;

    private PickerScrollView pickerscrollview;
    private Dialog dialog;
    /**
     * 0 means the picker is showing sexes and 1 means departments; it is set before the dialog
     * opens and read by the submit branch.
     */
    private int mChooseType = 0;
    private Button btn_ok;
    /**
     * Parallel arrays: entry i of each forms one PickerBean.
     */
    private String[] id;
    private String[] name;
    private RelativeLayout rela_ads, rela_dept, rela_pwd, rela_sex;
    private TextView mTv;

    /**
     * Shared by every row, each row's text view and the picker's submit button, and dispatches on
     * the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // The picker's selected index refers to whichever list initSexData or
                    // initDeptInfo loaded last, so mChooseType must match that list.
                    switch (mChooseType) {
                        case 0:
                            textUserSex.setText(listSex.get(pickerscrollview.getSelected()).getShowContent());
                            // updateSex reads the sex label, so the label has to be set before the
                            // call.
                            updateSex();
                            break;
                        case 1:
                            textUserDepartment.setText(listDept.get(pickerscrollview.getSelected()).getShowContent());
                            // These fields are written before updateDeptInfo, which sends them.
                            deptId = listDept.get(pickerscrollview.getSelected()).getPrice();
                            deptName = listDept.get(pickerscrollview.getSelected()).getShowContent();
                            updateDeptInfo();
                            break;
                    }
                    // The dialog closes as soon as the update request has been started, whatever
                    // its result.
                    dialog.dismiss();
                    break;
                case R.id.rela_sex:
                case R.id.textView_user_sex:
                    mChooseType = 0;
                    initSexData();
                    break;
                case R.id.rela_dept:
                case R.id.textView_user_department:
                    // A department change is confirmed first; only the positive button sets
                    // mChooseType to 1 and opens the picker.
                    new AlertDialog.Builder(mCtx).setTitle("温馨提示")
                            .setIcon(R.drawable.girl)
                            .setMessage("修改部门信息需要重新审核！需要重新登录验证您的信息！您确认修改部门信息么？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mChooseType = 1;
                            initDeptInfo();
                        }
                    }).show();
                    break;
                case R.id.rela_pwd:
                case R.id.textView_user_pwd:
                    startActivity(new Intent(mCtx, DyHomeUpdatePasswordActivity.class));
                    break;
                case R.id.rela_ads:
                case R.id.textView_user_ads:
                    // The chosen address comes back through onMessageEvent, not as an activity
                    // result.
                    startActivity(new Intent(mCtx, DyAddressActivity.class));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mCtx must be set before the preference read on the next line, which uses it as the
        // context.
        mCtx = this;
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dy_home_userinfo);
        SysApplication.getInstance().addActivity(this);

        mTv = (TextView) this.findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);
        EventBus.getDefault().register(this);

        Button btnBack = (Button) this.findViewById(R.id.btn_home_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initPickView must run first, because initView loads data into pickerscrollview and
        // initListener attaches btn_ok. initView must also run before the requests whose callbacks
        // write to its text views.
        initPickView();
        initView();
        initListener();
        loadLocalConfig();
        registerDeptNameList();
        requestMyDefaultAddress();
    }

    private void initListener() {
        textUserSex.setOnClickListener(onClickListener);
        textUserDepartment.setOnClickListener(onClickListener);
        textView_user_pwd.setOnClickListener(onClickListener);
        textView_user_ads.setOnClickListener(onClickListener);

        rela_pwd.setOnClickListener(onClickListener);
        rela_dept.setOnClickListener(onClickListener);
        rela_sex.setOnClickListener(onClickListener);
        rela_ads.setOnClickListener(onClickListener);
        btn_ok.setOnClickListener(onClickListener);

    }

    /**
     * Fetches the department list for the picker. A null result becomes an empty list, so a later
     * initDeptInfo opens an empty picker instead of the still-loading toast.
     */
    private void registerDeptNameList() {

        new DyRequestGetDeptInfo(new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestGetDeptInfo.DyRequestGetDeptInfoReturn requestReturnObj = (DyRequestGetDeptInfo.DyRequestGetDeptInfoReturn) obj;
                    listDept = requestReturnObj.dyRequestGetDeptInfoInBeanList;
                } else {
                    listDept = new ArrayList<PickerBean>();
                }
            }
        }, mCtx);
    }

    private void initDeptInfo() {
        //初始化赋值默认科室
        if (listDept == null) {
            DyToastUtils.showShort(mCtx, "正在获取部门信息，请稍后再试");
            return;
        }
        // Defaults to 1 when no entry's label equals the current text, and the last match wins.
        // For example, with entries A, B and C, the text "C" gives 2, while unknown text gives 1.
        int index = 1;
        for (int i = 0; i < listDept.size(); i++) {
            if (listDept.get(i).getShowContent().equals(textUserDepartment.getText().toString())) {
                index = i;
            }
        }
        pickerscrollview.setData(listDept);
        pickerscrollview.setSelected(index);
        dialog.show();
    }

    /**
     * Shows the area followed by the address. A missing area, an area equal to the literal text
     * "null" and a null response all show the same prompt, and the null response also shows a
     * failure toast.
     */
    private void requestMyDefaultAddress() {

        new DyGetDefaultAddress(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyGetDefaultAddress.DyGetDefaultAddressReturn requestReturnObj = (DyGetDefaultAddress.DyGetDefaultAddressReturn) obj;
                    if (requestReturnObj.area != null) {
                        if (requestReturnObj.area.equals("null")) {
                            textView_user_ads.setText("请设置收获区域");
                        } else {
                            textView_user_ads.setText(requestReturnObj.area + requestReturnObj.addresss + "");
                        }
                    } else {
                        textView_user_ads.setText("请设置收获区域");
                    }
                } else {
                    textView_user_ads.setText("请设置收获区域");
                    DyToastUtils.showShort(mCtx, "获取信息失败");
                }
            }
        }, mEmployeeId);
    }

    /**
     * Sticky main-thread subscriber that writes the event's area and address into the address
     * label, joined the same way as the default-address result.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)  // 这里事件处理方法，不能是private修饰的
    public void onMessageEvent(DyMessageEvent event) {
        textView_user_ads.setText(event.et_area + event.tv_address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to this activity and from
        // delivering further events to it.
        EventBus.getDefault().unregister(this);
        SysApplication.getInstance().removeActivity(this);

        NetBroadcastReceiver.mListeners.remove(this);
    }

    private void initSexData() {
        //初始化赋值默认性别
        int index = 1;
        for (int i = 0; i < listSex.size(); i++) {
            if (listSex.get(i).getShowContent().equals(textUserSex.getText().toString())) {
                index = i;
            }
        }
        pickerscrollview.setData(listSex);
        pickerscrollview.setSelected(index);
        dialog.show();
    }

    /**
     * Only forwards the stored EmployeeId to requestUserInfo.
     */
    private void loadLocalConfig() {

        requestUserInfo(mEmployeeId);
    }

    private void requestUserInfo(String employeeId) {
        if (employeeId != null) {
            new DyRequestGetUserInfo(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    // The Message is created up front. For a non-null response its what field
                    // stays 0, which matches no case in mSwitchHandler, so only a null response
                    // produces a toast.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    if (obj != null) {
                        DyRequestGetUserInfo.DyRequestGetUserInfoReturn requestReturnObj = (DyRequestGetUserInfo.DyRequestGetUserInfoReturn) obj;

                        // Return code "2" opens the re-login dialog, and the return skips sending
                        // any handler message.
                        if (requestReturnObj.return_code.equals("2")) {
                            showLoginOut();
                            return;
                        }
                        if (!requestReturnObj.employeeId.isEmpty()) {
                            //如果返回的EmployeeId不为空，则视为登录成功
                            TextView textUserName = (TextView) findViewById(R.id.textView_home_user_name);
                            TextView textUserPhone = (TextView) findViewById(R.id.textView_home_user_phone);
                            textUserName.setText(requestReturnObj.userName);
                            textUserPhone.setText(requestReturnObj.telephone);
                            // sexId 1 and 2 map to the two sex labels; any other value leaves the
                            // label unchanged.
                            if (requestReturnObj.sexId == 1) {
                                textUserSex.setText("男");
                            } else if (requestReturnObj.sexId == 2) {
                                textUserSex.setText("女");
                            }
                            textUserDepartment.setText(requestReturnObj.deptName);
                        }
                    } else {
                        msg.what = USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN;
                        b.putString("errMsg", "请求数据返回失败！");
                        msg.setData(b);
                    }

                    mSwitchHandler.sendMessage(msg);
                }
            }, employeeId);
        } else {
            // Without a stored id no request is sent, and DyAlertDialog is shown instead.
            DyAlertDialog.getInstance().ShowDialog(mCtx);
        }
    }

    /**
     * The positive button resets the push binding flag and alias, removes the stored EmployeeId
     * and password, and starts DyStartActivity. This activity is not finished here.
     */
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")

                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //注销后取消推送绑定
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);

                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    /**
     * Builds the single picker dialog that both the sex and department choices reuse: anchored to
     * the bottom, full screen width and wrapped in height, with btn_ok as its submit button.
     */
    private void initPickView() {
        //创建dialog
        dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dy_picker_layout, null);
        //获取控件引用
        pickerscrollview = (PickerScrollView) dialogView.findViewById(R.id.pickerscrollview);
        btn_ok = (Button) dialogView.findViewById(R.id.btn_submit);
        //从底部显示
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        //设置无边距
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //设置宽度充满屏幕
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(dialogView);

    }


    private void initView() {
        textUserSex = (TextView) findViewById(R.id.textView_user_sex);
        textUserDepartment = (TextView) findViewById(R.id.textView_user_department);
        textView_user_pwd = (TextView) findViewById(R.id.textView_user_pwd);
        textView_user_ads = (TextView) findViewById(R.id.textView_user_ads);

        rela_ads = (RelativeLayout) findViewById(R.id.rela_ads);
        rela_dept = (RelativeLayout) findViewById(R.id.rela_dept);
        rela_pwd = (RelativeLayout) findViewById(R.id.rela_pwd);
        rela_sex = (RelativeLayout) findViewById(R.id.rela_sex);
        //Sex
        listSex = new ArrayList<>();
        // "1" and "2" match the sexId values that requestUserInfo maps and the codes that
        // updateSex sends.
        id = new String[]{"1", "2"};
        name = new String[]{"男", "女"};
        for (int i = 0; i < name.length; i++) {
            listSex.add(new PickerBean(name[i], id[i]));
        }
        // The picker starts with the sex list; initDeptInfo replaces it when a department is being
        // chosen.
        pickerscrollview.setData(listSex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回 跳转
        int keyCode1 = event.getKeyCode();
        // Back opens DyActivitySlmPanelMain and finishes this screen, then still passes the key
        // event on to the superclass.
        if (keyCode1 == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx, DyActivitySlmPanelMain.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onNetChange() {
        // State 0 shows the no-network banner; any other state hides it.
        if (!(NetUtil.getNetworkState(this) == 0)) {
            mTv.setVisibility(View.GONE);
        } else {
            mTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改性别
     */
    public void updateSex() {

        String s;
        // The label "女" sends "2", and any other text, including an empty label, sends "1".
        if (textUserSex.getText().toString().equals("女")) {
            s = "2";
        } else {
            s = "1";
        }

        new DyUpdateIsUserSex(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyUpdateIsUserSex.DyUpdateIsUserSexReturn requestReturnObj = (DyUpdateIsUserSex.DyUpdateIsUserSexReturn) obj;
                    if (requestReturnObj.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        DyToastUtils.showShort(mCtx, "修改性别成功！");
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据有误修改失败！");
                }
            }
        }, mEmployeeId, s);
    }


    /**
     * 修改部门
     */
    public void updateDeptInfo() {
        new DyUpdateIsUserDeptInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyUpdateIsUserDeptInfo.DyUpdateIsUserDeptInfoReturn requestReturnObj = (DyUpdateIsUserDeptInfo.DyUpdateIsUserDeptInfoReturn) obj;
                    if (requestReturnObj.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        // A successful department change closes this screen, and the server's
                        // return_msg is shown as a toast whether or not it succeeded.
                        if (requestReturnObj.success) {
                            finish();
                        }
                        DyToastUtils.showShort(mCtx, requestReturnObj.return_msg);
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据有误修改失败！");
                }
            }
        }, mEmployeeId, deptId, deptName);
    }


    /**
     * Created while the activity is being constructed, so the Handler binds to that thread's
     * looper, and messages sent from the request callbacks are handled there.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("TAG", "mSwithHandler: get msg  = " + msg.what);
            String msgText;
            switch (msg.what) {
                case USERINFOCONFIG_MSG_ERR_INPUT:
                    msgText = msg.getData().getString("errMsg");
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
                case USERINFOCONFIG_MSG_APPLY_ERR_HTTP_REQUEST_RETURN:
                case USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN:
                    msgText = msg.getData().getString("errMsg");
                    Toast.makeText(mCtx, msgText, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
