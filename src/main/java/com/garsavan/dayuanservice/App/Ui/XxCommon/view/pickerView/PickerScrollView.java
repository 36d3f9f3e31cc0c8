/*
 * A NumberPicker fed with PickerBean labels. setData rebuilds the value range as 0 to n−1 using
 * each bean's showContent, and the selection is a plain index into that list.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚动选择器, 显示每一项的 showContent
 */
public class PickerScrollView extends NumberPicker {

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus to the inner edit field, so values can only be scrolled, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<PickerBean> list) {
        // An empty list still gets one empty label, so the picker keeps a valid range of 0 to 0.
        // Otherwise index 0 is overwritten by the first bean.
        String[] names = new String[Math.max(1, list.size())];
        names[0] = "";
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getShowContent();
        }
        // Old labels are detached before the range changes, so the range never meets a label array
        // of a different length.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
    }

    public void setSelected(int index) {
        setValue(index);
    }

    public int getSelected() {
        return getValue();
    }
}
