/*
 * Stand-in for ShareSDK's OnekeyShare theme base (outside UI code that this app copied in; not
 * served). Minimal: only what the app's own PlatformPageLand/PlatformPagePort need to compile.
 * Nothing in the app starts the OnekeyShare pages; it shares through cn.sharesdk.framework.Platform.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare;

public abstract class OnekeyShareThemeImpl {
}
