/*
 * Builds and immediately shows a full-width dialog anchored to the bottom of the screen, using the
 * dy_medical_dialog layout with a cancel button and two phone-number text views. The constructor
 * does all the setup and calls show, so there is no separate show step. Callers attach listeners
 * afterwards and call dismiss to close it.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;

/**
 *  救护车拨打电话
 *
 */

public class DyMedicalDialog {
    private View view;
    private Dialog dialog;
    private Button cancelButton;
    private TextView tel_medic;
    private TextView tel_help;

    public DyMedicalDialog(Context context){
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        view = LayoutInflater.from(context).inflate(R.layout.dy_medical_dialog,null);
        cancelButton = (Button) view.findViewById(R.id.btn_cancle);
        tel_medic = (TextView) view.findViewById(R.id.tel_medic);
        tel_help = (TextView) view.findViewById(R.id.tel_help);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE);
        // The window width becomes the default display's full pixel width, so a 1080-pixel-wide
        // screen gets a 1080-pixel sheet. A y of 0 with bottom gravity keeps the sheet flush with
        // the bottom edge.
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y=0;
        params.width=width;
        window.setAttributes(params);
        dialog.show();
    }

    public void setCancelButtonOnClickListener(View.OnClickListener Listener){
        cancelButton.setOnClickListener(Listener);
    }

    /**
     * One listener serves both number views and can tell them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener listener){
        tel_help.setOnClickListener(listener);
        tel_medic.setOnClickListener(listener);
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
