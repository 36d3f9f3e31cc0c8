/*
 * Fetches the registration-follow records for an employee and a form name, each with its approval
 * steps, and hands the parsed list to a DyRequestCallback. The constructor fills a params object,
 * creates the empty return object and posts at once. onParserData parses the response into
 * DyRequestFamilyListReturn, and onFinished forwards that object, or null while return_code is
 * unset. Parsing builds one DyRequestFamilyListBean per element of the List array and, inside each
 * one, one DyRequestBorrowStatustBean per element of its follow_status array.
 */
package com.garsavan.dayuanservice.App.Model.dyResidenceModel;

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

public class DyRequestFamilyList extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE="flowManagement/flow/getRegisterFollowList";
    DyRequestFamilyListReturn dyRequestFamilyListReturn =null;
    DyRequestCallback dyRequestCallback=null;
    Context mCtx=null;
    public DyRequestFamilyList(Context ctx, DyRequestCallback cb, String id, String formName)
    {
        mCtx=ctx;
        dyRequestCallback=cb;
        DyRequestFamilyListParams dyCarPassingApplyListParams=new DyRequestFamilyListParams();
        dyCarPassingApplyListParams.setParams(id,formName);
        // Created before excutePost so onParserData has an object to fill; onFinished reads it
        // without a null check.
        dyRequestFamilyListReturn =new DyRequestFamilyListReturn();
        excutePost(dyCarPassingApplyListParams);
    }
    private class DyRequestFamilyListParams{
        public String employeeId="";
        public String formName;
        final public static String REQUEST_KEY_EMPLOYEE_ID="employeeId";
        final public static String REQUEST_KEY_FORMNAME="formName";
        public void setParams(String id,String formName)
        {
            this.employeeId=id;
            this.formName=formName;
        }
    }

    private void excutePost(DyRequestFamilyListParams dyCarPassingApplyListParams){
        String ownerLoginToken= DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Time here is in whole seconds, so 1700000000123 ms becomes "1700000000". The same string
        // is passed to generateToken and sent as time.
        String sTime= String.valueOf(System.currentTimeMillis()/1000);
        String token=DyUtility.generateToken(ownerLoginToken,sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestFamilyListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingApplyListParams.employeeId);
        // String.valueOf turns a null formName into the text "null", so this key never holds a
        // null value. employeeId is put as it is and may be null.
        params.put(DyRequestFamilyListParams.REQUEST_KEY_FORMNAME, String.valueOf(dyCarPassingApplyListParams.formName));
        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);

    }

    /**
     * Logs the response and parses it into the return object.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException
    {
        DyLogUtils.i("审批结果:",jsonObject.toString());
        if(dyRequestFamilyListReturn !=null)
        {
            dyRequestFamilyListReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    /**
     * Hands the parsed result to the callback, or null if no return code was parsed.
     */
    @Override
    public void onFinished(int result) {
        // parserData reads return_code first, so it can be non-null even when a later array lookup
        // threw. The callback then receives an object whose listCarPassingApply is null, or holds
        // only the records parsed before the failure.
        if(this.dyRequestFamilyListReturn.return_code!=null)
        {
            dyRequestCallback.onFinished(dyRequestFamilyListReturn);
        }
        else
        {
            dyRequestCallback.onFinished(null);
        }
    }
    /**
     * listCarPassingApply is rebuilt on every parse. sBeanList is replaced for each record, so
     * afterwards it points only to the last record's steps; when List is empty it keeps its
     * earlier value, which is null on the first parse.
     */
    public class DyRequestFamilyListReturn {
        public String return_code;
        public List<DyRequestFamilyListBean> listCarPassingApply;
        public List<DyRequestBorrowStatustBean> sBeanList;
        final public static String REQUEST_KEY_RETURN_CODE="return_code";
        final public static String REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST="List";
        void parserData(JSONObject jsonObject) throws JSONException{
            this.return_code=jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            // A missing List key, or a value that is not an array, throws JSONException; an empty
            // array gives an empty list.
            JSONArray jsonArray=jsonObject.getJSONArray(REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST);
            listCarPassingApply=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                DyRequestFamilyListBean dyCarPassingApplyListBean=new DyRequestFamilyListBean();
                // The key constants are read through the bean instance. getString turns a numeric
                // follow_id such as 7 into "7".
                dyCarPassingApplyListBean.employee_name=jsonArray.getJSONObject(i).getString(dyCarPassingApplyListBean.REQUEST_KEY_ENAME);
                dyCarPassingApplyListBean.date_added_c=jsonArray.getJSONObject(i).getString(dyCarPassingApplyListBean.REQUEST_KEY_DATE);
                dyCarPassingApplyListBean.follow_id=jsonArray.getJSONObject(i).getString(dyCarPassingApplyListBean.REQUEST_KEY_ID);
                // A new list for each record keeps every bean's statustBeanList separate; a single
                // shared list would give all records the same steps.
                sBeanList=new ArrayList<>();
            // Every record must carry a follow_status array. For a record with two steps, the
            // inner loop adds two beans in array order.
            JSONArray jsonArray1=jsonArray.getJSONObject(i).getJSONArray(dyCarPassingApplyListBean.REQUEST_KEY_STATUS);
            for(int j=0;j<jsonArray1.length();j++)
            {
                DyRequestBorrowStatustBean dyRequestBorrowStatustBean=new DyRequestBorrowStatustBean();
                dyRequestBorrowStatustBean.step_id=jsonArray1.getJSONObject(j).getString(dyRequestBorrowStatustBean.REQUEST_KEY_SID);
                dyRequestBorrowStatustBean.step_name=jsonArray1.getJSONObject(j).getString(dyRequestBorrowStatustBean.REQUEST_KEY_SNAME);
                dyRequestBorrowStatustBean.approval_status=jsonArray1.getJSONObject(j).getString(dyRequestBorrowStatustBean.REQUEST_KEY_ASTATUS);
                dyRequestBorrowStatustBean.comments=jsonArray1.getJSONObject(j).getString(dyRequestBorrowStatustBean.REQUEST_KEY_COMMENTS);
                sBeanList.add(dyRequestBorrowStatustBean);
            }
            dyCarPassingApplyListBean.statustBeanList=sBeanList;
            listCarPassingApply.add(dyCarPassingApplyListBean);
            }
        }
    }
    /**
     * A static nested class, so it can be created without an outer DyRequestFamilyList; it holds
     * one record's three strings and its step list.
     */
    public static class DyRequestFamilyListBean{
        public String employee_name;
        public String date_added_c;
        public String follow_id;
        public List<DyRequestBorrowStatustBean> statustBeanList;
        final public static String REQUEST_KEY_ENAME="employee_name";
        final public static String REQUEST_KEY_DATE="date_added_c";
        final public static String REQUEST_KEY_ID="follow_id";
        final public static String REQUEST_KEY_STATUS="follow_status";
    }
    /**
     * One approval step of a record. All four values are read with getString, so each key must be
     * present or parsing throws.
     */
    public static class DyRequestBorrowStatustBean{
        public String step_id;
        public String step_name;
        public String approval_status;
        public String comments;
        final public static String REQUEST_KEY_SID="step_id";
        final public static String REQUEST_KEY_SNAME="step_name";
        final public static String REQUEST_KEY_ASTATUS="approval_status";
        final public static String REQUEST_KEY_COMMENTS="comments";
    }
}
