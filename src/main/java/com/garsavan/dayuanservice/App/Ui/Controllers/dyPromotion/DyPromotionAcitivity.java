/*
 * Shows a promotion screen whose banner picture and item list depend on the bannerId intent extra,
 * and only the values "4" and "5" get their own title, controls and list request. onCreate reads
 * the stored employee id and bannerId, binds views in initView, hands the shared item list to a
 * DyProAdapter, then calls requestMarketList. The request's callback scales the banner to screen
 * width, refills the list and moves the MultipleStatusView between loading, content, empty, error
 * and no-network states. Failures surface as a Toast through mSwitchHandler, and a reply saying
 * the account is logged in elsewhere opens a dialog that clears stored credentials. The activity
 * joins the network listener list and the SysApplication activity list in onCreate and leaves both
 * in onDestroy.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.classic.common.MultipleStatusView;
import com.garsavan.dayuanservice.App.Model.dyPromotionModel.DyRequestGetPromotionsList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshOrderListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyWebViewActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPassingAdapter.DyCarPassingApplicationGridAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyPromotion.DyProAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyMedicalDialog;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyNetUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;

/**
 * Gets network changes through onNetChange and list reload requests through refresh, which comes
 * from the RefreshCarPassingInfo interface.
 */
public class DyPromotionAcitivity extends Activity implements NetBroadcastReceiver.netEventHandler,
        DyCarPassingApplicationGridAdapter.RefreshCarPassingInfo {

    /**
     * Message code for mSwitchHandler that marks a failed list request; its text travels in the
     * message Bundle under MSG_KEY_ERR.
     */
    static final int CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN = 0x610;
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * Picks the screen variant and, apart from the type_id case in onCreate, the id sent with each
     * list request; it must be non-null because onCreate and initView call equals on it.
     */
    String bannerId;
    /**
     * Screen width in pixels, set in initView and used to scale the banner bitmap.
     */
    int width;
    int height;
    MyListView gvCarpassingApplication;
    private DyProAdapter dyCarpassingApplicationGridViewAdapter;
    /**
     * Backing list given to the adapter once; each request clears and refills this same instance
     * and then calls notifyDataSetChanged.
     */
    ArrayList<DyGoodsItem> mListCarPassingStatusBean = new ArrayList<DyGoodsItem>();
    Context mCtx = null;
    /**
     * Loaded from shared preferences in onCreate and sent with every list request.
     */
    String employeeId = "";
    MultipleStatusView multiplestatusview;
    private ImageView t_img;
    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity; only
     * the error code shows a Toast, and a message left with what 0 matches no case.
     */
    Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN:
                    Bundle b = msg.getData();
                    String errMsg = b.getString(MSG_KEY_ERR);
                    Toast.makeText(mCtx, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private TextView mTv;
    TextView viewText_title;
    TextView goods_history;
    ImageButton floatingActionButton;
    Button mButton;
    DyMedicalDialog dyMedicalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCtx = this;
        employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        setContentView(R.layout.dy_promotion_application_fragment);
        // Joins the app-wide activity list; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView) findViewById(R.id.textView);
        goods_history = (TextView) findViewById(R.id.goods_history);
        //注册广播
        NetBroadcastReceiver.mListeners.add(this);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read before initView, which branches on this value.
        bannerId = getIntent().getStringExtra("bannerId");
        // initView assigns gvCarpassingApplication and multiplestatusview, so it has to run before
        // the adapter is attached and before any request calls showLoading.
        initView();
        //适配器初始化
        dyCarpassingApplicationGridViewAdapter = new DyProAdapter(mCtx);
        dyCarpassingApplicationGridViewAdapter.setData(mListCarPassingStatusBean, bannerId);
        gvCarpassingApplication.setAdapter(dyCarpassingApplicationGridViewAdapter);
        // Only "4" and "5" start a request; for "5", a stored type_id of "1" sends "6" instead,
        // while bannerId itself stays "5" for the adapter.
        if (bannerId.equals("4")) {
            requestMarketList(bannerId);
        } else if (bannerId.equals("5")) {
            String type_id = DyUtility.loadSharedPreferencesString("type_id", mCtx);
            if (type_id.equals("1")) {
                requestMarketList("6");
            } else {
                requestMarketList(bannerId);
            }
        }
        setSwipeRefreshInfo();
    }

    private void setSwipeRefreshInfo() {
    }

    /**
     * 判断列表是否还能向上滚动
     *
     * @return
     */
    public boolean canChildScrollUp() {
        // True when the list is not at its top. Below API 14 an AbsListView counts as scrolled
        // when its first visible row is past index 0 or its first child's top lies above the top
        // padding, e.g. a top of -20 with padding 0.
        boolean retb_ret = false;
        if (Build.VERSION.SDK_INT < 14) {
            if (gvCarpassingApplication instanceof AbsListView) {
                final AbsListView absListView = gvCarpassingApplication;
                if (absListView.getChildCount() > 0) {
                    retb_ret = (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop()) == true ? true : false;
                }
            } else {
                // Fallback for a view that is not an AbsListView: either a framework answer or a
                // positive scrollY counts as scrolled.
                retb_ret = (ViewCompat.canScrollVertically(gvCarpassingApplication, -1) || gvCarpassingApplication.getScrollY() > 0) == true ? true : false;
            }
        } else {
            // From API 14 on, asking ViewCompat whether the list can scroll in direction -1
            // (upward) is enough.
            retb_ret = (ViewCompat.canScrollVertically(gvCarpassingApplication, -1)) == true ? true : false;
        }
        return retb_ret;
    }

    /**
     * 获取促销商品列表
     *
     * @param bannerId
     */
    private void requestMarketList(String bannerId) {
        // The loading state shows at once; the callback later replaces it.
        multiplestatusview.showLoading();
        new DyRequestGetPromotionsList(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object result) {
                // A screen closed before the reply loads no picture.
                if (isFinishing()) {
                    return;
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                // Content is shown first so that an empty result can then switch to showEmpty, and
                // a null result to error or no-network.
                multiplestatusview.showContent();
                if (result != null) {
                    DyRequestGetPromotionsList.DyRequestGetPromotionsListReturn carpassingApplyStatusListReturn = (DyRequestGetPromotionsList.DyRequestGetPromotionsListReturn) result;
                    // A return_code of "2" stops here: the dialog opens, the list keeps its old
                    // items and no handler message is sent.
                    if (carpassingApplyStatusListReturn.return_code.equals("2")) {
                        showLoginOut();
                        return;
                    }
                    // Loads promotion_url as a bitmap at its original size so the callback can do
                    // the scaling itself.
                    Glide.with(mCtx).load(carpassingApplyStatusListReturn.promotion_url).asBitmap().placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            int h = resource.getHeight();
                            int w = resource.getWidth();
                            // Both factors work out to width / w, so scaling is uniform: a 500x250
                            // image on a 1000-pixel-wide screen gives pheight 500, scaleWidth 2
                            // and scaleHeight 500/250 = 2, producing a 1000x500 bitmap.
                            float pheight = (float) h / w * width;
                            float scaleWidth = ((float) width / w);
                            float scaleHeight = pheight / h;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            Bitmap newbm = Bitmap.createBitmap(resource, 0, 0, w, h, matrix, true);
                            t_img.setImageBitmap(newbm);
                        }

                    });
                    // An empty reply switches to the empty view, but the list is still cleared and
                    // refilled below so stale items disappear.
                    if (carpassingApplyStatusListReturn.cookedList.size() <= 0) {
                        multiplestatusview.showEmpty();
                    }
                    mListCarPassingStatusBean.clear();
                    mListCarPassingStatusBean.addAll(carpassingApplyStatusListReturn.cookedList);
                    dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                } else {
                    // No result at all: drop old items, then show the error view when DyNetUtils
                    // reports a connection, or the no-network view when it doesn't.
                    mListCarPassingStatusBean.clear();
                    dyCarpassingApplicationGridViewAdapter.notifyDataSetChanged();
                    if (DyNetUtils.isConnected(mCtx)) {
                        multiplestatusview.showError();
                    } else {
                        multiplestatusview.showNoNetwork();
                    }
                    // Only this path sets the error code, so only a null result produces the
                    // Toast.
                    msg.what = CARPASSING_STATUS_LIST_MSG_ERR_HTTP_REQUEST_RETURN;
                    data.putString(MSG_KEY_ERR, "请求数据返回失败！");
                    msg.setData(data);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, employeeId, bannerId);
    }

    /**
     * 弹窗判断账号
     */
    public void showLoginOut() {
        // The single button calls JPushInterface.setAlias, clears EmployeeId, user_password and
        // return_code from shared preferences, then starts DyStartActivity.
        new AlertDialog.Builder(mCtx)
                .setTitle("溫馨提示")//设置标题
                .setIcon(R.drawable.girl)//设置图标
                .setMessage("您的账号在另一设备登录，请重新登陆")//设置内容
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {//设置确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        DyUtility.clearSharedPreferencesString("return_code", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                })
                .show();
    }


    @Override
    public void refresh() {
        // Called through RefreshCarPassingInfo; it reloads with the stored bannerId, so the swap
        // to "6" made in onCreate is not applied again.
        requestMarketList(bannerId);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //获取屏幕的宽度和高度
        WindowManager manager = getWindowManager();
        // Fills outMetrics from the default display; widthPixels becomes the banner's target
        // width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        gvCarpassingApplication = (MyListView) findViewById(R.id.cx_list);
        multiplestatusview =(MultipleStatusView)findViewById(R.id.mv);
        t_img = (ImageView) findViewById(R.id.t_img);
        viewText_title = (TextView) findViewById(R.id.viewText_title);
        floatingActionButton = (ImageButton) findViewById(R.id.floatingActionButton);
        mButton = (Button) findViewById(R.id.look);
        // Variant "4" hides the floating button, history link and look button; "5" shows all three
        // and wires their listeners; any other id leaves the layout defaults with no listeners
        // set.
        if(bannerId.equals("4")){
            viewText_title.setText("鲜蔬促销");
            floatingActionButton.setVisibility(View.GONE);
            goods_history.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }else if(bannerId.equals("5")){
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed web page in DyWebViewActivity, passing the page address and a
                    // title as extras.
                    Intent intent1 = new Intent(mCtx, DyWebViewActivity.class);
                    intent1.putExtra("newsUrl", "http://promo-host.example/dy_project/database/download/html/promotion/hospital.html");
                    intent1.putExtra("title", "百强医院名单");
                    startActivity(intent1);
                }
            });
            viewText_title.setText("医务咨询挂号");
            floatingActionButton.setVisibility(View.VISIBLE);
            goods_history.setVisibility(View.VISIBLE);
            goods_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order list with shopId "2".
                    Intent intent = new Intent(mCtx, DyFreshOrderListActivity.class);
                    intent.putExtra("shopId", "2");
                    startActivity(intent);
                }
            });
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh DyMedicalDialog is built on each tap and kept in the field so the
                    // nested listeners can dismiss it.
                    dyMedicalDialog = new DyMedicalDialog(mCtx);
                    dyMedicalDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dyMedicalDialog.dismiss();
                        }
                    });
                    dyMedicalDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both call entries share one flow: with CALL_PHONE granted the number
                            // is dialed; otherwise, when a rationale should be shown, a Toast
                            // appears and the app's system settings page opens; else the
                            // permission is requested with code 1. The dialog is dismissed in all
                            // three cases.
                            switch (v.getId()) {
                                case R.id.tel_medic:
                                    if (ContextCompat.checkSelfPermission(mCtx,
                                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(DyPromotionAcitivity.this,
                                                Manifest.permission.CALL_PHONE)) {
                                            DyToastUtils.showLong(mCtx, "请授权！");
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } else {
                                            ActivityCompat.requestPermissions(DyPromotionAcitivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                                        }
                                    } else {
                                        dialPhoneNo(getString(R.string.tel_Medicine));
                                    }
                                    dyMedicalDialog.dismiss();
                                    break;
                                // Same flow as tel_medic, dialing the number from R.string.help
                                // instead.
                                case R.id.tel_help:
                                    if (ContextCompat.checkSelfPermission(mCtx,
                                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(DyPromotionAcitivity.this,
                                                Manifest.permission.CALL_PHONE)) {
                                            DyToastUtils.showLong(mCtx, "请授权！");
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } else {
                                            ActivityCompat.requestPermissions(DyPromotionAcitivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                                        }
                                    } else {
                                        dialPhoneNo(getString(R.string.help));
                                    }
                                    dyMedicalDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 拨打电话
     */
    private void dialPhoneNo(String phoneNumber) {
        // ACTION_CALL places the call directly and needs CALL_PHONE, which the callers check
        // first; if no app resolves the intent, nothing happens.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 网络变化之后的类型
     */
    @Override
    public void onNetChange() {
        // A state of 0 from NetUtil shows the mTv banner; any other value hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate, so the static listener list stops delivering
        // onNetChange to this destroyed activity.
        SysApplication.getInstance().removeActivity(this);
        //销毁广播
        NetBroadcastReceiver.mListeners.remove(this);
    }

}
