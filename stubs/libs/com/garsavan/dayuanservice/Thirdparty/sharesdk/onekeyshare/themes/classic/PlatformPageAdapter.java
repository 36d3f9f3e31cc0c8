/*
 * Stand-in for ShareSDK's OnekeyShare platform-grid adapter of the classic theme (outside UI code
 * that this app copied in; not served). Minimal: it holds its page and the platform items.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic;

import java.util.ArrayList;

public abstract class PlatformPageAdapter {

    protected final PlatformPage page;
    protected final ArrayList<Object> data;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> data) {
        this.page = page;
        this.data = data;
    }
}
