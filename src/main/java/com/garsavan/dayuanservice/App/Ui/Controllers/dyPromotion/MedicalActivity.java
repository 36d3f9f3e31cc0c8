/*
 * A checkout screen for a cart passed in through the intent extras: it turns the cart into a JSON
 * string, asks the server to create an order at once, and loads the order's lines and the user's
 * default address. The user fills in name, ID number, gender and phone, then pays through Alipay
 * or WeChat. Order creation stores order_id and cart_id, and the payment, status and cancel
 * requests reuse them. Every network callback and the Alipay worker thread report back through
 * mSwitchHandler. On success it clears the local cart table for the category and opens that
 * category's order list. Leaving the screen sends an order-cancel request.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestDelCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestGetCookedOrderPayStatus;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestAddFreshOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestFreshPayOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderDetail;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderStatus;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestDelGoodsOrder;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderStatus;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyGetDefaultAddress;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshOrderListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyAddressActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyMessageEvent;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyOrderListActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing netEventHandler lets the static NetBroadcastReceiver listener list call onNetChange
 * while this activity is registered.
 */
public class MedicalActivity extends Activity implements NetBroadcastReceiver.netEventHandler {

    /**
     * String keys for the Bundles attached to handler messages; a sender and its handler case must
     * use the same key.
     */
    static final String HOME_UPADTE_RETURN_CODE = "return_code";
    static final String MSG_KEY_ERR = "errMsg";
    static final String ORDER_FAIL = "order_fail";
    /**
     * Message codes that mSwitchHandler switches on; only their distinctness matters, and a
     * message left with code 0 falls through to the default case.
     */
    static final int ORDER_MSG_FAIL = 1680;
    static final int ORDER_MSG_OK = 1664;
    static final String ORDER_SUCCESS = "order_success";
    static final int REQUEST_PAY_HTTP_ERR_RETURN = 1824;
    static final int REQUSET_PAY_NO = 1808;
    static final int REQUSET_PAY_OK = 1792;
    static final int SDK_PAY_FLAG = 768;
    static final int SUGGESTION_MSG_ERRO = 1840;
    /**
     * Sent by initUserInfo when the address request gets no response; mSwitchHandler has no case
     * for it, so it ends in the default branch.
     */
    static final int USERINFOCONFIG_MSG_GETUSERINFO_ERR_HTTP_REQUEST_RETURN = 1648;
    /**
     * The same id registers the WeChat API in onCreate and is stamped into each PayReq, so both
     * must agree.
     */
    private static final String APP_ID = "wx_app_id_placeholder";

