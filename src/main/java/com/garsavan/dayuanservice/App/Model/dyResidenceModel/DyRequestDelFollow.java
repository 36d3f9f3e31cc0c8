/*
 * Cancels a follow application and returns the server's reply to the caller, using the same
 * construct-then-post flow as the other cancel requests. The id passed as outId to the constructor
 * is stored as followId and sent under the followId key. The time is sent in seconds. The caller
 * receives the reply holder only when return_msg was parsed, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyResidenceModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 撤销随员申请
 */

public class DyRequestDelFollow extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE = "flowManagement/flow/cancelRegisterFollowApply";
    public static final String TAG = "DyRequestDelOut";

    /**
     * Created in the constructor, before the request is sent.
     */
    DyRequestDelFollowRetrun dyDelGoodsOrderRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestDelFollow(Context ctx, DyRequestCallback dyRequestCallback,String employee_id, String outId) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        dyDelGoodsOrderRetrun = new DyRequestDelFollowRetrun();
        DyRequestDelFollowParams dyDelGoodsOrderParams = new DyRequestDelFollowParams();
        // The second constructor argument, named outId, is stored here as followId.
        dyDelGoodsOrderParams.setParams(employee_id,outId);
        excutePost(dyDelGoodsOrderParams);

    }

    private void excutePost(DyRequestDelFollowParams dyDelGoodsOrderParams) {

        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Integer division by 1000 gives whole seconds. For example, 9999 ms gives "9", which is
        // used for both the token and the time field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        String token = DyUtility.generateToken(loginToken, sTime);

        // 设置post的对应入参
        Map<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("route", ROUTE_VALUE);
        paramHashMap.put("token", token);
        paramHashMap.put("time", sTime);
        paramHashMap.put(DyRequestDelFollowParams.REQUEST_KEY_EMPLOYEE_ID, dyDelGoodsOrderParams.employeeId);
        // The constant REQUEST_KEY_BORROW_ID holds "followId", so the id goes out under that key.
        paramHashMap.put(DyRequestDelFollowParams.REQUEST_KEY_BORROW_ID, dyDelGoodsOrderParams.followId);
        // 1: POST
        requestWithMethod(RequestMethodTypePost, "http://api-host.example/dy_project/user/", paramHashMap, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG,"parserData: 返回参数："+jsonObject.toString());
        if (null != dyDelGoodsOrderRetrun) {
            dyDelGoodsOrderRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorCode) {
        // A non-null returnMsg is enough to pass the holder on, even if employee_id or return_code
        // were missing and so left null. errorCode is not consulted.
        if( null != dyDelGoodsOrderRetrun.returnMsg) {
            dyRequestCallback.onFinished(dyDelGoodsOrderRetrun);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestDelFollowRetrun {

        public final static String REQUEST_KEY_SUCCESS = "success";
        public final static String REQUEST_KEY_RETURN_MSG = "return_msg";
        public final static String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public final static String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        /**
         * Each getter throws on a missing key, so parsing stops at the first absent field and the
         * fields after it keep their previous values.
         */
        void parserData(JSONObject jObject) throws JSONException {
            status = jObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    /**
     * Holds the employee id and follow id until excutePost copies them into the post map.
     */
    private class DyRequestDelFollowParams {

        public final static String REQUEST_KEY_BORROW_ID = "followId";
        public final static String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        public String followId;
        public String employeeId;

        public void setParams(String eId, String followId) {
            this.employeeId = eId;
            this.followId = followId;
        }
    }
}
