/*
 * Shows the login prompt from one shared, stateless instance. ShowDialog builds a new AlertDialog
 * on the given context each time it is called. The cancel button just closes the dialog, and the
 * confirm button starts DyActivityLoginPanelMain from that same context. The context must be able
 * to host a dialog, such as an Activity.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin.DyActivityLoginPanelMain;
import com.garsavan.dayuanservice.R;

/**
 * 游客模式(没有 EmployeeId)使用需要登录的功能时的提示框, 确定后进入登录界面
 */
public class DyAlertDialog {

    private static DyAlertDialog instance = new DyAlertDialog();

    private DyAlertDialog() {
    }

    public static DyAlertDialog getInstance() {
        return instance;
    }

    public void ShowDialog(final Context activity) {
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您当前是游客模式，请先登录")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog and does nothing else.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes by itself afterwards, since AlertDialog buttons
                        // dismiss it by default.
                        activity.startActivity(new Intent(activity, DyActivityLoginPanelMain.class));
                    }
                }).show();
    }
}
