/*
 * Fetches the employee's default delivery address by POSTing employeeId with route
 * "userAccount/account/getDefaultAddress". The constructor creates the reply holder, fills the
 * one-field parameter holder and sends the request immediately. The request carries a token built
 * from the stored login token and the current time in seconds. onParserData copies return_code and
 * the fields of the "List" object into the holder, and onFinished passes that holder to the caller
 * if return_code was read, or null if it was not.
 */
package com.garsavan.dayuanservice.App.Model.dyUserInfo;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyGetDefaultAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "userAccount/account/getDefaultAddress";
    DyGetDefaultAddressReturn dyGetWeatherInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * @param callback 请求回调
     * @param employId 员工id
     */
    public DyGetDefaultAddress(Context ctx, DyRequestCallback callback, String employId) {
        mCtx = ctx;
        dyRequestCallback = callback;
        // Created before the request starts because onFinished reads its return_code without
        // checking the holder for null.
        dyGetWeatherInfoReturn = new DyGetDefaultAddressReturn();

        //设置请求参数
        DyGetDefaultAddressParams dyGetWeatherInfoParams = new DyGetDefaultAddressParams();
        dyGetWeatherInfoParams.setParams(employId);

        //执行请求
        excutePost(dyGetWeatherInfoParams);
    }

    public void excutePost(DyGetDefaultAddressParams dyGetWeatherInfoParams) {
        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Unix time in seconds as text, shared by the "time" parameter and the token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        String accessToken = DyUtility.generateToken(sToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", accessToken);
        params.put("time", sTime);
        params.put(DyGetDefaultAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyGetWeatherInfoParams.employId);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://shop-api.example/api/user/", params, this);
    }

    /* 返回参数
     * 参数名称 	类型 	说明
     * return_code 	string 	返回值码
     * List 	object 	默认地址
       address_id 	string 	地址 id
       telephone 	string 	电话
       address 	string 	地址
       area 	string 	区域
       is_default 	string 	用来标识是否为默认地址
       name 	string 	姓名
     * */
    public class DyGetDefaultAddressReturn {
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_LIST = "List";
        public static final String REQUEST_KEY_ADDRESS_ID = "address_id";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_ADDRESS = "address";
        public static final String REQUEST_KEY_AREA = "area";
        public static final String REQUEST_KEY_IS_DEFAULT = "is_default";
        public static final String REQUEST_KEY_USER_NAME = "name";


        public String return_code;
        public String userName;
        public String is_default;
        public String address_id;
        public String telephone;
        public String addresss;
        public String area;


        void parserData(JSONObject obj) throws JSONException {
            this.return_code = obj.getString(REQUEST_KEY_CODE);
            // Here "List" must be a single JSON object. If it is missing or is an array,
            // getJSONObject throws after return_code is set, so the caller still receives the
            // holder with every address field null.
            JSONObject jsonObject = obj.getJSONObject(REQUEST_KEY_LIST);
            // Each getter throws on a missing key. Fields read before the missing one keep their
            // values, and the remaining ones stay null.
            this.userName = jsonObject.getString(REQUEST_KEY_USER_NAME);
            this.is_default = jsonObject.getString(REQUEST_KEY_IS_DEFAULT);
            this.address_id = jsonObject.getString(REQUEST_KEY_ADDRESS_ID);

            this.telephone = jsonObject.getString(REQUEST_KEY_TELEPHONE);
            this.addresss = jsonObject.getString(REQUEST_KEY_ADDRESS);
            this.area = jsonObject.getString(REQUEST_KEY_AREA);
        }
    }

    /**
     * Logs the raw reply, parses it into the shared holder and returns the JSON as is.
     */
    @Override
    public Object onParserData(JSONObject resp) throws JSONException {
        //返回值解析
        DyLogUtils.i("ooo",resp.toString());
        if (dyGetWeatherInfoReturn != null) {
            dyGetWeatherInfoReturn.parserData(resp);
        }
        return resp;
    }

    @Override
    public void onFinished(int status) {
        // Success is judged only by return_code having been parsed. No other field is checked
        // before the holder is passed on.
        if (dyGetWeatherInfoReturn.return_code != null)
            dyRequestCallback.onFinished(dyGetWeatherInfoReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    /**
     * Carries the single employee id from the constructor to excutePost, posted under
     * "employeeId".
     */
    public static class DyGetDefaultAddressParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employId;

        public void setParams(String employId) {
            this.employId = employId;
        }
    }
}
