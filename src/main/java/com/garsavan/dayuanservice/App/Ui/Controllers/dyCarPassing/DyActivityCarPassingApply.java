/*
 * Collects a visitor car entry request, checks it locally and sends it with the logged-in employee
 * id. onCreate builds the form and one shared bottom picker dialog. Car type, colour and visit
 * time use fixed lists, the visit reason list is fetched from the server first, and the date comes
 * from a DatePickerDialog. showPicker sets mChooseButton and listPicker, and the dialog's confirm
 * button writes the chosen text into that button. Submit asks for confirmation, then runs
 * inputValidCheck, and posts only if the check passes; success opens the application list, and
 * return code "2" leads to re-login.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingApply;
import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingReason;
import com.garsavan.dayuanservice.App.Ui.DyCommon;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 访车申入：访客车辆入院申请表。
 * 首页"访车申入"打开时无参数；已审批申请的"再次申请"带上原申请的访客和车辆信息，用来预填表单。
 */
public class DyActivityCarPassingApply extends Activity implements NetBroadcastReceiver.netEventHandler {
    /**
     * Any msgId other than MSG_DEFAULT counts as failure; carPassingApply compares only with
     * MSG_DEFAULT.
     */
    static final int CARPASSINGAPPLY_MSG_ERR_INPUT = 0x600;
    static final int MSG_DEFAULT = 0x100;

    /**
     * Kept as the Context for dialogs, toasts and requests created inside anonymous listeners.
     */
    Context mCtx = null;
    /**
     * Loaded from shared preferences in onCreate and passed to both requests.
     */
    String mEmployeeId = "";
    /**
     * Network notice view, shown or hidden by onNetChange.
     */
    private TextView mTv;
    EditText editVisitorName, editVisitorPhone, editCarNo;
    Button btnCarType, btnCarColor, btnVisitDate, btnVisitTime, btnVisitReason;
    /**
     * Sent as "1" when checked and "0" otherwise.
     */
    CheckBox checkBoxParking;

