/*
 * Sends one POST as soon as it is constructed, asking the server for car licence limit data for an
 * employee, and turns the reply into a DyGetCarLicenseLimitInfoReturn. The constructor stores the
 * context and caller callback, creates the empty Return holder, fills a Params object and calls
 * excutePost, which signs the request with a token built from the saved login token and the
 * current time in seconds. The instance is passed as its own network callback, so onParserData
 * fills the holder's fields and onFinished hands the holder, or null when number was never set, to
 * the caller.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyGetCarLicenseLimitInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Created in the constructor before excutePost is called; onParserData parses only when it is
     * non-null, and onFinished reads its number field.
     */
    DyGetCarLicenseLimitInfoReturn dyGetCarLicenseLimitInfoReturn = null;

    public static final String ROUTE_VALUE = "common/getApiInfo/getCarLicenseLimitInfo";
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetCarLicenseLimitInfo(Context ctx, DyRequestCallback callback,
                                    String employId) {
        mCtx = ctx;
        dyRequestCallback = callback;
        dyGetCarLicenseLimitInfoReturn = new DyGetCarLicenseLimitInfoReturn();

        DyGetCarLicenseLimitInfoParams dyGetCarLicenseLimitInfoParams = new DyGetCarLicenseLimitInfoParams();
        dyGetCarLicenseLimitInfoParams.setParams(employId);
        excutePost(dyGetCarLicenseLimitInfoParams);
    }

    public void excutePost(DyGetCarLicenseLimitInfoParams dyGetCarLicenseLimitInfoParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Time is sent in whole seconds: 12345678 ms becomes "12345", and this one string is both
        // signed into token and sent as time.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyGetCarLicenseLimitInfoParams.REQUEST_KEY_EMPLOYEE_ID, dyGetCarLicenseLimitInfoParams.employId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/",
                params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Fields are read in the order number, date, week, so a missing date key throws after
        // number is already set.
        if (dyGetCarLicenseLimitInfoReturn != null) {
            dyGetCarLicenseLimitInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorId) {
        // Success is judged by number alone: if parsing stopped before number was set the caller
        // gets null, but a holder with number set and date or week unset is still passed on.
        if (dyGetCarLicenseLimitInfoReturn.number != null) {
            dyRequestCallback.onFinished(dyGetCarLicenseLimitInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyGetCarLicenseLimitInfoParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String employId;

        public void setParams(String employId) {
            this.employId = employId;

        }

    }

    public class DyGetCarLicenseLimitInfoReturn {

        public static final String REQUEST_KEY_NUMBER = "number";
        public static final String REQUEST_KEY_DATE = "date";
        public static final String REQUEST_KEY_WEEK = "week";

        public String number;
        public String date;
        public String week;

        void parserData(JSONObject jsonObjectjson) throws JSONException {
            number = jsonObjectjson.getString(REQUEST_KEY_NUMBER);
            date = jsonObjectjson.getString(REQUEST_KEY_DATE);
            week = jsonObjectjson.getString(REQUEST_KEY_WEEK);
        }
    }


}
