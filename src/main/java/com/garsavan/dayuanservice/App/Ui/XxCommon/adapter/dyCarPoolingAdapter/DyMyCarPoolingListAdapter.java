/*
 * Shows the user's car-pooling orders as list rows and lets an open order be cancelled after a
 * confirm dialog. The confirm button calls updateItemData, which finds the order's position by
 * orderId, stores the bean there and posts the position and type to han. han runs updateItem,
 * which marks the bean cancelled, sends the delete request with the saved EmployeeId and repaints
 * the row in place through mGridView. The request callback posts its outcome to handler for a
 * toast or dialog, and on any failed cancel restoreStatus reopens the order first.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyCarPoolingAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestDelCarPoolingListById;
import com.garsavan.dayuanservice.App.Model.dyCarPoolingModel.DyRequestGetCarPoolingListById;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.DyStartActivity;
import com.garsavan.dayuanservice.R;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DyMyCarPoolingListAdapter extends BaseAdapter  {
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * Backing list shared with the caller by reference; updateItemData replaces elements in it and
	 * restoreStatus edits its beans in place.
	 */
	List<DyRequestGetCarPoolingListById.DyGetCarPoolingListBean> mListCarPoolingBean;
	/**
	 * ListView whose visible children updateItem repaints; it stays null until setmGridView is
	 * called.
	 */
	private ListView mGridView;
	/**
	 * Values of msg.what for handler: success toast, request-failure toast, and a server-refused
	 * cancel that carries a Bundle.
	 */
	private static final int CARPOOLING_SUCCESS = 1;
	private static final int CARPOOLING_FAIL = 2;
	private static final int SUGGESTION_MSG_ERRO = 3;
	/**
	 * Bundle keys for the server's message and return code inside a SUGGESTION_MSG_ERRO message.
	 */
	private static final String SUB_ERRO = "erro_msg";
	static final String HOME_UPADTE_RETURN_CODE = "return_code";

	public DyMyCarPoolingListAdapter(Context ctx, List<DyRequestGetCarPoolingListById.DyGetCarPoolingListBean> list) {
		this.mCtx = ctx;
		this.mListCarPoolingBean = list;
		this.mInflater = LayoutInflater.from(this.mCtx);
	}
	public void setmGridView(ListView gridView) {
		this.mGridView = gridView;
	}
	/**
	 * mType travels as msg.arg2, and the dialog passes 1, which updateItem treats as cancel. The
	 * loop keeps the last matching index, e.g. orders A, B, A searched for A gives 2. The slot is
	 * replaced before the message is sent, so getItem in updateItem returns mBeen.
	 */
	public void updateItemData(int mType, DyRequestGetCarPoolingListById.DyGetCarPoolingListBean mBeen) {
		Message msg = Message.obtain();
		int ids = -1;
		for (int i = 0; i < mListCarPoolingBean.size(); i++) {
			if (mBeen.orderId.equals(mListCarPoolingBean.get(i).orderId)) {
				ids = i;
			}
		}
		msg.arg1 = ids;
		msg.arg2 = mType;
		mListCarPoolingBean.set(ids,mBeen);
		// Posting defers the row update to han's Looper, so it runs after the dialog click has
		// returned.
		han.sendMessage(msg);
	}
	private void updateItem(int arg1,int arg2){
		// With no ListView set, this method does nothing, not even the delete request.
		if(mGridView !=null){
			/**其中mGridView.getFirstVisiblePosition()就是该控件中第一个可见的Item的位置，从0开始，
			 *假设我们要获取第一个可见Item，那么index就为0；
			 */
			int firstVisiblePosition = mGridView.getFirstVisiblePosition();
			/**从Adapter中的item与ListView组件中的child的位置有一下对应关系：
			 * firstVisiblePosition+index = position
			 * position是我们更新的Item在Adapter中的位置，index就是在ListView中的位置了
			 */
			View view = mGridView.getChildAt(arg1 - firstVisiblePosition);
			// Rows scrolled off screen give no child: position 7 with first visible 5 maps to
			// child 2, but position 2 maps to -3 and getChildAt returns null.
			if (view != null) {
				Button btn = (Button) view.findViewById(R.id.button_apply);
				RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(R.id.myCarpooling_layout);
				DyRequestGetCarPoolingListById.DyGetCarPoolingListBean dyCarPoolingBean = (DyRequestGetCarPoolingListById.DyGetCarPoolingListBean) getItem(arg1);
				// The bean is marked cancelled before the server answers; a failed cancel sets it
				// back to "0" (restoreStatus).
				if (arg2 == 1) {
					dyCarPoolingBean.status_id_c = "1";
				}
				// The server's answer arrives later in the callback built in requestDelCarPooling.
				delCapPooling(dyCarPoolingBean.orderId);
				if (dyCarPoolingBean.status_id_c.equals("1")) {
					relativeLayout2.setBackgroundResource(R.drawable.pinche_cancel_done);
					btn.setClickable(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still read the list directly.
		return mListCarPoolingBean == null ? 0 : mListCarPoolingBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mListCarPoolingBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = initCarPoolingApplyList(position, convertView);
		return convertView;
	}

	View initCarPoolingApplyList(int position, View converView) {
		final DyRequestGetCarPoolingListById.DyGetCarPoolingListBean carPoolingApplyBean = mListCarPoolingBean.get(position);
		// Rows are inflated without a parent and without a view holder, so a recycled row is
		// looked up and rebound in full each time.
		if (converView == null) {
			converView = mInflater.inflate(R.layout.dy_carpooling_application_item, null);
		}
		TextView route = (TextView) converView.findViewById(R.id.textView_route);
		TextView date = (TextView) converView.findViewById(R.id.textView_carpooling_date);
		TextView seatNum = (TextView) converView.findViewById(R.id.textView_seat_num);
		TextView carOwner = (TextView) converView.findViewById(R.id.textView_car_owner);
		TextView price = (TextView) converView.findViewById(R.id.textView_price);
		TextView hint = (TextView) converView.findViewById(R.id.textView_hint);
		Button btn_apply =(Button) converView.findViewById(R.id.button_apply);
		RelativeLayout relativeLayout = (RelativeLayout) converView.findViewById(R.id.myCarpooling_layout);
		
		route.setText(carPoolingApplyBean.carpoolingLocation);
		date.setText(carPoolingApplyBean.carpoolingDate+" "+carPoolingApplyBean.carpoolingTime+"出发");
		seatNum.setText(carPoolingApplyBean.seatCount);
		carOwner.setText(carPoolingApplyBean.userName);
		price.setText(carPoolingApplyBean.carpoolingPrice);
		hint.setText(carPoolingApplyBean.reminderContents);
		// A new listener on each bind captures this position's bean, so a recycled row never
		// cancels the order it showed before.
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage("确认取消拼车吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DyMyCarPoolingListAdapter.this.updateItemData(1, carPoolingApplyBean);
					}
				}).show();
			}
		});
		// Only "1" and "0" set the look; any other status keeps the background and clickability
		// the recycled view already had. status_id_c must not be null here.
		if(carPoolingApplyBean.status_id_c.equals("1")) {
			relativeLayout.setBackgroundResource(R.drawable.pinche_cancel_done);
			btn_apply.setClickable(false);
		} else if(carPoolingApplyBean.status_id_c.equals("0")){
			relativeLayout.setBackgroundResource(R.drawable.pinche_cancel);
			btn_apply.setClickable(true);
		}
		return converView;
	}

	/**
	 * A non-null result is a DyRequestDelCarPoolingListReturn: status true means cancelled, false
	 * carries returnMsg and return_code, and null means the request itself failed.
	 */
	private void requestDelCarPooling(String employeeId,String orderId) {
		new DyRequestDelCarPoolingListById(mCtx, new DyRequestCallback() {

			@Override
			public void onFinished(Object obj) {
				if (obj !=null) {
					DyRequestDelCarPoolingListById.DyRequestDelCarPoolingListReturn carPoolingApplyReturn = (DyRequestDelCarPoolingListById.DyRequestDelCarPoolingListReturn) obj;
					boolean status = carPoolingApplyReturn.status;
					if (status) {

						Message msg = Message.obtain();
						msg.what = CARPOOLING_SUCCESS;
						msg.obj = "拼车取消成功";
						handler.sendMessage(msg);

					} else {
						restoreStatus(orderId);
						String returnMsg = carPoolingApplyReturn.returnMsg;
						Message msg = Message.obtain();

						Bundle b = new Bundle();
						msg.what = SUGGESTION_MSG_ERRO;
						b.putString(SUB_ERRO, returnMsg);
						String return_code = carPoolingApplyReturn.return_code;
						b.putString(HOME_UPADTE_RETURN_CODE, return_code);
						msg.setData(b);

						handler.sendMessage(msg);
					}
				} else {
					restoreStatus(orderId);
					Message msg = Message.obtain();
					msg.what = CARPOOLING_FAIL;
					msg.obj = "请求数据失败";
					handler.sendMessage(msg);
				}

			}
		}, employeeId, orderId);
	}
	/**
	 * The cancel failed: the row that was marked cancelled is open ("0") again.
	 */
	private void restoreStatus(String orderId) {
		for (DyRequestGetCarPoolingListById.DyGetCarPoolingListBean bean : mListCarPoolingBean) {
			if (bean.orderId.equals(orderId)) {
				bean.status_id_c = "0";
			}
		}
		// Redraws all rows so the reopened order gets the open background and a clickable button
		// again.
		notifyDataSetChanged();
	}
	private Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateItem(msg.arg1,msg.arg2);
		};
	};
	private void delCapPooling(String orderId){
		// The employee id saved under "EmployeeId" is sent together with the order id.
		String employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCtx);
		requestDelCarPooling(employeeId, orderId);
	}
	/**
	 * Shows request outcomes; the callback posts here so the toasts and dialogs run on this
	 * Handler's Looper.
	 */
	private Handler handler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CARPOOLING_SUCCESS:
					String message = (String) msg.obj;
					DyToastUtils.showShort(mCtx,message);
					break;
				case CARPOOLING_FAIL:
					String fail = (String) msg.obj;
					DyToastUtils.showShort(mCtx,fail);
					break;
				case SUGGESTION_MSG_ERRO:
					Bundle bundle =msg.getData();
					String msgText = bundle.getString(SUB_ERRO);
					String return_code = bundle.getString(HOME_UPADTE_RETURN_CODE);
					//2的时候提示用户重新登录
					if (return_code.equals("2")) {
						new AlertDialog.Builder(mCtx).setTitle("溫馨提示").setIcon(R.drawable.girl).setMessage(msgText).setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DyUtility.clearSharedPreferencesString("EmployeeId", mCtx);
								DyUtility.clearSharedPreferencesString("user_password", mCtx);
								mCtx.startActivity(new Intent(mCtx, DyStartActivity.class));
							}
						}).show();
					}
					DyToastUtils.showShort(mCtx,msgText);
					break;
			}
		}
	};
}
