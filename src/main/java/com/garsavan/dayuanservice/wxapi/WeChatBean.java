/*
 * Public string fields named after WeChat Pay request parameters, with no logic.
 */
package com.garsavan.dayuanservice.wxapi;

public class WeChatBean {
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String noncestr;
    public String myPackage;
    public String sign;
}
