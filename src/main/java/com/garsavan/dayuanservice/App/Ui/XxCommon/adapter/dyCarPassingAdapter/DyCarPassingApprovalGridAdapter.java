/*
 * Binds a list of car-passing application beans to rows of dy_carpassing_approval_item for an
 * AdapterView. getView hands each position to initCarPassingApprovalList, which reuses or inflates
 * a row and then fills it from the bean. It fills in a status label and background chosen from the
 * pair of status codes, the visit date without its first five characters, and the applicant,
 * department, reason and time as given. The list is held by reference, so changes the caller makes
 * show up once the adapter is notified.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPassingModel.DyRequestCarPassingApplyList;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyCarPassingApprovalGridAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Held as passed in. getCount treats null as empty, but getItem has no guard against null or
     * an out-of-range position.
     */
    List<DyRequestCarPassingApplyList.DyCarPassingApplyListBean>mListCarPassingApplyBean;
    public DyCarPassingApprovalGridAdapter(Context ctx, List<DyRequestCarPassingApplyList.DyCarPassingApplyListBean> listCarPassingApplyBean) {
        super();
        this.mCtx = ctx;
        this.mListCarPassingApplyBean = listCarPassingApplyBean;
        mInflater = LayoutInflater.from(mCtx);
    }
    @Override
    public int getCount() {
        // A null list reports zero rows, so the view asks for no positions and the binding code
        // never reads the list.
        int cnt = mListCarPassingApplyBean != null ? mListCarPassingApplyBean.size() : 0;
        return cnt;
    }
    @Override
    public Object getItem(int position) {
        return mListCarPassingApplyBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = initCarPassingApprovalList(position, convertView);
        return v;
    }
    /**
     * Returns the recycled row when given one, and inflates new rows without a parent. Because of
     * the bounds check, an out-of-range position returns the row unchanged, possibly still showing
     * an earlier bean.
     */
    View initCarPassingApprovalList(int position, View convertView) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.dy_carpassing_approval_item, null);
        }
        if (position>=0&&mListCarPassingApplyBean!=null&&position<mListCarPassingApplyBean.size()){
            DyRequestCarPassingApplyList.DyCarPassingApplyListBean carPassingApplyBean=mListCarPassingApplyBean.get(position);
            TextView applyStatus=(TextView)view.findViewById(R.id.textView_status);
            TextView applyTime=(TextView)view.findViewById(R.id.textView_time);
            TextView applicantName=(TextView) view.findViewById(R.id.textView_applicant);
            TextView applicantDept=(TextView) view.findViewById(R.id.textView_department);
            TextView visitReason=(TextView)view.findViewById(R.id.textView_visit_reason);
            TextView visitTime=(TextView)view.findViewById(R.id.textView_visit_time);
            RelativeLayout approvalStatusLayout=(RelativeLayout) view.findViewById(R.id.approval_status);
            // Status comes from the pair (approvalStatus, specialStatus), both non-null. Any other
            // pair clears the text and the background, so a reused row shows no stale status.
            if (carPassingApplyBean.approvalStatus.equals("0")&&carPassingApplyBean.specialStatus.equals("0")){
                // The pairs ("0","0") and ("1","0") share the pending background and differ only
                // in the label. The pairs ("1","2") and ("2","2") likewise share the failed
                // background.
                approvalStatusLayout.setBackgroundResource(R.drawable.approvaling);
                applyStatus.setText("待审批");
            }else if (carPassingApplyBean.approvalStatus.equals("1")&&carPassingApplyBean.specialStatus.equals("0")){
                approvalStatusLayout.setBackgroundResource(R.drawable.approvaling);
                applyStatus.setText("待中控");
            }else if (carPassingApplyBean.approvalStatus.equals("1")&&carPassingApplyBean.specialStatus.equals("1")){
                approvalStatusLayout.setBackgroundResource(R.drawable.approvaled);
                applyStatus.setText("已审批");
            }else if(carPassingApplyBean.approvalStatus.equals("1")&&carPassingApplyBean.specialStatus.equals("2")){
                approvalStatusLayout.setBackgroundResource(R.drawable.failed);
                applyStatus.setText("中控拒");
            }else if(carPassingApplyBean.approvalStatus.equals("2")&&carPassingApplyBean.specialStatus.equals("2")){
                approvalStatusLayout.setBackgroundResource(R.drawable.failed);
                applyStatus.setText("未通过");
            }else {
                approvalStatusLayout.setBackgroundResource(0);
                applyStatus.setText("");
            }
            // Keeps the text from index 5 on, so a value shaped yyyy-MM-dd shows as MM-dd. A null
            // or shorter value throws.
            applyTime.setText(carPassingApplyBean.visitDate.substring(5));
            applicantName.setText(carPassingApplyBean.userName);
            applicantDept.setText(carPassingApplyBean.deptName);
            visitReason.setText(carPassingApplyBean.visitReason);
            visitTime.setText(carPassingApplyBean.visitTime);
        }
        return view;
    }
}
