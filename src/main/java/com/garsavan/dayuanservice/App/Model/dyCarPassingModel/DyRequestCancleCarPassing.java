/*
 * Sends a request to cancel a vehicle entry or exit application and hands the parsed reply to a
 * callback supplied by the caller. The constructor stores the context and callback, fills a
 * parameter holder with the employee id and the numeric order id, and creates an empty reply
 * holder. It then posts the request at once through the inherited requestWithMethod, registering
 * itself as the network callback. The base class is expected to call onParserData with the JSON
 * reply, which fills the reply holder, and then onFinished, which passes either the holder or null
 * to the caller depending on whether return_code was filled.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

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

/**
 * 车辆出入取消申请
 */
public class DyRequestCancleCarPassing extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    /**
     * Reply holder; its fields keep their defaults (false or null) until parserData runs.
     */
    public class DyRequestCancleCarPassingReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        /**
         * Reads the four keys in this order with the org.json getters, which throw JSONException
         * when a key is missing; return_code is read last, so it is non-null only when every
         * earlier read succeeded.
         */
        void parserData(JSONObject jcar_info) throws JSONException {
            status = jcar_info.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jcar_info.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jcar_info.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jcar_info.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    /**
     * Request holder; orderId stays an int until the parameter map turns it into its decimal
     * string.
     */
    private class DyRequestCancleCarPassingParams{
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "orderId";

        public String employeeId ="";
        public int orderId;

        public void setParams(String Id, int orderId){
            this.employeeId = Id;
            this.orderId = orderId;
        }
    }

    //日志标签
    public static final String TAG = "cancelCarPassing";

    //请求路由 汽车出入 - 取消汽车出入申请
    public static final String ROUTE_VALUE = "carPassing/passing/cancelCarPassing";

    DyRequestCancleCarPassingReturn dyCarPassingApplyReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * 实例化请求并初始化
     * @param ctx
     * @param callback
     * @param employeeId
     * @param orderid
     */
    public DyRequestCancleCarPassing(Context ctx, DyRequestCallback callback, String employeeId, int orderid) {

        // mCtx must be set before excutePost runs, because the login token is loaded through it.
        this.mCtx = ctx;
        this.dyRequestCallback = callback;

        //初始化请求端参数
        DyRequestCancleCarPassingParams dyCarPassingApplyParams = new DyRequestCancleCarPassingParams();

        dyCarPassingApplyParams.setParams(employeeId,orderid);

        //初始化接收端参数
        dyCarPassingApplyReturn = new DyRequestCancleCarPassingReturn();

        //执行请求并获取数据
        excutePost(dyCarPassingApplyParams);

    }

    /**
     * 执行访问
     */
    private void excutePost(DyRequestCancleCarPassingParams dyCarPassingApplyParams){

        // 动态消息
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // time is whole seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same string
        // is sent as time and fed into generateToken, so both must come from this one value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken, time);

        // 访问参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);
        params.put(DyRequestCancleCarPassingParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApplyParams.employeeId);
        // An orderId of 42 is sent as the string "42".
        params.put(DyRequestCancleCarPassingParams.REQUEST_KEY_ORDERID, String.valueOf(dyCarPassingApplyParams.orderId));

        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG,jsonObject.toString());
        if(dyCarPassingApplyReturn != null){
            dyCarPassingApplyReturn.parserData(jsonObject);
        }

        // The raw object goes back to the base class unchanged; the parsed values live only in the
        // reply holder.
        return jsonObject;
    }

    @Override
    public void onFinished(int resultCode) {
        // Success is judged only by return_code being non-null; because it is parsed last, the
        // caller receives the holder only when all four fields were read, and null otherwise.
        if(dyCarPassingApplyReturn.return_code != null)
            dyRequestCallback.onFinished(dyCarPassingApplyReturn);
        else
            dyRequestCallback.onFinished(null);
    }
}
