/*
 * Callback the search view calls with an entry's text that was picked.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

public interface ItemCallBack {
	public void ItemAction(String string);
}
