/*
 * Robolectric tests that drive the fresh-goods shop against the test server from ServerTestBase.
 * Each test logs in, opens DyFreshActivity from the home entry and waits for the first goods
 * reply. It then works the goods and type lists, the cart kept through DyFreshHelper, the goods
 * web page with its JavaScript bridge, the paged order history with refunds, and the logout on a
 * login from elsewhere. Orders are made through the app's own request classes and changed directly
 * in the server's maps before the screens read them. The row, text and confirm helpers let every
 * check read the laid-out views.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestAddFreshOrder;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestFreshPayOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dyserver.Orders;

import java.util.HashMap;
import java.util.Map;

/** The fresh shop from the home icon "健康鲜蔬": browse, cart, goods page, order history. */
public class FreshJobsTest extends ServerTestBase {

    /**
     * Application context shared by the cart database helper, the intents the tests build and the
     * preference reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Logs in with the given phone, taps the fresh entry on home and returns the shop only after
     * its goods list has rows, so row() calls made right after find children.
     */
    private DyFreshActivity openFresh(String phone) {
        loginAs(phone, "123456").findViewById(R.id.entry_fresh).performClick();
        DyFreshActivity fresh = openNext(DyFreshActivity.class);
        // Goods arrive from the server asynchronously, so without this wait the list would still
        // be empty.
        waitFor(() -> goods(fresh).getAdapter().getCount() > 0);
        return fresh;
    }

    private static ListView goods(DyFreshActivity fresh) {
        return fresh.findViewById(R.id.itemListView);
    }

