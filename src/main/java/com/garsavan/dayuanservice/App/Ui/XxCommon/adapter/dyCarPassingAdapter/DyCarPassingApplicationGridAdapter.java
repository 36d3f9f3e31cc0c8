/*
 * List adapter for car pass applications. Each row shows an application's status and offers cancel
 * or re-apply buttons. A confirmed cancel goes through updateItemData, which replaces the entry
 * and posts its index to han. updateItem then sends a DyRequestCancleCarPassing for the row if
 * that row is visible. The request callback posts its outcome to handler, which shows a toast. On
 * success it also calls the RefreshCarPassingInfo listener and redraws. Code "2" shows a dialog
 * that clears stored credentials and opens DyStartActivity. Call setListView and
 * setRefreshCarPassingInfo before a cancel can complete.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCancleCarPassing;
import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingStatusList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityCarPassingApply;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyCarPassingApplicationGridAdapter extends BaseAdapter {
    /**
     * Shared with the caller, which passed it in. getCount, getItem and every row read this list
     * directly.
     */
    List<DyRequestCarPassingStatusList.DyCarPassingStatusListBean> mListCarPassingStatusBean;
    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * 错误信息
     */
    private static final String SUB_ERRO = "erro_msg";
    //上传接口返回的值
    static final String HOME_UPADTE_RETURN_CODE = "return_code";

     /*提交失败信息返回*/
    private static final int SUGGESTION_MSG_ERRO = 3;
    /**
     * Set by setListView. Until it is set, updateItem does nothing, so a confirmed cancel sends no
     * request.
     */
    private ListView mListView;
    private static final int CARPOOLING_SUCCESS = 1;
    private static final int CARPOOLING_FAIL = 2;

    public DyCarPassingApplicationGridAdapter(Context ctx,
                                    List<DyRequestCarPassingStatusList.DyCarPassingStatusListBean>listCarPassingStatusBean) {
        this.mCtx = ctx;
        this.mListCarPassingStatusBean = listCarPassingStatusBean;
        this.mInflater = LayoutInflater.from(mCtx);
    }

    public void setListView(ListView listView){
        mListView = listView;
    }
    /**
     * The last entry whose orderId matches is replaced with mBeen, and its index goes in arg1 with
     * mType in arg2. Precondition: some entry must match. Otherwise ids stays -1 and the set call
     * throws.
     */
    public void updateItemData(int mType, DyRequestCarPassingStatusList.DyCarPassingStatusListBean mBeen) {
        Message msg = Message.obtain();
        //获取更新适配器的position
        int ids = -1;
        for (int i = 0; i < mListCarPassingStatusBean.size(); i++) {
            if (mBeen.orderId == mListCarPassingStatusBean.get(i).orderId) {
                ids = i;
            }
        }
        msg.arg1 = ids;
        //操作标志(1为取消放行申请)
        msg.arg2 = mType;
        // Replaced before the message is sent, so updateItem reads the new bean through getItem.
        mListCarPassingStatusBean.set(ids, mBeen);
        han.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler han = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            updateItem(msg.arg1, msg.arg2);
        }
    };

    /**
     * The list index becomes a child index by subtracting the first visible position; for example,
     * index 7 with first visible 5 gives child 2. If that row is scrolled off screen, getChildAt
     * returns null and no request is sent. Only operation 1 (cancel) is handled.
     */
    private void updateItem(int arg1, int arg2) {
        if (mListView != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            View childAt = mListView.getChildAt(arg1 - firstVisiblePosition);
            if (childAt != null) {
                DyRequestCarPassingStatusList.DyCarPassingStatusListBean dyCarPoolingBean =
                        (DyRequestCarPassingStatusList.DyCarPassingStatusListBean) getItem(arg1);
                if (arg2 == 1) {
                    delCapPassing(dyCarPoolingBean.orderId);
                }
            }
        }
    }

    private void delCapPassing(int orderId) {
        // The employee id is read from shared preferences for each cancel, not stored in the
        // adapter.
        String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        requestDelCarPooling(employeeId, orderId);
    }

    /*网络请求刪除申请*/
    private void requestDelCarPooling(String employeeId, int orderId) {
        new DyRequestCancleCarPassing(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A null reply counts as a failed request. A reply with status false carries the
                // server's message and return code to handler in a Bundle.
                if (obj != null) {
                    DyRequestCancleCarPassing.DyRequestCancleCarPassingReturn carPoolingApplyReturn = (DyRequestCancleCarPassing.DyRequestCancleCarPassingReturn) obj;
                    if (carPoolingApplyReturn.status) {
                        Message msg = Message.obtain();
                        msg.what = CARPOOLING_SUCCESS;
                        msg.obj = "放行审批取消成功";
                        handler.sendMessage(msg);
                    } else {
                        /*提交不成功时传递erro_msg*/
                        String returnMsg = carPoolingApplyReturn.returnMsg;
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString(SUB_ERRO, returnMsg);
                        String return_code = carPoolingApplyReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = CARPOOLING_FAIL;
                    msg.obj = "请求数据失败";
                    handler.sendMessage(msg);
                }
            }
        }, employeeId, orderId);
    }

    /**
     * Like han, it runs on the thread that built the adapter, so the network outcome reaches the
     * toasts, dialogs and redraw on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CARPOOLING_SUCCESS:
                    String message = (String) msg.obj;
                    DyToastUtils.showShort(mCtx, message);
                    // refreshCarPassingInfo must have been set through setRefreshCarPassingInfo,
                    // or this dereference fails on every successful cancel.
                    refreshCarPassingInfo.refresh();
                    notifyDataSetChanged();
                    break;
                case CARPOOLING_FAIL:
                    String fail = (String) msg.obj;
                    DyToastUtils.showShort(mCtx, fail);
                    break;

                case SUGGESTION_MSG_ERRO:
                    /*回复错误时返回错误信息*/
                    Bundle bundle = msg.getData();
                    String msgText = bundle.getString(SUB_ERRO);
                    String return_code = bundle.getString(HOME_UPADTE_RETURN_CODE);
                    // Only code "2" adds the dialog. Its OK button clears the stored EmployeeId
                    // and password and opens DyStartActivity. The toast below shows the message
                    // for every error code.
                    if (return_code.equals("2")) {
                        /*弹出对话框提示*/
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示")//设置对话框标题
                                .setIcon(R.drawable.girl)//设置对话框图标
                                .setMessage(msgText)//设置显示的内容
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                                    }
                                }).show();
                    }
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        return mListCarPassingStatusBean != null?mListCarPassingStatusBean.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mListCarPassingStatusBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initCarPassingApplyList(position, convertView);
    }

    /**
     * A recycled convertView is reused, and every view in the row is looked up again on each bind.
     * Listeners are set again on each bind so they capture this position's bean, not the one the
     * view held before.
     */
    View initCarPassingApplyList(int position, View convertView) {
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's own layout params are not applied
            // against the ListView.
            convertView = mInflater.inflate(R.layout.dy_carpassing_application_item,null);
        }
        final DyRequestCarPassingStatusList.DyCarPassingStatusListBean carPassingApplyBean = mListCarPassingStatusBean.get(position);

        TextView visitorName = (TextView) convertView.findViewById(R.id.textView_visitor);
        TextView visitTime = (TextView) convertView.findViewById(R.id.textView_visit_time);
        TextView carNo = (TextView) convertView.findViewById(R.id.textView_carno);
        TextView visitReason = (TextView) convertView.findViewById(R.id.textView_retroaction);
        TextView textView_applyReason = (TextView) convertView.findViewById(R.id.textView_applyReason);
        TextView parkingView = (TextView) convertView.findViewById(R.id.textView_parking);
        ImageView statusImg = (ImageView) convertView.findViewById(R.id.imageView_status);

        Button btn_cancle = (Button) convertView.findViewById(R.id.btn_cancle);
        Button re_apply = (Button) convertView.findViewById(R.id.re_apply);

        /*设置审批备注*/
        if (carPassingApplyBean.approvalReason != null && !carPassingApplyBean.approvalReason.equals("") && !carPassingApplyBean.approvalReason.equals("null")) {
            visitReason.setText(carPassingApplyBean.approvalReason);
        } else {
            visitReason.setText("无备注");
        }
        visitorName.setText(carPassingApplyBean.visitorName);
        visitTime.setText(carPassingApplyBean.visitDate + " " + carPassingApplyBean.visitTime);
        carNo.setText(carPassingApplyBean.visitorCarNo);
        // Only "1" and "0" set the parking text. Any other value leaves whatever text the recycled
        // view last had.
        if (carPassingApplyBean.isParking.equals("1")) {
            parkingView.setText("已预留");
        } else if (carPassingApplyBean.isParking.equals("0")) {
            parkingView.setText("未预留");
        }


        //按审批状态设置图标、文字和按钮
        if (carPassingApplyBean.approvalStatus.equals("0") && carPassingApplyBean.specialStatus.equals("0")) {
            statusImg.setBackgroundResource(R.drawable.approvaling_icon);
            textView_applyReason.setText("待部门审批");
            btn_cancle.setVisibility(View.VISIBLE);
            re_apply.setVisibility(View.GONE);
        } else if (carPassingApplyBean.approvalStatus.equals("1") && carPassingApplyBean.specialStatus.equals("0")) {
            statusImg.setBackgroundResource(R.drawable.approvaling_icon);
            textView_applyReason.setText("待中控室审批");
            btn_cancle.setVisibility(View.VISIBLE);
            re_apply.setVisibility(View.GONE);
        } else if (carPassingApplyBean.approvalStatus.equals("1") && carPassingApplyBean.specialStatus.equals("1")) {
            statusImg.setBackgroundResource(R.drawable.apply_pass);
            textView_applyReason.setText("已审批");
            btn_cancle.setVisibility(View.GONE);
            re_apply.setVisibility(View.VISIBLE);
        } else if (carPassingApplyBean.approvalStatus.equals("1") && carPassingApplyBean.specialStatus.equals("2")) {
            statusImg.setBackgroundResource(R.drawable.apply_fail);
            textView_applyReason.setText("中控室拒绝");
            btn_cancle.setVisibility(View.GONE);
            re_apply.setVisibility(View.GONE);
        } else if (carPassingApplyBean.approvalStatus.equals("2") && carPassingApplyBean.specialStatus.equals("2")) {
            statusImg.setBackgroundResource(R.drawable.apply_fail);
            textView_applyReason.setText("部门拒绝");
            btn_cancle.setVisibility(View.GONE);
            re_apply.setVisibility(View.GONE);
        } else {
            statusImg.setBackgroundResource(0);
            textView_applyReason.setText("");
            btn_cancle.setVisibility(View.GONE);
            re_apply.setVisibility(View.GONE);
        }

        /*点击取消审批*/
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mCtx).setTitle("溫馨提示")//设置对话框标题
                        .setIcon(R.drawable.girl)//设置对话框图标
                        .setMessage("确认取消审批吗？")//设置显示的内容
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })


                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Operation 1 is the code updateItem treats as a cancel.
                                updateItemData(1,carPassingApplyBean);
                            }
                        }).show();
            }
        });

        /*重新申请一个放行*/
        re_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mCtx).setTitle("溫馨提示")//设置对话框标题
                        .setIcon(R.drawable.girl)//设置对话框图标
                        .setMessage("确认再次申请吗？")//设置显示的内容
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })


                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the visitor and car fields are copied to the new
                                // application. Visit date, time and orderId are not passed on.
                                Intent intent = new Intent();
                                intent.putExtra("visitorName", carPassingApplyBean.visitorName);
                                intent.putExtra("visitorCarNo", carPassingApplyBean.visitorCarNo);
                                intent.putExtra("visitor_reason", carPassingApplyBean.visitor_reason);
                                intent.putExtra("visitor_telephone", carPassingApplyBean.visitor_telephone);
                                intent.putExtra("car_color", carPassingApplyBean.car_color);
                                intent.putExtra("car_type", carPassingApplyBean.car_type);
                                intent.putExtra("isParking", carPassingApplyBean.isParking);
                                intent.setClass(mCtx, DyActivityCarPassingApply.class);
                                mCtx.startActivity(intent);
                            }
                        }).show();
            }
        });
        return convertView;
    }

    /**
     * Listener the handler calls after a successful cancel so the owner can reload the list.
     */
    private RefreshCarPassingInfo refreshCarPassingInfo;
    public void setRefreshCarPassingInfo(RefreshCarPassingInfo refreshCarPassingInfo){
        this.refreshCarPassingInfo = refreshCarPassingInfo;
    }
    public interface RefreshCarPassingInfo{
        public void refresh();
    }

}
