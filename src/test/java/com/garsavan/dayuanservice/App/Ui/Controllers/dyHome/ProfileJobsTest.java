/*
 * Drives the profile-related screens end to end under Robolectric against the test server from
 * ServerTestBase. Each test logs in, taps real views and then checks two things: the text on
 * screen, and the server-side state held in server.accounts or server.data. The static helpers at
 * the top find views by id or by their visible text, press alert dialog buttons, choose picker
 * rows and wait for lists to fill. Clicks post their work to the looper, so steps are followed by
 * idle or waitFor before asserting. Each new screen is taken with openNext after the click that
 * starts it.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin.DyActivityLoginPanelMain;
import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerScrollView;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import dyserver.AccountRoutes;
import dyserver.Json;

/** Profile, password, addresses, feedback, news and reading lists, web page, pictures, driver info. */
public class ProfileJobsTest extends ServerTestBase {

    /**
     * The Robolectric application context, used to read the app's shared preferences and to build
     * intents that open screens directly.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads the current text of a TextView, or a subclass such as EditText or Button, found by id;
     * a missing id or a non-text view throws instead of returning an empty string.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read scoped to one view, used on list rows and dialogs so that ids repeated in every
     * row resolve inside that row only.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sets the whole field text at once instead of typing key by key; the screens read these
     * fields when a button is clicked.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The view showing exactly this text (buttons wired by android:onClick have no id). */
    static View withText(View v, String s) {
        // Depth-first search: the view itself is tested before its children, and children are
        // visited in order, so the first match in layout order wins; buttons are TextViews and are
        // found this way too.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // A match deeper in an earlier child is returned before any later sibling is
                // looked at.
                View found = withText(((ViewGroup) v).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; click dereferences the result, so a wrong label fails there
        // with a NullPointerException.
        return null;
    }

    /**
     * Searches the whole window, title bars included, for the exact label. It then calls idle(100)
     * so that toasts or activity starts posted by the click exist before the caller asserts.
     */
    static void click(Activity a, String s) {
        withText(a.getWindow().getDecorView(), s).performClick();
        idle(100);
    }

    static Dialog dialog() {
        // The latest dialog Robolectric saw created, which may already be dismissed; callers that
        // need a visible one check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest (support) alert dialog; its listener runs from the looper. */
    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Without this idle the button's listener would not have run when the next line asserts.
        idle(100);
    }

    /** The picker dialog of a screen: chooses a row and confirms. */
    static void pick(int row) {
        // Assumes the caller's click just opened the picker; the assertion catches a stale or
        // dismissed dialog being used instead.
        Dialog d = dialog();
        assertTrue(d.isShowing());
        ((PickerScrollView) d.findViewById(R.id.pickerscrollview)).setSelected(row);
        // The row is chosen first and then confirmed with the dialog's submit button, which hands
        // the chosen row to the screen.
        d.findViewById(R.id.btn_submit).performClick();
    }

    /** A side menu's list, in the fragment that the home screen puts in that panel. */
    static ListView menu(DyActivitySlmPanelMain home, int panel, int list) {
        // The home screen attaches its panel fragments asynchronously, so the lookup waits until
        // the panel holds a fragment and then repeats it to read the list from that fragment's
        // view.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(panel) != null);
        return home.getSupportFragmentManager().findFragmentById(panel).getView().findViewById(list);
    }

    /** The laid-out rows of a list, once it shows this many. */
    static View row(AbsListView list, int count, int index) {
        // Adapter count and laid-out child count must both equal count, so stale data or rows not
        // yet laid out keep it waiting. Because getChildCount counts only laid-out rows, this
        // suits lists short enough to fit on screen. Example: row(list, 2, 1) after a second
        // address is saved returns the second row only once the list shows both.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list.getChildAt(index);
    }

    /** Home, then the left menu's "个人信息". */
    private DyActivityUserInfoConfig openProfile() {
        // Logs in as the seeded user with id "1" and taps item 0 of the left menu, which starts
        // the profile screen.
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        menu(home, R.id.panel_view_left, R.id.listview_menu).performItemClick(null, 0, 0);
        DyActivityUserInfoConfig profile = openNext(DyActivityUserInfoConfig.class);
        // Department and address come from server responses, and user_name is stored after
        // loading, so the profile is fully loaded before a test changes anything.
        waitFor(() -> !text(profile, R.id.textView_user_department).isEmpty()
                && !text(profile, R.id.textView_user_ads).isEmpty()
                && !DyUtility.loadSharedPreferencesString("user_name", ctx).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsUserAndChangesSexAndDepartment() {
        // Kept so assertions can read what the server actually stored after each change.
        AccountRoutes.User u = server.accounts.users.get("1");
        // A default address added before the profile loads; the profile joins area and address, so
        // 综合楼 and 302室 show as 综合楼302室.
        u.addresses.add(Json.obj("name", "张伟", "is_default", "1", "address_id", "9", "telephone", "13800000001",
                "address", "302室", "area", "综合楼"));
        DyActivityUserInfoConfig profile = openProfile();
        assertEquals("张伟", text(profile, R.id.textView_home_user_name));
        assertEquals("13800000001", text(profile, R.id.textView_home_user_phone));
        assertEquals("男", text(profile, R.id.textView_user_sex));
        assertEquals("后勤保障部", text(profile, R.id.textView_user_department));
        assertEquals("综合楼302室", text(profile, R.id.textView_user_ads));

        // Sex picker: row 1 is 女, which the server stores as sexId 2.
        profile.findViewById(R.id.rela_sex).performClick();
        pick(1);
        waitFor(() -> "修改性别成功！".equals(toast()));
        assertEquals("女", text(profile, R.id.textView_user_sex));
        assertEquals(2, u.sexId);
        // a tap on a row's value text does what a tap on the row does
        profile.findViewById(R.id.textView_user_pwd).performClick();
        // Only the intent is checked here; the password screen itself is covered in the next test.
        assertEquals(DyHomeUpdatePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The department row asks for confirmation before showing its picker. Row 2 becomes
        // department id "3", 信息中心, and the profile screen finishes after the change.
        profile.findViewById(R.id.rela_dept).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        pick(2);
        waitFor(profile::isFinishing);
        assertEquals("操作成功", toast());
        assertEquals("3", u.deptId);
        assertEquals("信息中心", u.deptName);
    }

    @Test
    public void passwordChecksRefusalAndChangeThatLogsOut() {
        DyActivityUserInfoConfig profile = openProfile();
        profile.findViewById(R.id.rela_pwd).performClick();
        DyHomeUpdatePasswordActivity pwd = openNext(DyHomeUpdatePasswordActivity.class);
        // Each row holds old password, new password, confirmation and expected toast. All three
        // are refused locally: an empty old password, a five-character new one, and a confirmation
        // that differs.
        String[][] refused = {
                {"", "654321", "654321", "密码不能为空"},
                {"123456", "65432", "65432", "密码输入无效"},
                {"123456", "654321", "654322", "俩次密码输入不一致"}};
        for (String[] r : refused) {
            type(pwd, R.id.before_pwd, r[0]);
            type(pwd, R.id.after_pwd, r[1]);
            type(pwd, R.id.makeSure_pwd, r[2]);
            pwd.findViewById(R.id.btn_updatePassword).performClick();
            idle(100);
            assertEquals(r[3], toast());
        }

        // The new-password field still holds 654321 from the last refused row, so the input passes
        // the local checks. After confirming, the server refuses the old password and the screen
        // clears that field.
        type(pwd, R.id.before_pwd, "111111");
        type(pwd, R.id.makeSure_pwd, "654321");
        pwd.findViewById(R.id.btn_updatePassword).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("", text(pwd, R.id.before_pwd));

        // Correct old password. OK on the success dialog finishes both the password and the
        // profile screens and clears the stored EmployeeId, which is what the next launch sees as
        // logged out.
        type(pwd, R.id.before_pwd, "123456");
        type(pwd, R.id.after_pwd, "654321");
        pwd.findViewById(R.id.btn_updatePassword).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing()
                && withText(dialog().getWindow().getDecorView(), "密码修改成功") != null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pwd.isFinishing() && profile.isFinishing());
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));

        // the start screen now leads to the login, where the new password is taken
        Activity start = open(nextStarted());
        assertTrue(start instanceof DyStartActivity);
        Activity login = openNext(DyActivityLoginPanelMain.class);
        type(login, R.id.editText_phone, "13800000001");
        type(login, R.id.editText_pwd, "654321");
        login.findViewById(R.id.btn_login).performClick();
        openNext(DyActivitySlmPanelMain.class);
    }

    @Test
    public void addressesAddEditDefaultDeleteAndProfileSeesDefault() {
        AccountRoutes.User u = server.accounts.users.get("1");
        DyActivityUserInfoConfig profile = openProfile();
        // With no address yet, the profile shows this placeholder instead of an area and address.
        assertEquals("请设置收获区域", text(profile, R.id.textView_user_ads));
        profile.findViewById(R.id.rela_ads).performClick();
        DyAddressActivity list = openNext(DyAddressActivity.class);
        // The empty-state view appears once the list has loaded with no rows.
        waitFor(() -> list.findViewById(R.id.empty_address).isShown());

        // The add button has no id, so it is found by its label.
        click(list, "新建地址");
        DyUserAddressActivity add = openNext(DyUserAddressActivity.class);
        assertEquals("新建地址", text(add, R.id.viewText_title));
        assertEquals("张伟", text(add, R.id.et_name));
        assertEquals("13800000001", text(add, R.id.et_tel));
        click(add, "保存"); // no area, no detail: the last check wins
        assertEquals("请填写详细地址", toast());
        type(add, R.id.et_as_info, "302室");
        click(add, "保存");
        assertEquals("请选择区域", toast());
        add.findViewById(R.id.et_as).performClick();
        // The area picker offers 21 areas; row 3 of them is 研4楼.
        assertEquals(21, ((PickerScrollView) dialog().findViewById(R.id.pickerscrollview)).getDisplayedValues().length);
        pick(3);
        assertEquals("研4楼", text(add, R.id.et_as));
        // Name and phone are prefilled from the profile; clearing each in turn shows that both are
        // checked.
        type(add, R.id.et_name, "");
        click(add, "保存");
        assertEquals("姓名输入为空", toast());
        type(add, R.id.et_name, "张伟");
        type(add, R.id.et_tel, "");
        click(add, "保存");
        assertEquals("联系电话输入为空", toast());
        type(add, R.id.et_tel, "13800000001");
        click(add, "保存");
        // A save finishes both the old list and the form and starts a fresh list screen, so each
        // save is followed by a new openNext.
        DyAddressActivity list2 = openNext(DyAddressActivity.class);
        assertEquals("保存成功", toast());
        assertTrue(list.isFinishing() && add.isFinishing());
        assertEquals("研4楼302室", text(row(list2.findViewById(R.id.as_listview), 1, 0), R.id.user_address));
        // the default row's binding tells the profile underneath
        assertEquals("研4楼302室", text(profile, R.id.textView_user_ads));

        // A second address in area row 0, 综合楼, which becomes row 1 of the list.
        click(list2, "新建地址");
        DyUserAddressActivity add2 = openNext(DyUserAddressActivity.class);
        add2.findViewById(R.id.et_as).performClick();
        pick(0);
        type(add2, R.id.et_as_info, "101室");
        click(add2, "保存");
        DyAddressActivity list3 = openNext(DyAddressActivity.class);
        // edit_layout opens the row in the same form, titled 编辑地址 and prefilled with that row's
        // area and detail.
        row(list3.findViewById(R.id.as_listview), 2, 1).findViewById(R.id.edit_layout).performClick();
        DyUserAddressActivity edit = openNext(DyUserAddressActivity.class);
        assertEquals("编辑地址", text(edit, R.id.viewText_title));
        assertEquals("综合楼", text(edit, R.id.et_as));
        assertEquals("101室", text(edit, R.id.et_as_info));
        type(edit, R.id.et_as_info, "102室");
        click(edit, "保存");
        DyAddressActivity list4 = openNext(DyAddressActivity.class);
        assertEquals("修改成功", toast());
        // The test relies on the server keeping addresses in the order they were added, so index 1
        // is the second one.
        assertEquals("102室", u.addresses.get(1).get("address").getAsString());

        ListView rows = list4.findViewById(R.id.as_listview);
        // edit_rl makes the row the default. The server marks only the second address default, and
        // the profile underneath updates to 综合楼102室.
        row(rows, 2, 1).findViewById(R.id.edit_rl).performClick();
        waitFor(() -> "1".equals(u.addresses.get(1).get("is_default").getAsString()));
        assertEquals("0", u.addresses.get(0).get("is_default").getAsString());
        waitFor(() -> "综合楼102室".equals(text(profile, R.id.textView_user_ads)));

        // del_layout asks for confirmation. Afterwards the list reloads to one row, the 102室
        // address, since row 0 (研4楼302室) is the one removed.
        row(rows, 2, 0).findViewById(R.id.del_layout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        row(rows, 1, 0);
        assertEquals(1, u.addresses.size());
        assertEquals("102室", u.addresses.get(0).get("address").getAsString());
    }

    @Test
    public void loginElsewhereWhileInAddressesClosesTheAppAndForgetsTheUser() {
        // A non-default address, so the list has exactly one row to act on.
        server.accounts.users.get("1").addresses.add(Json.obj("name", "张伟", "is_default", "0", "address_id", "9",
                "telephone", "13800000001", "address", "302室", "area", "综合楼"));
        DyActivityUserInfoConfig profile = openProfile();
        profile.findViewById(R.id.rela_ads).performClick();
        DyAddressActivity list = openNext(DyAddressActivity.class);
        View first = row(list.findViewById(R.id.as_listview), 1, 0);
        // Replacing the user's token on the server makes the app's stored token stale. The next
        // request is answered with a dialog whose OK starts the start screen, finishes the open
        // screens and clears the stored id and password.
        server.accounts.users.get("1").tokenLogin = "logged-in-elsewhere";
        first.findViewById(R.id.edit_rl).performClick();
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DyStartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing() && profile.isFinishing());
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals("", DyUtility.loadSharedPreferencesString("user_password", ctx));
    }

    @Test
    public void feedbackIsStoredAndThanked() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // Item 2 of the right menu opens the feedback screen.
        menu(home, R.id.panel_view_right, R.id.myListView).performItemClick(null, 2, 2);
        DyHomeSubmitSuggestion feedback = openNext(DyHomeSubmitSuggestion.class);
        // The spaces around the text are typed so that the stored suggestion shows they are
        // trimmed before sending.
        type(feedback, R.id.edt_suggestion, "  食堂晚餐希望多些素菜  ");
        feedback.findViewById(R.id.btn_sumbit_suggestion).performClick();
        // Submitting asks for confirmation first; the screen finishes after the server accepts.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        assertEquals(List.of("食堂晚餐希望多些素菜"), server.accounts.users.get("1").suggestions);
    }

