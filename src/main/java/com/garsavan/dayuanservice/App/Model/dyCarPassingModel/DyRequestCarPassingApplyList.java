/*
 * Fetches an employee's list of vehicle entry or exit applications and hands the parsed list to a
 * callback supplied by the caller. The constructor stores the context and callback, puts the
 * employee id and an integer index into a parameter holder, and creates an empty reply holder. It
 * then posts the request through the inherited requestWithMethod with this object as the network
 * callback. onParserData reads return_code and turns each element of the List array into a bean.
 * onFinished passes the holder to the caller when return_code was parsed, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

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
 *
 *查询【我的申请】 车辆出入申请历史
 */
public class DyRequestCarPassingApplyList extends DyNetHttpReqBase implements DyNetHttpReqCallback {


    /**
     * Static, unlike the other nested classes, so beans can be created without an outer request
     * instance; each holds eight string fields of one list entry.
     */
    public static class DyCarPassingApplyListBean{
        public static final String REQUEST_KEY_ORDER_ID = "order_id";
        public static final String REQUEST_KEY_USER_NAME = "user_name";
        public static final String REQUEST_KEY_DEPT_NAME = "dept_name";
        public static final String REQUEST_KEY_VISIT_REASON = "visit_reason";// 到访事由
        public static final String REQUEST_KEY_VISIT_DATE = "visit_date";// 到访日期
        public static final String REQUEST_KEY_VISIT_TIME = "visit_time";// 到访时段
        public static final String REQUEST_KEY_APPROVAL_STATUS = "approval_status";// 处理状态
        public static final String REQUEST_KEY_SPECIAL_STATUS = "special_status";// 特殊状态

        public String orderId;
        public String userName;
        public String deptName;
        public String visitReason;
        public String visitDate;
        public String visitTime;
        public String approvalStatus;
        public String specialStatus;
    }

    /**
     * Reply holder: return_code plus the beans built from the List array.
     */
    public class DyCarPassingApplyListReturn{
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST = "List";

        public String return_code;

        public List<DyCarPassingApplyListBean> listCarPassingApply;

        /**
         * return_code is read before the array, so it can already be set when reading List throws
         * and listCarPassingApply stays unassigned.
         */
        void parserData(JSONObject jcar_info) throws JSONException {
            return_code = jcar_info.getString(REQUEST_KEY_RETURN_CODE);
            JSONArray jarray_list = jcar_info.getJSONArray(REQUEST_KEY_ARRAY_CARPASSING_APPLY_LIST);

            // A new list is assigned on every parse, replacing any earlier one; an empty List
            // array yields an empty list rather than null.
            listCarPassingApply = new ArrayList<>();
            // Each field fetches its entry again with getJSONObject(idx); a missing key in any
            // entry throws and ends the loop, e.g. with three entries and the second lacking
            // visit_time, the list keeps only the first bean.
            for (int idx=0;idx<jarray_list.length();idx++){
                DyCarPassingApplyListBean dyCarPassingApplyListBean = new DyCarPassingApplyListBean();
                dyCarPassingApplyListBean.orderId = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_ORDER_ID);
                dyCarPassingApplyListBean.userName = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_USER_NAME);
                dyCarPassingApplyListBean.deptName = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_DEPT_NAME);
                dyCarPassingApplyListBean.visitReason = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_VISIT_REASON);
                dyCarPassingApplyListBean.visitDate = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_VISIT_DATE);
                dyCarPassingApplyListBean.visitTime = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_VISIT_TIME);
                dyCarPassingApplyListBean.approvalStatus = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_APPROVAL_STATUS);
                dyCarPassingApplyListBean.specialStatus = jarray_list.getJSONObject(idx).getString(DyCarPassingApplyListBean.REQUEST_KEY_SPECIAL_STATUS);

                listCarPassingApply.add(dyCarPassingApplyListBean);
            }
        }
    }

    /**
     * Request holder; index stays an int until the parameter map converts it to its decimal
     * string.
     */
    private class DyCarPassingApplyListParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_INDEX = "index";

        public String employeeId ="";
        public int index;

        public void setParams(String Id, int index){
            this.employeeId = Id;
            this.index = index;
        }
    }

    //请求路由 汽车出入 - 车辆出入申请列表
    public static final String ROUTE_VALUE = "carPassing/passing/getCarPassingApplyList";

    DyCarPassingApplyListReturn dyCarPassingApplyListReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * 实例化请求并初始化
     * @param ctx
     * @param callback
     * @param id
     */
    public DyRequestCarPassingApplyList(Context ctx, DyRequestCallback callback, String id, int index) {

        // The context is stored before excutePost, which loads the login token through it.
        this.mCtx = ctx;
        this.dyRequestCallback = callback;


        //初始化请求端参数
        DyCarPassingApplyListParams dyCarPassingApplyListParams = new DyCarPassingApplyListParams();

        dyCarPassingApplyListParams.setParams(id, index);

        //初始化接收端参数
        dyCarPassingApplyListReturn = new DyCarPassingApplyListReturn();

        //执行请求并获取数据
        excutePost(dyCarPassingApplyListParams);

    }

    /**
     * 执行访问
     */
    private void excutePost(DyCarPassingApplyListParams dyCarPassingApplyListParams){

        // 动态消息
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // time is full milliseconds here, e.g. 12345678 ms is sent as "12345678"; the same string
        // goes into generateToken.
        String time = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, time);

        // 访问参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);
        params.put(DyCarPassingApplyListParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingApplyListParams.employeeId);
        // An index of 0 is sent as "0".
        params.put(DyCarPassingApplyListParams.REQUEST_KEY_INDEX, String.valueOf(dyCarPassingApplyListParams.index));

        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole reply through DyLogUtils before parsing.
        DyLogUtils.i("审批结果:", jsonObject.toString());
        if(dyCarPassingApplyListReturn != null){
            dyCarPassingApplyListReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int resultCode) {
        // Only return_code decides success, so the caller may receive a holder whose
        // listCarPassingApply is null or holds only the entries parsed before a failing key.
        if(dyCarPassingApplyListReturn.return_code != null)
            dyRequestCallback.onFinished(dyCarPassingApplyListReturn);
        else
            dyRequestCallback.onFinished(null);
    }
}
