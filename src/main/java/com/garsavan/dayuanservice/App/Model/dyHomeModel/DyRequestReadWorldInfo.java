/*
 * Fetches a list of reading items (title, link and picture link) for an employee, with count
 * passed to the server unchanged. Creating the object sends the request: the constructor fills the
 * params, creates the return holder and calls excutePost. excutePost signs the call with the saved
 * login token and a seconds timestamp and posts it with this object as the callback. onParserData
 * logs the reply and builds one DyRequestReadWorldInfoBean per element of the List array.
 * onFinished forwards the holder when that list exists, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestReadWorldInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    static final public String ROUTE_VALUE = "common/getApiInfo/getReadInfo";
    DyRequestReadWorldInfoReturn dyGetHotNewsInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestReadWorldInfo(Context ctx, DyRequestCallback dyRequestCallback, String employId,String count){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        // Created before the params and the request, so onParserData has a holder and onFinished
        // can read its list without a null check.
        dyGetHotNewsInfoReturn = new DyRequestReadWorldInfoReturn();
        DyRequestReadWorldInfoParams dyGetHotNewsInfoParams = new DyRequestReadWorldInfoParams();
        dyGetHotNewsInfoParams.setParams(employId,count);
        excutePost(dyGetHotNewsInfoParams);
    }


    public void excutePost(DyRequestReadWorldInfoParams dyGetHotNewsInfoParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Whole seconds: milliseconds divided by 1000. The same string goes to generateToken and
        // to the time parameter.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);

        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put(dyGetHotNewsInfoParams.REQUEST_KEY_EMPLOYEE_ID,dyGetHotNewsInfoParams.employId);
        // count is sent as the caller's string, with no parsing or range check on this side, so
        // null or "abc" goes out as given.
        params.put(dyGetHotNewsInfoParams.REQUEST_KEY_COUNT,dyGetHotNewsInfoParams.count);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);

    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole raw reply before parsing, so replies that fail to parse are still visible
        // in the log.
        DyLogUtils.d("DyRequestReadWorldInfo",jsonObject.toString());
        if(dyGetHotNewsInfoReturn!=null){
            dyGetHotNewsInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // Only the existence of list decides. An empty array still forwards the holder, and a
        // reply without List gives null.
        if(dyGetHotNewsInfoReturn.list!=null){
            dyRequestCallback.onFinished(dyGetHotNewsInfoReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }

    /**
     * A non-static inner class, created through this request instance. REQUEST_KEY_GET_GOODS_LIST
     * names the reply's List key.
     */
    public class DyRequestReadWorldInfoReturn {
        static final public String REQUEST_KEY_GET_GOODS_LIST = "List";
        public List<DyRequestReadWorldInfoBean> list;

        /**
         * list is assigned before the loop. If an element lacks read_title, read_pic_url or
         * read_url, the JSONException leaves the items built so far; with five entries and the
         * fourth missing read_url, three remain.
         */
        void parserData(JSONObject jsonObject) throws JSONException {

            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_GET_GOODS_LIST);
            list = new ArrayList<DyRequestReadWorldInfoBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyRequestReadWorldInfoBean dyGetHotNewsInfoBean = new DyRequestReadWorldInfoBean();
                dyGetHotNewsInfoBean.title = jsonArray.getJSONObject(i).getString(dyGetHotNewsInfoBean.REQUEST_TITLE);
                dyGetHotNewsInfoBean.thumbnail_pic_s = jsonArray.getJSONObject(i).getString(dyGetHotNewsInfoBean.REQUEST_THUMBNAIL_PIC_S);
                dyGetHotNewsInfoBean.url = jsonArray.getJSONObject(i).getString(dyGetHotNewsInfoBean.REQUEST_URL);
                list.add(dyGetHotNewsInfoBean);
            }

        }
    }

    /**
     * Static, so beans can be passed on apart from the request. title, url and thumbnail_pic_s
     * come from read_title, read_url and read_pic_url respectively.
     */
    public static class DyRequestReadWorldInfoBean {
        static final public String REQUEST_TITLE = "read_title";
        static final public String REQUEST_URL = "read_url";
        static final public String REQUEST_THUMBNAIL_PIC_S = "read_pic_url";
        public String title;
        public String url;
        public String thumbnail_pic_s;
    }


    /**
     * Static holder whose key constants name the request parameters. setParams stores both values
     * exactly as given.
     */
    public static class DyRequestReadWorldInfoParams{
        static final public String REQUEST_KEY_COUNT = "count";
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employId;
        public String count;
        public void setParams(String employId,String count){
            this.employId = employId;
            this.count = count;
        }
    }
}
