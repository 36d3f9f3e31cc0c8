/*
 * Fetches the list of cooked foods for an employee and a food type by POST, and turns each array
 * entry into a DyGoodsItem. The constructor stores the context and callback, fills the parameter
 * holder, creates the reply holder and then calls excutePost. excutePost builds the signed
 * parameter map and starts the request with this object as the callback. onParserData hands the
 * JSON to the reply holder, whose parserData reads return_code and rebuilds cookedList from the
 * "List" array. onFinished forwards the holder when either of those two fields was set, and null
 * otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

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

public class DyRequestGetCookedFoodsList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    //类标识
    public static final String TAG = "DyRequestGetCookedFoodsList";
    //route的服务器路由
    public static final String ROUTE_VALUE = "cookedFoods/foods/getCookedFoodsList";

    //收发参数
    public static final String REQUEST_KEY_CODE = "return_code";
    public static final String REQUEST_KEY_GOODS_ID = "cookedFood_id";
    public static final String REQUEST_KEY_GOODS_NAME = "cookedFood_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "cookedFood_contents";
    public static final String REQUEST_KEY_GOODS_PIC = "cookedFood_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_OLD = "cookedFood_price_old";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "cookedFood_price_new";
    public static final String REQUEST_KEY_GOODS_TYPE = "cookedFood_type";
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    public static final String REQUEST_KEY_GOODS_SURPLUS = "cookedFood_surplus";
    public static final String REQUEST_KEY_GOODS_SALE = "cookedFood_sale_count";


    //返回的对象
    DyRequestGetCookedFoodsListReturn dyGoodsListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * 构造函数：拿到参数，通过类拿到生成的Post参数，执行请求
     */
    public DyRequestGetCookedFoodsList(Context ctx, DyRequestCallback callback, String id, String cookeFoodType) {
        mCtx = ctx;
        dyRequestCallback = callback;
        //生成请求的参数
        DyRequestGetCookedFoodsListParams dyGoodsListParams = new DyRequestGetCookedFoodsListParams();
        dyGoodsListParams.setParams(id,cookeFoodType);
        // Must exist before excutePost starts the request, because onParserData skips parsing
        // while this field is null.
        dyGoodsListReturn = new DyRequestGetCookedFoodsListReturn();
        //执行请求
        excutePost(dyGoodsListParams);
    }

    /**
     *构造发送请求参数
     */
    private void excutePost(DyRequestGetCookedFoodsListParams dyGoodsListParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Seconds since the epoch as a decimal string, e.g. 1234567890500 ms gives "1234567890";
        // it is sent as time and also fed to generateToken, so both must come from this one value.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        String token = DyUtility.generateToken(loginToken,sTime);
        Map<String,String> params = new HashMap<String,String>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestGetCookedFoodsListParams. REQUEST_KEY_EMPLOYEE_ID, dyGoodsListParams.employeeId);
        params.put(DyRequestGetCookedFoodsListParams. REQUEST_KEY_COOKE_FOOD_TYPE, dyGoodsListParams.cookedFoodType);
        // The same base address is used by every request in this package; the route parameter
        // selects the server action.
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, "parserData:返回参数:" + jsonObject.toString());

        if(dyGoodsListReturn != null){

            // Overwrites the holder's fields from this reply; a JSONException from a missing key
            // propagates out of this method.
            dyGoodsListReturn.parserData(jsonObject);

        }
        return jsonObject;
    }

    @Override
    public void onFinished(int rspCode) {

        // Either field counts as a reply. return_code is set first, so a reply that has
        // return_code but no List array still reaches the callback, with cookedList null.
        if (dyGoodsListReturn.cookedList != null || dyGoodsListReturn.return_code != null){
            dyRequestCallback.onFinished(dyGoodsListReturn);

        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 请求自己的参数
     */
    private class DyRequestGetCookedFoodsListParams {
        //参数名定义
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_COOKE_FOOD_TYPE = "cookedFoodType";
        //参数变量
        public String employeeId;
        public String cookedFoodType;
        //拼装参数
        public void setParams(String id,String cookedFoodType){
            employeeId = id;
            this.cookedFoodType = cookedFoodType;
        }
    }

    /**
     * 基础返回参数
     */
    public class DyRequestGetCookedFoodsListReturn{
        //参数名定义
        public static final String REQUEST_KEY_GOODS_LIST = "List";
       //参数变量
        public String return_code;
        public ArrayList<DyGoodsItem> cookedList;

        /**
         * A new list is made on each call, so items from an earlier parse are dropped; an empty
         * List array gives an empty, non-null list.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            return_code = jsonObject.getString(REQUEST_KEY_CODE);
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_GOODS_LIST);
            cookedList = new ArrayList<DyGoodsItem>();
            // Each field is read with a typed getter: id, type and surplus as int, both prices as
            // double and the sale count as a string. A missing key throws, leaving cookedList with
            // only the items added so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGoodsItem dyGoodsListBean = new DyGoodsItem();
                dyGoodsListBean.goods_id = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                dyGoodsListBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                dyGoodsListBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyGoodsListBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                dyGoodsListBean.goods_price_old = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                dyGoodsListBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyGoodsListBean.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);
                dyGoodsListBean.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                dyGoodsListBean.goods_surplus = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);
                dyGoodsListBean.goods_sale_count = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_SALE);
                cookedList.add(dyGoodsListBean);
            }
        }
    }
}
