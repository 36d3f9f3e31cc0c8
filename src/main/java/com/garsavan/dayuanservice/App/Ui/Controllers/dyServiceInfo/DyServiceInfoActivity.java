/*
 * Shows the detail screen for one service. onCreate reads the service_id extra and the stored
 * EmployeeId, binds the views, then starts a detail request. Its callback loads the logo and five
 * pictures with Glide, fills the texts and sets the like and dislike check boxes. onCheckedChanged
 * keeps those boxes mutually exclusive and tracks zanY and caiY as "1"/"0" flags, which onDestroy
 * sends once. Picture taps open DyPictureShowActivity, phone taps ask before dialing, and a
 * network listener shows or hides mTv.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsavan.dayuanservice.App.Model.dyServiceInfoModel.DyRequestGetServiceDetail;
import com.garsavan.dayuanservice.App.Model.dyServiceInfoModel.DySetServiceLike;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyPictureShowActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

public class DyServiceInfoActivity extends Activity implements CompoundButton.OnCheckedChangeListener, NetBroadcastReceiver.netEventHandler {

    /**
     * Bundle key shared by the failure message built in the detail callback and the lookup in
     * mSwitchHandler, so both sides must use this same constant.
     */
    static final String MSG_KEY_ERR = "errMsg";
    Context mCtx = null;

    ImageView service_img,address_img,tel_img;
    ImageView image1,image2,image3,image4,image5;
    TextView service_title,service_address,service_price,text_address,text_time,text_tel;
    /**
     * employeeId starts as "" and is replaced in onCreate by the stored value; it and service_id
     * are sent with both the detail request and the vote.
     */
    String employeeId="",service_id;

    CheckBox service_zan,service_down;

    /**
     * zanY and caiY are "1"/"0" flags for this user's like and dislike. likeTotal and unLiktTotal
     * keep the server counts as text; onCheckedChanged parses them with Integer.parseInt, so they
     * must hold decimal integers, which is why the callback only replaces them with non-empty,
     * non-"null" values.
     */
    String zanY="0",caiY="0", likeTotal="0",unLiktTotal="0";
    /**
     * detailLoaded gates the vote in onDestroy; destroyed makes a late detail reply return without
     * touching the screen.
     */
    boolean detailLoaded = false, destroyed = false;
    String img1,img2,img3,img4,img5,logoUrl;
    /**
     * Hex strings for Color.parseColor: grey for an unchecked box, and one colour each for a
     * checked like and a checked dislike.
     */
    String textColor = "#999999", zanColor = "#f58931",downColor = "#5292e9";
    private TextView mTv;//网络监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered with the app-wide activity list here and removed again in onDestroy.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dy_service_info);
        employeeId= DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        Intent intent = getIntent();
        service_id = intent.getStringExtra("service_id");
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTv = (TextView) findViewById(R.id.textView_net);
        // Added only after mTv is found, so onNetChange never sees it null; removed in onDestroy
        // so the static list does not keep holding the finished activity.
        NetBroadcastReceiver.mListeners.add(this);

        // initView must run before the request, because the callback writes into the views it
        // finds.
        initView();
        initServiceInfo(service_id);
    }
    /**
     * Sends the detail request for service_id with employeeId, and all screen filling happens in
     * the callback; a null result instead posts message 600 with error text to mSwitchHandler.
     */
    private void initServiceInfo(String service_id){

        DyRequestGetServiceDetail dyRequest = new DyRequestGetServiceDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // A reply that arrives after onDestroy is dropped, so no Glide load or view update
                // targets the finished screen and the flags already sent stay as they were.
                if (destroyed) {
                    return;
                }
                if (obj != null) {
                    DyRequestGetServiceDetail.DyRequestServiceCommonReturn dyRequestServiceCommonReturn = (DyRequestGetServiceDetail.DyRequestServiceCommonReturn) obj;
                    logoUrl = dyRequestServiceCommonReturn.logoUrl;
                    img1 = dyRequestServiceCommonReturn.image1;
                    img2 = dyRequestServiceCommonReturn.image2;
                    img3 = dyRequestServiceCommonReturn.image3;
                    img4 = dyRequestServiceCommonReturn.image4;
                    img5 = dyRequestServiceCommonReturn.image5;

                    // Each image shows the placeholder while loading and on error; the same URLs
                    // stay in fields so serviceClick can open them full size.
                    Glide.with(mCtx)
                            .load(logoUrl)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(service_img);
                    Glide.with(mCtx)
                            .load(img1)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(image1);
                    Glide.with(mCtx)
                            .load(img2)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(image2);
                    Glide.with(mCtx)
                            .load(img3)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(image3);
                    Glide.with(mCtx)
                            .load(img4)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(image4);
                    Glide.with(mCtx)
                            .load(img5)
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                            .into(image5);

                  // These values get overwritten by the listener, because the setChecked calls
                  // below fire onCheckedChanged whenever the state changes. Example: service_zan
                  // "1" leads to setChecked(true), which sets zanY to "1" and the text to
                  // likeTotal+1 ("0" becomes "1"). The like_total text set further down then
                  // replaces that.
                  zanY = dyRequestServiceCommonReturn.service_zan;
                  caiY = dyRequestServiceCommonReturn.service_down;
                  // From here zanY and caiY reflect the server's state, so onDestroy may send
                  // them.
                  detailLoaded = true;

                    if(dyRequestServiceCommonReturn.service_zan.equals("1")){
                      service_zan.setBackgroundResource(R.drawable.zandone);
                      service_down.setBackgroundResource(R.drawable.cai_0_1);
                      service_zan.setChecked(true);
                      service_down.setChecked(false);
                      service_down.setTextColor(Color.parseColor(textColor));
                      service_zan.setTextColor(Color.parseColor(zanColor));

                    }
                    // If both flags are "1", this block runs after the previous one and wins.
                    // Unchecking service_zan re-enters the listener and sets zanY to "0", and
                    // checking service_down sets caiY to "1".
                    if(dyRequestServiceCommonReturn.service_down.equals("1")){

                        service_down.setBackgroundResource(R.drawable.cai_0_2);
                        service_zan.setBackgroundResource(R.drawable.zanle);
                        service_zan.setChecked(false);
                        service_zan.setTextColor(Color.parseColor(textColor));
                        service_down.setTextColor(Color.parseColor(downColor));
                        service_down.setChecked(true);
                    }

                    // When neither flag is "1", both boxes get the neutral images and grey text;
                    // their checked state is left as it was.
                    if(dyRequestServiceCommonReturn.service_down.equals("1") || dyRequestServiceCommonReturn.service_zan.equals("1")){

                    } else {
                        service_zan.setBackgroundResource(R.drawable.zanle);
                        service_down.setBackgroundResource(R.drawable.cai_0_1);
                        service_zan.setTextColor(Color.parseColor(textColor));
                        service_down.setTextColor(Color.parseColor(textColor));
                    }

                    // service_address receives serviceContents and text_address receives
                    // serviceLocation; the telephone text set here is what dialPhoneNo later
                    // dials.
                    service_title.setText(dyRequestServiceCommonReturn.serviceTitle);
                    service_price.setText("\uffe5"+dyRequestServiceCommonReturn.service_price);
                    text_address.setText(dyRequestServiceCommonReturn.serviceLocation);
                    service_address.setText(dyRequestServiceCommonReturn.serviceContents);
                    text_time.setText(dyRequestServiceCommonReturn.text_time);
                    text_tel.setText(dyRequestServiceCommonReturn.serviceTelephone);

                    // Only a value that is non-empty and not the text "null" replaces likeTotal;
                    // otherwise the box shows the kept default "0". Example: like_total "12" makes
                    // the box show "12" and likeTotal "12", replacing whatever the listener wrote
                    // when setChecked fired above.
                    if(dyRequestServiceCommonReturn.like_total != null && !dyRequestServiceCommonReturn.like_total.equals("") && !dyRequestServiceCommonReturn.like_total.equals("null")){
                        likeTotal = dyRequestServiceCommonReturn.like_total;
                        service_zan.setText(dyRequestServiceCommonReturn.like_total);
                    } else {
                        service_zan.setText(likeTotal);
                    }
                    if(dyRequestServiceCommonReturn.unlike_total != null && !dyRequestServiceCommonReturn.unlike_total.equals("") && !dyRequestServiceCommonReturn.unlike_total.equals("null")){
                        unLiktTotal = dyRequestServiceCommonReturn.unlike_total;
                        service_down.setText(dyRequestServiceCommonReturn.unlike_total);
                    } else {
                        service_down.setText(unLiktTotal);
                    }

                } else {
                    // 600 is the only what code mSwitchHandler acts on.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    msg.what = 600;
                    data.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(data);
                    mSwitchHandler.sendMessage(msg);
                }
            }
        }, employeeId, service_id);
    }

    private void initView(){
        service_img = (ImageView)findViewById(R.id.service_img);
        service_zan = (CheckBox) findViewById(R.id.service_zan);
        service_zan.setOnCheckedChangeListener(this);

        service_down = (CheckBox) findViewById(R.id.service_down);
        service_down.setOnCheckedChangeListener(this);

        address_img = (ImageView)findViewById(R.id.address_img);
        tel_img = (ImageView)findViewById(R.id.tel_img);

        image1 = (ImageView)findViewById(R.id.image1);
        image2 = (ImageView)findViewById(R.id.image2);
        image3 = (ImageView)findViewById(R.id.image3);
        image4 = (ImageView)findViewById(R.id.image4);
        image5 = (ImageView)findViewById(R.id.image5);

        service_title = (TextView)findViewById(R.id.service_title);
        service_address = (TextView)findViewById(R.id.service_address);
        service_price = (TextView)findViewById(R.id.service_price);
        text_address = (TextView)findViewById(R.id.text_address);
        text_time = (TextView)findViewById(R.id.text_time);
        text_tel = (TextView)findViewById(R.id.text_tel);
    }

    /**
     * Dispatches on the tapped view's id. Picture ids pass the matching URL field as the "pic"
     * extra; before the detail arrives these fields are null, and that null is what gets passed.
     * Both phone ids open the same confirm dialog and ignore the prepared intent.
     */
    public void serviceClick(View view){
        Intent intent = new Intent(mCtx, DyPictureShowActivity.class);
        switch (view.getId()) {
            case R.id.service_img:
                intent.putExtra("pic", logoUrl);
                startActivity(intent);
                break;
            case R.id.text_tel:
                new AlertDialog.Builder(mCtx).setTitle("\u6eab\u99a8\u63d0\u793a")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Without CALL_PHONE, if the system says a rationale should be
                                // shown, a toast and the app settings page replace the request;
                                // otherwise permission is requested with code 1. Either way no
                                // call is placed on this tap, and only a tap made once the
                                // permission is granted reaches dialPhoneNo.
                                if (ContextCompat.checkSelfPermission(mCtx,
                                        Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            DyServiceInfoActivity.this,
                                            Manifest.permission.CALL_PHONE)) {
                                        DyToastUtils.showLong(mCtx, "请授权！");
                                        // 跳转到应用设置界面
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                        return;
                                    }
                                    //申请授权
                                    ActivityCompat.requestPermissions(DyServiceInfoActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            1);
                                } else {
                                    //拨号
                                    dialPhoneNo(text_tel.getText().toString());
                                }
                            }
                        }).show();

                break;
            case R.id.tel_img:
                // Same flow as the text_tel case; the number still comes from text_tel.
                new AlertDialog.Builder(mCtx).setTitle("\u6eab\u99a8\u63d0\u793a")
                        .setIcon(R.drawable.girl)
                        .setMessage("确认拨打电话吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (ContextCompat.checkSelfPermission(mCtx,
                                        Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            DyServiceInfoActivity.this,
                                            Manifest.permission.CALL_PHONE)) {
                                        DyToastUtils.showLong(mCtx, "请授权！");
                                        // 跳转到应用设置界面
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",mCtx.getPackageName(), null);
                                        intent.setData(uri);
                                        mCtx.startActivity(intent);
                                        return;
                                    }
                                    //申请授权
                                    ActivityCompat.requestPermissions(DyServiceInfoActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            1);
                                } else {
                                    //拨号
                                    dialPhoneNo(text_tel.getText().toString());
                                }
                            }
                        }).show();
                break;
            case R.id.image1:
                intent.putExtra("pic", img1);
                startActivity(intent);
                break;
            case R.id.image2:
                intent.putExtra("pic", img2);
                startActivity(intent);
                break;
            case R.id.image3:
                intent.putExtra("pic", img3);
                startActivity(intent);
                break;
            case R.id.image4:
                intent.putExtra("pic", img4);
                startActivity(intent);
                break;
            case R.id.image5:
                intent.putExtra("pic", img5);
                startActivity(intent);
                break;
        }
    }

    // 直接拨打电话
    private void dialPhoneNo(String phoneNumber) {

        // mCtx was set to this activity in onCreate, so the cast holds.
        final Activity mActivity = (Activity) mCtx;
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity returns null when no app handles the call intent, so skipping
        // startActivity then avoids ActivityNotFoundException and the tap does nothing.
        if (dialIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(dialIntent);
        }
    }

    /**
     * The vote is sent only from here, once, when the activity is destroyed after the detail
     * request has returned, with whatever zanY and caiY hold at that point. Toggles before then
     * stay local, and the reply is cast but not used.
     */
    @Override
    protected void onDestroy() {
        // Set first so a detail reply landing later returns early.
        destroyed = true;
        /**
         * 点赞，不赞
         */
        if (detailLoaded) {
        DySetServiceLike dyUpdate = new DySetServiceLike(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if(obj != null){
                    DySetServiceLike.DySetServiceLikeReturn dsslr= (DySetServiceLike.DySetServiceLikeReturn) obj;
                }
            }
        }, employeeId, service_id,zanY,caiY);
        }

        SysApplication.getInstance().removeActivity(this);
        // Pairs with the registration in onCreate.
        NetBroadcastReceiver.mListeners.remove(this);
        super.onDestroy();
    }
    /**
     * Keeps the two boxes mutually exclusive and shows each count as its base total plus one while
     * checked. With likeTotal "12", checking like shows "13" and unchecking shows "12". Checking
     * one box while the other is checked calls setChecked(false) on the other, which re-enters
     * this method with isChecked false and sets that box's flag to "0" too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == service_zan) {
            if (isChecked == true) {
                service_zan.setBackgroundResource(R.drawable.zandone);
                service_zan.setTextColor(Color.parseColor(zanColor));
                if (service_down.isChecked() == true) {
                    service_down.setBackgroundResource(R.drawable.cai_0_1);
                    service_down.setChecked(false);
                    service_down.setTextColor(Color.parseColor(textColor));
                    // The shown dislike count falls back to the base total, not one less; parseInt
                    // throws if unLiktTotal is not a number.
                    int unlike = Integer.parseInt(unLiktTotal);
                    service_down.setText(String.valueOf(unlike));
                }
                zanY = "1";
                // The +1 is applied to the base total each time, so repeated toggles never drift:
                // the text is always likeTotal or likeTotal+1.
                int like = Integer.parseInt(likeTotal) + 1;
                service_zan.setText(String.valueOf(like));

            } else {
                service_zan.setBackgroundResource(R.drawable.zanle);
                service_zan.setTextColor(Color.parseColor(textColor));
                int like = Integer.parseInt(likeTotal);
                service_zan.setText(String.valueOf(like));
                zanY = "0";
            }
        } else if (buttonView == service_down) {
            if (isChecked == true) {
                service_down.setBackgroundResource(R.drawable.cai_0_2);
                service_down.setTextColor(Color.parseColor(downColor));
                if (service_zan.isChecked() == true) {
                    service_zan.setBackgroundResource(R.drawable.zanle);
                    service_zan.setTextColor(Color.parseColor(textColor));
                    service_zan.setChecked(false);
                    int like = Integer.parseInt(likeTotal);
                    service_zan.setText(String.valueOf(like));
                }
                caiY = "1";
                int unlike = Integer.parseInt(unLiktTotal) + 1;
                service_down.setText(String.valueOf(unlike));
            } else {
                service_down.setBackgroundResource(R.drawable.cai_0_1);
                service_down.setTextColor(Color.parseColor(textColor));
                caiY = "0";
                int unlike = Integer.parseInt(unLiktTotal);
                service_down.setText(String.valueOf(unlike));
            }
        }
    }

    @Override
    public void onNetChange() {
        // A network state of 0 shows mTv; any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so this no-argument
     * Handler binds to the main looper. The toast in handleMessage therefore runs there, whichever
     * thread onFinished ran on.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only this code shows a toast; any other what value is ignored.
                case 600:
                    Bundle b = msg.getData();
                    String msgText = b.getString(MSG_KEY_ERR);
                    DyToastUtils.showShort(mCtx, msgText);
                    break;
                default:
                    break;
            }
        }
    };

}
