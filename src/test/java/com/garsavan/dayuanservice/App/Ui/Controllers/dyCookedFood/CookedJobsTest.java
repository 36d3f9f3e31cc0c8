package com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyAddOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Issue 10: the cooked-food jobs, from the home screen as a user reaches them. */
public class CookedJobsTest extends ServerTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row views once the list has laid them out. */
    static View row(ListView list, int i) {
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static void confirm() {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static int cartCount(String name) {
        for (DyGoodsItem g : DyCookedHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).queryCookList()) {
            if (g.goods_name.equals(name)) {
                return g.goods_count;
            }
        }
        return 0;
    }

    DyCookedFoodActivity openCooked() {
        loginAs("13800000001", "123456").findViewById(R.id.entry_car_passing).performClick();
        DyCookedFoodActivity a = openNext(DyCookedFoodActivity.class);
        ListView items = a.findViewById(R.id.itemListView);
        waitFor(() -> items.getAdapter().getCount() > 0);
        return a;
    }

    /** The views a RecyclerView shows, once laid out. */
    static View item(RecyclerView rv, int i) {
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
        assertEquals("3", ((TextView) item(types, 0).findViewById(R.id.tvTypeCount)).getText().toString());
        item(types, 1).performClick();
        waitFor(() -> items.getAdapter().getCount() == 2);
        idle(100);
        assertEquals("酱牛肉", ((TextView) row(items, 0).findViewById(R.id.tvName)).getText().toString());
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        assertEquals("72.00", cost.getText().toString());

        // the cart sheet: + past the stock is refused, - takes the dish out (of Cook.db too)
        a.findViewById(R.id.bottom).performClick();
        RecyclerView sheet = a.findViewById(R.id.selectRecyclerView);
        idle(100);
        assertEquals(3, sheet.getAdapter().getItemCount());
        View vegetables = null;
        for (int i = 0; i < 3; i++) {
            if (((TextView) item(sheet, i).findViewById(R.id.tvName)).getText().toString().equals("清炒时蔬")) {
                vegetables = item(sheet, i);
            }
        }
        vegetables.findViewById(R.id.tvAdd).performClick();
        assertEquals("商品库存不足请重新添加！", toast());
        vegetables.findViewById(R.id.tvMinus).performClick();
        assertEquals(2, sheet.getAdapter().getItemCount());
        assertEquals(0, cartCount("清炒时蔬"));
        assertEquals("66.00", cost.getText().toString());

        // submit opens checkout with the cart
        a.findViewById(R.id.tvSubmit).performClick();
        confirm();
        Intent checkout = nextStarted();
        assertEquals(DyAddOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("dyCooked", checkout.getStringExtra("dyGoods"));
        assertEquals("66.00", checkout.getStringExtra("priceTotal"));
        assertEquals("30.0", checkout.getStringExtra("payTotal"));
        assertEquals(2, checkout.getExtras().getSparseParcelableArray("goodsList").size());

        // the cart is kept in Cook.db: the screen opened again shows it; clearing empties it
        DyCookedFoodActivity again = (DyCookedFoodActivity) open(new Intent(a, DyCookedFoodActivity.class));
        assertEquals("3", text(again, R.id.tvCount));
        again.findViewById(R.id.bottom).performClick();
        again.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals(View.GONE, again.findViewById(R.id.tvCount).getVisibility());
        assertTrue(DyCookedHelper.getInstance(again).queryCookList().isEmpty());
    }

    /** The list opens on the first type the server sends: that type is the highlighted one, whatever its id. */
    @Test
    public void firstTypeIsHighlighted() {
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
        row(items, 0).findViewById(R.id.tvAdd).performClick();
        row(items, 1).findViewById(R.id.goods_relativelayout).performClick();
        DyCookContentsActivity d = openNext(DyCookContentsActivity.class);
        WebView web = d.findViewById(R.id.myWebGoodsView);
        assertEquals("http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail.html?goodsId=102&shopId=4&deviceID=2",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("宫保鸡丁", text(d, R.id.goods_title));

        ((DyCookContentsActivity.JsCallback) shadowOf(web).getJavascriptInterface("dyCallback")).addGoods();
        idle(100);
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
}
