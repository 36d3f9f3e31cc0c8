/*
 * Sends one authenticated POST that asks for an employee's outgoing registrations for a given
 * form, then turns the JSON reply into beans and hands them to a DyRequestCallback. The
 * constructor stores the context and callback, fills a params object, creates the empty reply
 * holder and issues the request at once, so constructing the object is what starts the call. When
 * the reply comes back, onParserData fills DyRequestQuitListReturn from it and onFinished reports
 * that holder, or null, to the callback. The holder, its item beans and their nested status beans
 * are the shape callers read afterwards.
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

public class DyRequestQuitList extends DyNetHttpReqBase implements DyNetHttpReqCallback
{
    public static final String ROUTE_VALUE = "flowManagement/flow/getRegisterOutList";
    /**
     * Created in the constructor before the request goes out; onFinished reads its return_code
     * without a null check, so it must exist by then.
     */
    DyRequestQuitListReturn dyRequestQuitListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public DyRequestQuitList(Context ctx,DyRequestCallback dyRequestCallback,String employeeId,String formName) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestQuitListParams dyCarPassingApplyListParams = new DyRequestQuitListParams();
        dyCarPassingApplyListParams.setParams(employeeId,formName);
        dyRequestQuitListReturn = new DyRequestQuitListReturn();
        // The reply holder is built before this call, so a callback that arrives from the request
        // finds it in place.
        excutePost(dyCarPassingApplyListParams);
    }

    private void excutePost(DyRequestQuitListParams dyCarPassingApplyListParams) {
        // The token is built from the saved login token and the sTime string, and that same sTime
        // is sent as the time parameter, so both carry one timestamp in milliseconds.
        String loginTocken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String sTime = String.valueOf(System.currentTimeMillis());
        String tocken = DyUtility.generateToken(loginTocken, sTime);
        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("route",ROUTE_VALUE);
        paramMap.put("token",tocken);
        paramMap.put("time",sTime);
        paramMap.put(DyRequestQuitListParams.REQUEST_KEY_EMPLOYEE_ID,dyCarPassingApplyListParams.employeeId);
        // String.valueOf turns a null formName into the text "null" rather than a null map value;
        // employeeId above is put as is.
        paramMap.put(DyRequestQuitListParams.REQUEST_KEY_FORMNAME,String.valueOf(dyCarPassingApplyListParams.formName));
        super.requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",paramMap,this);
    }


    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        DyLogUtils.i("审批结果:",obj.toString());
        if(dyRequestQuitListReturn != null) {
            dyRequestQuitListReturn.parserData(obj);
        }
        return obj;
    }

    @Override
    public void onFinished(int status) {
        if(dyRequestQuitListReturn.return_code != null) {
            dyRequestCallback.onFinished(dyRequestQuitListReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestQuitListReturn{

        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST = "List";
        public String return_code;

        public List<DyRequestQuitListBean> listCarPassingApply;
        public List<DyRequestBorrowStatustBean> sBeanList;

        /**
         * Reads return_code first, then walks the List array, turning each element into a
         * DyRequestQuitListBean and its out_status array into status beans. Every key is read with
         * getString or getJSONArray, so a missing key throws and stops the parse with return_code
         * already set and the list only partly filled. Example: a List of two items, the first
         * with three out_status entries, gives a listCarPassingApply of size 2 whose first bean
         * has a statustBeanList of size 3.
         */
        void parserData(JSONObject obj) throws JSONException{
            return_code = obj.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray array = obj.getJSONArray(REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST);
            listCarPassingApply = new ArrayList<DyRequestQuitListBean>();
            for(int i=0;i< array.length();i++){
                DyRequestQuitListBean dyCarPassingApplyListBean = new DyRequestQuitListBean();
                dyCarPassingApplyListBean.out_name = array.getJSONObject(i).getString(DyRequestQuitListBean.REQUEST_KEY_OUTNAME);
                dyCarPassingApplyListBean.date_added_c = array.getJSONObject(i).getString(DyRequestQuitListBean.REQUEST_KEY_DATE);
                dyCarPassingApplyListBean.return_date = array.getJSONObject(i).getString(DyRequestQuitListBean.REQUEST_KEY_RETURN_DATE);
                dyCarPassingApplyListBean.out_id = array.getJSONObject(i).getString(DyRequestQuitListBean.REQUEST_KEY_RETURN_ID);
                // A fresh list for each item keeps each bean's statuses separate; after the loop
                // the sBeanList field refers to the last item's list.
                sBeanList = new ArrayList<DyRequestBorrowStatustBean>();
                JSONArray statusArray = array.getJSONObject(i).getJSONArray(DyRequestQuitListBean.REQUEST_KEY_STATUS);
                for(int j=0;j< statusArray.length();j++) {
                    DyRequestBorrowStatustBean dyRequestBorrowStatustBean = new DyRequestBorrowStatustBean();
                    dyRequestBorrowStatustBean.step_id=statusArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_SID);
                    dyRequestBorrowStatustBean.step_name=statusArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_SNAME);
                    dyRequestBorrowStatustBean.approval_status=statusArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_ASTATUS);
                    dyRequestBorrowStatustBean.comments=statusArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_COMMENTS);
                    sBeanList.add(dyRequestBorrowStatustBean);
                }
                dyCarPassingApplyListBean.statustBeanList = sBeanList;
                listCarPassingApply.add(dyCarPassingApplyListBean);
            }

        }
    }
    public static class DyRequestQuitListBean{

        public static final String REQUEST_KEY_OUTNAME = "out_name";
        public static final String REQUEST_KEY_DATE = "date_added_c";
        /**
         * The bean field return_date is filled from this receive_date key.
         */
        public static final String REQUEST_KEY_RETURN_DATE = "receive_date";
        public static final String REQUEST_KEY_RETURN_ID = "out_id";
        public static final String REQUEST_KEY_STATUS = "out_status";
        public String out_name,date_added_c,return_date,out_id;
        public List<DyRequestBorrowStatustBean> statustBeanList;
    }
    public static class DyRequestBorrowStatustBean{

        public static final String REQUEST_KEY_SID = "step_id";
        public static final String REQUEST_KEY_SNAME = "step_name";
        public static final String REQUEST_KEY_ASTATUS = "approval_status";
        public static final String REQUEST_KEY_COMMENTS = "comments";
        public String step_id,step_name,approval_status,comments;
    }


    private class DyRequestQuitListParams{

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_FORMNAME = "formName";
        public String employeeId = "";
        public String formName;

        public void setParams(String employeeId,String formName){
            this.employeeId = employeeId;
            this.formName = formName;
        }

    }
}
