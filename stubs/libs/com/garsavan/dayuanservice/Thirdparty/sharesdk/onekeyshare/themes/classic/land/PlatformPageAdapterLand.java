/*
 * Stand-in for ShareSDK's OnekeyShare landscape platform adapter (outside UI code that this app
 * copied in; not served). Minimal, for the app's PlatformPageLand.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.land;

import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> data) {
        super(page, data);
    }
}
