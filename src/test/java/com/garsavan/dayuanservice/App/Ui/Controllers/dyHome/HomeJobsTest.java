/*
 * Robolectric tests of the home screen DyActivitySlmPanelMain against the test server, reached
 * through the normal login. They seed server state first: feature flags on employee "1", carpool
 * offers, extra users and the home date. home() then reads these while it loads. The tests check
 * that each section fills from the server, that flags hide sections or refuse entries, that icons
 * and taps start the expected activities with their extras, and the call-permission flow. They
 * also cover the left and right menu fragments, logout after a login elsewhere, and the double
 * back press that exits. Started activities are read one at a time through nextStarted().
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestCarPoolingList;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityApplicationListMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityApprovalListMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPassing.DyActivityCarPassingApply;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCarPooling.DyActivityCarPooling;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedFoodActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedScanActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyMarketOrderActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin.DyActivityLoginPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.DyPromotionAcitivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyPromotion.DyPromotionWebViewActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyResidence.DyResidenceActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyServiceInfo.DyActivityServiceInfoMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyMarketActivity;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;

import dyserver.AccountRoutes;
import dyserver.CarPoolingRoutes;

/** The home screen and its side menus, from the app's start (login, then home). */
public class HomeJobsTest extends ServerTestBase {

    /**
     * Application context for system services and the saved preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Logs in as employee "1"; flags and offers must be set before this call for the screen to see
     * them when it loads.
     */
    private DyActivitySlmPanelMain home() {
        return loginAs("13800000001", "123456");
    }

    /** Waits until the list has this many rows. */
    private static AdapterView<?> rows(Activity a, int id, int count) {
        // Waits until the view has an adapter with exactly count rows, because the sections fill
        // asynchronously.
        AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == count);
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so each call checks a different start.
     */
    private static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Changes the flag on employee "1"'s server record; tests call it before home() so the loaded
     * screen sees it.
     */
    private void flag(String name, String value) {
        server.accounts.users.get("1").flags.addProperty(name, value);
    }

    /**
     * Presses the positive button of the latest support AlertDialog without checking its message,
     * then idles so the click's work runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The view of a side menu's fragment (its layout also serves as the menu's container). */
    private static View menu(DyActivitySlmPanelMain home, int container) {
        // The fragment is looked up by its container id, and its root view is returned for finding
        // the menu's own views.
        return home.getSupportFragmentManager().findFragmentById(container).getView();
    }

    private void goOffline() {
        // Installs a disconnected Wi-Fi network rather than none, so network info exists but
        // reports no connection.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    private void offer(String owner, String location) {
        // Ids grow with the server's list: with one offer already there, the next one gets "101".
        // Each offer has 2 seats on a fixed date.
        CarPoolingRoutes.Offer o = new CarPoolingRoutes.Offer();
        o.orderId = String.valueOf(100 + server.carPooling.offers.size());
        o.employeeId = owner;
        o.seatCount = "2";
        o.date = "2027-02-01";
        o.time = "09:00";
        o.location = location;
        o.price = "20";
        o.warning = "";
        server.carPooling.offers.add(o);
    }

