/*
 * Scan outcome callback: either the decoded ZXing result together with a barcode bundle, or the
 * exception that stopped the scan.
 */
package com.garsavan.dayuanservice.Thirdparty.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener {

    /**
     * 扫码成功
     */
    void scanResult(Result result, Bundle barcode);

    /**
     * 扫码出现异常
     */
    void scanError(Exception e);
}
