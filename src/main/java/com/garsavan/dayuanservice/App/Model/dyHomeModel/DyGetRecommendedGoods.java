/*
 * Requests recommended goods for an employee and a shop from the goodsSell route and turns the
 * reply's List array into DyGetRecommendedGoodsBean objects. The constructor stores the context
 * and callback, fills the Params with both ids, creates the Return holder and calls excutePost,
 * which signs the request with a token built from the saved login token and the time in
 * milliseconds. onParserData logs the raw reply and parses it into the holder, and onFinished
 * reports the holder to the caller when its list was built, or null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyGetRecommendedGoods extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    DyGetRecommendedGoodsReturn dyGetRecommendedGoodsReturn = null;

    public static final String ROUTE_VALUE = "goodsSell/goods/getRecommendedGoods";
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetRecommendedGoods(Context ctx, DyRequestCallback callback,
                                 String employId, String shopId) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGetRecommendedGoodsParams dyGetRecommendedGoodsParams = new DyGetRecommendedGoodsParams();
        dyGetRecommendedGoodsParams.setParams(employId, shopId);
        // Created before excutePost is called; onParserData parses only into a non-null holder,
        // and onFinished reads its list.
        dyGetRecommendedGoodsReturn = new DyGetRecommendedGoodsReturn();
        excutePost(dyGetRecommendedGoodsParams);
    }

    public void excutePost(DyGetRecommendedGoodsParams dyGetRecommendedGoodsParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Millisecond time: 12345678 ms stays "12345678", and this one string goes into both the
        // token and the time field.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyGetRecommendedGoodsParams.REQUEST_KEY_EMPLOYEE_ID, dyGetRecommendedGoodsParams.employId);
        // Both ids are sent as given; neither is checked for null or empty before it goes into the
        // map.
        params.put(DyGetRecommendedGoodsParams.REQUEST_KEY_SHOP_ID, dyGetRecommendedGoodsParams.shopId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/",
                params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.d("生鲜推销", jsonObject.toString());
        if (dyGetRecommendedGoodsReturn != null) {
            dyGetRecommendedGoodsReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorId) {
        // A List that was read but is empty counts as a result; null is sent only when the List
        // array was never read.
        if (dyGetRecommendedGoodsReturn.list != null) {
            dyRequestCallback.onFinished(dyGetRecommendedGoodsReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyGetRecommendedGoodsParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_SHOP_ID = "shopId";

        public String employId;
        public String shopId;

        public void setParams(String employId, String shopId) {
            this.employId = employId;
            this.shopId = shopId;

        }

    }

    public class DyGetRecommendedGoodsReturn {

        public static final String REQUEST_KEY_GET_GOODS_LIST = "List";


        public List<DyGetRecommendedGoodsBean> list;


        void parserData(JSONObject jsonObjectjson) throws JSONException {

            // getJSONArray throws JSONException when List is missing or not an array, so list is
            // never assigned and onFinished reports null.
            JSONArray jsonArray = jsonObjectjson.getJSONArray(REQUEST_KEY_GET_GOODS_LIST);
            list = new ArrayList<DyGetRecommendedGoodsBean>();
            // Each element must be an object holding all six keys; the first missing or mistyped
            // key ends the loop, and the items already added stay in list.
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGetRecommendedGoodsBean dyGetRecommendedGoodsBean = new DyGetRecommendedGoodsBean();
                // getInt accepts a number or a numeric string for goods_id and goods_surplus,
                // while picture, prices and name go through getString, which turns numeric prices
                // into text.
                dyGetRecommendedGoodsBean.goods_id = jsonArray.getJSONObject(i).getInt(DyGetRecommendedGoodsBean.REQUEST_GOODS_ID);
                dyGetRecommendedGoodsBean.goods_pic = jsonArray.getJSONObject(i).getString(DyGetRecommendedGoodsBean.REQUEST_GOODS_PIC);
                dyGetRecommendedGoodsBean.goods_price_new = jsonArray.getJSONObject(i).getString(DyGetRecommendedGoodsBean.REQUEST_PRICE_NEW);
                dyGetRecommendedGoodsBean.goods_price_old = jsonArray.getJSONObject(i).getString(DyGetRecommendedGoodsBean.REQUEST_PRICE_OLD);
                dyGetRecommendedGoodsBean.goods_name = jsonArray.getJSONObject(i).getString(DyGetRecommendedGoodsBean.REQUEST_GOODS_NAME);
                dyGetRecommendedGoodsBean.goods_surplus = jsonArray.getJSONObject(i).getInt(DyGetRecommendedGoodsBean.REQUEST_GOODS_SURPLUS);
                list.add(dyGetRecommendedGoodsBean);
            }
        }
    }

    /**
     * Same shape as the cooked-food bean without a type field, read from goods_* keys that match
     * the field names.
     */
    public static class DyGetRecommendedGoodsBean {
        //商品ID
        public static final String REQUEST_GOODS_ID = "goods_id";
        //商品图片
        public static final String REQUEST_GOODS_PIC = "goods_pic";
        //商品现价
        public static final String REQUEST_PRICE_NEW = "goods_price_new";
        //商品原价
        public static final String REQUEST_PRICE_OLD = "goods_price_old";
        //商品名称
        public static final String REQUEST_GOODS_NAME = "goods_name";
        //商品库存
        public static final String REQUEST_GOODS_SURPLUS = "goods_surplus";


        //商品ID
        public int goods_id;
        //商品图片
        public String goods_pic;
        //商品现价
        public String goods_price_new;
        //商品原价
        public String goods_price_old;
        //商品名称
        public String goods_name;
        //商品库存
        public int goods_surplus;

    }


}
