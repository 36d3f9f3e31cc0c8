/*
 * Callback the search view calls with text the user wants searched.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

public interface ICallBack {
	
	public void SearchAciton(String string);

}
