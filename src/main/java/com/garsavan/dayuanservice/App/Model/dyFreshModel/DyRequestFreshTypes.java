/*
 * Fetches the list of fresh-goods categories for an employee and shop and hands it to a
 * DyRequestCallback as DyGoodsItem entries. Constructing the object sends the signed POST straight
 * away. onParserData fills the return object, and onFinished delivers it, or null if no list was
 * parsed.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

import android.content.Context;
import android.util.Log;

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

public class DyRequestFreshTypes extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String ROUTE_VALUE = "goodsSell/goods/getGoodsTypes";
    public static final String TAG = "DyRequestGoodsTypes";
    public static final String REQUEST_KEY_GOODS_TYPES = "goods_type_id";//商品类型ID
    public static final String REQUEST_KEY_TYPE_NAME = "goods_type_name";//商品类型名字
    public static final String REQUEST_KEY_TYPE_BANNER_URL = "type_banner_url";//商品类型图标
    DyRequestFreshTypesReturn dyRequestGoodsTypesReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestFreshTypes(Context mCtx, DyRequestCallback dyRequestCallback, String employee_id , String mShopID){
        this.mCtx = mCtx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestFreshTypesParams dyRequestGoodsTypesParams = new DyRequestFreshTypesParams();
        dyRequestGoodsTypesParams.setParams(employee_id,mShopID);
        dyRequestGoodsTypesReturn = new DyRequestFreshTypesReturn();
        excutePost(dyRequestGoodsTypesParams);
    }

    private void excutePost(DyRequestFreshTypesParams dyRequestGoodsTypesParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Whole seconds since the epoch, e.g. 1234567 ms becomes "1234"; the same string feeds
        // generateToken and the time field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyRequestFreshTypesParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGoodsTypesParams.employeeId);//用户ID
        params.put(DyRequestFreshTypesParams.REQUEST_KEY_SHOP_ID, dyRequestGoodsTypesParams.shopId);//商店ID
        this.requestWithMethod(com.android.volley.Request.Method.POST, "https://api.example/dy_project/user/", params, this);
    }

    /**
     * Delegates to the return object and passes the JSON back unchanged; a reply without a List
     * array throws JSONException here.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG,"parserData: 返回参数：" + jsonObject.toString());
        if (dyRequestGoodsTypesReturn != null) {
            dyRequestGoodsTypesReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    /**
     * listGoodsTypes is non-null once the List array was found, so an empty array still reaches
     * the callback as an empty list rather than as null.
     */
    @Override
    public void onFinished(int code) {
        if (dyRequestGoodsTypesReturn.listGoodsTypes != null){
            dyRequestCallback.onFinished(dyRequestGoodsTypesReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Each entry of List becomes a DyGoodsItem, with the category id in goods_type, its name in
     * type_name and its banner URL in goods_pic.
     */
    public class DyRequestFreshTypesReturn {
        public static final String REQUEST_KEY_GOODS_TYPES_LIST = "List";
        public ArrayList<DyGoodsItem> listGoodsTypes;

        void parserData(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArray = jsonObject.getJSONArray("List");
            // The list is assigned before the loop, so if an element lacks a key, the entries
            // added before it stay in a non-null list. With three entries and the second missing
            // goods_type_name, the list holds one item.
            listGoodsTypes = new ArrayList<>();
            for (int i = 0;i < jsonArray.length();i++){
                DyGoodsItem dyGoodsItem = new DyGoodsItem();
                // getInt needs a value that reads as a number, otherwise it throws JSONException.
                dyGoodsItem.goods_type = jsonArray.getJSONObject(i).getInt("goods_type_id");
                dyGoodsItem.type_name = jsonArray.getJSONObject(i).getString("goods_type_name");
                dyGoodsItem.goods_pic = jsonArray.getJSONObject(i).getString("type_banner_url");
                listGoodsTypes.add(dyGoodsItem);
            }
        }
    }


    /**
     * Carries the employee and shop id from the constructor to excutePost; the constants are the
     * form field names.
     */
    private class DyRequestFreshTypesParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";//用户ID
        public static final String REQUEST_KEY_SHOP_ID = "shopId";//商店ID
        public String employeeId;
        public String shopId;

        public void setParams(String employee_id , String mShopID) {
            this.employeeId = employee_id;
            this.shopId = mShopID;
        }
    }
}
