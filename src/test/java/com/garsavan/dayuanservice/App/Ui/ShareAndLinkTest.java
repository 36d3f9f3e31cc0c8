/*
 * Checks what the app hands to the share SDK's Platform.share from each share sheet, and that deep
 * links and promotion intents load the right pages. ShadowSharePlatform replaces Platform.share:
 * it records each call in a static list and then runs the real method. The helpers read the
 * platform name and private ShareParams fields from the last recorded call. The list is cleared
 * before each test, so share counts start at zero. All three tests log in first, and goods pages
 * are opened with a DyGoodsItem in the goods extra.
 */
package com.garsavan.dayuanservice.App.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.DyPromotionWebViewActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

/** Sharing to WeChat through the share service stand-in, and deep links into goods and promotions. */
@Config(shadows = ShareAndLinkTest.ShadowSharePlatform.class, instrumentedPackages = "cn.sharesdk.framework")
public class ShareAndLinkTest extends ServerTestBase {

    /** Notes what each share hands to the share service, then lets the stand-in answer. */
    @Implements(Platform.class)
    public static class ShadowSharePlatform {
        /**
         * Static so that it outlives the shadow instances and the test methods can read it. Each
         * entry holds the platform's name and the ShareParams that were passed.
         */
        static final List<Object[]> shared = new ArrayList<>();
        @RealObject
        Platform real;

        /**
         * Records the call, then invokes the real share through a reflector, so the platform's own
         * share behaviour still runs after the call is noted.
         */
        @Implementation
        protected void share(Platform.ShareParams params) {
            shared.add(new Object[] {real.getName(), params});
            reflector(PlatformReflector.class, real).share(params);
        }

        @ForType(Platform.class)
        interface PlatformReflector {
            @Direct
            void share(Platform.ShareParams params);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void forgetShares() {
        // Without this, entries left by an earlier test would make sharedValue read a stale share
        // and the size checks fail.
        ShadowSharePlatform.shared.clear();
    }

    /** A value the app set on the last share's parameters. */
    static Object sharedValue(String field) throws Exception {
        // Reads the last recorded call. The ShareParams field is private, so it is looked up by
        // its declared name and opened with setAccessible. Calling this when nothing has been
        // shared throws, because the index would be -1.
        Object params = ShadowSharePlatform.shared.get(ShadowSharePlatform.shared.size() - 1)[1];
        Field f = Platform.ShareParams.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(params);
    }

    static String sharedTo() {
        return (String) ShadowSharePlatform.shared.get(ShadowSharePlatform.shared.size() - 1)[0];
    }

    /** Opens the share sheet with this view and taps one of its buttons. */
    static void share(Runnable open, int button) {
        // The sheet must be the latest dialog, and whichever button is tapped, cancel included,
        // must dismiss it.
        open.run();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(button).performClick();
        assertFalse(sheet.isShowing());
        idle(100);
    }

