/*
 * Tells the user service which saved address becomes an employee's default, and hands the parsed
 * reply to a callback supplied by the caller. The constructor builds the parameters and an empty
 * result holder, then posts immediately. The post carries the route, a token built from the stored
 * login token and the current time, that time, the employee id and the address id. onParserData
 * fills the holder from return_code, success and return_msg. onFinished then passes the holder on
 * when return_code is set, and null otherwise.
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

//修改默认地址
public class DyUpdateIsDefaultAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyUpdateIsDefaultAddress";
    //地址
    public static final String ROUTE_VALUE = "userAccount/account/updateDefaultAddress";

    /**
     * Shared by onParserData and onFinished, and assigned in the constructor before the post.
     */
    DyUpdateIsDefaultAddressReturn dyUpdateIsDefaultAddressReturn = null;

    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    //传递过来的参数
    public static class DyUpdateIsDefaultAddressParams{
        //用户id
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public static final String REQUEST_KEY_ADDRESS_ID = "addressId";

        //用户id
        public String employeeId = "";
        //收货地址id
        public String addressId;

        /**
         * addressId has no default, so it stays null until this runs. A null argument is sent as a
         * null map value.
         */
        public void setParams(String eId,String addreId){
            employeeId = eId;
            addressId = addreId;

        }
    }
    /**
     * Order matters: context and callback first, then the holder, then the post. excutePost reads
     * mCtx, and the reply fills the holder.
     */
    public DyUpdateIsDefaultAddress(Context ctx, DyRequestCallback dRequestCallback,String employeeId,String addressId) {
        mCtx = ctx;
        dyRequestCallback = dRequestCallback;

        DyUpdateIsDefaultAddressParams dyUpdateIsDefaultAddressParams = new DyUpdateIsDefaultAddressParams();
        dyUpdateIsDefaultAddressParams.setParams(employeeId,addressId);

        dyUpdateIsDefaultAddressReturn = new DyUpdateIsDefaultAddressReturn();
        excutePost(dyUpdateIsDefaultAddressParams);
    }
    //执行请求
    public void excutePost(DyUpdateIsDefaultAddressParams dyUpdateIsDefaultAddressParams) {
        //令牌
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间
        String lTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + lTime);

        //整个参数组合
        token = DyUtility.generateToken(token, lTime);

        // The time string is both an input to generateToken and a parameter of its own, so both
        // describe the same moment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", lTime);
        //用户id
        params.put(DyUpdateIsDefaultAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyUpdateIsDefaultAddressParams.employeeId);
        //收货地址id
        params.put(DyUpdateIsDefaultAddressParams.REQUEST_KEY_ADDRESS_ID,dyUpdateIsDefaultAddressParams.addressId);

        // Registers this object as the callback, which routes the reply to onParserData and
        // onFinished below.
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/app/user/", params, this);
    }

    //解析参数
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if (dyUpdateIsDefaultAddressReturn != null) {

            dyUpdateIsDefaultAddressReturn.parserData(jsonObject);

        }
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // Ignores status; a non-null return_code is the only test. A reply with success false
        // still reaches the caller as a holder, so the caller must read success to learn the
        // outcome.
        if (dyUpdateIsDefaultAddressReturn.return_code!= null) {
            dyRequestCallback.onFinished(dyUpdateIsDefaultAddressReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Inner class tied to its outer request. success is a boxed Boolean, so it stays null, not
     * false, until parsing assigns it.
     */
    public class DyUpdateIsDefaultAddressReturn {

        //返回的参数key
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        //返回码
        public String return_code;
        public Boolean   success;
        //返回信息
        public String return_msg;


        /**
         * return_code is read first, so if success or return_msg is missing the exception comes
         * after return_code is already set.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_CODE);
            success = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            return_msg= jsonObject.getString(REQUEST_KEY_RETURN_MSG);

        }

    }
}
