/*
 * Launch screen with no layout of its own; it picks the next screen from the saved password and
 * then finishes.
 */
package com.garsavan.dayuanservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyHome.DyActivitySlmPanelMain;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyLogin.DyActivityLoginPanelMain;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

/**
 * 启动界面: 已登录进入首页, 否则进入登录界面.
 * 登录时保存 user_password, 每个退出登录的地方都会清除它, 所以用它判断是否已登录.
 */
public class DyStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty saved value counts as logged in.
        boolean loggedIn = !DyUtility.loadSharedPreferencesString("user_password", this).equals("");
        startActivity(new Intent(this, loggedIn ? DyActivitySlmPanelMain.class : DyActivityLoginPanelMain.class));
        // Finishing here keeps the launch screen out of the back stack, so going back from the
        // next screen does not return to it.
        finish();
    }
}
