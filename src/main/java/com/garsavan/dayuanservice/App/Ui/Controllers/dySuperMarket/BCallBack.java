/*
 * Single-method callback, invoked with no arguments, to run a back action.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

public interface BCallBack {
    void BackAciton();
}
