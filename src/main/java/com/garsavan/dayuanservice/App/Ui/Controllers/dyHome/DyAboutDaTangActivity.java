/*
 * Shows a static about screen whose back button closes it, and keeps a network-status banner in
 * step with connectivity. onCreate adds the activity to the application's activity list and to
 * NetBroadcastReceiver's static listener list, so the receiver can call onNetChange. onDestroy
 * removes it from both lists, so neither keeps a reference to a finished screen.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

public class DyAboutDaTangActivity extends Activity implements NetBroadcastReceiver.netEventHandler {
    private TextView mTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dy_aboutdatang);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) this.findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);

        Button btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    public void onNetChange() {
        // A network state of 0 is the only value that shows the banner; any other state hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility( View.VISIBLE);
        } else {
            mTv.setVisibility( View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
