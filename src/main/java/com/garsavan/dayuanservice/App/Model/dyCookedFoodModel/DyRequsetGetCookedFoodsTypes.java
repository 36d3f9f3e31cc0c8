/*
 * Loads the list of cooked-food types for an employee by POST and turns each entry into a
 * DyGoodsItem. The constructor stores the context and callback, fills the single employee id,
 * creates the reply holder and then calls excutePost. excutePost adds the route, token and time
 * and starts the request with this object as the callback. onParserData hands the JSON to the
 * holder, which rebuilds cookedFoodTypes from the "List" array. onFinished forwards the holder
 * when that list exists, and null when parsing never got that far.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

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

public class DyRequsetGetCookedFoodsTypes extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    //类标识
    public static final String TAG = "GetCookedFoodsTypes";
    //route的服务器路由
    public static final String ROUTE_VALUE = "cookedFoods/foods/getCookedFoodsTypes";

    //收发参数
    public static final String REQUEST_KEY_GOODS_TYPES = "cookedFood_type";
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    public static final String REQUEST_KEY_TYPE_BANNER_URL = "type_banner_url";

    //返回的对象
    DyGetCookedFoodsTypesReturn dyRequestGoodsTypesReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * 构造函数：拿到参数，通过类拿到生成的Post参数，执行请求
     */
    public DyRequsetGetCookedFoodsTypes(Context ctx, DyRequestCallback callback, String id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        //生成请求的参数
        DyGetCookedFoodsTypesParams dyRequestGoodsTypesParams = new DyGetCookedFoodsTypesParams();
        dyRequestGoodsTypesParams.setParams(id);
        // Made before excutePost starts the request so that onParserData can fill it.
        dyRequestGoodsTypesReturn = new DyGetCookedFoodsTypesReturn();

        //执行请求
        excutePost(dyRequestGoodsTypesParams);
    }

    /**
     *构造发送请求参数
     */
    private void excutePost(DyGetCookedFoodsTypesParams dyRequestGoodsTypesParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Current time in whole seconds, e.g. 1234567890123 ms gives "1234567890"; it is sent as
        // time and also used to build the token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken,sTime);
        Map<String,String> params = new HashMap<String,String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyGetCookedFoodsTypesParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGoodsTypesParams.employeeId);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if(dyRequestGoodsTypesReturn != null){
            dyRequestGoodsTypesReturn.parserData(jsonObject);
            }
        return jsonObject;
    }

    @Override
    public void onFinished(int rspCode) {
        // cookedFoodTypes is set only after the List array has been found, so a non-null value
        // marks a parsed reply even when the list is empty.
        if(dyRequestGoodsTypesReturn.cookedFoodTypes != null){//如果成功就传送接口
            dyRequestCallback.onFinished(dyRequestGoodsTypesReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 请求自己的参数
     */
    private class DyGetCookedFoodsTypesParams {
        //参数名定义
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        //参数变量
        public String employeeId;
        //拼装参数
        public void setParams(String id){
            employeeId = id;
        }
    }

    /**
     * 基础返回参数
     */
    public class DyGetCookedFoodsTypesReturn{
        //参数名定义
        public static final String REQUEST_KEY_GOODS_TYPES_LIST = "List";
        //参数变量
        public ArrayList<DyGoodsItem> cookedFoodTypes;

        /**
         * A missing List key throws before the list is created, leaving cookedFoodTypes null, so
         * onFinished sends null.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_GOODS_TYPES_LIST);
            cookedFoodTypes = new ArrayList<DyGoodsItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGoodsItem dyGoodsItem = new DyGoodsItem();
                // Only type, name and banner URL are filled; the item's other fields keep whatever
                // DyGoodsItem's constructor gives them.
                dyGoodsItem.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPES);
                dyGoodsItem.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                // The type_banner_url string is stored in the item's cookedFood_status field.
                dyGoodsItem.cookedFood_status = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_BANNER_URL);
                cookedFoodTypes.add(dyGoodsItem);
            }
        }
    }
}
