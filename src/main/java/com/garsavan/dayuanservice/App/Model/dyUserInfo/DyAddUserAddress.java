/*
 * Adds a delivery address for an employee by POSTing name, telephone, area and address with route
 * "userAccount/account/addUserAddress". The constructor packs the arguments into a parameter
 * holder, creates an empty reply holder and sends the request at once. The request is signed with
 * a token built from the stored login token and the current time in seconds. onParserData fills
 * the reply holder from the response, and onFinished hands it to the caller only if return_code
 * was read, otherwise null.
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

public class DyAddUserAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyAddUserAddress";

    public static final String ROUTE_VALUE = "userAccount/account/addUserAddress";
    DyAddUserAddressReturn dyRequestGetUserInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyAddUserAddress(Context ctx, DyRequestCallback callback, String employeeId, String name, String tel, String area, String address) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyAddUserAddressParams dyRequestGetUserInfoParams = new DyAddUserAddressParams();
        dyRequestGetUserInfoParams.setParams(employeeId,name,tel,area,address);
        // Created before excutePost because onFinished reads this field without a null check.
        dyRequestGetUserInfoReturn = new DyAddUserAddressReturn();
        excutePost(dyRequestGetUserInfoParams);
    }

    public void excutePost(DyAddUserAddressParams dyRequestGetUserInfoParams){
        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Seconds, not milliseconds; the same string is posted as "time" and passed to
        // generateToken so the two agree.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = "+sTime);
        String accessToken = DyUtility.generateToken(sToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", accessToken);
        params.put("time", sTime);

        // setParams always overwrites the "" default, so a null employeeId argument is posted as
        // null.
        params.put(DyAddUserAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetUserInfoParams.employeeId);
        params.put(DyAddUserAddressParams.REQUEST_KEY_USER_NAME, dyRequestGetUserInfoParams.userName);

        params.put(DyAddUserAddressParams.REQUEST_KEY_TELEPHONE, dyRequestGetUserInfoParams.telephone);
        // The field spelled addresss is sent under the key "address".
        params.put(DyAddUserAddressParams.REQUEST_KEY_ADDRESS, dyRequestGetUserInfoParams.addresss);
        params.put(DyAddUserAddressParams.REQUEST_KEY_AREA, dyRequestGetUserInfoParams.area);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://shop-api.example/api/user/", params, this);
    }

    /* 返回参数
     * 参数名称 	类型 	说明
     * success 	bool 	该返回值表示该请求是否成功
     * return_code 	string 	返回值码
     * return_msg 	string 	错误说明或成功信息
     * */
    public class DyAddUserAddressReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        public String return_code;
        public Boolean success;
        public String return_msg;

        /**
         * return_code is read first. If it is missing, the JSONException is thrown before any
         * field is set, so onFinished later delivers null. If only success or return_msg is
         * missing, return_code is already set and the caller still gets the holder.
         */
        void parserData(JSONObject obj) throws JSONException {
            this.return_code = obj.getString(REQUEST_KEY_CODE);
            this.success = obj.getBoolean(REQUEST_KEY_SUCCESS);
            this.return_msg = obj.getString(REQUEST_KEY_RETURN_MSG);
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

    @Override
    public void onFinished(int status) {
        // Delivery depends only on return_code being present, not on success, so a failed add with
        // a code still reaches the caller as this holder.
        if (dyRequestGetUserInfoReturn.return_code != null)
            dyRequestCallback.onFinished(dyRequestGetUserInfoReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    /**
     * setParams takes name, telephone, area and address in that order, matching the order the
     * constructor passes them.
     */
    public static class DyAddUserAddressParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_USER_NAME = "name";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_ADDRESS = "address";
        public static final String REQUEST_KEY_AREA = "area";


        public String employeeId="";
        public String userName;
        public String telephone;
        public String addresss;
        public String area;


        public void setParams(String eId, String name, String telephone, String area, String addresss){
            this.employeeId = eId;
            this.userName = name;
            this.area = area;
            this.addresss = addresss;
            this.telephone = telephone;
        }
    }

}
