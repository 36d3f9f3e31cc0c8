/*
 * Posts the getCarPoolingAddress route with an employee id and an area, and hands the parsed
 * address list to a DyRequestCallback. The constructor stores the context and callback, packs eid
 * and area into a params object, creates an empty result holder and sends the request at once,
 * passing itself as the network callback. onParserData fills the holder from the JSON response.
 * onFinished passes the holder to the caller's callback when its list was built, or null
 * otherwise. One instance serves one request, and nothing here sends it again.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPoolingModel;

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

public class DyRequestCarPoolingAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String TAG = "DyRequestCarPoolingAddress";
    public static final String ROUTE_VALUE = "carPooling/pooling/getCarPoolingAddress";

    /**
     * Result holder shared by two methods: onParserData fills it and onFinished reads it.
     * onFinished dereferences it without a null check, so it must already exist when that method
     * runs.
     */
    DyCarPoolingAddressReturn dyCarPoolingAddressReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public DyRequestCarPoolingAddress(Context context, DyRequestCallback dyRequestCallback, String eid, String area)
    {
        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;

        DyCarPoolingAddressParams dyCarPoolingAddressParams = new DyCarPoolingAddressParams();
        dyCarPoolingAddressParams.setParams(eid, area);
        // Created before excutePost because the request started there reports back to this object,
        // and the holder has to exist by then.
        dyCarPoolingAddressReturn = new DyCarPoolingAddressReturn();
        // The request goes out from inside the constructor, so building an instance is enough to
        // start it.
        excutePost(dyCarPoolingAddressParams);
    }

    private class DyCarPoolingAddressParams
    {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_CARPOOLING_AREA = "carpoolingArea";

        /**
         * Starts as an empty string, but setParams overwrites it with whatever eid is passed,
         * including null.
         */
        public String employeeId = "";
        public String carpoolingArea;

        public void setParams(String eid, String area)
        {
            employeeId = eid;
            carpoolingArea = area;
        }
    }

    public class DyCarPoolingAddressReturn
    {
        public static final String REQUEST_KEY_ARRAY_CARPOOLING_ADDRESS = "List";

        public List<DyCarPoolingAddressBean> listCarPoolingAddress;

        void parserData(JSONObject jsonObject) throws JSONException
        {
            // getJSONArray throws JSONException when "List" is missing or is not an array. That
            // happens before the list field is assigned, so listCarPoolingAddress stays null and
            // onFinished reports null.
            JSONArray jsonArray = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_CARPOOLING_ADDRESS);
            listCarPoolingAddress = new ArrayList<>();

            // Each array element becomes one bean, in array order, and an empty array gives an
            // empty, non-null list. Example:
            // [{"carpooling_place":"A","carpooling_mile":"3","carpooling_price":"10"}] yields one
            // bean holding "A", "3" and "10".
            for(int i = 0;i<jsonArray.length();i++)
            {
                DyCarPoolingAddressBean dyCarPoolingAddressBean = new DyCarPoolingAddressBean();
                // getString throws when an element lacks a key. The list is already assigned at
                // that point, so it keeps the beans read before the failing element.
                dyCarPoolingAddressBean.carpoolingPlace = jsonArray.getJSONObject(i).getString(DyCarPoolingAddressBean.REQUEST_KEY_CARPOOLING_PLACE);
                dyCarPoolingAddressBean.carpoolingMile = jsonArray.getJSONObject(i).getString(DyCarPoolingAddressBean.REQUEST_KEY_CARPOOLING_MILE);
                dyCarPoolingAddressBean.carpoolingPrice = jsonArray.getJSONObject(i).getString(DyCarPoolingAddressBean.REQUEST_KEY_CARPOOLING_PRICE);
                listCarPoolingAddress.add(dyCarPoolingAddressBean);
            }

        }
    }

    /**
     * Static nested, so beans can be created and held without an enclosing request object. Every
     * value is kept as a string.
     */
    public static class DyCarPoolingAddressBean
    {
        public static final String REQUEST_KEY_CARPOOLING_PLACE = "carpooling_place";
        public static final String REQUEST_KEY_CARPOOLING_MILE = "carpooling_mile";
        public static final String REQUEST_KEY_CARPOOLING_PRICE = "carpooling_price";

        public String carpoolingPlace;
        public String carpoolingMile;
        public String carpoolingPrice;
    }

    private void excutePost(DyCarPoolingAddressParams dyCarPoolingAddressParams)
    {
        Map<String, String> requestParams = new HashMap<>();
        // The stored login token is combined with the same time string that is sent in the "time"
        // field, so the two sent values refer to one instant.
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds since the epoch, written as a decimal string.
        String time = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + time);
        String tokenGen = DyUtility.generateToken(token, time);
        requestParams.put("route", ROUTE_VALUE);
        requestParams.put("token", tokenGen);
        requestParams.put("time", time);
        requestParams.put(DyCarPoolingAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPoolingAddressParams.employeeId);
        requestParams.put(DyCarPoolingAddressParams.REQUEST_KEY_CARPOOLING_AREA, dyCarPoolingAddressParams.carpoolingArea);

        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", requestParams, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException{
        Log.i(TAG, "parserData: 返回参数：" + response.toString());
        if(dyCarPoolingAddressReturn != null){
            dyCarPoolingAddressReturn.parserData(response);
        }

        return response;
    }

    @Override
    public void onFinished(int code) {

        // The caller gets the holder only if parserData got as far as assigning the list. An empty
        // list still counts as a result here.
        if(dyCarPoolingAddressReturn.listCarPoolingAddress!= null){
            dyRequestCallback.onFinished(dyCarPoolingAddressReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }
}
