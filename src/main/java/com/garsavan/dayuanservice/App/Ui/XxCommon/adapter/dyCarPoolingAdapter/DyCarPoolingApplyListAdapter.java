/*
 * Lists car-pooling offers in rows of dy_carpooling_application_item and lets the user apply for
 * one. A row's apply button opens a confirm dialog, and confirming calls updateItemData, which
 * stores the bean back at its index and posts a message to han. updateItem then finds that row on
 * screen, marks it applied and sends the apply request with the employee id kept in shared
 * preferences. The request's callback posts its outcome to handler, which shows a toast; on return
 * code "2" it also shows a dialog whose button clears the stored login and opens the start screen.
 * setListView must be called first, since updateItem does nothing without a list view.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingApply;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingList;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyCarPoolingApplyListAdapter extends BaseAdapter {

    /**
     * Bundle keys that carry the server's return code and message from the request callback to
     * handler's 1616 case.
     */
    final static String HOME_UPADTE_RETURN_CODE = "return_code";
    private static final String SUB_ERRO = "erro_msg";
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * The list passed to the constructor, not a copy; updateItemData writes into it.
     */
    List<DyRequestCarPoolingList.DyCarPoolingListBean> mListCarPoolingBean;
    private ListView mListView;
    /**
     * Message.what codes for handler. A rejection that carries a server message uses the literal
     * 1616 instead.
     */
    private static final int CARPOOLING_SUCCESS = 1;
    private static final int CARPOOLING_FAIL = 2;
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public DyCarPoolingApplyListAdapter(Context ctx,  List<DyRequestCarPoolingList.DyCarPoolingListBean> listBeen) {
        super();
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mListCarPoolingBean=listBeen;
    }

    /**
     * mType travels in arg2 and the found index in arg1. The loop does not stop early, so it keeps
     * the last match. If nothing matches, ids stays -1 and set throws, so the bean must already be
     * in the list.
     */
    public void updateItemData(int mType, DyRequestCarPoolingList.DyCarPoolingListBean mBeen) {
        Message msg = Message.obtain();
        int ids = -1;
        for (int i = 0; i < mListCarPoolingBean.size(); i++) {
            // Compares with ==, which finds the row whose confirm button passed in this very list
            // element.
            if (mBeen.orderId == mListCarPoolingBean.get(i).orderId) {
                ids = i;
            }
        }
        msg.arg1 = ids;
        msg.arg2 = mType;
        mListCarPoolingBean.set(ids, mBeen);
        han.sendMessage(msg);
    }
    @SuppressLint("HandlerLeak")
    private Handler han = new Handler() {
        public void handleMessage(Message msg) {
            updateItem(msg.arg1, msg.arg2);
        }
    };

    private void updateItem(int arg1, int arg2) {
        if (mListView != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            // Child views are indexed from the first visible row: position 12 with first visible
            // 10 is child 2. A row that is off screen gives null, and the update is dropped.
            View childAt = mListView.getChildAt(arg1 - firstVisiblePosition);
            if (childAt != null) {
                Button btn=(Button)childAt.findViewById(R.id.button_apply);
                RelativeLayout relativeLayout2=(RelativeLayout)childAt.findViewById(R.id.myCarpooling_layout);
                DyRequestCarPoolingList.DyCarPoolingListBean dyCarPoolingBean=(DyRequestCarPoolingList.DyCarPoolingListBean) getItem(arg1);
                // Type 1 marks the bean applied before the request is sent, so the row changes
                // whatever the server answers.
                if (arg2==1){
                    dyCarPoolingBean.requestStatus="1";
                }
                // This is the only place the apply request is sent, so sending needs a list view
                // and the row on screen.
                carPoolingApply(dyCarPoolingBean.orderId);
                if (dyCarPoolingBean.requestStatus.equals("1")){
                    relativeLayout2.setBackgroundResource(R.drawable.like_2);
                    // Only a requestStatus of "1" changes the row here; the normal look comes back
                    // only through getView.
                    btn.setClickable(false);
                }
            }
        }
    }

    @Override
    public int getCount() {
        int cnt = mListCarPoolingBean == null ? 0 : mListCarPoolingBean.size();
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        // Not null-safe, unlike getCount; updateItem calls it with the index that updateItemData
        // found.
        return mListCarPoolingBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = initCarPoolingApplyList(position, convertView);
        return v;
    }
    View initCarPoolingApplyList(int position, View convertView) {
        // Read before the row is set up, and final so that the click listener below can keep it.
        final DyRequestCarPoolingList.DyCarPoolingListBean carPoolingApplyBean = mListCarPoolingBean.get(position);
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.dy_carpooling_application_item, null);
        }
        TextView route = (TextView) view.findViewById(R.id.textView_route);
        TextView date = (TextView) view.findViewById(R.id.textView_carpooling_date);
        TextView seatNum = (TextView) view.findViewById(R.id.textView_seat_num);
        TextView carOwner = (TextView) view.findViewById(R.id.textView_car_owner);
        TextView price = (TextView) view.findViewById(R.id.textView_price);
        TextView hint = (TextView) view.findViewById(R.id.textView_hint);
        Button btn_apply = (Button) view.findViewById(R.id.button_apply);
        RelativeLayout relativeLayout=(RelativeLayout)view.findViewById(R.id.myCarpooling_layout);
        route.setText(carPoolingApplyBean.carpoolingLocation);
        date.setText(carPoolingApplyBean.carpoolingDate + " " + carPoolingApplyBean.carpoolingTime + "出发");
        seatNum.setText(carPoolingApplyBean.seatCount);
        carOwner.setText(carPoolingApplyBean.userName);
        price.setText(carPoolingApplyBean.carpoolingPrice);
        hint.setText(carPoolingApplyBean.reminderContents);
        // Set on every bind, replacing the listener of a recycled row so the dialog acts on the
        // current bean.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.sub_address)
                        .setMessage("确认申请拼车吗？")
                        .setNegativeButton(
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                "确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Passes the bean object taken from the list, which the
                                        // identity match in updateItemData relies on.
                                        updateItemData(1,carPoolingApplyBean);
                                    }
                                }).show();
            }
        });
        // A requestStatus other than "0" or "1" leaves a recycled row with the background and
        // clickable state of its earlier bean. A null status throws.
        if (carPoolingApplyBean.requestStatus.equals("1")){
            relativeLayout.setBackgroundResource(R.drawable.like_2);
            btn_apply.setClickable(false);
        }else if (carPoolingApplyBean.requestStatus.equals("0")){
            relativeLayout.setBackgroundResource(R.drawable.poolinginfo_bg);
            btn_apply.setClickable(true);
        }
        return view;

    }
    private void requestCarPoolingApply(String employeeId, String orderId) {

        // The callback treats a null result as failure and otherwise reads the status flag to
        // choose success or rejection.
        new DyRequestCarPoolingApply(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestCarPoolingApply.DyCarPoolingApplyReturn carPoolingApplyReturn = (DyRequestCarPoolingApply.DyCarPoolingApplyReturn) obj;
                    Message msg = null;
                    if (carPoolingApplyReturn.status) {
                        msg = Message.obtain();
                        msg.what = CARPOOLING_SUCCESS;
                        msg.obj = "拼车申请成功";
                        handler.sendMessage(msg);
                    } else {
                        String returnMsg = carPoolingApplyReturn.returnMsg;
                        msg = Message.obtain();
                        Bundle b = new Bundle();
                        // A rejection keeps its message and return code in a Bundle rather than in
                        // obj, because both are needed.
                        msg.what = 1616;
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CARPOOLING_SUCCESS: {
                    String message = (String) msg.obj;
                    DyToastUtils.showShort(mCtx, message);
                    break;
                }
                case CARPOOLING_FAIL: {
                    String fail = (String) msg.obj;
                    DyToastUtils.showShort(mCtx, fail);
                    break;
                }
                case 1616: {
                    Bundle bundle = msg.getData();
                    final String msgText = bundle.getString(SUB_ERRO);
                    // A null return code throws at the check below.
                    String return_code = bundle.getString(HOME_UPADTE_RETURN_CODE);
                    // return code "2": the login is no longer valid, so clear it and go back to the start screen
                    if (return_code.equals("2")) {
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(msgText).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the two stored login values, the first under the key that
                                // carPoolingApply reads, then opens the start screen from the
                                // adapter's context.
                                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                            }
                        }).show();
                    }
                    // The toast shows for every rejection, including code "2" while its dialog is
                    // open.
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private void carPoolingApply(String orderId) {
        // Reads the employee id under the same key that handler clears on return code "2".
        String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        requestCarPoolingApply(employeeId, orderId);
    }
}
