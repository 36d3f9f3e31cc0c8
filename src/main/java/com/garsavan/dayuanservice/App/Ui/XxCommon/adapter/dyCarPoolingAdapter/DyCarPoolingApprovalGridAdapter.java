/*
 * Shows carpooling join requests as list rows, lets the user approve or reject each one, and lets
 * them call the applicant. Tapping agree or reject and confirming the dialog goes through
 * updateItemData, which replaces the list entry and posts a message to han. That handler calls
 * updateItem, which sets the status, sends the approval request and repaints only the affected
 * visible row. The server reply comes back through handler, which shows errors and, on return code
 * "2", offers a dialog that clears the stored login and restarts at DyStartActivity.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingApplyList;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingApprove;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyCarPoolingApprovalGridAdapter extends BaseAdapter {
    /**
     * Built once from mCtx in the constructor and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Backing list shared by getView, getItem and updateItemData; updateItemData replaces entries
     * in place, so the caller's list is modified too.
     */
    List<DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean> mListCarPoolingApplyBean;
    /**
     * Set only through setGridView; while it is null, updateItem skips both the status change and
     * the server request.
     */
    private ListView mGridView;
    /**
     * Used for dialogs, toasts, preferences and starting activities; getView and dialPhoneNo cast
     * it to Activity, so it must be an Activity.
     */
    private Context mCtx;
    /**
     * Reassigned on every getView call, so it only ever refers to the call icon of the row bound
     * most recently.
     */
    private ImageView mImgViewCall;

    public DyCarPoolingApprovalGridAdapter(Context ctx, List<DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean> listCarPoolingApplyBean) {
        this.mCtx = ctx;
        this.mListCarPoolingApplyBean = listCarPoolingApplyBean;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setGridView(ListView gridView){
        this.mGridView=gridView;
    }

    /**
     * Scans the whole list and keeps the last index whose orderId matches the given bean, then
     * stores the bean there. The index goes into arg1 and mType (1 agree, 2 reject) into arg2. The
     * refresh runs later, when han handles the message on its looper, not inside this call.
     */
    public void updateItemData(int mType,DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean dyCarPoolingApplyListBean) {
        Message msg=Message.obtain();
        int ids=-1;
        for (int i=0;i<mListCarPoolingApplyBean.size();i++){
            if (mListCarPoolingApplyBean.get(i).orderId==dyCarPoolingApplyListBean.orderId){
                ids=i;
            }
        }
        msg.arg1=ids;
        msg.arg2=mType;
        mListCarPoolingApplyBean.set(ids,dyCarPoolingApplyListBean);
        han.sendMessage(msg);
    }
    @SuppressLint("HandlerLeak")
    private Handler han = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateItem(msg.arg1,msg.arg2);
        }
    };

    /**
     * Runs the state change and then redraws one row directly rather than calling
     * notifyDataSetChanged. Note that carPoolingApproval is sent from here, so the server request
     * happens only when mGridView is set.
     */
    private void updateItem(int index,int type){
        if (mGridView!=null){
            int firstVisiblePosition = mGridView.getFirstVisiblePosition();
            // ListView children cover only the visible rows, so the adapter position is shifted by
            // the first visible position. For example, index 7 with first visible position 5 gives
            // child 2.
            View childAt = mGridView.getChildAt(index-firstVisiblePosition);
            RelativeLayout layout_status = childAt.findViewById(R.id.sublayout_status);
            Button button_agree = childAt.findViewById(R.id.button_agree);
            Button button_disapproval = childAt.findViewById(R.id.button_disapproval);
            TextView textView_status = childAt.findViewById(R.id.textView_status);
            DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean dyCarPoolingApplyListBean= (DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean) getItem(index);
            // Type 1 becomes "1" and type 2 becomes "2"; any other type leaves the stored status
            // unchanged. The status is set before carPoolingApproval because that method sends it
            // to the server.
            if (type==1){
                dyCarPoolingApplyListBean.approvalStatus="1";
            }else if (type ==2){
                dyCarPoolingApplyListBean.approvalStatus="2";
            }
            carPoolingApproval(dyCarPoolingApplyListBean);
            //0 等待回应
            if (dyCarPoolingApplyListBean.approvalStatus.equals("1")){
                layout_status.setBackgroundResource(R.drawable.poolingfinished);
                textView_status.setText("一路同行");
                button_agree.setEnabled(false);
                button_disapproval.setEnabled(false);
                button_agree.setBackgroundResource(R.drawable.bg1);
                button_disapproval.setBackgroundResource(R.drawable.bg1);
                button_agree.setTextColor(Color.WHITE);
                button_disapproval.setTextColor(Color.WHITE);
            }
//1 同意同行
//2 拒绝同行
            else if (dyCarPoolingApplyListBean.approvalStatus.equals("2")){
                layout_status.setBackgroundResource(R.drawable.pooling_cancel);
                textView_status.setText("已拒绝");
                button_agree.setEnabled(false);
                button_disapproval.setEnabled(false);
                button_agree.setBackgroundResource(R.drawable.bg1);
                button_disapproval.setBackgroundResource(R.drawable.bg1);
                button_agree.setTextColor(Color.WHITE);
                button_disapproval.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        return mListCarPoolingApplyBean != null ? mListCarPoolingApplyBean.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListCarPoolingApplyBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow an item if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initCarPoolingApprovalList(position, convertView);
    }

    /**
     * Binds one row for the item at position, inflating dy_carpooling_approval_item only when no
     * recycled view is supplied.
     */
    View initCarPoolingApprovalList(int position, View convertView) {
        final DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean carPoolingApplyBean = mListCarPoolingApplyBean.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dy_carpooling_approval_item, null);
        }
        TextView passengerName = convertView.findViewById(R.id.textView_user_name);
        TextView poolingDate = convertView.findViewById(R.id.textView_pooling_date);
        TextView poolingStatus = convertView.findViewById(R.id.textView_status);
        TextView textView_price = convertView.findViewById(R.id.textView_price);
        RelativeLayout layout_status = convertView.findViewById(R.id.sublayout_status);
        Button button_agree = convertView.findViewById(R.id.button_agree);
        // Listeners are attached again on every bind, so a recycled view always acts on the bean
        // captured for its current position.
        button_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("确定一路同行吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 1 marks the request as accepted; updateItemData stores the bean
                                // and posts the refresh.
                                updateItemData(1,carPoolingApplyBean);
                            }
                        })
                        .show();
            }
        });
        Button button_disapproval = convertView.findViewById(R.id.button_disapproval);
        button_disapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("真的要残忍拒绝吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 2 marks the request as rejected and goes through the same path
                                // as accepting.
                                updateItemData(2,carPoolingApplyBean);
                            }
                        })
                        .show();
            }
        });

        //0 等待回应
        if (carPoolingApplyBean.approvalStatus.equals("0")){
            button_agree.setEnabled(true);
            button_disapproval.setEnabled(true);
            button_agree.setBackgroundResource(R.drawable.agree_bg);
            button_disapproval.setBackgroundResource(R.drawable.bg2);
            layout_status.setBackgroundResource(R.drawable.pooling_approvaling);
            button_agree.setTextColor(Color.parseColor("#d42042"));
            button_agree.setText("让我们一路同行");
            button_disapproval.setTextColor(Color.WHITE);
            button_disapproval.setTextColor(Color.parseColor("#9d9d9d"));
            button_disapproval.setText("残忍地拒绝");
            poolingStatus.setText("等待回应");
        }
