/*
 * Stand-in for PickerView's OptionsPickerView (a picker library that no registry serves here). A
 * working picker dialog: one wheel (NumberPicker) for the first options and one for the second
 * options of the chosen first one; "确定" hands the chosen indexes to the caller's listener, "取消"
 * closes it. Options that implement IPickerViewData show getPickerViewText(), others toString().
 * The colour of unselected rows and the centre label have no separate look in this stand-in.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private List<?> mOptions1Items;
    private List<? extends List<?>> mOptions2Items;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.mBgColor);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.mTitleBgColor);
        TextView cancel = newButton(context, "取消", builder.mCancelColor, padding);
        TextView title = new TextView(context);
        title.setTextColor(builder.mTitleColor);
        title.setGravity(Gravity.CENTER);
        final TextView submit = newButton(context, "确定", builder.mSubmitColor, padding);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        View divider = new View(context);
        divider.setBackgroundColor(builder.mDividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout wheels = new LinearLayout(context);
        mWheel1 = newWheel(context);
        mWheel2 = newWheel(context);
        wheels.addView(mWheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(mWheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(mWheel2, secondOptions(newVal), 0);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // 没有可选项时没有可交给调用方的下标
                if (mOptions1Items == null || mOptions1Items.isEmpty()) {
                    return;
                }
                int options1 = mWheel1.getValue();
                List<?> second = secondOptions(options1);
                int options2 = second == null || second.isEmpty() ? 0 : mWheel2.getValue();
                mBuilder.mListener.onOptionsSelect(options1, options2, 0, v);
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private static TextView newButton(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private NumberPicker newWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.mContentTextSize,
                context.getResources().getDisplayMetrics()));
        wheel.setTextColor(mBuilder.mTextColorCenter);
        return wheel;
    }

    private List<?> secondOptions(int options1) {
        if (mOptions2Items == null || options1 >= mOptions2Items.size()) {
            return null;
        }
        return mOptions2Items.get(options1);
    }

    /** Puts the texts of the items on the wheel and selects the given row (or the last one). */
    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        String[] texts;
        if (items == null || items.isEmpty()) {
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object item = items.get(i);
                texts[i] = item instanceof IPickerViewData
                        ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.min(Math.max(selected, 0), texts.length - 1));
        wheel.setWrapSelectorWheel(false);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        fill(mWheel1, options1Items, mBuilder.mOption1);
        fill(mWheel2, secondOptions(mWheel1.getValue()), mBuilder.mOption2);
    }

    public void show() {
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final Context mContext;
        private final OnOptionsSelectListener mListener;
        private int mContentTextSize = 18;
        private int mTextColorCenter = Color.BLACK;
        private int mDividerColor = Color.LTGRAY;
        private int mOption1;
        private int mOption2;
        private int mBgColor = Color.WHITE;
        private int mTitleBgColor = Color.parseColor("#EEEEEE");
        private int mTitleColor = Color.BLACK;
        private int mCancelColor = Color.BLUE;
        private int mSubmitColor = Color.BLUE;

        public Builder(Context context, OnOptionsSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setContentTextSize(int contentTextSize) {
            mContentTextSize = contentTextSize;
            return this;
        }

        public Builder setTextColorOut(int textColorOut) {
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            mDividerColor = dividerColor;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            mOption1 = option1;
            mOption2 = option2;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            mBgColor = bgColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            mTitleBgColor = titleBgColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            mTitleColor = titleColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            mCancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            mSubmitColor = submitColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            mTextColorCenter = textColorCenter;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
