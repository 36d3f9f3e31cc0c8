/*
 * Fetches the full record of one vehicle entry or exit application, including its approval state,
 * for an employee id and an order id, and gives it to a callback supplied by the caller. The
 * constructor stores the context and callback, puts both ids into a parameter holder and creates
 * an empty reply holder. It then posts the request through the inherited requestWithMethod with
 * this object as the network callback. onParserData copies sixteen string fields out of the JSON
 * reply into the holder. onFinished passes the holder to the caller when employeeId was parsed,
 * and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *查询【我的申请】 公务车出入申请的详细信息
 */
public class DyRequestCarPassingApplyDetail extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    /**
     * Reply holder with sixteen string fields; any field that parserData did not reach stays null.
     */
    public class DyCarPassingApplyDetailReturn{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";//员工ID
        public static final String REQUEST_KEY_USER_NAME = "user_name";//用户姓名
        public static final String REQUEST_KEY_TELEPHONE = "telephone";//用户电话
        public static final String REQUEST_KEY_DEPT_NAME = "dept_name";//部门名称
        public static final String REQUEST_KEY_SEX_ID = "sex_id";//性别
        public static final String REQUEST_KEY_VISITOR_NAME = "visitor_name";//访问人姓名
        public static final String REQUEST_KEY_VISITOR_TELEPHONE = "visitor_telephone";//访客电话
        public static final String REQUEST_KEY_LICENSE_NUMBER = "license_number";// 访客车牌
        public static final String REQUEST_KEY_VISIT_DATE = "visit_date";//访问日期
        public static final String REQUEST_KEY_VISIT_TIME = "visit_time";//访问时间区间
        public static final String REQUEST_KEY_VISIT_REASON = "visit_reason";//拜访事由
        public static final String REQUEST_KEY_IS_PARKING = "is_parking";//是否停车
        public static final String REQUEST_KEY_APPROVAL_STATUS = "approval_status";// 处理状态
        public static final String REQUEST_KEY_CAR_TYPE = "car_type";// 车牌类型
        public static final String REQUEST_KEY_CAR_COLOR = "car_color";// 车牌颜色
        public static final String REQUEST_KEY_SPECIAL_STATUS = "special_status";// 特殊状态

        public String employeeId;//员工ID
        public String userName;//用户姓名
        public String userTelephone;//用户电话
        public String deptName;//部门名称
        public String sexId;//性别
        public String visitorName;//访问人姓名
        public String visitorTelephone;//访客电话
        public String visitorCarNo;// 访客车牌
        public String visitDate;//访问日期
        public String visitTime;//访问时间区间
        public String visitReason;//拜访事由
        public String isParking;//是否停车
        public String approval_status;// 处理状态
        public String car_type;// 车牌类型
        public String car_color;// 车牌颜色
        public String special_status;// 特殊状态

        /**
         * Every value is read with getString, which turns numbers or booleans in the reply into
         * text (e.g. a sex_id of 1 becomes "1") and throws JSONException when a key is missing,
         * leaving later fields null.
         */
        void parserData(JSONObject jcar_info) throws JSONException {
            employeeId = jcar_info.getString(REQUEST_KEY_EMPLOYEE_ID);
            userName = jcar_info.getString(REQUEST_KEY_USER_NAME);
            userTelephone = jcar_info.getString(REQUEST_KEY_TELEPHONE);
            deptName = jcar_info.getString(REQUEST_KEY_DEPT_NAME);
            sexId = jcar_info.getString(REQUEST_KEY_SEX_ID);
            visitorName = jcar_info.getString(REQUEST_KEY_VISITOR_NAME);
            visitorTelephone = jcar_info.getString(REQUEST_KEY_VISITOR_TELEPHONE);
            // The license_number key is stored in visitorCarNo.
            visitorCarNo = jcar_info.getString(REQUEST_KEY_LICENSE_NUMBER);
            visitDate = jcar_info.getString(REQUEST_KEY_VISIT_DATE);
            visitTime = jcar_info.getString(REQUEST_KEY_VISIT_TIME);
            visitReason = jcar_info.getString(REQUEST_KEY_VISIT_REASON);
            isParking = jcar_info.getString(REQUEST_KEY_IS_PARKING);
            // car_type and car_color are read before approval_status, in a different order from
            // the declarations; the order only decides which fields are already set when a later
            // read fails.
            car_type = jcar_info.getString(REQUEST_KEY_CAR_TYPE);
            car_color = jcar_info.getString(REQUEST_KEY_CAR_COLOR);
            approval_status = jcar_info.getString(REQUEST_KEY_APPROVAL_STATUS);
            special_status = jcar_info.getString(REQUEST_KEY_SPECIAL_STATUS);
        }
    }

    /**
     * Request holder; unlike the cancel request, orderId is a string here and is sent exactly as
     * passed in.
     */
    private class DyCarPassingApplyDetailParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";

        public String employeeId ="";
        public String orderId ;

        public void setParams(String employee_id, String order_id){
            this.employeeId = employee_id;
            this.orderId = order_id;
        }
    }

    //日志标签
    public static final String TAG = "DyRequestCarPassingApplyDetail";

    //请求路由 汽车出入 - 公务车出入申请：申请信息（包括审批通过的信息）
    public static final String ROUTE_VALUE = "carPassing/passing/approveCarPassingDetail";

    DyCarPassingApplyDetailReturn dyCarPassingApplyDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * 实例化请求并初始化
     * @param ctx
     * @param callback
     * @param employee_id
     * @param order_id
     */
    public DyRequestCarPassingApplyDetail(Context ctx, DyRequestCallback callback, String employee_id, String order_id) {

        // The context is stored before excutePost, which needs it to load the login token.
        this.mCtx = ctx;
        this.dyRequestCallback = callback;


        //初始化请求端参数
        DyCarPassingApplyDetailParams dyCarPassingApplyDetailParams = new DyCarPassingApplyDetailParams();

        dyCarPassingApplyDetailParams.setParams(employee_id, order_id);

        //初始化接收端参数
        dyCarPassingApplyDetailReturn = new DyCarPassingApplyDetailReturn();

        //执行请求并获取数据
        excutePost(dyCarPassingApplyDetailParams);

    }

    /**
     * 执行访问
     */
    private void excutePost(DyCarPassingApplyDetailParams dyCarPassingApplyDetailParams){

        // 动态消息
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // time is whole seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same string
        // is sent and used in generateToken.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(loginToken, time);

        // 访问参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);
        params.put(DyCarPassingApplyDetailParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingApplyDetailParams.employeeId);
        // A null order_id is put into the map as a null value; nothing here replaces it.
        params.put(DyCarPassingApplyDetailParams.REQUEST_KEY_ORDER_ID, dyCarPassingApplyDetailParams.orderId);

        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        // Logs the whole reply under TAG before parsing it.
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if(dyCarPassingApplyDetailReturn != null){
            dyCarPassingApplyDetailReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int resultCode) {
        // employee_id is the first key read, so the caller receives the holder as soon as it
        // parses, even if later keys were missing and left their fields null.
        if(dyCarPassingApplyDetailReturn.employeeId != null)
            dyRequestCallback.onFinished(dyCarPassingApplyDetailReturn);
        else
            dyRequestCallback.onFinished(null);
    }
}
