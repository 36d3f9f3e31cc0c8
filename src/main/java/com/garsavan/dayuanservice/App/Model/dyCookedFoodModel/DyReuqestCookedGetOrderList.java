/*
 * Fetches one employee's cooked-food orders for a given index. The constructor packs the id and
 * index into a params object, creates an empty return object and posts straight away to the shared
 * user endpoint, with a time stamp and a token. Because this object is passed as its own network
 * callback, onParserData fills the return object from the JSON reply. onFinished then hands that
 * object, or null, to the caller's DyRequestCallback. The return object is created before the
 * post, so onParserData always has a target.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyReuqestCookedGetOrderList extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String ROUTE_VALUE = "cookedFoods/foods/getOrderList";
    public static final String TAG="DyReuqestCookedGetOrderList";
    /**
     * Stays with a null return_code until parserData reads one; onFinished uses that null as its
     * failure test.
     */
    DyReuqestCookedGetOrderListReturn  dyReuqestCookedGetOrderListReturn=null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * The request is sent from inside the constructor, so building the object is the whole call.
     * index travels as its decimal string, e.g. 2 becomes "2".
     */
    public DyReuqestCookedGetOrderList(Context ctx, DyRequestCallback callback, String id,int index) {
        mCtx = ctx;
        dyRequestCallback = callback;

        DyReuqestCookedGetOrderListParams p = new DyReuqestCookedGetOrderListParams();
        p.setParams(id,index);
        dyReuqestCookedGetOrderListReturn=new DyReuqestCookedGetOrderListReturn();
        excutePost(p);
    }

    private void excutePost(DyReuqestCookedGetOrderListParams p) {
        // The token is built from the saved login token and the very sTime string sent as "time",
        // so both must come from the same value.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds since the epoch, a 13-digit count; the fresh-goods add and list requests
        // divide by 1000 and send seconds instead.
        String sTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + sTime);
        String mMd5Token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", mMd5Token);
        params.put("time", sTime);
        params.put("employeeId", p.employeeId);
        params.put("index", String.valueOf(p.index));
        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+response.toString());
        // The return object is set in the constructor before the post, so this check only matters
        // if that order changes.
        if(dyReuqestCookedGetOrderListReturn!=null){
            dyReuqestCookedGetOrderListReturn.parserData(response);
        }
        // The raw reply is returned unchanged; callers read the parsed data through onFinished
        // instead.
        return response;
    }
    /**
     * One order row; every field keeps the string form the server sent, so totals and status must
     * be parsed by whoever reads them.
     */
    public static class DyReuqestCookedGetOrderListBean{
        public static final String REQUEST_KEY_ORDER_ID="order_id";
        public static final String REQUEST_KEY_PRICE_TOTAL="price_total";
        public static final String REQUEST_KEY_ORDER_CONTENTS="order_contents";
        public static final String REQUEST_KEY_ORDER_STATUS="order_status";
        public static final String REQUEST_KEY_PAY_TOTAL="pay_total";
        public static final String REQUEST_KEY_DATE_ADDED_C="date_added_c";
        public static final String REQUEST_KEY_ORDER_TYPE="order_type";
        public String order_id;
        public String price_total;
        public String order_contents;
        public String order_status;
        public String pay_total;
        public String date_added_c;
        public String order_type;

    }
    /**
     * Only carries values into excutePost, which writes the literal keys "employeeId" and "index";
     * these match the constants here.
     */
    private class DyReuqestCookedGetOrderListParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID= "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";
        public String employeeId;
        public int index;
        public void setParams(String id,int index){
            this.index=index;
            employeeId=id;

        }
    }
    public class  DyReuqestCookedGetOrderListReturn{
        public static final String REQUEST_KEY_GET_ORDER_LIST="List";
        public static final String REQUEST_KEY_RETURN_CODE="return_code";
        public String return_code;
        public List<DyReuqestCookedGetOrderListBean> orderListBeen;
        /**
         * Reads List first and then return_code, using getJSONArray and getString, which throw
         * JSONException on a missing key. A reply without List therefore leaves return_code null,
         * and onFinished passes null. An empty array gives an empty, non-null list. Each call
         * replaces orderListBeen with a new list.
         */
        void parserData(JSONObject response) throws JSONException {
            JSONArray jsonarray= response.getJSONArray(REQUEST_KEY_GET_ORDER_LIST);
            return_code=response.getString(REQUEST_KEY_RETURN_CODE);
            orderListBeen=new ArrayList<DyReuqestCookedGetOrderListBean>();
            for (int i = 0; i < jsonarray.length(); i++) {
               DyReuqestCookedGetOrderListBean dyOrderListBean=new DyReuqestCookedGetOrderListBean();
                // Every key is required. If one row lacks a key, the exception stops the loop
                // after return_code is set, so the caller receives the rows that were added before
                // it.
                dyOrderListBean.order_id=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_ORDER_ID);
                dyOrderListBean.price_total=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_PRICE_TOTAL);
                dyOrderListBean.order_contents=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_ORDER_CONTENTS);
                dyOrderListBean.order_status=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_ORDER_STATUS);
                dyOrderListBean.pay_total=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_PAY_TOTAL);
                dyOrderListBean.date_added_c=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_DATE_ADDED_C);
                dyOrderListBean.order_type=jsonarray.getJSONObject(i).getString(DyReuqestCookedGetOrderListBean.REQUEST_KEY_ORDER_TYPE);
                orderListBeen.add(dyOrderListBean);
            }
        }

    }
    @Override
    public void onFinished(int status) {
        // status is not consulted; success is judged only by whether parserData got as far as
        // setting return_code.
        if(dyReuqestCookedGetOrderListReturn.return_code!=null){
            dyRequestCallback.onFinished(dyReuqestCookedGetOrderListReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }
}
