/*
 * Builds a centered dialog that shows a title and a list of strings through
 * DyWarningDialogAdapter, with one acknowledge button. Unlike the sheet dialogs, the constructor
 * does not show it. Callers call showDialog, attach the button listener and call dismiss
 * themselves.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyResidenceAdapter.DyWarningDialogAdapter;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyWarningDialog {
    private Dialog dialog;
    private View view;
    private ListView warningListView;
    private Button warn_know;
    private DyWarningDialogAdapter dyWarningDialogAdapter;
    public DyWarningDialog(Context mContext, List<String> data, String title) {
        this.dialog = new Dialog(mContext,R.style.ActionSheetDialogStyle);
        this.view = LayoutInflater.from(mContext).inflate(R.layout.warning_dialog,null);
        this.warn_know = (Button) this.view.findViewById(R.id.warn_know);
        warningListView = (ListView) this.view.findViewById(R.id.warningListView);
        TextView tip = (TextView) this.view.findViewById(R.id.title_warning);
        tip.setText(title);
        dyWarningDialogAdapter = new DyWarningDialogAdapter(mContext,data);
        // The adapter receives the list once, and this class offers no way to replace it later.
        warningListView.setAdapter(dyWarningDialogAdapter);
        dialog.setContentView(this.view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置点击dialog以外部分不可取消
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }
    public void setOnClickListener(View.OnClickListener paramOnClickListener) {
        // Outside touches are ignored, so this button's listener and the back key are the user's
        // ways to close the dialog.
        this.warn_know.setOnClickListener(paramOnClickListener);
    }
}
