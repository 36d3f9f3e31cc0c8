/*
 * Fetches the home-page banner list for an employee and hands it to a DyRequestCallback as a
 * DyBannerReturn. As in the other request classes, the constructor builds the params, creates the
 * return holder and posts at once through excutePost, passing itself as the callback. onParserData
 * logs the reply and fills the holder with the loop time and one DyBannerBean per element of the
 * reply's List array. onFinished forwards the holder when listBanner was created, and null when it
 * was not.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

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

public class DyRequestBanner extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyRequestBanner";
    static final public String ROUTE_VALUE = "innerService/service/getBannersInfo";
    DyBannerReturn dyBannerReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestBanner(Context ctx, DyRequestCallback dyRequestCallback, String id) {
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyBannerParams dyBannerParams = new DyBannerParams();
        dyBannerParams.setParams(id);
        // Created before excutePost so the reply has a holder to fill. onFinished reads listBanner
        // from it without a null check.
        dyBannerReturn = new DyBannerReturn();
        excutePost(dyBannerParams);
    }

    /**
     * Private, so a banner request can only be sent by constructing a new DyRequestBanner.
     */
    private void excutePost(DyBannerParams dyBannerParams) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // A millisecond timestamp, not seconds. It is signed by generateToken and sent as time in
        // the same form.
        String sTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG,"time = "+sTime);
        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put(dyBannerParams.REQUEST_KEY_EMPLOYEE_ID,dyBannerParams.employeeId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);

    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if(dyBannerReturn!=null){
            dyBannerReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // listBanner is set only after LoopTime and List are both read, so a reply missing either
        // gives null. An empty List gives an empty, non-null list, which is still forwarded.
        if (dyBannerReturn.listBanner!=null){
            dyRequestCallback.onFinished(dyBannerReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 轮播图接口的请求参数类
     */
   private class DyBannerParams{
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employeeId = "";
        public void setParams(String id){
            this.employeeId = id;
        }
    }

    /**
     * 轮播图接口的返回内容类
     */
    public class DyBannerReturn{
        public static final String REQUEST_KEY_BANNER_LOOP_TIME="LoopTime";
        public static final String REQUEST_KEY_ARRAY_BANNER="List";
        public String bannerLoopTime;
        public List<DyBannerBean> listBanner;

        /**
         * LoopTime is kept as the raw string. listBanner is assigned before the loop, so if an
         * element lacks any of the five keys, the JSONException leaves the beans built so far. For
         * example, with three entries and the second missing promotion_id, one bean remains.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            bannerLoopTime = jsonObject.getString(REQUEST_KEY_BANNER_LOOP_TIME);
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_BANNER);
            listBanner = new ArrayList<DyBannerBean>();
            // Each element is looked up again for every field. A non-object element makes
            // getJSONObject throw.
            for(int i=0;i<jsonArray.length();i++){
                DyBannerBean dyBannerBean = new DyBannerBean();
                dyBannerBean.bannerId = jsonArray.getJSONObject(i).getString(dyBannerBean.REQUEST_KEY_BANNER_ID);
                dyBannerBean.bannerTitle = jsonArray.getJSONObject(i).getString(dyBannerBean.REQUEST_KEY_BANNER_NAME);
                dyBannerBean.bannerUrl = jsonArray.getJSONObject(i).getString(dyBannerBean.REQUEST_KEY_BANNER_URL);
                dyBannerBean.redirect_url = jsonArray.getJSONObject(i).getString(dyBannerBean.REQUEST_KEY_REDIRECT_URL);
                dyBannerBean.promotion_id = jsonArray.getJSONObject(i).getString(dyBannerBean.REQUEST_KEY_PID);
                listBanner.add(dyBannerBean);
            }
        }
    }

    /**
     * 轮播图接口的bean类
     */
    static public class DyBannerBean{
        static final public String REQUEST_KEY_BANNER_ID = "banner_id";
        static final public String REQUEST_KEY_BANNER_NAME = "banner_name";
        static final public String REQUEST_KEY_BANNER_URL = "banner_url";
        static final public String REQUEST_KEY_REDIRECT_URL = "redirect_url";
        static final public String REQUEST_KEY_PID = "promotion_id";

        public String bannerId;
        public String bannerTitle;
        public String bannerUrl;
        public String redirect_url;
        public String promotion_id;
    }
}
