/*
 * Posts one carpool offer to the server as soon as it is constructed and hands the parsed reply to
 * a DyRequestCallback. The constructor copies its eight string arguments into a private params
 * holder and creates an empty reply object. It then calls excutePost, which builds a form map with
 * the route, a time-based token and each field, and sends it through the inherited
 * requestWithMethod with this object as the callback. When the network layer calls back,
 * onParserData fills the reply object, and onFinished passes it on, or passes null when no
 * return_code was parsed.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPoolingModel;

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
 * Des:信息发布post请求处理类
 */
public class DyRequestCarPoolingInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Reply holder shared by two methods: onParserData fills it, and onFinished uses its
     * return_code to decide what the callback receives.
     */
    DyCarPoolingInfoReturn dyCarPoolingInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public static final String ROUTE_VALUE = "carPooling/pooling/setCarPoolingInfo";
    public static final String TAG = "DyRequestCarPoolingInfo";

    public DyRequestCarPoolingInfo(Context context, DyRequestCallback cb, String employeeId, String seatCount, String carPoolingDate,
                                   String carPoolingTime, String carPoolingLocation, String carPoolingPrice, String carPoolingHint, String reminderId) {
        // Context and callback are stored before excutePost runs, because excutePost reads mCtx
        // for the saved token and the network callbacks later use dyRequestCallback.
        mCtx = context;
        dyRequestCallback = cb;
        DyCarPoolingInfoParams dyCarPoolingInfoParams = new DyCarPoolingInfoParams();
        dyCarPoolingInfoParams.setParams(employeeId, seatCount, carPoolingDate, carPoolingTime, carPoolingLocation, carPoolingPrice, carPoolingHint, reminderId);
        // Created before the request is sent so it already exists whenever onParserData runs;
        // onFinished reads it directly, so it must be non-null by then.
        dyCarPoolingInfoReturn = new DyCarPoolingInfoReturn();
        excutePost(dyCarPoolingInfoParams);
    }

    private void excutePost(DyCarPoolingInfoParams dyCarPoolingInfoParams) {
        String token;
        // Current time in whole seconds, e.g. 1234567 ms becomes "1234"; the same string is fed to
        // generateToken and sent as "time", so the two always agree.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);

        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(sToken, sTime);

        // HashMap keeps no key order. The eight content fields go out under the key strings from
        // DyCarPoolingInfoParams, not under the Java field names, e.g. carpoolingHint is sent as
        // "isWaring".
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_EMPLOYEEID, dyCarPoolingInfoParams.employeeId);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_SEATCOUNT, dyCarPoolingInfoParams.seatCount);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_CARPOOLING_DATE, dyCarPoolingInfoParams.carpoolingDate);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_CARPOOLING_TIME, dyCarPoolingInfoParams.carpoolingTime);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_CARPOOLING_LOCATION, dyCarPoolingInfoParams.carpoolingLocation);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_CARPOOLING_PRICE, dyCarPoolingInfoParams.carpoolingPrice);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_CARPOOLING_HINT, dyCarPoolingInfoParams.carpoolingHint);
        params.put(DyCarPoolingInfoParams.REQUEST_KEY_REMINDERID, dyCarPoolingInfoParams.reminderId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        // parserData reads return_code last, so a missing or mistyped earlier field throws before
        // return_code is set, and onFinished, if it runs, then sends null.
        if (null != dyCarPoolingInfoReturn) {
            dyCarPoolingInfoReturn.parserData(jsonObject);
        }
        // The raw JSON is returned unchanged; parsed values reach the caller only through the
        // reply object.
        return jsonObject;
    }

    @Override
    public void onFinished(int state) {
        // The state argument is not consulted. A non-null return_code, which means parserData ran
        // to its last line, is the only test for handing over the reply object.
        if (null != dyCarPoolingInfoReturn.return_code) {
            dyRequestCallback.onFinished(dyCarPoolingInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }

    }

    /**
     * Holder for the outgoing values. setParams overwrites all eight fields, so a null passed to
     * the constructor stays null and is put into the map as a null value.
     */
    private class DyCarPoolingInfoParams {

        public String employeeId = "";

        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_SEATCOUNT = "seatCount";
        public static final String REQUEST_KEY_CARPOOLING_DATE = "carPoolingDate";
        public static final String REQUEST_KEY_CARPOOLING_TIME = "carPoolingTime";
        public static final String REQUEST_KEY_CARPOOLING_LOCATION = "carPoolingLocation";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carPoolingPrice";
        public static final String REQUEST_KEY_CARPOOLING_HINT = "isWaring";
        public static final String REQUEST_KEY_REMINDERID = "reminderId";
        public String seatCount;
        public String carpoolingDate;
        public String carpoolingTime;
        public String carpoolingLocation;
        public String carpoolingPrice;
        public String carpoolingHint;
        public String reminderId;

        public void setParams(String employee_id, String seat_count, String carpooling_date, String carpooling_time,
                              String carpooling_location, String carpooling_price, String carpooling_hint, String reminder_id) {
            this.employeeId = employee_id;
            this.seatCount = seat_count;
            this.carpoolingDate = carpooling_date;
            this.carpoolingTime = carpooling_time;
            this.carpoolingLocation = carpooling_location;
            this.carpoolingPrice = carpooling_price;
            this.carpoolingHint = carpooling_hint;
            this.reminderId = reminder_id;

        }

    }

    /**
     * Parsed reply. status, returnMsg, employeeId and return_code are read in that order from
     * "success", "return_msg", "employee_id" and "return_code", and each get call throws
     * JSONException when its key is absent.
     */
    public class DyCarPoolingInfoReturn {
        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";

        void parserData(JSONObject jsonObject) throws JSONException {
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

}
