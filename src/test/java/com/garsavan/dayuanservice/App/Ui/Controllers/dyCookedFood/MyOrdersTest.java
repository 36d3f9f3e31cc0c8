/*
 * Exercises the orders screen reached from the home screen's left menu, against the test server.
 * Orders are made either straight in server.orders (marketOrder) or through
 * CookedJobsTest.placeOrder and then forced to a status (cookedOrder). Status tabs are pager
 * fragments looked up by tag. ids reads order ids from the adapter's bottom items, and bottomRow
 * scrolls until an order's row view is attached so its buttons can be clicked. Paging, the
 * confirmation dialogs and offline use the helpers shared from CookedJobsTest.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.confirm;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.dialogSaying;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.offline;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.placeOrder;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.scrollToEnd;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.status;
import static com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.CookedJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCookedFoodsAdapter.ItemMarketOrderBottom;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dyserver.AccountRoutes;
import dyserver.DyServer;
import dyserver.Orders;

/** "My orders": shops from the server, five status tabs, paging, confirm receipt, refund. */
public class MyOrdersTest extends ServerTestBase {

    /** The left menu's orders entry. */
    static DyMarketOrderActivity openMyOrders(DyActivitySlmPanelMain home) {
        ListView menu = home.getSupportFragmentManager().findFragmentById(R.id.panel_view_left).getView().findViewById(R.id.listview_menu);
        // Position 1 of the left menu opens DyMarketOrderActivity.
        menu.performItemClick(null, 1, 1);
        return openNext(DyMarketOrderActivity.class);
    }

    /** Selects a status tab and returns its fragment once it shows. */
    static Fragment tab(DyMarketOrderActivity a, int i) {
        ((TabLayout) a.findViewById(R.id.tablayout_approval)).getTabAt(i).select();
        // The tag a FragmentPagerAdapter gives its fragments: "android:switcher:", the pager's
        // view id, ":" and the position.
        String tag = "android:switcher:" + R.id.viewpager_approval + ":" + i;
        // The pager creates fragments lazily, so this waits until the fragment is attached and its
        // view exists.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.order_history_listView);
    }

