/*
 * Marks a cooked-food order as finished by posting the employee id and order id, together with the
 * route and a time-based token, to the user endpoint as soon as the object is constructed. The
 * response is parsed into DyCookedFinishedOrderByIdRetrun. onFinished passes that holder to the
 * caller's callback when a return message was read, otherwise null.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成订单网络请求
 */

public class DyCookedFinishedOrderById extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "cookedFoods/foods/finishOrderById";
    DyCookedFinishedOrderByIdRetrun dyRequestGetCookedOrderPayStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    private class DyCookedFinishedOrderByIdParams {
        public static final String REQUEST_KEY_EID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public String employee_id;
        public String orderId;
        public void setParams(String employee_id, String orderId) {
            this.employee_id = employee_id;
            this.orderId = orderId;
        }
    }

    /**
     * @param context 上下文
     * @param callback 回调
     * @param e_id 用户id
     */
    public DyCookedFinishedOrderById(Context context, DyRequestCallback callback, String e_id,String order_id) {
        // order_id is the fourth argument; it reaches the server as "orderId", while e_id is sent
        // as "employeeId".
        this.mCtx = context;
        this.dyRequestCallback = callback;
        // Created before the request starts, so onParserData has a holder to fill.
        dyRequestGetCookedOrderPayStatusRetrun = new DyCookedFinishedOrderByIdRetrun();

        DyCookedFinishedOrderByIdParams dyGetOrderStatusParams = new DyCookedFinishedOrderByIdParams();
        dyGetOrderStatusParams.setParams(e_id,order_id);
        excutePost(dyGetOrderStatusParams);
    }

    private void excutePost(DyCookedFinishedOrderByIdParams paramsData) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // current request time used for token generation
        String time =  String.valueOf(System.currentTimeMillis());
        token = DyUtility.generateToken(token,time);

        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",time);

        // Insertion order does not matter in a HashMap; each Params constant is the form field
        // name its value is sent under.
        params.put(DyCookedFinishedOrderByIdParams.REQUEST_KEY_ORDER_ID,paramsData.orderId);
        params.put(DyCookedFinishedOrderByIdParams.REQUEST_KEY_EID,paramsData.employee_id);

        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        if (dyRequestGetCookedOrderPayStatusRetrun != null) {
            dyRequestGetCookedOrderPayStatusRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int identify) {
        // This holder has no return code, so the test uses returnMsg. Because "success" is read
        // first, a response without it throws before returnMsg is set, and the caller receives
        // null.
        if (dyRequestGetCookedOrderPayStatusRetrun.returnMsg != null) {
            dyRequestCallback.onFinished(dyRequestGetCookedOrderPayStatusRetrun);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyCookedFinishedOrderByIdRetrun {
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_SUCCESS = "success";

        public boolean status;
        public String returnMsg;
        public String employeeId;

        /**
         * The keys are read in a fixed order and each getter throws on a missing key, so fields
         * are filled only up to the first absent one; employeeId can therefore be null even when
         * returnMsg is set.
         */
        void parserData(JSONObject data) throws JSONException {
            status = data.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = data.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = data.getString(REQUEST_KEY_EMPLOYEE_ID);
        }
    }
}
