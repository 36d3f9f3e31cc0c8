/*
 * Builds the left-hand panel of the home screen: a header with the signed-in user's name and
 * avatar, a menu list and an exit button. On creation it reads the car-passing and car-pooling
 * module flags from shared preferences. These flags decide which menu entries exist and how a
 * tapped position maps to the activity it opens. It also requests user info by the stored
 * EmployeeId to fill the header. Logging out posts to a Handler that clears the JPush alias and
 * tags; the alias callback then resets stored login data, opens the start activity and exits.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyRequestGetUserInfo;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityApplicationListMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityApprovalListMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyMarketOrderActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyLeftMenuListAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DySlmPanelLeft extends Fragment {
    /**
     * The "what" of the Handler message that asks for the JPush alias and tags to be set; msg.obj
     * carries the alias string.
     */
    private final static int MSG_SET_ALIAS = 911;

    TextView mTextUserName;
    ImageView mLeftAvatar;
    RelativeLayout mLayoutHeader;
    RelativeLayout btn_exit_user;
    FragmentActivity activity;
    private MyListView listView;
    private DyLeftMenuListAdapter listViewAdapter;

    private List<String> menus = new ArrayList<String>();

    Context mCtx = null;

    /**
     * Module flags from shared preferences; only the value "1" turns a module's menu entry on, and
     * onItemClick reads them again to map positions.
     */
    String model_carPassing = "";
    String model_carPooling = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mCtx = getActivity();
        // Inflated with a null root, so the inflater does not apply the layout params on the XML
        // root; the hosting container attaches the returned view.
        FrameLayout layoutLeft = (FrameLayout) inflater.inflate(R.layout.dy_home_layout_left, null);
        mTextUserName = (TextView) layoutLeft.findViewById(R.id.textView_user_name);
        mLeftAvatar = (ImageView) layoutLeft.findViewById(R.id.myLeftAvatar);
        mLayoutHeader = (RelativeLayout) layoutLeft.findViewById(R.id.sublayout_header_top);
        btn_exit_user = (RelativeLayout) layoutLeft.findViewById(R.id.btn_exit);
        // The flags must be loaded before getListItems() builds the menu. The header views must be
        // found before loadLocalConfig() starts, because its callback writes into them.
        model_carPassing = DyUtility.loadSharedPreferencesString("model_carPassing", mCtx);
        model_carPooling = DyUtility.loadSharedPreferencesString("model_carPooling", mCtx);
        loadLocalConfig(mCtx);

        activity = (FragmentActivity) mCtx;

        listView = (MyListView)layoutLeft.findViewById(R.id.listview_menu);
        getListItems();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions are indices into the list built in getListItems() with both flags on;
                // only position 0 checks the network before opening.
                if (position >= 2 && !model_carPassing.equals("1")) position++; // 没有"工作痕迹"时"生活记录"在位置2
                // Example with model_carPassing "0" and model_carPooling "1": the list is 个人信息,
                // 订单记录, 生活记录. Tapping index 2 is shifted to 3 and opens the application list, the
                // same screen 生活记录 opens when both flags are on.
                switch (position) {
                    case 0:
                        if (DyNetUtils.isConnected(mCtx)) {
                            Intent intent = new Intent(mCtx, DyActivityUserInfoConfig.class);
                            startActivity(intent);
                        } else {
                            DyToastUtils.showShort(mCtx, getString(R.string.nonet));
                        }
                        break;
                    case 1:
                        Intent intent1 = new Intent(mCtx, DyMarketOrderActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(mCtx, DyActivityApprovalListMain.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(mCtx,DyActivityApplicationListMain.class);
                        startActivity(intent3);
                }
            }

        });
        btn_exit_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; cancelling only dismisses, while confirming starts
                // the logout chain through setAlias().
                new AlertDialog.Builder(mCtx)
                        .setTitle("温馨提示")//设置对话框标题

                        .setIcon(R.drawable.girl)//设置显示的图标

                        .setMessage("确定要退出当前账号吗？")//设置显示的内容

                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清除极光推送别名
                                setAlias();
                            }
                        }).show();//在按键响应事件中显示此对话框
            }
        });
        return layoutLeft;
    }

    private void setAlias() {
        // Posts to mSwitchHandler with an empty alias instead of calling JPush directly, so this
        // first attempt and any delayed retry take the same path.
        mSwitchHandler.sendMessage(mSwitchHandler.obtainMessage(MSG_SET_ALIAS, ""));
    }

    /**
     * Receives the JPush result: code 0 logs success, 6002 queues the same alias again through
     * mSwitchHandler 60 000 ms later, and any other code is only logged. Whatever the code, it
     * then opens the start activity, clears EmployeeId and user_password, sets tagAlias to false
     * and calls the application-wide exit, so logout goes ahead even when the alias call fails.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    DyLogUtils.i(logs,"成");
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    mSwitchHandler.sendMessageDelayed(mSwitchHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    DyLogUtils.i(logs,"等");
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    DyLogUtils.i(logs,"失败");
                    break;
            }
            mCtx.startActivity( new Intent(mCtx, DyStartActivity.class));
            DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
            // tagAlias is reset here but not in showLoginOut().
            DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
            DyUtility.clearSharedPreferencesString("user_password", mCtx);
            SysApplication.getInstance().exit();
        }
    };
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the fragment; messages with any other what value are ignored.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Passes null for tags and mAliasCallback for the result, and that callback
                    // drives the rest of the logout.
                    JPushInterface.setAliasAndTags(mCtx.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entries 0 and 1 are always added; "工作痕迹" and then "生活记录" are added only when their
     * module flag equals "1".
     */
    private void getListItems() {
        // Explicit indices keep 个人信息 and 订单记录 at 0 and 1, and 工作痕迹 at 2. 生活记录 is appended at the
        // end, so it lands at index 2 or 3 depending on the car-passing flag.
        menus.add(0, "个人信息");
        menus.add(1, "订单记录");
        if (model_carPassing.equals("1")) {
            menus.add(2, "工作痕迹");
        }
        if (model_carPooling.equals("1")) {
            menus.add("生活记录");
        }
        // The adapter is given the menus list after all entries are in place.
        listViewAdapter = new DyLeftMenuListAdapter(mCtx, menus);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Fetches user info for the stored EmployeeId; the header is filled only when the asynchronous
     * callback arrives.
     */
    private void loadLocalConfig(Context ctx) {
        String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId",ctx);
        new DyRequestGetUserInfo(ctx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null) {
                    DyRequestGetUserInfo.DyRequestGetUserInfoReturn ret = (DyRequestGetUserInfo.DyRequestGetUserInfoReturn) obj;
                    // Per the dialog text, return_code "2" means the account is signed in on
                    // another device, and it triggers showLoginOut(). Otherwise a non-null
                    // employeeId shows userName and saves user_name and dept_id to shared
                    // preferences.
                    if (ret.return_code.equals("2")){
                        showLoginOut();
                    }else if (ret.employeeId != null) {
                        mTextUserName.setText(ret.userName);
                        DyUtility.saveSharedPreferencesString("user_name",ret.userName,mCtx);
                        DyUtility.saveSharedPreferencesString("dept_id",ret.dept_id,mCtx);
                        // sexId 1 and 2 pick the boy and girl drawables; any other value leaves
                        // the image set in the layout.
                        if (ret.sexId == 1) {
                            mLeftAvatar.setImageResource(R.drawable.boy);
                        } else if (ret.sexId == 2) {
                            mLeftAvatar.setImageResource(R.drawable.girl);
                        }

                    }
                } else {
                    // A null result only shows a toast, and the header keeps its layout defaults.
                    DyToastUtils.showShort(mCtx, "请求数据返回失败！");
                }
            }
        }, employeeId);
    }

    /**
     * Unlike the exit-button path, this dialog has no cancel button and clears the alias with
     * setAlias rather than setAliasAndTags. It does not reset tagAlias or call the application
     * exit; it only clears EmployeeId and user_password and opens the start activity.
     */
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl)//设置显示的图标
                .setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));

                    }
                }).show();
    }
}
