/*
 * Drives the supermarket screens end to end against the test server from ServerTestBase.
 * openMarket logs in and waits until both the goods list and the type list have rows. The row
 * helpers find views by their visible text, so tests tap and read them the way a user would. The
 * cart lives in Goods.db through DyGoodsHelper, so adds, removals and clears on one screen show on
 * the others and in the stock left. cashOrder creates orders through the same add and pay requests
 * that checkout uses, and the order history test reads them back page by page.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestAddGoodsOrder;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestPayOrder;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The supermarket from the home icon "园区超市": browse, cart, search, goods page, order history. */
public class MarketJobsTest extends ServerTestBase {

    /** Logs in from the launcher and taps the home icon "园区超市"; the goods have loaded. */
    static DyMarketActivity openMarket() {
        // The market opens from the home view whose id is entry_car_pooling. loginAs returns the
        // home activity, and openNext then takes the market activity that the tap started.
        loginAs("13800000001", "123456").findViewById(R.id.entry_car_pooling).performClick();
        DyMarketActivity market = openNext(DyMarketActivity.class);
        // Goods and types arrive from the server, so both adapters must exist and hold rows before
        // a test runs. If the test waited for only one of them, tapRow or the type assertions
        // could run against an empty list.
        waitFor(() -> goodsList(market).getAdapter() != null && goodsList(market).getAdapter().getCount() > 0
                && types(market).getAdapter() != null && types(market).getAdapter().getItemCount() > 0);
        idle(100);
        return market;
    }

