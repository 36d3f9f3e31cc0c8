/*
 * Publishes a carpool offer with seat count, departure date and time, destination with its price,
 * and an optional reminder. Area comes from a fixed list; destinations are fetched for the chosen
 * area's text and carry prices, and reminders are fetched too. One bottom picker serves area,
 * destination and reminder, and its confirm handler also copies the destination's price into
 * textPrice and the reminder's id into mReminderId. Submit confirms, checks seats, date, time and
 * destination, then posts; success returns to the carpool screen, and return code "2" leads to
 * re-login.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingAddress;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingInfo;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingReminder;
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
 * 发布拼车：空余座位、出发日期和时间、目的地（按区域由后台提供，带价格）、温馨提示（后台提供）。
 * 发布成功后回到拼车页面。
 */
public class DyActivityNewCarPooling extends Activity implements NetBroadcastReceiver.netEventHandler {
    /**
     * Any msgId other than MSG_DEFAULT counts as failure; carPoolingInfo compares only with
     * MSG_DEFAULT.
     */
    static final int CARPOOLING_MSG_ERR_INPUT = 0x600;
    static final int MSG_DEFAULT = 0x100;

    /**
     * Kept as the Context for dialogs, toasts and requests made inside anonymous listeners.
     */
    Context mCtx = null;
    String mEmployeeId = "";
    private TextView mTv;
    EditText editSeatCount;
    Button btnDate, btnTime, btnArea, btnPlace, btnReminder;
    /**
     * Filled only from the chosen destination's price and sent as shown; there is no typed price.
     */
    TextView textPrice;
    /**
     * Id of the chosen reminder, sent along with its text; stays empty if no reminder is picked,
     * which the check allows.
     */
    String mReminderId = "";

