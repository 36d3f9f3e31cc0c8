/*
 * Posts the getCarPoolingApplyList route with an employee id and an integer index, and returns the
 * parsed applications to a DyRequestCallback. The constructor packs eid and index into a params
 * object, creates an empty result holder and sends the request at once, registering itself as the
 * network callback. onParserData reads the return code and then the "List" array, turning each
 * element into a bean with eight string fields. onFinished forwards the holder when the list was
 * built, or null otherwise.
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

public class DyRequestCarPoolingApplyList extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String TAG = "DyRequestCarPoolingApplyList";
    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingApplyList";

    /**
     * Shared between onParserData, which fills it, and onFinished, which reads it without a null
     * check.
     */
    DyCarPoolingApplyListReturn dyCarPoolingApplyListReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    /**
     * index is sent as a decimal string, and no range check is done here, so a negative value is
     * posted as it is.
     */
    public DyRequestCarPoolingApplyList(Context context, DyRequestCallback dyRequestCallback, String eid, int index)
    {
        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;

        DyCarPoolingApplyListParams dyCarPoolingApplyListParams = new DyCarPoolingApplyListParams();
        dyCarPoolingApplyListParams.setParams(eid, index);
        dyCarPoolingApplyListReturn = new DyCarPoolingApplyListReturn();
        // The holder is created before the request starts, because the request calls back into
        // this object.
        excutePost(dyCarPoolingApplyListParams);
    }

    private class DyCarPoolingApplyListParams
    {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public String employeeId = "";
        /**
         * Kept as an int until excutePost turns it into a string.
         */
        public int index;

        public void setParams(String eid, int index)
        {
            employeeId = eid;
            this.index = index;
        }
    }

    public class DyCarPoolingApplyListReturn
    {
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_CARPOOLING_APPLY_LIST = "List";

        public String return_code;
        public List<DyCarPoolingApplyListBean> listCarPoolingApply;

        void parserData(JSONObject jsonObject) throws JSONException
        {
            // Read before the array. A response that has return_code but no "List" therefore
            // leaves return_code set while listCarPoolingApply stays null.
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_CARPOOLING_APPLY_LIST);
            listCarPoolingApply = new ArrayList<>();

            // One bean is made per array element, in order. An empty array gives an empty,
            // non-null list, which onFinished still forwards as a result.
            for(int i = 0;i<jsonArray.length();i++)
            {
                DyCarPoolingApplyListBean dyCarPoolingApplyListBean = new DyCarPoolingApplyListBean();
                // Each getString throws JSONException when its key is missing from an element, and
                // any beans already added stay in the list.
                dyCarPoolingApplyListBean.orderId = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_ORDER_ID);
                dyCarPoolingApplyListBean.carpoolingLocation = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_CARPOOLING_LOCATION);
                dyCarPoolingApplyListBean.employeeId = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_EMPLOYEEID);
                dyCarPoolingApplyListBean.userName = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_USER_NAME);
                dyCarPoolingApplyListBean.dateAdded = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_DATE_ADDED);
                dyCarPoolingApplyListBean.approvalStatus = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_APPROVAL_STATUS);
                dyCarPoolingApplyListBean.userTelephone = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_TELEPHONE);
                // Uses the same key string, carpooling_price, that DyCarPoolingAddressBean reads
                // for its price.
                dyCarPoolingApplyListBean.carpooling_price = jsonArray.getJSONObject(i).getString(DyCarPoolingApplyListBean.REQUEST_KEY_CARPOOLING_PRICE);
                listCarPoolingApply.add(dyCarPoolingApplyListBean);
            }

        }
    }

    /**
     * Three keys end in _c (date_added_c, user_name_c, telephone_c). Each key has to match the
     * response field name exactly, or getString throws.
     */
    public static class DyCarPoolingApplyListBean
    {
        public static final String REQUEST_KEY_EMPLOYEEID = "employee_id";
        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_CARPOOLING_LOCATION = "carpooling_location";
        public static final String REQUEST_KEY_DATE_ADDED = "date_added_c";
        public static final String REQUEST_KEY_APPROVAL_STATUS = "approval_status";
        public static final String REQUEST_KEY_USER_NAME= "user_name_c";
        public static final String REQUEST_KEY_TELEPHONE= "telephone_c";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carpooling_price";

        public String orderId;
        public String carpoolingLocation;
        public String employeeId;
        public String userName;
        public String dateAdded;
        public String approvalStatus;
        public String userTelephone;
        public String carpooling_price;
    }

    private void excutePost(DyCarPoolingApplyListParams dyCarPoolingApplyListParams)
    {
        Map<String, String> requestParams = new HashMap<>();
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Seconds since the epoch, because integer division drops the milliseconds. For example,
        // 12345 ms becomes "12". The same string feeds generateToken and the "time" field.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + time);
        String tokenGen = DyUtility.generateToken(token, time);
        requestParams.put("route", ROUTE_VALUE);
        requestParams.put("token", tokenGen);
        requestParams.put("time", time);
        requestParams.put(DyCarPoolingApplyListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPoolingApplyListParams.employeeId);
        // Example: an index of 2 is sent as the string "2".
        requestParams.put(DyCarPoolingApplyListParams.REQUEST_KEY_INDEX, String.valueOf(dyCarPoolingApplyListParams.index));

        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", requestParams, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException{
        Log.i(TAG, "parserData: 返回参数：" + response.toString());
        if(dyCarPoolingApplyListReturn != null){
            dyCarPoolingApplyListReturn.parserData(response);
        }

        return response;
    }

    @Override
    public void onFinished(int code) {
        // A non-null list means return_code was read as well, since return_code is assigned before
        // the list.
        if(dyCarPoolingApplyListReturn.listCarPoolingApply != null){
            dyRequestCallback.onFinished(dyCarPoolingApplyListReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }
}
