/*
 * Menu screen that opens four screens of the dyResidence flow and shows a banner while there is no
 * network. In onCreate it adds itself to the app's activity registry and to NetBroadcastReceiver's
 * static listener list, and in onDestroy it removes itself from both. Between those two calls the
 * receiver can reach onNetChange.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

public class DyResidenceActivity extends Activity implements NetBroadcastReceiver.netEventHandler {


    private TextView mTv;
    Context mCtx = null;
    String mEmployeeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this ;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dy_residence);
        SysApplication.getInstance().addActivity(this);
        mTv =(TextView) findViewById(R.id.textView_net);
        // The static list keeps a reference to this activity until onDestroy removes it.
        NetBroadcastReceiver.mListeners.add(this);
        mEmployeeId  = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public void onNetChange() {
        // 0 means no network connection
        if(NetUtil.getNetworkState(this) == 0){
            mTv.setVisibility(View.VISIBLE);
        }else{
            mTv.setVisibility(View.GONE);
        }
    }


    /**
     * Click handler for four views, matched by id; any other id does nothing. borrow and quit both
     * open DyEmigrantActivity and differ only in the "borrow" extra, "1" or "2". Each branch
     * finishes this activity after starting the next one.
     */
    public void btn_jump_residence(View view) {
        Intent  intent = new Intent();
        switch (view.getId()){
            case R.id.borrow:
                intent.putExtra("borrow" , "1");
                startActivity(intent.setClass(mCtx , DyEmigrantActivity.class));
                finish();
                break;
            case R.id.quit:
                intent.putExtra("borrow" , "2");
                startActivity(intent.setClass(mCtx , DyEmigrantActivity.class));
                finish();
                break;
            case R.id.family:
                startActivity(intent.setClass(mCtx , DyFamilyTrallingActivity.class));
                finish();
                break;
            case R.id.history:
                startActivity(intent.setClass(mCtx , DyResidenceHistoryActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        // Pairs with the add in onCreate; without it the static list would keep this destroyed
        // activity and go on notifying it.
        NetBroadcastReceiver.mListeners.remove(this);
    }



}