    Context mCtx = null;
    /**
     * Read from shared preferences in onCreate and sent as the user identity with every request on
     * this screen.
     */
    String mEmployeeId = "";
    LinearLayout jump_address_layout;
    EditText edt_remark,telephone,shenfenzheng;
    TextView textView36,textView50;
    RelativeLayout package_layout;
    TextView tv_name,tv_address,user_phone,sex;
    MyListView order_listView;
    DyAddOrderAdapter dyOrderAdapter;
    /**
     * Cart JSON built by initStringFreshToJson; it is sent both when the order is created and
     * again with the payment request.
     */
    String result = "";
    /**
     * Cart items from the "goodsList" extra; only goods_id, goods_count and goods_price_new are
     * read from each.
     */
    SparseArray<DyGoodsItem> goodsLists;
    /**
     * Total price as the string received in the extras; it is shown as is and copied unchanged
     * into the JSON.
     */
    String priceTotal1;
    /**
     * Category tag from the extras; only "dyCooked", "dyMarket" and "dyFresh" are matched, and any
     * other value takes none of the category branches.
     */
    String dyGoods;
    /**
     * Within the "dyFresh" category, "1" selects DyFreshHelper and "2" selects DyMedicalHelper for
     * clearing the cart and for the order-list extra.
     */
    String shopId;
    /**
     * cart_id and order_id stay empty until order creation succeeds, so a cancel or payment sent
     * before that carries empty ids.
     */
    String cart_id = "";
    String order_id = "";
    String return_msg = "";
    String area;
    private IWXAPI api;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during field setup. Network callbacks and the Alipay thread can therefore touch views
     * only through the messages handled here.
     */
    @SuppressLint("HandlerLeak")
    Handler mSwitchHandler = new Handler() {
        public void handleMessage(Message msg) {
            String ret;
            Bundle data;
            switch (msg.what) {
                case ORDER_MSG_OK:
                    // Shows the cancel-result text for ORDER_MSG_OK or the failure text for
                    // ORDER_MSG_FAIL as a long toast.
                    ret = msg.getData().getString(ORDER_SUCCESS);
                    DyToastUtils.showLong(mCtx, ret);
                    break;
                case ORDER_MSG_FAIL:
                    ret = msg.getData().getString(ORDER_FAIL);
                    DyToastUtils.showLong(mCtx, ret);
                    break;
                // Payment-complete branch. It first empties the local cart table for the current
                // category, then either shows a dialog or jumps to the matching order list.
                case REQUSET_PAY_OK:
                    /*
                      清空数据
                     */
                    if (dyGoods.equals("dyCooked")) {
                        /* 熟食类别 */
                        DyCookedHelper.getInstance(mCtx).deleteAllCook();
                    } else if (dyGoods.equals("dyMarket")) {
                        /* 超市类别 */
                        DyGoodsHelper.getInstance(mCtx).deleteAll();
                    } else if (dyGoods.equals("dyFresh")) {
                        // Fresh orders clear a different table per shop. A shopId other than "1"
                        // or "2" clears nothing.
                        if(shopId.equals("2")){
                            DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                        } else if(shopId.equals("1")) {
                            /* 生鲜类别 */
                            DyFreshHelper.getInstance(mCtx).deleteAllCook();
                        }

                    }
                    /*
                        成功返回订单列表
                     */
                    data = msg.getData();
                    // getString returns null for an absent key, so the null check must come first.
                    // The "cookDel" marker routes to a dialog that opens the cooked-food list only
                    // after the user taps the button.
                    if (data.getString("cook") != null && data.getString("cook").equals("cookDel")) {
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(getString(R.string.orderInfo))
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mCtx, DyCookListActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();

                    } else {
                        // Picks the order list for the category. Fresh orders pass shopId along so
                        // the list opens on the same shop.
                        Intent intent = new Intent();
                        if (dyGoods.equals("dyCooked")) {
                            intent.setClass(mCtx, DyCookListActivity.class);
                        } else if (dyGoods.equals("dyMarket")) {
                            intent.setClass(mCtx, DyOrderListActivity.class);
                        } else if (dyGoods.equals("dyFresh")) {
                            if(shopId.equals("2")){
                                DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                                intent.setClass(mCtx, DyFreshOrderListActivity.class);
                                intent.putExtra("shopId","2");
                            } else if(shopId.equals("1")) {
                                /* 生鲜类别 */
                                intent.setClass(mCtx, DyFreshOrderListActivity.class);
                                intent.putExtra("shopId","1");
                            }
                        }
                        // Finishing after the start keeps this checkout, whose order is already
                        // placed, out of the back stack.
                        startActivity(intent);
                        finish();
                        DyToastUtils.showLong(mCtx, "下单成功！");
                    }
                    break;
                // Order creation failed. A return_code of "2" clears the stored login and returns
                // to the start screen. Any other code, including the "" sent when no response
                // arrived, shows the message and closes this screen.
                case SUGGESTION_MSG_ERRO:
                    data = msg.getData();
                    String return_code = data.getString("return_code");
                    String oderinfo = data.getString(SUB_ERRO);
                    if (return_code.equals("2")) {
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(oderinfo)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing EmployeeId and user_password forces a fresh
                                        // login; this activity itself is not finished here.
                                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(oderinfo)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                    break;
                // The payment request got no response object; the toast shows the text stored
                // under "err".
                case REQUEST_PAY_HTTP_ERR_RETURN:
                    data = msg.getData();
                    ret = data.getString("err");
                    DyToastUtils.showLong(mCtx, ret);
                    break;
                // The server refused the payment request; its returnMsg is shown as is.
                case REQUSET_PAY_NO:
                    data = msg.getData();
                    ret = data.getString("returnMsg");
                    DyToastUtils.showLong(mCtx, ret);
                    break;
                // Posted by payAsyncThread with the raw Map returned by PayTask.payV2, which
                // PayResult wraps.
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();

                    // A successful SDK status does not clear the cart directly. The server is
                    // first asked for the order's pay status through the request class that
                    // matches dyGoods, and the cart is cleared only if that check reports success.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (dyGoods.equals("dyCooked")) {
                            // Cooked-food status lookup needs only the employee id and order id;
                            // fresh orders below also send shopId.
                            new DyRequestGetCookedOrderPayStatus(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    if (obj != null) {
                                        DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun dy = (DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun)obj;
                                        // A true status clears the cooked cart and opens the
                                        // cooked list. A false status or a missing response only
                                        // shows a toast and leaves this screen open.
                                        if (dy.status) {
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            DyCookedHelper.getInstance(mCtx).deleteAllCook();
                                            startActivity(new Intent(mCtx, DyCookListActivity.class));
                                            finish();
                                        } else {
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, order_id);
                        } else if (dyGoods.equals("dyMarket")) {
                            new DyRequestGetOrderStatus(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    if (obj != null) {
                                        DyRequestGetOrderStatus.DyGetOrderStatusRetrun dy = (DyRequestGetOrderStatus.DyGetOrderStatusRetrun)obj;
                                        if (dy.status) {
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            DyGoodsHelper.getInstance(mCtx).deleteAll();
                                            startActivity(new Intent(mCtx, DyOrderListActivity.class));
                                            finish();
                                        } else {
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, order_id);
                        } else if (dyGoods.equals("dyFresh")) {
                            // Fresh-order status check; on success shopId picks both the list
                            // extra and the table to clear, as in the REQUSET_PAY_OK branch.
                            new DyRequestGetFreshOrderStatus(mCtx, new DyRequestCallback() {
                                @Override
                                public void onFinished(Object obj) {
                                    if (obj != null) {
                                        DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun dy = (DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun)obj;
                                        if (dy.status) {
                                            DyToastUtils.showShort(mCtx, "支付成功");
                                            Intent intent = new Intent();
                                            if (shopId.equals("1")) {
                                                intent.setClass(mCtx, DyFreshOrderListActivity.class);
                                                intent.putExtra("shopId", "1");
                                                DyFreshHelper.getInstance(mCtx).deleteAllCook();
                                            } else if (shopId.equals("2")) {
                                                intent.setClass(mCtx, DyFreshOrderListActivity.class);
                                                intent.putExtra("shopId", "2");
                                                DyMedicalHelper.getInstance(mCtx).deleteAllCook();
                                            }
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            DyToastUtils.showShort(mCtx, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
                                        }
                                    } else {
                                        DyToastUtils.showLong(mCtx, "请求支付状态失败，请在订单列表查看");
                                    }
                                }
                            }, mEmployeeId, shopId, order_id);
                        }
                    } else {
                        // Any SDK status other than the one tested above shows a toast and keeps
                        // the screen open, so the user can choose a payment method again.
                        DyToastUtils.showShort(mCtx, "访问后台数据异常，请联系管理员！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Payment-method dialog, rebuilt on every submit by showChoosePayDialog.
     */
    DyPayDialog dyShareDialog;
    /**
     * Bottom sheet holding the gender picker, built once by initPickView and reused for every
     * selection.
     */
    private Dialog dialog;
    /**
     * Picker entries built in onCreate from the id and name arrays; the picker's selected index is
     * looked up in this list.
     */
    private List<PickerBean> listSex;
    private static final String SUB_ERRO = "erro_msg";
    private PickerScrollView pickerscrollview;
    private Button btn_ok;
    /**
     * Marks which picker opened the dialog; only 0, the gender picker, is ever set or handled.
     */
    private int mChooseType = 0;
    private TextView mTv;
    /**
     * Parallel arrays: name[i] is paired with id[i] to form each PickerBean.
     */
    private String[] id,name;
    /**
     * Shared by the gender TextView and the picker's confirm button. Tapping gender opens the
     * picker; confirming copies the selected label into the gender field and closes the dialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.sex:
                    mChooseType = 0;
                    initSexData();
                    break;
                case R.id.btn_submit:
                    switch (mChooseType){
                        case 0:
                            // getSelected indexes the same listSex that was given to the picker in
                            // onCreate, so the index points into this list.
                            sex.setText(listSex.get(pickerscrollview.getSelected()).getShowContent());
                            break;
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Requires extras "goodsList", "priceTotal", "dyGoods" and "shopId". The cart and total must
     * be read before initStringFreshToJson builds result, and result must exist before
     * requestAddFreshOrder sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_medical);
        // Creates and registers the WeChat API object that payWechatAsyncThread later uses to send
        // the pay request.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        // Each of these registrations (SysApplication, NetBroadcastReceiver listeners, EventBus)
        // is undone in onDestroy.
        SysApplication.getInstance().addActivity(this);
        mTv = (TextView)findViewById(R.id.textView_net);
        NetBroadcastReceiver.mListeners.add(this);
        // Registering a sticky subscriber delivers the last posted DyMessageEvent at once, so an
        // address chosen earlier can appear right away.
        EventBus.getDefault().register(this);
        mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
        goodsLists = getIntent().getExtras().getSparseParcelableArray("goodsList");
        Bundle b = getIntent().getExtras();
        priceTotal1 = b.getString("priceTotal");
        package_layout = (RelativeLayout)findViewById(R.id.package_layout);
        tv_address = (TextView)findViewById(R.id.edit_myaddress);
        edt_remark = (EditText)findViewById(R.id.edk);
        telephone = (EditText)findViewById(R.id.telephone);
        sex = (TextView)findViewById(R.id.sex);
        shenfenzheng = (EditText)findViewById(R.id.shenfenzheng);
        textView36 = (TextView)findViewById(R.id.textView36);
        textView50 = (TextView)findViewById(R.id.textView50);
        jump_address_layout = (LinearLayout)findViewById(R.id.jump_address_layout);
        user_phone = (TextView)findViewById(R.id.user_phone);
        tv_name = (TextView)findViewById(R.id.address_employed);
        dyGoods = b.getString("dyGoods");
        // Stores the category and, below, the shop id in shared preferences under the same keys as
        // the extras.
        DyUtility.saveSharedPreferencesString("dyGoods",dyGoods,mCtx);
        /*
            字符串拼装成Json对象
         */
        initStringFreshToJson();
        // shopId is read here, after the JSON is built but before the order request that needs it.
        shopId = b.getString("shopId");
        DyUtility.saveSharedPreferencesString("shopId",shopId,mCtx);
        /*
            生成订单
         */
        requestAddFreshOrder(shopId);

        // The default-address request runs alongside order creation; their callbacks may arrive in
        // either order.
        initUserInfo();

        // The chosen address does not come back as an activity result; it arrives through EventBus
        // in onMessageEvent.
        jump_address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, DyAddressActivity.class);
                startActivity(intent);
            }
        });
        // initPickView assigns pickerscrollview and btn_ok, so it must run before setData and the
        // listener calls below.
        initPickView();
        listSex = new ArrayList<PickerBean>();
        id = new String[]{"1", "2"};
        name = new String[]{"男", "女"};
        for (int i=0;i<name.length;i++){
            listSex.add(new PickerBean(name[i],id[i]));
        }
        pickerscrollview.setData(listSex);

        btn_ok.setOnClickListener(onClickListener);
        sex.setOnClickListener(onClickListener);

        // The submit and back buttons are wired last, after every view they read has been found.
        initSubmitOrder();
        backAndDelOrder();
    }
    /*
        初始化自制PickerView
     */
    private void initPickView() {
        // Builds the picker dialog from dy_picker_layout and keeps references to its scroll view
        // and confirm button in fields.
        dialog = new Dialog(this,R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dy_picker_layout, null);
        pickerscrollview = (PickerScrollView)dialogView.findViewById(R.id.pickerscrollview);
        btn_ok= (Button) dialogView.findViewById(R.id.btn_submit);

        Window window = dialog.getWindow();
        // 对话框显示在底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Removing the decor padding and using MATCH_PARENT width makes the sheet span the full
        // screen width at the bottom.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialog.setContentView(dialogView);
    }

    private void initSexData() {
        // Resets the picker to the first entry each time it opens, so an earlier choice is not
        // pre-selected.
        pickerscrollview.setSelected(0);
        dialog.show();
    }
    /*
        提交订单
     */
    private void initSubmitOrder() {
        // Shows the total received in the extras and wires the submit button, which checks inputs
        // before opening the payment choice.
        TextView tv_total = (TextView)findViewById(R.id.tv_priceTotal);
        tv_total.setText(priceTotal1);
        Button btn_sumbit_order = (Button) findViewById(R.id.btn_sumbit_order);
        btn_sumbit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String et = tv_address.getText().toString();
                // Rejects an empty address and the placeholder that initUserInfo sets when no
                // address is known.
                if(et.equals("") || et.equals("请填写楼号")){
                    Toast.makeText(mCtx,"收获地址不能为空！",Toast.LENGTH_LONG).show();
                }else{
                    // The text of edt_remark is sent as the name. Fields are checked in the order
                    // name, ID, gender, phone, and only the first empty one produces a toast. Only
                    // emptiness is checked, not format.
                    String name = edt_remark.getText().toString();
                    String shenfen = shenfenzheng.getText().toString();
                    String gender = sex.getText().toString();
                    String tel = telephone.getText().toString();
                    if(name.equals("")){
                        DyToastUtils.showShort(mCtx,"姓名不能为空！");
                    }else if(shenfen.equals("")){
                        DyToastUtils.showShort(mCtx,"身份证不能为空！");
                    }else if(gender.equals("")){
                        DyToastUtils.showShort(mCtx,"性别不能为空！");
                    }else if(tel.equals("")){
                        DyToastUtils.showShort(mCtx,"手机号不能为空！");
                    }else{
                        // Passing "" as the remark makes showChoosePayDialog fall back to "无备注".
                        showChoosePayDialog("",shenfen,name,tel,gender);
                    }


                }


            }
        });
    }

    /**
     * For two items the result is
     * {"priceTotal":"…","goodsList":[{"goods_id":…,"goods_count":…,"goods_price_new":…},{…}]}.
     * valueAt walks the SparseArray in ascending key order. An empty cart gives an empty goodsList
     * array.
     */
    private void initStringFreshToJson() {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            for (int i=0; i < goodsLists.size(); i++) {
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
            // On Android, putting a null value removes the key, so a missing priceTotal1 leaves
            // the field out of the JSON.
            object.put("priceTotal",priceTotal1);
            object.put("goodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = object.toString();
    }
    /*
        生成订单
     */
    private void requestAddFreshOrder(String shopId) {
        // Constructing the request object issues the call; results come back through onFinished,
        // which sends to the handler.
        DyRequestAddFreshOrder dyRequestAddGoodsOrder = new DyRequestAddFreshOrder(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                // On the success path no code is set, so the message sent at the end reaches the
                // handler's default branch and does nothing.
                Message msg = new Message();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyRequestAddFreshOrder.DyRequestAddFreshOrderReturn dyAddGoodsOrderReturn = (DyRequestAddFreshOrder.DyRequestAddFreshOrderReturn)obj;
                    Log.i("DyRequestAddGoodsOrder","return SM:" + dyAddGoodsOrderReturn.order_id + dyAddGoodsOrderReturn.success +
                            dyAddGoodsOrderReturn.cart_id + dyAddGoodsOrderReturn.returnMsg);
                    if(dyAddGoodsOrderReturn.success){

                        // The ids stored here are the ones later sent by the payment, status and
                        // cancel requests.
                        cart_id =  dyAddGoodsOrderReturn.cart_id;
                        order_id = dyAddGoodsOrderReturn.order_id;
                        initFreshOrderDeTail(order_id);

                    } else {
                        return_msg = dyAddGoodsOrderReturn.returnMsg;
                        msg.what = SUGGESTION_MSG_ERRO;
                        b.putString(SUB_ERRO, return_msg);
                        String return_code = dyAddGoodsOrderReturn.return_code;
                        b.putString("return_code", return_code);

                        msg.setData(b);
                    }
                } else {
                    // With no response, return_code is "" so the handler takes the non-logout
                    // branch and closes the screen after the dialog.
                    msg.what = SUGGESTION_MSG_ERRO;
                    b.putString(SUB_ERRO, "请求数据返回失败！");
                    b.putString("return_code", "");
                    msg.setData(b);
                }
                mSwitchHandler.sendMessage(msg);
            }
        },mEmployeeId,shopId,result);

    }
    /*
        初始化订单详情
     */
    private void initFreshOrderDeTail(String order_id) {
        // Looks up the created order and fills the list from its cartList; it passes the shopId
        // field, while order_id comes from the parameter.
        DyRequestGetFreshOrderDetail dyRequestGetOrderDetail = new DyRequestGetFreshOrderDetail(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                if(obj != null){
                    DyRequestGetFreshOrderDetail.DyRequestGetFreshOrderDetailReturn dyGetOrderDetailReturn = (DyRequestGetFreshOrderDetail.DyRequestGetFreshOrderDetailReturn)obj;
                    initOderList(dyGetOrderDetailReturn.cartList,0);

                } else {
                    // Detail lookup failed: the handler shows the text stored under ORDER_FAIL as
                    // a toast.
                    Message message = Message.obtain();
                    message.obj = "请求数据失败";
                    message.what = ORDER_MSG_FAIL;
                    Bundle data = new Bundle();
                    data.putString(ORDER_FAIL, "请求数据失败");
                    message.setData(data);
                    mSwitchHandler.sendMessage(message);
                }
            }
        },mEmployeeId,shopId, order_id);

    }
    /*
        删除订单
      */
    private void backAndDelOrder() {
        // Cooked orders are cancelled with DyRequestDelCookedFoodsOrder, and every other category
        // with DyRequestDelGoodsOrder. Both send the employee, order and cart ids, and the screen
        // finishes right after sending without waiting for the reply.
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dyGoods.equals("dyCooked")) {
                    DyRequestDelCookedFoodsOrder dyRequestAddGoodsOrder = new DyRequestDelCookedFoodsOrder(mCtx, new DyRequestCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            if (obj != null) {
                                DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun dyDelGoodsOrderRetrun = (DyRequestDelCookedFoodsOrder.DyDelCookedFoodsOrderRetrun)obj;
                                // A cancel counts as done when the reply carries a non-empty
                                // employeeId. Otherwise the message keeps code 0 and the handler
                                // ignores it.
                                if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                    msg.what = ORDER_MSG_OK;
                                    data.putString(ORDER_SUCCESS, "订单已取消");
                                    msg.setData(data);
                                }

                            } else {
                                msg.what = ORDER_MSG_FAIL;
                                data.putString(ORDER_FAIL, "订单取消失败！");
                                msg.setData(data);
                            }
                            mSwitchHandler.sendMessage(msg);
                        }
                    },mEmployeeId,order_id,cart_id);
                    // The callback can still fire after finish; its toast goes through the handler
                    // using the stored context.
                    finish();
                } else {
                    DyRequestDelGoodsOrder dyRequestAddGoodsOrder = new DyRequestDelGoodsOrder(mCtx, new DyRequestCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            if (obj != null) {
                                DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun dyDelGoodsOrderRetrun = (DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun)obj;
                                if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                                    msg.what = ORDER_MSG_OK;
                                    data.putString(ORDER_SUCCESS, "订单已取消");
                                    msg.setData(data);
                                }

                            } else {
                                msg.what = ORDER_MSG_FAIL;
                                data.putString(ORDER_FAIL, "订单取消失败！");
                                msg.setData(data);
                            }
                            mSwitchHandler.sendMessage(msg);
                        }
                    },mEmployeeId,order_id,cart_id);
                    finish();
                }
            }
        });
    }

    // 返回键按下时取消订单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) sends a cancel, so holding the key does not
        // send more. This path always uses DyRequestDelGoodsOrder, whatever dyGoods is.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DyRequestDelGoodsOrder dyRequestAddGoodsOrder = new DyRequestDelGoodsOrder(mCtx, new DyRequestCallback() {
                @Override
                public void onFinished(Object obj) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    if (obj != null) {
                        DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun dyDelGoodsOrderRetrun = (DyRequestDelGoodsOrder.DyDelGoodsOrderRetrun)obj;
                        if (!dyDelGoodsOrderRetrun.employeeId.isEmpty()) {
                            msg.what = ORDER_MSG_OK;
                            data.putString(ORDER_SUCCESS, "订单已取消");
                            msg.setData(data);
                        }

                    } else {
                        msg.what = ORDER_MSG_FAIL;
                        data.putString(ORDER_FAIL, "订单取消失败！");
                        msg.setData(data);
                    }
                    mSwitchHandler.sendMessage(msg);
                }
            },mEmployeeId,order_id,cart_id);
        }
        // The call to super keeps the default back handling, which closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when a request returns return_code "2". On confirm it turns the tagAlias flag off,
     * resets the JPush alias, clears the stored login and opens the start screen.
     */
    private void showLoginOut() {
        new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("您的账号在另一设备登录，请重新登陆")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        DyUtility.saveSharedPreferencesBoolean("tagAlias", false, mCtx);
                        JPushInterface.setAlias(mCtx.getApplicationContext(), "", null);
                        DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
                        DyUtility.clearSharedPreferencesString("user_password", mCtx);
                        mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
                    }
                }).show();
    }
        /*
        初始化订单列表
     */
    private void initOderList(ArrayList<DyGoodsItem> cartList,int type) {
        // A new adapter is built on each call; type is handed to the adapter unchanged (0 from the
        // order-detail path).
        dyOrderAdapter = new DyAddOrderAdapter(this);
        dyOrderAdapter.setDataList(cartList,type);
        order_listView = (MyListView)findViewById(R.id.orderListView);
        order_listView.setAdapter(dyOrderAdapter);
    }

    /**
     * Runs on the thread that calls it and only sends the request. The prepay fields come straight
     * from the server's WeChatBean, and the screen finishes as soon as the request is sent, so no
     * WeChat result is handled here.
     */
    private void payWechatAsyncThread(WeChatBean weChatBean) {

        Toast.makeText(mCtx,"获取订单中...",Toast.LENGTH_SHORT).show();
        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.partnerId = weChatBean.partnerid;
        request.prepayId = weChatBean.prepayid;
        request.nonceStr = weChatBean.noncestr;
        request.timeStamp = weChatBean.timestamp;
        request.packageValue = weChatBean.myPackage;
        request.sign = weChatBean.sign;
        request.extData	= "";
        api.sendReq(request);
        finish();
    }
    /*
        选择支付方式
     */
    private void showChoosePayDialog(String str, final String shenfen, final String name, final String tel, final String sex) {
        // The dialog is shown with some layouts made visible and the guo layout hidden; str is the
        // order remark.
        dyShareDialog = new DyPayDialog(mCtx);
        dyShareDialog.setVisibleLayout();
        dyShareDialog.setGoneGuoLayout();
        /*
            订单备注
         */
        final String finalRe;
        // A null or empty remark is replaced by the default text, so the server always receives
        // some remark.
        if(str == null || str.equals("")){
            finalRe = "无备注";
        } else {
            finalRe = str;
        }
        dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dyShareDialog.dismiss();

            }
        });
        // Both payment buttons send the same DyRequestFreshPayOrder fields (ids, remark, cart
        // JSON, buyer details) and differ only in the pay-type argument, "4" or "2".
        dyShareDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callbacks fill in ms and b1, so they are final here. When payment starts, ms
                // keeps code 0 and the send at the end is ignored.
                final Message ms = Message.obtain();
                final Bundle b1 = new Bundle();
                switch (v.getId()) {
                    //支付宝支付
                    case R.id.alipay:
                        DyRequestFreshPayOrder dyRequestPayOrder = new DyRequestFreshPayOrder(mCtx,new DyRequestCallback() {

                            @Override
                            public void onFinished(Object obj) {
                                if (obj != null) {
                                    DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn dyPayOrderReturn = (DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn)obj;

                                    Boolean status = dyPayOrderReturn.status;
                                    String returnMsg = dyPayOrderReturn.returnMsg;

                                    // A return_code of "2" goes straight to the logout dialog and
                                    // returns before any handler message is sent.
                                    if(dyPayOrderReturn.return_code != null && dyPayOrderReturn.return_code.equals("2")){
                                        showLoginOut();

                                        return;
                                    }
                                    if(status){
                                        // A true status starts the Alipay SDK with the signed
                                        // orderInfo from the server.
                                        payAsyncThread(dyPayOrderReturn.orderInfo);
                                    } else {
                                        ms.what = REQUSET_PAY_NO;
                                        b1.putString("returnMsg",returnMsg);
                                        ms.setData(b1);
                                    }

                                } else {
                                    ms.what	= REQUEST_PAY_HTTP_ERR_RETURN;
                                    b1.putString("err", "网络连接失败");
                                    ms.setData(b1);
                                }
                                mSwitchHandler.sendMessage(ms);
                            }
                        },mEmployeeId,shopId,cart_id,order_id,"4",finalRe,result,shenfen,name,tel,sex,"","","");
                        // The dialog closes as soon as the request is sent, before the reply
                        // arrives.
                        dyShareDialog.dismiss();
                        break;
                    //微信支付
                    case R.id.pay_wechat:
                        DyRequestFreshPayOrder dyRequestPayOrder1 = new DyRequestFreshPayOrder(mCtx,new DyRequestCallback() {

                            @Override
                            public void onFinished(Object obj) {
                                if (obj != null) {
                                    DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn dyPayOrderReturn = (DyRequestFreshPayOrder.DyRequestFreshPayOrderReturn)obj;

                                    Boolean status = dyPayOrderReturn.status;
                                    String returnMsg = dyPayOrderReturn.returnMsg;
                                    if(dyPayOrderReturn.return_code != null && dyPayOrderReturn.return_code.equals("2")){
                                        showLoginOut();

                                        return;
                                    }
                                    if(status){
                                        // A true status hands the server's WeChat prepay data to
                                        // payWechatAsyncThread, which finishes this screen.
                                        payWechatAsyncThread(dyPayOrderReturn.weChatBean);
                                    } else {
                                        ms.what = REQUSET_PAY_NO;
                                        b1.putString("returnMsg",returnMsg);
                                        ms.setData(b1);
                                    }

                                } else {
                                    ms.what	= REQUEST_PAY_HTTP_ERR_RETURN;
                                    b1.putString("err", "网络连接失败");
                                    ms.setData(b1);
                                }
                                mSwitchHandler.sendMessage(ms);
                            }
                        },mEmployeeId,shopId,cart_id,order_id,"2",finalRe,result,shenfen,name,tel,sex,"","","");
                        dyShareDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * payV2 blocks until the payment ends, so it runs on a new thread. The result map is passed
     * back to the main thread as an SDK_PAY_FLAG message.
     */
    private void payAsyncThread(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MedicalActivity.this);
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

    /*
    获取默认地址
 */
    private void initUserInfo() {
        // Fills name, phone and address from the default address. A return_code of "2" triggers
        // the logout dialog. String fields equal to "null" count as missing. Any path without an
        // area shows the placeholder, which the submit check rejects.
        DyGetDefaultAddress dyGetUserInfo = new DyGetDefaultAddress(mCtx, new DyRequestCallback() {
            @Override
            public void onFinished(Object obj) {
                Message msg = new Message();
                Bundle b = new Bundle();
                if (obj != null) {
                    DyGetDefaultAddress.DyGetDefaultAddressReturn getUserInfoReturn = (DyGetDefaultAddress.DyGetDefaultAddressReturn)obj;
                    if(getUserInfoReturn.return_code.equals("2")){
                        showLoginOut();
                        return;
                    }
                    // Phone and name are left untouched when absent, so a value already set by
                    // onMessageEvent stays.
                    if(getUserInfoReturn.telephone != null && !getUserInfoReturn.telephone.equals("null")){
                        user_phone.setText(getUserInfoReturn.telephone);
                    }
                    if(getUserInfoReturn.userName != null && !getUserInfoReturn.userName.equals("null")){
                        tv_name.setText(getUserInfoReturn.userName);
                    }
                    // The shown address joins area and addresss with no separator: an area "A" and
                    // addresss "12" show as "A12".
                    area = getUserInfoReturn.area;
                    if(area != null) {
                        if(area.equals("null")){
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
                mSwitchHandler.sendMessage(msg);
            }
        },mEmployeeId);

    }
    @Override
    public void onNetChange() {
        // A state of 0 shows the textView_net banner; any other state hides it.
        if (NetUtil.getNetworkState(this) == 0) {
            // 无网络
            mTv.setVisibility(View.VISIBLE);
        } else {
            //Network connection;
            mTv.setVisibility(View.GONE);
        }
    }
    /**
     * 收到地址信息事件后更新显示
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DyMessageEvent event) {
        // Overwrites address, name and phone with the event values. Since this and initUserInfo
        // both set these views, whichever arrives last is what gets shown.
        tv_address.setText(event.et_area + event.tv_address);
        tv_name.setText(event.name);
        user_phone.setText(event.phone);
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate, so EventBus and the static listener
        // list stop holding and calling this destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SysApplication.getInstance().removeActivity(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
