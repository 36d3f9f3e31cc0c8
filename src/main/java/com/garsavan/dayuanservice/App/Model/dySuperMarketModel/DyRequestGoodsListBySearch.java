/*
 * Sends a search query for one of three catalogues and turns the JSON reply into a list of
 * DyGoodsItem for the caller. The constructor stores the context and callback, builds the
 * parameters and the reply holder with the same type code, and posts at once. onParserData hands
 * the reply JSON to DyGoodsListReturn, which maps each catalogue's own field names onto the shared
 * DyGoodsItem fields. onFinished then passes either that holder or null to the callback. The type
 * code therefore decides both the route sent and the keys read back.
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

public class DyRequestGoodsListBySearch extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE_ONE = "cookedFoods/foods/getCookedFoodsListBySearch";
    public static final String ROUTE_VALUE_TWO = "superMarket/goods/getGoodsListBySearch";
    public static final String ROUTE_VALUE_THREE = "goodsSell/goods/getGoodsListBySearch";
    /**
     * Key of the reply's status string, read into DyGoodsListReturn.return_code.
     */
    public static final String REQUEST_KEY_CODE = "return_code";
    /*熟食*/
    public static final String REQUEST_KEY_COOK_ID = "cookedFood_id";
    public static final String REQUEST_KEY_COOK_NAME = "cookedFood_name";
    public static final String REQUEST_KEY_COOK_CONTENTS = "cookedFood_contents";
    public static final String REQUEST_KEY_COOK_PIC = "cookedFood_pic";
    public static final String REQUEST_KEY_COOK_PRICE_OLD = "cookedFood_price_old";
    public static final String REQUEST_KEY_COOK_PRICE_NEW = "cookedFood_price_new";
    public static final String REQUEST_KEY_COOK_TYPE = "cookedFood_type";
    public static final String REQUEST_KEY_COOK_SURPLUS = "cookedFood_surplus";
    /*商品*/
    public static final String REQUEST_KEY_GOODS_ID = "goods_id";
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_OLD = "goods_price_old";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";
    public static final String REQUEST_KEY_GOODS_TYPE = "goods_type";
    public static final String REQUEST_KEY_GOODS_SURPLUS = "goods_surplus";


    /**
     * Category name key in type 1 and 2 replies; type 3 replies use REQUEST_KEY_TYPE_FRESH
     * instead.
     */
    public static final String REQUEST_KEY_TYPE_NAME = "type_name";
    public static final String REQUEST_KEY_TYPE_FRESH = "goods_type_name";
    public static final String TAG = "DyRequestGoodsListBySearch";

    DyGoodsListReturn dyGoodsListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * type selects the catalogue: 1 uses ROUTE_VALUE_ONE, 2 ROUTE_VALUE_TWO, 3 ROUTE_VALUE_THREE.
     * The request is sent from inside the constructor, so the callback and the reply holder are
     * assigned first and are ready whenever the callbacks run.
     */
    public DyRequestGoodsListBySearch(Context ctx, DyRequestCallback callback, String empolyeeId,String content,int type){
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGoodsListParams dyGoodsListParams = new DyGoodsListParams();
        dyGoodsListParams.setParams(empolyeeId,content,type);
        dyGoodsListReturn = new DyGoodsListReturn();
        // The holder must carry the same type as the parameters, since parserData picks its field
        // names by it.
        dyGoodsListReturn.setMyType(type);
        excutePost(dyGoodsListParams);
    }

    private void excutePost(DyGoodsListParams dyGoodsListParams){
        // The signed token is derived from the stored login token and the current time in
        // milliseconds. The same time string is sent as "time", so both must come from time1.
        String token1 = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        String time1 = String.valueOf(System.currentTimeMillis());
        Log.i(TAG,"time = " + time1);
        String token = DyUtility.generateToken(token1, time1);
        Map<String, String> params = new HashMap<String, String>();
        // Any type other than 1, 2 or 3 adds no "route" entry at all, and the request still goes
        // out with only token, time, contents and employeeId.
        if(dyGoodsListParams.type == 1)
            params.put("route", ROUTE_VALUE_ONE);
        else if(dyGoodsListParams.type == 2)
            params.put("route", ROUTE_VALUE_TWO);
        else if(dyGoodsListParams.type == 3){
            params.put("route", ROUTE_VALUE_THREE);
            // Only the type 3 route gets a shopId, fixed at "1".
            params.put(DyGoodsListParams.REQUEST_KEY_SHOPID,"1");
        }
        params.put("token", token);
        params.put("time", time1);
        params.put(DyGoodsListParams.REQUEST_KEY_CONTENTS, dyGoodsListParams.contents);
        params.put(DyGoodsListParams.REQUEST_KEY_EMPLOYEE_ID, dyGoodsListParams.employeeId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "https://shop-backend.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jObj) throws JSONException {
        DyLogUtils.i(TAG,"parserData:返回参数:" + jObj.toString());
        if(dyGoodsListReturn != null){
            dyGoodsListReturn.parserData(jObj);
        }
        return jObj;
    }

    @Override
    public void onFinished(int statusCode) {
        if(dyGoodsListReturn.goodsList == null && dyGoodsListReturn.return_code == null)
            dyRequestCallback.onFinished(null);
        else
            dyRequestCallback.onFinished(dyGoodsListReturn);

    }

    /**
     * Reply holder whose goodsList and return_code stay null until parserData runs, which
     * onFinished relies on.
     */
    public class DyGoodsListReturn{
        public static final String REQUEST_KEY_GOODS_LIST = "List";
        public ArrayList<DyGoodsItem> goodsList;
        public String return_code;
        public int myType;
        public void setMyType(int type){
            myType = type;
        }

        /**
         * return_code and the "List" array are required: getString and getJSONArray throw
         * JSONException if either is missing. An item lacking one of its keys also throws and
         * leaves goodsList partly filled. An empty array gives an empty, non-null list.
         */
        void parserData(JSONObject jObj) throws JSONException {
            return_code = jObj.getString(REQUEST_KEY_CODE);
            JSONArray jsonArray = jObj.getJSONArray(REQUEST_KEY_GOODS_LIST);
            goodsList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i ++){
                DyGoodsItem dyGoodsListBean = new DyGoodsItem();
                // Types 1 and 2 differ only in key prefix, cookedFood_ versus goods_. Type 3 uses
                // goods_ keys but reads the category name from goods_type_name. For any other type
                // the item is still added, with its fields at their defaults.
                if(myType == 1){
                    dyGoodsListBean.goods_id = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_COOK_ID);
                    dyGoodsListBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_COOK_NAME);
                    dyGoodsListBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_COOK_CONTENTS);
                    dyGoodsListBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_COOK_PIC);
                    dyGoodsListBean.goods_price_old = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_COOK_PRICE_OLD);
                    dyGoodsListBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_COOK_PRICE_NEW);
                    dyGoodsListBean.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_COOK_TYPE);
                    dyGoodsListBean.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                    dyGoodsListBean.goods_surplus = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_COOK_SURPLUS);
                }else if(myType == 2){
                    dyGoodsListBean.goods_id = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                    dyGoodsListBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                    dyGoodsListBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                    dyGoodsListBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                    dyGoodsListBean.goods_price_old = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                    dyGoodsListBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                    dyGoodsListBean.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);
                    dyGoodsListBean.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                    dyGoodsListBean.goods_surplus = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);
                }else if(myType == 3){
                    dyGoodsListBean.goods_id = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                    dyGoodsListBean.goods_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                    dyGoodsListBean.goods_contents = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                    dyGoodsListBean.goods_pic = jsonArray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                    dyGoodsListBean.goods_price_old = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                    dyGoodsListBean.goods_price_new = jsonArray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                    dyGoodsListBean.goods_type = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);
                    dyGoodsListBean.type_name = jsonArray.getJSONObject(i).getString(REQUEST_KEY_TYPE_FRESH);
                    dyGoodsListBean.goods_surplus = jsonArray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);
                }
                goodsList.add(dyGoodsListBean);
            }
        }
    }

    /**
     * Carries the three constructor arguments; excutePost reads its fields directly.
     */
    private class DyGoodsListParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_CONTENTS = "contents";
        public static final String REQUEST_KEY_SHOPID = "shopId";

        public String employeeId;
        public String contents;
        public int type;
        public void setParams(String empolyeeId, String content, int type){
            this.employeeId = empolyeeId;
            this.contents = content;
            this.type = type;
        }
    }
}
