/*
 * Declares an empty class with no fields or methods.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view.zoomImageView;

public class ZoomBus {
}
