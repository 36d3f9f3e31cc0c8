/*
 * Base list adapter for a drop-down: it holds a list of objects and the index of the selected one.
 * Each row shows the text that the subclass's getItemText returns. refreshData swaps the list and
 * the selection in one call and redraws. The selected row is marked through the TextView's
 * selected state, so its look comes from the row layout.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyLoginAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表适配器, 子类决定每一项显示的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * 选中某一项的回调
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private Context mCtx;
    /**
     * Starts empty, so getCount is 0 before the first refreshData.
     */
    private List<T> mObjects = new ArrayList<>();
    /**
     * Index of the highlighted row; a value outside the list, such as -1, highlights no row.
     */
    private int mSelectItem = 0;

    public AbstractSpinerAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Text shown for one element; called on every getView.
     */
    protected abstract String getItemText(T item);

    public void refreshData(List<T> objects, int selIndex) {
        // Keeps the caller's list itself, so later changes to it show up on the next redraw.
        mObjects = objects;
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Reuses the holder stored as the view's tag, so findViewById runs once per row view.
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.dy_spiner_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_spiner_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(getItemText(mObjects.get(pos)));
        // Setting false on the other rows clears the highlight a recycled view might still carry;
        // with mSelectItem 2, only position 2 is selected.
        viewHolder.mTextView.setSelected(pos == mSelectItem);
        return convertView;
    }

    static class ViewHolder {
        TextView mTextView;
    }
}
