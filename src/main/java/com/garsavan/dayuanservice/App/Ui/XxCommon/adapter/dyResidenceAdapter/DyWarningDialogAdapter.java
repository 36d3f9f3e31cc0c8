/*
 * Shows each string of a list as one row of the explanation dialog, reusing recycled rows through
 * a tagged holder.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;

import java.util.List;

/**
 * 申请说明对话框的列表, 每行一条说明
 */
public class DyWarningDialogAdapter extends BaseAdapter {
    private Context mCxt;
    private LayoutInflater inflater;
    /**
     * Null is allowed; getCount then reports no rows.
     */
    private List<String> data;

    public DyWarningDialogAdapter(Context context, List<String> data) {
        mCxt = context;
        inflater = LayoutInflater.from(mCxt);
        this.data = data;
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the explanation string at that index.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DyWarningHolder holder;
        // First use inflates the row and keeps its TextView in the holder; later calls reuse that
        // holder.
        if (convertView == null) {
            holder = new DyWarningHolder();
            // Inflated against the list without attaching, so the row's layout parameters apply
            // inside the dialog's list.
            convertView = inflater.inflate(R.layout.warning_dialog_item, viewGroup, false);
            holder.warning = (TextView) convertView.findViewById(R.id.tv_warning);
            convertView.setTag(holder);
        } else {
            holder = (DyWarningHolder) convertView.getTag();
        }
        // Set on every call, so a recycled row shows the text for its new position.
        holder.warning.setText(data.get(position));
        return convertView;
    }

    static class DyWarningHolder {
        TextView warning;
    }
}
