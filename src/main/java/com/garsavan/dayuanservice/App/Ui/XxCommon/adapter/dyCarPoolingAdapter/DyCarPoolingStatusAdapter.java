/*
 * Shows a list of carpooling applications, picking one of two row layouts from each entry's
 * numeric approvalStatus: one for pending rides with call and cancel buttons, one for finished,
 * refused or cancelled rides with a call button and a status icon. Call buttons confirm in a
 * dialog, check the CALL_PHONE permission, then hand the entry's telephone to dialPhoneNo. The
 * cancel button confirms and sends a cancel request; its callback either removes the entry from
 * the shared list and refreshes, or posts an error message to the handler field. The handler then
 * either shows the server message or, on return code "2", clears the stored login and restarts at
 * DyStartActivity.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingCancel;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingStatusList;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

/**
 * The Context passed in must be an Activity, because getView and dialPhoneNo cast it to one; any
 * other Context throws ClassCastException on the first row.
 */
public class DyCarPoolingStatusAdapter extends BaseAdapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so a successful cancel removes the entry from that
     * same list and the caller sees the change.
     */
    List<DyRequestCarPoolingStatusList.DyCarPoolingStatusListBean> mListCarPoolingStatusBean;

    public DyCarPoolingStatusAdapter(Context ctx, List<DyRequestCarPoolingStatusList.DyCarPoolingStatusListBean> listCarPoolingStatusBean) {
        this.mCtx = ctx;
        this.mListCarPoolingStatusBean = listCarPoolingStatusBean;
        this.mInflater = LayoutInflater.from(this.mCtx);
    }

    /**
     * A null list shows as empty, but getItem and getView index it directly, so they assume it is
     * non-null whenever getCount is above zero.
     */
    public int getCount() {
        return this.mListCarPoolingStatusBean == null ? 0 : this.mListCarPoolingStatusBean.size();
    }

    public Object getItem(int position) {
        return this.mListCarPoolingStatusBean.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The framework keeps one recycle pool per type, so getItemViewType must only return 0 or 1
     * for rows to be reused correctly.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * approvalStatus is parsed as a decimal integer, so a non-numeric value throws
     * NumberFormatException. Example: "0" gives 0, while "1", "2" and "3" all give 1.
     */
    public int getItemViewType(int position) {
        int mType = Integer.parseInt(this.mListCarPoolingStatusBean.get(position).approvalStatus);
        // status 0 is a pending ride; finished, refused and cancelled rides share the second layout
        if (mType == 2 || mType == 3) {
            mType = 1;
        }
        return mType;
    }

    /**
     * Each call rebinds the row from the bean at this position; recycled views arrive with the
     * holder stored in their tag by an earlier call for the same view type.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured for the permission calls inside the dialog listeners, which need an Activity
        // rather than a plain Context.
        final Activity activity = (Activity) this.mCtx;
        final DyRequestCarPoolingStatusList.DyCarPoolingStatusListBean carPoolingStatusBean = this.mListCarPoolingStatusBean.get(position);
        int type = getItemViewType(position);
        ViewHolder1 viewHolder1;
        View view;
        // Type 0 uses the pending layout with a call and a cancel button.
        if (type == 0) {
            // Only a fresh row is inflated and has its child views looked up; the holder kept in
            // the view's tag spares those lookups when the row is recycled.
            if (convertView == null) {
                ViewHolder1 mViewHolder1 = new ViewHolder1();
                View viewItem1 = this.mInflater.inflate(R.layout.dy_carpooling_unfinished_apply_status_item, null, false);
                mViewHolder1.poolingStatus = (TextView) viewItem1.findViewById(R.id.textView_status);
                mViewHolder1.poolingDate = (TextView) viewItem1.findViewById(R.id.textView_pooling_date);
                mViewHolder1.route = (TextView) viewItem1.findViewById(R.id.textView_route);
                mViewHolder1.name = (TextView) viewItem1.findViewById(R.id.textView_user_name);
                mViewHolder1.price = (TextView) viewItem1.findViewById(R.id.textView_pooling_price);
                mViewHolder1.hint = (TextView) viewItem1.findViewById(R.id.textView_pooling_hint);
                mViewHolder1.layoutStatus = (RelativeLayout) viewItem1.findViewById(R.id.sublayout_status);
                mViewHolder1.btCall = (Button) viewItem1.findViewById(R.id.button_call);
                mViewHolder1.btCancel = (Button) viewItem1.findViewById(R.id.button_cancel);
                viewItem1.setTag(mViewHolder1);
                view = viewItem1;
                viewHolder1 = mViewHolder1;
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
                view = convertView;
            }
            // the cancel button carries the list index of the row it currently shows
            viewHolder1.btCancel.setTag(position);
            // Listeners are set on every bind, not only at inflation, because a recycled row would
            // otherwise keep a listener holding the bean of the row it showed before.
            viewHolder1.btCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new AlertDialog.Builder(DyCarPoolingStatusAdapter.this.mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认拨打电话吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A result other than 0 (PERMISSION_GRANTED) means the call permission
                            // is missing; in both branches below this click ends without dialing,
                            // and the user must tap again after granting.
                            if (ContextCompat.checkSelfPermission(DyCarPoolingStatusAdapter.this.mCtx, "android.permission.CALL_PHONE") != 0) {
                                // When Android wants a rationale shown, the user is told to grant
                                // the permission and sent to this app's system details screen
                                // rather than prompted again.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE")) {
                                    DyToastUtils.showLong(DyCarPoolingStatusAdapter.this.mCtx, "请授权！");
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", DyCarPoolingStatusAdapter.this.mCtx.getPackageName(), null));
                                    DyCarPoolingStatusAdapter.this.mCtx.startActivity(intent);
                                    return;
                                }
                                // Request code 1; the result is delivered to the Activity, not to
                                // this adapter.
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"}, 1);
                                return;
                            }
                            DyCarPoolingStatusAdapter.this.dialPhoneNo(carPoolingStatusBean.userTelephone);
                        }
                    }).show();
                }
            });
            // The index is read back from the button's tag when clicked, while the orderId comes
            // from the bean captured at bind time.
            viewHolder1.btCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int tag = ((Integer) view.getTag()).intValue();
                    DyCarPoolingStatusAdapter.this.cancelCarPooling(carPoolingStatusBean.orderId, tag);
                }
            });
            // Pending rows always get the same background and status text, whatever else the bean
            // holds.
            viewHolder1.layoutStatus.setBackgroundResource(R.drawable.pooling_approvaling);
            viewHolder1.poolingStatus.setText("拼车成功——待出发");
            // substring(5) drops the first five characters of the date, so a 10-character date
            // keeps its last 5; a date shorter than 5 characters throws
            // StringIndexOutOfBoundsException. The time follows after a dot.
            viewHolder1.poolingDate.setText(carPoolingStatusBean.carpoolingDate.substring(5) + "." + carPoolingStatusBean.carpoolingTime + "出发");
            viewHolder1.route.setText(carPoolingStatusBean.carpoolingLocation);
            viewHolder1.name.setText("联系人：" + carPoolingStatusBean.userName);
            viewHolder1.price.setText("价格：" + carPoolingStatusBean.carpoolingPrice + "元");
            viewHolder1.hint.setText("温馨提示：" + carPoolingStatusBean.reminderContents);
        } else if (type != 1) {
            view = convertView;
        } else {
            ViewHolder2 viewHolder2;
            // Type 1 uses the finished layout, which adds a status icon and has a call button but
            // no cancel button.
            if (convertView == null) {
                viewHolder2 = new ViewHolder2();
                view = this.mInflater.inflate(R.layout.dy_carpooling_finished_apply_status_item, null);
                viewHolder2.poolingStatus = (TextView) view.findViewById(R.id.textView_status);
                viewHolder2.poolingDate = (TextView) view.findViewById(R.id.textView_pooling_date);
                viewHolder2.route = (TextView) view.findViewById(R.id.textView_route);
                viewHolder2.name = (TextView) view.findViewById(R.id.textView_user_name);
                viewHolder2.price = (TextView) view.findViewById(R.id.textView_pooling_price);
                viewHolder2.hint = (TextView) view.findViewById(R.id.textView_pooling_hint);
                viewHolder2.layoutStatus = (RelativeLayout) view.findViewById(R.id.sublayout_status);
                viewHolder2.imgStatus = (ImageView) view.findViewById(R.id.imageView_status);
                viewHolder2.callMaster = (Button) view.findViewById(R.id.callMaster);
                view.setTag(viewHolder2);
            } else {
                view = convertView;
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            // Same confirm-then-permission flow as the pending row's call button, dialing the
            // entry's userTelephone.
            viewHolder2.callMaster.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(DyCarPoolingStatusAdapter.this.mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认拨打电话吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (ContextCompat.checkSelfPermission(DyCarPoolingStatusAdapter.this.mCtx, "android.permission.CALL_PHONE") != 0) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE")) {
                                    DyToastUtils.showLong(DyCarPoolingStatusAdapter.this.mCtx, "请授权！");
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", DyCarPoolingStatusAdapter.this.mCtx.getPackageName(), null));
                                    DyCarPoolingStatusAdapter.this.mCtx.startActivity(intent);
                                    return;
                                }
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"}, 1);
                                return;
                            }
                            DyCarPoolingStatusAdapter.this.dialPhoneNo(carPoolingStatusBean.userTelephone);
                        }
                    }).show();
                }
            });
            // Pending-style defaults are set first and replaced below for statuses "1", "2" and
            // "3"; a value such as "01" parses to 1 for the layout choice yet matches none of the
            // string checks, so these defaults stay.
            viewHolder2.layoutStatus.setBackgroundResource(R.drawable.pooling_approvaling);
            viewHolder2.poolingStatus.setText("拼车成功——待出发");
            // Same date trimming as the pending row, but with a space between date and time.
            viewHolder2.poolingDate.setText(carPoolingStatusBean.carpoolingDate.substring(5) + " " + carPoolingStatusBean.carpoolingTime + "出发");
            viewHolder2.route.setText(carPoolingStatusBean.carpoolingLocation);
            viewHolder2.price.setText("价格：" + carPoolingStatusBean.carpoolingPrice + "元");
            viewHolder2.name.setText("联系人：" + carPoolingStatusBean.userName);
            viewHolder2.hint.setText("温馨提示：" + carPoolingStatusBean.reminderContents);
            if (carPoolingStatusBean.approvalStatus.equals("1")) {
                viewHolder2.layoutStatus.setBackgroundResource(R.drawable.poolingfinished);
                viewHolder2.poolingStatus.setText("拼车完成");
                viewHolder2.imgStatus.setBackgroundResource(R.drawable.pooling_finished_icon);
            } else if (carPoolingStatusBean.approvalStatus.equals("2")) {
                viewHolder2.layoutStatus.setBackgroundResource(R.drawable.pooling_cancel);
                viewHolder2.poolingStatus.setText("拼车拒绝");
                viewHolder2.imgStatus.setBackgroundResource(R.drawable.refuse);
            } else if (carPoolingStatusBean.approvalStatus.equals("3")) {
                viewHolder2.layoutStatus.setBackgroundResource(R.drawable.pooling_cancel);
                viewHolder2.poolingStatus.setText("拼车取消");
                viewHolder2.imgStatus.setBackgroundResource(R.drawable.pooling_cancel_icon);
            }
        }
        return view;
    }

    /**
     * Builds an ACTION_CALL intent with a "tel:" URI, for example "tel:" followed by the stored
     * number.
     */
    void dialPhoneNo(String phoneNumber) {
        Activity activity = (Activity) this.mCtx;
        Intent intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // If no installed activity can handle the call intent, nothing happens and the user gets
        // no feedback.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Asks for confirmation, then sends the cancel request for orderId. Only a successful reply
     * removes the row of orderId and refreshes the list.
     */
    void cancelCarPooling(final String orderId, final int tag) {
        // The callback has three outcomes: null result shows a failure toast, a true status
        // removes the row, and a false status forwards the server message and return code to the
        // handler.
        final DyRequestCallback dyRequestCallback = new DyRequestCallback() {
            public void onFinished(Object result) {
                // A non-null result is cast to the cancel reply type, so the request must deliver
                // that type here.
                if (result != null) {
                    DyRequestCarPoolingCancel.DyCarPoolingCancelReturn mReturn = (DyRequestCarPoolingCancel.DyCarPoolingCancelReturn) result;
                    if (mReturn.status) {
                        // the row is found by its orderId: a refresh meanwhile may have moved it from index tag
                        for (int i = 0; i < mListCarPoolingStatusBean.size(); i++) {
                            if (mListCarPoolingStatusBean.get(i).orderId.equals(orderId)) {
                                mListCarPoolingStatusBean.remove(i);
                                break;
                            }
                        }
                        DyCarPoolingStatusAdapter.this.notifyDataSetChanged();
                        DyToastUtils.showShort(DyCarPoolingStatusAdapter.this.mCtx, "拼车取消成功");
                        return;
                    }
                    // The error details travel in a Bundle under the keys "erro_msg" and
                    // "return_code", and message code 1616, which match the constants below and
                    // what handleMessage reads.
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    String erroMsg = mReturn.returnMsg;
                    msg.what = 1616;
                    b.putString("erro_msg", erroMsg);
                    String retrunCode = mReturn.return_code;
                    b.putString(DyCarPoolingStatusAdapter.HOME_UPADTE_RETURN_CODE, retrunCode);
                    msg.setData(b);
                    DyCarPoolingStatusAdapter.this.handler.sendMessage(msg);
                    return;
                }
                // A null result means no usable reply arrived, so the list is left unchanged.
                DyToastUtils.showShort(DyCarPoolingStatusAdapter.this.mCtx, "请求数据返回失败！");
            }
        };
        new AlertDialog.Builder(this.mCtx).setTitle("溫馨提示").setIcon(R.drawable.sub_address).setMessage("确认取消拼车吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sent only after the user confirms, using the EmployeeId saved in shared
                // preferences. The request object is created and not kept, so the callback above
                // is the only path back into this adapter.
                new DyRequestCarPoolingCancel(DyCarPoolingStatusAdapter.this.mCtx, dyRequestCallback, DyUtility.loadSharedPreferencesString("EmployeeId", DyCarPoolingStatusAdapter.this.mCtx), orderId);
            }
        }).show();
    }

    /**
     * Bundle key for the server return code; the same value is used when sending the error message
     * and when reading it in handleMessage.
     */
    static final String HOME_UPADTE_RETURN_CODE = "return_code";
    static final int SUGGESTION_MSG_ERRO = 1616;
    private static final String SUB_ERRO = "erro_msg";
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the adapter, and the dialogs and toasts run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1616:
                    String erroStr = msg.getData().getString("erro_msg");
                    // return code "2" means the login is no longer valid: clear it and restart
                    if (msg.getData().getString(DyCarPoolingStatusAdapter.HOME_UPADTE_RETURN_CODE).equals("2")) {
                        // Confirming clears the stored EmployeeId and user_password, then starts
                        // DyStartActivity.
                        new AlertDialog.Builder(DyCarPoolingStatusAdapter.this.mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(erroStr).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DyUtility.clearSharedPreferencesString("EmployeeId", DyCarPoolingStatusAdapter.this.mCtx);
                                DyUtility.clearSharedPreferencesString("user_password", DyCarPoolingStatusAdapter.this.mCtx);
                                DyCarPoolingStatusAdapter.this.mCtx.startActivity(new Intent(DyCarPoolingStatusAdapter.this.mCtx, DyStartActivity.class));
                            }
                        }).show();
                        return;
                    }
                    // Return codes other than "2" show the server message to the user.
                    DyToastUtils.showShort(DyCarPoolingStatusAdapter.this.mCtx, erroStr);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Child views of the pending layout; ITEM_VIEW_TYPE_1 equals the view type value 0 used in
     * getView.
     */
    class ViewHolder1 {
        static final int ITEM_VIEW_TYPE_1 = 0;
        Button btCall;
        Button btCancel;
        TextView hint;
        RelativeLayout layoutStatus;
        TextView name;
        TextView poolingDate;
        TextView poolingStatus;
        TextView price;
        TextView route;

        ViewHolder1() {
        }
    }

    /**
     * Child views of the finished layout; ITEM_VIEW_TYPE_2 equals the view type value 1 that
     * statuses 1, 2 and 3 map to.
     */
    class ViewHolder2 {
        static final int ITEM_VIEW_TYPE_2 = 1;
        Button callMaster;
        TextView hint;
        ImageView imgStatus;
        RelativeLayout layoutStatus;
        TextView name;
        TextView poolingDate;
        TextView poolingStatus;
        TextView price;
        TextView route;

        ViewHolder2() {
        }
    }
}
