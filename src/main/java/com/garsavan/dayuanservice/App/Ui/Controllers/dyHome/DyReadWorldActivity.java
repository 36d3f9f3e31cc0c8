/*
 * Shows a grid of reading items fetched from the server and opens a web view for the tapped item.
 * onCreate loads the stored EmployeeId and then calls requestCarpassingApplyList. Its callback
 * either fills the grid through initReadWorldInfo or sends message 666 to mSwitchHandler, which
 * shows a short error toast. The activity also joins SysApplication and NetBroadcastReceiver's
 * listener list, shows or hides the mTv banner when the network changes, and leaves both lists in
 * onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyRequestReadWorldInfo;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyReadWorldAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyReadWorldActivity extends Activity implements NetBroadcastReceiver.netEventHandler{
    DyReadWorldAdapter dyReadWorldAdapter;
    GridView gvCarpassingApplication;
    private Context mCtx = null;
    /**
     * Empty until onCreate reads it from shared preferences; it must be loaded before the request,
     * which sends it.
     */
    String employeeId = "";

    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        setContentView(R.layout.activity_dy_read_world);
        SysApplication.getInstance().addActivity(this);
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);


        gvCarpassingApplication = (GridView) findViewById(R.id.gv_carpassing_application_list);

        mTv = (TextView) findViewById(R.id.textView_net);
        // Paired with the removal in onDestroy so the static list never keeps this activity after
        // it is destroyed.
        NetBroadcastReceiver.mListeners.add(this);

        requestCarpassingApplyList();
    }

    /**
     * Starts DyRequestReadWorldInfo with the employee ID and the fixed argument "100"; the result
     * arrives in the callback below.
     */
    private void requestCarpassingApplyList(){
        //从网络上请求数据
        new DyRequestReadWorldInfo(mCtx, new DyRequestCallback() {
            // A null result and an empty list both produce message 666 with the same error text.
            // On success the Message keeps what 0 and no data but is still sent; the handler
            // ignores it because only 666 has a case.
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequestReadWorldInfo.DyRequestReadWorldInfoReturn carpassingCarApplyListInfoReturn = (DyRequestReadWorldInfo.DyRequestReadWorldInfoReturn) obj;
                    if (carpassingCarApplyListInfoReturn.list.size() > 0) {
                        // The grid is filled directly from the callback rather than through the
                        // handler.
                        initReadWorldInfo(carpassingCarApplyListInfoReturn.list);
                    } else {
                        msg.what = 666;
                        b.putString("dyRequestReadWorldInfoErr", "阅读天地数据返回失败！");
                        msg.setData(b);
                    }
                } else {
                    msg.what = 666;
                    b.putString("dyRequestReadWorldInfoErr", "阅读天地数据返回失败！");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId,"100");
    }

    /**
     * list is final so the click listener can use it. A tap at position n opens DyWebViewActivity
     * with list.get(n)'s url under "newsUrl" and its title under "title".
     */
    private void initReadWorldInfo(final List<DyRequestReadWorldInfo.DyRequestReadWorldInfoBean> list) {
        dyReadWorldAdapter = new DyReadWorldAdapter(mCtx);
        dyReadWorldAdapter.setData(list);
        gvCarpassingApplication.setAdapter(dyReadWorldAdapter);
        gvCarpassingApplication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mCtx,DyWebViewActivity.class);
                intent.putExtra("newsUrl",list.get(position).url);
                intent.putExtra("title",list.get(position).title);
                startActivity(intent);
            }
        });
    }

    /**
     * Created as a field, so it handles messages on the main thread, where the toast is shown.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 666: {
                    String msgText = msg.getData().getString("dyRequestReadWorldInfoErr");
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                }
            }
        }
    };

    /**
     * Takes a View so it fits the signature Android requires for a layout onClick handler; it only
     * closes the screen.
     */
    public void btn_back(View view){
        finish();
    }

    @Override
    public void onNetChange () {
            // State 0 shows the banner; any other state hides it.
            if (NetUtil.getNetworkState(this) == 0) {
                mTv.setVisibility(View.VISIBLE);
            } else {
                mTv.setVisibility(View.GONE);
            }
    }

    @Override
    protected void onDestroy() {
        // Removing the activity from the static listener list stops later network changes from
        // reaching it after it is destroyed.
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }

}
