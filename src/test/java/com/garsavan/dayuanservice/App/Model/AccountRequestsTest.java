/*
 * Runs the login and user-info requests against the test server and checks their parsed returns.
 * It covers a good login, a wrong password, and a token made stale by a second login.
 */
package com.garsavan.dayuanservice.App.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garsavan.dayuanservice.App.Model.dyLoginModel.DyRequestLgLogin;
import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyRequestGetUserInfo;
import com.garsavan.dayuanservice.Ctlib.Utils.DyEncrypt;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account routes of the replacement server, through the app's own request classes. */
public class AccountRequestsTest extends ServerTestBase {

    /**
     * Hashes the plain password with MD5, the form the request is sent with, and waits on the
     * result holder until the callback hands back the parsed return.
     */
    private DyRequestLgLogin.DyLgLoginReturn login(String phone, String password) {
        Result r = new Result();
        // The request starts from its constructor; the object itself is not kept.
        new DyRequestLgLogin(r::onFinished, phone, DyEncrypt.Md5(password), "257");
        return r.await();
    }

    @Test
    public void goodLoginReturnsEmployeeAndFlags() {
        DyRequestLgLogin.DyLgLoginReturn ret = login("13800000001", "123456");
        assertTrue(ret.status);
        assertEquals("1", ret.employeeId);
        // Both flags read "1" for employee 1.
        assertEquals("1", ret.dyLgLoginBean.carPassing_approval);
        assertEquals("1", ret.dyLgLoginBean.model_fresh);
    }

    @Test
    public void wrongPasswordIsRefusedWithMessage() {
        DyRequestLgLogin.DyLgLoginReturn ret = login("13800000001", "654321");
        assertFalse(ret.status);
        assertEquals("用户名或密码错误", ret.returnMsg);
    }

    @Test
    public void staleTokenGetsReturnCode2() {
        Context ctx = RuntimeEnvironment.getApplication();
        DyRequestLgLogin.DyLgLoginReturn first = login("13800000001", "123456");
        // The first login's token is saved where the user-info request takes it from, so the call
        // that follows is made with that token.
        DyUtility.saveSharedPreferencesString("LoginToken", first.tokenLogin, ctx);
        Result r = new Result();
        new DyRequestGetUserInfo(ctx, r::onFinished, "1");
        assertEquals("0", ((DyRequestGetUserInfo.DyRequestGetUserInfoReturn) r.await()).return_code);

        // This login issues a new token on the server but the saved one is left unchanged, so the
        // same request now gets code 2 instead of 0.
        login("13800000001", "123456"); // logged in on another device: a new token
        Result again = new Result();
        new DyRequestGetUserInfo(ctx, again::onFinished, "1");
        assertEquals("2", ((DyRequestGetUserInfo.DyRequestGetUserInfoReturn) again.await()).return_code);
    }
}
