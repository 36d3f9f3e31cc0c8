/*
 * Requests a shop list. The constructor stores the employee id, shop name and shop id and posts
 * them at once with a token built from the stored LoginToken and the current time. onParserData
 * turns the response into a MarketListBean. onFinished passes the filled holder to the caller's
 * DyRequestCallback, or passes null when parsing produced no bean. The shop id goes out under the
 * snake-case key "shop_id", while the other requests here use "shopId".
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyGetShopListApi extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    private class DyGetShopListParams {
        public String employeeId;

        public String shop_name;

        public String shopId;

        public static final String REQUEST_EMPLOYEEID = "employeeId";
        /**
         * Despite its name, this constant holds "shop_name", and excutePost uses it to send the
         * shop name.
         */
        public static final String REQUEST_ORDERID = "shop_name";
        public static final String REQUEST_SHOPID = "shop_id";

        public void setParams(String employeeId,
                              String shop_name,String shopId) {
            this.employeeId = employeeId;
            this.shop_name = shop_name;
            this.shopId =shopId;
        }
    }

    public class DyGetShopListReturn {
        public MarketListBean mMarketBean = null;

        void parserData(JSONObject responseInfo)
                throws JSONException {
            // Gson fills the matching fields of MarketListBean and ignores JSON keys the bean does
            // not declare.
            mMarketBean = new Gson().fromJson(responseInfo.toString(),MarketListBean.class);
        }
    }
    public static final String TAG = "DyGetShopListApi";

    public static final String ROUTE_VALUE = "userAccount/account/getShopList";

    DyGetShopListReturn dyCookedGetOrderDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;
    public DyGetShopListApi(Context context, DyRequestCallback requestCallback,
                                  String employeeId, String shop_name, String shopId ) {
        super();
        this.mCtx = context;
        dyRequestCallback = requestCallback;

        DyGetShopListParams dyAddGoodsOrderParams = new DyGetShopListParams();
        dyAddGoodsOrderParams.setParams(employeeId,shop_name,shopId);
        // Built before the post so the parse and finish callbacks always have a holder to use.
        dyCookedGetOrderDetailReturn = new DyGetShopListReturn();
        excutePost(dyAddGoodsOrderParams);
    }

    private void excutePost(DyGetShopListParams dyAddGoodsOrderParams) {

        String share_LoginToken = DyUtility.loadSharedPreferencesString(
                "LoginToken", mCtx);
        // Full milliseconds, not seconds: 12999 ms stays "12999". The token and the "time" entry
        // share this one string.
        String timestamp = String.valueOf(System.currentTimeMillis());
        DyLogUtils.i("time = "+timestamp);
        String token = DyUtility.generateToken(share_LoginToken,timestamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", timestamp);
        map.put(DyGetShopListParams.REQUEST_EMPLOYEEID, dyAddGoodsOrderParams.employeeId);
        // The REQUEST_ORDERID key is "shop_name", so the shop name travels under that key.
        map.put(DyGetShopListParams.REQUEST_ORDERID, dyAddGoodsOrderParams.shop_name);
        map.put(DyGetShopListParams.REQUEST_SHOPID, dyAddGoodsOrderParams.shopId);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", map, this);
    }

    /**
     *  数据逻辑处理
     */
    @Override
    public Object onParserData(JSONObject responseInfo)
            throws JSONException {
        DyLogUtils.i(TAG + "parserData: 返回参数：" + responseInfo.toString());
        if (dyCookedGetOrderDetailReturn != null) {
            dyCookedGetOrderDetailReturn.parserData(responseInfo);
        }
        return responseInfo;
    }

    /**
     *  接口返回访问
     */
    @Override
    public void onFinished(int statusCode) {
        // Success is judged only by whether mMarketBean was set. A holder with a null bean is
        // never passed on.
        if (dyCookedGetOrderDetailReturn.mMarketBean != null) {
            dyRequestCallback.onFinished(dyCookedGetOrderDetailReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }
}
