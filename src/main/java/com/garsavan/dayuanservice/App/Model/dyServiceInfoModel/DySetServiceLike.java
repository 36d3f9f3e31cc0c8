/*
 * Sends a request that sets a service's like and unlike counts, then reports the server's reply to
 * a DyRequestCallback. The constructor packs the four string arguments into a params holder and
 * posts them at once, so building an instance is what fires the request. onParserData copies
 * return_code and return_msg from the reply into a DySetServiceLikeReturn that it shares with
 * onFinished. onFinished hands that holder to the callback only if return_code was filled, and
 * passes null otherwise.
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

public class DySetServiceLike extends DyNetHttpReqBase implements DyNetHttpReqCallback {

   public static final String ROUTE_VALUE = "innerService/service/setServiceLike";
    public   static final String REQUEST_KEY_RETURN_CODE = "return_code";
    public   static final String REQUEST_KEY_RETURN_MSG = "return_msg";

    /**
     * Created in the constructor before the post, so onParserData has a holder to fill; its
     * return_code doubles as the success flag that onFinished reads.
     */
    DySetServiceLikeReturn dyServiceInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null ;

    public DySetServiceLike(Context Ctx, DyRequestCallback dyRequestCallback,String employee_id,String service_id,String likeCount,String unlikeCount) {
        mCtx = Ctx ;
        this.dyRequestCallback = dyRequestCallback;
        DySetServiceLikeParams mDySetServiceLikeParams = new DySetServiceLikeParams();
        mDySetServiceLikeParams.setParams(employee_id,service_id,likeCount,unlikeCount);
        dyServiceInfoReturn = new DySetServiceLikeReturn();
        excutePost(mDySetServiceLikeParams);
    }

    public class DySetServiceLikeReturn{

        public String return_code = null;
        public String return_msg = null;

        /**
         * getString throws JSONException when a key is missing. return_code is read first, so a
         * reply lacking only return_msg still leaves return_code set, and onFinished passes the
         * holder on with return_msg null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            return_msg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
        }
    }

    private void excutePost(DySetServiceLikeParams mDySetServiceLikeParams) {
        // The same time string goes into generateToken and into the "time" entry, so the token and
        // the sent time stay paired; the value is in milliseconds, so 12345678 ms is sent as
        // "12345678".
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String time = String.valueOf(System.currentTimeMillis());
        token = DyUtility.generateToken(token, time);
        Map<String, String> map = new HashMap<>();

        map.put("route",ROUTE_VALUE);
        map.put("token",token);
        map.put("time",time);
        // Values are sent as given; likeCount and unlikeCount are strings, so no number check or
        // conversion happens here.
        map.put(DySetServiceLikeParams.REQUEST_KEY_EMPLOYEE_ID,mDySetServiceLikeParams.employeeId);
        map.put(DySetServiceLikeParams.REQUEST_KEY_SERVICE_ID,mDySetServiceLikeParams.service_id);
        map.put(DySetServiceLikeParams.REQUEST_KEY_LIKE_COUNT,mDySetServiceLikeParams.likeCount);
        map.put(DySetServiceLikeParams.REQUEST_KEY_UNLIKE_COUNT,mDySetServiceLikeParams.unlikeCount);

        // method 1 = POST
        this.requestWithMethod(RequestMethodTypePost,
                "http://server.example/dy_project/user/",map,this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        DyLogUtils.d("哇哈哈",jsonObject.toString());
        if (dyServiceInfoReturn != null) {
            dyServiceInfoReturn.parserData(jsonObject);
        }
            // The reply is returned unchanged; parsing only fills the holder as a side effect.
            return jsonObject;
    }

    @Override
    public void onFinished(int statusCode) {

        // A null return_code means parsing never reached that key or failed on it, so the callback
        // gets null rather than an empty holder.
        if (dyServiceInfoReturn.return_code!= null){
            dyRequestCallback.onFinished(dyServiceInfoReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    private class DySetServiceLikeParams{


        public final static String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public final static String REQUEST_KEY_SERVICE_ID = "serviceId";
        public final static String REQUEST_KEY_LIKE_COUNT = "likeCount";
        public final static String REQUEST_KEY_UNLIKE_COUNT = "unlikeCount";

        /**
         * employeeId starts as an empty string while the other fields start null, but setParams
         * overwrites all four, even with null.
         */
        public String employeeId = "";
        public String service_id;
        public String likeCount;
        public String unlikeCount;

        public void setParams( String employee_id,String service_id,String likeCount,String unlikeCount){

            this.employeeId = employee_id;
            this.service_id = service_id;
            this.likeCount = likeCount;
            this.unlikeCount = unlikeCount;
        }
    }
}
