/*
 * Asks the server for weather data for one employee and hands it back as a DyGetWeatherInfoReturn.
 * Building the object sends the request at once. The constructor fills a params holder, and
 * excutePost signs it with the saved login token and a timestamp, then posts it with this object
 * as the callback. onParserData copies four string fields of the reply into the shared return
 * object. onFinished passes that object on if weather was filled, and null if it was not.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyGetWeatherInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    static final public String ROUTE_VALUE = "common/getApiInfo/getWeatherInfo";
    DyGetWeatherInfoReturn dyGetWeatherInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyGetWeatherInfo(Context ctx, DyRequestCallback dyRequestCallback, String employId){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        // Created before the request is sent. onFinished reads its weather field without a null
        // check, and onParserData skips parsing when this field is null.
        dyGetWeatherInfoReturn = new DyGetWeatherInfoReturn();
        DyGetWeatherInfoParams dyGetWeatherInfoParams = new DyGetWeatherInfoParams();
        dyGetWeatherInfoParams.setParams(employId);
        excutePost(dyGetWeatherInfoParams);
    }

    public void excutePost(DyGetWeatherInfoParams dyGetWeatherInfoParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // The timestamp is in whole seconds: current milliseconds divided by 1000, so
        // 1700000000123 becomes "1700000000". The same string goes into the token check and into
        // the time parameter.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);

        // The stored login token is not sent itself. Only the value generateToken derives from it
        // and sTime goes out under the token key.
        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put(dyGetWeatherInfoParams.REQUEST_KEY_EMPLOYEE_ID,dyGetWeatherInfoParams.employId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);

    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        if(dyGetWeatherInfoReturn!=null){
            dyGetWeatherInfoReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // weather is the first field parserData reads, so it stays null if no reply was parsed or
        // the first lookup threw. errCode is not consulted.
        if(dyGetWeatherInfoReturn.weather!=null){
            dyRequestCallback.onFinished(dyGetWeatherInfoReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 天气信息接口的请求参数类
     */
    public static class DyGetWeatherInfoParams{
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employId;
        public void setParams(String employId){
            this.employId = employId;
        }
    }


    /**
     * 天气信息接口的返回内容类
     */
    public class DyGetWeatherInfoReturn {
        public static final String REQUEST_KEY_TEMPHIGH = "temphigh";
        public static final String REQUEST_KEY_TEMPLOW = "templow";
        public static final String REQUEST_KEY_PM = "pm25";
        public static final String REQUEST_KEY_WEATHER = "weather";

        public String weather;
        public String temphigh;
        public String templow;
        public String pm25;

        /**
         * getString throws JSONException when its key is missing. A reply without weather
         * therefore leaves all four fields null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            weather = jsonObject.getString(REQUEST_KEY_WEATHER);
            temphigh = jsonObject.getString(REQUEST_KEY_TEMPHIGH);
            templow = jsonObject.getString(REQUEST_KEY_TEMPLOW);
            pm25 = jsonObject.getString(REQUEST_KEY_PM);
        }
    }
}
