/*
 * Shared constants: an intent key named "ScanMode" and an int value for its all-mode setting.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

public interface DyConstant {
	public final static String REQUEST_SCAN_MODE = "ScanMode";
	public final static int REQUEST_SCAN_MODE_ALL_MODE = 0x300;
}
