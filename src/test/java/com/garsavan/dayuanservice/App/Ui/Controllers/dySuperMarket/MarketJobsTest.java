package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Issue 8: the supermarket from the home icon "园区超市": browse, cart, search, goods page, order history. */
public class MarketJobsTest extends ServerTestBase {

    /** Logs in from the launcher and taps the home icon "园区超市"; the goods have loaded. */
    static DyMarketActivity openMarket() {
        loginAs("13800000001", "123456").findViewById(R.id.entry_car_pooling).performClick();
        DyMarketActivity market = openNext(DyMarketActivity.class);
        waitFor(() -> goodsList(market).getAdapter() != null && goodsList(market).getAdapter().getCount() > 0
                && types(market).getAdapter() != null && types(market).getAdapter().getItemCount() > 0);
        idle(100);
        return market;
    }

    /** Brings the goods row into view and taps the view with this id in it. */
    static void tapRow(DyMarketActivity market, String name, int id) {
        StickyListHeadersListView list = goodsList(market);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DyGoodsItem) list.getAdapter().getItem(i)).goods_name)) {
                list.setSelection(i);
            }
        }
        idle(100);
        inRow(list, name, id).performClick();
        idle(100);
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm(String message) {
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
        View v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    static View withText(View v, String text) {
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
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void browseByType() {
        DyMarketActivity market = openMarket();
        StickyListHeadersListView list = goodsList(market);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("休闲零食", ((TextView) list.getAdapter().getHeaderView(0, null, list)).getText().toString());
        assertNotNull(withText(market.getWindow().getDecorView(), "原味薯片"));
        assertNull(withText(list, "抽纸"));

        // the type list follows the goods list: record where it is asked to scroll
        int[] scrolledTo = {-1};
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
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "原味薯片", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("3", text(market, R.id.tvCount));
        assertEquals("15.50", text(market, R.id.tvCost));
        tapRow(market, "原味薯片", R.id.tvMinus);
        assertEquals("10.00", text(market, R.id.tvCost));
        assertEquals("19)", ((TextView) inRow(goodsList(market), "原味薯片", R.id.goods_surplus)).getText().toString());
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
        DyMarketActivity again = market;
        waitFor(() -> goodsList(again).getAdapter() != null && goodsList(again).getAdapter().getCount() > 0);
        idle(100);
        assertEquals("10.00", text(market, R.id.tvCost));
        tapRow(market, "纯牛奶", R.id.tvAdd);
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("0)", ((TextView) inRow(goodsList(market), "纯牛奶", R.id.goods_surplus)).getText().toString());
        tapRow(market, "纯牛奶", R.id.tvAdd);
        assertEquals("商品库存不足请重新添加！", toast());
        assertEquals("19.00", text(market, R.id.tvCost));

        // submit opens checkout with the cart and its total
        market.findViewById(R.id.tvSubmit).performClick();
        confirm("确认结算购物车？");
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
    }
}
