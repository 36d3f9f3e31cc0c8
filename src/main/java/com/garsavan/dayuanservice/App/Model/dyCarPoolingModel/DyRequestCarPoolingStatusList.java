/*
 * Fetches an employee's carpool entries together with their approval status at a given index and
 * hands the parsed list to a DyRequestCallback. Construction stores the context and callback,
 * fills a private params holder and creates an empty reply object. It then immediately posts
 * route, token, time, employeeId and index through excutePost. onParserData reads return_code and
 * maps each element of the "List" array to a DyCarPoolingStatusListBean. onFinished passes the
 * reply on when return_code was set, otherwise null.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPoolingModel;

import android.content.Context;
import android.util.Log;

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

/**
 * Des:拼车信息状态列表的post请求类
 */
public class DyRequestCarPoolingStatusList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Shared by onParserData, which writes it, and onFinished, which reads it directly, so it is
     * created in the constructor before excutePost.
     */
    DyCarPoolingStatusListReturn dyCarPoolingStatusListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingStatusList";
    public static final String TAG = "DyRequestCarPoolingStatusList";

    /**
     * The request starts inside the constructor, so every field that excutePost and the callbacks
     * need is assigned before the excutePost call.
     */
    public DyRequestCarPoolingStatusList(Context context, DyRequestCallback cb, String employeeId, int carPoolingIndex) {
        mCtx = context;
        dyRequestCallback = cb;
        DyCarPoolingStatusListParams dyCarPoolingStatusListParams = new DyCarPoolingStatusListParams();
        dyCarPoolingStatusListParams.setParams(employeeId, carPoolingIndex);
        dyCarPoolingStatusListReturn = new DyCarPoolingStatusListReturn();
        excutePost(dyCarPoolingStatusListParams);
    }

    private void excutePost(DyCarPoolingStatusListParams dyCarPoolingStatusListParams) {
        String token;
        // Whole seconds, e.g. 61500 ms gives "61"; the same string feeds generateToken and the
        // "time" field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);

        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(sToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyCarPoolingStatusListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPoolingStatusListParams.employeeId);
        // index is sent as decimal text, e.g. 3 becomes "3".
        params.put(DyCarPoolingStatusListParams.REQUEST_KEY_INDEX, String.valueOf(dyCarPoolingStatusListParams.index));

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the full reply before it is parsed.
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if (null != dyCarPoolingStatusListReturn) {
            // return_code is set first. A missing or non-array "List" still leaves return_code
            // non-null, and onFinished then hands over the reply with listCarpoolingStatus
            // unchanged, which is null on the first parse.
            dyCarPoolingStatusListReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int state) {
        // state is ignored, so callers receiving the reply should still check
        // listCarpoolingStatus, which can be null or only partly filled.
        if (null != dyCarPoolingStatusListReturn.return_code) {
            dyRequestCallback.onFinished(dyCarPoolingStatusListReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Parsed reply: return_code and one bean per "List" element, in array order; an empty array
     * gives an empty list.
     */
    public class DyCarPoolingStatusListReturn {
        public String return_code;
        public List<DyCarPoolingStatusListBean> listCarpoolingStatus;

        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_CARPOOLING_STATUS_LIST = "List";

        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_CARPOOLING_STATUS_LIST);
            // Replaced on each parse and assigned before the loop, so a JSONException on element i
            // leaves elements 0 to i-1 in the list.
            listCarpoolingStatus = new ArrayList<DyCarPoolingStatusListBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyCarPoolingStatusListBean dyCarPoolingStatusListBean = new DyCarPoolingStatusListBean();
                // Every key must exist in element i. userName comes from "user_name_c" and
                // userTelephone from "telephone_c", so an element that has only "user_name" throws
                // here.
                dyCarPoolingStatusListBean.orderId = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_ORDERID);
                dyCarPoolingStatusListBean.carpoolingLocation = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_CARPOOLING_LOCATION);
                dyCarPoolingStatusListBean.userName = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_USER_NAME);
                dyCarPoolingStatusListBean.carpoolingDate = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_CARPOOLING_DATE);
                dyCarPoolingStatusListBean.carpoolingTime = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_CARPOOLING_TIME);
                dyCarPoolingStatusListBean.userTelephone = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_TELEPHONE);
                dyCarPoolingStatusListBean.carpoolingTime = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_CARPOOLING_TIME);
                dyCarPoolingStatusListBean.carpoolingPrice = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_CARPOOLING_PRICE);
                dyCarPoolingStatusListBean.reminderContents = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_REMINDER_CONTENTS);
                // approvalStatus is kept as the raw string from "approval_status"; no values are
                // interpreted here.
                dyCarPoolingStatusListBean.approvalStatus = jsonArray.getJSONObject(i).getString(DyCarPoolingStatusListBean.REQUEST_KEY_APPROVAL_STATUS);
                listCarpoolingStatus.add(dyCarPoolingStatusListBean);
            }
        }
    }

    /**
     * Static, so instances can be kept apart from the request object. Field names differ from the
     * JSON keys, e.g. reminderContents comes from "is_warning".
     */
    public static class DyCarPoolingStatusListBean {
        public String orderId;
        public String carpoolingLocation;
        public String userName;
        public String userTelephone;
        public String carpoolingDate;
        public String carpoolingTime;
        public String carpoolingPrice;
        public String approvalStatus;
        public String reminderContents;

        public static final String REQUEST_KEY_ORDERID = "order_id";
        public static final String REQUEST_KEY_CARPOOLING_LOCATION = "carpooling_location";
        public static final String REQUEST_KEY_USER_NAME = "user_name_c";
        public static final String REQUEST_KEY_TELEPHONE = "telephone_c";
        public static final String REQUEST_KEY_CARPOOLING_DATE = "carpooling_date";
        public static final String REQUEST_KEY_CARPOOLING_TIME = "carpooling_time";
        public static final String REQUEST_KEY_APPROVAL_STATUS = "approval_status";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carpooling_price";
        public static final String REQUEST_KEY_REMINDER_CONTENTS = "is_warning";
    }

    /**
     * Outgoing values; setParams assigns both fields and does not validate them, so a null
     * employeeId is sent as a null map value.
     */
    private class DyCarPoolingStatusListParams {
        public String employeeId = "";
        public int index;

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public void setParams(String employeeId, int index) {
            this.index = index;
            this.employeeId = employeeId;

        }
    }
}