    /** Brings the goods row into view and taps the view with this id in it. */
    static void tapRow(DyMarketActivity market, String name, int id) {
        StickyListHeadersListView list = goodsList(market);
        // Scans every row and selects each one whose goods_name matches, so with duplicate names
        // the last match ends up selected. Selecting brings the row on screen, where withText can
        // find it because it skips views that are not shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DyGoodsItem) list.getAdapter().getItem(i)).goods_name)) {
                list.setSelection(i);
            }
        }
        idle(100);
        // inRow starts from the name's TextView and climbs to the row holding the id. That way the
        // button tapped is the one in this goods' row, not the same button in another row.
        inRow(list, name, id).performClick();
        idle(100);
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm(String message) {
        // Takes the most recent dialog Robolectric recorded. The message is asserted before the
        // tap so that a wrong dialog fails the test instead of being confirmed.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static StickyListHeadersListView goodsList(DyMarketActivity market) {
        return (StickyListHeadersListView) market.findViewById(R.id.itemListView);
    }

    static RecyclerView types(DyMarketActivity market) {
        return (RecyclerView) market.findViewById(R.id.typeRecyclerView);
    }

    /** The view with this id in the row (of any list under root) that shows this text. */
    static View inRow(View root, String text, int id) {
        // Finds the first shown TextView with exactly this text, then walks up its parents until
        // one contains a view with the id. When rows share a layout, the first ancestor holding
        // the id is that text's own row.
        View v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    static View withText(View v, String text) {
        // Depth-first search that returns the first match in child order, or null when nothing
        // matches. isShown leaves out views that are invisible or sit under a hidden parent, and
        // rows scrolled off a list are not its children at all.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the activity's decor view only, so views inside a dialog's own window are not
        // reached this way.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void browseByType() {
        DyMarketActivity market = openMarket();
        StickyListHeadersListView list = goodsList(market);
        // The test server's market has 7 goods, and the sticky header of row 0 names the first
        // type.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("休闲零食", ((TextView) list.getAdapter().getHeaderView(0, null, list)).getText().toString());
        assertNotNull(withText(market.getWindow().getDecorView(), "原味薯片"));
        // 抽纸 is row 5, further down the list, so before any scroll it is not a shown child of the
        // list.
        assertNull(withText(list, "抽纸"));

        // the type list follows the goods list: record where it is asked to scroll
        int[] scrolledTo = {-1};
        // Swapping in a layout manager that only records the requested position lets the test see
        // where the activity asks the type list to scroll, with no animation. The one-element
        // array lets the anonymous class write the value back.
        types(market).setLayoutManager(new LinearLayoutManager(market) {
            @Override
            public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
                scrolledTo[0] = position;
            }
        });
        idle(100);
        // a tap on "日用百货" jumps to its first goods (抽纸, row 5)
        ((View) withText(types(market), "日用百货").getParent()).performClick();
        idle(100);
        assertNotNull(withText(list, "抽纸"));
        // scrolling the goods list to a 饮料冲调 row selects that type, and the type list scrolls to its row
        list.setSelection(0);
        idle(100);
        list.setSelection(2);
        idle(100);
        assertEquals(1, scrolledTo[0]);
    }

    @Test
    public void cart() {
        DyMarketActivity market = openMarket();
        // Worked totals: two 原味薯片 at 5.50 plus one 纯牛奶 at 4.50 make 3 items and 15.50. Taking one
        // 原味薯片 out leaves 10.00.
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("3", text(market, R.id.tvCount));
        assertEquals("15.50", text(market, R.id.tvCost));
        tapRow(market, "原味薯片", R.id.tvMinus);
        assertEquals("10.00", text(market, R.id.tvCost));
        // The surplus label shows stock minus what the cart holds: 20 in stock with 1 in the cart
        // reads 19.
        assertEquals("19)", ((TextView) inRow(goodsList(market), "原味薯片", R.id.goods_surplus)).getText().toString());
        // 牙膏 cannot be added, so the stock warning toast appears and the count stays 2.
        tapRow(market, "牙膏", R.id.tvAdd);
        assertEquals("商品库存不足请重新添加！", toast());
        assertEquals("2", text(market, R.id.tvCount));
        // the sheet lists the cart
        market.findViewById(R.id.bottom).performClick();
        idle(100);
        RecyclerView sheet = (RecyclerView) market.findViewById(R.id.selectRecyclerView);
        assertEquals(2, sheet.getAdapter().getItemCount());

        // the cart survives leaving the screen; the stock left counts what the cart holds
        market.finish();
        market = (DyMarketActivity) open(new Intent(RuntimeEnvironment.getApplication(), DyMarketActivity.class));
        // again is an effectively final copy, so the lambda can read it while market is
        // reassigned.
        DyMarketActivity again = market;
        waitFor(() -> goodsList(again).getAdapter() != null && goodsList(again).getAdapter().getCount() > 0);
        idle(100);
        assertEquals("10.00", text(market, R.id.tvCost));
        // 纯牛奶 has 3 in stock. One was already in the cart, two more bring the surplus to 0, and a
        // further add is refused. The total becomes 5.50 + 3 × 4.50 = 19.00.
        tapRow(market, "纯牛奶", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("0)", ((TextView) inRow(goodsList(market), "纯牛奶", R.id.goods_surplus)).getText().toString());
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("商品库存不足请重新添加！", toast());
        assertEquals("19.00", text(market, R.id.tvCost));

        // submit opens checkout with the cart and its total
        market.findViewById(R.id.tvSubmit).performClick();
        confirm("确认结算购物车？");
        // The checkout intent carries the cart as a SparseArray keyed by goods_id: id 1 (原味薯片)
        // with count 1 and id 4 (纯牛奶) with count 3. It also carries the total as a two-decimal
        // string and the dyMarket source tag.
        Intent checkout = nextStarted();
        assertEquals(DyAddOrderActivity.class.getName(), checkout.getComponent().getClassName());
        SparseArray<DyGoodsItem> cart = checkout.getExtras().getSparseParcelableArray("goodsList");
        assertEquals(1, cart.get(1).goods_count);
        assertEquals(3, cart.get(4).goods_count);
        assertEquals("19.00", checkout.getStringExtra("priceTotal"));
        assertEquals("dyMarket", checkout.getStringExtra("dyGoods"));

        // clear empties the cart and Goods.db
        market.findViewById(R.id.bottom).performClick();
        idle(100);
        market.findViewById(R.id.clear).performClick();
        confirm("确认清空购物车吗？");
        assertEquals(0, DyGoodsHelper.getInstance(market).queryGoodsList().size());
        assertEquals(View.GONE, market.findViewById(R.id.tvCount).getVisibility());
        idle(100);
        assertEquals("3)", ((TextView) inRow(goodsList(market), "纯牛奶", R.id.goods_surplus)).getText().toString());
    }

    static void search(DySearchGoodsActivity page, String word) {
        // Focus is requested before the text is set, so the search box is in its editing state
        // when the search button is tapped. Requesting focus is also what brings up the history
        // later in the test.
        page.findViewById(R.id.et_search).requestFocus();
        ((EditText) page.findViewById(R.id.et_search)).setText(word);
        page.findViewById(R.id.tv_search).performClick();
    }

    static ListView results(DySearchGoodsActivity page) {
        return (ListView) page.findViewById(R.id.goodsListView);
    }

    @Test
    public void search() {
        openMarket().findViewById(R.id.seach_img).performClick();
        DySearchGoodsActivity page = openNext(DySearchGoodsActivity.class);
        search(page, "奶");
        // The search goes to the server, so the test waits until exactly one result, 纯牛奶, is
        // listed for 奶.
        waitFor(() -> results(page).getCount() == 1);
        idle(100);
        assertNotNull(withText(results(page), "纯牛奶"));
        search(page, "咖啡");
        // A word with no match shows the search_msg string as a toast and leaves the result list
        // empty.
        waitFor(() -> page.getString(R.string.search_msg).equals(toast()));
        idle(100);
        assertEquals(0, results(page).getCount());
        // the history (shown while typing) searches again
        page.findViewById(R.id.et_search).requestFocus();
        idle(100);
        // 奶 was searched earlier, so it is in the history, and tapping it repeats that search.
        withText(page.findViewById(R.id.search_history), "奶").performClick();
        waitFor(() -> results(page).getCount() == 1);
        idle(100);
        ((View) withText(results(page), "纯牛奶").getParent()).performClick();
        // Opening a result starts the goods page with the DyGoodsItem in the goods extra; 纯牛奶 has
        // goods_id 4.
        Intent goodsPage = nextStarted();
        assertEquals(DyGoodsContentsActivity.class.getName(), goodsPage.getComponent().getClassName());
        assertEquals(4, ((DyGoodsItem) goodsPage.getParcelableExtra("goods")).goods_id);
        // back returns to the market
        page.findViewById(R.id.btn_back).performClick();
        assertEquals(DyMarketActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cookedAndFreshSearchTheirShops() {
        loginAs("13800000001", "123456");
        Context ctx = RuntimeEnvironment.getApplication();
        // The type extra chooses which shop is searched. Type 1 returns cooked food results that
        // open DyCookContentsActivity, and type 3 returns fresh results that open
        // DyFreshContentsActivity with shopId 1.
        DySearchGoodsActivity cooked = (DySearchGoodsActivity) open(new Intent(ctx, DySearchGoodsActivity.class).putExtra("type", 1));
        search(cooked, "牛肉");
        waitFor(() -> results(cooked).getCount() == 1);
        idle(100);
        ((View) withText(results(cooked), "酱牛肉").getParent()).performClick();
        assertEquals(DyCookContentsActivity.class.getName(), nextStarted().getComponent().getClassName());

        DySearchGoodsActivity fresh = (DySearchGoodsActivity) open(new Intent(ctx, DySearchGoodsActivity.class).putExtra("type", 3));
        search(fresh, "苹果");
        waitFor(() -> results(fresh).getCount() == 1);
        idle(100);
        ((View) withText(results(fresh), "红富士苹果").getParent()).performClick();
        Intent freshPage = nextStarted();
        assertEquals(DyFreshContentsActivity.class.getName(), freshPage.getComponent().getClassName());
        assertEquals("1", freshPage.getStringExtra("shopId"));
    }

    /** The page's script calls window.dyCallback.addGoods() (on the WebView's bridge thread). */
    static void addFromPage(WebView web) throws Exception {
        // The page's JavaScript object is taken from the shadow WebView under the name dyCallback.
        // Calling addGoods on a new thread reproduces a call from off the main thread, as a
        // script's call arrives. join waits for that call to finish before idle and the assertions
        // run.
        DyGoodsContentsActivity.JsCallback js = (DyGoodsContentsActivity.JsCallback) shadowOf(web).getJavascriptInterface("dyCallback");
        Thread bridge = new Thread(js::addGoods);
        bridge.start();
        bridge.join();
        idle(100);
    }

    @Test
    public void goodsPage() throws Exception {
        DyMarketActivity market = openMarket();
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        // Tapping the row's goods_relativelayout opens the goods page and leaves the cart
        // unchanged.
        tapRow(market, "纯牛奶", R.id.goods_relativelayout);
        DyGoodsContentsActivity page = openNext(DyGoodsContentsActivity.class);
        WebView web = (WebView) page.findViewById(R.id.myWebGoodsView);
        // The detail URL carries goodsId 4, the market's shopId 3 and deviceID 2.
        String url = "http://shop.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=4&shopId=3&deviceID=2";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("纯牛奶", text(page, R.id.goods_title));
        // The page-started callback is fired by hand, because the WebView in Robolectric loads
        // nothing and so never reports it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        addFromPage(web);
        // Before this add the cart held 1 原味薯片 and 2 纯牛奶, worth 14.50. One more 纯牛奶 makes 4 items
        // at 19.00, with 3 纯牛奶 stored in Goods.db.
        assertEquals("4", text(page, R.id.goods_tvCount));
        assertEquals("19.00", text(page, R.id.goods_tvCost));
        assertEquals(3, DyGoodsHelper.getInstance(page).findGoodById(4).goods_count);
        addFromPage(web); // 纯牛奶 has 3 in stock
        assertEquals("商品库存不足请重新添加！", toast());
        assertEquals("4", text(page, R.id.goods_tvCount));

        // "clear cart" empties Goods.db, the market's goods too
        page.findViewById(R.id.goods_bottom).performClick();
        idle(100);
        page.findViewById(R.id.clear).performClick();
        confirm("确认清空购物车吗？");
        assertEquals(0, DyGoodsHelper.getInstance(page).queryGoodsList().size());
        assertEquals(View.GONE, page.findViewById(R.id.goods_tvCount).getVisibility());

        // the one taken out again with the sheet's "-" is back in stock: all 3 can be added
        addFromPage(web);
        page.findViewById(R.id.goods_bottom).performClick();
        idle(100);
        ((RecyclerView) page.findViewById(R.id.selectRecyclerView)).getChildAt(0).findViewById(R.id.tvMinus).performClick();
        for (int i = 0; i < 3; i++) {
            addFromPage(web);
        }
        assertEquals("3", text(page, R.id.goods_tvCount));
    }

    /** An order as checkout makes it: created from a cart, then cash on delivery chosen. */
    static String cashOrder(int goodsId, int count, double price) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Builds a one-line cart JSON in the shape checkout sends, with the total formatted to two
        // decimals. For example, goods 1 with count 2 at price 5.5 gives priceTotal 11.00.
        String cart = "{\"priceTotal\":\"" + String.format("%.2f", price * count) + "\",\"goodsList\":[{\"goods_id\":"
                + goodsId + ",\"goods_count\":" + count + ",\"goods_price_new\":" + price + "}]}";
        Result add = new Result();
        // The add request returns the new order's cart_id and order_id, and the pay request needs
        // both. Each result is therefore awaited before the next step.
        new DyRequestAddGoodsOrder(ctx, add::onFinished, "1", cart);
        DyRequestAddGoodsOrder.DyAddGoodsOrderReturn order = add.await();
        Result pay = new Result();
        new DyRequestPayOrder(ctx, pay::onFinished, "1", order.cart_id, order.order_id, "3", "无备注", cart, "自提", "", "");
        pay.await();
        return order.order_id;
    }

    /** The on-screen row of the order list at this position. */
    static View orderRow(ListView list, int position) {
        // setSelection scrolls the list, and the wait lasts until the row is laid out. The child
        // index is the position minus the first visible position, because a ListView only holds
        // children for rows on screen.
        list.setSelection(position);
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void orderHistory() {
        DyMarketActivity market = openMarket();
        // Nine shipped orders of goods 3 at 1.5 are created first. Then come the 原味薯片 order (2 ×
        // 5.5 = 11.00) and the shipped 纯牛奶 order, for 11 orders in all, created oldest to newest.
        for (int i = 0; i < 9; i++) {
            server.orders.get(cashOrder(3, 1, 1.5)).status = "1";
        }
        String first = cashOrder(1, 2, 5.5);
        String second = cashOrder(4, 1, 4.5);
        server.orders.get(second).status = "1"; // shipped
        server.orders.get(first).remark = "下午送";
        market.findViewById(R.id.goods_history).performClick();
        DyOrderListActivity history = openNext(DyOrderListActivity.class);
        ListView list = (ListView) history.findViewById(R.id.order_history_listView);
        waitFor(() -> list.getAdapter().getCount() == 31); // 10 orders of top, goods, bottom; and the footer
        // newest first: the shipped 纯牛奶 order, then the 原味薯片 order
        assertEquals("已发货", text(orderRow(list, 0), R.id.imageView10));
        assertEquals("未发货", text(orderRow(list, 3), R.id.imageView10));
        assertEquals("原味薯片", text(orderRow(list, 4), R.id.tv_goods_name));
        // Rows 3 to 5 belong to the second-newest order. Row 3 is the top with its status, row 4
        // the goods line, and row 5 the bottom with payment, the 11.00 total, the receive code and
        // the remark.
        View bottom = orderRow(list, 5);
        assertEquals("货到付款", text(bottom, R.id.tv_pay_status));
        assertEquals("11.00", text(bottom, R.id.tv_pricetotal));
        assertEquals("收货码:" + server.orders.get(first).receiveCode, text(bottom, R.id.tv_ma));
        assertEquals("下午送", text(bottom, R.id.beizhu));
        // Row 2 is the bottom of the shipped order, and its refund button is disabled.
        assertTrue(!orderRow(list, 2).findViewById(R.id.delDingdan).isEnabled());
        // Reports a scroll in which all 31 of 31 rows are visible from row 0, then the idle state;
        // together these make the list fetch the next page. Page 2 adds the 11th order's 3 rows,
        // for 34.
        Runnable toTheBottom = () -> {
            history.onScroll(list, 0, 31, 31);
            history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        };
        toTheBottom.run(); // page 2
        waitFor(() -> list.getAdapter().getCount() == 34);

        // refund of the unshipped order: cancelled on the server, its stock back
        orderRow(list, 5).findViewById(R.id.delDingdan).performClick();
        confirm("您确定退款吗？");
        waitFor(() -> "订单已取消".equals(toast()));
        assertEquals("3", server.orders.get(first).status);
        assertEquals(20, server.market.goods.get(1).surplus);
        // After the refund the list reloads only page 1 (31 rows) and shows the order as
        // cancelled. The next scroll to the bottom loads page 2 again, so paging starts over.
        waitFor(() -> list.getAdapter().getCount() == 31 && "已取消".equals(text(orderRow(list, 3), R.id.imageView10)));
        toTheBottom.run(); // page 1 came again: page 2 again, not page 3
        waitFor(() -> list.getAdapter().getCount() == 34);

        // an order opens its detail
        View top = orderRow(list, 3);
        assertTrue(list.getAdapter().isEnabled(3));
        // An order's top row is enabled for clicks and opens its detail, which lists one goods
        // line.
        list.performItemClick(top, 3, 3);
        DyOrderDetailActivity detail = openNext(DyOrderDetailActivity.class);
        ListView lines = (ListView) detail.findViewById(R.id.order_listView);
        waitFor(() -> lines.getAdapter() != null && lines.getCount() == 1);
        idle(100);
        assertNotNull(withText(lines, "原味薯片"));
    }

    @Test
    public void orderHistoryOffline() {
        DyMarketActivity market = openMarket();
        ConnectivityManager cm = (ConnectivityManager) market.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, the history request fails. The list then
        // shows its failure toast and a retry message in the multiplestatusview.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        market.findViewById(R.id.goods_history).performClick();
        DyOrderListActivity history = openNext(DyOrderListActivity.class);
        waitFor(() -> "订单列表获取失败！".equals(toast()));
        assertNotNull(withText(history.findViewById(R.id.multiplestatusview), "网络异常，点击重试"));
    }

    @Test
    public void loggedInElsewhere() {
        View icon = loginAs("13800000001", "123456").findViewById(R.id.entry_car_pooling);
        // Changing the user's tokenLogin on the server makes the market's next request see a login
        // from another device.
        server.accounts.users.get("1").tokenLogin = "another device";
        icon.performClick();
        DyMarketActivity market = openNext(DyMarketActivity.class);
        // the market's dialog (the home behind it may be told "2" as well, in a dialog of its own kind)
        AlertDialog[] relogin = new AlertDialog[1];
        // Polls the shown dialogs for the first AlertDialog that is still showing. The array
        // element lets the lambda hand that dialog out to the test.
        waitFor(() -> (relogin[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().orElse(null)) != null);
        assertEquals("您的账号在另一设备登录，请重新登陆", ((TextView) relogin[0].findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog clears the saved EmployeeId to the empty string and starts
        // DyStartActivity.
        relogin[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", market));
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
