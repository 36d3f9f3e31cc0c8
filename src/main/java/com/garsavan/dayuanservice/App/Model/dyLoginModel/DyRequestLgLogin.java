/*
 * Logs a user in with name, password and terminal OS, and parses the reply into a login result
 * plus a flag bean. The constructor builds the params and the return object, then posts straight
 * away. onParserData logs only the return message and fills the return object. onFinished passes
 * the result to the callback whenever return_msg was read, and null otherwise. The flag bean
 * copies eighteen string fields from the reply's model_list object.
 */
package com.garsavan.dayuanservice.App.Model.dyLoginModel;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录-登录
 */

/**
 * 登录网络请求类
 */
public class DyRequestLgLogin extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String TAG = "DyRequestLgLogin";


    //登录网络请求返回bean类
    DyLgLoginReturn dyLgLoginReturn = null;

    public static final String ROUTE_VALUE = "userAccount/account/login";

    DyRequestCallback dyRequestCallback = null;

    /**
     * Posts as soon as it is built; the callback must be non-null because onFinished calls it
     * without checking.
     */
    public DyRequestLgLogin(DyRequestCallback dyRequestCallback, String userName, String userPassword, String terminalOS){

        this.dyRequestCallback = dyRequestCallback;

        DyLgLoginParams dyLogLoginParams = new DyLgLoginParams();

        dyLogLoginParams.setParams(userName, userPassword, terminalOS);


        dyLgLoginReturn = new DyLgLoginReturn();

        excutePost(dyLogLoginParams);

    }



    /**
     * The password is read from the field userPassward but sent under the key "userPassword".
     */
    private void excutePost(DyLgLoginParams res){

        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        params.put(DyLgLoginParams.REQUEST_KEY_USER_NAME, res.userName);
        params.put(DyLgLoginParams.REQUEST_KEY_USER_PASSWORD, res.userPassward);
        params.put(DyLgLoginParams.REQUEST_KEY_TERMINAlOS, res.terminalOS);

        requestWithMethod(RequestMethodTypePost, "http://service-host.example/dy_project/user/", params, this);
    }


    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        // 返回内容含登录token，只记录返回信息
        DyLogUtils.i(TAG, "parserData: 返回参数：" + jsonObject.optString("return_msg"));

        if(dyLgLoginReturn!=null) {
            dyLgLoginReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int iResultCode) {

        // returnMsg is set before employee_id, token_login and model_list are read. A reply that
        // fails on any of those still reaches the caller with the later fields null or partly
        // filled.
        if(dyLgLoginReturn.returnMsg!=null){

            dyRequestCallback.onFinished(dyLgLoginReturn);

        }
        else{
            dyRequestCallback.onFinished(null);
        }
    }


    /**
     * 登录网络请求返回bean类
     */
    public class DyLgLoginReturn{

        public boolean status;
        public String returnMsg;
        /**
         * Defaults to an empty string, so it is "" rather than null if parsing stops before
         * employee_id.
         */
        public String employeeId = "";
        public String tokenLogin;
        public DyLgLoginBean dyLgLoginBean;

        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_TOKEN_LOGIN = "token_login";

        public static final String REQUEST_KEY_MODEL_LIST = "model_list";
        public static final String REQUEST_KEY_TYPE_NAME = "type_name";

        public static final String REQUEST_KEY_MODEL_SERVICE = "model_service";
        public static final String REQUEST_KEY_MODEL_CARPOOLING = "model_carPooling";
        public static final String REQUEST_KEY_MODEL_CARPASSING = "model_carPassing";

        public static final String REQUEST_KEY_MODEL_SUPERMARKET = "model_superMarket";
        public static final String REQUEST_KEY_MODEL_COOKED = "model_cooked";

        public static final String REQUEST_KEY_MAIN_SUPERMARKET = "main_superMarket";
        public static final String REQUEST_KEY_MAIN_COOKED = "main_cooked";
        public static final String REQUEST_KEY_MAIN_SERVICE = "main_service";
        public static final String REQUEST_KEY_MAIN_NEWS = "main_news";
        public static final String REQUEST_KEY_MAIN_READ = "main_read";
        public static final String REQUEST_KEY_MAIN_NEWPOOLING = "main_newPooling";

        public static final String REQUEST_KEY_CARPASSING_APPROVAL = "carPassing_approval";
        public static final String REQUEST_KEY_CAR_SCANNING = "car_scanning";
        public static final String REQUEST_KEY_COOKEDFOODS_SCANNING = "cookedFoods_scanning";

        public static final String REQUEST_KEY_TYPE_ID = "type_id";

        public static final String REGISTER = "model_register";
        public static final String FRESH = "model_fresh";

        /**
         * Each getString throws on a missing key, so parsing stops at the first absent field.
         * dyLgLoginBean is assigned before its fields are filled, so a failure inside model_list
         * leaves a non-null bean with the remaining fields null.
         */
        void parserData(JSONObject jsonObject)throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg  = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId =  jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            tokenLogin = jsonObject.getString(REQUEST_KEY_TOKEN_LOGIN);

            // model_list must be a JSON object, not an array; any other type throws here.
            JSONObject modelList = jsonObject.getJSONObject(REQUEST_KEY_MODEL_LIST);

            dyLgLoginBean = new DyLgLoginBean();

            dyLgLoginBean.type_name = modelList.getString(REQUEST_KEY_TYPE_NAME);
            dyLgLoginBean.model_service = modelList.getString(REQUEST_KEY_MODEL_SERVICE);
            dyLgLoginBean.model_carPooling = modelList.getString(REQUEST_KEY_MODEL_CARPOOLING);
            dyLgLoginBean.model_carPassing = modelList.getString(REQUEST_KEY_MODEL_CARPASSING);
            dyLgLoginBean.model_superMarket = modelList.getString(REQUEST_KEY_MODEL_SUPERMARKET);
            dyLgLoginBean.model_cooked = modelList.getString(REQUEST_KEY_MODEL_COOKED);

            dyLgLoginBean.main_superMarket = modelList.getString(REQUEST_KEY_MAIN_SUPERMARKET);
            dyLgLoginBean.main_cooked = modelList.getString(REQUEST_KEY_MAIN_COOKED);
            dyLgLoginBean.main_service = modelList.getString(REQUEST_KEY_MAIN_SERVICE);
            dyLgLoginBean.main_news = modelList.getString(REQUEST_KEY_MAIN_NEWS);
            dyLgLoginBean.main_read = modelList.getString(REQUEST_KEY_MAIN_READ);
            dyLgLoginBean.main_newPooling = modelList.getString(REQUEST_KEY_MAIN_NEWPOOLING);

            dyLgLoginBean.carPassing_approval = modelList.getString(REQUEST_KEY_CARPASSING_APPROVAL);
            dyLgLoginBean.car_scanning = modelList.getString(REQUEST_KEY_CAR_SCANNING);
            dyLgLoginBean.cookedFoods_scanning = modelList.getString(REQUEST_KEY_COOKEDFOODS_SCANNING);

            dyLgLoginBean.type_id = modelList.getString(REQUEST_KEY_TYPE_ID);

            // The constants REGISTER and FRESH name the keys "model_register" and "model_fresh"
            // and fill the fields of the same names.
            dyLgLoginBean.model_register= modelList.getString(REGISTER);

            dyLgLoginBean.model_fresh= modelList.getString(FRESH);

        }

    }


    /**
     * 登录网络请求返回的modelList内容bean类
     */
    public class DyLgLoginBean implements Serializable{


        public String type_name;
        public String model_service;
        public String model_carPooling;
        public String model_carPassing;
        public String model_superMarket;
        public String model_cooked;
        public String main_superMarket;
        public String main_cooked;
        public String main_service;
        public String main_news;
        public String main_read;
        public String main_newPooling;
        public String carPassing_approval;
        public String car_scanning;
        public String cookedFoods_scanning;
        public String type_id;
        public String model_register;
        public String model_fresh;
    }


    /**
     * 登录网络请求访问的参数
     */
    private class DyLgLoginParams{

        public String userName;
        public String userPassward;
        //终端
        public String terminalOS;

        public static final String REQUEST_KEY_USER_NAME = "userName";
        public static final String REQUEST_KEY_USER_PASSWORD = "userPassword";
        public static final String REQUEST_KEY_TERMINAlOS = "terminalOS";

        public void setParams(String userName,String userPassward, String terminalOS){

            this.userName = userName;
            this.userPassward = userPassward;
            this.terminalOS = terminalOS;

        }
    }


}