    static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.myWebGoodsView)).getLastLoadedUrl();
    }

    static DyGoodsItem goods(int id, String name, String contents) {
        DyGoodsItem g = new DyGoodsItem();
        g.goods_id = id;
        g.goods_name = name;
        g.goods_contents = contents;
        g.goods_price_new = 1.0;
        g.goods_price_old = 1.0;
        g.goods_surplus = 10;
        return g;
    }

    private Activity page(Class<? extends Activity> c, DyGoodsItem goods) {
        // Every page gets market and shopId set to 1. Even so, the goods test expects the market
        // and cooked food pages to use shopId 3 and 4 in their URLs.
        Bundle b = new Bundle();
        b.putParcelable("goods", goods);
        b.putString("market", "1");
        b.putString("shopId", "1");
        return open(new Intent(ctx, c).putExtras(b));
    }

    @Test
    public void appShareHandsTheAppPageToWeChatAndMoments() throws Exception {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // The menu sits in a fragment that appears after the home starts, so the test waits for it
        // before looking up its list.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.panel_view_right) != null);
        ListView menu = home.getSupportFragmentManager().findFragmentById(R.id.panel_view_right).getView()
                .findViewById(R.id.myListView);
        // Item 0 of the menu opens the app's share sheet; a null view is enough for the click
        // listener.
        Runnable open = () -> menu.performItemClick(null, 0, 0);

        // The first button shares to the platform named Wechat. It hands over the app page URL, a
        // title, text containing 车辆放行申请, image data and the share type the app sets. The toast
        // reports that the client is not installed.
        share(open, R.id.weChat);
        assertEquals("Wechat", sharedTo());
        assertEquals("http://share.example/dy_project/user/share.html", sharedValue("mUrl"));
        assertEquals(4, sharedValue("mShareType"));
        assertFalse(((String) sharedValue("mTitle")).isEmpty());
        assertTrue(((String) sharedValue("mText")).contains("车辆放行申请"));
        assertNotNull(sharedValue("mImageData"));
        assertEquals("分享失败未安装微信客户端", toast());

        // The second button shares the same URL to WechatMoments. The cancel button then closes
        // the sheet without sharing, so the count stays 2.
        share(open, R.id.weChatFriend);
        assertEquals("WechatMoments", sharedTo());
        assertEquals("http://share.example/dy_project/user/share.html", sharedValue("mUrl"));
        assertEquals(2, ShadowSharePlatform.shared.size());

        share(open, R.id.btn_cancle);
        assertEquals(2, ShadowSharePlatform.shared.size());
    }

    @Test
    public void goodsAndPromotionPagesShareTheirOwnPage() throws Exception {
        loginAs("13800000001", "123456");
        // Each row gives the title, the text and the share URL a page should hand over. The share
        // URL is the page's detail URL with _share added before .html, and its shopId is 3 for the
        // market, 4 for cooked food and 1 for fresh.
        String[][] pages = {
                {"原味薯片", "70克袋装", "http://shop.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=1&shopId=3&deviceID=2"},
                {"红烧肉", "五花肉慢火红烧，肥而不腻", "http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=101&shopId=4&deviceID=2"},
                {"西红柿", "新鲜西红柿", "http://goods.example/dy_project/database/download/html/goodsDetail/goodsDetail_share.html?goodsId=101&shopId=1&deviceID=2"}};
        Activity[] opened = {
                page(DyGoodsContentsActivity.class, goods(1, pages[0][0], pages[0][1])),
                page(DyCookContentsActivity.class, goods(101, pages[1][0], pages[1][1])),
                page(DyFreshContentsActivity.class, goods(101, pages[2][0], pages[2][1]))};
        for (int i = 0; i < pages.length; i++) {
            Activity p = opened[i];
            // The cooked food page shares through the second button and the other pages through
            // the first, so both buttons are tested on a goods page.
            share(() -> p.findViewById(R.id.btn_share).performClick(), i == 1 ? R.id.weChatFriend : R.id.weChat);
            assertEquals(pages[i][0], sharedValue("mTitle"));
            assertEquals(pages[i][1], sharedValue("mText"));
            assertEquals(pages[i][2], sharedValue("mUrl"));
            assertEquals("分享失败未安装微信客户端", toast());
        }

        // a banner's promotion: its title and text come from the server
        Activity promo = open(new Intent(ctx, DyPromotionWebViewActivity.class).putExtra("redirect_url",
                "http://promotion.example/dy_project/database/download/html/promotion/promotion.html?promotionId=1")
                .putExtra("bannerId", "1"));
        // The promotion's title and text come from the server after the page opens, so the share
        // waits for the title. The share URL is promotion_share.html with the promotion id and
        // deviceID 2.
        waitFor(() -> "当日优品 鲜蔬特惠".equals(((TextView) promo.findViewById(R.id.goods_title)).getText().toString()));
        share(() -> promo.findViewById(R.id.btn_share).performClick(), R.id.weChat);
        assertEquals("当日优品 鲜蔬特惠", sharedValue("mTitle"));
        assertEquals("精选时令蔬果，限时特价", sharedValue("mText"));
        assertEquals("http://promotion.example/dy_project/database/download/html/promotion/promotion_share.html?promotionId=1&deviceID=2",
                sharedValue("mUrl"));
        assertEquals("分享失败未安装微信客户端", toast());
    }

    @Test
    public void deepLinksOpenTheGoodsPageOfTheirShop() throws Exception {
        loginAs("13800000001", "123456");
        // Each row lists the shopId, the goodsId, the activity that shop's goods open in, and the
        // detail URL without its .html suffix.
        Object[][] links = {
                {"3", "1", DyGoodsContentsActivity.class, "http://shop.example/dy_project/database/download/html/goodsDetail/goodsDetail"},
                {"4", "101", DyCookContentsActivity.class, "http://goods-portal.example/dy_project/database/download/html/goodsDetail/goodsDetail"},
                {"1", "102", DyFreshContentsActivity.class, "http://goods.example/dy_project/database/download/html/goodsDetail/goodsDetail"}};
        for (Object[] l : links) {
            // MLinkActivity is given a goodsId and a shopId, and the goods page of that shop is
            // expected to open next.
            open(new Intent(ctx, MLinkActivity.class).putExtra("goodsId", (String) l[1]).putExtra("shopId", (String) l[0]));
            @SuppressWarnings("unchecked")
            Activity page = openNext((Class<Activity>) l[2]);
            // The loaded URL orders its parameters as goodsId, deviceID, shopId, while the share
            // URL below orders them as goodsId, shopId, deviceID. Both orders are checked exactly.
            assertEquals(l[3] + ".html?goodsId=" + l[1] + "&deviceID=2&shopId=" + l[0], loaded(page));
            share(() -> page.findViewById(R.id.btn_share).performClick(), R.id.weChat);
            assertEquals(l[3] + "_share.html?goodsId=" + l[1] + "&shopId=" + l[0] + "&deviceID=2", sharedValue("mUrl"));
        }

        // With only a promotionId extra, the page builds its URL from that id plus deviceID 2, and
        // its title still comes from the server.
        Activity promo = open(new Intent(ctx, DyPromotionWebViewActivity.class).putExtra("promotionId", "4"));
        waitFor(() -> "鲜蔬促销".equals(((TextView) promo.findViewById(R.id.goods_title)).getText().toString()));
        assertEquals("http://promotion.example/dy_project/database/download/html/promotion/promotion.html?promotionId=4&deviceID=2",
                loaded(promo));
    }
}
