/*
 * Portrait variant of the classic platform page. It asks for portrait orientation before the base
 * page's setup runs, and it overrides the adapter factory so the page data is shown through the
 * portrait adapter. All other behaviour comes from PlatformPage.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.port;

import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage{

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    public void onCreate() {
        // This runs ahead of super.onCreate, so the orientation request is already made when the
        // base setup runs.
        requestPortraitOrientation();
        super.onCreate();
    }

    /**
     * This is the factory hook the base page calls with its data list; it returns the portrait
     * adapter bound to this page.
     */
    protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
        return new PlatformPageAdapterPort(this, data);
    }

}
