/*
 * Requests the services matching a serviceType and an index for an employee through an
 * authenticated POST, and turns the reply's List array into beans. The constructor stores the
 * context and callback, fills a params object with the three inputs, creates the empty holder and
 * sends the request at once. onParserData fills DyServiceInfoReturn from the reply, and onFinished
 * hands that holder, or null if no return_code was parsed, to the callback. Each DyServiceInfoBean
 * carries six string fields of one service.
 */
package com.garsavan.dayuanservice.App.Model.dyServiceInfoModel;

import android.content.Context;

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

public class DyRequestServiceInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String ROUTE_VALUE = "innerService/service/getServiceInfo";
    DyServiceInfoReturn dyServiceInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public DyRequestServiceInfo(Context ctx,DyRequestCallback dyRequestCallback,String employeeId,String serviceType,int index) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyServiceInfoParams dyServiceInfoParams = new DyServiceInfoParams();
        dyServiceInfoParams.setParams(employeeId,serviceType,index);
        // Created before the request is sent, because onFinished reads its return_code without a
        // null check.
        dyServiceInfoReturn = new DyServiceInfoReturn();
        excutePost(dyServiceInfoParams);
    }

    private void excutePost(DyServiceInfoParams dyServiceInfoParams) {
        String loginTocken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String sTime = String.valueOf(System.currentTimeMillis());
        // One sTime value serves both the token and the time parameter.
        String tocken = DyUtility.generateToken(loginTocken, sTime);
        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("route",ROUTE_VALUE);
        paramMap.put("token",tocken);
        paramMap.put("time",sTime);
        paramMap.put(DyServiceInfoParams.REQUEST_KEY_EMPLOYEE_ID,dyServiceInfoParams.employeeId);
        paramMap.put(DyServiceInfoParams.REQUEST_KEY_SERVICE_TYPE,dyServiceInfoParams.serviceType);
        // index is sent as decimal text, so 3 becomes "3"; employeeId and serviceType above are
        // put as given.
        paramMap.put(DyServiceInfoParams.REQUEST_KEY_INDEX,String.valueOf(dyServiceInfoParams.index));
        super.requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",paramMap,this);
    }


    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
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


    public class DyServiceInfoReturn{

        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_SERVICE_INFO = "List";
        public String return_code;
        public List<DyServiceInfoBean> listServiceInfo;
        /**
         * Reads return_code, then builds a new list from List with one bean per element. An empty
         * List gives an empty, non-null list. The list is assigned before the loop, so a missing
         * key in a later element throws and leaves it holding only the earlier beans, with
         * return_code already set.
         */
        void parserData(JSONObject obj) throws JSONException{
            return_code = obj.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray array = obj.getJSONArray(REQUEST_KEY_ARRAY_SERVICE_INFO);
            listServiceInfo = new ArrayList<DyServiceInfoBean>();
            for(int i=0;i< array.length();i++){
                DyServiceInfoBean dyServiceInfoBean = new DyServiceInfoBean();
                dyServiceInfoBean.serviceId = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_SERVICE_ID);
                dyServiceInfoBean.serviceTitle = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_SERVICE_TITLE);
                dyServiceInfoBean.serviceContents = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_SERVICE_CONTENTS);
                dyServiceInfoBean.serviceLocation = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_SERVICE_LOCATION);
                dyServiceInfoBean.serviceTelephone = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_SERVICE_TELEPHONE);
                dyServiceInfoBean.logoUrl = array.getJSONObject(i).getString(DyServiceInfoBean.REQUEST_KEY_LOGO_URL);
                listServiceInfo.add(dyServiceInfoBean);
            }
        }

    }
    /**
     * Static nested, so a bean can be created or kept without an enclosing request instance.
     */
    public static class DyServiceInfoBean{

        public static final String REQUEST_KEY_SERVICE_ID = "service_id";
        public static final String REQUEST_KEY_SERVICE_TITLE = "service_title";
        public static final String REQUEST_KEY_SERVICE_CONTENTS = "service_contents";
        public static final String REQUEST_KEY_SERVICE_LOCATION = "service_location";
        public static final String REQUEST_KEY_SERVICE_TELEPHONE = "service_telephone";
        public static final String REQUEST_KEY_LOGO_URL = "logo_url";

        public String serviceId,serviceTitle,serviceContents,serviceLocation,serviceTelephone,logoUrl;
    }

    private class DyServiceInfoParams{

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public String employeeId = "";
        public static final String REQUEST_KEY_SERVICE_TYPE = "serviceType";
        public String serviceType;
        public static final String REQUEST_KEY_INDEX = "index";
        public int index;
        public void setParams(String employeeId,String serviceType,int index){
            this.employeeId = employeeId;
            this.serviceType = serviceType;
            this.index = index;
        }

    }
}
