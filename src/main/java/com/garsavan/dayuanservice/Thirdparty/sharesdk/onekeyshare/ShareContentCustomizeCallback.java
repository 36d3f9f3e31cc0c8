/*
 * Implement onShare to receive the target platform and its share parameters, which may be edited
 * before sending.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * <p>可以通过自实现此回调以达到自定义编辑内容的目的。</p>
 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
