/*
 * Stand-in for ShareSDK's OnekeyShare platform page of the classic theme (outside UI code that this
 * app copied in; not served). Minimal: the base that the app's PlatformPageLand/PlatformPagePort
 * extend; it keeps the orientation asked for and the adapter of the subclass.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;

import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

public abstract class PlatformPage {

    protected final OnekeyShareThemeImpl impl;
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private PlatformPageAdapter mAdapter;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void onCreate() {
        mAdapter = newAdapter(new ArrayList<Object>());
    }

    protected void requestLandscapeOrientation() {
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    protected void requestPortraitOrientation() {
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> data);
}