    // 底部选择框：区域、目的地、温馨提示共用，选中项写入 mChooseButton
    private Dialog dialog;
    private PickerScrollView pickerscrollview;
    private List<PickerBean> listPicker;
    private Button mChooseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dy_carpooling_layout_new);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        // Removed again in onDestroy so the static list does not keep a finished activity.
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);

        editSeatCount = (EditText) findViewById(R.id.editText_seat_count);
        btnDate = (Button) findViewById(R.id.button_date);
        btnTime = (Button) findViewById(R.id.button_time);
        btnArea = (Button) findViewById(R.id.button_area);
        btnPlace = (Button) findViewById(R.id.button_place);
        btnReminder = (Button) findViewById(R.id.button_reminder);
        textPrice = (TextView) findViewById(R.id.textView_price);
        btnDate.setOnClickListener(onClickListener);
        btnTime.setOnClickListener(onClickListener);
        btnArea.setOnClickListener(onClickListener);
        btnPlace.setOnClickListener(onClickListener);
        btnReminder.setOnClickListener(onClickListener);
        findViewById(R.id.button_submit).setOnClickListener(onClickListener);
        findViewById(R.id.btn_back).setOnClickListener(onClickListener);
        // Must follow the view setup above, since the picker's confirm button uses the same
        // onClickListener.
        initPickView();
    }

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
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wl);
        dialog.setContentView(dialogView);
    }

    /**
     * Sets the target button and list together, resets the wheel to the first item, and shows the
     * shared dialog.
     */
    private void showPicker(Button target, List<PickerBean> list) {
        mChooseButton = target;
        listPicker = list;
        pickerscrollview.setData(list);
        pickerscrollview.setSelected(0);
        dialog.show();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taken on every click; only the date and time dialogs use it, to open on the current
            // moment.
            Calendar c = Calendar.getInstance();
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.button_date:
                    new DatePickerDialog(mCtx, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months start at 0, hence month + 1, and padding turns
                            // month 0, day 7 into "-01-07".
                            btnDate.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case R.id.button_time:
                    new TimePickerDialog(mCtx, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            // The final true selects the 24-hour clock, so 8 and 5 become "08:05".
                            btnTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour, minute));
                        }
                    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                    break;
                case R.id.button_area:
                    List<PickerBean> listArea = new ArrayList<PickerBean>();
                    // Ids are 1-based positions; only the text, such as 机场, is passed to the
                    // destination request.
                    String[] name = new String[]{"火车站", "机场", "市区"};
                    for (int i = 0; i < name.length; i++) {
                        listArea.add(new PickerBean(name[i], String.valueOf(i + 1)));
                    }
                    showPicker(btnArea, listArea);
                    break;
                case R.id.button_place:
                    // 目的地随区域而定
                    if (btnArea.getText().toString().equals("")) {
                        DyToastUtils.showShort(mCtx, "请先选择目的区域");
                    } else {
                        requestCarPoolingAddress(btnArea.getText().toString());
                    }
                    break;
                case R.id.button_reminder:
                    requestCarPoolingReminder();
                    break;
                case R.id.btn_submit:
                    // Reads the item at the wheel's position from the list that showPicker stored.
                    PickerBean chosen = listPicker.get(pickerscrollview.getSelected());
                    // Identity against the buttons decides side effects; an area choice only sets
                    // text.
                    if (mChooseButton == btnPlace) {
                        // Uses the price attached by setPrice in requestCarPoolingAddress.
                        textPrice.setText(chosen.getPrice());
                    } else if (mChooseButton == btnReminder) {
                        // Id comes from reminderId in the reminder reply.
                        mReminderId = chosen.getShowId();
                    }
                    // Runs for every target, after the side effects above.
                    mChooseButton.setText(chosen.getShowContent());
                    dialog.dismiss();
                    break;
                case R.id.button_submit:
                    // Values are read when 确定 is tapped, so later edits before confirming are
                    // included.
                    new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认发布吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The price comes from textPrice and the hint is the
                                    // reminder's display text, not its id.
                                    carPoolingInfo(editSeatCount.getText().toString(), btnDate.getText().toString(),
                                            btnTime.getText().toString(), btnPlace.getText().toString(),
                                            textPrice.getText().toString(), btnReminder.getText().toString());
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    //某区域的目的地及价格
    private void requestCarPoolingAddress(String area) {
        // Destinations are refetched on every tap for the current area; null or empty replies
        // toast and open no picker.
        new DyRequestCarPoolingAddress(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null && ((DyRequestCarPoolingAddress.DyCarPoolingAddressReturn) obj).listCarPoolingAddress.size() > 0) {
                    List<PickerBean> listPlace = new ArrayList<PickerBean>();
                    for (DyRequestCarPoolingAddress.DyCarPoolingAddressBean bean : ((DyRequestCarPoolingAddress.DyCarPoolingAddressReturn) obj).listCarPoolingAddress) {
                        // The item id holds carpoolingMile; this class never reads a destination's
                        // id back.
                        PickerBean pickerBean = new PickerBean(bean.carpoolingPlace, bean.carpoolingMile);
                        // Stored so the confirm handler can show it in textPrice.
                        pickerBean.setPrice(bean.carpoolingPrice);
                        listPlace.add(pickerBean);
                    }
                    showPicker(btnPlace, listPlace);
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据失败");
                }
            }
        }, mEmployeeId, area);
    }

    //温馨提示内容
    private void requestCarPoolingReminder() {
        // Reminders are fetched on every tap; the picker opens only from the callback with a
        // non-empty list.
        new DyRequestCarPoolingReminder(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null && ((DyRequestCarPoolingReminder.DyCarPoolingReminderReturn) obj).listCarPoolingReminder.size() > 0) {
                    List<PickerBean> listReminder = new ArrayList<PickerBean>();
                    for (DyRequestCarPoolingReminder.DyCarPoolingReminderBean bean : ((DyRequestCarPoolingReminder.DyCarPoolingReminderReturn) obj).listCarPoolingReminder) {
                        listReminder.add(new PickerBean(bean.reminderContents, bean.reminderId));
                    }
                    showPicker(btnReminder, listReminder);
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据失败");
                }
            }
        }, mEmployeeId);
    }

    /**
     * Gate between form and network; price and hint are not checked, so both may be empty.
     */
    private void carPoolingInfo(String seatCount, String date, String time, String place, String price, String hint) {
        DyInputCheck.retMsg retCode = inputValidCheck(seatCount, date, time, place);
        if (retCode.msgId != MSG_DEFAULT) {
            DyToastUtils.showShort(mCtx, retCode.msg);
        } else {
            requestCarPoolingInfo(seatCount, date, time, place, price, hint);
        }
    }

    /**
     * 依次检查，后面的错误覆盖前面的，只提示最后一个。温馨提示可不选。
     */
    private DyInputCheck.retMsg inputValidCheck(String seatCount, String date, String time, String place) {
        // Starts as MSG_DEFAULT with an empty message, so a valid form returns it unchanged.
        DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
        retMsg.msgId = MSG_DEFAULT;
        retMsg.msg = "";
        // matches needs the whole string to be zeros or empty, so "", "0" and "00" fail while "3"
        // and "05" pass.
        if (seatCount.matches("0*")) {
            retMsg.msgId = CARPOOLING_MSG_ERR_INPUT;
            retMsg.msg = "空余座位输入有误";
        }
        // Each later failure overwrites the message, so empty seats and an empty destination
        // report only the destination.
        if (date.equals("")) {
            retMsg.msgId = CARPOOLING_MSG_ERR_INPUT;
            retMsg.msg = "出发日期不能为空";
        }
        if (time.equals("")) {
            retMsg.msgId = CARPOOLING_MSG_ERR_INPUT;
            retMsg.msg = "出发时间不能为空";
        }
        if (place.equals("")) {
            retMsg.msgId = CARPOOLING_MSG_ERR_INPUT;
            retMsg.msg = "目的地不能为空";
        }
        return retMsg;
    }

    /**
     * Sends the offer and maps the reply to re-login, success or a server message.
     */
    private void requestCarPoolingInfo(String seatCount, String date, String time, String place, String price, String hint) {
        // After the callback come the employee id, the six form values, and mReminderId last.
        new DyRequestCarPoolingInfo(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestCarPoolingInfo.DyCarPoolingInfoReturn carPoolingInfoReturn = (DyRequestCarPoolingInfo.DyCarPoolingInfoReturn) obj;
                    // Code "2" is tested before status, so that reply always opens the re-login
                    // dialog.
                    if (carPoolingInfoReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else if (carPoolingInfoReturn.status) {
                        DyToastUtils.showShort(mCtx, "发布成功！");
                        // 回到拼车页面，重新载入列表（"发布记录"里显示新发布的拼车）
                        Intent intent = new Intent(mCtx, DyActivityCarPooling.class);
                        // CLEAR_TOP removes activities above an existing carpool screen instead of
                        // stacking a second copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Closes this form in every success case, so Back cannot return to a
                        // published offer.
                        finish();
                    } else {
                        DyToastUtils.showShort(mCtx, carPoolingInfoReturn.returnMsg);
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "获取数据失败");
                }
            }
        }, mEmployeeId, seatCount, date, time, place, price, hint, mReminderId);
    }

    /**
     * On confirm, clears the alias flag, push alias, employee id and password, then opens the
     * start screen.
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
