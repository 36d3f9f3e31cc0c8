/*
 * Drives the promotion and medical-card screens under Robolectric against the test server from
 * ServerTestBase. Each test logs in as a seeded phone number and opens a screen, either by
 * clicking through the home page or with an explicit Intent. It then waits for server replies and
 * checks views, toasts, started Intents and the server's order and stock records. The row, text,
 * order, confirm and shownStatus helpers come from the fresh-goods tests, so lists and labels are
 * read the same way in both suites. The checkout tests share openMedical, fillInAndPayByAlipay and
 * medicalOrder, and fillInAndPayByAlipay only makes sense once the checkout list has loaded.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion;

import static com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.FreshJobsTest.confirm;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.FreshJobsTest.order;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.FreshJobsTest.row;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.FreshJobsTest.shownStatus;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.FreshJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshOrderListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyMessageEvent;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyWebViewActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import dyserver.Orders;

/** Promotions and the medical card, from the home icon "医务咨询" or a home banner. */
public class PromotionJobsTest extends ServerTestBase {

    /**
     * Application context used to build Intents, reach the package manager and read or write
     * shared preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Taps the home entry, then waits until the list shows at least one row, so callers can assert
     * on rows at once. Which rows arrive depends on the account passed in, as the two list tests
     * show.
     */
    private DyPromotionAcitivity openMedicalServices(String phone) {
        loginAs(phone, "123456").findViewById(R.id.entry_ing).performClick();
        DyPromotionAcitivity promo = openNext(DyPromotionAcitivity.class);
        waitFor(() -> list(promo).getAdapter().getCount() > 0);
        return promo;
    }

    private static ListView list(DyPromotionAcitivity promo) {
        return promo.findViewById(R.id.cx_list);
    }

    /**
     * The detail page needs the parcelable under "goods". If the Intent has no extras at all,
     * getExtras returns null and this throws, which fails the calling test.
     */
    private static DyGoodsItem goods(Intent intent) {
        return intent.getExtras().getParcelable("goods");
    }

    @Test
    public void promotionListOpensGoodsAndMedicalHistory() {
        DyPromotionAcitivity promo = openMedicalServices("13800000002");   // type_id "2": banner "5"
        ListView list = list(promo);
        // Two rows for this account, against three for the type-one account in the next test.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("医务咨询挂号", text(promo.getWindow().getDecorView(), R.id.viewText_title));
        assertEquals("门诊绿色通道卡", text(row(list, 0), R.id.tvName));
        assertEquals("99.00", text(row(list, 0), R.id.tvPrice));

        // It is the row's snap button, not the row itself, that starts the goods page.
        row(list, 1).findViewById(R.id.btn_snap).performClick();
        Intent detail = nextStarted();
        assertEquals(DyFreshContentsActivity.class.getName(), detail.getComponent().getClassName());
        // goods_id 202 in shop "2" shows the Intent carries the second row's goods and not the
        // first.
        assertEquals(202, goods(detail).goods_id);
        assertEquals("2", goods(detail).shop_id);

        // Seeds one order in shop "2" and one in shop "1"; only the id of the shop "2" order is
        // kept, for the status check at the end.
        String medical = order("2", 201, 99.0, "4");
        order("1", 101, 3.5, "3");
        // The history button passes shopId "2", so the history list is the medical-card one titled
        // below.
        promo.findViewById(R.id.goods_history).performClick();
        Intent next = nextStarted();
        assertEquals("2", next.getStringExtra("shopId"));
        DyFreshOrderListActivity history = (DyFreshOrderListActivity) open(next);
        ListView orders = history.findViewById(R.id.order_history_listView);
        waitFor(() -> orders.getAdapter().getCount() == 3 + 1);
        assertEquals("医疗卡记录", text(history.getWindow().getDecorView(), R.id.goods_title));
        assertEquals("门诊绿色通道卡", text(row(orders, 1), R.id.tv_goods_name));
        assertEquals("支付失败", text(row(orders, 2), R.id.tv_pay_status));
        // Viewing the history leaves the seeded medical order's server status at "0".
        assertEquals("0", server.orders.get(medical).status);
    }

    @Test
    public void staffOfTypeOneGetTheFullMedicalList() {
        assertEquals(3, list(openMedicalServices("13800000001")).getAdapter().getCount());   // banner "6"
    }

