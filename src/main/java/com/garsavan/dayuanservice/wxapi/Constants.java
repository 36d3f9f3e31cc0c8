/*
 * Holds the WeChat app id that WXPayEntryActivity passes to WXAPIFactory.
 */
package com.garsavan.dayuanservice.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
