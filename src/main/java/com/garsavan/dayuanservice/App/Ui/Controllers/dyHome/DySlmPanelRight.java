/*
 * Builds the right-hand side panel of the home screen: a header with the user's name and avatar,
 * and a menu list whose entries open sharing, an about screen, feedback or scanning. onCreateView
 * inflates the layout, reads saved preferences, fills the header through a user-info request in
 * loadLocalConfig, builds the menu in init, and then attaches the click listener. The saved
 * employee id decides whether most menu entries proceed; when it is empty they show an alert
 * dialog instead. Share results from the SDK listeners reach the user only as messages posted to
 * the handler field, which turns them into toasts.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garsavan.dayuanservice.App.Model.dyUserInfo.DyRequestGetUserInfo;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookedScanActivity;
import com.garsavan.dayuanservice.App.Ui.XxCommon.adapter.dyHomeAdapter.DyMyListViewAdapter;
import com.garsavan.dayuanservice.App.Ui.XxCommon.utils.DyShareDialog;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyAlertDialog;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DySlmPanelRight extends Fragment {

	Context mCtx = null;
	FrameLayout mFrameLayoutRight;
	TextView mUserName;
	ImageView mAvatar;
	/**
	 * Menu labels; each label's index is the position the click switch tests, so the insertion
	 * order in init and the switch cases must change together.
	 */
	List<String> stringList = null;
	DyMyListViewAdapter adapter;
	ListView myListView;
	/**
	 * Holds the most recently created share dialog so its own button listeners can dismiss it.
	 */
	DyShareDialog dyShareDialog;
	/**
	 * Saved values of the car_scanning and cookedFoods_scanning preferences; if either equals "1",
	 * the fourth menu entry is added.
	 */
	String s,cs;

	/**
	 * Empty means no saved employee; loadLocalConfig overwrites it, and the click handler reads it
	 * to decide whether positions 0 to 2 proceed.
	 */
	String employeeId = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mCtx = getActivity();
		mFrameLayoutRight = (FrameLayout) inflater.inflate(R.layout.dy_home_layout_right, null);
		mUserName=(TextView) mFrameLayoutRight.findViewById(R.id.right_user_name);
		mAvatar=(ImageView) mFrameLayoutRight.findViewById(R.id.myRightAvatar);
		s = DyUtility.loadSharedPreferencesString("car_scanning", mCtx);
		cs = DyUtility.loadSharedPreferencesString("cookedFoods_scanning", mCtx);
		// Must run after the header views are looked up, because its callback writes to them, and
		// before the click listener, which reads the employeeId it sets.
		loadLocalConfig(mCtx);
		// Assigns myListView, so it has to come before the setOnItemClickListener call below.
		init(s,cs);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position){
					case 0:
						// Sharing is offered only to a user with a saved employee id; otherwise
						// the else branch shows the alert dialog instead.
						if (!employeeId.equals("")) {
							// A new dialog is built on every tap and stored in the field, so the
							// cancel listener dismisses this tap's instance.
							dyShareDialog = new DyShareDialog(mCtx);
							dyShareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dyShareDialog.dismiss();
								}
							});
							dyShareDialog.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									// Dispatches on the tapped button id: one branch shares to a
									// WeChat chat and the other to WeChat Moments, and both build
									// the same title, text, logo image and page link.
									switch (arg0.getId()) {

										case R.id.weChat:
											Wechat.ShareParams sp = new Wechat.ShareParams();
											sp.setTitle("唐员圈");
											sp.setText("唐员圈是大唐电信集团最全面的生活服务类APP，致力于提升每一个大唐员工的生活质量，\n提供值得信赖的院内外综合服务体系，包括车辆放行申请，拼车信息，超市购物，\n天气预报，车辆尾号限行，最新集团公告资讯等。\n唐员圈，一个真正的服务于每一个大唐员工的生活神器，我们用心为每一个“唐人”服务\n，旨为了大唐和每一个“唐人”的美好的明天！");
											sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logofang));
											sp.setUrl("http://share.example/dy_project/user/share.html");
											sp.setShareType(4);
											Platform weixin = ShareSDK.getPlatform(mCtx, Wechat.NAME);

											// The listener callbacks do no UI work themselves;
											// they post to handler with what 1 for success, 2 for
											// cancel and 3 for an error carrying the exception
											// message.
											weixin.setPlatformActionListener(new PlatformActionListener() {
												@Override
												public void onError(Platform arg0, int arg1, Throwable arg2) {
													DyLogUtils.d("WeChatShare", arg0.toString() + "参数" + arg1 + arg2.toString());
													arg2.printStackTrace();
													Message msg = new Message();
													msg.what = 3;
													msg.obj = arg2.getMessage();
													handler.sendMessage(msg);

												}

												@Override
												public void onComplete(Platform arg0, int arg1, HashMap arg2) {
													DyLogUtils.d("WeChatShare", arg0.toString() + "参数" + arg1 + arg2.toString() + arg2.toString());
													// Success is reported only when the completing
													// platform is the chat platform requested here.
													if (arg0.getName().equals(Wechat.NAME)) {
														handler.sendEmptyMessage(1);
													}
												}

												@Override
												public void onCancel(Platform arg0, int arg1) {
													handler.sendEmptyMessage(2);

												}
											});
											weixin.share(sp);
											// The dialog closes right after the share call starts;
											// the result still arrives later through the listener.
											dyShareDialog.dismiss();

											break;

										case R.id.weChatFriend:
											WechatMoments.ShareParams sp_Moments = new WechatMoments.ShareParams();
											sp_Moments.setTitle("唐员圈");
											sp_Moments.setText("唐员圈是大唐集团最全面的生活服务类APP，致力于提升每一个大唐员工的生活质量，\n"+
													"提供值得信赖的院内外综合服务体系，包括车辆放行申请，拼车信息，超市购物，\n"+
													"天气预报，车辆尾号限行，最新集团公告资讯等。\n"+
													"唐员圈，一个真正的服务于每一个大唐员工的生活神器，我们用心为每一个“唐人”服务\n"+
													"，旨为了大唐和每一个“唐人”的美好的明天！");
											sp_Moments.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logofang));
											sp_Moments.setUrl("http://share.example/dy_project/user/share.html");
											sp_Moments.setShareType(4);

											Platform wechatMoments = ShareSDK.getPlatform(mCtx, WechatMoments.NAME);

											wechatMoments.setPlatformActionListener(new PlatformActionListener() {
												@Override
												public void onError(Platform arg0, int arg1, Throwable arg2) {
													arg2.printStackTrace();


													Message msg = new Message();
													msg.what = 3;
													msg.obj = arg2.getMessage();
													handler.sendMessage(msg);

												}

												@Override
												public void onComplete(Platform arg0, int arg1, HashMap arg2) {

													if (arg0.getName().equals(WechatMoments.NAME)) {
														handler.sendEmptyMessage(1);
													}
												}

												@Override
												public void onCancel(Platform arg0, int arg1) {
													handler.sendEmptyMessage(2);

												}
											});
											wechatMoments.share(sp_Moments);
											dyShareDialog.dismiss();
											break;

										default:
											break;
									}

								}

							});
						} else {
							DyAlertDialog.getInstance().ShowDialog(mCtx);
						}
						break;
					case 1:
						if (!employeeId.equals("")) {
							Intent intent = new Intent(mCtx, DyAboutDaTangActivity.class);
							startActivity(intent);
						} else {
							DyAlertDialog.getInstance().ShowDialog(mCtx);
						}
						break;
					case 2:
						if (!employeeId.equals("")) {
							Intent intent = new Intent(mCtx,DyHomeSubmitSuggestion.class);
							startActivity(intent);
						} else {
							DyAlertDialog.getInstance().ShowDialog(mCtx);
						}
						break;
					// This entry exists only when a scanning flag is "1", and unlike the other
					// entries it needs no employee id; the ScanMode extra is passed to the scan
					// activity as is.
					case 3:
							Intent intent = new Intent(mCtx, DyCookedScanActivity.class);
							intent.putExtra("ScanMode", 768);
							startActivity(intent);

						break;
					default:
						break;
				}
			}
		});
		return mFrameLayoutRight;
	}

	/**
	 * Reads the saved employee id and, when one is present, requests that user's info to fill the
	 * header; with no id it shows a guest label and sends no request.
	 */
	private void loadLocalConfig(Context mCx) {

		employeeId = DyUtility.loadSharedPreferencesString("EmployeeId", mCx);
		if(!employeeId.equals("")){
			new DyRequestGetUserInfo(mCx, new DyRequestCallback() {

				@Override
				public void onFinished(Object obj) {

					// A null result means the request failed and shows a toast; a result whose
					// employeeId is null leaves the header unchanged.
					if (obj != null) {
						DyRequestGetUserInfo.DyRequestGetUserInfoReturn getUserInfoReturn = (DyRequestGetUserInfo.DyRequestGetUserInfoReturn) obj;
						if(getUserInfoReturn.employeeId != null) {
							mUserName.setText(getUserInfoReturn.userName);
							// sexId 1 picks the boy drawable and 2 the girl drawable; any other
							// value keeps whatever image the layout already set.
							if(getUserInfoReturn.sexId == 1) {
								mAvatar.setImageResource(R.drawable.boy);
							}else if(getUserInfoReturn.sexId == 2) {
								mAvatar.setImageResource(R.drawable.girl);
							}
						}
					} else {
						DyToastUtils.showShort(mCtx, "请求数据返回失败！");
					}
				}
			},employeeId);
		} else {
			mUserName.setText("游客模式");
		}
	}
	
	/**
	 * Builds the menu labels in click-switch order and binds them to the list. For example, s =
	 * "0" and cs = "1" yields four entries, so position 3 opens scanning; when neither is "1",
	 * only three entries appear and case 3 is never reached.
	 */
	private void init( String s,String cs) {
		stringList = new ArrayList<String>();
		stringList.add(0,"APP分享");
		stringList.add(1,"关于APP");
		stringList.add(2,"意见反馈");
		if(s.equals("1")||cs.equals("1")){
			stringList.add(3,"扫一扫");
		}
		myListView=(ListView)mFrameLayoutRight.findViewById(R.id.myListView);
		adapter = new DyMyListViewAdapter(mCtx, stringList);
		myListView.setAdapter(adapter);
	}

	/**
	 * Created with the no-argument constructor while the fragment is constructed, so it delivers
	 * on that thread's looper; it maps what 1, 2 and 3 to success, cancel and failure toasts, and
	 * the failure toast appends msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					DyToastUtils.showShort(mCtx, "微信分享成功");
					break;
				case 2:
					DyToastUtils.showShort(mCtx, "取消分享");
					break;
				case 3:
					DyToastUtils.showShort(mCtx, "分享失败" + msg.obj);
					break;
			}
		}

	};

}