    /** The order ids a tab lists, in order. */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        Adapter a = list.getAdapter();
        // A null adapter gives an empty list. Only bottom items are counted, so each order gives
        // one id however many rows it has.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof ItemMarketOrderBottom) {
                ids.add(((ItemMarketOrderBottom) a.getItem(i)).order().getOrder_id());
            }
        }
        return ids;
    }

    /** The bottom row (order number, refund, confirm receipt) of an order the list holds, scrolled into view. */
    static View bottomRow(ListView list, String orderId) {
        waitFor(() -> list.getChildCount() > 0);
        // Rewinds to the top first. The search then steps half a page at a time so no row is
        // skipped, and fails once the end is reached without a match.
        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.getHeight());
            idle(10);
        }
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView number = list.getChildAt(i).findViewById(R.id.dingdan_hao);
                if (number != null && number.getText().toString().equals("订单号：" + orderId)) {
                    return list.getChildAt(i);
                }
            }
            if (!list.canScrollList(1)) {
                throw new AssertionError("no row of " + orderId);
            }
            list.scrollListBy(list.getHeight() / 2);
            idle(10);
        }
    }

    /** A supermarket order of employee 1, paid on delivery (shop "3"; the market's own orders are its part). */
    Orders.Order marketOrder() {
        // Shop "3", user "1"; the total is 2 × 5 = 10.
        Orders.Order o = server.orders.create("3", "1");
        Orders.Line l = new Orders.Line();
        l.goodsId = 1;
        l.name = "原味薯片";
        l.price = 5;
        l.count = 2;
        o.lines.add(l);
        o.total = 10;
        o.payType = "3";
        o.placed = true;
        return o;
    }

    String cookedOrder(String status) {
        String id = placeOrder(server, 102, 1, "4");
        // Overwrites the server's status so the order lands in the wanted tab.
        server.orders.get(id).status = status;
        return id;
    }

    @Test
    public void myOrdersByShopAndStatus() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        Orders.Order market = marketOrder();
        List<String> waiting = new ArrayList<>();
        // The stock covers the 16 orders of one dish each: 12 waiting plus 4 others.
        server.cooked.foods.get(102).surplus = 16;
        for (int i = 0; i < 12; i++) {
            // Inserting at the front keeps the newest first, the order the list shows.
            waiting.add(0, cookedOrder(Orders.STATUS_WAITING));
        }
        String[] others = {cookedOrder(Orders.STATUS_OUT), cookedOrder(Orders.STATUS_SHIPPED),
                cookedOrder(Orders.STATUS_DONE), cookedOrder(Orders.STATUS_CANCELLED)};
        DyMarketOrderActivity orders = openMyOrders(home);

        // first the supermarket's orders; its refund goes to the market's route
        Fragment first = tab(orders, 0);
        ListView waitingList = list(first);
        // Tab 0 lists only the supermarket order until a shop is picked.
        waitFor(() -> ids(waitingList).equals(Collections.singletonList(market.orderId)));
        bottomRow(waitingList, market.orderId).findViewById(R.id.delDingdan).performClick();
        confirm();
        waitFor(() -> ids(waitingList).isEmpty());
        assertEquals("订单已取消", toast());
        assertEquals(Orders.STATUS_CANCELLED, market.status);

        // the shop picker shows the server's shops; 熟食内销 lists the cooked orders, page 2 appends
        orders.findViewById(R.id.viewText_title).performClick();
        // The title opens a popup. The latest popup window's grid lists the server's shops.
        GridView shops = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_GridView);
        assertEquals(4, shops.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Each row is inflated fresh, and its own click listener selects the shop.
            View shop = shops.getAdapter().getView(i, null, shops);
            if (((TextView) shop.findViewById(R.id.pop_shop_name)).getText().toString().equals("熟食内销")) {
                shop.performClick();
            }
        }
        assertEquals("熟食内销", text(orders, R.id.viewText_title));
        // Page one is the ten newest waiting orders.
        waitFor(() -> ids(waitingList).equals(waiting.subList(0, 10)));
        scrollToEnd(waitingList, (AbsListView.OnScrollListener) first);
        waitFor(() -> ids(waitingList).equals(waiting));
        // a refund (待配送) cancels the order on the server and brings page 1 again; the next end brings page 2
        bottomRow(waitingList, waiting.get(0)).findViewById(R.id.delDingdan).performClick();
        confirm();
        // The refund reloads page one, which is now waiting orders 1–10.
        waitFor(() -> ids(waitingList).equals(waiting.subList(1, 11)));
        assertEquals("退款成功", toast());
        assertEquals(Orders.STATUS_CANCELLED, server.orders.get(waiting.get(0)).status);
        scrollToEnd(waitingList, (AbsListView.OnScrollListener) first);
        // Page two then adds the oldest, making waiting orders 1–11.
        waitFor(() -> ids(waitingList).equals(waiting.subList(1, 12)));

        // the other four tabs, each with its status (the refunded order is cancelled too)
        for (int i = 1; i < 5; i++) {
            ListView l = list(tab(orders, i));
            List<String> expected = i == 4 ? Arrays.asList(others[3], waiting.get(0)) : Arrays.asList(others[i - 1]);
            waitFor(() -> ids(l).equals(expected));
        }

        // confirm receipt (配送中) changes the order on the server
        ListView onTheWay = list(tab(orders, 2));
        bottomRow(onTheWay, others[1]).findViewById(R.id.makeSure).performClick();
        confirm();
        // The confirmed order leaves the in-delivery tab and is marked done on the server.
        waitFor(() -> ids(onTheWay).isEmpty());
        assertEquals("确认收货成功", toast());
        assertEquals(Orders.STATUS_DONE, server.orders.get(others[1]).status);
    }

    @Test
    public void myOrdersAfterReloginReplyAndOffline() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // Eleven market orders: ten on page one and one on page two.
        for (int i = 0; i < 11; i++) {
            marketOrder();
        }
        DyMarketOrderActivity orders = openMyOrders(home);
        Fragment first = tab(orders, 0);
        ListView waitingList = list(first);
        waitFor(() -> ids(waitingList).size() == 10);

        // page 2 fails: the next scroll to the end asks for it again
        DyServer.Route orderRoute = server.add("userAccount/account/getUserOrders", f -> null);
        scrollToEnd(waitingList, (AbsListView.OnScrollListener) first);
        waitFor(() -> "订单列表获取失败！".equals(toast()));
        server.add("userAccount/account/getUserOrders", orderRoute);

        // page 2 answered "logged in elsewhere": once signed in again, the next scroll to the end loads that page
        AccountRoutes.User me = server.accounts.users.get("1");
        String token = me.tokenLogin;
        me.tokenLogin = "elsewhere";
        scrollToEnd(waitingList, (AbsListView.OnScrollListener) first);
        dialogSaying("您的账号在另一设备登录，请重新登陆").cancel();
        me.tokenLogin = token;
        // After the token is restored, the retry loads page two: 11 orders.
        scrollToEnd(waitingList, (AbsListView.OnScrollListener) first);
        waitFor(() -> ids(waitingList).size() == 11);

        // the network goes: the offline banner; the orders opened again show the no-network view
        server.stop();
        offline();
        // The connectivity broadcast lets the open activity see that it is offline and show its
        // banner.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.textView).getVisibility());
        DyMarketOrderActivity again = (DyMarketOrderActivity) open(new Intent(orders, DyMarketOrderActivity.class));
        Fragment waitingAgain = tab(again, 0);
        waitFor(() -> "订单列表获取失败！".equals(toast()));
        // A screen opened while offline shows the no-network status view in tab 0.
        assertEquals("网络异常，点击重试", status(waitingAgain.getView()));
    }
}
