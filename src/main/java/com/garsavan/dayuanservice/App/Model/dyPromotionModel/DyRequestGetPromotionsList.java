/*
 * Fetches the discounted goods for an employee and banner and delivers them to a DyRequestCallback
 * as a list of DyGoodsItem plus a promotion URL. The constructor stores the context and callback,
 * packs the employee and banner ids into a private params holder and posts right away. The request
 * is signed with a token built from the saved login token and the current time in seconds.
 * onParserData fills a DyRequestGetPromotionsListReturn by walking the reply's List object, and
 * onFinished reports that object when a return_code was read, or null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyPromotionModel;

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

/**
 * Describe : 当日优品优惠活动列表
 */

public class DyRequestGetPromotionsList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetPromotionsList";

    /**
     * Keys read from the reply: return_code at the top level, List as the nested object, and the
     * goods_*, shop_* and promotion_url names inside List and inside each entry of its goods_list.
     */
    public static final String REQUEST_KEY_CODE = "return_code";
    public static final String REQUEST_KEY_LIST = "List";
    public static final String REQUEST_KEY_GOODS_ID = "goods_id";
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_OLD = "goods_price_old";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";
    public static final String REQUEST_KEY_GOODS_TYPE = "goods_type";
    public static final String REQUEST_KEY_TYPE_NAME = "goods_type_name";
    public static final String REQUEST_KEY_GOODS_SURPLUS = "goods_surplus";
    public static final String REQUEST_KEY_SHOP_ID = "shop_id";
    public static final String REQUEST_KEY_SHOP_NAME = "shop_name";
    public static final String REQUEST_KEY_PROMOTION_URL = "promotion_url";


    public static final String ROUTE_VALUE = "promotion/promotion/getDisountedGoodsList";

    DyRequestGetPromotionsListReturn dyGoodsListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    /**
     * Used only to read the LoginToken preference when building the signed post.
     */
    Context mCtx = null;

    public DyRequestGetPromotionsList(Context context, DyRequestCallback dyRequestCallback, String employeeId, String bannerId) {

        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;

        DyRequestGetPromotionsListParams dyGoodsListParams = new DyRequestGetPromotionsListParams();
        dyGoodsListParams.setParams(employeeId, bannerId);
        dyGoodsListReturn = new DyRequestGetPromotionsListReturn();

        excutePost(dyGoodsListParams);
    }

    private void excutePost(DyRequestGetPromotionsListParams dyGoodsListParams) {
        // Every post gets a fresh timestamp, so the token changes per request even for the same
        // login token.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间字段
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        //token字段，由登录token和时间字段生成
        String token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<>();

        params.put("route", ROUTE_VALUE);
        params.put("token", token);

        params.put("time", sTime);
        params.put(DyRequestGetPromotionsListParams.REQUEST_KEY_EMPLOYEE_ID, dyGoodsListParams.employeeId);
        params.put(DyRequestGetPromotionsListParams.REQUEST_KEY_BANNER_ID, dyGoodsListParams.bannerId);

        DyLogUtils.i(TAG, "bannerID：是" + dyGoodsListParams.bannerId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://dayuan.example/dy_project/user/", params, this);

    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        DyLogUtils.i(TAG, "parserData:返回参数:" + response.toString());
        if (dyGoodsListReturn != null) {

            dyGoodsListReturn.parserData(response);
        }
        return response;
    }

    @Override
    public void onFinished(int code) {
        // return_code is the first field parsed, so null here means parsing never got that far. An
        // empty goods_list still yields a non-null return with an empty cookedList.
        if (dyGoodsListReturn.return_code == null) {
            dyRequestCallback.onFinished(null);
        } else {
            dyRequestCallback.onFinished(dyGoodsListReturn);
        }
    }

    public class DyRequestGetPromotionsListReturn {
        /**
         * Unlike the other keys this one lives on the return class; it names the array inside the
         * List object.
         */
        public static final String REQUEST_KEY_GOODS_LIST = "goods_list";

        public String return_code;
        public String promotion_url;
        /**
         * Starts empty and is only appended to. Each request builds its own return object, so
         * items from different replies never mix.
         */
        public ArrayList<DyGoodsItem> cookedList = new ArrayList<>();

        void parserData(JSONObject response) throws JSONException {
            return_code = response.getString(REQUEST_KEY_CODE);
            // Expected shape: {return_code, List: {promotion_url, goods_list: [...]}}. A missing
            // List or promotion_url throws JSONException and stops parsing here.
            promotion_url = response.getJSONObject(REQUEST_KEY_LIST).getString(REQUEST_KEY_PROMOTION_URL);
            JSONArray jsonArray = response.getJSONObject(REQUEST_KEY_LIST).getJSONArray(REQUEST_KEY_GOODS_LIST);
            // Each entry is read with the strict getters, so one entry missing a key, or holding a
            // non-numeric value for an int or double field, throws and ends the loop. Only the
            // items added before it are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGoodsItem dyGoodsListBean = new DyGoodsItem();
                dyGoodsListBean.goods_id = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                dyGoodsListBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                dyGoodsListBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyGoodsListBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);

                // Prices are read as doubles, so a price sent as 10 becomes 10.0 and one sent as
                // 9.9 keeps its fraction.
                dyGoodsListBean.goods_price_old = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                dyGoodsListBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyGoodsListBean.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);

                dyGoodsListBean.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                dyGoodsListBean.goods_surplus = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);

                // shop_id is stored as a String, unlike goods_id and goods_type, which are read as
                // ints.
                dyGoodsListBean.shop_id = jsonArray.getJSONObject(i).getString(REQUEST_KEY_SHOP_ID);
                dyGoodsListBean.shop_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_SHOP_NAME);

                // Items keep the order in which they appear in goods_list.
                cookedList.add(dyGoodsListBean);
            }

        }

    }

    private class DyRequestGetPromotionsListParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_BANNER_ID = "bannerId";

        public String employeeId;
        public String bannerId;

        public void setParams(String employeeId, String bannerId) {

            this.employeeId = employeeId;

            this.bannerId = bannerId;
        }
    }
}