    @Test
    public void hotNewsAndReadingListsOpenTheirPages() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // The fifth entry, index 4, of each seeded home list, used to check what the opened page
        // shows.
        JsonObject news = server.data.get("home").getAsJsonArray("hot_news").get(4).getAsJsonObject();
        JsonObject read = server.data.get("home").getAsJsonArray("reads").get(4).getAsJsonObject();

        home.findViewById(R.id.dt_newslayout).performClick();
        DyTopNewsActivity newsList = openNext(DyTopNewsActivity.class);
        ListView rows = newsList.findViewById(R.id.gv_carpassing_application_list);
        row(rows, 5, 4); // all five, where the home screen asks for four
        rows.performItemClick(null, 4, 4);
        DyWebViewActivity page = openNext(DyWebViewActivity.class);
        assertEquals("外部资讯", text(page, R.id.goods_title));
        // News pages get a fixed title, while the loaded url is the entry's own.
        assertEquals(news.get("url").getAsString(), shadowOf(page.webView).getLastLoadedUrl());

        home.findViewById(R.id.dt_readlayout).performClick();
        DyReadWorldActivity readList = openNext(DyReadWorldActivity.class);
        AbsListView grid = readList.findViewById(R.id.gv_carpassing_application_list);
        // Only the adapter count is awaited before the fifth cell is clicked.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.performItemClick(null, 4, 4);
        DyWebViewActivity article = openNext(DyWebViewActivity.class);
        // Reading articles take their title and url from read_title and read_url.
        assertEquals(read.get("read_title").getAsString(), text(article, R.id.goods_title));
        assertEquals(read.get("read_url").getAsString(), shadowOf(article.webView).getLastLoadedUrl());
    }

    @Test
    public void webPageOfflineShowsErrorViewWhoseRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later; a null active network makes the
        // app see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Started directly with the extras the page reads, skipping the list screens.
        Intent intent = new Intent(ctx, DyWebViewActivity.class)
                .putExtra("newsUrl", "http://news.example/hot/1.html").putExtra("title", "外部资讯");
        DyWebViewActivity page = (DyWebViewActivity) open(intent);
        LinearLayout parent = (LinearLayout) page.findViewById(R.id.webview_layout);
        // Offline, the page puts an error view before the WebView and loads nothing.
        assertEquals(2, parent.getChildCount());
        View retry = parent.getChildAt(0).findViewById(R.id.img_err);
        assertTrue(parent.getChildAt(1) instanceof WebView);
        assertNull(shadowOf(page.webView).getLastLoadedUrl());

        retry.performClick(); // still offline: nothing to load
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        // Back online, the same retry view now loads the url passed in.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals("http://news.example/hot/1.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void pictureScreenShowsThePictureAndAboutPageOpens() {
        DyActivitySlmPanelMain home = loginAs("13800000001", "123456");
        // Opened directly with result "1"; the car photo is fetched from the test server.
        DyDriverInfoActivity info = (DyDriverInfoActivity) open(new Intent(ctx, DyDriverInfoActivity.class).putExtra("result", "1"));
        ImageView car = info.findViewById(R.id.scan_photo);
        waitFor(() -> car.getDrawable() != null);
        info.findViewById(R.id.scan_layout).performClick();
        Intent zoom = nextStarted();
        // Tapping the photo starts a zoom screen that receives the picture url in the "pic" extra.
        assertEquals("http://img.example/car/1/car.jpg", zoom.getStringExtra("pic"));
        ImageView image = open(zoom).findViewById(R.id.imageurl);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // stubs/server/data/picture.png

        // Item 1 of the right menu opens the about page; its back button finishes it.
        menu(home, R.id.panel_view_right, R.id.myListView).performItemClick(null, 1, 1);
        DyAboutDaTangActivity about = openNext(DyAboutDaTangActivity.class);
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void driverInfoShowsTheCarAndCallsTheOwner() {
        loginAs("13800000001", "123456");
        DyDriverInfoActivity info = (DyDriverInfoActivity) open(new Intent(ctx, DyDriverInfoActivity.class).putExtra("result", "1"));
        // userName is filled from the server response, so the test waits for it before checking
        // the other fields.
        waitFor(() -> !text(info, R.id.userName).isEmpty());
        assertEquals("大院车队", text(info, R.id.companyName));
        assertEquals("京A10001", text(info, R.id.carNum));
        assertEquals("13900000011", text(info, R.id.usePhone));

        info.findViewById(R.id.call_master).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // no permission yet: it is asked for
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission granted, the same confirmation starts an ACTION_CALL to the owner's
        // phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.call_master).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());

        // Result "99" is unknown to the server, so the lookup fails with a toast and the fields
        // stay empty.
        DyDriverInfoActivity unknown = (DyDriverInfoActivity) open(new Intent(ctx, DyDriverInfoActivity.class).putExtra("result", "99"));
        waitFor(() -> "获取信息失败".equals(toast()));
        assertEquals("", text(unknown, R.id.userName));
    }
}
