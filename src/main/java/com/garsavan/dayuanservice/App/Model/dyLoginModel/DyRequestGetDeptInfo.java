/*
 * Fetches the department list as soon as it is constructed and turns each entry into a PickerBean
 * for a picker view. The request is signed with the stored login token plus the current time in
 * seconds. The reply is parsed into the inner return object, and onFinished passes that object to
 * the caller's callback. It passes null instead when the list was never built.
 */
package com.garsavan.dayuanservice.App.Model.dyLoginModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView.PickerBean;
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

/**
 * 获取科室列表
 */

public class DyRequestGetDeptInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String TAG = "DyRequestGetDeptInfo";

    public static final String ROUTE_VALUE = "userAccount/account/getDeptInfo";

    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public static final String REQUEST_KEY_DEPT_NAME = "dept_name";
    public static final String REQUEST_KEY_RETURN_DEPT_ID = "dept_id";

    /**
     * Stores the callback and context before calling excutePost, because the token lookup needs
     * mCtx. Field initializers run before this body, so the null initializer further down does not
     * undo the assignment made here.
     */
    public DyRequestGetDeptInfo(DyRequestCallback dyRequestCallback, Context ctx) {
        this.dyRequestCallback = dyRequestCallback;

        this.mCtx = ctx;

        dyRequestGetDeptInfoReturn = new DyRequestGetDeptInfoReturn();

        excutePost();
    }

    /**
     * 获取科室列表网络请求返回Bean
     */
    DyRequestGetDeptInfoReturn dyRequestGetDeptInfoReturn = null;

    /**
     * POST获取科室信息
     */
    private void excutePost() {

        // Reads the token saved under "LoginToken"; the same time string goes into both
        // generateToken and the "time" field, so the two always match.
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);

        // Whole seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        Log.i(TAG, "time = " + time);

        token = DyUtility.generateToken(token, time);

        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time);

        requestWithMethod(RequestMethodTypePost, "http://service-host.example/dy_project/user/", params, this);
    }


    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());

        if (dyRequestGetDeptInfoReturn != null) {
            dyRequestGetDeptInfoReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    /**
     * iResultCode is ignored; only whether the list exists decides the outcome.
     */
    @Override
    public void onFinished(int iResultCode) {

        // 网络请求成功
        if (dyRequestGetDeptInfoReturn.dyRequestGetDeptInfoInBeanList != null) {

            dyRequestCallback.onFinished(dyRequestGetDeptInfoReturn);

            // 网络请求失败
        } else {
            dyRequestCallback.onFinished(null);
        }

    }


    /**
     * 获取科室列表网络请求返回Bean
     */
    public class DyRequestGetDeptInfoReturn {

        public List<PickerBean> dyRequestGetDeptInfoInBeanList;

        public static final String REQUEST_KEY_ARRAY_DEPT_INFO_LIST = "List";

        void parserData(JSONObject jsonObject) throws JSONException {

            // Throws when "List" is absent; the list field is assigned only after this line, so it
            // then stays null and the caller receives null.
            JSONArray modelList = jsonObject.getJSONArray(REQUEST_KEY_ARRAY_DEPT_INFO_LIST);

            dyRequestGetDeptInfoInBeanList = new ArrayList<PickerBean>();

            for (int i = 0; i < modelList.length(); i++) {
                PickerBean dyCarPoolingApplyListBean = new PickerBean();

                // The department id is stored through setPrice and the name through
                // setShowContent, so picker code reads the id from the price field.
                dyCarPoolingApplyListBean.setPrice(modelList.getJSONObject(i).getString(REQUEST_KEY_RETURN_DEPT_ID));
                dyCarPoolingApplyListBean.setShowContent(modelList.getJSONObject(i).getString(REQUEST_KEY_DEPT_NAME));
                //设置是第几个item（从1开始）
                dyCarPoolingApplyListBean.setShowId(String.valueOf(i + 1));

                dyRequestGetDeptInfoInBeanList.add(dyCarPoolingApplyListBean);
            }
        }
    }


}
