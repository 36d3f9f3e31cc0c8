/*
 * Fetches the news list for an employee and returns it to a DyRequestCallback as a DyNewsReturn.
 * The constructor stores the context and callback, builds the params, creates the return holder
 * and then calls excutePost, so each instance sends exactly one request. excutePost signs the call
 * with the saved login token and a millisecond timestamp and posts it with this object as the
 * callback. onParserData logs the reply and turns its List array into DyNewsBean objects.
 * onFinished forwards the holder if that list exists, and null if it does not.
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

public class DyRequestNews extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyRequestNews";
    static final public String ROUTE_VALUE = "innerService/service/getNewsInfo";
    DyNewsReturn dyNewsReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestNews(Context ctx, DyRequestCallback dyRequestCallback, String id) {
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyNewsParams dyNewsParams = new DyNewsParams();
        dyNewsParams.setParams(id);

        // Must be set before excutePost, since onFinished reads listNews from it with no null
        // check.
        dyNewsReturn = new DyNewsReturn();
        excutePost(dyNewsParams);
    }

    /**
     * Private, so the only way to send this request is to construct a new DyRequestNews.
     */
    private void excutePost(DyNewsParams dyNewsParams) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // A millisecond timestamp, used both for generateToken and as the time parameter.
        String sTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG,"time = "+sTime);
        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put(dyNewsParams.REQUEST_KEY_EMPLOYEE_ID,dyNewsParams.employeeId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);

    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if(dyNewsReturn!=null){
            dyNewsReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // Only the presence of listNews matters. A reply with an empty List still forwards the
        // holder with zero items, while a reply lacking List gives null.
        if (dyNewsReturn.listNews!=null){
            dyRequestCallback.onFinished(dyNewsReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 新闻接口的请求类
     */
   private class DyNewsParams{
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employeeId = "";
        public void setParams(String id){
            this.employeeId = id;
        }
    }

    /**
     * 新闻接口的返回内容类
     */
    public class DyNewsReturn{
        public static final String REQUEST_KEY_ARRAY_NEWS="List";
        public List<DyNewsBean> listNews;

        /**
         * listNews is replaced with a new list before the loop. If an element lacks news_id,
         * news_title or news_url, the JSONException keeps the beans already added. For example,
         * two of four entries survive if the third is missing news_url.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_NEWS);
            listNews = new ArrayList<DyNewsBean>();
            for(int i=0;i<jsonArray.length();i++){
                DyNewsBean dyNewsBean = new DyNewsBean();
                dyNewsBean.newsId = jsonArray.getJSONObject(i).getString(dyNewsBean.REQUEST_KEY_NEWS_ID);
                dyNewsBean.newsTitle = jsonArray.getJSONObject(i).getString(dyNewsBean.REQUEST_KEY_NEWS_NAME);
                dyNewsBean.newsUrl = jsonArray.getJSONObject(i).getString(dyNewsBean.REQUEST_KEY_NEWS_URL);
                listNews.add(dyNewsBean);
            }
        }
    }

    /**
     * 新闻接口的bean类
     */
    static public class DyNewsBean{
        static final public String REQUEST_KEY_NEWS_ID = "news_id";
        static final public String REQUEST_KEY_NEWS_NAME = "news_title";
        static final public String REQUEST_KEY_NEWS_URL = "news_url";

        public String newsId;
        public String newsTitle;
        public String newsUrl;
    }
}
