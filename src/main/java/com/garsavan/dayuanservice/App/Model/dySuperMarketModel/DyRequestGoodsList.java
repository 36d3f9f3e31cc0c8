/*
 * Loads the supermarket goods list for an employee and converts each JSON entry into a
 * DyGoodsItem. The constructor stores the caller's callback, prepares an empty DyGoodsListReturn
 * and sends the request at once through excutePost. onParserData fills that shared return object
 * from the reply. onFinished forwards it when either the list or return_code was set, and null
 * otherwise.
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

public class DyRequestGoodsList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyGoodsList";
    public static final String ROUTE_VALUE = "superMarket/goods/getGoodsList";
    /**
     * Keys read from each entry of the List array; REQUEST_KEY_CODE is read from the top level of
     * the reply.
     */
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";
    public static final String REQUEST_KEY_GOODS_PRICE_OLD = "goods_price_old";
    public static final String REQUEST_KEY_GOODS_ID = "goods_id";
    public static final String REQUEST_KEY_GOODS_TYPE = "goods_type";
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    public static final String REQUEST_KEY_GOODS_SURPLUS = "goods_surplus";
    public static final String REQUEST_GOODS_SALE_COUNT = "goods_sale_count";
    public static final String REQUEST_KEY_CODE = "return_code";

    DyGoodsListReturn dyGoodsListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * id becomes the employeeId form field. The request is sent before the constructor returns.
     */
    public DyRequestGoodsList(Context ctx, DyRequestCallback callback,String id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGoodsListParams dyGoodsListParams = new DyGoodsListParams();
        dyGoodsListParams.setParams(id);
        dyGoodsListReturn = new DyGoodsListReturn();
        excutePost(dyGoodsListParams);
    }
    private void excutePost(DyGoodsListParams dyGoodsListParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // The time is in whole seconds, e.g. 1234567 ms gives "1234". It is logged, fed to
        // generateToken and sent as time, all from the one string.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(token,sTime);
        Map<String, String> map = new HashMap<>();
        //硬编码路由
        map.put("route",ROUTE_VALUE);
        map.put("token", token);
        map.put("time",sTime);
        map.put("employeeId",dyGoodsListParams.employeeId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",map,this);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
      // Logs the raw reply, then parses it; a JSONException from parsing propagates out. The
      // JSONObject is returned unchanged.
      DyLogUtils.i(TAG,"parserData:返回参数:"+data.toString());
        if(dyGoodsListReturn != null){
            dyGoodsListReturn.parserData(data);
        }
        return data;
    }

    @Override
    public void onFinished(int statusCode) {
        // parserData sets return_code before reading List. A reply with return_code but no List
        // therefore still reaches the caller as an object whose goodsList is null, so callers must
        // check goodsList too.
        if (dyGoodsListReturn.goodsList != null || dyGoodsListReturn.return_code != null) {
            dyRequestCallback.onFinished(dyGoodsListReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Holds the single value that excutePost sends as employeeId.
     */
    private class DyGoodsListParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employeeId;
        public void setParams(String id){
            this.employeeId = id;
        }
    }

    //商品列表 返回参数
    public class DyGoodsListReturn{
        /**
         * The top-level reply key that holds the goods array.
         */
        public static final String REQUEST_KEY_GOODS_LIST = "List";
        public ArrayList<DyGoodsItem>goodsList;
        public String return_code;
        public DyGoodsListReturn(){

        }
        void parserData(JSONObject data)throws  JSONException{
            // Read first, so it survives even when reading the List array below throws.
            return_code = data.getString(REQUEST_KEY_CODE);
            JSONArray goodsListArray = data.getJSONArray(REQUEST_KEY_GOODS_LIST);
            // A new list on each parse; an empty List array gives an empty, non-null list.
            goodsList = new ArrayList<DyGoodsItem>();
            for (int i = 0; i < goodsListArray.length(); i++) {
                DyGoodsItem dyGoodsListBean = new DyGoodsItem();
                // Each entry's getters throw JSONException on a missing key, so one bad entry ends
                // the parse. Items added before it stay in goodsList.
                dyGoodsListBean.goods_id = goodsListArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                dyGoodsListBean.goods_name = goodsListArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                dyGoodsListBean.goods_contents = goodsListArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyGoodsListBean.goods_pic = goodsListArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                // Both prices are read as doubles, while goods_type and goods_surplus are read as
                // ints. Numeric text such as "5" is converted, and anything else throws.
                dyGoodsListBean.goods_price_old = goodsListArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                dyGoodsListBean.goods_price_new = goodsListArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyGoodsListBean.goods_type = goodsListArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);
                dyGoodsListBean.type_name = goodsListArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                dyGoodsListBean.goods_surplus = goodsListArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);
                // goods_sale_count is kept as text; getString turns a numeric 12 into "12".
                dyGoodsListBean.goods_sale_count = goodsListArray.getJSONObject(i).getString(REQUEST_GOODS_SALE_COUNT);
                goodsList.add(dyGoodsListBean);
            }
        }
    }
}
