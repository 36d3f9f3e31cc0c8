/*
 * Shows an employee household-registration card form that either borrows the card or moves the
 * registration out, chosen by the intent extra "borrow" ("1" means borrow, any other value means
 * move-out). On creation it loads the employee and department ids from shared preferences and
 * shows a notice dialog. Paired checkboxes keep the owner and on-job flags as "1"/"0" strings.
 * Submitting asks for confirmation, validates the fields, and either posts an error toast through
 * a Handler or sends a borrow or quit request. A return code of "2" forces a re-login. The
 * activity listens for network changes until it is destroyed.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestBorrowApply;
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestQuitApply;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.DyWarningDialog;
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

public class DyEmigrantActivity extends Activity implements NetBroadcastReceiver.netEventHandler{
	/**
	 * Message id for a failed validation; inputValidCheck uses the same value locally, so the
	 * handler's case matches it.
	 */
	static final int CARPASSINGAPPLY_MSG_ERR_INPUT = 0x0600;
	/**
	 * Means every check passed; emigrantApply compares the validation result against this to
	 * decide whether to send a request.
	 */
	static final int MSG_DEFAULT = 0x0100;

	Context mCtx = null;
	private TextView mTv;
	private TextView tv1;
	private TextView goods_title;
	private TextView textView26;
	private TextView textView29;
	EditText editText_visitor_name;
	EditText editText_visitor_phone;
	EditText editText_person_number;
	CheckBox isOwner;//本人
	CheckBox notOwner;//非本人
	CheckBox on_job;//在职
	CheckBox dis_job;//离职
	EditText borrow_reason;
	String borrow;
	private Button bt_apply_date;
	DyWarningDialog dyWarningDialog;
	/**
	 * Filled from shared preferences in onCreate and sent with every request; empty until then.
	 */
	String mEmployeeId = "";

	// 日期
	int mYear;
	int mMonth;
	int mDay;
	String owner = "1"; //是否本人，默认为是
	String onJob = "1"; //是否在职，默认为在职
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	final int DATE_DIALOG = 1;

	/**
	 * Department id loaded in onCreate and appended to both request types.
	 */
	String dept_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx=this;
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_dy_emigrant);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);

		mTv = (TextView)findViewById(R.id.textView_net);
		tv1 = (TextView)findViewById(R.id.tv1);

		goods_title = (TextView)findViewById(R.id.goods_title);
		textView26 = (TextView)findViewById(R.id.textView26);

		// "1" 为借用，否则为迁出
		borrow = this.getIntent().getStringExtra("borrow");
		// Only "1" selects the borrow texts; initView checks for "2" to pick the move-out notice
		// title, so other values get move-out texts with the borrow notice title.
		if(borrow.equals("1")){
			tv1.setText("员工户籍借用申请表");
			goods_title.setText("户籍卡借用");
			textView26.setText("借用户籍卡事由");
		}else {
			tv1.setText("员工户籍迁出申请表");
			goods_title.setText("户籍迁出");
			textView26.setText("迁出户籍卡事由");
		}

		dept_id = DyUtility.loadSharedPreferencesString("dept_id", mCtx);

		// The listener list is static, so this activity stays registered and gets onNetChange
		// calls until onDestroy removes it.
		NetBroadcastReceiver.mListeners.add(this);
		mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns explicitly to the residence screen instead of relying on the back stack,
				// then finishes this one.
				startActivity(new Intent(mCtx, DyResidenceActivity.class));
				DyEmigrantActivity.this.finish();
				// The SDK string is parsed as an integer, and the zoom transition is applied only
				// above level 5.
				if (Integer.valueOf(Build.VERSION.SDK) > 5) {
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}

			}
		});

		initView();

		initCheckListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			startActivity(new Intent(mCtx, DyResidenceActivity.class));
			DyEmigrantActivity.this.finish();
			if (Integer.valueOf(Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		editText_visitor_name = (EditText)findViewById(R.id.editText_visitor_name);
		editText_visitor_phone = (EditText)findViewById(R.id.editText_visitor_phone);
		editText_person_number = (EditText)findViewById(R.id.editText_person_number);
		isOwner = (CheckBox)findViewById(R.id.isOwner);
		notOwner = (CheckBox)findViewById(R.id.notOwner);
		on_job = (CheckBox)findViewById(R.id.on_job);
		dis_job = (CheckBox)findViewById(R.id.dis_job);
		borrow_reason = (EditText)findViewById(R.id.borrow_reason);
		bt_apply_date = (Button)findViewById(R.id.bt_apply_date);
		textView29 = (TextView)findViewById(R.id.textView29);

		// Five fixed notice lines are shown in the warning dialog each time the screen opens; the
		// emigrantHistory button reopens it.
		List<String> list = new ArrayList<>();
		list.add(0, "1. 办理借用、迁出等手续：每周一或周四 （行保部：55500001，55500002）；");
		list.add(1, "2. 院行保部借出户籍卡收取押金壹佰元并开具押金收据，其本人归还户籍卡时需提供户籍卡原件及押金收据由院行保部退还押金；");
		list.add(2, "3. 户籍卡归还时间：最长不得超过6个月。逾期不还者，每月从押金中扣款拾圆；借出户籍卡后丢失、涂改、损坏等引起的相应责任，由个人承担；");
		list.add(3, "4. 凡离职员工在办理离职手续的同时，其户籍须从院集体户籍中迁出。各单位人力资源部在办理人员调出手续时，须见院行保部在你单位“员工离职流转单”上的签字。（如因各单位人力资源部未及时告之而导致其户籍滞留所引发的相关问题与院行保部无关）；");
		list.add(4, "5. 凡个人或配偶在京有固定住房者，户籍需迁至固定住房处。");
		String title = "员工户籍卡借用申请说明";
		if(borrow.equals("2")){
			title = "员工户籍卡迁出申请说明";
		}
		dyWarningDialog = new DyWarningDialog(mCtx, list, title);
		dyWarningDialog.showDialog();
		dyWarningDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dyWarningDialog.dismiss();
			}
		});
	}

	private void initCheckListener(){
		isOwner.setOnCheckedChangeListener(onCheckListener);
		notOwner.setOnCheckedChangeListener(onCheckListener);
		on_job.setOnCheckedChangeListener(onCheckListener);
		dis_job.setOnCheckedChangeListener(onCheckListener);
	}

	/**
	 * Makes each pair behave like radio buttons. Setting the partner fires this listener again,
	 * and that second call agrees with the first. For example, unchecking isOwner checks notOwner,
	 * whose branch sets isOwner to false (already false, so no further call) and owner to "0".
	 */
	CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == isOwner){
				if(isChecked){
					notOwner.setChecked(false);
					owner = "1";
				}else {
					notOwner.setChecked(true);
					owner = "0";
				}
			}else if(buttonView == notOwner){
				if(isChecked){
					isOwner.setChecked(false);
					owner = "0";
				}else {
					isOwner.setChecked(true);
					owner = "1";
				}
			}else if(buttonView == on_job){
				if(isChecked){
					dis_job.setChecked(false);
					onJob = "1";
					textView29.setVisibility(View.INVISIBLE);
					bt_apply_date.setVisibility(View.INVISIBLE);
				}else {
					textView29.setVisibility(View.VISIBLE);
					bt_apply_date.setVisibility(View.VISIBLE);
					dis_job.setChecked(true);
					onJob = "0";
				}
			}else if(buttonView == dis_job){
				if(isChecked){
					on_job.setChecked(false);
					onJob = "0";
				}else {
					on_job.setChecked(true);
					onJob = "1";
				}
			}
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so validation toasts are
	 * shown on the UI thread; only the input-error id is handled.
	 */
	Handler mSwitchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CARPASSINGAPPLY_MSG_ERR_INPUT:
					String msgText = msg.getData().getString("errMsg");
					DyToastUtils.showShort(mCtx, msgText);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Validates first and sends nothing on failure. On success, borrow "1" sends a borrow request
	 * and any other value sends a quit request. Both helpers pass onJob and owner to their request
	 * constructors in the same order.
	 */
	public void emigrantApply(String mEmployeeId, String visitorName, String visitorPhoneNo, String personNumber, String reason, String owner, String onJob) {
		DyInputCheck.retMsg retCode = inputValidCheck(visitorPhoneNo, visitorName, personNumber, reason, onJob);
		if (retCode.msgId != MSG_DEFAULT) {
			// Errors go through mSwitchHandler as a message that carries the text under "errMsg",
			// rather than being toasted here directly.
			Message msg = new Message();
			msg.what = retCode.msgId;
			Bundle b = new Bundle();
			b.putString("errMsg", retCode.msg);
			msg.setData(b);
			mSwitchHandler.sendMessage(msg);
		} else {
			if(borrow.equals("1")){
				requestEmigrantApply(mEmployeeId, visitorName, visitorPhoneNo, personNumber, reason, owner, onJob);
			}else {
				requestQuitApply(mEmployeeId, visitorName, visitorPhoneNo, personNumber, reason, onJob, owner);
			}
		}
	}

	/**
	 * A null result means the request failed and only a toast is shown. Return code "2" means the
	 * account is logged in elsewhere and triggers showLoginOut. Any other code counts as success:
	 * the history screen opens and this one finishes.
	 */
	private void requestQuitApply(String mEmployeeId, String visitorName, String visitorPhoneNo, String personNumber, String reason, String onJob, String owner){
		new DyRequestQuitApply(mCtx, new DyRequestCallback() {
			@Override
			public void onFinished(Object obj) {
				if (obj != null) {
					DyRequestQuitApply.DyRequestQuitApplyReturn dyRequestQuitApplyReturn = (DyRequestQuitApply.DyRequestQuitApplyReturn) obj;
					if (dyRequestQuitApplyReturn.return_code.equals("2")) {
						showLoginOut();
					}else {
						DyToastUtils.showShort(mCtx, "申请成功！");
						startActivity(new Intent(mCtx, DyResidenceHistoryActivity.class));
						DyEmigrantActivity.this.finish();
					}
				} else {
					DyToastUtils.showShort(mCtx, "获取数据失败");
				}
			}
		}, mEmployeeId, visitorName, visitorPhoneNo, personNumber, reason, onJob, owner, dept_id);
	}


	/**
	 * Same result handling as requestQuitApply, but for the borrow request type.
	 */
	private void requestEmigrantApply(String mEmployeeId, String visitorName, String visitorPhoneNo, String personNumber, String reason, String owner, String onJob){
		new DyRequestBorrowApply(mCtx, new DyRequestCallback() {
			@Override
			public void onFinished(Object obj) {
				if (obj != null) {
					DyRequestBorrowApply.DyRequestBorrowApplyReturn dyRequestQuitApplyReturn = (DyRequestBorrowApply.DyRequestBorrowApplyReturn) obj;
					if (dyRequestQuitApplyReturn.return_code.equals("2")) {
						showLoginOut();
					}else {
						DyToastUtils.showShort(mCtx, "申请成功！");
						startActivity(new Intent(mCtx, DyResidenceHistoryActivity.class));
						DyEmigrantActivity.this.finish();
					}
				} else {
					DyToastUtils.showShort(mCtx, "获取数据失败");
				}
			}
		}, mEmployeeId, visitorName, visitorPhoneNo, personNumber, reason, onJob, owner, dept_id);
	}


	/**
	 * Every check runs, and each failure overwrites the message, so the last failing check in the
	 * order phone, name, id, reason, date decides what is shown. For example, an empty name plus a
	 * bad id number shows only the id message. Phone results other than 1, -1 and -2 leave the
	 * result unchanged.
	 */
	private DyInputCheck.retMsg inputValidCheck(String phoneNo, String name, String personNumber, String reason, String onJob) {
		int CARPASSINGAPPLY_MSG_DEFAULT = 0x0100;
		int CARPASSINGAPPLY_MSG_ERR_INPUT = 0x0600;

		DyInputCheck.retMsg retMsg = new DyInputCheck.retMsg();
		retMsg.msgId = CARPASSINGAPPLY_MSG_DEFAULT;
		retMsg.msg = "";

		int nPhoneNumberValidRet = DyInputCheck.isPhoneNumberValid(phoneNo); //11位手机号

		if (nPhoneNumberValidRet != 1) {
			if (nPhoneNumberValidRet == -1) {
				retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
				retMsg.msg = "手机号码输入错误:长度非11位";
			} else if (nPhoneNumberValidRet == -2) {
				retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
				retMsg.msg = "手机号码输入错误:首位数字非1";
			}
		}

		if (name.equals("")) {
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "姓名输入为空";
		}

		if (!isLegalId(personNumber)) {
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "身份证号输入有误";
		}

		if (reason.equals("")) {
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "申请事由输入为空";
		}

		// onJob arrives as "1" or as the displayed date text; btn_emigrant already stops an empty
		// date for departed staff.
		if(onJob.equals("")){
			retMsg.msgId = CARPASSINGAPPLY_MSG_ERR_INPUT;
			retMsg.msg = "日期输入为空";
		}

		return retMsg;
	}

	/**
	 * Upper-casing lets a trailing lowercase x pass. Accepts 15 digits, or 17 digits followed by a
	 * digit or X; only the format is checked, not a checksum.
	 */
	public static boolean isLegalId(String id) {
		return id.toUpperCase().matches(
				"(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
	}

	@Override
	public void onNetChange() {
		// A network state of 0 shows the offline banner; any other state hides it.
		if (NetUtil.getNetworkState(this) == 0) {
			mTv.setVisibility(View.VISIBLE);
		}else {
			mTv.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		switch (id) {
			case DATE_DIALOG:
				Calendar c = Calendar.getInstance();
				dialog = new DatePickerDialog(this,R.style.DialogTheme,mdateListener, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
				break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

		// The picker's month is zero-based and stored as received; display adds one, so month 0 is
		// shown as 1月.
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			display();
		}
	};

	public void display(){
		bt_apply_date.setText(new StringBuffer().append(mYear).append("年")
				.append(mMonth + 1).append("月").append(mDay).append("日"));
	}

	/**
	 * Dispatches clicks by view id: notice, date picker, or submit.
	 */
	public void btn_emigrant (View view) {
		switch (view.getId()) {
			case R.id.emigrantHistory: {
				dyWarningDialog.showDialog();
				break;
			}
			case R.id.bt_apply_date:{
				showDialog(DATE_DIALOG);
				break;
			}
			case R.id.btn_submit: {
				// The fields are read only when the positive button is pressed, so values edited
				// while the dialog is open are still the ones sent.
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认提交吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String visitorName = editText_visitor_name.getText().toString();
						String visitorPhoneNo = editText_visitor_phone.getText().toString();
						String personNumber = editText_person_number.getText().toString();
						String reason = borrow_reason.getText().toString();
						// For departed staff the displayed date text is sent in place of "0"; onJob
						// keeps the choice, so every submit checks and sends the date shown.
						String job = onJob;
						if(onJob.equals("0")){
							if(bt_apply_date.getText().toString().equals("")){
								DyToastUtils.showShort(mCtx, "日期输入为空");
								return;
							}
							job = bt_apply_date.getText().toString();
						}
						emigrantApply(mEmployeeId, visitorName, visitorPhoneNo, personNumber, reason, owner, job);
					}
				}).show();

				break;
			}
		}
	}

	/**
	 * On confirm, clears the push alias flag and alias, the stored employee id, password and
	 * return code, then opens the start screen.
	 */
	public void showLoginOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
				JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
				DyUtility.clearSharedPreferencesString("EmployeeId",mCtx);
				DyUtility.clearSharedPreferencesString("user_password",mCtx);
				DyUtility.clearSharedPreferencesString("return_code",mCtx);
				mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application stack and the static listener list, so the
		// network receiver no longer calls a destroyed screen.
		super.onDestroy();
		// 结束Activity从堆栈中移除
		SysApplication.getInstance().removeActivity(this);
		NetBroadcastReceiver.mListeners.remove(this);
	}
}
