/*
 * Shows a full-width payment-method sheet anchored to the bottom of the screen, using the
 * dy_goodspay_dialog layout, as soon as it is constructed. Three image views (alipay,
 * pay_delivery, pay_wechat) share one click listener, and a separate listener handles the cancel
 * button. Two layout sections, wechat_layout and huo, can be shown or hidden after construction.
 * Callers adjust which options appear, wait for a click and call dismiss when done.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavan.dayuanservice.R;

/**
 * 支付对话框
 */

public class DyPayDialog {
    private Button button;
    private View view;
    private Dialog dialog;
    private ImageView alipayImage;
    /**
     * These two views are public, so code outside the class can read them directly, for instance
     * to compare them with the view passed to the shared listener.
     */
    public ImageView payDelivery;
    public ImageView payWechat;
    private LinearLayout wechat_layout;
    private LinearLayout huo;

    public DyPayDialog(Context paramContext) {
        this.dialog = new Dialog(paramContext,R.style.ActionSheetDialogStyle);
        View localView = LayoutInflater.from(paramContext).inflate(R.layout.dy_goodspay_dialog, null);
        this.view = localView;
        this.button = ((Button)localView.findViewById(R.id.btn_cancle));
        this.alipayImage = ((ImageView)this.view.findViewById(R.id.alipay));
        this.payDelivery = ((ImageView)this.view.findViewById(R.id.pay_delivery));
        this.payWechat = ((ImageView)this.view.findViewById(R.id.pay_wechat));
        this.wechat_layout = ((LinearLayout)this.view.findViewById(R.id.wechat_layout));
        this.huo = ((LinearLayout)this.view.findViewById(R.id.huo));
        this.dialog.setContentView(this.view);
        this.dialog.setTitle("请选择支付方式");
        Window localWindow = this.dialog.getWindow();
        localWindow.setGravity(80);
        // The window service is looked up by its string name, and its default display's pixel
        // width makes the sheet span the whole screen.
        int i = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getWidth();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.y = 0;
        localLayoutParams.width = i;
        localWindow.setAttributes(localLayoutParams);
        this.dialog.show();
    }
    /**
     * Visibility changes apply to a dialog that is already on screen, because the constructor has
     * shown it. GONE also removes the section's space from the layout.
     */
    public void setHuoLayout() {
        this.huo.setVisibility(View.VISIBLE);
    }
    public void setGoneGuoLayout() {
        this.huo.setVisibility(View.GONE);
    }
    public void setVisibleLayout() {
        this.wechat_layout.setVisibility(View.VISIBLE);
    }
    public void setGoneLayout() {
        this.wechat_layout.setVisibility(View.GONE);
    }
    public void dismiss()
    {
       this.dialog.dismiss();
    }



    public void setCancelButtonOnClickListener(View.OnClickListener paramOnClickListener)
    {
       this.button.setOnClickListener(paramOnClickListener);
    }

    /**
     * All three payment icons report to this same listener, which tells them apart by the clicked
     * view.
     */
    public void setOnClickListener(View.OnClickListener paramOnClickListener) {
        payWechat.setOnClickListener(paramOnClickListener);
        payDelivery.setOnClickListener(paramOnClickListener);
        alipayImage.setOnClickListener(paramOnClickListener);
    }
}
