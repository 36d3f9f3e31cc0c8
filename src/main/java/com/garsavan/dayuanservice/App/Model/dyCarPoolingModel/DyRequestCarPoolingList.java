/*
 * Requests a list of carpool entries for an employee at a given index and hands the parsed list to
 * a DyRequestCallback. The constructor stores the context and callback, fills a private params
 * holder and creates an empty reply object. It then calls excutePost at once, which signs the
 * request with a seconds timestamp and the saved login token, and posts route, token, time,
 * employeeId and index through the inherited requestWithMethod. On reply, onParserData fills the
 * reply object with return_code and one DyCarPoolingListBean per array element. onFinished passes
 * that object on, or null if return_code was never set.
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
 * Des:请求拼车信息列表的类
 */
public class DyRequestCarPoolingList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Filled by onParserData and read by onFinished; it is created in the constructor before the
     * request goes out, so it exists by the time the callbacks run.
     */
    DyCarPoolingListReturn dyCarPoolingListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingList";
    public static final String TAG = "DyRequestCarPoolingList";

    /**
     * carPoolingIndex is sent as decimal text, e.g. 0 becomes "0"; no range is checked here.
     */
    public DyRequestCarPoolingList(Context context, DyRequestCallback cb, String employeeId, int carPoolingIndex) {
        mCtx = context;
        dyRequestCallback = cb;
        DyCarPoolingListParams dyCarPoolingListParams = new DyCarPoolingListParams();
        dyCarPoolingListParams.setParams(employeeId, carPoolingIndex);
        dyCarPoolingListReturn = new DyCarPoolingListReturn();
        excutePost(dyCarPoolingListParams);
    }

    private void excutePost(DyCarPoolingListParams dyCarPoolingListParams) {
        String token;
        // Whole seconds, e.g. 5999 ms gives "5"; the same string is signed into the token and sent
        // as "time".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);

        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(sToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        // employeeId is put as given; HashMap accepts null values, so a null argument is stored
        // as-is.
        params.put(DyCarPoolingListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPoolingListParams.employeeId);
        params.put(DyCarPoolingListParams.REQUEST_KEY_INDEX, String.valueOf(dyCarPoolingListParams.index));

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole reply body before parsing it.
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if (null != dyCarPoolingListReturn) {
            // return_code is read before the array. If "List" is missing, return_code is already
            // set, and onFinished still hands over the reply with listCarPooling left as it was,
            // which is null on the first parse.
            dyCarPoolingListReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int state) {
        // state is ignored, so a non-null return_code alone decides between the reply object and
        // null. A caller must therefore also check listCarPooling for null.
        if (null != dyCarPoolingListReturn.return_code) {
            dyRequestCallback.onFinished(dyCarPoolingListReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Parsed reply: return_code plus the "List" array turned into beans in array order; an empty
     * array gives an empty, non-null list.
     */
    public class DyCarPoolingListReturn {
        public String return_code;
        public List<DyCarPoolingListBean> listCarPooling;

        public static final String REQUEST_KEY_ARRAY_LIST = "List";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_LIST);
            // The list is replaced, not appended to, and is assigned before the loop, so a
            // JSONException on element i leaves a list holding elements 0 to i-1.
            listCarPooling = new ArrayList<DyCarPoolingListBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyCarPoolingListBean dyCarPoolingListBean = new DyCarPoolingListBean();
                // Each field is a required string key of element i, and a missing key throws
                // JSONException and stops the loop. For example, an element without "telephone"
                // stops after its first nine fields are read.
                dyCarPoolingListBean.orderId = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_ORDER_ID);
                dyCarPoolingListBean.carpoolingLocation = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_CARPOOLING_LOCATION);
                dyCarPoolingListBean.carpoolingPrice = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_CARPOOLING_PRICE);
                dyCarPoolingListBean.seatCount = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_SEAT_COUNT);
                dyCarPoolingListBean.carpoolingDate = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_CARPOOLING_DATE);
                dyCarPoolingListBean.carpoolingTime = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_CARPOOLING_TIME);
                dyCarPoolingListBean.userName = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_USER_NAME);
                dyCarPoolingListBean.reminderContents = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_REMINDER_CONTENTS);
                dyCarPoolingListBean.sexId = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_SEX_ID);
                dyCarPoolingListBean.telephone = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_TELEPHONE);
                dyCarPoolingListBean.requestStatus = jsonArray.getJSONObject(i).getString(DyCarPoolingListBean.REQUEST_KEY_REQUEST_STATUS);
                listCarPooling.add(dyCarPoolingListBean);
            }
        }
    }

    /**
     * Static, so it can be built without an outer instance. Each public field takes the JSON key
     * held in the constant of matching name, e.g. reminderContents comes from "is_warning".
     */
    public static class DyCarPoolingListBean {
        public String orderId;
        public String carpoolingLocation;
        public String carpoolingPrice;
        public String seatCount;
        public String carpoolingDate;
        public String carpoolingTime;
        public String reminderContents;
        public String userName;
        public String sexId;
        public String telephone;
        public String requestStatus;

        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_CARPOOLING_LOCATION = "carpooling_location";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carpooling_price";
        public static final String REQUEST_KEY_SEAT_COUNT = "seat_count";
        public static final String REQUEST_KEY_CARPOOLING_DATE = "carpooling_date";
        public static final String REQUEST_KEY_CARPOOLING_TIME = "carpooling_time";
        public static final String REQUEST_KEY_REMINDER_CONTENTS = "is_warning";
        public static final String REQUEST_KEY_USER_NAME = "user_name";
        public static final String REQUEST_KEY_SEX_ID = "sex_id";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_REQUEST_STATUS = "request_status";

    }


    /**
     * Outgoing values only; its key constants name the form fields employeeId and index, and
     * setParams stores both without checking them.
     */
    private class DyCarPoolingListParams {
        public String employeeId = "";
        public int index;

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public void setParams(String employee_id, int index) {
            this.employeeId = employee_id;
            this.index = index;

        }
    }
}
