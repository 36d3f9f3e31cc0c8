/*
 * Receives WeChat Pay results. It creates the SDK API with the configured app id and hands each
 * incoming intent to handleIntent, which calls back onReq or onResp. For a successful pay
 * response, it reads the employee id, order id and product line from shared preferences and asks
 * the server whether that order is paid. Once payment is confirmed, it clears the matching local
 * cart table and opens the matching order list. Cancel, failure and other codes only show a toast,
 * and onResp ends every response with finish().
 */
package com.garsavan.dayuanservice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsavan.dayuanservice.App.Model.dbHelper.dbCooked.DyCookedHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbFresh.DyFreshHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbMedical.DyMedicalHelper;
import com.garsavan.dayuanservice.App.Model.dbHelper.dbSuperMarket.DyGoodsHelper;
import com.garsavan.dayuanservice.App.Model.dyCookedFoodModel.DyRequestGetCookedOrderPayStatus;
import com.garsavan.dayuanservice.App.Model.dyFreshModel.DyRequestGetFreshOrderStatus;
import com.garsavan.dayuanservice.App.Model.dySuperMarketModel.DyRequestGetOrderStatus;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshOrderListActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyOrderListActivity;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyToastUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	
    /**
     * This is set in onCreate, which always runs before onNewIntent uses it.
     */
    private IWXAPI api;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // The SDK reads the WeChat extras from the intent and calls back onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the newest delivery when an existing instance
		// receives another result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not processed: a fixed toast is shown, and unlike onResp this path
		// does not finish the activity.
		DyToastUtils.showShort(this, "哈哈哈");
	}

	@Override
	public void onResp(BaseResp resp) {
		// The raw errCode is logged before any branching.
		DyLogUtils.d(TAG, "微信支付回调, errCode = " + resp.errCode);

		// Only pay responses are handled; any other response type skips straight to finish()
		// below.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 微信支付成功
			if(resp.errCode == 0){

				// The employee id and order id read here feed whichever status request runs below;
				// the fresh branch also sends shopId.
				final String mEmployeeId = DyUtility.loadSharedPreferencesString("EmployeeId", this);
				final String order_id = DyUtility.loadSharedPreferencesString("order_id", this);
				String dyGoods = DyUtility.loadSharedPreferencesString("dyGoods",WXPayEntryActivity.this);
				// dyGoods chooses the product line: "dyCooked", "dyMarket" or "dyFresh". Any other
				// value starts no request and no navigation.
				if (dyGoods.equals("dyCooked")){
					// 取得订单的支付状态
					new DyRequestGetCookedOrderPayStatus(WXPayEntryActivity.this, new DyRequestCallback() {
						@Override
						public void onFinished(Object result) {
							if (result != null){
								// A non-null result is cast to this request's return type, and
								// dy.status true means the server records the order as paid.
								DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun dy = (DyRequestGetCookedOrderPayStatus.DyRequestGetCookedOrderPayStatusRetrun)result;
								if (dy.status){
									// 订单支付状态为已支付
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功");
									// 删除数据库的本地缓存
									DyCookedHelper.getInstance(WXPayEntryActivity.this).deleteAllCook();
									// 微信支付成功跳转
									startActivity(new Intent(WXPayEntryActivity.this, DyCookListActivity.class));
									// Passing 0 for both animations makes the order list appear
									// without a transition animation.
									overridePendingTransition(0,0);
								}else {
									// WeChat reported success but the server has no paid order
									// yet, so the local cart is kept and no screen is opened.
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
								}
							}else {
								// A null result means the status query failed; the cart is left
								// untouched and the user is pointed to the order list.
								DyToastUtils.showLong(WXPayEntryActivity.this,"请求支付状态失败，请在订单列表查看");
							}
						}
					},mEmployeeId,order_id);
				}else if (dyGoods.equals("dyMarket")){
					// 取得订单的支付状态
					new DyRequestGetOrderStatus(WXPayEntryActivity.this, new DyRequestCallback() {
						@Override
						public void onFinished(Object result) {
							if (result != null){
								DyRequestGetOrderStatus.DyGetOrderStatusRetrun dy = (DyRequestGetOrderStatus.DyGetOrderStatusRetrun)result;
								if (dy.status){
									// 订单支付状态为已支付
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功");
									// 删除数据库的本地缓存
									DyGoodsHelper.getInstance(WXPayEntryActivity.this).deleteAll();
									// 微信支付成功跳转
									startActivity(new Intent(WXPayEntryActivity.this, DyOrderListActivity.class));
									overridePendingTransition(0,0);
								}else {
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
								}
							}else {
								DyToastUtils.showLong(WXPayEntryActivity.this,"请求支付状态失败，请在订单列表查看");
							}
						}
					},mEmployeeId,order_id);
				}else if (dyGoods.equals("dyFresh")){

					//微信支付成功跳转到:生鲜--->判断出列表
					final String shopId = DyUtility.loadSharedPreferencesString("shopId",WXPayEntryActivity.this);
					// 取得订单的支付状态
					new DyRequestGetFreshOrderStatus(WXPayEntryActivity.this, new DyRequestCallback() {
						@Override
						public void onFinished(Object result) {
							if (result != null){
								DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun dy = (DyRequestGetFreshOrderStatus.DyRequestGetFreshOrderStatusRetrun)result;
								if (dy.status){
									// 订单支付状态为已支付
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功");
									// shopId picks what is cleared and passed on. With "1", the
									// fresh-food table is cleared and "1" is sent; with "2", the
									// medical table is cleared and "2" is sent. Any other id
									// clears nothing, and the list opens without the extra.
									Intent intent = new Intent();
									// 删除数据库的本地缓存
									if (shopId.equals("1")){
										intent.putExtra("shopId","1");
										DyFreshHelper.getInstance(WXPayEntryActivity.this).deleteAllCook();
									}else if (shopId.equals("2")){
										intent.putExtra("shopId","2");
										DyMedicalHelper.getInstance(WXPayEntryActivity.this).deleteAllCook();
									}
									// 微信支付成功跳转
									intent.setClass(WXPayEntryActivity.this,DyFreshOrderListActivity.class);
									startActivity(intent);
									overridePendingTransition(0,0);
								}else {
									DyToastUtils.showShort(WXPayEntryActivity.this, "支付成功,后台订单数据未生成,请联系商铺后台管理员！");
								}
							}else {
								DyToastUtils.showLong(WXPayEntryActivity.this,"请求支付状态失败，请在订单列表查看");
							}
						}
					},mEmployeeId,shopId,order_id);
				}
			} else if (resp.errCode == -2) {
				// In the WeChat SDK, -2 is the user-cancel code and -1 is the general error code.
				DyToastUtils.showShort(this,"已取消支付！");
			} else if (resp.errCode == -1) {
				DyToastUtils.showShort(this, "支付失败！");
			}else {
				DyToastUtils.showShort(WXPayEntryActivity.this,"支付异常");
			}
		}
		// This is reached for every response, including non-pay types and right after a status
		// request is started, so the screen does not stay open.
		this.finish();
	}


}
