/*
 * Drives DyAddOrderActivity, the checkout, through Robolectric against the test server for market,
 * cooked-food and fresh carts, then follows each pay choice to its outcome. Carts come either from
 * the market screen through MarketJobsTest's helpers or straight from checkout(), which packs the
 * extras the shop screens send. open() waits until the server's order lines and the address show,
 * submit() picks a delivery time and presses submit to reach the pay sheet, and pay() taps one of
 * the sheet's options. The server's stock, orders and clock are read or set directly, and
 * lastOrder() takes the newest order. The WeChat test registers a WeChat package, shadows the
 * SDK's signature check and delivers WeChat's answers to WXPayEntryActivity through the SDK's own
 * message call.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import static com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketJobsTest.confirm;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketJobsTest.openMarket;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketJobsTest.tapRow;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketJobsTest.text;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshOrderListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyMarketOrderActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;
import com.garsavan.dayuanservice.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import dyserver.Json;
import dyserver.Orders;

/**
 * Checkout of market, cooked and fresh carts, and the WeChat pay result. The WeChat SDK's classes
 * (Java 7 class files without stack map frames) only load on this JVM through Robolectric's instrumentation
 * (robolectric.properties).
 */
public class CheckoutJobsTest extends ServerTestBase {

    /**
     * Old and new price are the same, so no discount enters the totals. The type is passed through
     * unchanged; the tests use 3 for a clearance item and 11 for shop 2's goods.
     */
    static DyGoodsItem goods(int id, double price, int count, int type) {
        DyGoodsItem g = new DyGoodsItem();
        g.goods_id = id;
        g.goods_price_new = price;
        g.goods_price_old = price;
        g.goods_count = count;
        g.goods_type = type;
        return g;
    }

    /** The checkout as the shops' carts start it (cooked: DyCookedFoodActivity, fresh: DyFreshActivity / DyFreshContentsActivity). */
    static Intent checkout(String kind, String shopId, DyGoodsItem... cart) {
        // Keyed by goods id, so two items with the same id keep only the last one.
        SparseArray<DyGoodsItem> list = new SparseArray<>();
        double total = 0;
        for (DyGoodsItem g : cart) {
            list.put(g.goods_id, g);
            // The total is the sum of price times count: goods(101, 15, 2, 1) and goods(102, 10,
            // 1, 1) give 40, sent as "40.00".
            total += g.goods_price_new * g.goods_count;
        }
        Bundle b = new Bundle();
        b.putSparseParcelableArray("goodsList", list);
        b.putString("priceTotal", String.format("%.2f", total));
        b.putString("dyGoods", kind);
        // Only the cooked kind carries payTotal; the other kinds carry shopId when one is given,
        // and the market passes none.
        if (kind.equals("dyCooked")) {
            b.putString("payTotal", String.format("%.2f", total));
        } else if (shopId != null) {
            b.putString("shopId", shopId);
        }
        return new Intent(RuntimeEnvironment.getApplication(), DyAddOrderActivity.class).putExtras(b);
    }

