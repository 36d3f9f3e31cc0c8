/*
 * Popup that lists picker items in a plain ListView over a white background, each row showing the
 * item's show content. The caller sets a listener and refreshes the data. A tap dismisses the
 * popup before reporting the tapped position.
 */
package com.garsavan.dayuanservice.Ctlib.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyLoginAdapter.AbstractSpinerAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;

import java.util.List;

/**
 * 下拉选择弹窗(注册界面的部门选择), 点击一项后回调并关闭
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private AbstractSpinerAdapter<PickerBean> mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        // The adapter subclass only supplies the row text; it is created once here and gets new
        // data through refreshData.
        mAdapter = new AbstractSpinerAdapter<PickerBean>(context) {
            @Override
            protected String getItemText(PickerBean item) {
                return item.getShowContent();
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void refreshData(List<PickerBean> list, int selIndex) {
        // A null list or a selection of -1 is ignored, leaving the rows shown before.
        if (list != null && selIndex != -1) {
            mAdapter.refreshData(list, selIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Dismissed first, so the listener runs with the popup already gone; pos indexes the list
        // last given to refreshData.
        dismiss();
        // With no listener set, a tap only closes the popup.
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
