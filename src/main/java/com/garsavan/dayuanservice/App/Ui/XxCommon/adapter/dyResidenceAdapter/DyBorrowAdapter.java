/*
 * Lists borrow requests. Each row shows the applicant, a padded index, the request date split into
 * year and month-day, a multi-line approval trail and an optional card return time. getView builds
 * or reuses a DyHotHolder, fills it from the bean, and wires a cancel button that asks for
 * confirmation in a dialog before sending a delete request for that borrow_id. When the reply
 * arrives, the host registered through setUpdateListItems is told to reload, so that listener must
 * be set before any cancel completes.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestBorrowList;
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestDelBorrow;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyBorrowAdapter extends BaseAdapter {
    private Context mCxt;
    private LayoutInflater inflater;
    private List<DyRequestBorrowList.DyRequestBorrowListBean> data;

    public DyBorrowAdapter(Context context, List<DyRequestBorrowList.DyRequestBorrowListBean> data) {
        mCxt = context;
        inflater = LayoutInflater.from(mCxt);
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        DyHotHolder dyHotNewsHolder = null;
        // Read from shared preferences on every getView call, then captured for the delete request
        // sent from this row.
        final String employedId = DyUtility.loadSharedPreferencesString("EmployeeId", mCxt);
        // Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            dyHotNewsHolder = new DyHotHolder();
            convertView = inflater.inflate(R.layout.dy_borrow_items, null);
            dyHotNewsHolder.name = (TextView) convertView.findViewById(R.id.name);
            dyHotNewsHolder.years = (TextView) convertView.findViewById(R.id.year);
            dyHotNewsHolder.day = (TextView) convertView.findViewById(R.id.day);
            dyHotNewsHolder.indexI = (TextView) convertView.findViewById(R.id.tvIndex);
            dyHotNewsHolder.status = (TextView) convertView.findViewById(R.id.status);
            dyHotNewsHolder.rt_date = (TextView) convertView.findViewById(R.id.rt_date);
            dyHotNewsHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(dyHotNewsHolder);
        } else {
            dyHotNewsHolder = (DyHotHolder) convertView.getTag();
        }
        final DyRequestBorrowList.DyRequestBorrowListBean dyRequestBorrowListBean = data.get(position);
        dyHotNewsHolder.name.setText(dyRequestBorrowListBean.employee_name);
        /**
         * 用来控制数字
         */
        if (position < 9) {
            // Pads to two digits: position 0 shows "01", position 8 shows "09" and position 9
            // shows "10".
            dyHotNewsHolder.indexI.setText("0" + String.valueOf(position + 1));
        } else {
            dyHotNewsHolder.indexI.setText(String.valueOf(position + 1));
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Adds one entry per approval step, numbered from 1; statustBeanList must be non-null. An
        // approved step adds two lines, its name marked 已审批 and then its comments. Every other
        // step adds a single line with its status text.
        for (int i = 0; i < dyRequestBorrowListBean.statustBeanList.size(); i++) {
            // Each step starts as pending; only its own status 2 or 3 changes the text.
            String status = ": 待审批。";
            // approval_status must be non-null, since equals is called on it.
            if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("1")) {
                stringBuilder.append("第" + String.valueOf(i + 1) + "步.")
                        .append(dyRequestBorrowListBean.statustBeanList.get(i).step_name)
                        .append(": 已审批。").append("\n")
                        .append(dyRequestBorrowListBean.statustBeanList.get(i).comments)
                        .append("\n");
            } else {
                if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("2")) {
                    status = ": 退回。";
                } else if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("3")) {
                    status = ": 已拒绝。";
                }
                stringBuilder.append("第" + String.valueOf(i + 1) + "步.")
                        .append(dyRequestBorrowListBean.statustBeanList.get(i).step_name)
                        .append(status).append("\n");
            }
        }
        dyHotNewsHolder.status.setText(stringBuilder.toString());
        // Hidden when the return date is null or empty, so the row keeps no space for it.
        if (dyRequestBorrowListBean.return_date == null || dyRequestBorrowListBean.return_date.equals("")) {
            dyHotNewsHolder.rt_date.setVisibility(View.GONE);
        } else {
            dyHotNewsHolder.rt_date.setVisibility(View.VISIBLE);
            dyHotNewsHolder.rt_date.setText("户籍卡归还时间：" + dyRequestBorrowListBean.return_date);
        }


        // date_added_c is read by position: characters 0-3 give the year, 5-6 the month and 8-9
        // the day. It therefore needs at least ten characters in a year-month-day layout with
        // one-character separators, or substring throws.
        dyHotNewsHolder.years.setText(dyRequestBorrowListBean.date_added_c.substring(0, 4) + "年");
        dyHotNewsHolder.day.setText(dyRequestBorrowListBean.date_added_c.substring(5, 7) + "月" + dyRequestBorrowListBean.date_added_c.substring(8, 10) + "日");
        // The listener is replaced on every bind, so a recycled row cancels the request it now
        // shows.
        dyHotNewsHolder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mCxt)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.boy)
                        .setMessage("您确定撤销吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete carries the employee id read at bind time and this
                                // row's borrow_id; the reply comes back in onFinished.
                                new DyRequestDelBorrow(mCxt, new DyRequestCallback() {
                                    @Override
                                    public void onFinished(Object object) {
                                        // A null reply counts as failure and only shows a toast.
                                        // Any non-null reply, successful or not, shows the
                                        // server's message and asks the host to reload, so the
                                        // list follows the server state either way.
                                        if (object != null) {
                                            DyRequestDelBorrow.DyRequestDelBorrowRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestDelBorrow.DyRequestDelBorrowRetrun) object;
                                            if (dyRequestRefundGoodsOrderRetrun.status) {
                                                DyToastUtils.showShort(mCxt, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                                updateListItems.updateData();
                                            } else {
                                                DyToastUtils.showShort(mCxt, dyRequestRefundGoodsOrderRetrun.returnMsg);
                                                updateListItems.updateData();
                                            }
                                        } else {
                                            DyToastUtils.showShort(mCxt, "撤销失败，请稍后再试");
                                        }
                                    }
                                }, employedId, dyRequestBorrowListBean.borrow_id);
                            }
                        }).show();
            }
        });

        return convertView;
    }


    static class DyHotHolder {
        TextView day;
        TextView name;
        TextView years;
        TextView indexI;
        TextView status;
        TextView rt_date;
        Button btn_del;
    }

    /**
     * Must be set through setUpdateListItems before a non-null delete reply arrives; otherwise the
     * callback throws NullPointerException.
     */
    public UpdateListItems updateListItems;

    /**
     * Called after each non-null cancel reply so the host can reload the list.
     */
    public interface UpdateListItems {
        void updateData();
    }

    public void setUpdateListItems(UpdateListItems updateListItems) {
        this.updateListItems = updateListItems;
    }
}
