/*
 * Fetches the details of one car by its id from the carPassing route and copies twelve fields of
 * the reply into a DyGetInnerCarInfoReturn. The constructor stores the context and callback,
 * builds the Params, creates the Return holder and then calls excutePost, which signs the request
 * with a token made from the stored login token and the time in milliseconds. onParserData logs
 * the raw reply and reads every field from the top level of the JSON object; onFinished hands the
 * holder to the caller when id was filled, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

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

public class DyGetInnerCarInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    DyGetInnerCarInfoReturn dyGetInnerCarInfoReturn = null;

    public static final String ROUTE_VALUE = "carPassing/passing/getInnerCarInfo";
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetInnerCarInfo(Context ctx, DyRequestCallback callback,
                             String id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyGetInnerCarInfoParams dyGetInnerCarInfoParams = new DyGetInnerCarInfoParams();
        dyGetInnerCarInfoParams.setParams(id);
        // onParserData parses only when this holder is non-null, and onFinished reads it without
        // checking it.
        dyGetInnerCarInfoReturn = new DyGetInnerCarInfoReturn();
        excutePost(dyGetInnerCarInfoParams);
    }

    public void excutePost(DyGetInnerCarInfoParams dyGetInnerCarInfoParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // This request sends milliseconds, unlike the seconds-based ones in this package: 12345678
        // ms stays "12345678", and the same string feeds both the token and the time field.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        // The request key is "Id" with a capital I, while the reply is read with a lower-case "id"
        // key.
        params.put(DyGetInnerCarInfoParams.REQUEST_KEY_ID, dyGetInnerCarInfoParams.id);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/",
                params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i("dyGetInnerCarInfoReturn", "parserData: 返回参数：" + jsonObject.toString());
        if (dyGetInnerCarInfoReturn != null) {
            dyGetInnerCarInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorId) {
        // id is the third field read, so a reply missing return_code or index also leaves id null
        // and the caller gets null; a reply missing a later key such as name still returns the
        // holder with id set.
        if (dyGetInnerCarInfoReturn.id != null) {
            dyRequestCallback.onFinished(dyGetInnerCarInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyGetInnerCarInfoParams {

        public static final String REQUEST_KEY_ID = "Id";//车辆ID

        public String id;

        public void setParams(String id) {
            this.id = id;

        }

    }

    /**
     * Holds the reply fields as strings; each key is read from the top level of the reply with
     * getString, which throws JSONException for a missing key and stops the remaining assignments.
     */
    public class DyGetInnerCarInfoReturn {

        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_INDEX = "index";
        public static final String REQUEST_KEY_ID = "id";
        public static final String REQUEST_KEY_NAME = "name";
        public static final String REQUEST_KEY_LICENSE = "license";
        public static final String REQUEST_KEY_COMPANY = "company";
        public static final String REQUEST_KEY_CAR_PIC = "car_pic";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_DRIVING_LICENSE_PIC = "driving_license_pic";
        public static final String REQUEST_KEY_TRAVEL_BOOK_PIC = "travel_book_pic";
        public static final String REQUEST_KEY_DATE_ADDED = "date_added";
        public static final String REQUEST_KEY_STATUS_ID_C = "status_id_c";

        public String return_code;
        public String index;
        public String id;
        public String name;
        public String license;
        public String company;
        public String car_pic;
        public String telephone;
        public String driving_license_pic;
        public String travel_book_pic;
        public String date_added;
        public String date_adstatus_id_cded;

        void parserData(JSONObject jsonObjectjson) throws JSONException {
            return_code = jsonObjectjson.getString(REQUEST_KEY_RETURN_CODE);
            index = jsonObjectjson.getString(REQUEST_KEY_INDEX);
            id = jsonObjectjson.getString(REQUEST_KEY_ID);
            name = jsonObjectjson.getString(REQUEST_KEY_NAME);
            license = jsonObjectjson.getString(REQUEST_KEY_LICENSE);
            company = jsonObjectjson.getString(REQUEST_KEY_COMPANY);
            car_pic = jsonObjectjson.getString(REQUEST_KEY_CAR_PIC);
            telephone = jsonObjectjson.getString(REQUEST_KEY_TELEPHONE);
            driving_license_pic = jsonObjectjson.getString(REQUEST_KEY_DRIVING_LICENSE_PIC);
            travel_book_pic = jsonObjectjson.getString(REQUEST_KEY_TRAVEL_BOOK_PIC);
            date_added = jsonObjectjson.getString(REQUEST_KEY_DATE_ADDED);
            // The value stored under status_id_c lands in the field named date_adstatus_id_cded.
            date_adstatus_id_cded = jsonObjectjson.getString(REQUEST_KEY_STATUS_ID_C);

        }
    }


}
