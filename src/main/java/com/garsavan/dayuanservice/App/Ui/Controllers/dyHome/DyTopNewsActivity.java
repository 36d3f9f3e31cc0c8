/*
 * Shows a list of hot news items fetched once in onCreate and opens the tapped item's url in a web
 * view screen, while a banner is shown or hidden whenever the network broadcast receiver reports a
 * change. onCreate registers the activity with SysApplication and with the receiver's static
 * listener list, and onDestroy removes it from both, so these steps stay paired. Request failures
 * are posted to mSwitchHandler, which shows them as a toast.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyHomeModel.DyGetHotNewsInfo;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyHotNewsAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.global.SysApplication;
import com.garsavan.dayuanservice.Ctlib.Broadcast.NetBroadcastReceiver;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.Ctlib.Utils.NetUtil;
import com.garsavan.dayuanservice.R;

import java.util.List;

public class DyTopNewsActivity extends Activity implements NetBroadcastReceiver.netEventHandler {

	private Context mCtx = null;
	/**
	 * News list view; its adapter and click listener are set only after a successful request.
	 */
	ListView gvCarpassingApplication;
	String employeeId = "";
	private TextView mTv;
	/**
	 * Handles only what 700, reading the error text from the message's bundle under the
	 * dyGetHotNewsInfoErr key; other codes are ignored.
	 */
	Handler mSwitchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 700:
					String msgText = msg.getData().getString("dyGetHotNewsInfoErr");
					DyToastUtils.showShort(mCtx, msgText);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCtx = this;
		setContentView(R.layout.activity_dy_top_news);
		SysApplication.getInstance().addActivity(this);
		employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
		gvCarpassingApplication = (ListView) findViewById(R.id.gv_carpassing_application_list);
		mTv = (TextView) findViewById(R.id.textView_net);
		// Adds this activity to the receiver's static listener list so that onNetChange gets
		// called; onDestroy must remove it again.
		NetBroadcastReceiver.mListeners.add(this);
		requestTopNewsList();
	}

	private void requestTopNewsList() {

		// Sends the saved employee id and the fixed "100" argument; a null result becomes a what
		// 700 message instead of a direct toast.
		new DyGetHotNewsInfo(mCtx, new DyRequestCallback() {

			@Override
			public void onFinished(Object obj) {
				if (obj != null) {
					DyGetHotNewsInfo.DyGetHotNewsInfoReturn dyGetHotNewsInfoReturn = (DyGetHotNewsInfo.DyGetHotNewsInfoReturn) obj;
					getHotNewsList(dyGetHotNewsInfoReturn.list);
				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = 700;
					b.putString("dyGetHotNewsInfoErr", "请求数据返回失败！");
					msg.setData(b);
					mSwitchHandler.sendMessage(msg);
				}
			}
		}, employeeId, "100");
	}

	/**
	 * list is final because the click listener captures it; the tapped position indexes it
	 * directly, so the click relies on the adapter rows matching list order.
	 */
	private void getHotNewsList(final List<DyGetHotNewsInfo.DyGetHotNewsInfoBean> list) {

		DyHotNewsAdapter dyHotNewsAdapter = new DyHotNewsAdapter(mCtx);
		dyHotNewsAdapter.setData(list);
		gvCarpassingApplication.setAdapter(dyHotNewsAdapter);
		gvCarpassingApplication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mCtx, DyWebViewActivity.class);
				intent.putExtra("newsUrl",list.get(position).url);
				intent.putExtra("title","外部资讯");
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends the activity; its public void (View) signature is the one an XML onClick attribute
	 * requires.
	 */
	public void btn_back(View view) {
		finish();
	}

	@Override
	public void onNetChange() {
		// A state of 0 shows the textView_net banner; any other state hides it.
		if (NetUtil.getNetworkState(this) == 0) {
			mTv.setVisibility(View.VISIBLE);
		} else {
			mTv.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		SysApplication.getInstance().removeActivity(this);
		NetBroadcastReceiver.mListeners.remove(this);
	}
}
