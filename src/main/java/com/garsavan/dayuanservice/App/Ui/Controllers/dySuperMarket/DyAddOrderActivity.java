/*
 * Runs the order confirmation and payment screen for one of three cart kinds named by the dyGoods
 * extra: cooked food, market goods or fresh goods. onCreate turns the passed items into a JSON
 * string held in result and sends it to create a pending order. A success stores order_id and
 * cart_id and fills the item list from an order-detail request, while failures reach
 * mSwitchHandler as Message codes that it turns into toasts, dialogs or navigation. The user then
 * picks a delivery mode and time, has a valid address and pays by Alipay, WeChat or cash on
 * delivery, and going back sends a cancel for the pending order.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DelivertyTimeBean;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyCookedGetOrderDetail;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyGetOrderDeliveryTime;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestAddCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestCookedPayOrder;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestDelCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestGetCookedOrderPayStatus;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestAddFreshOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestFreshPayOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderDetail;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderStatus;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestAddGoodsOrder;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestDelGoodsOrder;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderDetail;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderStatus;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestPayOrder;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyGetDefaultAddress;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyMarketOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyAddressActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyMessageEvent;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter.DyAddOrderAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyPayDialog;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerScrollView;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.Ctlib.View.MyListView;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.Thirdparty.alipay.PayResult;
import com.garsavan.dayuanservice.wxapi.WeChatBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to network changes to toggle an offline banner, and to the two delivery checkboxes,
 * which onCheckedChanged keeps opposite to each other. Most request callbacks post a Message to
 * mSwitchHandler instead of acting themselves; the delivery-time, order-detail and address
 * callbacks update views directly.
 */
public class DyAddOrderActivity extends Activity implements NetBroadcastReceiver.netEventHandler, CompoundButton.OnCheckedChangeListener {
    /**
     * Set to this in onCreate before any request or dialog is created; every callback and dialog
     * below uses it as its Context, so it must be assigned before the first request is sent.
     */
    Context mCtx = null;
    /*
    设定的msg状态码
     */
    private static final String SUB_ERRO = "erro_msg";
    /**
     * Message.what values read by mSwitchHandler. A Message whose what is never set keeps 0, which
     * matches none of these, so the handler's default branch drops it; several callbacks send such
     * a message on their success path and it has no visible effect.
     */
    static final int ORDER_MSG_OK = 0x0680;//
    static final int ORDER_MSG_FAIL = 0x0690;
    /**
     * Sent only by initUserInfo when the address request returns nothing; mSwitchHandler has no
     * case for it, so the visible sign of that failure is the placeholder address text set in the
     * same callback.
     */
    static final int USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN = 0x0670;//
    /**
     * Cash-on-delivery success; the handler clears the local cart of the current kind and opens
     * the order list.
     */
    static final int REQUSET_PAY_OK = 0x0700;//
    /**
     * The server refused a pay request; the handler toasts the bundle's "returnMsg" text.
     */
    static final int REQUSET_PAY_NO = 0x0710;//
    /**
     * No response to a pay request; the handler toasts the bundle's "err" text.
     */
    static final int REQUEST_PAY_HTTP_ERR_RETURN = 0x0720;//
    /**
     * Add-order failure; the handler shows a dialog that either sends the user to log in again or
     * closes this screen.
     */
    static final int SUGGESTION_MSG_ERRO = 0x0730;//
    //状态码传递的值
    static final String ORDER_SUCCESS = "order_success";
    static final String ORDER_FAIL = "order_fail";
    /**
     * Key for the error text that initUserInfo attaches to its failure message.
     */
    static final String MSG_KEY_ERR = "errMsg";
    /**
     * Key for the server return code that the SUGGESTION_MSG_ERRO case compares with "2".
     */
    static final String HOME_UPADTE_RETURN_CODE = "return_code";
    //  购物车商品控件
    MyListView order_listView;
    //  购物车商品Adapter模型
    DyAddOrderAdapter dyOrderAdapter;
    /**
     * Loaded from shared preferences under "EmployeeId" in onCreate and sent as the first argument
     * of every request.
     */
    String mEmployeeId = "";
    /**
     * JSON order payload written by whichever initString...ToJson method ran last and sent as is
     * by the add-order and pay requests, so a change to payStatus or the items needs a rebuild
     * before the next request goes out.
     */
    String result = "";
    /**
     * Both ids come from a successful add-order reply and stay "" until then; every pay and cancel
     * request sends them.
     */
    String cart_id = "";
    String order_id = "";
    /**
     * Last error text from a failed market or fresh add-order reply.
     */
    String return_msg = "";
    /**
     * Day and time chosen in pvOption, sent as separate arguments to every pay request; both stay
     * "" until a choice is made.
     */
    String date = "";
    String time = "";
    /*订单订单信息集合*/
    SparseArray<DyGoodsItem> goodsLists;
    /*熟食传的应付总价*/
    String payTotal;
    /*商铺类型*/
    String shopId;
    /**
     * One of "dyCooked", "dyMarket" or "dyFresh", read from the intent in onCreate and saved to
     * shared preferences; nearly every branch below keys on it.
     */
    String dyGoods;
    /*总价钱*/
    String priceTotal1;
    /*配送地址*/
    String area;
    /*备注*/
    String remark, peisong_type = "自提";
    /**
     * Written as cookedFood_status into each cooked item of result: "0" at start, "3" before an
     * Alipay or WeChat pay and "4" before cash on delivery.
     */
    String payStatus = "0";
    /**
     * Stays 2 unless getInfoList finds a cooked item with goods_type 3, in which case it becomes 3
     * and cash on delivery is refused for this order.
     */
    int yuyueType = 2;
    // 支付宝码
    static final int SDK_PAY_FLAG = 0x0300;
    // 选择支付方式弹窗
    DyPayDialog dyShareDialog;
    /*控件集合*/
    RelativeLayout package_layout;
    /**
     * Views found in onCreate. et_remark is a Button that shows the chosen delivery time and opens
     * the picker, while edt_remark is the EditText holding the free-text remark; the submit check
     * reads both.
     */
    LinearLayout jump_address_layout;
    EditText edt_remark;
    TextView tv_address, user_phone, tv_name, textView50;
    TextView textView36, cook_edk, textView500;
    Button et_remark;
    /**
     * Mutually exclusive delivery modes: ziti is self pickup and datang_peisong the delivery
     * option; for cooked goods datang_peisong is hidden and ziti disabled, so self pickup is
     * fixed.
     */
    CheckBox ziti, datang_peisong;

    // 网络断开提示文本
    private TextView mTv;

    /**
     * 配送时间选择器
     */
    private OptionsPickerView pvOption;
    private Dialog dialog;
    // 提交按钮控件
    private Button btn_ok;
    private PickerScrollView pickerscrollview;
    private String[] id;
    private String[] name;
    private List<PickerBean> listTimeHour;
    private int mChooseType = 0;


    /*选择时间下标*/
    int index = 0;
    /**
     * Picker columns kept index for index: options1Items holds the selectable days and
     * options2Items.get(i) the times for day i; getTime refills both and the picker's selection
     * listener reads them with the same indexes.
     */
    private ArrayList<DelivertyTimeBean.ListBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * 微信支付
     */
    private IWXAPI api;



    // 选择备注点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the time button fetches the times for the current mode and shows the
                // picker only if any came back.
                case R.id.et_Remark://备注
                    getTime();
                    break;

