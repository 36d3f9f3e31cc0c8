/*
 * Exercises the entry screens against the test server. Launching the app leads to login or
 * straight to home depending on a stored login, and the tests then cover login, guest mode,
 * registration, password reset, double-back exit and the offline banner. Most tests start from
 * openLogin, then type into fields and click by id. clickShows waits for one exact toast, because
 * answers from the server arrive through the looper. Success paths are checked on both sides: the
 * shared preferences the app writes and the user records in server.accounts.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import dyserver.AccountRoutes;

/** Start, log in, guest, register, reset password, exit and the offline banner. */
public class LoginJobsTest extends ServerTestBase {

    /**
     * The Robolectric application, used for the launch intent, network state, broadcasts and
     * stored preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity openLogin() {
        // The package's launch intent with no stored login leads to the login screen taken next.
        open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        return openNext(DyActivityLoginPanelMain.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for this toast. */
    private static void clickShows(Activity a, int id, String toast) {
        click(a, id);
        waitFor(() -> toast.equals(toast()));
    }

    private static String message(Dialog d) {
        // Alert dialogs put their message in the platform's message view, so the id works for the
        // support dialogs here.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startOpensLoginWithoutAStoredLoginAndHomeWithOne() {
        openLogin();
        // Logging in stores the login, so the second launch goes straight to home.
        loginAs("13800000001", "123456");
        open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        assertEquals(DyActivitySlmPanelMain.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginChecksInputShowsServerRefusalAndStoresTheLogin() {
        Activity login = openLogin();
        // Each failing case changes one field: ten digits, a leading 2, a five-character password,
        // and finally a well-formed password that the server refuses.
        type(login, R.id.editText_phone, "1380000000");
        type(login, R.id.editText_pwd, "123456");
        clickShows(login, R.id.btn_login, "手机号码输入错误:长度非11位");
        type(login, R.id.editText_phone, "23800000001");
        clickShows(login, R.id.btn_login, "手机号码输入错误:首位数字非1");
        type(login, R.id.editText_phone, "13800000001");
        type(login, R.id.editText_pwd, "12345");
        clickShows(login, R.id.btn_login, "密码输入无效");
        type(login, R.id.editText_pwd, "654321");
        clickShows(login, R.id.btn_login, "用户名或密码错误");

        type(login, R.id.editText_pwd, "123456");
        click(login, R.id.btn_login);
        openNext(DyActivitySlmPanelMain.class);
        assertTrue(login.isFinishing());
        // A successful login stores the employee id, the server's current token, the phone, the
        // MD5 of the password and an approval flag.
        assertEquals("1", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        assertEquals(server.accounts.users.get("1").tokenLogin, DyUtility.loadSharedPreferencesString("LoginToken", ctx));
        assertEquals("13800000001", DyUtility.loadSharedPreferencesString("user_phone_number", ctx));
        assertEquals(DyEncrypt.Md5("123456"), DyUtility.loadSharedPreferencesString("user_password", ctx));
        assertEquals("1", DyUtility.loadSharedPreferencesString("carPassing_approval", ctx));
    }

    @Test
    public void guestSkipsLoginAndIsAskedToLogInOnAGuardedFeature() {
        click(openLogin(), R.id.btn_skip);
        DyActivitySlmPanelMain home = openNext(DyActivitySlmPanelMain.class);
        // A guest has no stored employee id.
        assertEquals("", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
        // A fixed one-second wait, because there is no single view that signals the home's
        // requests have all been answered.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // the home's requests answered: the guest is asked to log in (banner), never told to log in again
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("您当前是游客模式，请先登录", message(first));
        // Every other dialog shown so far must already be closed, so only the one login prompt
        // remains.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d == first || !d.isShowing());
        }
        first.dismiss();

        // A guarded entry shows a new login prompt, and its OK opens the login screen.
        home.findViewById(R.id.entry_car_pooling).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != first && dialog.isShowing());
        assertEquals("您当前是游客模式，请先登录", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openNext(DyActivityLoginPanelMain.class);
    }

    @Test
    public void registerListsDepartmentsSendsTheCodeChecksEachFieldAndCreatesTheAccount() {
        Activity a = openLogin();
        click(a, R.id.btn_register);
        // The register form is then read from the same activity, so it is shown inside the login
        // screen.
        idle(100);
        a.findViewById(R.id.tv_value).performClick();
        // The department list is a popup whose content is a ListView filled with four departments
        // from the server.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView depts = (ListView) pop.getContentView();
        waitFor(() -> depts.getAdapter().getCount() == 4);

        String phone = "13900000009";
        type(a, R.id.editText_phone, phone);
        clickShows(a, R.id.btn_verify, "验证码已发送");
        // In these tests the server keys codes as phone plus "/2" for registration and "/1" for
        // reset.
        String code = server.accounts.codes.get(phone + "/2");
        assertNotNull(code);

        type(a, R.id.editText_user_name, "王芳");
        type(a, R.id.editText_pwd, "abc123");
        type(a, R.id.edt_make_pwd, "abc124");
        type(a, R.id.editText_verify, code);
        // The checks run in this order: terms box, password match, phone length, first digit,
        // name, password length, department, code length. Each step fixes only the previous
        // failure.
        clickShows(a, R.id.btn_register, "请确认同意所有条款");
        click(a, R.id.checkBox_ok);
        clickShows(a, R.id.btn_register, a.getString(R.string.notsame_pwd));
        type(a, R.id.edt_make_pwd, "abc123");
        type(a, R.id.editText_phone, "1390000000");
        clickShows(a, R.id.btn_register, "手机号码输入错误:长度非11位");
        type(a, R.id.editText_phone, "23900000009");
        clickShows(a, R.id.btn_register, "手机号码输入错误:首位数字非1");
        type(a, R.id.editText_phone, phone);
        type(a, R.id.editText_user_name, "");
        clickShows(a, R.id.btn_register, "用户姓名输入为空");
        type(a, R.id.editText_user_name, "王芳");
        type(a, R.id.editText_pwd, "abc12");
        type(a, R.id.edt_make_pwd, "abc12");
        clickShows(a, R.id.btn_register, "密码输入无效");
        type(a, R.id.editText_pwd, "abc123");
        type(a, R.id.edt_make_pwd, "abc123");
        clickShows(a, R.id.btn_register, "用户部门没有选择");
        depts.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        assertEquals("信息中心", ((TextView) a.findViewById(R.id.tv_value)).getText().toString());
        click(a, R.id.dis_job); // not employed, then employed again: the department picked is sent
        click(a, R.id.on_job);
        type(a, R.id.editText_verify, "123");
        clickShows(a, R.id.btn_register, "验证码输入无效");

        type(a, R.id.editText_verify, code);
        // Choosing woman is stored by the server as sexId 2.
        click(a, R.id.rb_woman);
        clickShows(a, R.id.btn_register, "注册成功");
        AccountRoutes.User u = server.accounts.byPhone(phone);
        assertEquals("王芳", u.name);
        assertEquals(2, u.sexId);
        assertEquals("信息中心", u.deptName);
        assertEquals(AccountRoutes.md5("abc123"), u.password);
        // back to the start, which offers the login with the new phone
        openNext(DyStartActivity.class);
        Activity login = openNext(DyActivityLoginPanelMain.class);
        // The new phone is offered as the field's hint, not as its text.
        assertEquals(phone, ((EditText) login.findViewById(R.id.editText_phone)).getHint().toString());
    }

    @Test
    public void aFailedRegistrationSaysWhy() {
        Activity a = openLogin();
        click(a, R.id.btn_register);
        idle(100);
        type(a, R.id.editText_phone, "13900000009");
        type(a, R.id.editText_user_name, "王芳");
        type(a, R.id.editText_pwd, "abc123");
        type(a, R.id.edt_make_pwd, "abc123");
        type(a, R.id.editText_verify, "1234");
        click(a, R.id.checkBox_ok);
        click(a, R.id.dis_job); // not employed: no department needed
        // A well-formed but wrong code is refused by the server, not locally.
        clickShows(a, R.id.btn_register, "验证码错误");
        // The route is replaced by one that returns nothing, so the request comes back without
        // data and the app shows a generic failure.
        server.add("userAccount/account/register", f -> null); // no answer
        clickShows(a, R.id.btn_register, "请求数据返回失败！");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(server.accounts.byPhone("13900000009"));
    }

    @Test
    public void resetPasswordSendsTheCodeChecksAndTheNewPasswordLogsIn() {
        Activity a = openLogin();
        click(a, R.id.btn_retrieve_pwd);
        idle(100);
        String phone = "13800000002";
        type(a, R.id.editText_phone, phone);
        clickShows(a, R.id.btn_verify, "验证码已发送");
        String code = server.accounts.codes.get(phone + "/1");
        type(a, R.id.editText_verify, "123");
        type(a, R.id.editText_pwd, "654321");
        // The code is checked before the new password.
        clickShows(a, R.id.btn_retrieve_pwd, "验证码输入无效");
        type(a, R.id.editText_verify, code);
        type(a, R.id.editText_pwd, "65432");
        clickShows(a, R.id.btn_retrieve_pwd, "密码输入无效");
        // a wrong code is refused, not taken as done
        type(a, R.id.editText_verify, code.equals("0000") ? "1111" : "0000");
        type(a, R.id.editText_pwd, "654321");
        clickShows(a, R.id.btn_retrieve_pwd, "验证码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(a, R.id.editText_verify, code);
        clickShows(a, R.id.btn_retrieve_pwd, "密码重置成功");
        // The server stores the MD5 of the new password; the app then returns to the start screen.
        assertEquals(AccountRoutes.md5("654321"), server.accounts.byPhone(phone).password);
        openNext(DyStartActivity.class);
        Activity login = openNext(DyActivityLoginPanelMain.class);
        // the phone field left empty: its hint (the saved phone) is used
        type(login, R.id.editText_pwd, "123456");
        clickShows(login, R.id.btn_login, "用户名或密码错误");
        type(login, R.id.editText_pwd, "654321");
        click(login, R.id.btn_login);
        openNext(DyActivitySlmPanelMain.class);
        // 13800000002 belongs to user "2".
        assertEquals("2", DyUtility.loadSharedPreferencesString("EmployeeId", ctx));
    }

    @Test
    public void twoBacksExitAndTheOfflineBannerFollowsTheNetwork() {
        Activity a = openLogin();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only warns.
        assertEquals("再按一次退出应用", toast());
        idle(2100); // too late for the second press
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press came too late, so it only shows the warning again and the screen stays
        // open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());

        View banner = a.findViewById(R.id.textView);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected wifi network plus the connectivity broadcast shows the banner; restoring
        // the saved network and broadcasting again hides it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());

        // This press falls within two seconds of the previous one, so the screen exits.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        idle(2100);
    }
}
