/*
 * Fetches a page of car-pooling entries for an employee, starting the request from the
 * constructor. excutePost builds a form map of the route, a time-based token, the time, the
 * employee id and the page index as text, and registers this object as the response callback.
 * onParserData hands the JSON to DyGetCarPoolingListReturn, which reads return_code and turns each
 * element of the "List" array into a DyGetCarPoolingListBean. onFinished then gives the caller
 * either that filled return holder or null when return_code was never read.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPoolingModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetCarPoolingListById extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetCarPoolingListById";
    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingListById";

    DyGetCarPoolingListReturn dyGetCarPoolingListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestGetCarPoolingListById(Context ctx, DyRequestCallback  dyRequestCallback, String employeeId, int index){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;

        DyGetCarPoolingListParams dyCarPoolingListParams = new DyGetCarPoolingListParams();
        dyCarPoolingListParams.setParams(employeeId, index);
        dyGetCarPoolingListReturn = new DyGetCarPoolingListReturn();
        excutePost(dyCarPoolingListParams);
    }

    private void excutePost(DyGetCarPoolingListParams paramsData){
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // current request time used for token generation
        String time = String.valueOf(System.currentTimeMillis());

        token = DyUtility.generateToken(token,time);
        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",time);
        params.put(DyGetCarPoolingListParams.REQUEST_KEY_EMPLOYEE_ID,paramsData.employeeId);
        // The form map holds only strings, so the int index is converted here; for example, index
        // 2 is posted as "2".
        params.put(DyGetCarPoolingListParams.REQUEST_KEY_INDEX, String.valueOf(paramsData.index));


        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);
    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // The parsed data reaches the caller through the holder created in the constructor, not
        // through the JSONObject returned here.
        if(dyGetCarPoolingListReturn != null){
            dyGetCarPoolingListReturn.parserData(jsonObject);

        }
        return jsonObject;
    }


    @Override
    public void onFinished(int identify) {
        // A null return_code means parserData failed before its second read, for example because
        // the response had no "List" array; the caller then receives null.
        if(dyGetCarPoolingListReturn.return_code != null){
            dyRequestCallback.onFinished(dyGetCarPoolingListReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    private class DyGetCarPoolingListParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public String employeeId = "";
        public int index = 0;

        public void setParams(String employeeId, int index){
            this.employeeId = employeeId;
            this.index = index;
        }
    }

    /**
     * Inner (non-static) class, so it can only be created through a request instance, as the
     * constructor does.
     */
    public class DyGetCarPoolingListReturn{
        public static final String REQUEST_KEY_ARRAY_CARPOOLING_LIST = "List";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public List<DyGetCarPoolingListBean> listCarPooling;
        public String return_code;


        /**
         * "List" is read before return_code, so a missing array throws and leaves return_code
         * null. An empty array still yields an empty list and a non-null return_code, which
         * onFinished treats as a result.
         */
        void parserData(JSONObject data) throws JSONException {
            JSONArray dataArray = data.getJSONArray(REQUEST_KEY_ARRAY_CARPOOLING_LIST);
            return_code = data.getString(REQUEST_KEY_RETURN_CODE);
            // A new list is made on each parse, so beans from an earlier parse are not kept.
            listCarPooling = new ArrayList<>();
            for(int i=0;i<dataArray.length();i++){
                DyGetCarPoolingListBean dyCarPoolingListBean = new DyGetCarPoolingListBean();
                // Every field is read with getString, so any missing key throws JSONException and
                // ends the loop. A numeric value is turned into text; for example, seat_count 3
                // becomes "3".
                dyCarPoolingListBean.orderId = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_ORDER_ID);
                dyCarPoolingListBean.carpoolingLocation = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_CARPOOLING_LOCATION);
                dyCarPoolingListBean.carpoolingPrice = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_CARPOOLING_PRICE);
                dyCarPoolingListBean.seatCount = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_SEAT_COUNT);
                dyCarPoolingListBean.carpoolingDate = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_CARPOOLING_DATE);
                dyCarPoolingListBean.carpoolingTime = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_CARPOOLING_TIME);
                dyCarPoolingListBean.userName = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_USER_NAME);
                dyCarPoolingListBean.reminderContents = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_REMINDER_CONTENTS);
                dyCarPoolingListBean.sexId = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_SEX_ID);
                dyCarPoolingListBean.telephone = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_TELEPHONE);
                dyCarPoolingListBean.status_id_c = dataArray.getJSONObject(i).getString(DyGetCarPoolingListBean.REQUEST_KEY_REQUEST_STATUS);

                listCarPooling.add(dyCarPoolingListBean);
            }
        }
    }


    /**
     * Static, unlike the return holder, so it can be created without a request instance; every
     * value is kept as the string read from the response.
     */
    public static class DyGetCarPoolingListBean{
        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_CARPOOLING_LOCATION = "carpooling_location";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carpooling_price";
        public static final String REQUEST_KEY_SEAT_COUNT = "seat_count";
        public static final String REQUEST_KEY_CARPOOLING_DATE = "carpooling_date";
        public static final String REQUEST_KEY_CARPOOLING_TIME = "carpooling_time";
        public static final String REQUEST_KEY_USER_NAME = "user_name";
        /**
         * reminderContents is filled from the "is_warning" key, not from a key with a matching
         * name.
         */
        public static final String REQUEST_KEY_REMINDER_CONTENTS = "is_warning";
        public static final String REQUEST_KEY_SEX_ID = "sex_id";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_REQUEST_STATUS = "status_id_c";

        public String orderId;
        public String carpoolingLocation;
        public String carpoolingPrice;
        public String seatCount;
        public String carpoolingDate;
        public String carpoolingTime;
        public String userName;
        public String reminderContents;
        public String sexId;
        public String telephone;
        public String status_id_c;
    }

}
