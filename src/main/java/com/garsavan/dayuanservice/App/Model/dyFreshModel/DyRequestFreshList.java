/*
 * Loads the fresh-goods catalogue for an employee, a shop and a goods type. The constructor posts
 * these ids to the shared user endpoint with a time stamp in seconds and a token. Because the
 * object is its own network callback, onParserData turns the reply's List array into DyGoodsItem
 * objects. onFinished then passes the return object to the caller's DyRequestCallback, or null
 * when neither the list nor return_code was read.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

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

public class DyRequestFreshList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/getGoodsList";
    public static final String TAG="DyFreshList";

    /**
     * JSON keys of a single goods row, read in parserData below; return_code is the one top-level
     * key.
     */
    public static final String REQUEST_KEY_GOODS_ID="goods_id";
    public static final String REQUEST_KEY_GOODS_NAME="goods_name";
    public static final String REQUEST_KEY_GOODS_CONTENTS="goods_contents";
    public static final String REQUEST_KEY_GOODS_PIC="goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_OLD="goods_price_old";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW="goods_price_new";
    public static final String REQUEST_KEY_GOODS_TYPE="goods_type";
    public static final String REQUEST_KEY_TYPE_NAME="goods_type_name";
    public static final String REQUEST_KEY_GOODS_SURPLUS="goods_surplus";
    public static final String REQUEST_KEY_GOODS_SALE="goods_sale_count";
    public static final String REQUEST_KEY_CODE = "return_code";


    /**
     * Created in the constructor before the post and filled by onParserData.
     */
    DyRequestFreshListReturn dyGoodsListReturn =null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * goodsTypeId goes out as "goodsTypeId" and narrows the list to one goods type.
     */
    public DyRequestFreshList(Context ctx, DyRequestCallback callback, String id, String shopId,String goodsTypeId) {
        mCtx= ctx;
        dyRequestCallback = callback;

        DyRequestFreshListParams p = new DyRequestFreshListParams();
        p.setParams(id, shopId,goodsTypeId);
        dyGoodsListReturn =new DyRequestFreshListReturn();
        excutePost(p);
    }

    private void excutePost(DyRequestFreshListParams p) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Whole seconds, e.g. 1234567 ms becomes "1234"; the token is built from this exact
        // string.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        String mMd5Token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", mMd5Token);
        params.put("time", sTime);
        params.put(DyRequestFreshListParams.REQUEST_KEY_EMPLOYEE_ID, p.employeeId);
        params.put(DyRequestFreshListParams.REQUEST_KEY_SHOP_ID, p.shopId);
        params.put(DyRequestFreshListParams.REQUEST_KEY_GOODSTYPE_ID,p.goodsTypeId);
        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // The raw reply is returned unchanged; the parsed goods reach the caller through
        // onFinished.
        DyLogUtils.i(TAG, "parserData:返回参数:" + jsonObject.toString());
        if(dyGoodsListReturn !=null){
            dyGoodsListReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    private class DyRequestFreshListParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_SHOP_ID="shopId";
        public static final String REQUEST_KEY_GOODSTYPE_ID="goodsTypeId";

        public String employeeId;
        public String shopId;
        public String goodsTypeId;

        public void setParams(String employeeId,String shopId,String typeId) {
            this.employeeId = employeeId;
            this.shopId=shopId;
            goodsTypeId=typeId;
        }
    }
    public class DyRequestFreshListReturn{
        public static final String REQUEST_KEY_GOODS_LIST = "List";

        public ArrayList<DyGoodsItem> goodsList;
        public String return_code;

        void parserData(JSONObject response) throws JSONException {
            // return_code is read before List, so a reply that has return_code but no List keeps
            // return_code and leaves goodsList null.
            return_code=response.getString(REQUEST_KEY_CODE);
            JSONArray jsonarray= response.getJSONArray(REQUEST_KEY_GOODS_LIST);
            goodsList=new ArrayList<DyGoodsItem>();
            for (int i = 0; i < jsonarray.length(); i++) {
                DyGoodsItem dyGoodsListBean=new DyGoodsItem();
                // goods_id, goods_type and goods_surplus are read as int and the prices as double.
                // getInt and getDouble throw JSONException when a value can't be read as a number,
                // which stops the loop with only the earlier rows in goodsList.
                dyGoodsListBean.goods_id=jsonarray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_ID);
                dyGoodsListBean.goods_name=jsonarray.getJSONObject(i).getString(REQUEST_KEY_GOODS_NAME);
                dyGoodsListBean.goods_contents=jsonarray.getJSONObject(i).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyGoodsListBean.goods_pic=jsonarray.getJSONObject(i).getString(REQUEST_KEY_GOODS_PIC);
                dyGoodsListBean.goods_price_old=jsonarray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_OLD);
                dyGoodsListBean.goods_price_new=jsonarray.getJSONObject(i).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyGoodsListBean.goods_type=jsonarray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_TYPE);
                dyGoodsListBean.type_name=jsonarray.getJSONObject(i).getString(REQUEST_KEY_TYPE_NAME);
                dyGoodsListBean.goods_surplus=jsonarray.getJSONObject(i).getInt(REQUEST_KEY_GOODS_SURPLUS);
                // The sale count is kept as a string, although surplus is an int.
                dyGoodsListBean.goods_sale_count=jsonarray.getJSONObject(i).getString(REQUEST_KEY_GOODS_SALE);
                goodsList.add(dyGoodsListBean);
            }
        }
    }

    @Override
    public void onFinished(int status) {
        // The caller gets null only when both fields are null. With return_code set and List
        // missing, it receives the object with a null goodsList.
        if (dyGoodsListReturn.goodsList == null && dyGoodsListReturn.return_code == null){
            dyRequestCallback.onFinished(null);
        }else {
            dyRequestCallback.onFinished(dyGoodsListReturn);
        }
    }
}
