/*
 * Builds and sends a POST request that updates one saved address of a user, then turns the JSON
 * reply into a small result object for the caller. The constructor does all the work: it packs the
 * six values into a DyUpdateUserAddressParams, creates the empty result holder and calls
 * excutePost at once, so creating an instance sends the request. The base class returns the reply
 * through onParserData, which fills the result holder, and then onFinished, which hands either
 * that holder or null to the caller's DyRequestCallback.
 */
package com.garsavan.dayuanservice.App.Model.dyUserInfo;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, so the reply to the request it sends comes back to methods of
 * this same instance.
 */
public class DyUpdateUserAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetUserInfo";

    public static final String ROUTE_VALUE = "userAccount/account/updateUserAddress";
    /**
     * Result holder shared between onParserData, which fills it, and onFinished, which reads it.
     */
    DyUpdateUserAddressReturn dyRequestGetUserInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * Arguments come in the order employeeId, addressId, name, tel, area, address and are passed
     * to setParams in that order. setParams takes its parameters in the same order, although its
     * fields are declared in a different one.
     */
    public DyUpdateUserAddress(Context ctx, DyRequestCallback callback,String employeeId, String addressId, String name, String tel, String area, String address) {
        mCtx = ctx;
        this.dyRequestCallback = callback;
        DyUpdateUserAddressParams dyRequestGetUserInfoParams = new DyUpdateUserAddressParams();
        dyRequestGetUserInfoParams.setParams(employeeId, addressId, name, tel, area, address);
        // Created before excutePost so that the holder already exists when the reply is parsed.
        dyRequestGetUserInfoReturn = new DyUpdateUserAddressReturn();
        excutePost(dyRequestGetUserInfoParams);

    }

    public void excutePost(DyUpdateUserAddressParams dyRequestGetUserInfoParams){
        // The stored login token is not sent as it is; it is combined with the current time below.
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Whole seconds since the epoch, so 12345678 ms gives "12345". The same string feeds
        // generateToken and is sent as "time", so both must keep coming from this one value.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = "+sTime);
        token = DyUtility.generateToken(token, sTime);
        // All keys are distinct, so no entry overwrites another. Fields never set, such as a null
        // addressId, go in as null values, which HashMap accepts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetUserInfoParams.employeeId);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_ADDRESS_ID, dyRequestGetUserInfoParams.addressId);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_USER_NAME, dyRequestGetUserInfoParams.userName);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_TELEPHONE, dyRequestGetUserInfoParams.telephone);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_ADDRESS, dyRequestGetUserInfoParams.addresss);
        params.put(DyUpdateUserAddressParams.REQUEST_KEY_AREA, dyRequestGetUserInfoParams.area);
        // Passing this makes onParserData and onFinished below receive the outcome.
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        // Fills the shared holder from the reply; the raw object is returned unchanged to the base
        // class.
        if (dyRequestGetUserInfoReturn != null) {
            dyRequestGetUserInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int httpCode) {
        // return_code is set only when parserData got past its first read, so a reply that was
        // never parsed, or that lacks return_code, reaches the caller as null rather than as an
        // empty holder. The httpCode argument is not consulted.
        if(dyRequestGetUserInfoReturn.return_code != null)
            dyRequestCallback.onFinished(dyRequestGetUserInfoReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    /**
     * Plain holder for the request values; the REQUEST_KEY constants are the form field names that
     * excutePost uses.
     */
    public static class DyUpdateUserAddressParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ADDRESS_ID = "addressId";
        public static final String REQUEST_KEY_USER_NAME = "name";
        public static final String REQUEST_KEY_AREA = "area";
        public static final String REQUEST_KEY_ADDRESS = "address";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public String employeeId = "";
        public String addressId;
        public String userName;
        public String area;
        public String addresss;
        public String telephone;

        public void setParams(String eId,String addressId, String name, String telephone, String area, String addresss){
            this.employeeId = eId;
            this.addressId = addressId;
            this.userName = name;
            this.area = area;
            this.addresss = addresss;
            this.telephone = telephone;
        }
    }

    /**
     * A non-static inner class, so it can only be created through an instance of the outer
     * request, as the constructor does.
     */
    public class DyUpdateUserAddressReturn {
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public String return_code;
        public Boolean success;
        public String return_msg;


        /**
         * Each getString or getBoolean throws JSONException when its key is missing or has the
         * wrong type, so once one read fails the later fields stay unset. For example, a reply
         * without "success" leaves return_code set but success and return_msg null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_CODE);
            success = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            return_msg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
        }
    }

}
