/*
 * Android screen where an employee fills in a family relocation application covering the employee,
 * the spouse and a child, checks the input locally and sends it to the server. On creation it
 * loads the stored department and employee ids, binds the form, shows an instruction dialog and
 * builds one bottom picker dialog that is reused for both the child's sex and the blood
 * relationship. A single click listener handles all buttons. Submitting asks for confirmation,
 * reads every field, converts the sex text to a code, validates, and either posts an error toast
 * through a Handler or sends a DyRequestFamilyApply request. The activity joins a static network
 * listener list in onCreate and leaves it in onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestFamilyApply;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.DyWarningDialog;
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

public class DyFamilyTrallingActivity extends Activity implements
		NetBroadcastReceiver.netEventHandler {
	/**
	 * Message code that marks an input error; the Handler turns it into a toast.
	 */
	static final int CARPASSINGAPPLY_MSG_ERR_INPUT = 0x600;
	/**
	 * Sentinel code meaning validation found no error; any other msgId stops submission.
	 */
	static final int MSG_DEFAULT = 0x100;
	Context mCtx = null;
	/**
	 * Filled from shared preferences in onCreate; the empty default stays if nothing is stored,
	 * and it is passed as the first field of the request.
	 */
	String mEmployeeId = "";
	String dept_id = "";
	private TextView mTv,tv1;
	private ImageView familyHistory;
	private EditText editText_visitor_name,editText_visitor_phone,
			person_num,residence,department_name,address_info,
			visitor_name,department,person_number,residence_sign,
			visitorName,reproductive_number;
	private Button blood_relationship,visitorSex,
			btn_date,submit,btn_ok;
	private Dialog dialog;
	private PickerScrollView pickerscrollview;
	private List<PickerBean> listSex, listBlood;
	private String[] id, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_dy_family_tralling);

		SysApplication.getInstance().addActivity(this);
		mTv = (TextView) findViewById(R.id.textView_net);
		tv1 = (TextView) findViewById(R.id.tv1);
		// The listener list is static, so this registration must be undone in onDestroy or the
		// receiver keeps a reference to a destroyed activity.
		NetBroadcastReceiver.mListeners.add(this);

		dept_id = DyUtility.loadSharedPreferencesString("dept_id", mCtx);
		mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mCtx, DyResidenceActivity.class));
				finish();
				// Build.VERSION.SDK is a string and is parsed here. The custom zoom transition
				// only runs when the parsed level is above 5.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			}
		});

		// Order matters. initView binds the buttons, and initPickView creates btn_ok inside the
		// picker dialog; initListener would hit null views if either ran after it.
		initView();
		initPickView();
		initListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the residence screen with the same transition as the back
		// button. The method still returns false for every key, so the event is reported as not
		// handled.
		if (keyCode == event.KEYCODE_BACK) {
			// 按返回键时执行
			startActivity(new Intent(mCtx, DyResidenceActivity.class));
			finish();
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
		return false;
	}

	// 监听
	private void initListener() {
		visitorSex.setOnClickListener(onClickListener);
		btn_date.setOnClickListener(onClickListener);
		blood_relationship.setOnClickListener(onClickListener);
		btn_ok.setOnClickListener(onClickListener);
		submit.setOnClickListener(onClickListener);
		familyHistory.setOnClickListener(onClickListener);
	}

	// 控件
	private void initView() {
		// The warning icon reopens the instruction dialog through the shared click listener.
		familyHistory = (ImageView) findViewById(R.id.emigrantWarning);
		editText_visitor_name = (EditText) findViewById(R.id.editText_visitor_name);
		editText_visitor_phone = (EditText) findViewById(R.id.editText_visitor_phone);
		person_num = (EditText) findViewById(R.id.person_num);
		residence = (EditText) findViewById(R.id.residence);
		department_name = (EditText) findViewById(R.id.department_name);
		address_info = (EditText) findViewById(R.id.address_info);
		visitor_name = (EditText) findViewById(R.id.visitor_name);
		department = (EditText) findViewById(R.id.department);
		person_number = (EditText) findViewById(R.id.person_number);
		residence_sign = (EditText) findViewById(R.id.residence_sign);
		visitorName = (EditText) findViewById(R.id.visitorName);
		reproductive_number = (EditText) findViewById(R.id.reproductive_number);
		blood_relationship = (Button) findViewById(R.id.blood_relationship);
		visitorSex = (Button) findViewById(R.id.visitorSex);
		btn_date = (Button) findViewById(R.id.btn_date);
		submit = (Button) findViewById(R.id.submit);

		List<String> list = new ArrayList<String>();
		list.add(
				0,
				"1、新生儿出生医学证明的原件及复印件；");
		list.add(
				1,
				"2、北京市生育服务单复印件；");
		list.add(
				2,
				"3、夫妻双方身份证的原件及复印件（联系电话写在复印件上）；");
		list.add(
				3,
				"4、结婚证原件及复印件（发证机关页及有照片也复印在一张A4纸上）；");
		list.add(
				4,
				"5、夫妻双方户籍卡首页及本人页原件、复印件（户籍卡上婚姻状况必须改为已婚）；");
		list.add(
				5,
				"6、租房协议复印件（本人承诺在京无固定住房）。");
		// The instruction list is built in order at indexes 0 to 5. The dialog is shown every time
		// the activity is created, before any input.
		dyWarningDialog = new DyWarningDialog(mCtx, list,"员工家属随迁申请说明");
		dyWarningDialog.showDialog();
		
		
		dyWarningDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dyWarningDialog.dismiss();
			}
		});
	}

	
	/**
	 * Declared after initView but assigned there; Java field order does not affect this.
	 */
	DyWarningDialog dyWarningDialog;
	
	// 初始化PickerView
	private void initPickView() {
		// One dialog and one PickerScrollView are built once and shared by both pickers. Its
		// content is swapped by initSexData or initBloodData before each show.
		dialog = new Dialog(this, R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dy_picker_layout,
				null);
		 pickerscrollview = (PickerScrollView) dialogView
				.findViewById(R.id.pickerscrollview);
		// The confirm button belongs to the dialog's view, not the activity layout, which is why
		// its click arrives as R.id.btn_submit in the shared listener.
		btn_ok = (Button) dialogView.findViewById(R.id.btn_submit);
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// 设置窗口的宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口的高度为包裹内容
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 将属性设置给窗体
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(wl);
		dialog.setContentView(dialogView);
	}

	// 点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.visitorSex:
				// mChooseType records which list is loaded, so the shared confirm button knows
				// which button to fill.
				mChooseType = 0;
				initSexData();
				break;
			case R.id.blood_relationship:
				mChooseType = 1;
				initBloodData();
				break;
			case R.id.btn_submit:
				// getSelected is used as an index into the list last loaded. For example, after
				// opening the relationship picker and leaving the selection at 0, the button shows
				// 父子.
				switch (mChooseType) {
				case 0:
					visitorSex.setText(listSex.get(pickerscrollview
							.getSelected()).getShowContent());
					break;
				case 1:
					blood_relationship.setText(listBlood.get(
							pickerscrollview.getSelected()).getShowContent());
					break;
				}
				dialog.dismiss();
				break;

			case R.id.btn_date:

				// Activity-managed dialogs are created once by onCreateDialog and then reused, so
				// the initial date is the current date at the first opening.
				showDialog(DATE_DIALOG);
				break;
			case R.id.submit:

				new AlertDialog.Builder(mCtx).setTitle("溫馨提示")// 设置对话框标题

				.setIcon(R.drawable.girl)// 设置对话框图标

				.setMessage("确认提交吗？")// 设置显示的内容

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消按钮
							public void onClick(DialogInterface dialog, int which) {// 响应事件

								dialog.dismiss();// 关闭alertDialog
							}

						})

				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {// 添加普通按钮事件监听
							public void onClick(DialogInterface dialog,
									int which) {

								// Every field is read as raw text with no trimming, so a field
								// holding only spaces passes the empty checks.
								String visitorName1 = editText_visitor_name.getText().toString();
								String visitorPhoneNo1 = editText_visitor_phone.getText()
										.toString();
								String pNum1 = person_num.getText().toString();
								String residence1 = residence.getText().toString();
								String department_name1 = department_name.getText()
										.toString();
								String address_info1 = address_info.getText()
										.toString();
								String visitor_name2 = visitor_name.getText().toString();
								String department2 = department.getText().toString();
								String person_number2 = person_number.getText()
										.toString();
								String residence_sign2 = residence_sign.getText()
										.toString();
								String visitorName3 = visitorName.getText().toString();
								String reproductive_number3 = reproductive_number
										.getText().toString();
								String blood_relationship3 = blood_relationship.getText()
										.toString();
								String btn_date3 = btn_date.getText().toString();
								String visitorSex3 = visitorSex.getText().toString();
								//此处需要进行一次男女转换,男是1，女是2
								if (visitorSex3.equals("男")){
									visitorSex3 = "1";
								} else if (visitorSex3.equals("女")) {
									visitorSex3 = "2";
								} else {
									visitorSex3 = "";
								}
								familyTrallingApply(mEmployeeId, visitorName1, visitorPhoneNo1, pNum1, residence1, department_name1, address_info1, visitor_name2, department2, person_number2, residence_sign2, visitorName3, reproductive_number3, blood_relationship3, btn_date3, visitorSex3);
							}
						}).show();// 在按键响应事件中显示此对话框
				break;
			case R.id.emigrantWarning:
				dyWarningDialog.showDialog();
				break;
			default:
				break;
			}
		}
	};

	/* 判断身份证合法性的方法 */
	public static boolean isLegalId(String id) {
		// Upper-casing lets a lowercase x pass. The regex accepts exactly 15 digits, or 17 digits
		// followed by a digit or X; 16 digits fails. A null argument would throw before matching.
		return id.toUpperCase().matches(
				"(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
	}

	
	
	/**
	 * Built on the thread that creates the activity, so error toasts posted from the submit flow
	 * are shown from that thread's message queue.
	 */
	private Handler mSwitchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CARPASSINGAPPLY_MSG_ERR_INPUT:
				// The key errMsg must match the one put into the Bundle in familyTrallingApply.
				String msgText = msg.getData().getString("errMsg");
				DyToastUtils.showShort(mCtx, msgText);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Dialog id shared by showDialog and onCreateDialog.
	 */
	final int DATE_DIALOG = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// DatePickerDialog takes a zero-based month, which Calendar.MONTH already supplies.
		case DATE_DIALOG:
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, R.style.DialogTheme,
					mdateListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			// The picked values are kept in fields so display can format them.
			mYear = year;
			mMonth = month;
			mDay = day;
			display();
		}
	};

	int mYear;
	int mMonth;
	int mDay;

	public void display() {
		// The picker reports months from 0, so one is added: month 0 with day 9 displays as 1月9日.
		// The displayed text is what gets submitted as the birth date.
		btn_date.setText(new StringBuffer().append(mYear).append("年")
				.append(mMonth + 1).append("月").append(mDay).append("日"));
	}

	/**
	 * 0 selects the sex list and 1 the relationship list; set when a picker opens.
	 */
	private int mChooseType = 0;

	// 检测网络变化
	@Override
	public void onNetChange() {
		// A network state of 0 shows the offline banner; any other value hides it.
		if (NetUtil.getNetworkState(this) == 0) {
			mTv.setVisibility(View.VISIBLE);
		} else {
			mTv.setVisibility(View.GONE);
		}
	}

	private void initBloodData() {
		listBlood = new ArrayList<PickerBean>();
		// id and name are shared fields overwritten by whichever picker opened last. Each open
		// rebuilds the list and resets the selection to the first entry.
		id = new String[] { "1", "2", "3", "4", "5", "6" };
		name = new String[] { "父子", "父女", "母子", "母女", "养子", "养女" };
		for (int i = 0; i < name.length; i++) {
			listBlood.add(new PickerBean(name[i], id[i]));
		}
		pickerscrollview.setData(listBlood);
		pickerscrollview.setSelected(0);
		dialog.show();
	}

	private void initSexData() {
		listSex = new ArrayList<PickerBean>();
		// Only the display text is submitted later; the id given to each PickerBean is not read
		// back in this class.
		id = new String[] { "1", "2" };
		name = new String[] { "男", "女" };
		for (int i = 0; i < name.length; i++) {
			listSex.add(new PickerBean(name[i], id[i]));
		}
		pickerscrollview.setData(listSex);
		pickerscrollview.setSelected(0);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		SysApplication.getInstance().removeActivity(this);
		NetBroadcastReceiver.mListeners.remove(this);
	}
	
	private void familyTrallingApply(String mEmployeeId, String visitorName, String visitorPhoneNo, String pNum, String residence, String department_name, String address_info, String visitor_name, String department, String person_number, String residence_sign, String visitorName2, String reproductive_number, String blood_relationship, String btn_date, String visitorSex) {
		DyInputCheck.retMsg retCode = inputValidCheck(visitorName, visitorPhoneNo, pNum, residence, department_name, address_info, visitor_name, department, person_number, residence_sign, visitorName2, reproductive_number, blood_relationship, btn_date, visitorSex);
		// Only the msgId is compared. The message text is forwarded to the Handler, which shows it
		// as a toast, and nothing is sent.
		if (retCode.msgId != MSG_DEFAULT) {
			Message msg = new Message();
			msg.what = retCode.msgId;
			Bundle b = new Bundle();
			b.putString("errMsg", retCode.msg);
			msg.setData(b);
			mSwitchHandler.sendMessage(msg);

		} else {
			requestFamilyTrallingApply(mEmployeeId, visitorName, visitorPhoneNo, pNum, residence, department_name, address_info, visitor_name, department, person_number, residence_sign, visitorName2, reproductive_number, blood_relationship, btn_date, visitorSex);
		}
	}

	private DyInputCheck.retMsg inputValidCheck(String visitorName, String visitorPhoneNo,
			String pNum, String residence, String department_name,
			String address_info, String visitor_name, String department,
			String person_number, String residence_sign, String visitorName2,
			String reproductive_number, String blood_relationship,
			String btn_date, String visitorSex) {
		// Starts as no error. Each failing check overwrites msgId and msg, so the message shown
		// comes from the last failing check in this order. For example, with an empty employee
		// name and an empty child sex, only the sex message appears.
		DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
		retMsg.msgId = MSG_DEFAULT;
		retMsg.msg = "";
		int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(visitorPhoneNo);
		// Only the return values -1 and -2 set an error message; 1 means valid.
		if (nPhoneNumberValidRet != 1){
			if (nPhoneNumberValidRet == -1) {
				retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
				retMsg.msg = "员工手机号码输入错误:长度非11位";
			} else if (nPhoneNumberValidRet == -2) {
				retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
				retMsg.msg = "员工手机号码输入错误:首位数字非1";
			}
		}
		if(visitorName.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "员工姓名输入为空";
		}
		// Both ID numbers are checked with isLegalId rather than only for emptiness, so an empty
		// ID gives the malformed-ID message.
		if(!isLegalId(pNum)){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "员工身份证号输入有误";
		}
		if(residence.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "员工户籍性质输入为空";
		}
		if(department_name.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "员工单位名称输入为空";
		}
		if(address_info.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "员工现住址输入为空";
		}
		if(visitor_name.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "配偶姓名输入为空";
		}
		if(!isLegalId(person_number)){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "配偶身份证号输入有误";
		}
		if(residence_sign.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "配偶户籍性质输入为空";
		}
		if(department.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "配偶单位名称输入为空";
		}
		if(visitorName2.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "入户子女姓名输入为空";
		}
		if(reproductive_number.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "入户子女生育编号输入为空";
		}
		if(blood_relationship.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "入户子女血缘关系不能为空";
		}
		// The date text is empty only if the button's layout text is empty and no date was picked.
		if(btn_date.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "入户子女出生日期不能为空";
		}
		if(visitorSex.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "入户子女性别不能为空";
		}

		
		return retMsg;
	}

	private void requestFamilyTrallingApply(String mEmployeeId,
			String visitorName, String visitorPhoneNo, String pNum,
			String residence, String department_name, String address_info,
			String visitor_name, String department, String person_number,
			String residence_sign, String visitorName2,
			String reproductive_number, String blood_relationship,
			String btn_date, String visitorSex) {
		// The request constructor takes the child fields in a different order from this method's
		// parameters: sex, date, relationship, then birth number, with the stored dept_id appended
		// last. Keep this order in step with DyRequestFamilyApply.
		new DyRequestFamilyApply(
				mCtx,
				new DyRequestCallback() {
					public void onFinished(Object result) {
						if (result != null) {
							DyRequestFamilyApply.DyRequestFamilyApplyReturn dyRequestQuitApplyReturn = (DyRequestFamilyApply.DyRequestFamilyApplyReturn) result;
							// A return_code of 2 is treated as the session being taken over by
							// another device. Any other non-null result counts as success and
							// opens the history screen.
							if(dyRequestQuitApplyReturn.return_code.equals("2")){
								showLoginOut();
							}else{
								DyToastUtils.showShort(mCtx, "申请成功！");
								
								startActivity(new Intent(mCtx, DyResidenceHistoryActivity.class));
								finish();
							}
						} else {
							// A null result is the only failure case handled here.
							DyToastUtils.showShort(mCtx, "获取数据失败");
						}
					}
				},
				mEmployeeId, visitorName, visitorPhoneNo, pNum, residence,
				department_name, address_info, visitor_name, department,
				person_number, residence_sign, visitorName2, visitorSex,
				btn_date, blood_relationship, reproductive_number, dept_id);
	}
	public void showLoginOut(){
		
		new AlertDialog.Builder(mCtx).setTitle("溫馨提示")// 设置对话框标题

		.setIcon(R.drawable.girl)// 设置对话框图标

		.setMessage("您的账号在另一设备登录，请重新登陆")// 设置显示的内容

		.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {// 添加普通按钮事件监听
					public void onClick(DialogInterface dialog, int which) {
						// Clears the push alias flag, resets the JPush alias to empty and removes
						// the stored id, password and return code before opening the start screen.
						// This activity is not finished here.
						DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
						JPushInterface.setAlias(mCtx.getApplicationContext(), "",null);
						DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
						DyUtility.clearSharedPreferencesString("user_password", mCtx);
						DyUtility.clearSharedPreferencesString("return_code", mCtx);
						mCtx.startActivity(new Intent(mCtx,
								DyStartActivity.class));
					}

				}).show();
	}
}