    // 底部选择框：车牌类型、车牌颜色、到访时段、到访事由共用，选中项写入 mChooseButton
    private Dialog dialog;
    private PickerScrollView pickerscrollview;
    /**
     * Same list given to the scroll view, so the confirm handler can map the selected index back
     * to its PickerBean; the two must be set together, as showPicker does.
     */
    private List<PickerBean> listPicker;
    /**
     * Replaced on every showPicker call, so only the most recently opened picker receives the
     * choice.
     */
    private Button mChooseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Must run before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pans the window so the focused field stays visible above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dy_carpassing_layout_apply);
        // Registered in the app-wide activity list; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        // Added to a static listener list; onDestroy removes it so the list does not keep a
        // finished activity.
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);

        // Views must be looked up before the prefill below writes into them.
        initView();
        initPickView();

        // 再次申请：预填访客和车辆信息（首页进入时这些参数都为空）
        Intent intent = getIntent();
        // A missing extra gives null, and TextView shows null as empty text, so a form opened from
        // the home screen starts blank and the empty checks in inputValidCheck still apply.
        editVisitorName.setText(intent.getStringExtra("visitorName"));
        editVisitorPhone.setText(intent.getStringExtra("visitor_telephone"));
        editCarNo.setText(intent.getStringExtra("visitorCarNo"));
        // Only the reason text is prefilled; date and time are not, so a repeat application must
        // pick them again.
        btnVisitReason.setText(intent.getStringExtra("visitor_reason"));
        btnCarType.setText(intent.getStringExtra("car_type"));
        btnCarColor.setText(intent.getStringExtra("car_color"));
        // Constant-first equals returns false for a missing extra, leaving the box unchecked.
        checkBoxParking.setChecked("1".equals(intent.getStringExtra("isParking")));
    }

    /**
     * The five picker buttons, the form's button_submit and back all share one listener that
     * switches on the view id.
     */
    private void initView() {
        editVisitorName = (EditText) findViewById(R.id.editText_visitor_name);
        editVisitorPhone = (EditText) findViewById(R.id.editText_visitor_phone);
        editCarNo = (EditText) findViewById(R.id.editText_car_number);
        btnCarType = (Button) findViewById(R.id.button_car_type);
        btnCarColor = (Button) findViewById(R.id.button_car_color);
        btnVisitDate = (Button) findViewById(R.id.button_visit_date);
        btnVisitTime = (Button) findViewById(R.id.button_visit_time);
        btnVisitReason = (Button) findViewById(R.id.button_visit_reason);
        checkBoxParking = (CheckBox) findViewById(R.id.checkBox_parking);
        btnCarType.setOnClickListener(onClickListener);
        btnCarColor.setOnClickListener(onClickListener);
        btnVisitDate.setOnClickListener(onClickListener);
        btnVisitTime.setOnClickListener(onClickListener);
        btnVisitReason.setOnClickListener(onClickListener);
        findViewById(R.id.button_submit).setOnClickListener(onClickListener);
        findViewById(R.id.btn_back).setOnClickListener(onClickListener);
    }

    /**
     * Builds the single bottom dialog once; its confirm button btn_submit, not the form's
     * button_submit, is handled by the same onClickListener.
     */
    private void initPickView() {
        dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dy_picker_layout, null);
        pickerscrollview = (PickerScrollView) dialogView.findViewById(R.id.pickerscrollview);
        dialogView.findViewById(R.id.btn_submit).setOnClickListener(onClickListener);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Removing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wl);
        dialog.setContentView(dialogView);
    }

    /**
     * Points the shared dialog at a new list and target button, resets the wheel to the first item
     * and shows it.
     */
    private void showPicker(Button target, List<PickerBean> list) {
        mChooseButton = target;
        listPicker = list;
        pickerscrollview.setData(list);
        pickerscrollview.setSelected(0);
        dialog.show();
    }

    /**
     * Ids are 1-based positions: "上午", "下午", "全天" get ids "1", "2", "3".
     */
    private static List<PickerBean> pickerList(String... names) {
        List<PickerBean> list = new ArrayList<PickerBean>();
        for (int i = 0; i < names.length; i++) {
            list.add(new PickerBean(names[i], String.valueOf(i + 1)));
        }
        return list;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id.btn_submit is the picker dialog's confirm button and R.id.button_submit is the
            // form's submit; the two ids must not be mixed up.
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.button_car_type:
                    showPicker(btnCarType, pickerList("小型汽车", "大型汽车", "新能源汽车"));
                    break;
                case R.id.button_car_color:
                    showPicker(btnCarColor, pickerList("蓝色", "黄色", "绿色", "白色", "黑色"));
                    break;
                case R.id.button_visit_time:
                    showPicker(btnVisitTime, pickerList("上午", "下午", "全天"));
                    break;
                case R.id.button_visit_reason:
                    requestCarPassingReason();
                    break;
                case R.id.btn_submit:
                    // Only the display text is copied, so the request later sends text such as 全天
                    // rather than its id "3".
                    mChooseButton.setText(listPicker.get(pickerscrollview.getSelected()).getShowContent());
                    dialog.dismiss();
                    break;
                case R.id.button_visit_date:
                    // Opens the date dialog on today's date each time, not on the date already
                    // shown.
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(mCtx, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months start at 0, hence month + 1, and %02d pads, so
                            // month 0 and day 7 become "-01-07".
                            btnVisitDate.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case R.id.button_submit:
                    // The form is read only when the user taps 确定, so edits made before confirming
                    // are included.
                    new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认提交吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Every value is read as button or field text; the parking
                                    // flag becomes "1" or "0".
                                    carPassingApply(editVisitorName.getText().toString(), editVisitorPhone.getText().toString(),
                                            editCarNo.getText().toString(), btnVisitDate.getText().toString(),
                                            btnVisitTime.getText().toString(), btnVisitReason.getText().toString(),
                                            checkBoxParking.isChecked() ? "1" : "0", btnCarType.getText().toString(),
                                            btnCarColor.getText().toString());
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    //到访事由由后台提供
    private void requestCarPassingReason() {
        // Reasons are fetched on every tap; the picker opens only from the callback with a
        // non-empty list, and null or empty gives a toast with no picker.
        new DyRequestCarPassingReason(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null && ((DyRequestCarPassingReason.DyCarPassingReasonReturn) obj).listCarPassingReason.size() > 0) {
                    List<PickerBean> listReason = new ArrayList<PickerBean>();
                    for (DyRequestCarPassingReason.DyCarPassingReasonBean bean : ((DyRequestCarPassingReason.DyCarPassingReasonReturn) obj).listCarPassingReason) {
                        // reasonContents becomes the shown text and reasonId the item id; only the
                        // text reaches the button.
                        listReason.add(new PickerBean(bean.reasonContents, bean.reasonId));
                    }
                    showPicker(btnVisitReason, listReason);
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据失败");
                }
            }
        }, mEmployeeId);
    }

    /**
     * Gate between the form and the network: a failed check toasts its message and stops;
     * isParking is never checked.
     */
    private void carPassingApply(String visitorName, String visitorPhone, String carNo, String visitDate, String visitTime,
                                 String visitReason, String isParking, String carType, String carColor) {
        DyInputCheck.retMsg retCode = inputValidCheck(visitorName, visitorPhone, carNo, visitDate, visitTime, visitReason, carType, carColor);
        if (retCode.msgId != MSG_DEFAULT) {
            DyToastUtils.showShort(mCtx, retCode.msg);
        } else {
            requestCarPassingApply(visitorName, visitorPhone, carNo, visitDate, visitTime, visitReason, isParking, carType, carColor);
        }
    }

    /**
     * 依次检查，后面的错误覆盖前面的，只提示最后一个。
     */
    private DyInputCheck.retMsg inputValidCheck(String visitorName, String visitorPhone, String carNo, String visitDate,
                                                String visitTime, String visitReason, String carType, String carColor) {
        // Starts as MSG_DEFAULT with an empty message, so a fully filled form returns it
        // unchanged.
        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";
        // -1 and -2 map to the two phone messages, and any other value passes. Since later checks
        // overwrite, a bad phone together with an empty name reports only the name.
        int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(visitorPhone);
        if (nPhoneNumberValidRet == -1) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "访客手机号码输入错误:长度非11位";
        } else if (nPhoneNumberValidRet == -2) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "访客手机号码输入错误:首位数字非1";
        }
        // Text from getText().toString() is never null; whitespace-only input is not equal to ""
        // and passes.
        if (visitorName.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "访客姓名输入为空";
        }
        if (carNo.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "车牌号码输入为空";
        }
        if (carType.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "车牌类型不能为空";
        }
        if (carColor.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "车牌颜色不能为空";
        }
        if (visitDate.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "到访日期不能为空";
        }
        if (visitTime.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "到访时段不能为空";
        }
        if (visitReason.equals("")) {
            retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
            retMsg.msg = "到访事由不能为空";
        }
        return retMsg;
    }

    /**
     * Sends the form and maps the reply to re-login, success or a server message.
     */
    private void requestCarPassingApply(String visitorName, String visitorPhone, String carNo, String visitDate, String visitTime,
                                        String visitReason, String isParking, String carType, String carColor) {
        // After the callback come the employee id, the form values, then the stored TYPE_ID
        // preference before car type and colour.
        new DyRequestCarPassingApply(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestCarPassingApply.DyCarPassingApplyReturn carPassingApplyReturn = (DyRequestCarPassingApply.DyCarPassingApplyReturn) obj;
                    // Code "2" is tested before status, so that reply always opens the re-login
                    // dialog.
                    if (carPassingApplyReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else if (carPassingApplyReturn.status) {
                        DyToastUtils.showShort(mCtx, "申请成功！");
                        // 打开"我的申请"列表
                        Intent intent = new Intent(mCtx, DyActivityApprovalListMain.class);
                        // The key brocast with value carStutasList is passed as-is for
                        // DyActivityApprovalListMain to read.
                        intent.putExtra("brocast", "carStutasList");
                        startActivity(intent);
                        // Closing the form keeps Back from returning to an already submitted
                        // application.
                        finish();
                    } else {
                        DyToastUtils.showShort(mCtx, carPassingApplyReturn.returnMsg);
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据失败");
                }
            }
        }, mEmployeeId, visitorName, visitorPhone, carNo, visitDate, visitTime, visitReason, isParking,
                DyUtility.loadSharedPreferencesString(DyCommon.TYPE_ID, mCtx), carType, carColor);
    }

    /**
     * On confirm, clears the alias flag, push alias, employee id and password, then opens the
     * start screen; nothing is cleared unless 確定 is tapped.
     */
    public void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    @Override
    public void onNetChange() {
        // State 0 shows the notice; any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
