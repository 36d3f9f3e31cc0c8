/*
 * Fetches the plate-borrow applications for an employee and form name, together with each
 * application's approval steps. As in the other requests here, the constructor builds the params,
 * creates an empty reply holder and posts immediately, with the instance itself as the network
 * callback. onParserData turns the reply into a list of DyRequestBorrowListBean, each carrying its
 * own list of DyRequestBorrowStatustBean. onFinished passes the holder to the caller only when
 * return_code was parsed.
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

/**
 * @description: 借牌申请清单
 */

public class DyRequestBorrowList extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "flowManagement/flow/getRegisterBorrowList";	//数据post路由

    DyRequestBorrowListReturn dyRequestBorrowListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestBorrowList(Context ctx, DyRequestCallback dycallback, String employeeId, String formName){

        mCtx = ctx;
        this.dyRequestCallback = dycallback;

        DyRequestBorrowListParams dyCarPassingApplyListParams = new DyRequestBorrowListParams();
        dyCarPassingApplyListParams.setParams(employeeId, formName);
        // Created before the post so onParserData always has a holder to fill.
        dyRequestBorrowListReturn = new DyRequestBorrowListReturn();

        excutePost(dyCarPassingApplyListParams);

    }


    private void excutePost(DyRequestBorrowListParams dyCarPassingApplyListParams){

        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // The time is in milliseconds, and the same string is both hashed into the token and sent
        // as time.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken,sTime);

        // 设置post的对应入参
        Map<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("route", ROUTE_VALUE);
        paramHashMap.put("token", token);
        paramHashMap.put("time", sTime);
        paramHashMap.put(DyRequestBorrowListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingApplyListParams.employeeId);
        // String.valueOf turns a null formName into the four-character string "null". This key
        // therefore never maps to a null value, unlike employeeId on the line above.
        paramHashMap.put(DyRequestBorrowListParams.REQUEST_KEY_FORMNAME, String.valueOf(dyCarPassingApplyListParams.formName));
        // 1: POST
        requestWithMethod(RequestMethodTypePost, "http://api-host.example/dy_project/user/", paramHashMap, this);

    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole raw reply under a fixed label before parsing.
        DyLogUtils.i("审批结果:", jsonObject.toString());

        if(null != dyRequestBorrowListReturn) {
            dyRequestBorrowListReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int i) {
        // return_code is parsed before anything else, so a non-null value only shows that the
        // parse got that far. If the List key is missing, the caller still receives the holder,
        // with listCarPassingApply still null.
        if( null != dyRequestBorrowListReturn.return_code ){
            dyRequestCallback.onFinished(dyRequestBorrowListReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }

    public class DyRequestBorrowListReturn{

        public final static String REQUEST_KEY_RETURN_CODE = "return_code";
        public final static String REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST = "List";

        public String return_code;
        /**
         * One bean per entry of the reply's List array, in array order.
         */
        public List<DyRequestBorrowListBean> listCarPassingApply;    //借牌申请列表
        /**
         * Reassigned once per entry during parsing, so after a parse it holds only the last
         * entry's steps. It is never assigned when List is empty.
         */
        public List<DyRequestBorrowStatustBean> sBeanList;

        /**
         * Rebuilds listCarPassingApply from scratch on each call. For example, a List array of two
         * entries with three and one status objects yields two beans whose statustBeanList sizes
         * are 3 and 1. An empty array yields an empty list.
         */
        void parserData(JSONObject jObject) throws JSONException{

            return_code = jObject.getString(REQUEST_KEY_RETURN_CODE);

            JSONArray arraData = jObject.getJSONArray(REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST);
            listCarPassingApply = new ArrayList<>();

            for(int i=0; i < arraData.length(); i++){

                // The borrow_name key fills employee_name. Every value is read with getString, so
                // a missing key throws and stops the whole parse at this entry, leaving earlier
                // beans in the list.
                DyRequestBorrowListBean bean =  new DyRequestBorrowListBean();
                //取借牌申请列表参数
                bean.employee_name = arraData.getJSONObject(i).getString(DyRequestBorrowListBean.REQUEST_KEY_ENAME);
                bean.date_added_c = arraData.getJSONObject(i).getString(DyRequestBorrowListBean.REQUEST_KEY_DATE);
                bean.return_date = arraData.getJSONObject(i).getString(DyRequestBorrowListBean.REQUEST_KEY_RETURN_DATE);
                bean.borrow_id = arraData.getJSONObject(i).getString(DyRequestBorrowListBean.REQUEST_KEY_ID);

                //审批步骤状态列表
                sBeanList = new ArrayList<>();
                // borrow_status must be a JSON array; getJSONArray throws for any other value.
                JSONArray sArray = arraData.getJSONObject(i).getJSONArray(DyRequestBorrowListBean.REQUEST_KEY_STATUS);

                for(int j = 0; j < sArray.length(); j++){
                    DyRequestBorrowStatustBean sBean = new DyRequestBorrowStatustBean();
                    sBean.step_id = sArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_SID);
                    sBean.step_name = sArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_SNAME);
                    sBean.approval_status = sArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_ASTATUS);
                    sBean.approval_status = sArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_ASTATUS);
                    sBean.comments = sArray.getJSONObject(j).getString(DyRequestBorrowStatustBean.REQUEST_KEY_COMMENTS);

                    sBeanList.add(sBean);
                }

                // Each bean keeps its own step list reference, so later entries do not overwrite
                // the steps of earlier beans.
                bean.statustBeanList = sBeanList;
                listCarPassingApply.add(bean);
            }

        }
    }

    /**
     * Static, so callers can hold and read beans without a request instance. Its key constants are
     * the JSON names read for each List entry.
     */
    public static class DyRequestBorrowListBean {

        public static final String REQUEST_KEY_ENAME = "borrow_name";   //借出人姓名
        public static final String REQUEST_KEY_DATE = "date_added_c";     //借出时间
        public static final String REQUEST_KEY_ID = "borrow_id";   //借出申请ID号
        public static final String REQUEST_KEY_RETURN_DATE = "return_date"; //应还日期
        public static final String REQUEST_KEY_STATUS = "borrow_status";

        public String employee_name;
        public String date_added_c;
        public String borrow_id;
        public String return_date;
        public List<DyRequestBorrowStatustBean> statustBeanList;


    }
    /**
     * One approval step of an application, filled from one object of the borrow_status array.
     */
    public static class DyRequestBorrowStatustBean{
        public static final String REQUEST_KEY_SID = "step_id";
        public static final String REQUEST_KEY_SNAME = "step_name";
        public static final String REQUEST_KEY_COMMENTS = "comments";
        public static final String REQUEST_KEY_ASTATUS = "approval_status";

        public String step_id;
        public String step_name;
        public String comments;
        public String approval_status;

    }

    /**
     * Holds the two query values that excutePost copies into the post map.
     */
    private class DyRequestBorrowListParams {
        public final static String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public final static String REQUEST_KEY_FORMNAME = "formName";


        public String employeeId = "";
        public String formName;

        public void setParams(String Id, String formName){

            this.employeeId = Id;
            this.formName = formName;
        }
    }
}
