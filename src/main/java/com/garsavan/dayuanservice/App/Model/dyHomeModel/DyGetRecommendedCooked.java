/*
 * Asks the cookedFoods route for recommended cooked-food items for an employee and builds a list
 * of DyGetRecommendedCookedBean from the reply. The constructor keeps the context and callback,
 * fills the Params, creates the Return holder and calls excutePost; the request carries the route,
 * a token made from the stored login token and the millisecond time, that same time string, and
 * employeeId. The instance is its own network callback: onParserData parses the reply into the
 * holder, and onFinished passes the holder on when its list exists, or null when it does not.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

import android.content.Context;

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

public class DyGetRecommendedCooked extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Filled by onParserData and read by onFinished to decide what the caller receives.
     */
    DyGetRecommendedCookedReturn dyGetRecommendedGoodsReturn = null;

    public static final String ROUTE_VALUE = "cookedFoods/foods/getRecommendedCookedFoods";
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetRecommendedCooked(Context ctx, DyRequestCallback callback,
                                  String employId) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGetRecommendedCookedParams dyGetRecommendedGoodsParams = new DyGetRecommendedCookedParams();
        dyGetRecommendedGoodsParams.setParams(employId);
        dyGetRecommendedGoodsReturn = new DyGetRecommendedCookedReturn();
        excutePost(dyGetRecommendedGoodsParams);
    }

    public void excutePost(DyGetRecommendedCookedParams dyGetRecommendedGoodsParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds are sent here: 12345678 ms gives "12345678", and the same string is used
        // for the token and the time field, so the two always agree.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyGetRecommendedCookedParams.REQUEST_KEY_EMPLOYEE_ID, dyGetRecommendedGoodsParams.employId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/",
                params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        if (dyGetRecommendedGoodsReturn != null) {
            dyGetRecommendedGoodsReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorId) {
        // An empty List array still produces an empty, non-null list and is passed on as a result;
        // null means the array was never read.
        if (dyGetRecommendedGoodsReturn.list != null) {
            dyRequestCallback.onFinished(dyGetRecommendedGoodsReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyGetRecommendedCookedParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String employId;

        public void setParams(String employId) {
            this.employId = employId;

        }

    }

    public class DyGetRecommendedCookedReturn {

        public static final String REQUEST_KEY_GET_GOODS_LIST = "List";


        public List<DyGetRecommendedCookedBean> list;


        void parserData(JSONObject jsonObjectjson) throws JSONException {
            // If "List" is missing or not an array, getJSONArray throws before list is assigned,
            // leaving it null.
            JSONArray jsonArray = jsonObjectjson.getJSONArray(REQUEST_KEY_GET_GOODS_LIST);
            list = new ArrayList<DyGetRecommendedCookedBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGetRecommendedCookedBean dyGetRecommendedGoodsBean = new DyGetRecommendedCookedBean();
                // goods_id, goods_surplus and goods_type are read with getInt, which accepts a
                // number or numeric string and throws JSONException otherwise; a failure on item 3
                // leaves the list holding items 0 to 2.
                dyGetRecommendedGoodsBean.goods_id = jsonArray.getJSONObject(i).getInt(DyGetRecommendedCookedBean.REQUEST_GOODS_ID);
                dyGetRecommendedGoodsBean.goods_pic = jsonArray.getJSONObject(i).getString(DyGetRecommendedCookedBean.REQUEST_GOODS_PIC);
                dyGetRecommendedGoodsBean.goods_price_new = jsonArray.getJSONObject(i).getString(DyGetRecommendedCookedBean.REQUEST_PRICE_NEW);
                dyGetRecommendedGoodsBean.goods_price_old = jsonArray.getJSONObject(i).getString(DyGetRecommendedCookedBean.REQUEST_PRICE_OLD);
                dyGetRecommendedGoodsBean.goods_name = jsonArray.getJSONObject(i).getString(DyGetRecommendedCookedBean.REQUEST_GOODS_NAME);
                dyGetRecommendedGoodsBean.goods_surplus = jsonArray.getJSONObject(i).getInt(DyGetRecommendedCookedBean.REQUEST_GOODS_SURPLUS);
                // Unlike the goods request, each cooked-food item must also carry cookedFood_type,
                // or parsing stops at that item.
                dyGetRecommendedGoodsBean.goods_type = jsonArray.getJSONObject(i).getInt(DyGetRecommendedCookedBean.REQUEST_GOODS_TYPE);
                list.add(dyGetRecommendedGoodsBean);
            }
        }
    }

    /**
     * Maps the cookedFood_* reply keys onto fields named goods_*; prices stay strings as received,
     * while id, stock and type are ints.
     */
    public static class DyGetRecommendedCookedBean {
        //商品ID
        public static final String REQUEST_GOODS_ID = "cookedFood_id";
        //商品图片
        public static final String REQUEST_GOODS_PIC = "cookedFood_pic";
        //商品现价
        public static final String REQUEST_PRICE_NEW = "cookedFood_price_new";
        //商品原价
        public static final String REQUEST_PRICE_OLD = "cookedFood_price_old";
        //商品名称
        public static final String REQUEST_GOODS_NAME = "cookedFood_name";
        //商品库存
        public static final String REQUEST_GOODS_SURPLUS = "cookedFood_surplus";
        //商品类型
        public static final String REQUEST_GOODS_TYPE = "cookedFood_type";


        //商品ID
        public int goods_id;
        //商品图片
        public String goods_pic;
        //商品现价
        public String goods_price_new;
        //商品原价
        public String goods_price_old;
        //商品名称
        public String goods_name;
        //商品库存
        public int goods_surplus;
        //商品类型
        public int goods_type;

    }


}
