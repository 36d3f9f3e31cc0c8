/*
 * Asks for the service types available to an employee with an authenticated POST that carries only
 * employeeId, and parses the reply into type beans. The constructor creates the reply holder and
 * then sends the request at once. onParserData fills the holder, and onFinished reports it, or
 * null if return_code was never read, to the DyRequestCallback. Each DyServiceInfoTypeBean pairs a
 * type_id with its service_type text.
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

public class DyRequestServiceInfoType extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String ROUTE_VALUE = "innerService/service/getServiceType";
    DyServiceInfoTypeReturn dyServiceInfoTypeReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public DyRequestServiceInfoType(Context ctx, DyRequestCallback dyRequestCallback, String employeeId) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyServiceInfoTypeParams dyServiceInfoTypeParams = new DyServiceInfoTypeParams();
        dyServiceInfoTypeParams.setParams(employeeId);
        // The holder must exist before the send, since onFinished dereferences it without a check.
        dyServiceInfoTypeReturn = new DyServiceInfoTypeReturn();
        excutePost(dyServiceInfoTypeParams);
    }

    private void excutePost(DyServiceInfoTypeParams dyServiceInfoTypeParams) {
        // The token comes from the stored login token and sTime, and the same sTime is sent as the
        // time parameter.
        String loginTocken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String sTime = String.valueOf(System.currentTimeMillis());
        String tocken = DyUtility.generateToken(loginTocken, sTime);
        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("route",ROUTE_VALUE);
        paramMap.put("token",tocken);
        paramMap.put("time",sTime);
        paramMap.put(DyServiceInfoTypeParams.REQUEST_KEY_EMPLOYEE_ID,dyServiceInfoTypeParams.employeeId);
        super.requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",paramMap,this);
    }


    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        if(dyServiceInfoTypeReturn != null) {
            dyServiceInfoTypeReturn.parserData(obj);
        }
        return obj;
    }


    @Override
    public void onFinished(int status) {
        if(dyServiceInfoTypeReturn.return_code != null) {
            dyRequestCallback.onFinished(dyServiceInfoTypeReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }


    public class DyServiceInfoTypeReturn{

        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_SERVICE_TYPE = "List";
        public String return_code;
        public List<DyServiceInfoTypeBean> listServiceInfoType;
        /**
         * Reads return_code, then makes one bean per List element, in array order. For example, a
         * List with two objects that each have type_id and service_type gives two beans. A missing
         * key throws after return_code is set, leaving the list partly filled.
         */
        void parserData(JSONObject obj) throws JSONException{
            return_code = obj.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray array = obj.getJSONArray(REQUEST_KEY_ARRAY_SERVICE_TYPE);
            listServiceInfoType = new ArrayList<DyServiceInfoTypeBean>();
            for(int i=0;i< array.length();i++){
                DyServiceInfoTypeBean dyServiceInfoTypeBean = new DyServiceInfoTypeBean();
                dyServiceInfoTypeBean.typeId = array.getJSONObject(i).getString(DyServiceInfoTypeBean.REQUEST_KEY_TYPE_ID);
                dyServiceInfoTypeBean.serviceType = array.getJSONObject(i).getString(DyServiceInfoTypeBean.REQUEST_KEY_SERVICE_TYPE);
                listServiceInfoType.add(dyServiceInfoTypeBean);
            }
        }

    }
    public static class DyServiceInfoTypeBean{

        public static final String REQUEST_KEY_TYPE_ID = "type_id";
        public static final String REQUEST_KEY_SERVICE_TYPE = "service_type";
        public String typeId,serviceType;
    }

    private class DyServiceInfoTypeParams{

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        /**
         * The empty default is always replaced in setParams, even by a null argument.
         */
        public String employeeId = "";
        public void setParams(String employeeId){
            this.employeeId = employeeId;
        }

    }
}
