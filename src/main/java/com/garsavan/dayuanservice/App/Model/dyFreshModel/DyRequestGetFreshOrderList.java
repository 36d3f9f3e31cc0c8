/*
 * Requests one page of an employee's fresh-goods orders for a shop and turns the JSON reply into
 * order beans, each carrying its goods items. The constructor builds the parameter holder, creates
 * an empty result holder and posts at once, passing itself as the reply callback. onParserData
 * then fills that result holder from the response, and onFinished hands either the filled holder
 * or null to the caller's DyRequestCallback. The shared result holder links the two callbacks:
 * onFinished judges success only by whether parsing got as far as setting return_code.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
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

public class DyRequestGetFreshOrderList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetFreshOrderList";
    public static final String ROUTE_VALUE = "goodsSell/goods/getOrderList";
    /**
     * These keys are read from each entry of an order's order_detail array when building
     * DyGoodsItem objects; they are not sent with the request.
     */
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_ID = "goods_id";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";
    public static final String REQUEST_KEY_GOODS_COUNGT = "goods_count";
    public static final String REQUEST_KEY_TYPE_NAME = "goods_type_name";

    /**
     * Created in the constructor before the post so onParserData has a target to fill; onFinished
     * dereferences it without a null check.
     */
    DyRequestGetFreshOrderListReturn dyGetOrderListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * The request is sent from inside the constructor, so creating the object starts the network
     * call; index goes out as a decimal string, e.g. 2 becomes "2".
     */
    public DyRequestGetFreshOrderList(Context ctx,DyRequestCallback requestCallback,String employeeId,String shopId,int index) {
        mCtx = ctx;
        this.dyRequestCallback = requestCallback;
        DyRequestGetFreshOrderListParams dyGetOrderListParams = new DyRequestGetFreshOrderListParams();
        dyGetOrderListParams.setParams(employeeId,shopId,index);
        dyGetOrderListReturn = new DyRequestGetFreshOrderListReturn();
        excutePost(dyGetOrderListParams);
    }

    private void excutePost(DyRequestGetFreshOrderListParams dyGetOrderListParams)
    {
        // The saved login token is combined with the current time by generateToken, and the same
        // time string is also sent as "time" so both travel together.
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Unix time in whole seconds: 1700000000123 ms becomes "1700000000".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG,"time = "+sTime);
        token = DyUtility.generateToken(token,sTime);
        Map<String,String> map = new HashMap<String, String>();
        map.put("route",ROUTE_VALUE);
        map.put("token",token);
        map.put("time",sTime);
        map.put(DyRequestGetFreshOrderListParams.REQUEST_KEY_EMPLOYEE_ID,dyGetOrderListParams.employeeId);
        map.put(DyRequestGetFreshOrderListParams.REQUEST_KEY_SHOP_ID,dyGetOrderListParams.shopId);
        map.put(DyRequestGetFreshOrderListParams.REQUEST_KEY_INDEX,String.valueOf(dyGetOrderListParams.index));
        // Passing this as the callback routes the reply to onParserData and onFinished below.
        this.requestWithMethod(RequestMethodTypePost,"http://api.example/project/user/",map,this);
    }


    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+response.toString());
        if(dyGetOrderListReturn != null){
            dyGetOrderListReturn.parserData(response);
        }
        // The raw response is returned unchanged; the parsed values live only in
        // dyGetOrderListReturn.
        return response;
    }

    @Override
    public void onFinished(int errCode) {
        // errCode is not consulted; success means parserData stored return_code, so if parsing
        // threw before that point (for example the "List" array was absent) the caller receives
        // null.
        if(dyGetOrderListReturn.return_code != null)
        {
            dyRequestCallback.onFinished(dyGetOrderListReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }

    /**
     * Holds the request values only long enough for excutePost to copy them into the form map.
     */
    private class DyRequestGetFreshOrderListParams
    {
        public static final String REQUEST_KEY_EMPLOYEE_ID= "employeeId";
        public static final String REQUEST_KEY_SHOP_ID = "shopId";
        public static final String REQUEST_KEY_INDEX = "index";
        public String employeeId;
        public String shopId;
        public int index;

        public void setParams(String employeeId, String shopId, int index){
            this.employeeId = employeeId;
            this.shopId = shopId;
            this.index = index;
        }
    }

    public class DyRequestGetFreshOrderListReturn{
        public List<DyGoodsItem> goodsList;
        public List<DyOrderListBean> orderListBeen;
        public static final String REQUEST_KEY_GET_ORDER_LIST = "List";
        public static final String REQUEST_KEY_ORDER_DETAIL = "order_detail";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public String return_code ;
        /**
         * Requires a "List" array and "return_code"; every order needs all seven order keys plus
         * order_detail, and every detail entry the six goods keys, so any missing key or
         * unconvertible value throws JSONException and stops the parse partway.
         */
        void parserData (JSONObject response) throws JSONException {
            JSONArray jsonArray = response.getJSONArray(REQUEST_KEY_GET_ORDER_LIST);
            return_code = response.getString(REQUEST_KEY_RETURN_CODE);
            // A fresh list on each parse; an empty "List" array yields an empty list rather than
            // null.
            orderListBeen = new ArrayList<DyOrderListBean>();
            for(int i = 0;i < jsonArray.length();i++)
            {
                DyOrderListBean dyOrderListBean = new DyOrderListBean();
                dyOrderListBean.order_id = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_ID);
                dyOrderListBean.price_total = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_PRICE_TOTAL);
                dyOrderListBean.order_contents = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_CONTENTS);
                dyOrderListBean.order_status = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_STATUS);
                dyOrderListBean.order_type = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_TYPE);
                dyOrderListBean.date_added_c = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_DATE_ADDED_C);
                dyOrderListBean.receive_code = jsonArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_DATE_RC);

                JSONArray jsonArrayGoodsDetail = jsonArray.getJSONObject(i).getJSONArray(REQUEST_KEY_ORDER_DETAIL);
                // A new list per order, so each bean's goodList holds only that order's items; the
                // goodsList field ends up referencing the last order's list, or stays null when
                // there are no orders.
                goodsList = new ArrayList<DyGoodsItem>();
                for(int j =0;j < jsonArrayGoodsDetail.length();j ++ ){
                    DyGoodsItem goodsItem = new DyGoodsItem();
                    goodsItem.goods_name = jsonArrayGoodsDetail.getJSONObject(j).getString(REQUEST_KEY_GOODS_NAME);
                    goodsItem.goods_contents = jsonArrayGoodsDetail.getJSONObject(j).getString(REQUEST_KEY_GOODS_CONTENTS);
                    goodsItem.goods_pic = jsonArrayGoodsDetail.getJSONObject(j).getString(REQUEST_KEY_GOODS_PIC);
                    // Price is read as a double and count and id as ints; a value that cannot be
                    // converted throws.
                    goodsItem.goods_price_new =  jsonArrayGoodsDetail.getJSONObject(j).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                    goodsItem.goods_count = jsonArrayGoodsDetail.getJSONObject(j).getInt(REQUEST_KEY_GOODS_COUNGT);
                    goodsItem.goods_id = jsonArrayGoodsDetail.getJSONObject(j).getInt(REQUEST_KEY_GOODS_ID);
                    goodsList.add(goodsItem);
                }
                dyOrderListBean.goodList = goodsList;
                orderListBeen.add(dyOrderListBean);
            }
        }


    }
    /**
     * Plain data for one order: scalar fields are kept as the strings received, and goodList is
     * filled from that order's order_detail entries.
     */
    public static class DyOrderListBean{
        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_PRICE_TOTAL = "price_total";
        public static final String REQUEST_KEY_ORDER_CONTENTS = "order_contents";
        public static final String REQUEST_KEY_ORDER_STATUS = "order_status";
        public static final String REQUEST_KEY_ORDER_TYPE = "order_type";
        public static final String REQUEST_KEY_DATE_ADDED_C = "date_added_c";
        /**
         * Despite the constant's name, this key reads the receive_code field.
         */
        public static final String REQUEST_KEY_DATE_RC = "receive_code";
        public String order_id;
        public String receive_code;
        public String price_total;
        public String order_contents;
        public String order_status;
        public String order_type;
        public String date_added_c;
        public List<DyGoodsItem> goodList;
    }

}