    @Test
    public void hospitalListAndPhoneLines() {
        DyPromotionAcitivity promo = openMedicalServices("13800000001");
        // The hospital list opens in a web view added last to the holder layout, so the loaded URL
        // is read from that last child.
        promo.findViewById(R.id.look).performClick();
        DyWebViewActivity hospitals = openNext(DyWebViewActivity.class);
        LinearLayout holder = (LinearLayout) hospitals.findViewById(R.id.webview_layout);
        assertEquals("http://promo-host.example/dy_project/database/download/html/promotion/hospital.html",
                shadowOf((WebView) holder.getChildAt(holder.getChildCount() - 1)).getLastLoadedUrl());
        assertEquals("百强医院名单", text(hospitals.getWindow().getDecorView(), R.id.goods_title));

        // without the permission the app asks for it and calls nobody
        promo.findViewById(R.id.floatingActionButton).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        lines.findViewById(R.id.tel_medic).performClick();
        // Tapping a line closes the dialog before the permission request is made.
        assertFalse(lines.isShowing());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(promo).getLastRequestedPermission().requestedPermissions[0]);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric records the permission request as a started activity with this action. The
        // null after it shows that no call Intent followed.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", app.getNextStartedActivity().getAction());
        assertNull(app.getNextStartedActivity());

