/*
 * Loads the details of one cooked-food order. The constructor posts the employee id and order id
 * with the route and a time-based token, making this object the response callback. onParserData
 * passes the JSON to DyCookedGetOrderDetailReturn, which reads return_code, copies five
 * order-level values from "orderInfo" into a DyCookedGetOrderDetailBean, and turns each element of
 * the "List" array into a DyGoodsItem. onFinished then hands that return holder to the caller when
 * cookedList exists, or null otherwise.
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

/**
 *熟食订单详情请求参数
 */

public class DyCookedGetOrderDetail extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "cookedFoods/foods/getOrderDetail";
    public static final String TAG = "DyCookedGetOrderDetail";

    DyCookedGetOrderDetailReturn dyCookedGetOrderDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    private class DyCookedGetOrderDetailParams {
        public static final String REQUEST_EMPLOYEEID = "employeeId";
        public static final String REQUEST_ORDERID = "orderId";
        public String employeeId;
        public String orderId;

        public void setParams(String id, String orderId) {
            this.employeeId = id;
            this.orderId = orderId;
        }
    }
    public DyCookedGetOrderDetail(Context ctx, DyRequestCallback dyRequestCallback, String employeeId,String orderId) {
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyCookedGetOrderDetailParams dyAddGoodsOrderParams = new DyCookedGetOrderDetailParams();
        dyAddGoodsOrderParams.setParams(employeeId, orderId);
        // Must be set before excutePost, since onParserData skips parsing when the holder is null.
        dyCookedGetOrderDetailReturn = new DyCookedGetOrderDetailReturn();
        excutePost(dyAddGoodsOrderParams);
    }

    private void excutePost(DyCookedGetOrderDetailParams paramsData) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // current request time used for token generation
        String time = String.valueOf(System.currentTimeMillis());
        // The same time string is logged, passed to generateToken and sent as "time", so all three
        // match.
        DyLogUtils.i("time = " + time);
        token = DyUtility.generateToken(token, time);
        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);
        params.put(DyCookedGetOrderDetailParams.REQUEST_EMPLOYEEID, paramsData.employeeId);
        params.put(DyCookedGetOrderDetailParams.REQUEST_ORDERID, paramsData.orderId);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole response body before parsing, so the raw data is visible even when
        // parsing later throws.
        DyLogUtils.i("DyCookedGetOrderDetailparserData: 返回参数：" + jsonObject.toString());
        if (dyCookedGetOrderDetailReturn != null) {
            dyCookedGetOrderDetailReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int identify) {
        // cookedList is assigned only after return_code and all five orderInfo values were read,
        // so a response missing any of them leaves it null and the caller gets null. Once assigned
        // it stays non-null, so if onFinished runs after a later item fails to parse, the caller
        // receives a shorter list.
        if (dyCookedGetOrderDetailReturn.cookedList != null) {
            dyRequestCallback.onFinished(dyCookedGetOrderDetailReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyCookedGetOrderDetailReturn {

        public static final String REQUEST_KEY_COOKED_LIST = "List";
        public static final String REQUEST_KEY_ORDER_INFO = "orderInfo";
        /**
         * Cooked-food entries are mapped onto the DyGoodsItem type rather than a type of their
         * own.
         */
        public ArrayList<DyGoodsItem> cookedList;
        public DyCookedGetOrderDetailBean dyCookedGetOrderDetailBean;
        public String return_code;

        /**
         * The order of reads is what onFinished relies on: return_code, then the orderInfo object,
         * then the list. Every getter throws JSONException on a missing key.
         */
        void parserData(JSONObject data) throws JSONException {
            // The return_code key comes from the bean's constants, not from this class.
            return_code = data.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_CODE);
            // The order-level values are kept as strings; getString also accepts numbers, so for
            // example pay_total 12.5 becomes "12.5".
            JSONObject dataObject = data.getJSONObject(REQUEST_KEY_ORDER_INFO);
            dyCookedGetOrderDetailBean = new DyCookedGetOrderDetailBean();
            //拼装订单信息数据
            String pay_total = dataObject.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_PAY_TOTAL);
            dyCookedGetOrderDetailBean.pay_total = pay_total;

            String price_total = dataObject.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_PRICE_TOTAL);
            dyCookedGetOrderDetailBean.price_total = price_total;

            String order_type = dataObject.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_ORDER_TYPE);
            dyCookedGetOrderDetailBean.order_type = order_type;

            String order_status = dataObject.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_ORDER_STATUS);
            dyCookedGetOrderDetailBean.order_status = order_status;

            String date_added = dataObject.getString(DyCookedGetOrderDetailBean.REQUEST_KEY_DATE_ADDED_C);
            dyCookedGetOrderDetailBean.date_added_c = date_added;



            //根据有多少条数据拼装数组
            JSONArray dataArray = data.getJSONArray(REQUEST_KEY_COOKED_LIST);
            // A new list on each parse; an empty "List" array still gives an empty, non-null list,
            // which onFinished treats as a result.
            cookedList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                DyGoodsItem dyGoodsListBean = new DyGoodsItem();

                dyGoodsListBean.goods_name = dataArray.getJSONObject(i).getString(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_NAME);
                // The id, count and type are read as ints and the new price as a double, so a
                // non-numeric value for any of them throws JSONException.
                dyGoodsListBean.goods_id = dataArray.getJSONObject(i).getInt(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_ID);
                dyGoodsListBean.goods_contents = dataArray.getJSONObject(i).getString(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_CONTENTS);
                dyGoodsListBean.goods_pic = dataArray.getJSONObject(i).getString(DyCookedGetOrderDetailBean.REQUEST_COOKEDFOOD_PIC);
                dyGoodsListBean.goods_price_new = dataArray.getJSONObject(i).getDouble(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_PRICE_NEW);
                dyGoodsListBean.goods_count = dataArray.getJSONObject(i).getInt(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_COUNT);
                dyGoodsListBean.goods_type = dataArray.getJSONObject(i).getInt(DyCookedGetOrderDetailBean.REQUEST_KEY_COOKEDFOOD_TYPE);
                // goods_sale_count is filled from the item's "price_total" key, the same key name
                // used for the order total in orderInfo.
                dyGoodsListBean.goods_sale_count = dataArray.getJSONObject(i).getString(DyCookedGetOrderDetailBean.REQUEST_KEY_PRICE_TOTAL);

                cookedList.add(dyGoodsListBean);

            }
        }
    }

    /**
     * Static, so the return holder can create it directly. Its constants cover both the item keys
     * and the orderInfo keys, but only the five orderInfo values are stored on it.
     */
    public static class DyCookedGetOrderDetailBean {
        /*熟食列表数据*/
        public static final String REQUEST_KEY_COOKEDFOOD_NAME = "cookedFood_name";
        public static final String REQUEST_KEY_COOKEDFOOD_ID = "cookedFood_id";
        public static final String REQUEST_KEY_COOKEDFOOD_CONTENTS = "cookedFood_contents";
        public static final String REQUEST_KEY_COOKEDFOOD_PRICE_NEW = "cookedFood_price_new";
        public static final String REQUEST_KEY_COOKEDFOOD_COUNT = "cookedFood_count";

        public static final String REQUEST_COOKEDFOOD_PIC = "cookedFood_pic";
        /**
         * The item type is read from the "cart_type" key.
         */
        public static final String REQUEST_KEY_COOKEDFOOD_TYPE = "cart_type";

        public static final String REQUEST_KEY_CODE = "return_code";


        /*订单信息数据*/
        public static final String REQUEST_KEY_PAY_TOTAL = "pay_total";
        public static final String REQUEST_KEY_PRICE_TOTAL = "price_total";
        public static final String REQUEST_KEY_ORDER_TYPE = "order_type";
        public static final String REQUEST_KEY_ORDER_STATUS = "order_status";
        public static final String REQUEST_KEY_DATE_ADDED_C = "date_added_c";



        public String pay_total;
        public String price_total;
        public String order_type;
        public String order_status;
        public String date_added_c;


    }

}
