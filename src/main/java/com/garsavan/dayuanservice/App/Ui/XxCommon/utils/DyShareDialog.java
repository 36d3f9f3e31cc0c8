/*
 * Shows a full-width share sheet anchored to the bottom of the screen, using the dy_shared_dialog
 * layout, as soon as it is constructed. It has a cancel button and two image views. Callers then
 * attach one listener for both share icons and another for cancel, and call dismiss to close it.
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
import android.widget.ImageView;

import com.garsavan.dayuanservice.R;

public class DyShareDialog {
    private View view;
    private Dialog dialog;
    private Button cancelButton;
    private ImageView btn_wechat_friend;
    private ImageView btn_WechatMoments;

    public DyShareDialog(Context context){
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        view = LayoutInflater.from(context).inflate(R.layout.dy_shared_dialog,null);
        cancelButton = (Button) view.findViewById(R.id.btn_cancle);
        btn_wechat_friend = (ImageView) view.findViewById(R.id.weChat);
        btn_WechatMoments = (ImageView) view.findViewById(R.id.weChatFriend);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE);
        // The window width is set to the default display's full pixel width. A y of 0 with bottom
        // gravity keeps the sheet on the bottom edge.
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
     * Both icons share this listener, so it must branch on the clicked view to pick a share
     * target.
     */
    public void setOnClickListener(View.OnClickListener listener){
        btn_wechat_friend.setOnClickListener(listener);
        btn_WechatMoments.setOnClickListener(listener);
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
