/*
 * Counts a button down once per second on a background thread, keeping it disabled and labelled
 * with the remaining seconds until the count ends. AsyncTask runs onPreExecute, then the loop in
 * doInBackground, whose publishProgress calls reach onProgressUpdate on the UI thread, then
 * onPostExecute restores the label and enables the button.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

public class DyBtnCountDownTask extends AsyncTask<Integer, Integer, Void> {

	public static final String TAG = "DyBtnCountDownTask";

	Button mBtnCountDown = null;

	public DyBtnCountDownTask(Button btnCountDown) {
		mBtnCountDown = btnCountDown;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// The start count is the first execute argument, so execute(60) shows 60 down to 1 over
		// about 60 s; 0 or less skips straight to onPostExecute, and no argument throws.
		for (int i = params[0]; i > 0; i--) {
			this.publishProgress(i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only cuts the current one-second wait short; the loop carries on
				// counting.
				e.printStackTrace();
			}
		}

		Log.i(TAG, "doInBackground exit");

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		String sRemainTime = "剩余时间: " + progress[0] + "秒";
		mBtnCountDown.setText(sRemainTime);
	}

	@Override
	protected void onPreExecute() {
		mBtnCountDown.setEnabled(false);
		Log.i(TAG, "onPreExecute");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mBtnCountDown.setText("获取验证码");
		mBtnCountDown.setEnabled(true);
		Log.i(TAG, "onPostExecute");
	}
}
