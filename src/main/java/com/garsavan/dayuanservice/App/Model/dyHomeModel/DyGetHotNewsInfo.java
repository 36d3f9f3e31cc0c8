/*
 * Requests hot news items for an employee, with a count value, and converts the reply's List array
 * into DyGetHotNewsInfoBean objects. Construction does all the work: it keeps the context and
 * callback, creates the empty Return holder, fills a Params object and calls excutePost, which
 * adds the route, a token derived from the stored login token plus the time in seconds, and the
 * two request values. onParserData logs the raw reply and parses it into the holder; onFinished
 * passes the holder to the caller only if its list was created, and null otherwise.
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

public class DyGetHotNewsInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    DyGetHotNewsInfoReturn dyGetHotNewsInfoReturn = null;

    public static final String ROUTE_VALUE = "common/getApiInfo/getHotNewsInfo";
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetHotNewsInfo(Context ctx, DyRequestCallback callback,
                            String employId, String count) {
        mCtx = ctx;
        dyRequestCallback = callback;
        dyGetHotNewsInfoReturn = new DyGetHotNewsInfoReturn();

        DyGetHotNewsInfoParams dyGetHotNewsInfoParams = new DyGetHotNewsInfoParams();
        dyGetHotNewsInfoParams.setParams(employId, count);
        excutePost(dyGetHotNewsInfoParams);
    }

    public void excutePost(DyGetHotNewsInfoParams dyGetHotNewsInfoParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Seconds, not milliseconds: 12345678 ms gives "12345", and this string is used both to
        // build token and as the time field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyGetHotNewsInfoParams.REQUEST_KEY_EMPLOYEE_ID, dyGetHotNewsInfoParams.employId);
        // employId and count go into the map exactly as given; HashMap accepts null values, so
        // nothing here checks them.
        params.put(DyGetHotNewsInfoParams.REQUEST_KEY_COUNT, dyGetHotNewsInfoParams.count);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/",
                params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.d("DyGetHotNewsInfo", jsonObject.toString());

        if (dyGetHotNewsInfoReturn != null) {
            dyGetHotNewsInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errorId) {
        // list is assigned only inside parserData, so null here means parsing never reached that
        // point; an empty List array still yields an empty list and counts as a result.
        if (dyGetHotNewsInfoReturn.list != null) {
            dyRequestCallback.onFinished(dyGetHotNewsInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyGetHotNewsInfoParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_COUNT = "count";

        public String employId;
        public String count;

        public void setParams(String employId, String count) {
            this.employId = employId;
            this.count = count;

        }

    }

    public class DyGetHotNewsInfoReturn {

        public static final String REQUEST_KEY_GET_GOODS_LIST = "List";


        public List<DyGetHotNewsInfoBean> list;


        void parserData(JSONObject jsonObjectjson) throws JSONException {
            // getJSONArray throws JSONException when List is absent or not an array, so list stays
            // null and onFinished reports null.
            JSONArray jsonArray = jsonObjectjson.getJSONArray(REQUEST_KEY_GET_GOODS_LIST);
            // The list is assigned before the loop, so an item that fails part way leaves list
            // holding the items already added, and onFinished still passes that shorter list on.
            list = new ArrayList<DyGetHotNewsInfoBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DyGetHotNewsInfoBean dyGetHotNewsInfoBean = new DyGetHotNewsInfoBean();
                // Every item must carry title, thumbnail_pic_s, date and url; getString turns
                // non-string values such as numbers into text.
                dyGetHotNewsInfoBean.title = jsonArray.getJSONObject(i).getString(DyGetHotNewsInfoBean.REQUEST_TITLE);
                dyGetHotNewsInfoBean.thumbnail_pic_s = jsonArray.getJSONObject(i).getString(DyGetHotNewsInfoBean.REQUEST_THUMBNAIL_PIC_S);
                dyGetHotNewsInfoBean.date = jsonArray.getJSONObject(i).getString(DyGetHotNewsInfoBean.REQUEST_DATE);
                dyGetHotNewsInfoBean.url = jsonArray.getJSONObject(i).getString(DyGetHotNewsInfoBean.REQUEST_URL);
                list.add(dyGetHotNewsInfoBean);
            }
        }
    }

    public static class DyGetHotNewsInfoBean {
        public static final String REQUEST_TITLE = "title";
        public static final String REQUEST_THUMBNAIL_PIC_S = "thumbnail_pic_s";
        public static final String REQUEST_DATE = "date";
        public static final String REQUEST_URL = "url";

        public String title;
        public String thumbnail_pic_s;
        public String date;
        public String url;

    }


}
