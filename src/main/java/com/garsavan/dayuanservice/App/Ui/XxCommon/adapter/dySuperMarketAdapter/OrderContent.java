/*
 * Contract for the row kinds in an order list: which layout to use, whether the row reacts to
 * clicks, and how to build its view.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dySuperMarketAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface OrderContent {

    int getLayout();

    boolean isClickable();

    View getView(Context context, View convertView, LayoutInflater inflater);

}
