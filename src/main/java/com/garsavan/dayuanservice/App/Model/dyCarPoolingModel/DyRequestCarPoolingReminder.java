/*
 * Asks the server for the list of reminder entries for an employee and hands the parsed list to a
 * DyRequestCallback. Construction fills a private params holder, creates an empty reply object and
 * sends the POST at once through excutePost, carrying route, a time-based token, time and
 * employeeId. onParserData turns the "List" array into DyCarPoolingReminderBean items. onFinished
 * passes the reply on when that list was created, otherwise null.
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
 * Des:提醒内容的post请求处理类
 */
public class DyRequestCarPoolingReminder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    DyCarPoolingReminderReturn dyCarPoolingReminderReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingReminder";
    public static final String TAG = "DyRequestCarPoolingReminder";

    public DyRequestCarPoolingReminder(Context context, DyRequestCallback cb, String employeeId) {
        mCtx = context;
        // Callback and context are set before excutePost, which reads mCtx immediately, and before
        // any network callback can use dyRequestCallback.
        dyRequestCallback = cb;
        DyCarPoolingReminderParams dyCarPoolingReminderParams = new DyCarPoolingReminderParams();
        dyCarPoolingReminderParams.setParams(employeeId);
        dyCarPoolingReminderReturn = new DyCarPoolingReminderReturn();
        excutePost(dyCarPoolingReminderParams);
    }

    private void excutePost(DyCarPoolingReminderParams dyCarPoolingReminderParams) {
        String token;
        // Milliseconds since the epoch; the same string is signed into the token and sent as
        // "time", so both carry the identical value.
        String sTime = String.valueOf(System.currentTimeMillis());

        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        Log.i(TAG, "time = " + sTime);
        token = DyUtility.generateToken(sToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        // Only employeeId is sent besides route, token and time.
        params.put(DyCarPoolingReminderParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPoolingReminderParams.employeeId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if (null != dyCarPoolingReminderReturn) {
            // The reply has no return_code here, so the list that this fills serves as the success
            // marker in onFinished.
            dyCarPoolingReminderReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int state) {
        // The list is non-null once "List" was found as an array, even if a later element failed
        // to parse, so the callback can receive a partial list; state is not consulted.
        if (null != dyCarPoolingReminderReturn.listCarPoolingReminder) {
            dyRequestCallback.onFinished(dyCarPoolingReminderReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }

    }

    private class DyCarPoolingReminderParams {
        public String employeeId = "";

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public void setParams(String employeeId) {
            this.employeeId = employeeId;

        }

    }

    /**
     * Each array element must hold "reminder_id" and "reminder_contents". An empty array yields an
     * empty list, which still counts as success.
     */
    public class DyCarPoolingReminderReturn {
        public List<DyCarPoolingReminderBean> listCarPoolingReminder;

        public static final String REQUEST_KEY_ARRAY_CARPOOLING_REMINDER = "List";

        void parserData(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_CARPOOLING_REMINDER);
            // Assigned before the loop and rebuilt on every parse, so earlier results are
            // discarded.
            listCarPoolingReminder = new ArrayList<DyCarPoolingReminderBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyCarPoolingReminderBean dyCarPoolingReminderBean = new DyCarPoolingReminderBean();
                dyCarPoolingReminderBean.reminderId = jsonArray.getJSONObject(i).getString(DyCarPoolingReminderBean.REQUEST_KEY_REMINDER_ID);
                dyCarPoolingReminderBean.reminderContents = jsonArray.getJSONObject(i).getString(DyCarPoolingReminderBean.REQUEST_KEY_REMINDER_CONTENTS);
                listCarPoolingReminder.add(dyCarPoolingReminderBean);

            }
        }
    }

    /**
     * Static and public so callers can keep reminder items without an instance of the request
     * class; fields are plain strings copied from the reply.
     */
    public static class DyCarPoolingReminderBean {
        public String reminderId;
        public String reminderContents;

        public static final String REQUEST_KEY_REMINDER_ID = "reminder_id";
        public static final String REQUEST_KEY_REMINDER_CONTENTS = "reminder_contents";

    }
}
