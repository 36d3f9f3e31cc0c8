/*
 * Screen for creating or editing a user's delivery address: when the launching intent carries an
 * address_id it edits that address, otherwise it creates a new one. Name and phone are filled from
 * shared preferences, then replaced by intent values in edit mode. Tapping the area button fills a
 * bottom picker dialog with a fixed building list, and the dialog's confirm button copies the
 * chosen entry back into the button. On submit the four inputs are checked locally, and then sent
 * through an add request or an update request. The activity also listens for network changes to
 * show or hide a status banner.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyAddUserAddress;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyUpdateUserAddress;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerScrollView;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyInputCheck;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

public class DyUserAddressActivity extends Activity implements
        NetBroadcastReceiver.netEventHandler {
    /**
     * mCtx is set to this in onCreate and is the context for every toast, dialog and intent below.
     */
    Context mCtx = null;
    String mEmployeeId = null;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_as_info;
    static final int CARPASSINGAPPLY_MSG_ERR_INPUT = 0x0600;
    static final int MSG_DEFAULT = 0x100;
    private TextView mTv;
    private Button et_as;
    private TextView viewText_title;
    private Button btn_ok;
    /**
     * Parallel arrays built by initBuildingData; name[i] is paired with id[i] when the picker list
     * is filled.
     */
    private String[] id, name;

    private List<PickerBean> listBuildingData;
    private Dialog dialog;
    private PickerScrollView pickerscrollview;
    /**
     * address_id decides between create mode (null) and edit mode; area holds the intent's area,
     * which is used to preselect the picker.
     */
    String address_id, area;
    /**
     * Tells the dialog's confirm button what is being picked; only case 0 (building) exists.
     */
    private int mChooseType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除主题自带的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;

        // The employee id read here is sent with every add or update request.
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        setContentView(R.layout.activity_dy_user_address);

        mTv = (TextView) findViewById(R.id.textView_net);
        viewText_title = (TextView) findViewById(R.id.viewText_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        String userName = DyUtility
                .loadSharedPreferencesString("user_name", mCtx);

        et_name.setText(userName);
        String userPhone = DyUtility.loadSharedPreferencesString("user_phone_number", mCtx);

        et_tel.setText(userPhone);

        et_as_info = (EditText) findViewById(R.id.et_as_info);
        et_as = (Button) findViewById(R.id.et_as);

        // Registers for network-change callbacks; onDestroy removes it so the listener list does
        // not keep a finished activity.
        NetBroadcastReceiver.mListeners.add(this);

        Button btnBack = (Button) findViewById(R.id.btn_us_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mCtx, DyAddressActivity.class));
                finish();
            }
        });

        Intent intent = getIntent();
        address_id = intent.getStringExtra("address_id");
        String username = intent.getStringExtra("username");
        String telephone = intent.getStringExtra("telephone");
        area = intent.getStringExtra("area");
        String addresss = intent.getStringExtra("addresss");
        // In edit mode the intent values replace the name and phone just loaded from preferences.
        if (address_id != null) {
            viewText_title.setText("编辑地址");
            et_name.setText(username);
            et_tel.setText(telephone);
            et_as.setText(area);
            et_as_info.setText(addresss);
        } else viewText_title.setText("新建地址");
        // initPickView must run before the next two lines, because it is what assigns btn_ok from
        // the dialog layout; otherwise btn_ok would still be null.
        initPickView();
        et_as.setOnClickListener(onClickListener);
        btn_ok.setOnClickListener(onClickListener);

    }

    /**
     * 初始化pickerview的数据
     */
    private void initPickView() {
        dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dy_picker_layout, null);
        pickerscrollview = (PickerScrollView) view
                .findViewById(R.id.pickerscrollview);
        btn_ok = (Button) view.findViewById(R.id.btn_submit);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部显示
        window.setWindowAnimations(R.style.dialogStyle);// 添加动画
        // Clearing the decor padding lets the MATCH_PARENT width below reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
    }

    /**
     * Shared by the area button and the dialog's confirm button; btn_ok's id is R.id.btn_submit
     * because it comes from the picker layout.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_as:
                    mChooseType = 0;
                    initBuildingData();
                    break;

                case R.id.btn_submit:

                    switch (mChooseType) {
                        case 0:
                            // listBuildingData is filled before this can run, since the confirm
                            // button sits in the dialog, which is shown only by initBuildingData.
                            et_as.setText(listBuildingData.get(
                                    pickerscrollview.getSelected()).getShowContent());
                            break;
                    }

                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Created on the activity's thread, so the toast is shown there; it receives the input-error
     * messages that btn_jump_main posts, with the text in the errMsg bundle entry.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CARPASSINGAPPLY_MSG_ERR_INPUT: {
                    String msgText = msg.getData().getString("errMsg");
                    // 提示信息
                    DyToastUtils.showShort(mCtx, msgText);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Back key: opens the address list and finishes, and returns true so the default back handling
     * is skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mCtx, DyAddressActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化楼号pickview的数据
     */
    private void initBuildingData() {
        listBuildingData = new ArrayList<PickerBean>();
        int select = 0;
        id = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23"};
        name = new String[]{"综合楼", "研3A楼", "研3B楼", "研4楼", "研5楼", "研6楼", "研7楼",
                "研8楼", "南1楼", "南2楼", "南3楼", "宾馆前台", "置业楼", "信通院主楼", "员工活动中心",
                "3G楼", "锅炉房", "球场", "西门", "北门", "邮科社区"};

        for (int i = 0; i < name.length; i++) {
            listBuildingData.add(new PickerBean(name[i], id[i]));
            if (name[i].equals(area)) {
                select = i;
            }
        }
        pickerscrollview.setData(listBuildingData);
        pickerscrollview.setSelected(select);

        dialog.show();
    }

    /**
     * Shown when a request returns code "2". Confirming clears the tagAlias flag, updates the push
     * alias, removes the stored employee id and password, and opens the start screen.
     */
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示").setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DyUtility.saveSharedPreferencesBoolean(
                                "tagAlias", false, mCtx);
                        JPushInterface.setAlias(
                                mCtx.getApplicationContext(),
                                "", null);

                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        // 返回登陆界面
                        mCtx.startActivity(new Intent(mCtx,
                                DyStartActivity.class));
                    }
                }).show();
    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows the textView_net banner; any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * 用户信息输入检查
     *
     * @param name    姓名
     * @param phone   联系电话
     * @param area    区域
     * @param address 详细地址
     * @return 错误编号及提示信息
     */
    private DyInputCheck.retMsg inputValidCheck(String name, String phone, String area, String address) {

        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";

        if (phone.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "联系电话输入为空";
        }

        if (name.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "姓名输入为空";
        }

        // The area counts as unselected while the button still shows this prompt text.
        if (area.equals("点击此处选择办公地址")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "请选择区域";
        }

        if (address.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "请填写详细地址";
        }

        return retMsg;
    }

    // 提交地址
    public void btn_jump_main(View view) {

        String name = et_name.getText().toString();
        String tel = et_tel.getText().toString();
        String as = et_as.getText().toString();
        String as_info = et_as_info.getText().toString();

        DyInputCheck.retMsg retCode = inputValidCheck(name, tel, as, as_info);
        if (retCode.msgId != MSG_DEFAULT) {
            Message msg = new Message();
            msg.what = retCode.msgId;
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", retCode.msg);
            msg.setData(bundle);
            mSwitchHandler.sendMessage(msg);
        } else {
            if (address_id == null) {
                new DyAddUserAddress(mCtx,
                        new DyRequestCallback() {
                            @Override
                            public void onFinished(Object response) {
                                // A null response shows the generic infoerr string. Otherwise code
                                // "2" goes to the re-login dialog, and the success flag picks the
                                // saved or failed toast. Success also returns to the address list.
                                if (response != null) {
                                    DyAddUserAddress.DyAddUserAddressReturn retObj = (DyAddUserAddress.DyAddUserAddressReturn) response;

                                    if (retObj.return_code.equals("2")) {
                                        showLoginOut();
                                    } else {
                                        if (retObj.success) {
                                            DyToastUtils.showShort(mCtx, "保存成功");
                                            startActivity(new Intent(mCtx,
                                                    DyAddressActivity.class));
                                            finish();
                                        } else
                                            DyToastUtils.showShort(mCtx, "保存失败");
                                    }
                                } else {
                                    DyToastUtils.showShort(mCtx,
                                            getString(R.string.infoerr));
                                }
                            }

                        },
                        mEmployeeId, name, tel, as, as_info
                );
            } else {
                new DyUpdateUserAddress(mCtx,
                        new DyRequestCallback() {
                            @Override
                            public void onFinished(Object response) {
                                // Same response handling as the add branch, with edit-specific
                                // toast texts.
                                if (response != null) {
                                    DyUpdateUserAddress.DyUpdateUserAddressReturn retObj = (DyUpdateUserAddress.DyUpdateUserAddressReturn) response;
                                    if (retObj.return_code.equals("2")) {
                                        showLoginOut();
                                    } else {
                                        if (retObj.success) {
                                            DyToastUtils.showShort(mCtx, "修改成功");
                                            startActivity(new Intent(mCtx,
                                                    DyAddressActivity.class));
                                            finish();
                                        } else
                                            DyToastUtils.showShort(mCtx, "修改失败");
                                    }
                                } else {
                                    DyToastUtils.showShort(mCtx,
                                            getString(R.string.infoerr));
                                }
                            }

                        },
                        mEmployeeId, address_id, name, tel, as, as_info
                );
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the application's activity list and from network callbacks, pairing
        // with the add made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
