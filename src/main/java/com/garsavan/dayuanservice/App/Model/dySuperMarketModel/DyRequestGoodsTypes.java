/*
 * Fetches the supermarket's list of goods categories and hands it to the caller as DyGoodsItem
 * entries carrying only goods_type and type_name. The constructor records the callback, creates
 * the reply holder and posts straight away. onParserData fills the holder from the "List" array,
 * and onFinished returns the holder, or null when no list was parsed.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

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

public class DyRequestGoodsTypes extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE = "superMarket/goods/getGoodsTypes";

    public static final String REQUEST_KEY_GOODS_TYPES = "goods_type";
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    public static final String TAG = "DyRequestGoodsTypes";

    DyRequestGoodsTypesReturn dyRequestGoodsTypesReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * Callback and reply holder are assigned before excutePost so both exist when the reply
     * arrives.
     */
    public DyRequestGoodsTypes(Context ctx, DyRequestCallback callback,String employeeId){
        mCtx = ctx;
        dyRequestCallback = callback;
        DyRequestGoodsTypesParams dyRequestGoodsTypesParams = new DyRequestGoodsTypesParams();
        dyRequestGoodsTypesParams.setParams(employeeId);
        dyRequestGoodsTypesReturn = new DyRequestGoodsTypesReturn();
        excutePost(dyRequestGoodsTypesParams);
    }

    private void excutePost(DyRequestGoodsTypesParams dyRequestGoodsTypesParams){
        String token1 = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Time is taken in milliseconds here; it feeds both the signed token and the "time"
        // parameter, so the two stay matched.
        String time1 = String.valueOf(System.currentTimeMillis());
        Log.i(TAG,"time = " + time1);
        String token = DyUtility.generateToken(token1, time1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",time1);
        params.put(DyRequestGoodsTypesParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGoodsTypesParams.employeeId);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "https://shop-backend.example/dy_project/user/", params, this);
    }
    @Override
    public Object onParserData(JSONObject jObj) throws JSONException {
        DyLogUtils.i("parserData: 返回参数：" + jObj.toString());
        if(dyRequestGoodsTypesReturn != null){
            dyRequestGoodsTypesReturn.parserData(jObj);
        }
        return jObj;
    }

    @Override
    public void onFinished(int statusCode) {
        if(dyRequestGoodsTypesReturn.listGoodsTypes != null)
            dyRequestCallback.onFinished(dyRequestGoodsTypesReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    public class DyRequestGoodsTypesReturn{
        public static final String REQUEST_KEY_GOODS_TYPES_LIST = "List";
        public ArrayList<DyGoodsItem> listGoodsTypes;

        /**
         * The list is created only after getJSONArray succeeds, so a missing "List" key leaves
         * listGoodsTypes null. Each element must hold an integer goods_type and a type_name
         * string, or JSONException is thrown mid-loop. An empty array yields an empty list, which
         * onFinished still passes on.
         */
        void parserData(JSONObject jObj) throws JSONException {
            JSONArray jsonArray = jObj.getJSONArray(REQUEST_KEY_GOODS_TYPES_LIST);
            listGoodsTypes = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i ++){
                DyGoodsItem dyGoodsItem = new DyGoodsItem();
                dyGoodsItem.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPES);
                dyGoodsItem.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                listGoodsTypes.add(dyGoodsItem);
            }
        }
    }
    /**
     * Carries the employee id from the constructor to excutePost.
     */
    private class DyRequestGoodsTypesParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String employeeId;
        public void setParams(String id){
            employeeId = id;
        }
    }
}