    @Test
    public void homeLoadsEverySection() {
        server.home.date = LocalDate.of(2024, 1, 2); // a Tuesday: plates 2 and 7, cloudy
        for (int i = 0; i < 6; i++) {
            offer("2", "国贸" + i);
        }
        DyActivitySlmPanelMain home = home();
        // The banner counter reads "1/3" once three banners are loaded.
        waitFor(() -> text(home, R.id.img_num).equals("1/3"));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager_banner)).getAdapter().getCount());
        // The news ticker's adapter is set only after its reply, so the test waits for it before
        // counting pages.
        waitFor(() -> ((ViewPager) home.findViewById(R.id.tv_news1)).getAdapter() != null);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.tv_news1)).getAdapter().getCount());
        AdapterView<?> carpools = rows(home, R.id.myCarpoolListInformation, 5); // 7 open offers, 5 shown
        // The newest offer comes first, so 国贸5, the last one added, is row 0.
        assertEquals("国贸5", ((DyRequestCarPoolingList.DyCarPoolingListBean) carpools.getItemAtPosition(0)).carpoolingLocation);
        rows(home, R.id.topNewsList, 4);
        rows(home, R.id.grid_readInfo, 4);
        rows(home, R.id.grid_cook, 3);
        rows(home, R.id.grid_market, 3);
        rows(home, R.id.grid_serviceInfo, 4);
        waitFor(() -> text(home, R.id.tv_car).equals("2/7"));
        waitFor(() -> text(home, R.id.tv_weather).equals("19-29℃"));
        assertEquals("多云", text(home, R.id.tv_cloudy));
    }

    @Test
    public void sectionsAndEntriesWhoseFlagIsOffAreHiddenOrRefused() {
        // Turns seven flags off for employee "1" before logging in.
        for (String f : new String[] {"main_newPooling", "main_news", "main_read", "model_cooked", "model_superMarket",
                "main_service", "model_fresh"}) {
            flag(f, "0");
        }
        DyActivitySlmPanelMain home = home();
        for (int id : new int[] {R.id.car_layout, R.id.hotnews_layout, R.id.read_world, R.id.cook_layout,
                R.id.market_layout, R.id.service_layout}) {
            // Each of these six sections is GONE; the fresh flag has no section here, and its
            // entry is checked by the tap below.
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        home.findViewById(R.id.entry_fresh).performClick();
        assertEquals(home.getString(R.string.nopermission), toast());
        // Idles past the delay that the other entry taps wait for, then checks that nothing was
        // started.
        idle(600);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void entryIconsOpenTheirScreensAndNeedTheNetwork() {
        DyActivitySlmPanelMain home = home();
        // Each entry id is paired with the activity class the test expects its tap to start.
        Object[][] entries = {
                {R.id.entry_service_info, DyActivityServiceInfoMain.class},
                {R.id.entry_car_passing, DyCookedFoodActivity.class},
                {R.id.entry_car_pooling, DyMarketActivity.class},
                {R.id.entry_super_market, DyActivityCarPooling.class},
                {R.id.entry_cooked_info, DyActivityCarPassingApply.class},
                {R.id.entry_fresh, DyFreshActivity.class},
                {R.id.entry_build, DyResidenceActivity.class},
        };
        for (Object[] e : entries) {
            home.findViewById((Integer) e[0]).performClick();
            // Waits 600 ms before reading the started intent, the same wait used for the refused
            // entry above.
            idle(600);
            assertEquals(((Class<?>) e[1]).getName(), startedClass());
        }
        home.findViewById(R.id.entry_ing).performClick();
        Intent medical = nextStarted();
        assertEquals(DyPromotionAcitivity.class.getName(), medical.getComponent().getClassName());
        // The medical entry starts the promotion screen with banner id "5", read without the 600
        // ms wait.
        assertEquals("5", medical.getStringExtra("bannerId"));

        // With the network disconnected, the fresh entry shows the no-network toast and starts
        // nothing.
        goOffline();
        home.findViewById(R.id.entry_fresh).performClick();
        idle(600);
        assertEquals(home.getString(R.string.nonet), toast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tapsOpenThePromotionWebPagesListsAndDetails() {
        DyActivitySlmPanelMain home = home();
        ViewPager banners = (ViewPager) home.findViewById(R.id.view_pager_banner);
        // Banner pages exist only after the adapter has made its children; the idle lets them lay
        // out before the tap.
        waitFor(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
        idle(100);
        banners.getChildAt(0).performClick();
        Intent promo = nextStarted();
        assertEquals(DyPromotionWebViewActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("1", promo.getStringExtra("bannerId"));
        // The expected URL is taken from the server's first banner, so the check follows the
        // seeded data.
        assertEquals(server.home.banners.get(0).get("redirect_url").getAsString(), promo.getStringExtra("redirect_url"));

        ViewPager ticker = (ViewPager) home.findViewById(R.id.tv_news1);
        waitFor(() -> ticker.getAdapter() != null && ticker.getChildCount() > 0);
        idle(100);
        // The tap goes to the text view inside the ticker's first page.
        ticker.getChildAt(0).findViewById(R.id.tvContext).performClick();
        Intent news = nextStarted();
        assertEquals(DyWebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.example/dy_project/news/1.html", news.getStringExtra("newsUrl"));

        // Each entry gives a view id, the URL and the title expected in the web screen's extras.
        Object[][] webTaps = {
                {R.id.topNewsList, "http://news.example/hot/1.html", "外部资讯"},
                {R.id.grid_readInfo, "http://read.example/article/1.html", "夏日饮食小常识"},
                {R.id.weather_layout, "http://ali.tianqi.com/", "今日天气"},
                {R.id.traffic_layout, "http://www.bjjtgl.gov.cn/zhuanti/10weihao/index.html", "限行提示"},
        };
        for (Object[] t : webTaps) {
            View v = home.findViewById((Integer) t[0]);
            // List sections get an item click on row 0 once four rows are loaded; plain layouts
            // get an ordinary click.
            if (v instanceof AdapterView) {
                rows(home, (Integer) t[0], 4).performItemClick(null, 0, 0);
            } else {
                v.performClick();
            }
            Intent web = nextStarted();
            assertEquals(DyWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(t[1], web.getStringExtra("newsUrl"));
            assertEquals(t[2], web.getStringExtra("title"));
        }

        // Each "more" link is paired with the screen its tap is expected to start.
        Object[][] more = {
                {R.id.dt_cooklayout, DyCookedFoodActivity.class},
                {R.id.dt_marketlayout, DyFreshActivity.class},
                {R.id.dt_readlayout, DyReadWorldActivity.class},
                {R.id.dt_newslayout, DyTopNewsActivity.class},
        };
        for (Object[] m : more) {
            home.findViewById((Integer) m[0]).performClick();
            assertEquals(((Class<?>) m[1]).getName(), startedClass());
        }

        rows(home, R.id.grid_cook, 3).performItemClick(null, 0, 0);
        Intent cooked = nextStarted();
        assertEquals(DyCookContentsActivity.class.getName(), cooked.getComponent().getClassName());
        // The first cooked dish is passed whole as a parcelable goods item: id 101 at 15.0.
        DyGoodsItem dish = cooked.getParcelableExtra("goods");
        assertEquals(101, dish.goods_id);
        assertEquals(15.0, dish.goods_price_new, 0);
        // Market row 1 opens goods 104 with shop id "1".
        rows(home, R.id.grid_market, 3).performItemClick(null, 1, 1);
        Intent fresh = nextStarted();
        assertEquals(DyFreshContentsActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(104, ((DyGoodsItem) fresh.getParcelableExtra("goods")).goods_id);
        assertEquals("1", fresh.getStringExtra("shopId"));
    }

    @Test
    public void callsDialTheTappedNumberAfterThePermissionIsGranted() {
        // A third user is added so the new offer's owner has a name and phone number to show.
        AccountRoutes.User third = new AccountRoutes.User();
        third.employeeId = "3";
        third.name = "赵强";
        third.telephone = "13800000003";
        third.sexId = 1;
        server.accounts.users.put("3", third);
        offer("3", "中关村"); // newest first: row 0 is 赵强's, row 1 李娜's
        DyActivitySlmPanelMain home = home();
        AdapterView<?> carpools = rows(home, R.id.myCarpoolListInformation, 2);
        idle(100);
        // a tap on row 0 (赵强), then the call button of row 1 (李娜)
        carpools.performItemClick(carpools.getChildAt(0), 0, 0);
        // Row 1 is 李娜's, whose number is 13800000002 according to the dial check below.
        carpools.getChildAt(1).findViewById(R.id.iv_call).performClick();
        assertEquals("确认拨打电话吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // The confirm asks for CALL_PHONE; the request is recorded here, and no call has started
        // yet.
        assertEquals(DyActivitySlmPanelMain.MY_PERMISSIONS_REQUEST_CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestCode);
        // The call is started only after the permission result arrives.
        grantAndAnswer(home);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        // row 0's button, set when row 0 was tapped, dials row 0's number
        carpools.getChildAt(0).findViewById(R.id.iv_call).performClick();
        confirm();
        assertEquals("tel:13800000003", nextStarted().getDataString());

        // the one-stop grid: 游泳馆, with the permission taken back first
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Service grid row 1 is 游泳馆, whose number the test expects to be dialed.
        rows(home, R.id.grid_serviceInfo, 4).performItemClick(null, 1, 1);
        confirm();
        grantAndAnswer(home);
        assertEquals("tel:60000001", nextStarted().getDataString());
    }

    private static void grantAndAnswer(Activity home) {
        // Grants CALL_PHONE to the shadow application, then hands the result to the activity
        // directly, since Robolectric's permission request alone does not deliver one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void leftMenuShowsTheUserOpensItsEntriesAndLogsOut() {
        DyActivitySlmPanelMain home = home();
        View left = menu(home, R.id.panel_view_left);
        // The user's name arrives asynchronously, so the test waits for it before checking the
        // avatar.
        waitFor(() -> ((TextView) left.findViewById(R.id.textView_user_name)).getText().toString().equals("张伟"));
        ImageView avatar = (ImageView) left.findViewById(R.id.myLeftAvatar);
        assertEquals(R.drawable.boy, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The login also saves the name in the preferences.
        assertEquals("张伟", DyUtility.loadSharedPreferencesString("user_name", ctx));
        home.findViewById(R.id.btn_left).performClick();
        assertTrue(left.isShown());

        AdapterView<?> menu = (AdapterView<?>) left.findViewById(R.id.listview_menu);
        // Four entries, each checked in order against the activity its click is expected to start.
        assertEquals(4, menu.getCount());
        Class<?>[] targets = {DyActivityUserInfoConfig.class, DyMarketOrderActivity.class,
                DyActivityApprovalListMain.class, DyActivityApplicationListMain.class};
        for (int i = 0; i < targets.length; i++) {
            menu.performItemClick(null, i, i);
            assertEquals(targets[i].getName(), startedClass());
        }

        // Exit asks for confirmation; after it, the start screen and then the login panel are
        // expected to open.
        left.findViewById(R.id.btn_exit).performClick();
        confirm();
        openNext(DyStartActivity.class);
        openNext(DyActivityLoginPanelMain.class);
        assertTrue(home.isFinishing());
        // Logout clears both the saved employee id and the saved password.
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals("", DyUtility.loadSharedPreferencesString("user_password", ctx));
    }

    @Test
    public void leftMenuWithOnlyTheCarpoolFlagOpensTheCarpoolRecords() {
        // With carpassing off, the left menu has three entries, and its third is the records
        // entry.
        flag("model_carPassing", "0");
        DyActivitySlmPanelMain home = home();
        AdapterView<?> menu = (AdapterView<?>) menu(home, R.id.panel_view_left).findViewById(R.id.listview_menu);
        assertEquals(3, menu.getCount());
        assertEquals("生活记录", menu.getItemAtPosition(2));
        menu.performItemClick(null, 2, 2);
        assertEquals(DyActivityApplicationListMain.class.getName(), startedClass());
    }

    @Test
    public void aLoginElsewhereSendsBackToTheStartWithTheLoginCleared() {
        home();
        // The server's login token for employee "1" is changed, so the next requests from this
        // session are answered as a login from elsewhere.
        server.accounts.users.get("1").tokenLogin = "elsewhere";
        // the home opened again: its left menu and its carpool list are both told "2"
        DyActivitySlmPanelMain home = (DyActivitySlmPanelMain) open(new Intent(ctx, DyActivitySlmPanelMain.class));
        // A one-element array, because the lambda can only capture an effectively final local; the
        // wait stores the first shown support AlertDialog in it.
        AlertDialog[] menuDialog = new AlertDialog[1];
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (menuDialog[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                        .filter(d -> d instanceof AlertDialog).findFirst().orElse(null)) != null);
        assertEquals("您的账号在另一设备登录，请重新登陆",
                ((TextView) menuDialog[0].findViewById(android.R.id.message)).getText().toString());
        menuDialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals(DyStartActivity.class.getName(), startedClass());

        // Puts the employee id back so the second dialog's own clearing can be seen.
        DyUtility.saveSharedPreferencesString("EmployeeId", "1", ctx);
        // The carpool list's dialog is a framework AlertDialog, read through ShadowAlertDialog
        // rather than the support class.
        android.app.AlertDialog listDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号在另一设备登录，请重新登陆", shadowOf(listDialog).getMessage().toString());
        listDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals(DyStartActivity.class.getName(), startedClass());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rightMenuOpensAboutFeedbackScanAndTheShareSheet() {
        DyActivitySlmPanelMain home = home();
        // The right menu also shows the user's name once it is loaded.
        View right = menu(home, R.id.panel_view_right);
        waitFor(() -> ((TextView) right.findViewById(R.id.right_user_name)).getText().toString().equals("张伟"));
        home.findViewById(R.id.btn_right).performClick();
        assertTrue(right.isShown());
        AdapterView<?> menu = (AdapterView<?>) right.findViewById(R.id.myListView);
        assertEquals(4, menu.getCount());
        // Entries 1 to 3 start activities; entry 0 is tapped last because it opens a share sheet
        // instead of a screen.
        menu.performItemClick(null, 1, 1);
        assertEquals(DyAboutDaTangActivity.class.getName(), startedClass());
        menu.performItemClick(null, 2, 2);
        assertEquals(DyHomeSubmitSuggestion.class.getName(), startedClass());
        menu.performItemClick(null, 3, 3);
        Intent scan = nextStarted();
        assertEquals(DyCookedScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen is expected to get this ScanMode extra.
        assertEquals(768, scan.getIntExtra("ScanMode", 0));
        menu.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.weChat) != null && sheet.findViewById(R.id.weChatFriend) != null);

        // employee 2 has no scan flag: no scan entry
        DyUtility.clearSharedPreferencesAll(ctx);
        DyActivitySlmPanelMain second = loginAs("13800000002", "123456");
        // Employee 2 has no scan flag, so the right menu has three entries.
        assertEquals(3, ((AdapterView<?>) menu(second, R.id.panel_view_right).findViewById(R.id.myListView)).getCount());
    }

    @Test
    public void twoBacksExitTheApp() {
        DyActivitySlmPanelMain home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and leaves the screen open; the second one
        // finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", toast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        // Idles past the press window so work posted by the presses runs before the test ends.
        idle(2100);
    }
}
