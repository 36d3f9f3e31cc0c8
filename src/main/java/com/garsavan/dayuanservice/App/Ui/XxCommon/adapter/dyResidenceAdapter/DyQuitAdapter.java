/*
 * Feeds a ListView with one row per record in a supplied list. Each row shows the out_name, a
 * two-digit row number, the added date split into year and month-day, a text summary of every
 * approval step and, when one is present, the return date. Each row also has a revoke button that
 * asks for confirmation, then sends a DyRequestDelOut with the stored employee id and the record's
 * out_id. When the server answers, a toast shows its message and the registered UpdateListItems
 * callback reloads the list, so setUpdateListItems has to be called before any revoke can finish.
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

import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestDelOut;
import com.garsavan.dayuanservice.App.Model.dyResidenceModel.DyRequestQuitList;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyQuitAdapter extends BaseAdapter {
    private Context mCxt;
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so the caller's later edits to the list show once
     * notifyDataSetChanged is called. It may be null, which getCount treats as an empty list.
     */
    private List<DyRequestQuitList.DyRequestQuitListBean> data;
    public UpdateListItems updateListItems;

    public DyQuitAdapter(Context context, List<DyRequestQuitList.DyRequestQuitListBean> data) {
        this.mCxt = context;
        inflater = LayoutInflater.from(mCxt);
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Fetches by position with no bounds check; the ListView only asks for positions below
        // getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids move whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DyHotHolder dyHotNewsHolder;
        // Read from shared preferences under the key EmployeeId on every bind, then captured by
        // the revoke listener for the request it sends.
        final String employedId = DyUtility.loadSharedPreferencesString("EmployeeId", mCxt);
        // Rows are recycled. A new view is inflated and its child views are cached once in a
        // DyHotHolder tag, while a reused view just returns its holder.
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
        final DyRequestQuitList.DyRequestQuitListBean dyRequestBorrowListBean = data.get(position);

        dyHotNewsHolder.name.setText(dyRequestBorrowListBean.out_name);
        // Pads the 1-based number to two digits: position 0 shows 01, position 8 shows 09, and
        // position 9 shows 10 unpadded.
        if (position < 9) {
            dyHotNewsHolder.indexI.setText("0" + String.valueOf(position + 1));
        } else {
            dyHotNewsHolder.indexI.setText(String.valueOf(position + 1));
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Builds one block per approval step in list order, numbered from 1. An approved step
        // ("1") adds its comments on a second line. Any other step reads 退回 for "2", 已拒绝 for
        // "3", else pending.
        for (int i = 0; i < dyRequestBorrowListBean.statustBeanList.size(); i++) {
            String status = ": 待审批。";
            if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("1")) {
                stringBuilder.append("第" + String.valueOf(i + 1) + "步.").append(dyRequestBorrowListBean.statustBeanList.get(i).step_name).append(": 已审批。").append("\n").append(dyRequestBorrowListBean.statustBeanList.get(i).comments).append("\n");
            } else {
                if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("2")) {
                    status = ": 退回。";
                } else if (dyRequestBorrowListBean.statustBeanList.get(i).approval_status.equals("3")) {
                    status = ": 已拒绝。";
                }
                stringBuilder.append("第" + String.valueOf(i + 1) + "步.").append(dyRequestBorrowListBean.statustBeanList.get(i).step_name).append(status).append("\n");
            }
        }
        dyHotNewsHolder.status.setText(stringBuilder.toString());
        // A null or empty return_date hides the line with GONE so that it takes no space. The else
        // branch is needed because a recycled row may still show the line from an earlier record
        // that had a date.
        if (dyRequestBorrowListBean.return_date!=null&&!dyRequestBorrowListBean.return_date.equals("")){
            dyHotNewsHolder.rt_date.setVisibility(View.VISIBLE);
            dyHotNewsHolder.rt_date.setText("安保部盖章时间："+dyRequestBorrowListBean.return_date);
        }else {
            dyHotNewsHolder.rt_date.setVisibility(View.GONE);
        }
        // date_added_c must be at least ten characters in a year-month-day layout. Characters 0–3
        // give the year, 5–6 the month and 8–9 the day, and the separators at 4 and 7 are dropped.
        // A shorter string throws StringIndexOutOfBoundsException.
        dyHotNewsHolder.years.setText(dyRequestBorrowListBean.date_added_c.substring(0, 4) + "年");
        dyHotNewsHolder.day.setText(dyRequestBorrowListBean.date_added_c.substring(5, 7) + "月" + dyRequestBorrowListBean.date_added_c.substring(8, 10) + "日");
        // Rebinding the listener on every call matters because the view may be recycled. The
        // closure captures this row's record, so the button revokes the record currently
        // displayed.
        dyHotNewsHolder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog
                        .Builder(mCxt)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.boy)
                        .setMessage("您确定撤销吗？")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the revoke for this record's out_id on behalf of
                                        // the stored employee; the callback receives either a
                                        // DyRequestDelOutRetrun or null.
                                        new DyRequestDelOut(mCxt, new DyRequestCallback() {
                                            @Override
                                            public void onFinished(Object obj) {
                                                // A null result only shows a generic failure toast
                                                // and keeps the list. A non-null result, accepted or
                                                // refused, shows the server's returnMsg and triggers
                                                // a reload.
                                                if (obj != null) {
                                                    DyRequestDelOut.DyRequestDelOutRetrun dyRequestRefundGoodsOrderRetrun = (DyRequestDelOut.DyRequestDelOutRetrun) obj;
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
                                        }, employedId, dyRequestBorrowListBean.out_id);
                                    }
                                })
                        .show();
            }
        });
        return convertView;
    }

    /**
     * Registers who reloads the data after a revoke answer. It must be set before the first
     * non-null answer arrives, since the callback calls it without a null check.
     */
    public void setUpdateListItems(UpdateListItems updateListItems) {
        this.updateListItems = updateListItems;
    }

    /**
     * Invoked once for each non-null revoke answer, regardless of whether the server accepted the
     * revoke.
     */
    public interface UpdateListItems {
        void updateData();
    }

    /**
     * Keeps a row's child views in the view's tag so that recycled rows skip findViewById.
     */
    static class DyHotHolder {
        TextView name;
        TextView years;
        TextView day;
        TextView indexI;
        TextView status;
        TextView rt_date;
        Button btn_del;
    }
}
