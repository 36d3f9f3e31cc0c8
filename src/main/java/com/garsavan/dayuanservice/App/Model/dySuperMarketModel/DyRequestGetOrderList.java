/*
 * Fetches an employee's order list from the supermarket goods route and turns the JSON reply into
 * order objects, each carrying its goods. Creating a DyRequestGetOrderList sends the request at
 * once. The constructor fills DyGetOrderListParams and prepares an empty DyGetOrderListReturn,
 * then excutePost builds the form map and passes this object as the callback. onParserData fills
 * that shared return object from the reply. onFinished then hands it, or null when return_code was
 * never set, to the caller's DyRequestCallback.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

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

public class DyRequestGetOrderList extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyRequestGetOrderList";
    public static final String ROUTE_VALUE = "superMarket/goods/getOrderList";
    /**
     * Keys read from each entry of an order's order_detail array while parsing.
     */
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";
    public static final String REQUEST_KEY_GOODS_ID = "goods_id";
    public static final String REQUEST_KEY_GOODS_COUNGT = "goods_count";
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    /**
     * Created in the constructor before excutePost runs, so it already exists when the reply
     * callbacks read it.
     */
    DyGetOrderListReturn dyGetOrderListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * id becomes the employeeId form field and index the index field. The request is sent before
     * the constructor returns, so callback must be ready to receive a result by then.
     */
    public DyRequestGetOrderList(Context ctx, DyRequestCallback callback,String id,int index) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGetOrderListParams dyGetOrderListParams = new DyGetOrderListParams();
        dyGetOrderListParams.setParams(id,index);
        dyGetOrderListReturn = new DyGetOrderListReturn();
        excutePost(dyGetOrderListParams);
    }

    private void excutePost(DyGetOrderListParams dyGetOrderListParams){
        // The login token kept in shared preferences under LoginToken is combined with the current
        // time by DyUtility.generateToken. The same sTime string is used for the token and for the
        // time field, so both come from one value. Here the time is in milliseconds.
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        String sTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(token,sTime);
        Map<String, String> map = new HashMap<>();
        //硬编码路由
        map.put("route",ROUTE_VALUE);
        map.put("token", token);
        map.put("time",sTime);
        map.put("employeeId",dyGetOrderListParams.employeeId);
        // index is sent as its decimal text, e.g. 2 becomes "2".
        map.put("index",String.valueOf(dyGetOrderListParams.index));
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",map,this);
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+data.toString());
         if(dyGetOrderListReturn != null){
            dyGetOrderListReturn.parserData(data);
        }
         return  data;
    }

    @Override
    public void onFinished(int statusCode) {
        // A null return_code is treated as failure. parserData assigns it only after the List
        // array has been read, so a reply without List, or no parse at all, leaves it null and the
        // caller receives null.
        if(dyGetOrderListReturn.return_code == null){
            dyRequestCallback.onFinished(null);
        }else{
            dyRequestCallback.onFinished(dyGetOrderListReturn);
        }
    }


    /**
     * Holds the two values excutePost copies into the form map; its key constants match the
     * literal keys used there.
     */
    private class DyGetOrderListParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";
        public String employeeId;
        public int index;
        public void setParams(String id,int index){
            this.employeeId = id;
            this.index = index;
        }
    }
    /**
     * Parsed reply: orderListBeen receives one DyOrderListBean for each entry of the List array,
     * in the same order.
     */
    public class DyGetOrderListReturn{
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_GET_ORDER_LIST = "List";
        public static final String REQUEST_KEY_ORDER_DETAIL = "order_detail";
        public String return_code;
        public List<DyOrderListBean>orderListBeen;
        /**
         * Reassigned for every order while parsing, so afterwards it refers to the last order's
         * goods, or stays null when List is empty. Each order's own goods are in its goodList.
         */
        public List<DyGoodsItem> goodsList;
        public DyGetOrderListReturn(){

        }
        void parserData(JSONObject data) throws  JSONException{
            // List is read before return_code, so a reply missing List throws here and leaves
            // return_code null, which onFinished reports as null.
            JSONArray orderListArray = data.getJSONArray(REQUEST_KEY_GET_ORDER_LIST);
            return_code = data.getString(REQUEST_KEY_RETURN_CODE);
            // Replaced on each parse, so parsing again does not append to earlier results.
            orderListBeen = new ArrayList<DyOrderListBean>();
            for (int i = 0;i<orderListArray.length();i++){
                DyOrderListBean dyOrderListBean = new DyOrderListBean();
                // Every order field is read with getString, which turns numbers into text and
                // throws JSONException when the key is missing, ending the whole parse.
                dyOrderListBean.order_id = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_ID);
                dyOrderListBean.price_total = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_PRICE_TOTAL);
                dyOrderListBean.order_contents = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_CONTENTS);
                dyOrderListBean.order_status = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_STATUS);
                dyOrderListBean.order_type = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_ORDER_TYPE);
                dyOrderListBean.date_added_c = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_DATE_ADDED_C);
                dyOrderListBean.receive_code = orderListArray.getJSONObject(i).getString(DyOrderListBean.REQUEST_KEY_DATE_RC);
                JSONArray goodsListArray = orderListArray.getJSONObject(i).getJSONArray(REQUEST_KEY_ORDER_DETAIL);
                // A fresh list is made for each order, so no two orders share one item list.
                goodsList = new ArrayList<DyGoodsItem>();
                for (int j = 0;j<goodsListArray.length();j++){
                    DyGoodsItem dyGoodsItem = new DyGoodsItem();
                    dyGoodsItem.goods_name = goodsListArray.getJSONObject(j).getString(REQUEST_KEY_GOODS_NAME);
                    dyGoodsItem.goods_contents = goodsListArray.getJSONObject(j).getString(REQUEST_KEY_GOODS_CONTENTS);
                    dyGoodsItem.goods_pic = goodsListArray.getJSONObject(j).getString(REQUEST_KEY_GOODS_PIC);
                    // The price is read as a double and the count and id as ints. org.json
                    // converts numeric text such as "3" but throws on values that are not numbers.
                    dyGoodsItem.goods_price_new = goodsListArray.getJSONObject(j).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                    dyGoodsItem.goods_count = goodsListArray.getJSONObject(j).getInt(REQUEST_KEY_GOODS_COUNGT);
                    dyGoodsItem.goods_id = goodsListArray.getJSONObject(j).getInt(REQUEST_KEY_GOODS_ID);
                    goodsList.add(dyGoodsItem);
                }
                dyOrderListBean.goodList = goodsList;
                orderListBeen.add(dyOrderListBean);

            }
        }

    }
    /**
     * Static, so callers can create it without a request instance.
     */
    public static class DyOrderListBean{
        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_PRICE_TOTAL = "price_total";
        public static final String REQUEST_KEY_ORDER_CONTENTS = "order_contents";
        public static final String REQUEST_KEY_ORDER_STATUS = "order_status";
        public static final String REQUEST_KEY_ORDER_TYPE = "order_type";
        public static final String REQUEST_KEY_DATE_ADDED_C = "date_added_c";
        public static final String REQUEST_KEY_DATE_RC = "receive_code";
        public String order_id;
        public String price_total;
        public String order_contents;
        public String order_status;
        public String order_type;
        public String date_added_c;
        public String receive_code;
        /**
         * Filled from that order's order_detail array; empty when the array is empty.
         */
        public List<DyGoodsItem> goodList;
        public DyOrderListBean(){

        }
    }

}
