/*
 * Shows a driver's name, company, plate, phone and three vehicle photos, looked up using the
 * string passed in the "result" intent extra. onCreate sets full screen and registers for network
 * changes. initScanCode then binds the views and sends the lookup; its callback fills the text
 * views, loads the photos with Glide and keeps the phone number and photo URLs in fields.
 * zoomPicture handles taps: a photo layout opens DyPictureShowActivity with that photo's URL,
 * while the call item confirms, checks the CALL_PHONE permission and dials.
 * onRequestPermissionsResult finishes a call that was waiting for the grant, and mDestroyed stops
 * a late response from touching views after onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetInnerCarInfo;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

public class DyDriverInfoActivity extends Activity implements NetBroadcastReceiver.netEventHandler, ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView userName;
    private TextView companyName;
    private TextView carNum;
    private TextView usePhone;

    /**
     * The three photo URLs stay null until the lookup succeeds, so tapping a photo before then
     * sends a null "pic" extra.
     */
    private String driving_license_pic;//行驶证
    private String car_pic;//扫码照片
    private String travel_book_pic;//车辆登记通行证
    /**
     * Number dialled by CallPhone. It stays null until the lookup succeeds, and CallPhone turns a
     * null into an error toast instead of a call.
     */
    private String callInfo;
    private ImageView scan_photo;
    private ImageView travel_photo;
    private ImageView drive_photo;
    private TextView call_master;

    Context mCtx;
    private TextView mTv;
    /**
     * Set in onDestroy and checked first in the lookup callback.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, which is why it sits above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.dydriverinfo);
        SysApplication.getInstance().addActivity(this);//拥有关闭多余活动的能力
        mTv = (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);
        // Null when the extra is absent. It is passed unchanged as the last argument of the lookup
        // request.
        String result = getIntent().getStringExtra("result");
        initScanCode(result);

    }

    //界面主要初始化
    private void initScanCode(String result) {
        userName = (TextView) findViewById(R.id.userName);
        companyName = (TextView) findViewById(R.id.companyName);
        carNum = (TextView) findViewById(R.id.carNum);
        usePhone = (TextView) findViewById(R.id.usePhone);//司机电话
        call_master = (TextView) findViewById(R.id.call_master);//拨打电话
        travel_photo = (ImageView) findViewById(R.id.travel_photo);//通行证
        scan_photo = (ImageView) findViewById(R.id.scan_photo);//车辆扫描照片
        drive_photo = (ImageView) findViewById(R.id.drive_photo);//行驶证
        new DyGetInnerCarInfo(DyDriverInfoActivity.this, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // The response can arrive after the activity is destroyed. Returning early avoids
                // updating dead views and calling Glide.with on a destroyed activity, which Glide
                // refuses.
                if (mDestroyed) {
                    return;
                }
                if (obj != null) {
                    DyGetInnerCarInfo.DyGetInnerCarInfoReturn dyGetInnerCarInfoReturn = (DyGetInnerCarInfo.DyGetInnerCarInfoReturn) obj;
                    // Return code "2" goes to the re-login dialog, and no fields are filled.
                    if (dyGetInnerCarInfoReturn.return_code.equals("2")) {
                        showLoginOut();
                    } else {
                        userName.setText(dyGetInnerCarInfoReturn.name);
                        companyName.setText(dyGetInnerCarInfoReturn.company);
                        carNum.setText(dyGetInnerCarInfoReturn.license);
                        usePhone.setText(dyGetInnerCarInfoReturn.telephone);
                        // Kept separately because the call dialog and the permission result read
                        // it later, after this callback has returned.
                        callInfo = dyGetInnerCarInfoReturn.telephone;
                        travel_book_pic=dyGetInnerCarInfoReturn.travel_book_pic;
                        car_pic=dyGetInnerCarInfoReturn.car_pic;
                        driving_license_pic=dyGetInnerCarInfoReturn.driving_license_pic;
                        // Each photo goes into its own ImageView. The same URLs were stored above
                        // for the zoom screen.
                        Glide.with(mCtx).load(dyGetInnerCarInfoReturn.travel_book_pic).into(travel_photo);
                        Glide.with(mCtx).load(dyGetInnerCarInfoReturn.car_pic).into(scan_photo);
                        Glide.with(mCtx).load(dyGetInnerCarInfoReturn.driving_license_pic).into(drive_photo);
                    }

                } else {
                    DyToastUtils.showShort(DyDriverInfoActivity.this, "获取信息失败");
                }
            }
        }, result);

    }



    /**
     * Confirming resets the tagAlias flag and the JPush alias, removes the stored employee id and
     * password, and opens DyStartActivity; this screen itself stays open.
     */
    private void showLoginOut() {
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
    //放大图片操作
    public void zoomPicture(View view) {
        // Built up front but used only by the three photo cases; the call case never touches it.
        Intent intent=new Intent(mCtx,DyPictureShowActivity.class);
        // One handler serves all clickable items, and the tapped view's id picks the action.
        switch (view.getId()) {


            case R.id.call_master://通话
                new AlertDialog.Builder(mCtx)
                        .setTitle("溫馨提示")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Three outcomes follow. If permission is already granted, the
                                // call goes out now. If it was denied before, the app settings
                                // page opens and no call is made. Otherwise the system permission
                                // prompt is shown, and the call happens later in
                                // onRequestPermissionsResult.
                                if (ContextCompat.checkSelfPermission(DyDriverInfoActivity.this, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {//先检查用户打电话权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(DyDriverInfoActivity.this, Manifest.permission.CALL_PHONE)) {//用户曾拒绝授权
                                        DyToastUtils.showLong(DyDriverInfoActivity.this, "请授权！");
                                        //跳到"应用详情界面"
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Builds "package:" plus this app's package name, which
                                        // tells the settings action which app's details page to
                                        // open.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } else {//申请权限
                                        // The request code must equal the one checked in
                                        // onRequestPermissionsResult, or the grant never leads to
                                        // a call.
                                        ActivityCompat.requestPermissions(DyDriverInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                    }
                                } else {
                                    //有权限,拨打电话
                                    CallPhone(callInfo);
                                }
                            }
                        })
                        .show();
                break;
            // Each photo layout sends its own stored URL under the same "pic" key; for example, a
            // scan_layout tap sends car_pic.
            case R.id.travel_layout://将大图显示在activity中
                intent.putExtra("pic",travel_book_pic);
                startActivity(intent);
                break;
            case R.id.scan_layout:
                intent.putExtra("pic",car_pic);
                startActivity(intent);
                break;
            case R.id.drive_layout:
                intent.putExtra("pic",driving_license_pic);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 拨打电话（直接拨打）
     *
     * @param telPhones
     */
    private void CallPhone(String telPhones) {
        // Covers a tap before the lookup finished or a response without a phone number.
        if (telPhones == null) {
            DyToastUtils.showShort(DyDriverInfoActivity.this, "获取信息失败");
            return;
        }
        //创建打电话的意图
        Intent intent = new Intent();
        //设置打电话的动作
        intent.setAction(Intent.ACTION_CALL);
        //设置打电话的数据
        Uri data = Uri.parse("tel:" + telPhones);
        // ACTION_CALL dials without a confirmation screen, for example "123" becomes tel:123. A
        // null number is not dialled.
        intent.setData(data);
        //激活系统的打电话的服务
        //TODO 这里做了简化，没有判断是否有CALL_PHONE的权限
        startActivity(intent);
    }
    //请求码
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the permission prompt is interrupted, so the length is
        // checked first. Only one permission was requested, so index 0 is the CALL_PHONE result.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CallPhone(callInfo);
        }
    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows the banner; any other value hides it.
        if (NetUtil.getNetworkState(this) ==0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a lookup callback that arrives late see that the screen is gone.
        mDestroyed = true;
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);//不再监听
    }
}
