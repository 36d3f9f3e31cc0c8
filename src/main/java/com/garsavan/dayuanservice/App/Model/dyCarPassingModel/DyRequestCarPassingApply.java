/*
 * Submits a vehicle entry or exit application for a visitor and reports the parsed reply to a
 * callback supplied by the caller. The constructor copies eleven string values into a parameter
 * holder, creates an empty reply holder and immediately posts the request through the inherited
 * requestWithMethod, with this object acting as the network callback. When the reply arrives,
 * onParserData fills the reply holder from the JSON. onFinished then passes either the holder or
 * null to the caller, deciding by whether a return message was parsed.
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
 * 车辆出入申请
 */
public class DyRequestCarPassingApply extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    /**
     * Reply holder with the same four keys as the cancel reply; its fields keep their defaults
     * until parserData succeeds on them.
     */
    public class DyCarPassingApplyReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        /**
         * Keys are read in the order success, return_msg, employee_id, return_code; a missing key
         * throws JSONException and leaves the remaining fields unset.
         */
        void parserData(JSONObject jcar_info) throws JSONException {
            status = jcar_info.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jcar_info.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jcar_info.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jcar_info.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    /**
     * Request holder; several wire keys differ from the field names, e.g. visitorCarNo is sent as
     * licenseNumber, visitorPhone as visitorTelephone and typeId as userType.
     */
    private class DyCarPassingApplyParams{
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";        //员工ID
        public static final String REQUEST_KEY_VISITORNAME = "visitorName";        //访客名字
        public static final String REQUEST_KEY_VISITORPHONE = "visitorTelephone";   //访客手机号
        public static final String REQUEST_KEY_VISITORCARNO = "licenseNumber";       //访客车牌号
        public static final String REQUEST_KEY_VISITDATE = "visitDate";          //访客日期
        public static final String REQUEST_KEY_VISITTIME = "visitTime";          //访客时间
        public static final String REQUEST_KEY_VISITREASON = "visitReason";       //访问事由
        public static final String REQUEST_KEY_ISPARKING = "isParking";            //是否停车
        public static final String REQUEST_KEY_TYPE_ID = "userType";
        public static final String REQUEST_KEY_CAR_TYPE = "carType";
        public static final String REQUEST_KEY_CAR_COLOR = "carColor";

        public String employeeId ="";
        public String visitorName;//访客名字
        public String visitorPhone;   //访客手机号
        public String visitorCarNo;
        public String visitDate; //访问日期
        public String visitTime;             //访问时间
        public String visitReason;          //事由
        public String isParking;          //是否停车
        public String typeId;
        public String carType;
        public String carColor;

        /**
         * Arguments are copied by position, and all of them are strings, so swapping two of them
         * still compiles but sends each value under the other's key.
         */
        public void setParams(String Id, String Name, String Phone, String CarNo, String Date, String Time, String Reason, String Parking,String type_id,String carType,String carColor){
            this.employeeId = Id;
            this.visitorName = Name;
            this.visitorPhone = Phone;
            this.visitorCarNo = CarNo;
            this.visitDate = Date;
            this.visitTime = Time;
            this.visitReason = Reason;
            this.isParking = Parking;
            this.typeId = type_id;
            this.carType = carType;
            this.carColor = carColor;
        }
    }

    //日志标签
    public static final String TAG = "carPassingC";

    //请求路由 汽车出入 - 申请汽车出入
    public static final String ROUTE_VALUE = "carPassing/passing/applyCarPassing";

    DyCarPassingApplyReturn dyCarPassingApplyReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * 实例化请求并初始化
     * @param ctx
     * @param callback
     * @param employeeId
     * @param visitorName
     * @param visitorPhone
     * @param visitorCarNo
     * @param visitDate
     * @param visitTime
     * @param visitReason
     * @param useCar
     */
    public DyRequestCarPassingApply(Context ctx, DyRequestCallback callback, String employeeId, String visitorName, String visitorPhone, String visitorCarNo, String visitDate, String visitTime, String visitReason, String useCar, String type_id, String carType, String carColor) {

        // The context is stored first because excutePost reads the login token through it.
        this.mCtx = ctx;
        this.dyRequestCallback = callback;

        //初始化请求端参数
        DyCarPassingApplyParams dyCarPassingApplyParams = new DyCarPassingApplyParams();
        // The useCar argument is stored as isParking and sent under the isParking key.
        dyCarPassingApplyParams.setParams(employeeId,visitorName,visitorPhone,visitorCarNo,visitDate,visitTime,visitReason,useCar,type_id,carType,carColor);

        //初始化接收端参数
        dyCarPassingApplyReturn = new DyCarPassingApplyReturn();

        //执行请求并获取数据
        excutePost(dyCarPassingApplyParams);

    }

    /**
     * 执行访问
     */
    private void excutePost(DyCarPassingApplyParams dyCarPassingApplyParams){

        // 动态消息
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // time here is full milliseconds, not divided by 1000, e.g. 12345678 ms is sent as
        // "12345678"; the same string feeds generateToken, so token and time always match.
        String time = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, time);

        // 访问参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);
        // Each field is put under its wire key as given, with no trimming or checking; a null
        // field becomes a null map value.
        params.put(DyCarPassingApplyParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApplyParams.employeeId);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITORNAME, dyCarPassingApplyParams.visitorName);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITORPHONE, dyCarPassingApplyParams.visitorPhone);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITORCARNO, dyCarPassingApplyParams.visitorCarNo);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITDATE , dyCarPassingApplyParams.visitDate);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITTIME , dyCarPassingApplyParams.visitTime);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_VISITREASON, dyCarPassingApplyParams.visitReason);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_ISPARKING, dyCarPassingApplyParams.isParking);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_TYPE_ID, dyCarPassingApplyParams.typeId);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_CAR_TYPE, dyCarPassingApplyParams.carType);
        params.put(DyCarPassingApplyParams.REQUEST_KEY_CAR_COLOR, dyCarPassingApplyParams.carColor);

        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG,jsonObject.toString());
        // The reply holder is created in the constructor before the request is posted, so it is
        // already present here.
        if(dyCarPassingApplyReturn != null){
            dyCarPassingApplyReturn.parserData(jsonObject);
        }

        // The raw reply is handed back to the base class unchanged.
        return jsonObject;
    }

    @Override
    public void onFinished(int resultCode) {
        // Success is judged by returnMsg being non-null; since return_msg is only the second key
        // read, the caller can receive the holder with employeeId or return_code still null if
        // parsing stopped on a later key.
        if(dyCarPassingApplyReturn.returnMsg != null)
            dyRequestCallback.onFinished(dyCarPassingApplyReturn);
        else
            dyRequestCallback.onFinished(null);
    }
}
