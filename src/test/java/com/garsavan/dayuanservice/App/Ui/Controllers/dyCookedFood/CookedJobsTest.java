/*
 * Drives the cooked-food screens as a signed-in user would, under Robolectric and against the test
 * server that ServerTestBase provides: it clicks views, then checks texts, toasts, started
 * intents, the cart kept in Cook.db (read through DyCookedHelper) and the server's order records.
 * Views fill asynchronously from server replies, so the helpers wait with waitFor or idle before
 * reading a list or a dialog. placeOrder puts orders on the server through the app's own request
 * classes, which gives the history, refund, scan and pickup tests known orders to start from.
 * MyOrdersTest reuses the static helpers here.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestAddCookedFoodsOrder;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestCookedPayOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyDriverInfoActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import dyserver.AccountRoutes;
import dyserver.DyServer;
import dyserver.Orders;

/** The cooked-food jobs, from the home screen as a user reaches them. */
public class CookedJobsTest extends ServerTestBase {

    static String text(Activity a, int id) {
        // The cast is unchecked, so id must name a TextView in the activity's current layout, or
        // the call throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row views once the list has laid them out. */
    static View row(ListView list, int i) {
        // getChildAt counts attached children, not adapter positions, so i is counted from the
        // first row on screen.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static void confirm() {
        // Takes the most recently shown dialog; the cast means confirm is only for the app's
        // support-library AlertDialogs.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's handler and whatever it posts run before the caller asserts.
        idle(100);
    }

    static int cartCount(String name) {
        // Each call reads the saved cart afresh, so it sees what the screens wrote. It returns 0
        // for a dish that was never added or was removed.
        for (DyGoodsItem g : DyCookedHelper.getInstance(RuntimeEnvironment.getApplication()).queryCookList()) {
            if (g.goods_name.equals(name)) {
                return g.goods_count;
            }
        }
        return 0;
    }

    DyCookedFoodActivity openCooked() {
        // Clicking entry_car_passing on the home screen is what starts DyCookedFoodActivity.
        loginAs("13800000001", "123456").findViewById(R.id.entry_car_passing).performClick();
        DyCookedFoodActivity a = openNext(DyCookedFoodActivity.class);
        ListView items = a.findViewById(R.id.itemListView);
        // Waits for the first type's dishes to arrive from the server before any row is touched.
        waitFor(() -> items.getAdapter().getCount() > 0);
        return a;
    }

    /** The views a RecyclerView shows, once laid out. */
    static View item(RecyclerView rv, int i) {
        // Idles first so an adapter change is laid out before the child count is polled.
        idle(100);
        waitFor(() -> rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    @Test
    public void browseByTypeBuildCartAndSubmit() {
        DyCookedFoodActivity a = openCooked();
        ListView items = a.findViewById(R.id.itemListView);
        TextView cost = a.findViewById(R.id.tvCost);
        assertEquals("红烧肉", ((TextView) row(items, 0).findViewById(R.id.tvName)).getText().toString());
        // Two of 红烧肉, then two tries on row 2's dish. The second try goes past its stock and is
        // refused, so 3 dishes are in the cart: 2 + 1. At 15.00 for 红烧肉 and 6.00 for the other
        // dish, the cost is 2×15 + 6 = 36.00.
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        row(items, 2).findViewById(R.id.tvAdd).performClick();
        row(items, 2).findViewById(R.id.tvAdd).performClick();
        assertEquals("商品库存不足请重新添加！", toast());
        assertEquals("3", text(a, R.id.tvCount));
        assertEquals("36.00", cost.getText().toString());
        assertEquals(2, cartCount("红烧肉"));

        // another type: its dishes load, the first type's badge keeps the count
        RecyclerView types = a.findViewById(R.id.typeRecyclerView);
        // The type badge counts that type's dishes in the cart, and it is read before switching
        // type.
        assertEquals("3", ((TextView) item(types, 0).findViewById(R.id.tvTypeCount)).getText().toString());
        item(types, 1).performClick();
        // A count of 2 shows that the second type's dishes have replaced the list. The idle lets
        // the rows rebind before they are read.
        waitFor(() -> items.getAdapter().getCount() == 2);
        idle(100);
        assertEquals("酱牛肉", ((TextView) row(items, 0).findViewById(R.id.tvName)).getText().toString());
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        // One 酱牛肉 at 36.00 takes the cost from 36.00 to 72.00.
        assertEquals("72.00", cost.getText().toString());

        // the cart sheet: + past the stock is refused, - takes the dish out (of Cook.db too)
        a.findViewById(R.id.bottom).performClick();
        RecyclerView sheet = a.findViewById(R.id.selectRecyclerView);
        idle(100);
        // Three distinct dishes: 红烧肉, 清炒时蔬 and 酱牛肉.
        assertEquals(3, sheet.getAdapter().getItemCount());
        View vegetables = null;
        // The sheet's order is not assumed, so the row is found by name. If no row matches,
        // vegetables stays null and the next click throws.
        for (int i = 0; i < 3; i++) {
            if (((TextView) item(sheet, i).findViewById(R.id.tvName)).getText().toString().equals("清炒时蔬")) {
                vegetables = item(sheet, i);
            }
        }
        vegetables.findViewById(R.id.tvAdd).performClick();
        assertEquals("商品库存不足请重新添加！", toast());
        // Minus at a count of 1 removes the line from the sheet and from Cook.db. The cost becomes
        // 72.00 − 6.00 = 66.00.
        vegetables.findViewById(R.id.tvMinus).performClick();
        assertEquals(2, sheet.getAdapter().getItemCount());
        assertEquals(0, cartCount("清炒时蔬"));
        assertEquals("66.00", cost.getText().toString());

        // submit opens checkout with the cart
        a.findViewById(R.id.tvSubmit).performClick();
        // Submit asks for confirmation first. nextStarted then reads the intent the activity
        // started.
        confirm();
        Intent checkout = nextStarted();
        assertEquals(DyAddOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("dyCooked", checkout.getStringExtra("dyGoods"));
        assertEquals("66.00", checkout.getStringExtra("priceTotal"));
        assertEquals("30.0", checkout.getStringExtra("payTotal"));
        // Two lines remain after the removal: 红烧肉 and 酱牛肉.
        assertEquals(2, checkout.getExtras().getSparseParcelableArray("goodsList").size());

        // the cart is kept in Cook.db: the screen opened again shows it; clearing empties it
        DyCookedFoodActivity again = (DyCookedFoodActivity) open(new Intent(a, DyCookedFoodActivity.class));
        assertEquals("3", text(again, R.id.tvCount));
        View braised = row(again.findViewById(R.id.itemListView), 0); // 红烧肉: 20 in stock, 2 in the cart, 1 more
        braised.findViewById(R.id.tvAdd).performClick();
        idle(100);
        // The surplus label shows stock minus the cart: 20 − 3 = 17, and the closing parenthesis
        // is part of the label.
        assertEquals("17)", ((TextView) row(again.findViewById(R.id.itemListView), 0).findViewById(R.id.goods_surplus)).getText().toString());
        again.findViewById(R.id.bottom).performClick();
        again.findViewById(R.id.clear).performClick();
        confirm();
        // The count badge is hidden while the cart is empty.
        assertEquals(View.GONE, again.findViewById(R.id.tvCount).getVisibility());
        assertTrue(DyCookedHelper.getInstance(again).queryCookList().isEmpty());
        idle(100);
        // With the cart cleared, the surplus goes back to the full stock of 20.
        assertEquals("20)", ((TextView) row(again.findViewById(R.id.itemListView), 0).findViewById(R.id.goods_surplus)).getText().toString());
    }

    /** The list opens on the first type the server sends: that type is the highlighted one, whatever its id. */
    @Test
    public void firstTypeIsHighlighted() {
        // Dropping the server's first type makes the list open on what was the second type. The
        // highlight has to follow that position, not a fixed type id.
        server.cooked.types.remove(0);
        DyCookedFoodActivity a = openCooked();
        ListView items = a.findViewById(R.id.itemListView);
        assertEquals("酱牛肉", ((TextView) row(items, 0).findViewById(R.id.tvName)).getText().toString());
        RecyclerView types = a.findViewById(R.id.typeRecyclerView);
        TextView first = item(types, 0).findViewById(R.id.tvTypeName);
        assertEquals("预定菜品", first.getText().toString());
        assertEquals(Color.parseColor("#DC5E6C"), first.getCurrentTextColor());
    }

    @Test
    public void detailPageAddsToCart() {
        DyCookedFoodActivity a = openCooked();
        ListView items = a.findViewById(R.id.itemListView);
        // One 红烧肉 is put in the cart before the detail page of row 1 (宫保鸡丁) is opened.
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        row(items, 1).findViewById(R.id.goods_relativelayout).performClick();
        DyCookContentsActivity d = openNext(DyCookContentsActivity.class);
        WebView web = d.findViewById(R.id.myWebGoodsView);
        assertEquals("http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=102&shopId=4&deviceID=2",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("宫保鸡丁", text(d, R.id.goods_title));

        ((DyCookContentsActivity.JsCallback) shadowOf(web).getJavascriptInterface("dyCallback")).addGoods();
        idle(100);
        // The cart now holds one 红烧肉 and one 宫保鸡丁, so the count is 2 and the cost is 15.00 + 10.00
        // = 25.00.
        assertEquals("2", text(d, R.id.goods_tvCount));
        assertEquals("25.00", text(d, R.id.goods_tvCost));
        assertEquals(1, cartCount("宫保鸡丁"));

        // "clear cart" empties Cook.db, dishes added on the list screen included
        d.findViewById(R.id.goods_bottom).performClick();
        d.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals("0.00", text(d, R.id.goods_tvCost));
        assertTrue(DyCookedHelper.getInstance(d).queryCookList().isEmpty());
    }

    /**
     * A cooked order of the signed-in user as checkout places it (the app's own request classes): made, then
     * paid by Alipay ("3"; a test alone may mark it paid) or placed to be paid at pickup ("4").
     */
    static String placeOrder(DyServer server, int foodId, int count, String payType) {
        // Each request takes a callback; the Result collects its reply, and await returns that
        // reply.
        Context ctx = RuntimeEnvironment.getApplication();
        // The cart JSON template: %s is "0" when the order is made and the pay type when it is
        // paid. The prices sent are 0, and the amounts shown later come from the server; the
        // history test shows 30.00 for two of dish 101.
        String cart = "{\"priceTotal\":\"0\",\"payTotal\":\"0\",\"cookedFoodsList\":[{\"cookedFood_id\":" + foodId
                + ",\"cookedFood_count\":" + count + ",\"cookedFood_price_new\":0,\"cookedFood_status\":\"%s\"}]}";
        Result made = new Result();
        new DyRequestAddCookedFoodsOrder(ctx, made::onFinished, "1", String.format(cart, "0"));
        // Making the order returns the cart_id and order_id that the pay request needs.
        DyRequestAddCookedFoodsOrder.DyAddCookedFoodsOrderReturn o = made.await();
        Result paid = new Result();
        new DyRequestCookedPayOrder(ctx, paid::onFinished, "1", o.cart_id, o.order_id, payType, "无备注",
                String.format(cart, payType), "自提", "2026-12-18", "11:00-12:00");
        paid.await();
        // Only pay type "3" is marked paid. A "4" order stays unpaid, to be paid at pickup, and
        // the pickup test uses "2" for an order that is refused.
        server.orders.get(o.order_id).paid = "3".equals(payType);
        return o.order_id;
    }

    static void scrollDown(ListView list) {
        // Scrolls a page at a time, idling so that new rows attach, until nothing is left below.
        while (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight());
            idle(10);
        }
    }

    /** Scrolls the list to its end and stops there, as a user's fling does: the next page loads. */
    static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
        scrollDown(list);
        // The list pages on the idle scroll state, so the test sends that state to the listener
        // once the end is reached.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String decodeQr(ImageView image) throws Exception {
        // Assumes the image holds a BitmapDrawable.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The ARGB pixels go through RGBLuminanceSource and HybridBinarizer. MultiFormatReader
        // throws if it finds no code.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void orderHistoryPagedDetailQrAndRefund() throws Exception {
        DyCookedFoodActivity a = openCooked();
        // Eleven orders in all, so page one holds ten and page two holds the oldest, which is the
        // 2×101 order.
        String first = placeOrder(server, 101, 2, "3");
        for (int i = 0; i < 10; i++) {
            placeOrder(server, 102, 1, "3");
        }
        a.findViewById(R.id.goods_history).performClick();
        DyCookListActivity history = openNext(DyCookListActivity.class);
        ListView rows = history.findViewById(R.id.order_history_listView);
        // The +1 is an adapter row beyond the ten orders.
        waitFor(() -> rows.getAdapter().getCount() == 10 + 1);
        // The history activity is itself the scroll listener.
        scrollToEnd(rows, history);
        waitFor(() -> rows.getAdapter().getCount() == 11 + 1);
        scrollDown(rows);
        // The last child is the extra row, so the second-to-last child is the oldest order.
        View oldest = rows.getChildAt(rows.getChildCount() - 2);
        assertEquals(first, ((TextView) oldest.findViewById(R.id.tv_orderId)).getText().toString());
        // 2 × 15.00 = 30.00.
        assertEquals("已支付:￥30.00", ((TextView) oldest.findViewById(R.id.tv_pay_status)).getText().toString());

        oldest.findViewById(R.id.cook_relative).performClick();
        DyCookedOrderDetailActivity detail = openNext(DyCookedOrderDetailActivity.class);
        // The detail page's QR image encodes the order id.
        assertEquals(first, decodeQr(detail.findViewById(R.id.scan_image)));
        waitFor(() -> text(detail, R.id.tv_pricetotal).equals("30.00"));
        assertEquals("未领取", text(detail, R.id.imageView10));

        detail.findViewById(R.id.delDingdan).performClick();
        confirm();
        waitFor(() -> "退款成功".equals(toast()));
        assertEquals("已取消", text(detail, R.id.imageView10));
        assertFalse(detail.findViewById(R.id.delDingdan).isEnabled());
        assertEquals(Orders.STATUS_CANCELLED, server.orders.get(first).status);
        // Dish 101's stock is back to 20: the refund returned the two that were ordered.
        assertEquals(20, server.cooked.foods.get(101).surplus);
    }

    /** The text of the status view a MultipleStatusView shows ("content" when it shows its content). */
    static String status(View root) {
        ViewGroup statusView = root.findViewById(R.id.multiplestatusview);
        // The first visible TextView child is the status view that is shown. If none is visible,
        // the list content is what shows.
        for (int i = 0; i < statusView.getChildCount(); i++) {
            View v = statusView.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
        }
        return "content";
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The latest dialog, once it shows this message. */
    static Dialog dialogSaying(String message) {
        // Polls until the latest dialog is showing and its standard message view holds the exact
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyPagingAfterReloginReplyAndOffline() throws Exception {
        DyCookedFoodActivity a = openCooked();
        // Eleven orders: ten on page one and one on page two.
        for (int i = 0; i < 11; i++) {
            placeOrder(server, 102, 1, "3");
        }
        a.findViewById(R.id.goods_history).performClick();
        DyCookListActivity history = openNext(DyCookListActivity.class);
        ListView rows = history.findViewById(R.id.order_history_listView);
        waitFor(() -> rows.getAdapter().getCount() == 10 + 1);

        // page 2 answered "logged in elsewhere": the dialog; the user dismisses it, and once signed in again
        // the next scroll to the end loads that page
        AccountRoutes.User me = server.accounts.users.get("1");
        String token = me.tokenLogin;
        // A changed token on the server makes it answer the next request as logged in elsewhere.
        me.tokenLogin = "elsewhere";
        scrollToEnd(rows, history);
        // cancel dismisses the dialog without running its button's action.
        dialogSaying("您的账号在另一设备登录，请重新登陆").cancel();
        me.tokenLogin = token;
        // Once the token is restored, a second scroll to the end has to ask for page two again.
        // The page that failed was not counted as loaded.
        scrollToEnd(rows, history);
        waitFor(() -> rows.getAdapter().getCount() == 11 + 1);

        // no network: the list shows the no-network view
        server.stop();
        offline();
        DyCookListActivity again = (DyCookListActivity) open(new Intent(a, DyCookListActivity.class));
        // Waits for the toast whose escaped text is given here.
        waitFor(() -> "\u719f\u98df\u5217\u8868\u83b7\u53d6\u5931\u8d25\uff01".equals(toast()));
        assertEquals("网络异常，点击重试", status(again.getWindow().getDecorView()));
    }

    /** The right menu's 扫一扫 (shown to users with a scan flag), with the camera permission granted. */
    static DyCookedScanActivity openScanner(FragmentActivity home) {
        // The camera permission is granted before the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ListView menu = home.getSupportFragmentManager().findFragmentById(R.id.panel_view_right).getView().findViewById(R.id.myListView);
        // Position 3 of the right menu is 扫一扫 for this user.
        menu.performItemClick(null, 3, 3);
        Intent intent = nextStarted();
        assertEquals(768, intent.getIntExtra("ScanMode", 0));
        // Starts the scanner from the captured intent.
        return (DyCookedScanActivity) open(intent);
    }

    /** Plays the camera: the preview starts and hands the scanner one NV21 frame holding a QR code of this text. */
    static void showToCamera(DyCookedScanActivity scan, String code) throws Exception {
        SurfaceView preview = scan.findViewById(R.id.scan_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Firing surfaceCreated is what makes the activity open the camera and start its preview,
        // so mCamera is set afterwards.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Camera camera = scan.mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds w×h luma bytes followed by w×h/2 chroma bytes. Filling with 0xff makes the
        // luma plane all white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (qr.get(x, y)) {
                    // Dark modules are written as luma 0, shifted 170 right and 90 down, so the
                    // preview must be at least 470 wide and 390 high. At 640×480, the code covers
                    // columns 170–469 and rows 90–389.
                    frame[(y + 90) * size.width + x + 170] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the scanner registered.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanOrderCodeConfirmsPickup() throws Exception {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // A pay-at-pickup order, so the scanned code leads to a pickup that can be confirmed.
        String order = placeOrder(server, 101, 1, "4");
        showToCamera(openScanner(home), order);
        DyCookedInfoActivity info = openNext(DyCookedInfoActivity.class);
        Button pickup = info.findViewById(R.id.btn_cookedSubmit);
        // The info screen loads the order from the server, so this waits until its id shows.
        waitFor(() -> text(info, R.id.tv_order_id).equals(order));
        assertEquals("确认收货", pickup.getText().toString());
        assertEquals("未领取", text(info, R.id.imageView10));

        pickup.performClick();
        waitFor(() -> "确认收货成功".equals(toast()));
        assertEquals("已领取", pickup.getText().toString());
        assertFalse(pickup.isEnabled());
        // The confirmation moves the order on the server to STATUS_DONE.
        assertEquals(Orders.STATUS_DONE, server.orders.get(order).status);
    }

    /** A user who may scan both: a code that is not all digits is a car id, and it opens the driver info. */
    @Test
    public void scanCarCodeOpensDriverInfo() throws Exception {
        showToCamera(openScanner(loginAs("13800000001", "123456")), "CAR003");
        DyDriverInfoActivity driver = openNext(DyDriverInfoActivity.class);
        waitFor(() -> text(driver, R.id.userName).equals("周明"));
    }

    /** Pickup is confirmed once, and only for an order paid or to be paid at pickup. */
    @Test
    public void pickupOnlyOfAnUnclaimedLiveOrder() {
        loginAs("13800000001", "123456");
        String claimed = placeOrder(server, 101, 1, "4");
        // The order is marked claimed directly on the server. It is then opened with the "result"
        // extra, as the scanner passes it.
        server.orders.get(claimed).status = Orders.STATUS_DONE;
        DyCookedInfoActivity info = (DyCookedInfoActivity) open(new Intent(RuntimeEnvironment.getApplication(),
                DyCookedInfoActivity.class).putExtra("result", claimed));
        waitFor(() -> text(info, R.id.imageView10).equals("已领取"));
        assertFalse(info.findViewById(R.id.btn_cookedSubmit).isEnabled());

        // Pay type "2" neither marks the order paid nor makes it a pickup order, so the
        // confirmation is refused. The button stays enabled and the status stays waiting.
        String unpaid = placeOrder(server, 101, 1, "2");
        DyCookedInfoActivity other = (DyCookedInfoActivity) open(new Intent(RuntimeEnvironment.getApplication(),
                DyCookedInfoActivity.class).putExtra("result", unpaid));
        Button pickup = other.findViewById(R.id.btn_cookedSubmit);
        waitFor(() -> text(other, R.id.tv_order_id).equals(unpaid));
        pickup.performClick();
        waitFor(() -> "该订单未支付".equals(toast()));
        assertTrue(pickup.isEnabled());
        assertEquals(Orders.STATUS_WAITING, server.orders.get(unpaid).status);
    }
}