        // granted, each line calls its number (the dialer plays its part)
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        // Each pair is a dialog button's id name and the tel URI that button must dial.
        for (String[] line : new String[][] {{"tel_medic", "tel:01000000001"}, {"tel_help", "tel:01000000002"}}) {
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "com.android.dialer";
            dialer.activityInfo.name = "Dialer";
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(line[1]));
            // Registering a handler for this exact ACTION_CALL Intent gives the app an activity to
            // resolve the call to.
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(call, dialer);
            promo.findViewById(R.id.floatingActionButton).performClick();
            // The id is looked up by name at run time because the pair holds names, not R ids.
            ShadowDialog.getLatestDialog().findViewById(promo.getResources().getIdentifier(line[0], "id", ctx.getPackageName())).performClick();
            Intent started = nextStarted();
            assertEquals(Intent.ACTION_CALL, started.getAction());
            assertEquals(line[1], started.getDataString());
        }
    }

    @Test
    public void promotionPageFromBannerOpensGoodsByShop() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        ViewPager banners = home.findViewById(R.id.view_pager_banner);
        // Waits until all three banners have loaded before any page is chosen.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        // Jumping without a smooth scroll and then idling lets the pager lay out its children
        // before they are clicked.
        banners.setCurrentItem(1, false);
        idle(100);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent page = null;
        // Clicks pager children in turn until a started Intent carries bannerId "2", because child
        // order does not say which banner it shows. If none matches, page ends up as the last
        // Intent seen.
        for (int i = 0; i < banners.getChildCount() && (page == null || !"2".equals(page.getStringExtra("bannerId"))); i++) {
            banners.getChildAt(i).performClick();
            page = app.getNextStartedActivity();
        }
        DyPromotionWebViewActivity web = (DyPromotionWebViewActivity) open(page);
        waitFor(() -> "医疗卡限时优惠".equals(text(web.getWindow().getDecorView(), R.id.goods_title)));
        WebView view = web.findViewById(R.id.myWebGoodsView);
        // Both query values come from promotion "2" and the device id "2".
        assertEquals("http://promotion.example/dy_project/database/download/html/promotion/promotion.html?promotionId=2&deviceID=2",
                shadowOf(view).getLastLoadedUrl());

        // Takes the bridge the page registered as "dyCallback" and calls GoodsInfo directly, as
        // the page's script would.
        DyPromotionWebViewActivity.JCallback js = (DyPromotionWebViewActivity.JCallback) shadowOf(view).getJavascriptInterface("dyCallback");
        js.GoodsInfo("2", "202", "专家号", "专家预约挂号卡", "50", "199.00", "259.00", "11");
        Intent detail = nextStarted();
        assertEquals(DyFreshContentsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(202, goods(detail).goods_id);
        assertEquals("2", goods(detail).shop_id);
        // Goods opened from the promotion page carry market "3".
        assertEquals("3", detail.getStringExtra("market"));
    }

    @Test
    public void failedPromotionRequestsShowTheirMessages() {
        loginAs("13800000001", "123456");
        // A handler that returns null for the discount-list route makes the list request fail,
        // which brings up the failure toast and the retry status.
        server.add("promotion/promotion/getDisountedGoodsList", f -> null);
        DyPromotionAcitivity promo = (DyPromotionAcitivity) open(new Intent(ctx, DyPromotionAcitivity.class).putExtra("bannerId", "5"));
        waitFor(() -> "请求数据返回失败！".equals(toast()));
        assertEquals("加载失败，点击重试", shownStatus(promo.findViewById(R.id.mv)));

        // The web page for promotion "9" gets no usable promotion info and shows its own failure
        // toast.
        open(new Intent(ctx, DyPromotionWebViewActivity.class).putExtra("promotionId", "9"));
        waitFor(() -> "获取活动信息失败请稍后重试".equals(toast()));
    }

    /** The medical-card checkout as the goods page opens it for one card. */
    private MedicalActivity openMedical() {
        loginAs("13800000001", "123456");
        // The cart is keyed by goods_id. One card at 99.0 matches the "99.00" total passed
        // alongside it.
        SparseArray<DyGoodsItem> cart = new SparseArray<>();
        DyGoodsItem card = new DyGoodsItem();
        card.goods_id = 201;
        card.goods_count = 1;
        card.goods_price_new = 99.0;
        cart.put(201, card);
        Bundle extras = new Bundle();
        extras.putSparseParcelableArray("goodsList", cart);
        extras.putString("priceTotal", "99.00");
        extras.putString("shopId", "2");
        extras.putString("dyGoods", "dyFresh");
        MedicalActivity medical = (MedicalActivity) open(new Intent(ctx, MedicalActivity.class).putExtras(extras));
        // A non-null adapter means the checkout has loaded; medicalOrder relies on the server
        // order existing by then.
        waitFor(() -> ((ListView) medical.findViewById(R.id.orderListView)).getAdapter() != null);
        return medical;
    }

    /** The buyer's data typed in (the address as the address screen hands it back), then Alipay. */
    private static void fillInAndPayByAlipay(Activity medical) {
        // Posting the event fills the address the same way the address screen does.
        EventBus.getDefault().post(new DyMessageEvent("行政楼", "301室", "", "张三", "13800000001"));
        ((EditText) medical.findViewById(R.id.edk)).setText("张三");
        ((EditText) medical.findViewById(R.id.shenfenzheng)).setText("110101199001011234");
        ((EditText) medical.findViewById(R.id.telephone)).setText("13800000001");
        medical.findViewById(R.id.sex).performClick();
        // Submitting the sex picker unchanged keeps its first value, which the checkout test shows
        // as "男".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        // The order submit opens the pay-type dialog, and the alipay button in it starts payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay).performClick();
    }

    private Orders.Order medicalOrder() {
        // Returns the first order of employee "1" in shop "2". It is meant to be called after the
        // checkout has placed its order.
        return server.orders.of("1", "2").get(0);
    }

    @Test
    public void medicalCardOrderChecksPaysUnpaidAndBackCancels() {
        DyPromotionAcitivity promo = openMedicalServices("13800000001");
        row(list(promo), 0).findViewById(R.id.btn_snap).performClick();
        DyFreshContentsActivity page = openNext(DyFreshContentsActivity.class);
        WebView web = page.findViewById(R.id.myWebGoodsView);
        ((DyFreshContentsActivity.JsCallback) shadowOf(web).getJavascriptInterface("dyCallback")).addGoods();
        idle(100);
        page.findViewById(R.id.goods_tvSubmit).performClick();
        confirm("确认结算购物车？");
        MedicalActivity medical = openNext(MedicalActivity.class);
        waitFor(() -> ((ListView) medical.findViewById(R.id.orderListView)).getAdapter() != null);
        Orders.Order order = medicalOrder();
        assertEquals(1, order.lines.size());
        // Placing the order took one card from stock, leaving 99; cancelling below brings it back
        // to 100.
        assertEquals(99, server.fresh.goods.get(201).surplus);
        assertEquals("99.00", text(medical.getWindow().getDecorView(), R.id.tv_priceTotal));

        // the five checks, in order
        waitFor(() -> "请填写楼号".equals(text(medical.getWindow().getDecorView(), R.id.edit_myaddress)));
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        // Each press stops at the first empty field. Filling one field per step makes the next
        // toast name the next check: address, name, id number, sex, then phone.
        assertEquals("收获地址不能为空！", toast());
        EventBus.getDefault().post(new DyMessageEvent("行政楼", "301室", "", "张三", "13800000001"));
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("姓名不能为空！", toast());
        ((EditText) medical.findViewById(R.id.edk)).setText("张三");
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("身份证不能为空！", toast());
        ((EditText) medical.findViewById(R.id.shenfenzheng)).setText("110101199001011234");
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("性别不能为空！", toast());
        medical.findViewById(R.id.sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals("男", text(medical.getWindow().getDecorView(), R.id.sex));
        medical.findViewById(R.id.btn_sumbit_order).performClick();
        assertEquals("手机号不能为空！", toast());

        fillInAndPayByAlipay(medical);
        // With PayTask's default result the payment is not confirmed and this toast appears. By
        // then the server already holds pay type "4" and the buyer's fields.
        waitFor(() -> "访问后台数据异常，请联系管理员！".equals(toast()));
        assertEquals("4", order.payType);
        assertEquals("张三", order.extra.get("name").getAsString());
        assertEquals("男", order.extra.get("sex").getAsString());
        assertFalse(order.paid);

        // Back on an unpaid checkout cancels the order and returns its stock.
        medical.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "订单已取消".equals(toast()));
        assertEquals(Orders.STATUS_CANCELLED, order.status);
        assertEquals(100, server.fresh.goods.get(201).surplus);
    }

    @Test
    public void failedMedicalPayRequestShowsItsMessage() {
        MedicalActivity medical = openMedical();
        // A null pay-order reply makes the pay request fail with the network message.
        server.add("goodsSell/goods/payOrder", f -> null);
        fillInAndPayByAlipay(medical);
        waitFor(() -> "网络连接失败".equals(toast()));
    }

    @Test
    public void paidMedicalCardIsCheckedInItsShop() throws Exception {
        MedicalActivity medical = openMedical();
        Orders.Order order = medicalOrder();
        // Sets PayTask's static result field through reflection; the finally block writes "6001"
        // back so the change does not leak into other tests.
        Field status = PayTask.class.getDeclaredField("sResultStatus");
        status.setAccessible(true);
        status.set(null, "9000");                    // Alipay answers paid
        try {
            fillInAndPayByAlipay(medical);
            // Polls the server's order for up to fifteen seconds. Sleeping keeps the main looper
            // from running, so the paid flag below is set before the app's reply is handled.
            long end = System.currentTimeMillis() + 15000;
            while (!"4".equals(order.payType) && System.currentTimeMillis() < end) {
                Thread.sleep(10);                     // the reply waits in the main looper meanwhile
            }
            order.paid = true;                         // and Alipay's notice reached the server
            waitFor(() -> "支付成功".equals(toast()));
        } finally {
            status.set(null, "6001");
        }
        Intent next = nextStarted();
        assertEquals(DyFreshOrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("shopId"));
        // After a successful payment the local medical helper's list is empty.
        assertTrue(DyMedicalHelper.getInstance(ctx).queryCookList().isEmpty());
    }

    @Test
    public void loggedInElsewhereTheMedicalOrderLogsOut() {
        // Logs in twice for the same account but stores only the first token, so the app holds a
        // token the second login has replaced.
        for (int i = 0; i < 2; i++) {                 // logged in here, then on another device
            Result login = new Result();
            new DyRequestLgLogin(login::onFinished, "13800000001", DyEncrypt.Md5("123456"), "257");
            DyRequestLgLogin.DyLgLoginReturn ret = login.await();
            if (i == 0) {
                DyUtility.saveSharedPreferencesString("LoginToken", ret.tokenLogin, ctx);
                DyUtility.saveSharedPreferencesString("EmployeeId", ret.employeeId, ctx);
            }
        }
        // An empty cart with total "0.00" is enough for the checkout to send its order and address
        // requests.
        SparseArray<DyGoodsItem> cart = new SparseArray<>();
        Bundle extras = new Bundle();
        extras.putSparseParcelableArray("goodsList", cart);
        extras.putString("priceTotal", "0.00");
        extras.putString("shopId", "2");
        extras.putString("dyGoods", "dyFresh");
        open(new Intent(ctx, MedicalActivity.class).putExtras(extras));
        // the order request and the address request each answer "2": both dialogs log out
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count() == 2);
        for (Dialog d : ShadowDialog.getShownDialogs().toArray(new Dialog[0])) {
            if (d instanceof AlertDialog && d.isShowing()) {
                // EmployeeId is set to "1" before each positive click, so the empty value asserted
                // after it can only come from that dialog logging out.
                DyUtility.saveSharedPreferencesString("EmployeeId", "1", ctx);
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(100);
                assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
            }
        }
    }
}
