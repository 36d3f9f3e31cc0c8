/*
 * Shows the logged-in employee's saved addresses in a list fetched from the server, using the
 * employee id stored in shared preferences. onCreate binds the views, registers with the static
 * network listener list and the app's activity registry, then calls initUserInfoList. Its callback
 * copies the returned entries into the activity's own list and builds a fresh adapter over that
 * list. The adapter can call refresh through the RefreshUserAddress interface, which repeats the
 * same fetch. A return code of "2" opens the re-login dialog instead, and onDestroy undoes both
 * registrations made in onCreate.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyGetUserAddress;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyUserAddressAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

public class DyAddressActivity extends Activity implements NetBroadcastReceiver.netEventHandler, DyUserAddressAdapter.RefreshUserAddress {
    /**
     * No-network banner; onNetChange shows or hides it.
     */
    private TextView mTv;
    Context mCtx = null;
    /**
     * Read once in onCreate and sent with every address request, refreshes included, so a login
     * change made while this screen is open is not picked up.
     */
    String mEmployeeId = null;

    private DyUserAddressAdapter dyUserAddressAdapter;//地址列表适配器
    private ListView as_listview;//地址列表
    /**
     * The one list object kept for the activity's lifetime. Each successful fetch clears and
     * refills it instead of replacing it, and this same object is handed to every adapter.
     */
    ArrayList<DyGetUserAddress.DyGetUserAddressBean> dyGetUserAddressBeanArrayList=new ArrayList<>();
    private TextView empty_address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        // With ADJUST_PAN, the window pans to keep the focused view visible instead of resizing
        // when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_dy_address);
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView_net);
        empty_address= (TextView) findViewById(R.id.empty_address);
        // Paired with the remove in onDestroy. Without that removal, the static list would keep
        // calling onNetChange on a finished activity.
        NetBroadcastReceiver.mListeners.add(this);//向监听器中添加实例

        this.as_listview= (ListView) findViewById(R.id.as_listview);

        Button btnBack= (Button) findViewById(R.id.btn_us_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The list stays empty until the first callback arrives.
        initUserInfoList();
    }

    //初始化列表数据，告诉服务器用户id获取列表数据
    private void initUserInfoList() {
        // The callback gets either null, which is treated as failure, or a DyGetUserAddressReturn.
        // The employee id is passed as the last constructor argument.
        new DyGetUserAddress(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyGetUserAddress.DyGetUserAddressReturn dyGetUserAddressReturn = (DyGetUserAddress.DyGetUserAddressReturn) obj;
                    if (dyGetUserAddressReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        // A null list shows the error toast. An empty list goes through normally
                        // and ends up showing empty_address.
                        if (dyGetUserAddressReturn.dyGetUserAddressBeanArrayList != null) {
                            dyGetUserAddressBeanArrayList.clear();//清空本地存储向的列表，确保每次刷新时不会存储有重复的数据
                            dyGetUserAddressBeanArrayList.addAll(dyGetUserAddressReturn.dyGetUserAddressBeanArrayList);
                            // Passes the field itself; the parameter of initUserAddressInfo only
                            // shadows it by name.
                            initUserAddressInfo(dyGetUserAddressBeanArrayList);

                        } else {
                            DyToastUtils.showShort(mCtx, getString(R.string.infoerr));
                        }
                    }
                } else {

                    DyToastUtils.showShort(mCtx, getString(R.string.infoerr));
                }
            }
        }, mEmployeeId);
    }

    //初始化相关数据，并且给列表赋适配器
    private void initUserAddressInfo(ArrayList<DyGetUserAddress.DyGetUserAddressBean> dyGetUserAddressBeanArrayList) {
        // A new adapter is built on every fetch, each refresh included. Registering this activity
        // as its refresh callback lets actions inside list rows trigger a re-fetch.
        dyUserAddressAdapter = new DyUserAddressAdapter(mCtx, dyGetUserAddressBeanArrayList);
        dyUserAddressAdapter.setRefreshUserAddress(this);
        as_listview.setAdapter(dyUserAddressAdapter);
        // When the adapter reports zero items, the ListView hides itself and shows empty_address
        // instead.
        as_listview.setEmptyView(empty_address);
        dyUserAddressAdapter.notifyDataSetChanged();

    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows the banner; any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }



    /**
     * The dialog has only a confirm button. Confirming resets the stored tagAlias flag, resets the
     * JPush alias, removes the stored employee id and password, and then opens DyStartActivity.
     */
    public void showLoginOut() {
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")
                .setIcon(R.drawable.girl)
                .setMessage("您的账号在另一设备登录，请重新登陆").setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                DyUtility.clearSharedPreferencesString("user_password", mCtx);
                mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
            }
        }).show();
    }

    //通过按键跳到地址添加页面
    public void btn_jump_as(View view) {
        Intent intent=new Intent(this,DyUserAddressActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void refresh() {
        // Called by the adapter; it reruns the whole server fetch, which rebuilds the adapter.
        initUserInfoList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