                case R.id.btn_submit://提交
                    dialog.dismiss();
                    break;
            }
        }
    };
    /*
    消息处理
     */
    @SuppressLint("HandlerLeak")
    Handler mSwitchHandler = new Handler() {
        // Created on the main thread while the activity is built, so messages posted from the
        // Alipay worker thread or from request callbacks are handled on the UI thread. Each case
        // reads its text from msg.getData() under the key its sender used.
        @Override
        public void handleMessage(Message msg) {
            String getReturnMsg;
            switch (msg.what) {
                // ORDER_MSG_OK and ORDER_MSG_FAIL come from the cancel requests, whose replies
                // arrive after the screen has started closing, and ORDER_MSG_FAIL also from a
                // failed order detail. They only show a toast.
                case ORDER_MSG_OK:
                    Bundle orderok = msg.getData();
                    getReturnMsg = orderok.getString(ORDER_SUCCESS);
                    DyToastUtils.showLong(mCtx, getReturnMsg);
                    break;
                case ORDER_MSG_FAIL:
                    Bundle orderfail = msg.getData();
                    getReturnMsg = orderfail.getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, getReturnMsg);
                    break;
                // return_code "2" means the reply asks for a new login: the OK button clears the
                // stored employee id and password and opens the start screen. Any other code,
                // including the "" sent when no response arrived, gets a dialog whose OK closes
                // this screen. Example: a market add-order reply with success false and
                // return_code "1" shows its returnMsg, and OK finishes the activity.
                case SUGGESTION_MSG_ERRO:
                    Bundle ret_msg = msg.getData();
                    String err_msg = ret_msg.getString(SUB_ERRO);
                    String return_code = ret_msg.getString(HOME_UPADTE_RETURN_CODE);
                    if (return_code.equals("2")) {
                        new AlertDialog.Builder(mCtx).setTitle
                                ("溫馨提示").setIcon
                                (R.drawable.girl).setMessage
                                (err_msg).setPositiveButton
                                ("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        DyUtility.
                                                clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.
                                                clearSharedPreferencesString("user_password", mCtx);
                                        mCtx.startActivity(new Intent
                                                (mCtx, DyStartActivity.class));
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(mCtx).setTitle
                                ("溫馨提示").setIcon
                                (R.drawable.girl).setMessage
                                (err_msg).setPositiveButton
                                ("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                }).show();
                    }
                    break;
                // Cash on delivery succeeded, so the local cart for the kind just ordered is
                // emptied: the cooked table, the market table, or for fresh goods the table chosen
                // by shopId "2" or "1".
                case REQUSET_PAY_OK:
                    if (dyGoods.equals("dyCooked")) {
                        DyCookedHelper.getInstance(mCtx).deleteAllCook();
                    } else if (dyGoods.equals("dyMarket")) {
                        DyGoodsHelper.getInstance(mCtx).deleteAll();
                    } else if (dyGoods.equals("dyFresh")) {
                        if (shopId.equals("2")) {
                            DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                        } else if (shopId.equals("1")) {
                            DyFreshHelper.getInstance(mCtx).deleteAllCook();
                        }
                    }
                    Bundle cook = msg.getData();
                    // Only the cooked cash-on-delivery callback puts "cook"="cookDel"; that path
                    // waits for the user to close an info dialog before opening the order list,
                    // while the other kinds go there at once with a toast.
                    if (cook.getString("cook") != null && cook.getString("cook").equals("cookDel")) {
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(getString(R.string.orderInfo)).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(mCtx, DyMarketOrderActivity.class);
                                intent.putExtra("type", "4");
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    } else {
                        // The order list's "type" extra follows the kind: cooked gives "4", market
                        // "3", fresh shop "2" gives "2" and fresh shop "1" gives "1".
                        Intent intent = new Intent(mCtx, DyMarketOrderActivity.class);
                        if (dyGoods.equals("dyCooked")) {
                            intent.putExtra("type", "4");
                        } else if (dyGoods.equals("dyMarket")) {
                            intent.putExtra("type", "3");
                        } else if (dyGoods.equals("dyFresh")) {
                            if (shopId.equals("2")) {
                                DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                                intent.putExtra("type", "2");
                            } else if (shopId.equals("1")) {
                                intent.putExtra("type", "1");
                            }
                        }
                        startActivity(intent);
                        finish();
                        DyToastUtils.showLong(mCtx, "下单成功！");
                    }

                    break;
                case REQUSET_PAY_NO:
                    Bundle retNomsg = msg.getData();
                    String returnMsg = retNomsg.getString("returnMsg");
                    DyToastUtils.showLong(mCtx, returnMsg);
                    break;
                case REQUEST_PAY_HTTP_ERR_RETURN:
                    Bundle error = msg.getData();
                    String err = error.getString("err");
                    DyToastUtils.showLong(mCtx, err);
                    break;
                // Reply of the Alipay task started in payAsyncThread; msg.obj is the result map
                // returned by PayTask.payV2, wrapped by PayResult to read its status.
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A "9000" result is checked against the server with the kind's
                        // order-status request, and the local cart is emptied only when that
                        // request reports status true; a false status or no response leaves the
                        // cart and tells the user to look at the order list.
                        if (dyGoods.equals("dyCooked")) {
                            /*获取支付状态*/
                            new DyRequestGetCookedOrderPayStatus(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun dy
                                                = (DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun) response;
                                        if (dy.status) {
                                            /*支付状态正常*/
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            DyCookedHelper.getInstance(mCtx).deleteAllCook();
                                            Intent intent = new Intent(mCtx, DyMarketOrderActivity.class);
                                            intent.putExtra("type", "4");
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            /*支付状态失败*/
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        /*请求失败*/
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, order_id);
                        } else if (dyGoods.equals("dyMarket")) {
                            /*获取支付状态*/
                            new DyRequestGetOrderStatus(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestGetOrderStatus.DyGetOrderStatusRetrun dy
                                                = (DyRequestGetOrderStatus.DyGetOrderStatusRetrun) response;
                                        if (dy.status) {
                                            /*支付状态正常*/
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            DyGoodsHelper.getInstance(mCtx).deleteAll();
                                            Intent intent = new Intent(mCtx, DyMarketOrderActivity.class);
                                            intent.putExtra("type", "3");
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            /*支付状态失败*/
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        /*请求失败*/
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, order_id);
                        } else if (dyGoods.equals("dyFresh")) {
                            /*获取支付状态*/
                            new DyRequestGetFreshOrderStatus(mCtx, new DyRequestCallback() {
                                // The fresh status request also needs shopId, and on success the
                                // cart table and list type are chosen from it the same way as in
                                // the REQUSET_PAY_OK case.
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun dy
                                                = (DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun) response;
                                        if (dy.status) {
                                            /*支付状态正常*/
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            Intent intent = new Intent(mCtx, DyMarketOrderActivity.class);
                                            if (shopId.equals("1")) {
                                                intent.putExtra("type", "1");
                                                DyFreshHelper.getInstance(mCtx).deleteAllCook();
                                            } else if (shopId.equals("2")) {
                                                intent.putExtra("type", "2");
                                                DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                                            }
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            /*支付状态失败*/
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        /*请求失败*/
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, shopId, order_id);
                        }
                    } else {
                        // Any status other than "9000", including "8000", shows the same toast and
                        // leaves the screen open so another payment method can be tried.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            DyToastUtils.showShort(mCtx, "访问后台数据异常，请联系管理员！");
                        } else {
                            DyToastUtils.showShort(mCtx, "访问后台数据异常，请联系管理员！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the cart from the intent, sets up views and registrations, then starts the add-order
     * request for the kind. Order matters here: goodsLists and dyGoods must be read before
     * getInfoList and the JSON builders run, and result must be built before the add-order request
     * that sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 键盘弹出时平移界面
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_dy_add_order);
        // Created and registered once here so payWechatAsyncThread can call sendReq later on the
        // same handle.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // These three registrations (activity list, static network listener list, EventBus) are
        // undone in onDestroy; registering with EventBus also delivers any sticky DyMessageEvent
        // to onMessageEvent.
        SysApplication.getInstance().addActivity(this);
        // 网络监听
        this.mTv = (TextView) findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);
        EventBus.getDefault().register(this);
        // 获取员工id
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        /*获取订单信息*/
        goodsLists = getIntent().getExtras().getSparseParcelableArray("goodsList");
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with goodsList, priceTotal and dyGoods, plus
        // shopId for fresh goods; each is read without a null check.
        priceTotal1 = bundle.getString("priceTotal");
        /* 初始化控件 */
        package_layout = (RelativeLayout) findViewById(R.id.package_layout);
        tv_address = (TextView) findViewById(R.id.edit_myaddress);
        et_remark = (Button) findViewById(R.id.et_Remark);
        edt_remark = (EditText) findViewById(R.id.edk);
        textView36 = (TextView) findViewById(R.id.textView36);
        textView50 = (TextView) findViewById(R.id.textView50);
        jump_address_layout = (LinearLayout) findViewById(R.id.jump_address_layout);
        user_phone = (TextView) findViewById(R.id.user_phone);
        tv_name = (TextView) findViewById(R.id.address_employed);
        cook_edk = (TextView) findViewById(R.id.cook_edk);
        textView500 = (TextView) findViewById(R.id.textView500);
        datang_peisong = (CheckBox) findViewById(R.id.datang_peisong);
        ziti = (CheckBox) findViewById(R.id.ziti);
        datang_peisong.setOnCheckedChangeListener(this);
        ziti.setOnCheckedChangeListener(this);
        /* 判断商品类型 */
        dyGoods = bundle.getString("dyGoods");
        // Saved so the current kind can be read back from shared preferences; fresh goods also
        // save shopId further down.
        DyUtility.saveSharedPreferencesString("dyGoods", dyGoods, mCtx);
        // Runs after dyGoods and goodsLists are set, because it reads both.
        getInfoList();
        // Checking ziti fires onCheckedChanged, which unchecks datang_peisong; the market and
        // fresh branches then check datang_peisong, which turns ziti off again, so delivery is the
        // preselected mode for those kinds.
        ziti.setChecked(true);
        // Cooked orders build the cooked JSON, create the order, show the cooked-only views
        // cook_edk and textView500, and lock the mode to self pickup.
        if (dyGoods.equals("dyCooked")) {
            payTotal = getIntent().getExtras().getString("payTotal");
            /*转化商品信息为json文件*/
            initStringCookedToJson();
            /*获取订单信息*/
            requestAddCookedOrder();
            cook_edk.setVisibility(View.VISIBLE);
            textView500.setVisibility(View.VISIBLE);
            datang_peisong.setVisibility(View.INVISIBLE);
            et_remark.setVisibility(View.VISIBLE);
            textView36.setVisibility(View.VISIBLE);
            ziti.setEnabled(false);
            textView50.setVisibility(View.VISIBLE);
            // Set after requestAddCookedOrder is started; that request takes no shopId, while
            // getTime reads this value later.
            shopId = "4";
        } else if (dyGoods.equals("dyMarket")) {
            /*转化商品信息为json文件*/
            initStringGoodsToJson();
            /*获取订单信息*/
            requestAddGoodsOrder();
            cook_edk.setVisibility(View.GONE);
            textView500.setVisibility(View.GONE);
            et_remark.setVisibility(View.VISIBLE);
            textView36.setVisibility(View.VISIBLE);
            textView50.setVisibility(View.VISIBLE);
            datang_peisong.setVisibility(View.VISIBLE);
            // Market orders use shopId "3" in the delivery-time request.
            shopId = "3";
            ziti.setEnabled(true);
            datang_peisong.setChecked(true);
        } else if (dyGoods.equals("dyFresh")) {
            /*生鲜允许大唐配送 默认选中*/
            ziti.setEnabled(true);
            // Fresh orders preselect the delivery mode; shopId comes from the intent and is read
            // before requestAddFreshOrder, which sends it.
            datang_peisong.setChecked(true);
            /*转化商品信息为json文件*/
            initStringFreshToJson();
            cook_edk.setVisibility(View.GONE);
            textView500.setVisibility(View.GONE);
            et_remark.setVisibility(View.VISIBLE);
            textView36.setVisibility(View.VISIBLE);
            textView50.setVisibility(View.VISIBLE);
            datang_peisong.setVisibility(View.VISIBLE);
            /*获取生鲜订单信息*/
            shopId = bundle.getString("shopId");
            DyUtility.saveSharedPreferencesString("shopId", shopId, mCtx);
            requestAddFreshOrder(shopId);
        }
        /*获取用户信息*/
        initUserInfo();
        /*选择地址*/
        jump_address_layout.setOnClickListener(new View.OnClickListener() {
            // Opens the address screen; a chosen address comes back through EventBus to
            // onMessageEvent rather than through an activity result.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, DyAddressActivity.class);
                startActivity(intent);
            }
        });
        /*提交订单*/
        initSubmitOrder();
        /*选择配送时间*/
        initTimeOptionPicker();
        /*监听*/
        initListener();
        // 返回键 取消订单
        backAndDelOrder();
    }

    // 发起订单 获得配送时间
    private void getTime() {
        // Clears the shown time first, so a failed fetch leaves the button empty and submit
        // refuses to go on until a time is picked again. peisong_type is derived from ziti here
        // rather than taken from the field as it stands, because onCheckedChanged can run twice
        // for one tap.
        et_remark.setText("");
        if (ziti.isChecked()) {//自提
            peisong_type = "自提";
        } else {//大唐配送
            peisong_type = "大唐配送";
        }
        // The server returns the selectable days and their times for this employee, shop and
        // delivery mode. A day whose time list is empty is left out of both lists, so they stay
        // index for index.
        new DyGetOrderDeliveryTime(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                if (response != null) {
                    DyGetOrderDeliveryTime.DyRequestFreshListReturn dyRequestFreshListReturn = (DyGetOrderDeliveryTime.DyRequestFreshListReturn) response;
                    // Both lists are cleared before refilling so a second tap does not append days
                    // to the previous result.
                    options1Items.clear();
                    options2Items.clear();
                    for (int i = 0; i < dyRequestFreshListReturn.mDelivertyTimeBean.getList().size(); i++) {
                        ArrayList<String> options2Items_01 = new ArrayList<>();
                        DelivertyTimeBean.ListBean listBean = (DelivertyTimeBean.ListBean) dyRequestFreshListReturn.mDelivertyTimeBean.getList().get(i);
                        List<String> time = listBean.getTime();
                        for (int j = 0; j < time.size(); j++) {
                            options2Items_01.add(time.get(j));
                        }
                        if (options2Items_01 != null && options2Items_01.size() > 0) {
                            options1Items.add(listBean);
                            options2Items.add(options2Items_01);
                        }
                    }
                    // 数据解析完成 有数据
                    if (options1Items.size() > 0 && options2Items.size() > 0) {
                        // Example: days A with times [t1, t2], B with [] and C with [t3] give
                        // options1Items [A, C] and options2Items [[t1, t2], [t3]], so picker row 1
                        // means day C with time t3.
                        pvOption.setPicker(options1Items, options2Items);
                        pvOption.show();
                    } else {
                        DyToastUtils.showShort(mCtx, "获取数据失败请稍后重试");
                    }
                } else {
                    DyToastUtils.showShort(mCtx, "获取时间失败，请稍后再试");
                }
            }
        }, mEmployeeId, shopId, peisong_type);
    }

    // 配送时间
    private void initTimeOptionPicker() {// 条件选择器初始化
        // Built once in onCreate; getTime hands it new data with setPicker each time. The listener
        // stores the chosen day text in date and the time in time, and writes their concatenation
        // to et_remark, whose text is what submit checks. Example: day text "D" with time "T" sets
        // date "D", time "T" and shows "DT".
        pvOption = new OptionsPickerView.Builder(
                this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                date = options1Items.get(options1).getPickerViewText();
                time = options2Items.get(options1).get(options2);
                String s = options1Items
                        .get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2);
                et_remark.setText(s);
            }
        })
                .setContentTextSize(20)
                .setTextColorOut(Color.parseColor("#d42042"))
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.parseColor("#FFF6F6"))
                .setTitleColor(Color.parseColor("#d42042"))
                .setCancelColor(Color.parseColor("#d42042"))
                .setSubmitColor(Color.parseColor("#d42042"))
                .setTextColorCenter(Color.RED)
                .isCenterLabel(false)
                .build();
    }

    /**
     * Creates the fresh order from result and shopId. On success the ids are stored, order_id is
     * saved to preferences and the detail request fills the list, and the Message sent afterwards
     * has no what and is ignored. On failure the server text and code go out as
     * SUGGESTION_MSG_ERRO; with no response the code is "" so the dialog closes the screen.
     */
    private void requestAddFreshOrder(String shopId) {
        new DyRequestAddFreshOrder(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (response != null) {
                    DyRequestAddFreshOrder.DyRequestAddFreshOrderReturn dyAddGoodsOrderReturn =
                            (DyRequestAddFreshOrder.DyRequestAddFreshOrderReturn) response;
                    Log.i("DyRequestAddGoodsOrder", "return SM:" + dyAddGoodsOrderReturn.order_id + dyAddGoodsOrderReturn.success
                            + dyAddGoodsOrderReturn.cart_id + dyAddGoodsOrderReturn.returnMsg);
                    if (dyAddGoodsOrderReturn.success) {
                        // 获取订单id
                        cart_id = dyAddGoodsOrderReturn.cart_id;
                        order_id = dyAddGoodsOrderReturn.order_id;
                        DyUtility.saveSharedPreferencesString("order_id", order_id, mCtx);
                        /*查询订单*/
                        initFreshOrderDeTail(order_id);
                    } else {
                        return_msg = dyAddGoodsOrderReturn.returnMsg;
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString(SUB_ERRO, return_msg);
                        String return_code = dyAddGoodsOrderReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                    }
                } else {
                    msg.what = SUGGESTION_MSG_ERRO;
                    b.putString(SUB_ERRO, "请求数据返回失败！");
                    b.putString(HOME_UPADTE_RETURN_CODE, "");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId, shopId, result);
    }

    /**
     * 新鲜订单详情
     *
     * @param order_id
     */
    private void initFreshOrderDeTail(String order_id) {
        // Loads the created fresh order's items, sending the shopId field, and shows them with
        // adapter type 0, the same type as market items; a missing response becomes an
        // ORDER_MSG_FAIL toast.
        new DyRequestGetFreshOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                if (response != null) {
                    DyRequestGetFreshOrderDetail.DyRequestGetFreshOrderDetailReturn dyGetOrderDetailReturn = (DyRequestGetFreshOrderDetail.DyRequestGetFreshOrderDetailReturn) response;
                    initOderList(dyGetOrderDetailReturn.cartList, 0);
                } else {
                    Message message = Message.obtain();
                    message.obj = "请求数据失败";
                    message.what = ORDER_MSG_FAIL;
                    Bundle data = new Bundle();
                    data.putString(ORDER_FAIL, "请求数据失败");
                    message.setData(data);
                    mSwitchHandler.sendMessage(message);
                }
            }
        }, mEmployeeId, shopId, order_id);
    }

    private void initListener() {
        et_remark.setOnClickListener(onClickListener);
    }
    private void initHourData() {

        pickerscrollview.setData(listTimeHour);
        pickerscrollview.setSelected(index);
        dialog.show();
    }
    private void initPickView() {
        dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dy_picker_layout, null);
        pickerscrollview = (PickerScrollView) dialogView.findViewById(R.id.pickerscrollview);
        btn_ok = (Button) dialogView.findViewById(R.id.btn_submit);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(dialogView);
        listTimeHour = new ArrayList<PickerBean>();

        id = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        name = new String[]{"09:00~10:00", "10:00~11:00", "11:00~12:00", "12:00~13:00", "13:00~14:00"
                , "14:00~15:00", "15:00~16:00"};

        for (int i = 0; i < name.length; i++) {
            listTimeHour.add(new PickerBean(name[i], id[i]));
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
        String myTime = sDateFormat.format(new Date());
        String mHour = myTime.substring(0, myTime.lastIndexOf(":"));
        if (mHour.length() < 2) {
            mHour = "0" + mHour;
        }
        int hour = Integer.parseInt(mHour);
        if (hour < 9 || hour > 16) {
            return;
        } else {
            for (int i = 0; i < listTimeHour.size(); i++) {
                String substring = listTimeHour.get(i).getShowContent().substring(0, 2);
                if (substring.equals(mHour)) {
                    index = i;
                }
            }
            et_remark.setText(listTimeHour.get(index).getShowContent());
        }
    }

    /**
     * 提交订单 并且获取返回数据
     */
    private void requestAddCookedOrder() {
        // Creates the cooked order from result; unlike the other kinds it sends no shopId. The
        // success path matches requestAddFreshOrder but loads details with initCookedOrderDeTail.
        new DyRequestAddCookedFoodsOrder(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (response != null) {
                    DyRequestAddCookedFoodsOrder.DyAddCookedFoodsOrderReturn dyAddGoodsOrderReturn =
                            (DyRequestAddCookedFoodsOrder.DyAddCookedFoodsOrderReturn) response;
                    DyLogUtils.i("DyAddCookedFoodsOrderReturn", "return SM:" + dyAddGoodsOrderReturn.order_id
                            + dyAddGoodsOrderReturn.success + dyAddGoodsOrderReturn.cart_id + dyAddGoodsOrderReturn.returnMsg);
                    if (dyAddGoodsOrderReturn.success) {
                        // 获取订单id
                        cart_id = dyAddGoodsOrderReturn.cart_id;
                        order_id = dyAddGoodsOrderReturn.order_id;
                        DyUtility.saveSharedPreferencesString("order_id", order_id, mCtx);
                        /*查询订单*/
                        initCookedOrderDeTail(order_id);
                    } else {
                        // 返回失败的商品
                        String s = dyAddGoodsOrderReturn.stringArray.toString().replace("[", "").replace("]", "").replaceAll("\"", "");
                        // stringArray names the items that failed; its text loses brackets and
                        // double quotes before the server message is appended. Example: a text
                        // ["A","B"] with returnMsg M gives "A,B,M".
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString(SUB_ERRO, s + "," + dyAddGoodsOrderReturn.returnMsg);
                        String return_code = dyAddGoodsOrderReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                    }
                } else {
                    msg.what = SUGGESTION_MSG_ERRO;
                    b.putString(SUB_ERRO, "请求数据返回失败！");
                    b.putString(HOME_UPADTE_RETURN_CODE, "");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId, result);
    }

    /**
     * 熟食订单详情
     *
     * @param order_id
     */
    private void initCookedOrderDeTail(String order_id) {
        // Cooked details arrive as cookedList and are shown with adapter type 1, the only caller
        // that passes that type.
        new DyCookedGetOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                if (response != null) {
                    DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn dyGetOrderDetailReturn = (DyCookedGetOrderDetail.DyCookedGetOrderDetailReturn) response;
                    initOderList(dyGetOrderDetailReturn.cookedList, 1);
                } else {
                    Message message = Message.obtain();
                    message.obj = "请求数据失败";
                    message.what = ORDER_MSG_FAIL;
                    Bundle data = new Bundle();
                    data.putString(ORDER_FAIL, "请求数据失败");
                    message.setData(data);
                    mSwitchHandler.sendMessage(message);
                }

            }
        }, mEmployeeId, order_id);
    }

    /**
     * 将熟食信息转换为json格式传入 后台能够解析
     */
    private void initStringCookedToJson() {
        // Builds an object with priceTotal, payTotal and cookedFoodsList into result; both totals
        // take priceTotal1, and each item carries the current payStatus, which is why the pay
        // branches set payStatus and call this again before sending. Example: one item with id 7,
        // count 2 and price 3.5 built while payStatus is "3" gives one list entry with those three
        // values and cookedFood_status "3".
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            // SparseArray.valueAt walks entries in ascending key order, so the JSON lists items in
            // that order; an empty cart yields an empty list.
            for (int i = 0; i < goodsLists.size(); i++) {
                DyGoodsItem dyGoodsItem = goodsLists.valueAt(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cookedFood_id", dyGoodsItem.goods_id);
                jsonObject.put("cookedFood_count", dyGoodsItem.goods_count);
                jsonObject.put("cookedFood_price_new", dyGoodsItem.goods_price_new);
                jsonObject.put("cookedFood_status", payStatus);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two try blocks are separate, so a JSONException while adding items still lets the
        // totals and the items added so far be written.
        try {
            object.put("priceTotal", priceTotal1);
            object.put("payTotal", priceTotal1);
            object.put("cookedFoodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = object.toString();
    }

    /**
     * 将生鲜信息转化成字符串
     */
    private void initStringFreshToJson() {
        // Payload shape shared with market goods: priceTotal plus goodsList entries of goods_id,
        // goods_count and goods_price_new, with no payTotal or status field, so changes to
        // payStatus never call for a rebuild of fresh goods.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < goodsLists.size(); i++) {
                DyGoodsItem dyGoodsItem = goodsLists.valueAt(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", dyGoodsItem.goods_id);
                jsonObject.put("goods_count", dyGoodsItem.goods_count);
                jsonObject.put("goods_price_new", dyGoodsItem.goods_price_new);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("priceTotal", priceTotal1);
            object.put("goodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = object.toString();
    }

    /**
     * 将超市商品信息转换为json格式传入 后台能够解析
     */
    private void initStringGoodsToJson() {
        // Same JSON as initStringFreshToJson; only the request classes that send it differ.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < goodsLists.size(); i++) {
                DyGoodsItem dyGoodsItem = goodsLists.valueAt(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", dyGoodsItem.goods_id);
                jsonObject.put("goods_count", dyGoodsItem.goods_count);
                jsonObject.put("goods_price_new", dyGoodsItem.goods_price_new);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("priceTotal", priceTotal1);
            object.put("goodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = object.toString();
    }

    /**
     * 退出 并取消订单
     */
    private void backAndDelOrder() {
        // Wires the on-screen back button: it sends the cancel request for the pending order and
        // finishes at once without waiting, so the reply can only produce a toast. Cooked orders
        // use the cooked cancel request; market and fresh both use DyRequestDelGoodsOrder. The ids
        // sent are whatever the add-order reply stored, still "" if that reply has not arrived.
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 销毁当前页面
                if (dyGoods.equals("dyCooked")) {
                    new DyRequestDelCookedFoodsOrder(mCtx, new DyRequestCallback() {
                        @Override
                        public void onFinished(Object response) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            if (response != null) {
                                DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun dyDelGoodsOrderRetrun
                                        = (DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun) response;
                                // A reply whose employeeId is empty leaves what at 0, so nothing
                                // is shown for it.
                                if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                    msg.what = ORDER_MSG_OK;
                                    b.putString(ORDER_SUCCESS, "订单已取消");
                                    msg.setData(b);
                                }
                            } else {
                                msg.what = ORDER_MSG_FAIL;
                                b.putString(ORDER_FAIL, "订单取消失败！");
                                msg.setData(b);
                            }
                            mSwitchHandler.sendMessage(msg);
                        }
                    }, mEmployeeId, order_id, cart_id);
                    finish();
                } else {
                    new DyRequestDelGoodsOrder(mCtx, new DyRequestCallback() {
                        @Override
                        public void onFinished(Object response) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            if (response != null) {
                                DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun dyDelGoodsOrderRetrun
                                        = (DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun) response;
                                if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                    msg.what = ORDER_MSG_OK;
                                    b.putString(ORDER_SUCCESS, "订单已取消");
                                    msg.setData(b);
                                }
                            } else {
                                msg.what = ORDER_MSG_FAIL;
                                b.putString(ORDER_FAIL, "订单取消失败！");
                                msg.setData(b);
                            }
                            mSwitchHandler.sendMessage(msg);
                        }
                    }, mEmployeeId, order_id, cart_id);
                    finish();
                }
            }
        });
    }

    // 返回键 取消订单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back sends the same cancel as the back button, but only for the first key event
        // (repeat count 0) so a held key does not send repeated cancels; closing the screen is
        // left to the default handling reached through super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (dyGoods.equals("dyCooked")) {
                new DyRequestDelCookedFoodsOrder(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object response) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        if (response != null) {
                            DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun dyDelGoodsOrderRetrun
                                    = (DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun) response;
                            if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                msg.what = ORDER_MSG_OK;
                                b.putString(ORDER_SUCCESS, "订单已取消");
                                msg.setData(b);
                            }
                        } else {
                            msg.what = ORDER_MSG_FAIL;
                            b.putString(ORDER_FAIL, "订单取消失败！");
                            msg.setData(b);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                }, mEmployeeId, order_id, cart_id);
            } else {
                new DyRequestDelGoodsOrder(mCtx, new DyRequestCallback() {
                    @Override
                    public void onFinished(Object response) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        if (response != null) {
                            DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun dyDelGoodsOrderRetrun
                                    = (DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun) response;
                            if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                msg.what = ORDER_MSG_OK;
                                b.putString(ORDER_SUCCESS, "订单已取消");
                                msg.setData(b);
                            }
                        } else {
                            msg.what = ORDER_MSG_FAIL;
                            b.putString(ORDER_FAIL, "订单取消失败！");
                            msg.setData(b);
                        }
                        mSwitchHandler.sendMessage(msg);
                    }
                }, mEmployeeId, order_id, cart_id);
            }


        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出重新登录提醒
     */
    private void showLoginOut() {
        // Shown when a reply carries return_code "2". Its OK button resets the stored push-alias
        // flag, sets the JPush alias to an empty string, removes the stored id and password, and
        // opens the start screen; this activity itself is not finished here.
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").
                setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆").
                setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }

    /**
     * 查询订单详情
     *
     * @param oId
     */
    private void initOrderDeTail(String oId) {
        // Market order details; cartList is shown with adapter type 0.
        new DyRequestGetOrderDetail(mCtx, new DyRequestCallback() {

            @Override
            public void onFinished(Object response) {
                if (response != null) {
                    DyRequestGetOrderDetail.DyGetOrderDetailReturn dyGetOrderDetailReturn = (DyRequestGetOrderDetail.DyGetOrderDetailReturn) response;
                    initOderList(dyGetOrderDetailReturn.cartList, 0);
                } else {
                    Message message = Message.obtain();
                    message.obj = "请求数据失败";
                    message.what = ORDER_MSG_FAIL;
                    Bundle data = new Bundle();
                    data.putString(ORDER_FAIL, "请求数据失败");
                    message.setData(data);
                    mSwitchHandler.sendMessage(message);
                }
            }
        }, mEmployeeId, oId);
    }

    /**
     * 订单信息
     *
     * @param cartList
     */
    private void initOderList(ArrayList<DyGoodsItem> cartList, int type) {
        // 获取adapter实例
        dyOrderAdapter = new DyAddOrderAdapter(this);
        // A new adapter is created on each call, replacing any list set before; type is passed on
        // to the adapter, 1 for cooked items and 0 for market and fresh.
        dyOrderAdapter.setDataList(cartList, type);
        // 获取listview控件
        order_listView = (MyListView) findViewById(R.id.orderListView);
        // The list view stays empty until one of the detail requests succeeds and calls this.
        order_listView.setAdapter(dyOrderAdapter);
    }

    /**
     * 缺省  提交订单 并且获取返回数据
     */
    private void requestAddGoodsOrder() {
        // Market add-order, following the same flow as requestAddFreshOrder but without shopId and
        // with initOrderDeTail for the items.
        new DyRequestAddGoodsOrder(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (response != null) {
                    DyRequestAddGoodsOrder.DyAddGoodsOrderReturn dyAddGoodsOrderReturn =
                            (DyRequestAddGoodsOrder.DyAddGoodsOrderReturn) response;
                    Log.i("DyRequestAddGoodsOrder", "return SM:" + dyAddGoodsOrderReturn.order_id + dyAddGoodsOrderReturn.success
                            + dyAddGoodsOrderReturn.cart_id + dyAddGoodsOrderReturn.returnMsg);
                    if (dyAddGoodsOrderReturn.success) {
                        // 获取订单id
                        cart_id = dyAddGoodsOrderReturn.cart_id;
                        order_id = dyAddGoodsOrderReturn.order_id;
                        // Every kind keeps order_id in shared preferences for WXPayEntryActivity.
                        DyUtility.saveSharedPreferencesString("order_id", order_id, mCtx);
                        /*查询订单*/
                        initOrderDeTail(order_id);
                    } else {
                        return_msg = dyAddGoodsOrderReturn.returnMsg;
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString(SUB_ERRO, return_msg);
                        String return_code = dyAddGoodsOrderReturn.return_code;
                        b.putString(HOME_UPADTE_RETURN_CODE, return_code);
                        msg.setData(b);
                    }
                } else {
                    msg.what = SUGGESTION_MSG_ERRO;
                    b.putString(SUB_ERRO, "请求数据返回失败！");
                    b.putString(HOME_UPADTE_RETURN_CODE, "");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId, result);
    }


    /**
     * 提交订单
     */
    private void initSubmitOrder() {
        // 初始化控件
        TextView tv_total = (TextView) findViewById(R.id.tv_priceTotal);
        // Shows the total passed in by the intent; it is not recomputed on this screen.
        tv_total.setText(priceTotal1);
        Button btn_sumbit_order = (Button) findViewById(R.id.btn_sumbit_order);
        // 点击事件
        btn_sumbit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: address, delivery mode, delivery time. The address fails
                // when its text is empty or the placeholder that initUserInfo sets when no area is
                // stored; peisong_type starts as self pickup and each assignment sets one of the
                // two modes.
                String et = tv_address.getText().toString();    //收货地址是否为空
                if (!et.equals("") && !et.equals("请填写楼号")) {
                    if (peisong_type.equals("")) {
                        DyToastUtils.showShort(mCtx, "请选择配送方式");
                    } else {
                        String trim = edt_remark.getText().toString().trim();
                        // The time is checked through et_remark's text, which getTime and a mode
                        // change clear and the picker fills.
                        if (et_remark.getText().toString().trim().equals("")) {
                            DyToastUtils.showShort(mCtx, "请选择配送时间");
                        } else {

                            // For cooked goods an empty remark becomes "无备注" here; other kinds
                            // pass the trimmed text, and showChoosePayDialog applies the same
                            // fallback, so every kind sends "无备注" for an empty remark. Example: "
                            // note " becomes "note".
                            if (dyGoods.equals("dyCooked")) {
                                if (trim.equals("")) {
                                    remark = "无备注";
                                } else {
                                    remark = edt_remark.getText().toString().trim();
                                }
                            } else {
                                remark = trim;
                            }
                            showChoosePayDialog(remark);
                        }
                    }
                } else {
                    Toast.makeText(mCtx, "收获地址不能为空！", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * 显示支付对话框
     */
    private void showChoosePayDialog(String remark) {

        // Each submit tap builds a new pay dialog. Fresh goods from shop "2" call setVisibleLayout
        // and everything else setGoneLayout; the same pair is refused cash on delivery further
        // down.
        dyShareDialog = new DyPayDialog(mCtx);
        if (dyGoods.equals("dyFresh") && shopId.equals("2")) {
            dyShareDialog.setVisibleLayout();
        } else {
            dyShareDialog.setGoneLayout();
        }
        // Declared final so the pay callbacks below can capture it; a null or empty remark becomes
        // "无备注".
        final String finalRe;

        if (remark == null || remark.equals("")) {
            finalRe = "无备注";
        } else {
            finalRe = remark;
        }

        dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dyShareDialog.dismiss();
            }
        });
        dyShareDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One Message and Bundle are obtained per tap and filled by whichever Alipay or
                // WeChat callback answers; the cash-on-delivery branch makes its own.
                final Message ms = Message.obtain();
                final Bundle b1 = new Bundle();
                // Each button sends the kind's pay request with cart_id, order_id, a pay-type
                // literal, the remark, result, the mode and the chosen day and time. Literals
                // passed: Alipay "3" for cooked and "4" for market and fresh; WeChat "2" for all;
                // cash on delivery "4" for cooked and "3" for market and fresh shop "1".
                switch (v.getId()) {
                    case R.id.alipay:
                        if (dyGoods.equals("dyCooked")) {
                            // payStatus changes the cooked item status written into result, so the
                            // JSON is rebuilt before the request sends it.
                            payStatus = "3";
                            initStringCookedToJson();
                            new DyRequestCookedPayOrder(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn dyPayOrderReturn =
                                                (DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        // return_code "2" shows the re-login dialog and returns
                                        // before sendMessage, so no toast follows.
                                        if (dyPayOrderReturn.return_code.equals("2")) {
                                            showLoginOut();
                                            return;
                                        }
                                        // On status true the order string goes to the Alipay task;
                                        // the Message then leaves with what unset and is ignored,
                                        // and the outcome arrives later as SDK_PAY_FLAG.
                                        if (status) {
                                            payAsyncThread(dyPayOrderReturn.orderInfo);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);
                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "请求失败，请稍后再试");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, cart_id, order_id, "3", finalRe, result, peisong_type, date, time);
                        } else if (dyGoods.equals("dyMarket")) {
                            /*请求订单信息*/
                            new DyRequestPayOrder(mCtx, new DyRequestCallback() {
                                // Market pay mirrors the cooked one without rebuilding result,
                                // because the market JSON has no status field.
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestPayOrder.DyPayOrderReturn dyPayOrderReturn =
                                                (DyRequestPayOrder.DyPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        if (dyPayOrderReturn.return_code.equals("2")) {
                                            showLoginOut();
                                            return;
                                        }
                                        if (status) {
                                            payAsyncThread(dyPayOrderReturn.orderInfo);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);

                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "网络连接失败");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, cart_id, order_id, "4", finalRe, result, peisong_type, date, time);
                        } else if (dyGoods.equals("dyFresh")) {
                            // Fresh pay also sends shopId and four empty strings, and tests
                            // return_code for null before comparing it, unlike the cooked and
                            // market branches.
                            new DyRequestFreshPayOrder(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn dyPayOrderReturn =
                                                (DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        if (dyPayOrderReturn.return_code != null) {
                                            if (dyPayOrderReturn.return_code.equals("2")) {
                                                showLoginOut();
                                                return;
                                            }
                                        }
                                        if (status) {
                                            payAsyncThread(dyPayOrderReturn.orderInfo);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);
                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "网络连接失败");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, shopId, cart_id, order_id, "4", finalRe, result
                                    , "", "", "", "", peisong_type, date, time);
                        }
                        // The dialog closes as soon as the request is sent; the reply is handled
                        // by the callback and, for Alipay, later by the SDK_PAY_FLAG case.
                        dyShareDialog.dismiss();
                        break;
                    // WeChat uses the same requests with pay type "2"; a status true reply hands
                    // its weChatBean to payWechatAsyncThread, which closes this screen after
                    // sending.
                    case R.id.pay_wechat:
                        if (dyGoods.equals("dyCooked")) {
                            payStatus = "3";
                            /*转化商品信息为json文件*/
                            initStringCookedToJson();
                            /*微信下单操作*/
                            new DyRequestCookedPayOrder(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn dyPayOrderReturn =
                                                (DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        if (dyPayOrderReturn.return_code.equals("2")) {
                                            showLoginOut();
                                            return;
                                        }
                                        if (status) {
                                            payWechatAsyncThread(dyPayOrderReturn.weChatBean);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);
                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "请求失败，请稍后再试");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, cart_id, order_id, "2", finalRe, result, peisong_type, date, time);
                        } else if (dyGoods.equals("dyMarket")) {
                            /*请求订单信息*/
                            new DyRequestPayOrder(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestPayOrder.DyPayOrderReturn dyPayOrderReturn =
                                                (DyRequestPayOrder.DyPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        if (dyPayOrderReturn.return_code.equals("2")) {
                                            showLoginOut();
                                            return;
                                        }
                                        if (status) {
                                            payWechatAsyncThread(dyPayOrderReturn.weChatBean);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);

                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "未连接到后台，请稍后再试");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, cart_id, order_id, "2", finalRe, result, peisong_type, date, time);
                        } else if (dyGoods.equals("dyFresh")) {
                            new DyRequestFreshPayOrder(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object response) {
                                    if (response != null) {
                                        DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn dyPayOrderReturn =
                                                (DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn) response;
                                        Boolean status = dyPayOrderReturn.status;
                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                        if (dyPayOrderReturn.return_code != null) {
                                            if (dyPayOrderReturn.return_code.equals("2")) {
                                                showLoginOut();
                                                return;
                                            }
                                        }
                                        if (status) {
                                            payWechatAsyncThread(dyPayOrderReturn.weChatBean);
                                        } else {
                                            ms.what = REQUSET_PAY_NO;
                                            b1.putString("returnMsg", returnMsg);
                                            ms.setData(b1);
                                        }
                                    } else {
                                        ms.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                        b1.putString("err", "网络连接失败");
                                        ms.setData(b1);
                                    }
                                    mSwitchHandler.sendMessage(ms);
                                }
                            }, mEmployeeId, shopId, cart_id, order_id, "2", finalRe, result
                                    , "", "", "", "", peisong_type, date, time);
                        }
                        dyShareDialog.dismiss();
                        break;
                    // Cash on delivery asks for confirmation first; the pay dialog is dismissed
                    // right after the confirmation appears, and the request only goes out when the
                    // user presses 确定.
                    case R.id.pay_delivery:
                        final Message msg = Message.obtain();
                        final Bundle b = new Bundle();
                        if (dyGoods.equals("dyCooked")) {
                            // Cooked orders holding a goods_type 3 item (yuyueType 3) are refused;
                            // the return skips the dismiss, so the pay dialog stays open for
                            // another choice.
                            if (yuyueType == 3) {
                                DyToastUtils.showLong(mCtx, "该订单中有尾货商品，不支持货到付款，请选择其它支付方式");
                                return;
                            }
                            // Status "4" is written into result before the confirmation dialog, so
                            // pressing 取消 leaves result holding that status until another branch
                            // rebuilds it.
                            payStatus = "4";
                            /*转化商品信息为json文件*/
                            initStringCookedToJson();
                            new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认货到付款吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /*货到付款下单操作*/
                                    new DyRequestCookedPayOrder(mCtx, new DyRequestCallback() {
                                        @Override
                                        public void onFinished(Object response) {
                                            // These local msg and b shadow the outer ones; a
                                            // success here adds "cook"="cookDel" so the
                                            // REQUSET_PAY_OK case shows the cooked info dialog.
                                            Message msg = Message.obtain();
                                            Bundle b = new Bundle();
                                            if (response != null) {
                                                DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn dyPayOrderReturn =
                                                        (DyRequestCookedPayOrder.DyRequestCookedPayOrderReturn) response;
                                                Boolean status = dyPayOrderReturn.status;
                                                String returnMsg = dyPayOrderReturn.returnMsg;
                                                // The try blocks catch a failure such as a null
                                                // return_code, print it and still go on to the
                                                // status check.
                                                try {
                                                    if (dyPayOrderReturn.return_code.equals("2")) {
                                                        showLoginOut();
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (status) {
                                                        msg.what = REQUSET_PAY_OK;
                                                        b.putString("returnMsg", returnMsg);
                                                        b.putString("cook", "cookDel");
                                                        msg.setData(b);
                                                    } else {
                                                        msg.what = REQUSET_PAY_NO;
                                                        b.putString("returnMsg", returnMsg);
                                                        msg.setData(b);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                msg.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                                b.putString("err", "网络连接失败");
                                                msg.setData(b);
                                            }
                                            mSwitchHandler.sendMessage(msg);
                                        }
                                    }, mEmployeeId, cart_id, order_id, "4", finalRe, result, peisong_type, date, time);
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认货到付款吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Market cash on delivery sends pay type "3" and, on success,
                                    // REQUSET_PAY_OK without the "cook" key, so the handler goes
                                    // straight to the order list.
                                    if (dyGoods.equals("dyMarket")) {
                                        /*请求订单信息*/
                                        new DyRequestPayOrder(mCtx, new DyRequestCallback() {
                                            @Override
                                            public void onFinished(Object response) {
                                                if (response != null) {
                                                    DyRequestPayOrder.DyPayOrderReturn dyPayOrderReturn =
                                                            (DyRequestPayOrder.DyPayOrderReturn) response;
                                                    Boolean status = dyPayOrderReturn.status;
                                                    String returnMsg = dyPayOrderReturn.returnMsg;
                                                    try {
                                                        if (dyPayOrderReturn.return_code.equals("2")) {
                                                            showLoginOut();
                                                            return;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (status) {
                                                        msg.what = REQUSET_PAY_OK;
                                                        b.putString("returnMsg", returnMsg);
                                                        msg.setData(b);
                                                    } else {
                                                        msg.what = REQUSET_PAY_NO;
                                                        b.putString("returnMsg", returnMsg);
                                                        msg.setData(b);
                                                    }
                                                } else {
                                                    msg.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                                    b.putString("err", "网络连接失败");
                                                    msg.setData(b);
                                                }
                                                mSwitchHandler.sendMessage(msg);
                                            }
                                        }, mEmployeeId, cart_id, order_id, "3", finalRe, result, peisong_type, date, time);
                                    } else if (dyGoods.equals("dyFresh")) {
                                        // Only fresh shop "1" can pay on delivery; shop "2" gets a
                                        // toast and no request is sent.
                                        if (shopId.equals("1")) {
                                            new DyRequestFreshPayOrder(mCtx, new DyRequestCallback() {
                                                @Override
                                                public void onFinished(Object response) {
                                                    if (response != null) {
                                                        DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn dyPayOrderReturn =
                                                                (DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn) response;
                                                        Boolean status = dyPayOrderReturn.status;
                                                        String returnMsg = dyPayOrderReturn.returnMsg;
                                                        try {
                                                            if (dyPayOrderReturn.return_code.equals("2")) {
                                                                showLoginOut();
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (status) {
                                                            msg.what = REQUSET_PAY_OK;
                                                            b.putString("returnMsg", returnMsg);
                                                            msg.setData(b);
                                                        } else {
                                                            msg.what = REQUSET_PAY_NO;
                                                            b.putString("returnMsg", returnMsg);
                                                            msg.setData(b);
                                                        }
                                                    } else {
                                                        msg.what = REQUEST_PAY_HTTP_ERR_RETURN;
                                                        b.putString("err", "网络连接失败");
                                                        msg.setData(b);
                                                    }
                                                    mSwitchHandler.sendMessage(msg);
                                                }
                                            }, mEmployeeId, shopId, cart_id, order_id, "3", finalRe, result
                                                    , "", "", "", "", peisong_type, date, time);
                                        } else if (shopId.equals("2")) {
                                            DyToastUtils.showShort(mCtx, "暂不支持货到付款");
                                        }
                                    }
                                }
                            }).show();
                        }
                        dyShareDialog.dismiss();
                        break;
                }
            }
        });
    }

    // 微信 异步支付
    private void payWechatAsyncThread(final WeChatBean weChatBean) {
        // Runs on the calling thread with no worker: it copies the fields of the pay reply's
        // weChatBean into a PayReq, hands it to the WeChat client through api.sendReq and then
        // finishes this activity, so the payment result is not handled on this screen.
        Toast.makeText(mCtx, "获取订单中...", Toast.LENGTH_SHORT).show();

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = weChatBean.partnerid;
        req.prepayId = weChatBean.prepayid;
        req.nonceStr = weChatBean.noncestr;
        req.timeStamp = weChatBean.timestamp;
        //  myPackage 命名有问题 package关键字
        req.packageValue = weChatBean.myPackage;
        req.sign = weChatBean.sign;
        req.extData = "";
        api.sendReq(req);
        finish();
    }

    // 支付宝 异步支付
    private void payAsyncThread(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; true asks
        // the SDK to show its loading view. The result map is posted as SDK_PAY_FLAG, whose
        // handler case then confirms the payment with the server.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DyAddOrderActivity.this);
                // This local result shadows the JSON field of the same name.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                DyLogUtils.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mSwitchHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        // Fills name, phone and address from the user's default address, treating the string
        // "null" like a missing value. The shown address is area followed by addresss, so area "A"
        // and addresss "B" give "AB"; a missing area shows the placeholder that submit rejects.
        // return_code "2" opens the re-login dialog instead.
        new DyGetDefaultAddress(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object response) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (response != null) {
                    DyGetDefaultAddress.DyGetDefaultAddressReturn getUserInfoReturn = (DyGetDefaultAddress.DyGetDefaultAddressReturn) response;
                    if (getUserInfoReturn.return_code.equals("2")) {
                        showLoginOut();
                        return;
                    }
                    if (getUserInfoReturn.telephone != null && !getUserInfoReturn.telephone.equals("null")) {
                        user_phone.setText(getUserInfoReturn.telephone);
                    }
                    if (getUserInfoReturn.userName != null && !getUserInfoReturn.userName.equals("null")) {
                        tv_name.setText(getUserInfoReturn.userName);
                    }
                    area = getUserInfoReturn.area;
                    if (area != null) {
                        if (area.equals("null")) {
                            tv_address.setText("请填写楼号");
                        } else {
                            tv_address.setText(getUserInfoReturn.area + getUserInfoReturn.addresss);
                        }
                    } else {
                        tv_address.setText("请填写楼号");
                    }
                } else {
                    tv_address.setText("请填写楼号");
                    msg.what = USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN;
                    b.putString(MSG_KEY_ERR, "网络连接失败！");
                    msg.setData(b);
                }
                // On the success path what stays 0, so the handler drops this message.
                mSwitchHandler.sendMessage(msg);
            }
        }, mEmployeeId);
    }

    // 查看能不能货到付款
    public void getInfoList() {
        // Only cooked carts are scanned; a single item with goods_type 3 sets yuyueType to 3 and
        // nothing sets it back, so the flag holds for the life of the screen. Example: items with
        // types 2, 3 and 2 end with yuyueType 3.
        if (dyGoods.equals("dyCooked")) {
            for (int i = 0; i < goodsLists.size(); i++) {
                // 将key取出
                int key = goodsLists.keyAt(i);
                // 得到商品
                DyGoodsItem item = goodsLists.get(key);
                if (item.goods_type == 3) {
                    yuyueType = 3;
                }
            }
        }
    }

    @Override
    public void onNetChange() {
        // NetUtil.getNetworkState returning 0 shows the offline banner mTv; any other value hides
        // it.
        if (NetUtil.getNetworkState(this) == 0) {
            mTv.setVisibility(View.VISIBLE);
        } else {
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * Sticky, so an event posted while this subscriber was not registered is still delivered when
     * it registers; it runs on the main thread and overwrites what initUserInfo showed, and
     * tv_address is the text submit validates.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DyMessageEvent event) {
        tv_address.setText(event.et_area + event.tv_address);
        tv_name.setText(event.name);
        user_phone.setText(event.phone);
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate so the bus, the activity list and the
        // static listener list stop referring to this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clears the chosen time because the selectable times depend on the mode. Checking one box
        // unchecks the other and unchecking one checks the other; that setChecked call re-enters
        // this method for the other box, so peisong_type ends with the value the inner call wrote,
        // and getTime derives the mode from ziti itself.
        et_remark.setText("");
        if (buttonView == datang_peisong) {
            if (isChecked) { // 大唐配送
                peisong_type = "大唐配送";
                ziti.setChecked(false);
            } else {
                ziti.setChecked(true);
            }
        } else if (buttonView == ziti) {
            peisong_type = "自提";
            if (isChecked) { // 自提
                datang_peisong.setChecked(false);
            } else {
                datang_peisong.setChecked(true);
            }
        }
    }
}
