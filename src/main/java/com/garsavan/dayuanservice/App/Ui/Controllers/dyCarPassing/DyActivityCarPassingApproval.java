/*
 * Shows one vehicle release application and lets the approver accept or reject it. onCreate takes
 * the order id from the launching intent and the employee id from shared preferences, wires the
 * two decision buttons and back navigation, and then asks for the application detail. The detail
 * callback fills the text views, keeps the parking flag, and shows the decision area only for
 * pending applications. A confirmed decision goes through carPassingApproval to a second request.
 * Its callback builds a Message for mSwitchHandler, which turns the result into toasts or, for
 * return code "2", into a dialog that clears the stored login. While alive, the activity is
 * registered in a static list of network-change listeners.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingApplyDetail;
import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingApproval;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

public class DyActivityCarPassingApproval extends Activity implements NetBroadcastReceiver.netEventHandler {
    /**
     * Bundle key for the server's error text; it has the same literal as the "erro_msg" key that
     * the approval callback writes and the handler reads.
     */
    private static final String SUB_ERRO = "erro_msg";
    /**
     * Codes that mSwitchHandler switches on. A Message whose what is left at 0 matches none of
     * them and is ignored.
     */
    static final int SUGGESTION_MSG_ERRO = 1904;

    static final int CARPASSINGAPPLY_MSG_ERR_INPUT = 1792;
    static final int CARPASSINGAPPLY_MSG_APPROVAL_ERR_HTTP_REQUEST_RETURN = 1808;
    static final int CARPASSINGAPPLY_MSG_APPROVAL_OK = 1824;
    /**
     * Bundle key for the server's return code. The handler reads the same literal and treats "2"
     * as the case that needs a new login.
     */
    static final String HOME_UPADTE_RETURN_CODE = "return_code";


    /**
     * Set to this in onCreate before any dialog, toast or request uses it.
     */
    Context mCtx = null;
    private TextView mTv;
    /**
     * Both ids stay empty until onCreate reads "EmployeeId" from shared preferences and "orderId"
     * from the intent extras.
     */
    String mEmployeeId = "";
    String mOrderId = "";

    Button btnApproved;
    Button btnObjection;

    EditText editApprovalReason;
    CheckBox checkBoxParkSpace;

    RelativeLayout sublayout_approval_;
    /**
     * Assigned only inside the detail callback. The approve handler compares its text with "是", so
     * that path depends on the detail having loaded.
     */
    TextView textView_car;

    /**
     * Parking flag exactly as the detail response gave it. A rejection sends this value unchanged
     * instead of reading the checkbox.
     */
    String isParkingDa;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity. The request callbacks send Messages here to turn results into UI feedback.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CARPASSINGAPPLY_MSG_ERR_INPUT:
                    // Both error codes carry their text under "errMsg" and show it as a long
                    // toast.
                    String errMsg = msg.getData().getString("errMsg");
                    Toast.makeText(mCtx, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case CARPASSINGAPPLY_MSG_APPROVAL_ERR_HTTP_REQUEST_RETURN:
                    String  errMsg1 = msg.getData().getString("errMsg");
                    Toast.makeText(mCtx, errMsg1, Toast.LENGTH_LONG).show();
                    break;
                case CARPASSINGAPPLY_MSG_APPROVAL_OK:
                    String msgReg = msg.getData().getString("regMsg");
                    Toast.makeText(mCtx, msgReg, Toast.LENGTH_LONG).show();
                    break;
                case SUGGESTION_MSG_ERRO:
                    Bundle bundle = msg.getData();
                    final String erroMsg = bundle.getString("erro_msg");
                    // The approval callback sets return_code whenever it sends this code.
                    // Confirming the dialog for "2" clears the push alias, the alias flag, and the
                    // stored employee id and password, then opens the start screen. The short
                    // toast below runs for every return code.
                    if (bundle.getString("return_code").equals("2")) {
                        new AlertDialog.Builder(mCtx)
                                .setTitle("溫馨提示")
                                .setIcon(R.drawable.girl)
                                .setMessage(erroMsg)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //退出清除当前账号
                                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                                    }
                                })
                                .show();
                    }
                    DyToastUtils.showShort(mCtx, erroMsg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // The activity must be started with an extras bundle that contains "orderId".
        mOrderId = intent.getExtras().getString("orderId");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Android requires requestWindowFeature before setContentView, so this call has to stay
        // above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        setContentView(R.layout.dy_carpassing_layout_approval);
        // Both registrations here are undone in onDestroy.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);

        btnApproved = (Button) findViewById(R.id.button_approved);
        editApprovalReason = (EditText) findViewById(R.id.editText_opinion);
        checkBoxParkSpace = (CheckBox) findViewById(R.id.checkBox_park_space);
        sublayout_approval_ = (RelativeLayout) findViewById(R.id.sublayout_approval_);

        btnApproved.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("确认批准放行吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String approvalReason = editApprovalReason.getText().toString();
                                // approveStatus "1" marks approval here; the reject handler sends
                                // "2" instead.
                                String approveStatus = "1";//2拒绝，1同意。
                                // Trace of isParking: it defaults to "0". When the detail showed
                                // "是", a checked box keeps "0" and an unchecked box gives "1".
                                // When no space was reserved, the checkbox is hidden and the value
                                // stays "0".
                                String isParking = "0";
                                if (textView_car.getText().equals("是")){
                                    if(checkBoxParkSpace.isChecked() == true){
                                        isParking = "0";
                                    }else{
                                        isParking = "1";
                                    }
                                }

                                carPassingApproval(mEmployeeId, mOrderId, approvalReason, approveStatus, isParking);
                            }
                        })
                        .show();
            }
        });

        btnObjection = (Button) findViewById(R.id.button_objection);
        btnObjection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("确认不放行吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String approvalReason = editApprovalReason.getText().toString();
                                String approveStatus = "2";//2拒绝，1同意。
                                // A rejection passes isParkingDa, the flag from the detail
                                // response, instead of the checkbox state.
                                carPassingApproval(mEmployeeId, mOrderId, approvalReason, approveStatus,isParkingDa);
                            }
                        })
                        .show();
            }
        });

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Goes back to the approval list with the "brocast" extra "carproval", the same as
                // the hardware back key. finish removes this screen from the stack.
                Intent intent = new Intent(mCtx, DyActivityApprovalListMain.class);
                intent.putExtra("brocast", "carproval");
                startActivity(intent);
                finish();
            }
        });

        loadLocalConfig();
    }

    // 重写按键拦截方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and redirected to the list. Every other key is left to the
        // default handling.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)    //如果是返回键
        {
            Intent intent = new Intent(mCtx, DyActivityApprovalListMain.class);
            intent.putExtra("brocast", "carproval");
            this.startActivity(intent);
            finish();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Loading the config only triggers the detail request for the current employee and order.
     */
    private void loadLocalConfig() {
        //请求车辆放行申请详情
        requestApplyDetail(mEmployeeId, mOrderId);
    }

    //请求车辆放行申请详情
    private void requestApplyDetail(String employeeId, String orderId) {
        new DyRequestCarPassingApplyDetail(mCtx, new DyRequestCallback() {

            @Override
            public void onFinished(Object obj) {
                // The message is always sent at the end. On success, what stays 0 and the handler
                // ignores it, so only a null result produces the error toast.
                Message msg = new Message();
                Bundle b = new Bundle();
                String errMsg;
                if (obj != null) {
                    DyRequestCarPassingApplyDetail.DyCarPassingApplyDetailReturn carPassingApplyDetailReturn = (DyRequestCarPassingApplyDetail.DyCarPassingApplyDetailReturn) obj;
                    // A non-null result with an empty employeeId counts as no application: the
                    // views keep their layout text and the message still goes out with what 0.
                    if ((carPassingApplyDetailReturn != null) && (!carPassingApplyDetailReturn.employeeId.isEmpty())) {
                        TextView textUserName = (TextView) findViewById(R.id.textView_applicant_name);
                        TextView textUserPhone = (TextView) findViewById(R.id.textView_applicant_phone);
                        TextView textUserSex = (TextView) findViewById(R.id.textView_applicant_sex);
                        TextView textUserDepartment = (TextView) findViewById(R.id.textView_applicant_department);
                        TextView textVisitorName = (TextView) findViewById(R.id.textView_visitor_name);
                        TextView textVisitorPhone = (TextView) findViewById(R.id.textView_visitor_phone);
                        TextView textCarNo = (TextView) findViewById(R.id.textView_car_number);
                        TextView textVisitReason = (TextView) findViewById(R.id.textView_visitor_reason);

                        TextView carType = (TextView) findViewById(R.id.textView_carType);
                        TextView carColor = (TextView) findViewById(R.id.textView_carColor);
                        textView_car = (TextView) findViewById(R.id.textView_car);
                        isParkingDa = carPassingApplyDetailReturn.isParking;
                        // Only "1" shows "是" and keeps the checkbox. Any other value shows "未预留"
                        // and hides the checkbox, so approval then sends isParking "0".
                        if(carPassingApplyDetailReturn.isParking.equals("1"))
                            textView_car.setText("是");
                        else {
                            textView_car.setText("未预留");
                            checkBoxParkSpace.setVisibility(View.GONE);
                        }
                        textUserName.setText(carPassingApplyDetailReturn.userName);
                        textUserPhone.setText(carPassingApplyDetailReturn.userTelephone);
                        carType.setText(carPassingApplyDetailReturn.car_type);
                        carColor.setText(carPassingApplyDetailReturn.car_color);
                        // A sexId other than "1" or "2" leaves the sex field as the layout set it.
                        if (carPassingApplyDetailReturn.sexId.equals("1"))
                            textUserSex.setText("男");
                        else if (carPassingApplyDetailReturn.sexId.equals("2"))
                            textUserSex.setText("女");
                        textUserDepartment.setText(carPassingApplyDetailReturn.deptName);
                        textVisitorName.setText(carPassingApplyDetailReturn.visitorName);
                        textVisitorPhone.setText(carPassingApplyDetailReturn.visitorTelephone);
                        textCarNo.setText(carPassingApplyDetailReturn.visitorCarNo);
                        textVisitReason.setText(carPassingApplyDetailReturn.visitReason);

                        // 仅未审批的申请显示审批操作区
                        if (carPassingApplyDetailReturn.approval_status.equals("0") && carPassingApplyDetailReturn.special_status.equals("0")) {
                            sublayout_approval_.setVisibility(View.VISIBLE);
                        } else {
                            sublayout_approval_.setVisibility(View.GONE);
                        }
                    }
                } else {
                    msg.what = CARPASSINGAPPLY_MSG_APPROVAL_ERR_HTTP_REQUEST_RETURN;
                    errMsg = "请求数据返回失败！";
                    b.putString("errMsg", errMsg);
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, orderId);
    }

    /**
     * Sends the decision and converts the reply into one Message for mSwitchHandler. On some
     * outcomes it also navigates back to the list.
     */
    private void requestCarPassingApproval(String employeeId,String orderId,String approvalReason,String approveStatus,String isParking) {
        new DyRequestCarPassingApproval(mCtx, new DyRequestCallback() {

            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if(obj != null){
                    DyRequestCarPassingApproval.DyCarPassingApprovalReturn carPassingApprovalReturn = (DyRequestCarPassingApproval.DyCarPassingApprovalReturn)obj;
                    // The message starts as a success message with "regMsg". A false status then
                    // overwrites what and adds error keys to the same bundle, so "regMsg" is still
                    // present.
                    msg.what = CARPASSINGAPPLY_MSG_APPROVAL_OK;
                    b.putString("regMsg", carPassingApprovalReturn.returnMsg);
                    msg.setData(b);

                    if(carPassingApprovalReturn.status == true){
                        // On success this short toast appears in addition to the long toast that
                        // the handler shows with returnMsg.
                        DyToastUtils.showShort(mCtx,"车辆放行审批成功");
                    }
                    else {
                        String erroMsg = carPassingApprovalReturn.returnMsg;
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString("erro_msg", erroMsg);
                        String return_code = carPassingApprovalReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                    }

                    //返回审批列表页面
                    if (carPassingApprovalReturn.status == true || !"2".equals(carPassingApprovalReturn.return_code)) {
                        Intent intent = new Intent(mCtx, DyActivityApprovalListMain.class);
                        intent.putExtra("brocast", "carproval");
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    String errMsg;
                    // A null result means the approval request produced no reply object; only an
                    // error toast follows and the screen stays open.
                    msg.what = CARPASSINGAPPLY_MSG_APPROVAL_ERR_HTTP_REQUEST_RETURN;
                    errMsg = "抱歉，后台数据返回失败！请稍后再试";
                    b.putString("errMsg", errMsg);
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId,orderId,approvalReason,approveStatus,isParking);
    }
    //车辆放行审批
    private void carPassingApproval(String employeeId,String orderId,String approvalReason,String approveStatus,String isParking){
        requestCarPassingApproval(employeeId,orderId,approvalReason,approveStatus,isParking);
    }

    @Override
    public void onNetChange() {
        // 无网络时显示提示
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this activity from the static mListeners list so it does not keep a reference to
        // the destroyed activity, and removes it from the application's activity list.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }

}
