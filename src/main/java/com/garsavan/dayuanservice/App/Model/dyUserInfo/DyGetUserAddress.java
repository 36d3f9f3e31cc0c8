/*
 * Loads every saved delivery address of an employee by POSTing employeeId with route
 * "userAccount/account/getUserAddress". The constructor fills the parameter holder, creates the
 * reply holder and sends the request at once, signed with a token from the stored login token and
 * the current time in seconds. onParserData turns the "List" array into a list of
 * DyGetUserAddressBean entries inside the reply holder. onFinished then hands the holder to the
 * caller if return_code was read, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyUserInfo;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyGetUserAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyGetUserAddressList";

    public static final String ROUTE_VALUE = "userAccount/account/getUserAddress";
    DyGetUserAddressReturn dyRequestGetUserInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetUserAddress(Context ctx, DyRequestCallback callback, String employeeId) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGetUserAddressParams dyRequestGetUserInfoParams = new DyGetUserAddressParams();
        dyRequestGetUserInfoParams.setParams(employeeId);
        // Must be assigned before excutePost, since onFinished dereferences it with no null check.
        dyRequestGetUserInfoReturn = new DyGetUserAddressReturn();
        excutePost(dyRequestGetUserInfoParams);
    }

    public void excutePost(DyGetUserAddressParams dyRequestGetUserInfoParams){
        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Current time in seconds; the same string is posted as "time" and used to derive the
        // token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = "+sTime);
        String accessToken = DyUtility.generateToken(sToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", accessToken);
        params.put("time", sTime);
        params.put(DyGetUserAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetUserInfoParams.employeeId);


        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://shop-api.example/api/user/", params, this);
    }

    /* 返回参数
     * 参数名称 	类型 	说明
     * return_code 	string 	返回值码
     * List 	array 	地址信息
     * List中
        address_id 	string 	地址 id
        address 	string 	地址
        area 	string 	区域
        is_default 	string 	用来标识是否为默认地址
        name 	string 	姓名
        telephone 	string 	手机号
     * */
    public class DyGetUserAddressReturn{
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_GOODS_LIST = "List";

        public String return_code;
        public ArrayList<DyGetUserAddressBean> dyGetUserAddressBeanArrayList;

        /**
         * Unlike the default-address reply, "List" must be a JSON array here. The list is replaced
         * on each parse, and an empty array gives an empty list, not null.
         */
        void parserData(JSONObject obj) throws JSONException {
            this.return_code = obj.getString(REQUEST_KEY_CODE);
            JSONArray jsonArray = obj.getJSONArray(REQUEST_KEY_GOODS_LIST);
            dyGetUserAddressBeanArrayList = new ArrayList<>();
            // Each element is read with strict getters. If one lacks a key, the loop stops with
            // that bean unadded and earlier beans kept. With three elements where the second lacks
            // "area", the list holds one bean, return_code is set and the caller still receives
            // the holder.
            for (int i=0;i<jsonArray.length();i++) {
                DyGetUserAddressBean dyGetUserAddressBean = new DyGetUserAddressBean();
                dyGetUserAddressBean.userName = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_USER_NAME);
                dyGetUserAddressBean.is_default = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_IS_DEFAULT);
                dyGetUserAddressBean.address_id = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_ADDRESS_ID);

                dyGetUserAddressBean.telephone = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_TELEPHONE);
                dyGetUserAddressBean.addresss = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_ADDRESS);
                dyGetUserAddressBean.area = jsonArray.getJSONObject(i).getString(DyGetUserAddressBean.REQUEST_KEY_AREA);

                // Beans are added in array order, so list index i matches element i of the reply.
                dyGetUserAddressBeanArrayList.add(dyGetUserAddressBean);
            }
        }
    }

    @Override
    public Object onParserData(JSONObject resp) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+resp.toString());
        if (dyRequestGetUserInfoReturn != null) {
            dyRequestGetUserInfoReturn.parserData(resp);
        }
        return resp;
    }

    /**
     * Only return_code decides delivery, so a partly parsed address list can reach the caller.
     */
    @Override
    public void onFinished(int status) {
        if (dyRequestGetUserInfoReturn.return_code != null)
            dyRequestCallback.onFinished(dyRequestGetUserInfoReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    public static class DyGetUserAddressParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String employeeId="";

        public void setParams(String eId){
            this.employeeId = eId;
        }
    }

    /**
     * One address entry. Its constants are the reply keys of an element in "List", and the field
     * addresss holds the value of "address".
     */
    public static class DyGetUserAddressBean{
        public static final String REQUEST_KEY_USER_NAME = "name";
        public static final String REQUEST_KEY_IS_DEFAULT = "is_default";
        public static final String REQUEST_KEY_ADDRESS_ID = "address_id";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_ADDRESS = "address";
        public static final String REQUEST_KEY_AREA = "area";

        public String userName;
        public String is_default;
        public String address_id;
        public String telephone;
        public String addresss;
        public String area;
    }

}