//1 同意同行
//2 拒绝同行
        else if (carPoolingApplyBean.approvalStatus.equals("1")){
            layout_status.setBackgroundResource(R.drawable.poolingfinished);
            poolingStatus.setText("一路同行");
            button_agree.setEnabled(false);
            button_disapproval.setEnabled(false);
            button_agree.setTextColor(Color.WHITE);
            button_disapproval.setTextColor(Color.WHITE);
            button_agree.setBackgroundResource(R.drawable.bg1);
            button_disapproval.setBackgroundResource(R.drawable.bg1);
        }else if (carPoolingApplyBean.approvalStatus.equals("2")){
            layout_status.setBackgroundResource(R.drawable.pooling_cancel);
            poolingStatus.setText("已拒绝");
            button_agree.setEnabled(false);
            button_disapproval.setEnabled(false);
            button_agree.setBackgroundResource(R.drawable.bg1);
            button_agree.setTextColor(Color.WHITE);
            button_disapproval.setTextColor(Color.WHITE);
            button_disapproval.setBackgroundResource(R.drawable.bg1);
        }
        passengerName.setText(carPoolingApplyBean.userName);
        textView_price.setText(carPoolingApplyBean.carpooling_price);
        // Keeps the characters from index 5 up to, but not including, index 16, so dateAdded must
        // be at least 16 characters long.
        poolingDate.setText(carPoolingApplyBean.dateAdded.substring(5, 16));
        mImgViewCall = convertView.findViewById(R.id.imageView_call);
        // Requires mCtx to be an Activity, because the permission calls below need one; otherwise
        // the cast fails when the row is bound.
        final Activity activity = (Activity) mCtx;
        mImgViewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // ACTION_CALL used by dialPhoneNo needs CALL_PHONE, so the
                                // permission is checked before each call.
                                int checkCallPhonePermission = ContextCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE);
                                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                    //判断是否需要 向用户解释，为什么要申请该权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                            Manifest.permission.CALL_PHONE)) {
                                        // If a rationale should be shown, the user is sent to this
                                        // app's details page in system settings instead of being
                                        // asked again.
                                        DyToastUtils.showLong(mCtx, "请授权！");
                                        //跳转到应用的权限设置页
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                    } else {
                                        //申请权限
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    }
                                } else {
                                    //拨打电话
                                    dialPhoneNo(carPoolingApplyBean.userTelephone);
                                }
                            }
                        })
                        .show();
            }
        });

        return convertView;
    }
    /**
     * Sends the logged-in user's id, read from the "EmployeeId" preference, as the approver,
     * together with the order id, the applicant's employeeId and the status just set in
     * updateItem.
     */
    private void carPoolingApproval(DyRequestCarPoolingApplyList.DyCarPoolingApplyListBean carPoolingApplyBean) {
        String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        requestCarPoolingApprove(employeeId, carPoolingApplyBean.orderId, carPoolingApplyBean.employeeId, carPoolingApplyBean.approvalStatus);
    }
    /**
     * The result comes back asynchronously in onFinished. A null result shows a generic failure
     * toast. A false status is passed to handler as a message instead of being shown here.
     */
    private void requestCarPoolingApprove(String employeeId, String orderId, String applyId, String approveStatus) {
        new DyRequestCarPoolingApprove(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestCarPoolingApprove.DyCarPoolingApproveReturn getReturn = (DyRequestCarPoolingApprove.DyCarPoolingApproveReturn) obj;
                    if (getReturn.status) {
                        DyToastUtils.showShort(mCtx, "拼车审批成功");
                    } else {
                        // The reply text and return code are packed into a Bundle under SUB_ERRO
                        // and HOME_UPADTE_RETURN_CODE so that handler can read them back.
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        String returnMsg = getReturn.returnMsg;
                        msg.what = ERRO_TYPE;
                        b.putString(SUB_ERRO, returnMsg);
                        String return_code = getReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "请求数据返回失败");
                }
            }
        }, employeeId, orderId, applyId, approveStatus);
    }

    /**
     * These Bundle keys and the message code tie requestCarPoolingApprove to the switch in
     * handler; changing one side without the other breaks the error display.
     */
    private static final String SUB_ERRO = "erro_msg";
    private static final int ERRO_TYPE = 1616;
    static final String HOME_UPADTE_RETURN_CODE="return_code";
    /**
     * Receives the error messages posted by requestCarPoolingApprove and handles them on this
     * handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERRO_TYPE:
                    Bundle bundle = msg.getData();
                    String msgText = bundle.getString(SUB_ERRO);
                    String return_code_text = bundle.getString(HOME_UPADTE_RETURN_CODE);
                    // This expects return_code to be present in the Bundle, since equals is called
                    // on it directly. Code "2" adds the logout dialog; for every code the message
                    // is still shown as a toast below.
                    if (return_code_text.equals("2")) {
                        new AlertDialog.Builder(mCtx)
                                .setTitle("溫馨提示")
                                .setIcon(R.drawable.girl)
                                .setMessage(msgText)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //clear nesessary user data
                                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                        //start new activity
                                        Intent intent = new Intent(mCtx, DyStartActivity.class);
                                        mCtx.startActivity(intent);
                                    }
                                }).show();
                    }
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
            }
        }
    };
    /**
     * 拨打电话（直接拨打电话）
     *
     * @param phoneNumber 电话号码.
     */
    void dialPhoneNo(String phoneNumber) {
        // Like initCarPoolingApprovalList, this needs mCtx to be an Activity.
        Activity activity = (Activity) mCtx;
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is used as given after "tel:", with no formatting or checks.
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);

        // Checking that some app can handle the tel: intent avoids an ActivityNotFoundException;
        // if none can, nothing happens and no message is shown.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            activity.startActivity(intent);
        }
    }
}