    /** Opens the checkout; the server has made the order and its lines show. */
    static DyAddOrderActivity open(Intent checkout, int lines) {
        // Calls the base class's open, not this method of the same name.
        DyAddOrderActivity page = (DyAddOrderActivity) ServerTestBase.open(checkout);
        ListView list = (ListView) page.findViewById(R.id.orderListView);
        // Waits for the lines the server returned and for any address text. Without a saved
        // address the field shows a prompt text, so the wait also ends in that case.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == lines
                && !text(page, R.id.edit_myaddress).isEmpty());
        idle(100);
        return page;
    }

    void withAddress() {
        // A default address with id 9; the checkout shows it as the area followed by the address,
        // "A区3号楼201".
        server.accounts.users.get("1").addresses.add(Json.obj("name", "张伟", "is_default", "1", "address_id", "9",
                "telephone", "13800000001", "address", "3号楼201", "area", "A区"));
    }

    Orders.Order lastOrder() {
        // Treats the last value in byId's iteration order as the newest order, copying the values
        // to a list to index them.
        return new ArrayList<>(server.orders.byId.values()).get(server.orders.byId.size() - 1);
    }

    /** Picks the delivery time the picker offers first (its first day, second time) and submits: the pay sheet. */
    static Dialog submit(DyAddOrderActivity page) {
        // Tapping the remark field opens the delivery-time picker. Its confirm button may show up
        // later, so the wait looks for it inside the latest dialog's window.
        page.findViewById(R.id.et_Remark).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        idle(100);
        // Submit reaches the pay sheet only once a time is set; the alipay view identifies the
        // latest dialog as that sheet.
        page.findViewById(R.id.btn_sumbit_order).performClick();
        idle(100);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull(pay.findViewById(R.id.alipay));
        return pay;
    }

    static void pay(Dialog sheet, int id) {
        sheet.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void openAndBackCancels() {
        withAddress();
        // market: from the cart of the market screen
        DyMarketActivity market = openMarket();
        // Two items are added through the market screen's rows; confirming the cart starts the
        // checkout, which is built by hand from the started intent.
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "苏打饼干", R.id.tvAdd);
        market.findViewById(R.id.tvSubmit).performClick();
        confirm("确认结算购物车？");
        DyAddOrderActivity page = (DyAddOrderActivity) ServerTestBase.open(nextStarted());
        ListView list = (ListView) page.findViewById(R.id.orderListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        idle(100);
        // Opening the checkout already made the order on the server: shop 3, two lines, and one
        // unit of goods 1 held back, 20 down to 19.
        Orders.Order order = lastOrder();
        assertEquals("3", order.shopId);
        assertEquals(2, order.lines.size());
        assertEquals(19, server.market.goods.get(1).surplus);
        assertNotNull(withText(list, "苏打饼干"));
        assertEquals("A区3号楼201", text(page, R.id.edit_myaddress));
        assertTrue(((CheckBox) page.findViewById(R.id.datang_peisong)).isChecked());
        assertEquals("9.00", text(page, R.id.tv_priceTotal));
        // Back on the checkout cancels the order and returns the held unit, 19 back to 20.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "订单已取消".equals(toast()));
        assertEquals(Orders.STATUS_CANCELLED, order.status);
        assertEquals(20, server.market.goods.get(1).surplus);

        // cooked: pickup only
        page = open(checkout("dyCooked", null, goods(101, 15, 2, 1), goods(102, 10, 1, 1)), 2);
        order = lastOrder();
        assertEquals("4", order.shopId);
        assertEquals(18, server.cooked.foods.get(101).surplus);
        assertTrue(((CheckBox) page.findViewById(R.id.ziti)).isChecked());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.datang_peisong).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A cancelled cooked order is removed from the server rather than marked, so its id is
        // kept for the wait.
        String cooked = order.orderId;
        waitFor(() -> !server.orders.byId.containsKey(cooked));
        assertEquals(20, server.cooked.foods.get(101).surplus);

        // fresh (shop 1): cancelled through the market's delGoodsOrder, its stock back in the fresh shop
        page = open(checkout("dyFresh", "1", goods(101, 3.5, 2, 1), goods(104, 8.8, 1, 2)), 2);
        order = lastOrder();
        assertEquals("1", order.shopId);
        // Two of the fresh shop's goods 101 are held, 50 to 48, and they come back on cancel.
        assertEquals(48, server.fresh.goods.get(101).surplus);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Orders.Order fresh = order;
        waitFor(() -> Orders.STATUS_CANCELLED.equals(fresh.status));
        assertEquals(50, server.fresh.goods.get(101).surplus);
    }

    @Test
    public void checksBeforePaying() {
        // Logged in with no saved address: the address field shows its prompt and submit refuses
        // with a toast.
        loginAs("13800000001", "123456");
        DyAddOrderActivity page = open(checkout("dyMarket", null, goods(1, 5.5, 1, 1), goods(3, 1.5, 2, 2)), 2);
        assertEquals("请填写楼号", text(page, R.id.edit_myaddress));
        page.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("收获地址不能为空！", toast());

        withAddress();
        // 21:30: today has no delivery times left, the picker starts at tomorrow
        ZoneId zone = ZoneId.systemDefault();
        // Fixed before the page opens, so the times it offers come from this clock; the zone is
        // the JVM default, the same one LocalDate.now() uses below.
        server.market.clock = Clock.fixed(LocalDate.now().atTime(21, 30).atZone(zone).toInstant(), zone);
        page = open(checkout("dyMarket", null, goods(1, 5.5, 1, 1), goods(3, 1.5, 2, 2)), 2);
        // Submitting before a time is picked gives a toast instead of the pay sheet.
        page.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("请选择配送时间", toast());
        Dialog sheet = submit(page);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The remark field shows the picked date, built from tomorrow's month and day.
        assertTrue(text(page, R.id.et_Remark).startsWith(tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日"));
        pay(sheet, R.id.pay_delivery);
        confirm("确认货到付款吗？");
        Orders.Order order = lastOrder();
        // Placing is awaited. With nothing typed, the remark is sent as its default text, and the
        // second time of tomorrow is 15:00~16:00.
        waitFor(() -> order.placed);
        assertEquals("无备注", order.remark);
        assertEquals("大唐配送", order.deliveryType);
        assertTrue(order.deliveryDate.startsWith(tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日"));
        assertEquals("15:00~16:00", order.deliveryTime);
    }

    @Test
    public void cashOnDelivery() {
        withAddress();
        DyMarketActivity market = openMarket();
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "矿泉水", R.id.tvAdd);
        market.findViewById(R.id.tvSubmit).performClick();
        confirm("确认结算购物车？");
        DyAddOrderActivity page = (DyAddOrderActivity) ServerTestBase.open(nextStarted());
        ListView list = (ListView) page.findViewById(R.id.orderListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Cash on delivery for the market cart: after the confirm the app opens its order list
        // with type "3", records payType "3" and empties the local goods cart.
        pay(submit(page), R.id.pay_delivery);
        confirm("确认货到付款吗？");
        Intent myOrders = nextStarted();
        assertEquals(DyMarketOrderActivity.class.getName(), myOrders.getComponent().getClassName());
        assertEquals("3", myOrders.getStringExtra("type"));
        assertEquals("下单成功！", toast());
        assertTrue(lastOrder().placed);
        assertEquals("3", lastOrder().payType);
        assertEquals(0, DyGoodsHelper.getInstance(page).queryGoodsList().size());

        // cooked: placed to pay at pickup, after the notice
        page = open(checkout("dyCooked", null, goods(101, 15, 1, 1), goods(201, 36, 1, 2)), 2);
        // A cooked order shows a notice dialog before the order list; the wait is for its message
        // and its button.
        pay(submit(page), R.id.pay_delivery);
        confirm("确认货到付款吗？");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了") != null);
        // Confirms that notice, identified by its message from the orderInfo string.
        confirm(page.getString(R.string.orderInfo));
        myOrders = nextStarted();
        // Cooked orders open the list with type "4" and record payType "4".
        assertEquals("4", myOrders.getStringExtra("type"));
        assertEquals("4", lastOrder().payType);

        // fresh shop 1
        page = open(checkout("dyFresh", "1", goods(101, 3.5, 1, 1), goods(106, 12, 1, 3)), 2);
        pay(submit(page), R.id.pay_delivery);
        confirm("确认货到付款吗？");
        // Fresh shop 1 opens the list with type "1".
        assertEquals("1", nextStarted().getStringExtra("type"));
        assertTrue(lastOrder().placed);

        // a cooked cart with a clearance item (type 3) and the medical shop refuse cash
        page = open(checkout("dyCooked", null, goods(101, 15, 1, 1), goods(302, 1, 1, 3)), 2);
        pay(submit(page), R.id.pay_delivery);
        assertEquals("该订单中有尾货商品，不支持货到付款，请选择其它支付方式", toast());
        assertEquals("", lastOrder().payType);
        // Shop 2 asks for the confirm first and refuses afterwards, leaving the order unplaced.
        page = open(checkout("dyFresh", "2", goods(201, 99, 1, 11), goods(202, 199, 1, 11)), 2);
        pay(submit(page), R.id.pay_delivery);
        confirm("确认货到付款吗？");
        assertEquals("暂不支持货到付款", toast());
        assertFalse(lastOrder().placed);
    }

    @Test
    public void alipayLeavesTheOrderUnpaid() {
        withAddress();
        loginAs("13800000001", "123456");
        DyAddOrderActivity page = open(checkout("dyMarket", null, goods(1, 5.5, 1, 1), goods(3, 1.5, 2, 2)), 2);
        // The alipay request ends in the server-error toast; the order records payType "4" but
        // stays unpaid, and the checkout stays open.
        pay(submit(page), R.id.alipay);
        waitFor(() -> "访问后台数据异常，请联系管理员！".equals(toast()));
        Orders.Order order = lastOrder();
        assertEquals("4", order.payType);
        assertFalse(order.paid);
        assertFalse(page.isFinishing());

        // a pay request that gets no answer shows its message
        server.stop();
        // The time is already set, so submitting again brings the pay sheet straight back as the
        // latest dialog.
        page.findViewById(R.id.btn_sumbit_order).performClick();
        idle(100);
        pay(ShadowDialog.getLatestDialog(), R.id.alipay);
        waitFor(() -> "网络连接失败".equals(toast()));
    }

    /** The WeChat app installed on this device is taken as the genuine one (its certificate is WeChat's own). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class ShadowGenuineWeChat {
        /**
         * Replaces the SDK's static signature check: it answers true exactly when the package
         * manager knows the package, and the check flag is ignored.
         */
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String packageName, boolean check) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** Installs the WeChat app (with the pay entry its SDK looks up). */
    static Context installWeChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // The metadata names the pay entry class that the SDK reads from WeChat's application
        // info.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // A context of the installed package, used later as the sender of WeChat's answers.
        return app.createPackageContext(wechat.packageName, 0);
    }

    /** WeChat answers the pay request: its message to the app's WXPayEntryActivity. */
    static void weChatAnswers(Context wechat, int errCode) {
        Context app = RuntimeEnvironment.getApplication();
        // errCode carries the outcome; the test sends 0, -1 and -2 and checks the success, failure
        // and cancel toasts that follow.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        MMessageActV2.Args message = new MMessageActV2.Args();
        message.targetPkgName = app.getPackageName();
        message.targetClassName = WXPayEntryActivity.class.getName();
        message.content = "weixin://sendresp";
        message.bundle = b;
        // The SDK sends the message as an intent to the target activity; Robolectric records it
        // instead of starting it, so nextStarted picks it up.
        MMessageActV2.send(wechat, message);
        Intent intent = nextStarted();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Opened with that intent, the entry activity must already be finishing, having handled
        // the answer.
        assertTrue(ServerTestBase.open(intent).isFinishing());
    }

    @Test
    @Config(shadows = ShadowGenuineWeChat.class)
    public void weChatPay() throws Exception {
        withAddress();
        loginAs("13800000001", "123456");
        // With WeChat installed and its signature accepted by the shadow, the pay sheet shows the
        // WeChat option.
        Context wechat = installWeChat();
        DyMedicalHelper cart = DyMedicalHelper.getInstance(RuntimeEnvironment.getApplication());
        // One item goes into the medical cart so its emptying after payment can be seen, from 1
        // row to 0.
        cart.addCookItem(goods(201, 99, 1, 11));
        DyAddOrderActivity page = open(checkout("dyFresh", "2", goods(201, 99, 1, 11), goods(202, 199, 1, 11)), 2);
        Dialog sheet = submit(page);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.wechat_layout).getVisibility());
        pay(sheet, R.id.pay_wechat);
        // the PayReq goes through the WeChat SDK to the WeChat app
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        Orders.Order order = lastOrder();
        // The prepay id starts with "wx" and the order id, which ties the request to this order.
        assertTrue(req.prepayId.startsWith("wx" + order.orderId));
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("2", order.payType);
        // The checkout ends once the request is handed to WeChat.
        assertTrue(page.isFinishing());

        weChatAnswers(wechat, -2);
        assertEquals("已取消支付！", toast());
        weChatAnswers(wechat, -1);
        assertEquals("支付失败！", toast());
        // paid: the app asks the server about this order of the medical shop
        order.paid = true;
        weChatAnswers(wechat, 0);
        waitFor(() -> "支付成功".equals(toast()));
        // Success opens the fresh order list for shop "2" and clears the medical cart.
        Intent list = nextStarted();
        assertEquals(DyFreshOrderListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("shopId"));
        assertEquals(0, cart.queryCookList().size());
    }
}
