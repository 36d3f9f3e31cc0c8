/*
 * Fetches the list of car-passing reasons for an employee and delivers them as
 * DyCarPassingReasonBean items. The constructor stores the context and callback, wraps employeeId
 * in a params holder, creates the result object and posts the request at once. The base class then
 * calls onParserData with the reply, which builds the list. After that, onFinished passes the
 * result object to the callback, or null when no list was built.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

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

/**
 * 车辆放行原因
 */
public class DyRequestCarPassingReason extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String ROUTE_VALUE = "carPassing/passing/getCarPassingReason";
    /**
     * Created in the constructor; its list stays null until a reply containing List is parsed.
     */
    DyCarPassingReasonReturn dyCarPassingReasonReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx=null;
    /**
     *
     * @param context 上下文
     * @param dyRequestCallback  请求回调
     * @param employeeId 当前登录人id
     */
    public DyRequestCarPassingReason(Context context, DyRequestCallback dyRequestCallback, String employeeId) {
        this.mCtx=context;
        this.dyRequestCallback = dyRequestCallback;
        DyCarPassingReasonParams dyCarPassingReasonParams = new DyCarPassingReasonParams();
        dyCarPassingReasonParams.setParams(employeeId);
        // Must exist before excutePost starts, because onFinished reads its list without checking
        // the object for null.
        this.dyCarPassingReasonReturn = new DyCarPassingReasonReturn();
        this.excutePost(dyCarPassingReasonParams);
    }

    private void excutePost(DyCarPassingReasonParams dyCarPassingReasonParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // This nonce is the raw millisecond count, not divided down: a clock of 12345678 ms is
        // sent as "12345678", both in time and as input to the token.
        String nonce = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, nonce);

        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", nonce);
        params.put(DyCarPassingReasonParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingReasonParams.employeeId);

        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        // The reply object goes back to the base unchanged after the result has been filled.
        if (this.dyCarPassingReasonReturn != null) {
            this.dyCarPassingReasonReturn.parserData(obj);
        }
        return obj;
    }

    @Override
    public void onFinished(int code) {
        // An empty List array still yields a non-null empty list, so the callback receives the
        // result object rather than null.
        if (this.dyCarPassingReasonReturn.listCarPassingReason != null) {
            this.dyRequestCallback.onFinished(this.dyCarPassingReasonReturn);
        } else {
            this.dyRequestCallback.onFinished(null);
        }
    }

    private class DyCarPassingReasonParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String employeeId = "";

        public void setParams(String employeeId) {
            this.employeeId = employeeId;
        }
    }

    public class DyCarPassingReasonReturn {
        public static final String REQUEST_KEY_ARRAY_SERVICE_TYPE = "List";

        public List<DyCarPassingReasonBean> listCarPassingReason = null;

        void parserData(JSONObject obj) throws JSONException
        {

            // getJSONArray throws when List is absent or is not an array, which leaves the list
            // null.
            JSONArray arrayCarPassingReason = obj.getJSONArray(REQUEST_KEY_ARRAY_SERVICE_TYPE);
            // The list is assigned before the loop, so an element lacking reason_id or
            // reason_contents throws and leaves a non-null list holding only the items read before
            // it.
            this.listCarPassingReason = new ArrayList<>();
            for (int i = 0; i < arrayCarPassingReason.length(); i++) {
                DyCarPassingReasonBean dyCarPassingReasonBean = new DyCarPassingReasonBean();
                dyCarPassingReasonBean.reasonId   = arrayCarPassingReason.getJSONObject(i).getString(DyCarPassingReasonBean.REQUEST_KEY_REASON_ID);
                dyCarPassingReasonBean.reasonContents = arrayCarPassingReason.getJSONObject(i).getString(DyCarPassingReasonBean.REQUEST_KEY_REASON_CONTENTS);
                this.listCarPassingReason.add(dyCarPassingReasonBean);
            }
        }

    }

    /**
     * Static, so instances can be made and kept without a request object; the constants name the
     * keys read from each array element.
     */
    public static class DyCarPassingReasonBean {
        public static final String REQUEST_KEY_REASON_ID          = "reason_id";
        public static final String REQUEST_KEY_REASON_CONTENTS    = "reason_contents";

        public String reasonId;
        public String reasonContents;
    }

}