    /** The shown row of a list (laid out first). */
    public static View row(AbsListView list, int position) {
        // Idles first so the list lays out its children. getChildAt counts only visible children,
        // so the adapter position is shifted by the first visible one: position 2 with position 0
        // at the top is child 2. A row that is off screen gives null.
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The latest dialog is an AlertDialog with this message: press its positive button. */
    public static void confirm(String message) {
        // The cast fails the test at once if the latest dialog is not a support AlertDialog. The
        // message must match exactly before the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the caller checks its effects.
        idle(100);
    }

    @Test
    public void browseByType() {
        DyFreshActivity fresh = openFresh("13800000001");
        ListView list = goods(fresh);
        // The first type's goods: three rows on the first load.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("西红柿", text(first, R.id.tvName));
        // The stock label ends in ")"; 50 in stock and none in the cart.
        assertEquals("50)", text(first, R.id.goods_surplus));

        RecyclerView types = fresh.findViewById(R.id.typeRecyclerView);
        assertEquals(3, types.getAdapter().getItemCount());
        // Adapter position 1 is the second type; its holder exists only because the recycler has
        // been laid out.
        View fruit = types.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("时令水果", text(fruit, R.id.tvTypeName));
        fruit.performClick();
        // Also checks the first goods id, so the wait ends only once the fruit list has replaced
        // the first type's goods and not on any two-row list.
        waitFor(() -> list.getAdapter().getCount() == 2 && ((DyGoodsItem) list.getAdapter().getItem(0)).goods_id == 104);
        assertEquals("红富士苹果", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void cartKeptInFreshDbAndSubmittedToCheckout() {
        DyFreshActivity fresh = openFresh("13800000001");
        ListView list = goods(fresh);
        row(list, 0).findViewById(R.id.tvAdd).performClick();           // 西红柿 3.50
        row(list, 0).findViewById(R.id.tvAdd).performClick();
        row(list, 2).findViewById(R.id.tvAdd).performClick();           // 土豆 2.00, the last one in stock
        row(list, 2).findViewById(R.id.tvAdd).performClick();
        // The fourth tap asks for a second 土豆 while the third took the last one, so it is refused
        // with the stock toast.
        assertEquals("商品库存不足请重新添加！", toast());
        row(list, 0).findViewById(R.id.tvMinus).performClick();
        // Worked through: 2 × 3.50 + 2.00 = 9.00, then one minus on 西红柿 leaves 3.50 + 2.00 = 5.50
        // over 2 pieces.
        assertEquals("2", text(fresh.getWindow().getDecorView(), R.id.tvCount));
        assertEquals("5.50", text(fresh.getWindow().getDecorView(), R.id.tvCost));
        // The cart database holds one record per goods, not per piece.
        assertEquals(2, DyFreshHelper.getInstance(ctx).queryCookList().size());

        // the cart comes back on the next visit; its sheet lists both goods and clears them
        fresh.finish();
        // Opened straight from an intent; the total shows before the goods load, so it comes from
        // the stored cart.
        DyFreshActivity again = (DyFreshActivity) open(new Intent(ctx, DyFreshActivity.class));
        assertEquals("5.50", text(again.getWindow().getDecorView(), R.id.tvCost));
        waitFor(() -> goods(again).getAdapter().getCount() > 0);
        row(goods(again), 0).findViewById(R.id.tvAdd).performClick();   // 西红柿: 50 in stock, 1 in the cart, 1 more
        // 50 in stock − 1 kept in the cart − 1 just added = 48.
        assertEquals("48)", text(row(goods(again), 0), R.id.goods_surplus));
        again.findViewById(R.id.bottom).performClick();
        RecyclerView sheet = again.findViewById(R.id.selectRecyclerView);
        assertEquals(2, sheet.getAdapter().getItemCount());
        // Clearing asks for confirmation first; only the confirm empties the total, the database
        // and the stock shown.
        again.findViewById(R.id.clear).performClick();
        confirm("确认清空购物车吗？");
        assertEquals("0.00", text(again.getWindow().getDecorView(), R.id.tvCost));
        assertEquals(0, DyFreshHelper.getInstance(ctx).queryCookList().size());
        // With the cart empty the row's stock label is back to the full 50.
        assertEquals("50)", text(row(goods(again), 0), R.id.goods_surplus));

        waitFor(() -> goods(again).getAdapter().getCount() > 0);
        row(goods(again), 1).findViewById(R.id.tvAdd).performClick();   // 黄瓜 2.80
        again.findViewById(R.id.tvSubmit).performClick();
        confirm("确认结算购物车？");
        // The checkout intent carries the source tag, the shop id, the total as a string and the
        // cart as a SparseArray keyed by goods id.
        Intent checkout = nextStarted();
        assertEquals(DyAddOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("dyFresh", checkout.getStringExtra("dyGoods"));
        assertEquals("1", checkout.getStringExtra("shopId"));
        assertEquals("2.80", checkout.getStringExtra("priceTotal"));
        SparseArray<DyGoodsItem> cart = checkout.getExtras().getSparseParcelableArray("goodsList");
        // 102 is 黄瓜's goods id, in the cart once.
        assertEquals(1, cart.get(102).goods_count);
    }

    @Test
    public void goodsPageAddsThroughItsScriptAndItsSheetChangesTheRowTapped() {
        DyFreshActivity fresh = openFresh("13800000001");
        row(goods(fresh), 1).findViewById(R.id.tvAdd).performClick();   // 黄瓜 in the cart first
        row(goods(fresh), 0).findViewById(R.id.img).performClick();      // 西红柿's page
        DyFreshContentsActivity page = openNext(DyFreshContentsActivity.class);
        WebView web = page.findViewById(R.id.myWebGoodsView);
        // The page is loaded with the goods id of the tapped row, the shop id and a device id as
        // query parameters.
        String url = "http://goods.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=101&shopId=1&deviceID=2";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("西红柿", text(page.getWindow().getDecorView(), R.id.goods_title));

        ((DyFreshContentsActivity.JsCallback) shadowOf(web).getJavascriptInterface("dyCallback")).addGoods();
        idle(100);
        // 黄瓜 2.80 already in the cart + 西红柿 3.50 = 6.30.
        assertEquals("6.30", text(page.getWindow().getDecorView(), R.id.goods_tvCost));

        // "+" on 黄瓜's row of the sheet adds 黄瓜, not the page's goods
        page.findViewById(R.id.goods_bottom).performClick();
        RecyclerView sheet = page.findViewById(R.id.selectRecyclerView);
        // Idles so the sheet lays out its rows; the loop then finds 黄瓜 by name, since the order of
        // the sheet's rows is not checked.
        idle(100);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (text(sheet.getChildAt(i), R.id.tvName).equals("黄瓜")) {
                sheet.getChildAt(i).findViewById(R.id.tvAdd).performClick();
            }
        }
        // 6.30 + 2.80 for the second 黄瓜 = 9.10.
        assertEquals("9.10", text(page.getWindow().getDecorView(), R.id.goods_tvCost));
        assertEquals(2, DyFreshHelper.getInstance(ctx).findCookById(102).goods_count);
        assertEquals(1, DyFreshHelper.getInstance(ctx).findCookById(101).goods_count);

        // a link of the page opens another goods page in the same view
        String other = url.replace("goodsId=101", "goodsId=104");
        // Calls the page's client as a tapped link would; the test expects the new URL to be
        // loaded into the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
    }

    /** The request of a link the page follows. */
    static WebResourceRequest link(String url) {
        // A minimal main-frame GET request with a gesture, no redirect and no headers, enough for
        // shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** An order of this shop made and paid (cash; Alipay for medical cards) through the app's own requests. */
    public static String order(String shopId, int goodsId, double price, String payType) {
        // Static, so it takes its own context; the caller must already be logged in, because the
        // employee id is read from the saved preferences.
        Context ctx = RuntimeEnvironment.getApplication();
        String employee = DyUtility.loadSharedPreferencesString("EmployeeId", ctx);
        Result made = new Result();
        // JSON built by concatenation with Java's double printing, e.g. price 2.8 gives
        // "priceTotal":"2.8" and "goods_price_new":2.8 for one piece.
        String info = "{\"priceTotal\":\"" + price + "\",\"goodsList\":[{\"goods_id\":" + goodsId
                + ",\"goods_count\":1,\"goods_price_new\":" + price + "}]}";
        new DyRequestAddFreshOrder(ctx, made::onFinished, employee, shopId, info);
        // Blocks until the add request's callback fires; its reply supplies the cart and order ids
        // that the pay request needs.
        DyRequestAddFreshOrder.DyRequestAddFreshOrderReturn o = made.await();
        Result paid = new Result();
        // The pay request sends fixed buyer details and "无备注" as the remark.
        new DyRequestFreshPayOrder(ctx, paid::onFinished, employee, shopId, o.cart_id, o.order_id, payType, "无备注",
                info, "110101199001011234", "张三", "13800000001", "男", "", "", "");
        paid.await();
        return o.order_id;
    }

    @Test
    public void orderHistoryPagesRefundsAndOpensAnOrder() {
        DyFreshActivity fresh = openFresh("13800000001");
        // Six orders of 西红柿, then the newest one of 黄瓜: seven orders in all.
        for (int i = 0; i < 6; i++) {
            order("1", 101, 3.5, "3");
        }
        String newest = order("1", 102, 2.8, "3");
        // The remark is set directly on the server's record, so the list must show what the server
        // returns.
        server.orders.get(newest).remark = "下午送";
        // Stock taken before the refund, so the returned piece can be checked.
        int stock = server.fresh.goods.get(102).surplus;
        fresh.findViewById(R.id.goods_history).performClick();
        DyFreshOrderListActivity history = openNext(DyFreshOrderListActivity.class);
        ListView list = history.findViewById(R.id.order_history_listView);
        waitFor(() -> list.getAdapter().getCount() == 5 * 3 + 1);      // 5 orders of 3 rows, the footer
        assertEquals("生鲜记录", text(history.getWindow().getDecorView(), R.id.goods_title));
        // Each order takes three rows: its head at 0, its goods at 1, and its pay status, remark
        // and refund button at 2.
        assertEquals("黄瓜", text(row(list, 1), R.id.tv_goods_name));
        assertEquals("未发货", text(row(list, 0), R.id.imageView10));
        assertEquals("货到付款", text(row(list, 2), R.id.tv_pay_status));
        assertEquals("下午送", text(row(list, 2), R.id.beizhu));

        // the next page comes when the list stops at its bottom
        history.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the remaining two orders: 7 × 3 + 1 = 22 rows.
        waitFor(() -> list.getAdapter().getCount() == 7 * 3 + 1);

        // refund of the newest (unshipped) order
        row(list, 2).findViewById(R.id.delDingdan).performClick();
        confirm("您确定退款吗？");
        waitFor(() -> "订单已取消".equals(toast()));
        assertEquals(Orders.STATUS_CANCELLED, server.orders.get(newest).status);
        // The refunded order held one piece, so the server's stock of 102 grows by one.
        assertEquals(stock + 1, server.fresh.goods.get(102).surplus);
        // After the refund the list is rebuilt from the first page, with the newest order now
        // shown as cancelled.
        waitFor(() -> list.getAdapter().getCount() == 5 * 3 + 1 && "已取消".equals(text(row(list, 0), R.id.imageView10)));
        // A cancelled order's refund button is disabled.
        assertFalse(row(list, 2).findViewById(R.id.delDingdan).isEnabled());
        history.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 7 * 3 + 1); // page 2 again, not page 3

        // an order's head opens its goods
        assertTrue(list.getAdapter().isEnabled(0));
        list.performItemClick(row(list, 0), 0, 0);
        DyFreshOrderDetailActivity detail = openNext(DyFreshOrderDetailActivity.class);
        ListView goods = detail.findViewById(R.id.order_listView);
        // The adapter may still be null until the order's goods reply arrives.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
        assertEquals("黄瓜", text(row(goods, 0), R.id.tv_goods_name));
    }

    @Test
    public void orderListWithoutNetworkShowsTheNoNetworkView() {
        loginAs("13800000001", "123456");
        // This route returns null, so the order-list request fails.
        server.add("goodsSell/goods/getOrderList", f -> null);   // the request fails
        // No active network at all, so the list falls back to its no-network status.
        shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DyFreshOrderListActivity history = (DyFreshOrderListActivity) open(
                new Intent(ctx, DyFreshOrderListActivity.class).putExtra("shopId", "1"));
        waitFor(() -> "订单列表获取失败！".equals(toast()));
        assertEquals("网络异常，点击重试", shownStatus(history.findViewById(R.id.multiplestatusview)));
    }

    /** The text of the status view that MultipleStatusView shows. */
    public static String shownStatus(View view) {
        // Looks only at direct children and returns the first visible TextView's text; null when
        // none is visible.
        ViewGroup statusView = (ViewGroup) view;
        for (int i = 0; i < statusView.getChildCount(); i++) {
            View v = statusView.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void loggedInElsewhereTheGoodsListLogsOut() {
        DyFreshActivity fresh = openFresh("13800000001");
        // A second login with the same phone from device "257", so the shop's session is no longer
        // the current one on the server.
        Result other = new Result();
        new DyRequestLgLogin(other::onFinished, "13800000001", DyEncrypt.Md5("123456"), "257");
        other.await();
        RecyclerView types = fresh.findViewById(R.id.typeRecyclerView);
        // Tapping a type sends a goods request, which the test expects to be answered with the
        // other-login reply.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits until the support AlertDialog is both created and showing, since the reply arrives
        // asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm("您的账号在另一设备登录，请重新登陆");
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The goods list keeps its first three rows; the failed type request did not change it.
        assertEquals(3, goods(fresh).getAdapter().getCount());
    }
}
