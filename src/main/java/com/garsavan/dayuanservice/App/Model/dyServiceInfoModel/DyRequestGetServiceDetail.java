/*
 * Fetches the detail record of one service for an employee with an authenticated POST and flattens
 * the reply into a single holder of string fields. The constructor records the context and
 * callback, packs employeeId and service_id into a params object, creates the holder and sends the
 * request at once. When the reply arrives, onParserData copies return_code and the fields of the
 * nested result object into the holder. onFinished then passes the holder, or null if no
 * return_code was read, to the callback. The reply key names are outer-class constants that the
 * holder shares.
 */
package com.garsavan.dayuanservice.App.Model.dyServiceInfoModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetServiceDetail extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE = "innerService/service/getServiceDetail";
    /**
     * A non-static inner holder, so it is created from this instance in the constructor;
     * onFinished dereferences it without a null check.
     */
    DyRequestServiceCommonReturn dyServiceInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public DyRequestGetServiceDetail(Context ctx, DyRequestCallback dyRequestCallback, String employeeId, String service_id) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestServiceCommonParams dyServiceInfoParams = new DyRequestServiceCommonParams();
        dyServiceInfoParams.setParams(employeeId,service_id);
        dyServiceInfoReturn = new DyRequestServiceCommonReturn();
        excutePost(dyServiceInfoParams);
    }

    private void excutePost(DyRequestServiceCommonParams dyServiceInfoParams) {
        String loginTocken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String sTime = String.valueOf(System.currentTimeMillis());
        // sTime feeds both the token and the time parameter, so the two always match.
        String tocken = DyUtility.generateToken(loginTocken, sTime);
        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("route",ROUTE_VALUE);
        paramMap.put("token",tocken);
        paramMap.put("time",sTime);
        paramMap.put(DyRequestServiceCommonParams.REQUEST_KEY_EMPLOYEE_ID,dyServiceInfoParams.employeeId);
        // The request key here is serviceId, while the reply carries the same id under service_id;
        // both constants are named REQUEST_KEY_SERVICE_ID in different classes.
        paramMap.put(DyRequestServiceCommonParams.REQUEST_KEY_SERVICE_ID,dyServiceInfoParams.service_id);
        super.requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",paramMap,this);
    }


    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        DyLogUtils.d("哇哈哈",obj.toString());
        if(dyServiceInfoReturn != null) {
            dyServiceInfoReturn.parserData(obj);

        }
        return obj;
    }


    @Override
    public void onFinished(int status) {
        if(dyServiceInfoReturn.return_code != null) {
            dyRequestCallback.onFinished(dyServiceInfoReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }


    public static final String REQUEST_KEY_RETURN_CODE = "return_code";
    public static final String REQUEST_KEY_SERVICE_TITLE = "service_title";
    public static final String REQUEST_KEY_SERVICE_CONTENTS = "service_contents";
    public static final String REQUEST_KEY_SERVICE_LOCATION = "service_location";
    public static final String REQUEST_KEY_SERVICE_TELEPHONE = "service_telephone";
    public static final String REQUEST_KEY_LOGO_URL = "logo_url";
    public static final String REQUEST_KEY_SERVICE_ZAN = "like_count";
    public static final String REQUEST_KEY_SERVICE_DOWN = "unlike_count";
    public static final String REQUEST_KEY_IMAGE1 = "service_detail_img1";
    public static final String REQUEST_KEY_IMAGE2 = "service_detail_img2";
    public static final String REQUEST_KEY_IMAGE3= "service_detail_img3";
    public static final String REQUEST_KEY_IMAGE4 = "service_detail_img4";
    public static final String REQUEST_KEY_IMAGE5 = "service_detail_img5";
    public static final String REQUEST_KEY_LIKE_TOTAL = "like_total";
    public static final String REQUEST_KEY_UNLIKE_TOTAL = "unlike_total";
    public static final String REQUEST_KEY_SERVICE_PRICE = "service_price";
    public static final String REQUEST_KEY_TEXT_TIME = "service_time";
    public static final String REQUEST_KEY_SERVICE_ID = "service_id";
    /**
     * The name of the nested object that holds every detail field; all reply keys other than
     * return_code are looked up inside it.
     */
    public static final String REQUEST_KEY_RESULT = "result";

    public class DyRequestServiceCommonReturn{

        /**
         * service_zan and service_down are filled from like_count and unlike_count, while
         * like_total and unlike_total come from keys of their own.
         */
        public String serviceId,serviceTitle,serviceContents,serviceLocation,serviceTelephone,logoUrl,service_zan,service_down
                ,image1,image2,image3,image4,image5,like_total,unlike_total,service_price,text_time,return_code;
        /**
         * return_code comes from the top level and is set before result is read. If the reply
         * lacks result or any of its seventeen keys, the method throws with return_code already
         * assigned and the fields after the failing key left null.
         */
        void parserData(JSONObject obj) throws JSONException{
            return_code = obj.getString(REQUEST_KEY_RETURN_CODE);
            JSONObject jsonObject = obj.getJSONObject(REQUEST_KEY_RESULT);
            serviceId = jsonObject.getString(REQUEST_KEY_SERVICE_ID);
            serviceTitle = jsonObject.getString(REQUEST_KEY_SERVICE_TITLE);
            serviceContents = jsonObject.getString(REQUEST_KEY_SERVICE_CONTENTS);
            serviceLocation = jsonObject.getString(REQUEST_KEY_SERVICE_LOCATION);
            serviceTelephone = jsonObject.getString(REQUEST_KEY_SERVICE_TELEPHONE);
            logoUrl = jsonObject.getString(REQUEST_KEY_LOGO_URL);
            service_zan = jsonObject.getString(REQUEST_KEY_SERVICE_ZAN);
            service_down = jsonObject.getString(REQUEST_KEY_SERVICE_DOWN);
            image1 = jsonObject.getString(REQUEST_KEY_IMAGE1);
            image2 = jsonObject.getString(REQUEST_KEY_IMAGE2);
            image3 = jsonObject.getString(REQUEST_KEY_IMAGE3);
            image4 = jsonObject.getString(REQUEST_KEY_IMAGE4);
            image5 = jsonObject.getString(REQUEST_KEY_IMAGE5);
            like_total = jsonObject.getString(REQUEST_KEY_LIKE_TOTAL);
            unlike_total = jsonObject.getString(REQUEST_KEY_UNLIKE_TOTAL);
            service_price = jsonObject.getString(REQUEST_KEY_SERVICE_PRICE);
            text_time = jsonObject.getString(REQUEST_KEY_TEXT_TIME);
        }
    }


    private class DyRequestServiceCommonParams{

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employeeId = "";
        public static final String REQUEST_KEY_SERVICE_ID = "serviceId";
        public String service_id;
        public void setParams(String employeeId,String service_id){
            this.employeeId = employeeId;
            this.service_id = service_id;
        }

    }
}
