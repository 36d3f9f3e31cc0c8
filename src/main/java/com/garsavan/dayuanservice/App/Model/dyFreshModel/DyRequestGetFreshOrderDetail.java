/*
 * Requests the goods in one fresh-goods order, identified by employee, shop and order id, and
 * returns them to a DyRequestCallback as DyGoodsItem entries. The constructor builds the params,
 * creates the empty return object and sends the signed POST at once. onParserData reads the List
 * array into cartList. onFinished passes the return object when cartList was set, and null
 * otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

import android.content.Context;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetFreshOrderDetail extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/getOrderDetail";
    public static final String TAG = "DyRequestGetOrderDetail";
    /**
     * Keys read from each List entry by the return class's parser.
     */
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";//商品现价
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";//商品名字
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";//商品详情
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";//商品图片
    public static final String REQUEST_KEY_GOODS_COUNT = "goods_count";//商品数量
    /**
     * Made in the constructor before sending, so onFinished can read cartList directly.
     */
    DyRequestGetFreshOrderDetailReturn dyGetOrderDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestGetFreshOrderDetail(Context mCtx,DyRequestCallback dyRequestCallback , String employee_id , String shop_id , String order_id) {
        this.mCtx = mCtx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestGetFreshOrderDetailParams dyGetOrderDetailParams = new DyRequestGetFreshOrderDetailParams();
        dyGetOrderDetailParams.setParams(employee_id,shop_id,order_id);
        dyGetOrderDetailReturn = new DyRequestGetFreshOrderDetailReturn();
        excutePost(dyGetOrderDetailParams);

    }

    private void excutePost(DyRequestGetFreshOrderDetailParams dyRequestGetFreshOrderDetailParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Whole seconds, e.g. 1234567 ms gives "1234"; one string serves both the token and the
        // time field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        DyLogUtils.i("time = " + sTime);
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyRequestGetFreshOrderDetailParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetFreshOrderDetailParams.employeeId);//用户ID
        params.put(DyRequestGetFreshOrderDetailParams.REQUEST_KEY_SHOP_ID, dyRequestGetFreshOrderDetailParams.shopId);//商店ID
        params.put(DyRequestGetFreshOrderDetailParams.REQUEST_KEY_ORDER_ID, dyRequestGetFreshOrderDetailParams.orderId);//订单ID
        this.requestWithMethod(com.android.volley.Request.Method.POST, "https://api.example/dy_project/user/", params, this);
    }

    /**
     * Passes the reply to parerData and returns it unchanged; a JSONException from a missing List
     * or a bad entry propagates out of this method.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG + "parserData: 返回参数：" + jsonObject.toString());
        if (dyGetOrderDetailReturn != null) {
            dyGetOrderDetailReturn.parerData(jsonObject);
        }
        return jsonObject;
    }

    /**
     * An empty List still yields a non-null, empty cartList that reaches the callback; cartList
     * stays null only if List was absent or no reply was parsed.
     */
    @Override
    public void onFinished(int code) {
        if (dyGetOrderDetailReturn.cartList != null){
            dyRequestCallback.onFinished(dyGetOrderDetailReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestGetFreshOrderDetailReturn {
        public static final String REQUEST_KEY_SHOPPING_CART_LIST = "List";
        public ArrayList<DyGoodsItem> cartList;

        /**
         * For each entry this reads the price as a double, then the name, picture and description
         * as strings and the count as an int. cartList is assigned before the loop, so a missing
         * key throws after the earlier items have already been added.
         */
        void parerData(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArray = jsonObject.getJSONArray("List");
            cartList = new ArrayList<>();
            for (int i = 0;i < jsonArray.length();i++){
                DyGoodsItem dyAddGoodsOrderBean = new DyGoodsItem();
                // getDouble accepts a JSON number or a numeric string, e.g. "12.5" gives 12.5;
                // anything else throws JSONException.
                dyAddGoodsOrderBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyAddGoodsOrderBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                dyAddGoodsOrderBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                dyAddGoodsOrderBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyAddGoodsOrderBean.goods_count = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_COUNT);
                cartList.add(dyAddGoodsOrderBean);
            }
        }
    }


    /**
     * Holds the three ids from the constructor to excutePost. setParams copies them without
     * checks, and a null id is put into the HashMap as a null value.
     */
    private class DyRequestGetFreshOrderDetailParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";//用户ID
        public static final String REQUEST_KEY_SHOP_ID = "shopId";//商店ID
        public static final String REQUEST_KEY_ORDER_ID = "orderId";//订单ID
        public String employeeId;
        public String orderId;
        public String shopId;

        public void setParams(String employee_id , String shop_id , String order_id) {
            this.employeeId = employee_id;
            this.shopId = shop_id;
            this.orderId = order_id;
        }
    }
}
