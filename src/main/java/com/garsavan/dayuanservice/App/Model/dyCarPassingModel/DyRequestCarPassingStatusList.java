/*
 * Requests the car-passing status list for an employee and an index, and turns each element of the
 * reply's List array into a DyCarPassingStatusListBean. Construction does the whole send: it
 * stores the params and creates the result object. excutePost then posts a signed form with route,
 * token, time, employeeId and index. The base class calls onParserData, which logs the reply and
 * fills the shared DyCarPassingStatusListReturn. It then calls onFinished, which hands that object
 * to the callback when its list was built and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆放行请求状态列表
 */
public class DyRequestCarPassingStatusList extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String ROUTE_VALUE = "carPassing/passing/getCarPassingStatusList";
    /**
     * Shared between onParserData, which fills it, and onFinished, which reads
     * listCarPassingStatus; it is never replaced after the constructor.
     */
    DyCarPassingStatusListReturn dyCarPassingStatusListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * @param context            上下文
     * @param dyRequestCallback  请求回调
     * @param employeeId         当前登陆的人的id
     * @param number             索引
     */
    public DyRequestCarPassingStatusList(Context context, DyRequestCallback dyRequestCallback, String employeeId, int number) {
        // Each instance performs one request, started at the end of this constructor; number is
        // stored as the params index.
        this.mCtx = context;
        this.dyRequestCallback = dyRequestCallback;
        DyCarPassingStatusListParams dyCarPassingStatusListParams = new DyCarPassingStatusListParams();
        dyCarPassingStatusListParams.setParams(employeeId, number);
        // The result object is made before the request so that onFinished can read its list field
        // without a null check.
        this.dyCarPassingStatusListReturn = new DyCarPassingStatusListReturn();
        this.excutePost(dyCarPassingStatusListParams);
    }

    private void excutePost(DyCarPassingStatusListParams dyCarPassingStatusListParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // The nonce is whole seconds: a clock of 12345678 ms gives "12345", which goes both into
        // the token and into the time field.
        String nonce = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken, nonce);

        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", nonce);
        params.put(DyCarPassingStatusListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingStatusListParams.employeeId);
        // The index is sent as decimal text, so a number of 2 becomes "2".
        params.put(DyCarPassingStatusListParams.REQUEST_KEY_INDEX, String.valueOf(dyCarPassingStatusListParams.index));

        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        // Logs the full reply under a fixed tag before parsing.
        DyLogUtils.i("车辆的数据", obj.toString());
        if (this.dyCarPassingStatusListReturn != null) {
            this.dyCarPassingStatusListReturn.parserData(obj);
        }
        return obj;
    }

    @Override
    public void onFinished(int code) {
        // The decision rests only on the list: return_code is not checked here and the code
        // argument is not consulted.
        if (this.dyCarPassingStatusListReturn.listCarPassingStatus != null) {
            this.dyRequestCallback.onFinished(this.dyCarPassingStatusListReturn);
        } else {
            this.dyRequestCallback.onFinished(null);
        }
    }

    private class DyCarPassingStatusListParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public String employeeId = "";
        /**
         * Stays 0 until setParams runs, and the constructor calls setParams before the request.
         */
        public int index;

        public void setParams(String employeeId, int index) {
            this.employeeId = employeeId;
            this.index = index;
        }
    }

    public class DyCarPassingStatusListReturn {
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST = "List";

        public String return_code;
        public List<DyCarPassingStatusListBean> listCarPassingStatus = null;

        void parserData(JSONObject obj) throws JSONException {
            // return_code is read first, so a reply without it throws before the list is touched,
            // and onFinished then reports null.
            this.return_code = obj.getString(REQUEST_KEY_RETURN_CODE);

            // A missing or non-array List also throws and leaves the list null, though return_code
            // may already be set.
            JSONArray arrayCarPassingApply = obj.getJSONArray(REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST);
            // Assigned before the loop, so a failure on one element leaves a non-null list with
            // only the earlier records. An empty array gives an empty list, and the callback still
            // receives the result object.
            this.listCarPassingStatus = new ArrayList<>();

            for (int i = 0; i < arrayCarPassingApply.length(); i++) {
                DyCarPassingStatusListBean dyCarPassingStatusListBean = new DyCarPassingStatusListBean();
                // Each field is fetched through a fresh getJSONObject(i) call. Every key is
                // required, so one absent key throws for the whole reply, and getString turns
                // numbers into text.
                dyCarPassingStatusListBean.employeeId   = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_EMPLOYEE_ID);
                dyCarPassingStatusListBean.visitorName  = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_VISITOR_NAME);
                dyCarPassingStatusListBean.visitDate    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_VISIT_DATE);
                dyCarPassingStatusListBean.visitTime    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_VISIT_TIME);
                // JSON keys and bean fields do not always share names: license_number fills
                // visitorCarNo, and visit_reason fills visitor_reason.
                dyCarPassingStatusListBean.visitorCarNo = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_LICENSE_NUMBER);
                dyCarPassingStatusListBean.isParking    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_IS_PARKING);
                dyCarPassingStatusListBean.approvalStatus   = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_APPROVAL_STATUS);
                dyCarPassingStatusListBean.approvalReason   = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_APPROVAL_REASON);
                dyCarPassingStatusListBean.specialStatus    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_SPECIAL_STATUS);
                dyCarPassingStatusListBean.visitor_reason    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_VISITOR_REASON);
                dyCarPassingStatusListBean.car_type    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_CAR_TYPE);
                dyCarPassingStatusListBean.car_color    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_CAR_COLOR);
                dyCarPassingStatusListBean.visitor_telephone    = arrayCarPassingApply.getJSONObject(i).getString(DyCarPassingStatusListBean.REQUEST_KEY_VISITOR_TEL);
                // getInt accepts a number or numeric text and throws for anything else; for
                // example, "17" becomes 17.
                dyCarPassingStatusListBean. orderId    = arrayCarPassingApply.getJSONObject(i).getInt(DyCarPassingStatusListBean.REQUEST_KEY_APPROVAL_ORDERID);
                this.listCarPassingStatus.add(dyCarPassingStatusListBean);
            }
        }

    }

    /**
     * Static and Serializable, so a record can be passed on without its request. Its fields are
     * only Strings and one int, and the constants name the JSON keys read in parserData.
     */
    public static class DyCarPassingStatusListBean implements Serializable {
        public static final String REQUEST_KEY_EMPLOYEE_ID          = "employee_id";
        public static final String REQUEST_KEY_VISITOR_NAME         = "visitor_name";
        public static final String REQUEST_KEY_VISIT_DATE           = "visit_date";
        public static final String REQUEST_KEY_VISIT_TIME           = "visit_time";
        public static final String REQUEST_KEY_LICENSE_NUMBER       = "license_number";
        public static final String REQUEST_KEY_IS_PARKING      = "is_parking";
        public static final String REQUEST_KEY_APPROVAL_STATUS      = "approval_status";
        public static final String REQUEST_KEY_APPROVAL_REASON      = "approval_reason";
        public static final String REQUEST_KEY_SPECIAL_STATUS      = "special_status";
        public static final String REQUEST_KEY_VISITOR_REASON      = "visit_reason";
        public static final String REQUEST_KEY_CAR_TYPE      = "car_type";
        public static final String REQUEST_KEY_CAR_COLOR      = "car_color";
        public static final String REQUEST_KEY_VISITOR_TEL      = "visitor_telephone";
        public static final String REQUEST_KEY_APPROVAL_ORDERID      = "order_id";

        public String employeeId;
        public String visitorName;
        public String visitDate;
        public String visitTime;
        public String visitorCarNo;
        public String isParking;
        public String approvalStatus;
        public String approvalReason;
        public String specialStatus;
        public String visitor_reason;
        public String car_type;
        public String car_color;
        public String visitor_telephone;
        public int    orderId;

    }

}
