/*
 * Stand-in for ShareSDK's OnekeyShare portrait platform adapter (outside UI code that this app
 * copied in; not served). Minimal, for the app's PlatformPagePort.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.port;

import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> data) {
        super(page, data);
    }
}
