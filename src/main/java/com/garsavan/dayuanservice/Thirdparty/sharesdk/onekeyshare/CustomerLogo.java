/*
 * Plain holder for a label, a bitmap logo and the click listener to run for it.
 */
package com.garsavan.dayuanservice.Thirdparty.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义Logo */
public class CustomerLogo {
    public String label;
    public Bitmap logo;
    public View.OnClickListener listener;
}
