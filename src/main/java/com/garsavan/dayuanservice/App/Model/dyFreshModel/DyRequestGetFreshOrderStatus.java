/*
 * Asks the server for an order's payment status and passes the parsed reply to the caller. The
 * constructor posts immediately with itself as the callback, onParserData fills the shared result
 * holder, and onFinished sends that holder or null depending on whether return_msg was read.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetFreshOrderStatus extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/getOrderPayStatus";
    DyRequestGetFreshOrderStatusRetrun dyGetOrderStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestGetFreshOrderStatus(Context ctx,DyRequestCallback requestCallback,String employeeId,String shopId,String orderId) {
        mCtx = ctx;
        this.dyRequestCallback = requestCallback;
        // The result holder must exist before the reply arrives; it is created before the post,
        // which is the constructor's last step.
        dyGetOrderStatusRetrun = new DyRequestGetFreshOrderStatusRetrun();
        DyRequestGetFreshOrderStatusParams dyGetOrderStatusParams = new DyRequestGetFreshOrderStatusParams();
        dyGetOrderStatusParams.setParams(employeeId,shopId,orderId);
        excutePost(dyGetOrderStatusParams);
    }

    private void excutePost(DyRequestGetFreshOrderStatusParams dyGetOrderStatusParams)
    {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Seconds since the epoch; the same string both feeds generateToken and is sent as "time".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        token = DyUtility.generateToken(token,sTime);
        Map<String,String> map = new HashMap<String, String>();
        map.put("route",ROUTE_VALUE);
        map.put("token",token);
        map.put("time",sTime);
        map.put(DyRequestGetFreshOrderStatusParams.REQUEST_KEY_EMPLOYEE_ID,dyGetOrderStatusParams.employeeId);
        map.put(DyRequestGetFreshOrderStatusParams.REQUEST_KEY_SHOP_ID,dyGetOrderStatusParams.shopId);
        map.put(DyRequestGetFreshOrderStatusParams.REQUEST_KEY_ORDER_ID,dyGetOrderStatusParams.orderId);
        this.requestWithMethod(RequestMethodTypePost,"http://api.example/project/user/",map,this);
    }


    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        if(dyGetOrderStatusRetrun != null){
            dyGetOrderStatusRetrun.parserData(response);
        }
        return response;
    }

    @Override
    public void onFinished(int errCode) {
        // Success is judged only by returnMsg; the holder is still passed when status is false, so
        // the caller has to check status itself.
        if(dyGetOrderStatusRetrun.returnMsg != null)
        {
            dyRequestCallback.onFinished(dyGetOrderStatusRetrun);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }

    private class DyRequestGetFreshOrderStatusParams
    {
        public static final String REQUEST_KEY_EMPLOYEE_ID= "employeeId";
        public static final String REQUEST_KEY_SHOP_ID = "shopId";
        public static final String REQUEST_KEY_ORDER_ID= "orderId";
        public String employeeId;
        public String shopId;
        public String orderId;

        public void setParams(String employeeId, String shopId, String orderId){
            this.employeeId = employeeId;
            this.shopId = shopId;
            this.orderId = orderId;
        }
    }

    public class DyRequestGetFreshOrderStatusRetrun{
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public boolean status ;
        public String returnMsg;
        public String employeeId;

        /**
         * Reads in order: if "success" is missing nothing is set and the caller gets null; if only
         * "return_msg" is missing, status is set but returnMsg stays null, so the caller still
         * gets null; if only "employee_id" is missing, returnMsg is already set and the holder is
         * passed with employeeId null.
         */
        void parserData (JSONObject response) throws JSONException {
            status = response.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = response.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = response.getString(REQUEST_KEY_EMPLOYEE_ID);

        }

    }

}
