/*
 * Fetches one promotion's details for an employee and hands them to a DyRequestCallback as a
 * parsed PromotionBean. The constructor packs the employee id and promotion id into a private
 * params holder and posts at once. excutePost adds a token derived from the saved login token and
 * a seconds timestamp. onParserData turns the whole JSON reply into a PromotionBean with Gson, and
 * onFinished reports the return object if that bean exists or null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyPromotionModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe : 获取当日优品优惠活动信息
 */

public class DyGetPromotionInformation extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyGetPromotionInformation";

    public static final String ROUTE_VALUE = "promotion/promotion/getPromotionInformation";


    DyRequestCancleCarPassingReturn dyCarPassingApplyReturn = null;

    DyRequestCallback dyRequestCallback = null;
    /**
     * Needed by excutePost to read the saved LoginToken from shared preferences, so it must be set
     * before the post in the constructor.
     */
    Context mCtx = null;

    public DyGetPromotionInformation(Context ctx, DyRequestCallback dyRequestCallback, String employeeId, String promotionId) {
        mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;

        DyRequestCancleCarPassingParams dyCarPassingApplyParams = new DyRequestCancleCarPassingParams();
        dyCarPassingApplyParams.setParams(employeeId, promotionId);
        dyCarPassingApplyReturn = new DyRequestCancleCarPassingReturn();

        excutePost(dyCarPassingApplyParams);
    }

    private void excutePost(DyRequestCancleCarPassingParams dyCarPassingApplyParams) {

        // Token and time are computed afresh for each post. Time is whole seconds, e.g. 12345678
        // ms gives "12345", and that same string is both sent and fed into the token.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间字段
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        //token字段，由登录token和时间字段生成
        String token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<>();

        params.put("route", ROUTE_VALUE);
        params.put("token", token);

        params.put("time", sTime);

        params.put(DyRequestCancleCarPassingParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApplyParams.employeeId);

        // The holder's bannerId field carries the promotionId constructor argument and is sent
        // under the key promotionId.
        params.put(DyRequestCancleCarPassingParams.REQUEST_KEY_ORDERID, dyCarPassingApplyParams.bannerId);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://dayuan.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        DyLogUtils.i(TAG, response.toString());
        if (dyCarPassingApplyReturn != null) {
            dyCarPassingApplyReturn.parserData(response);
        }

        return response;
    }

    @Override
    public void onFinished(int code) {

        // mPromotionBean stays null if parsing never ran or Gson threw, and the caller then
        // receives null.
        if (dyCarPassingApplyReturn.mPromotionBean != null) {
            dyRequestCallback.onFinished(dyCarPassingApplyReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestCancleCarPassingReturn {

        public PromotionBean mPromotionBean = null;

        void parserData(JSONObject response) throws JSONException {
            // Gson maps the entire reply object, not a nested part, so PromotionBean's fields must
            // match the top-level keys of the reply.
            Gson gson = new Gson();
            mPromotionBean = gson.fromJson(response.toString(), PromotionBean.class);
        }

    }

    private class DyRequestCancleCarPassingParams {

        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "promotionId";
        public String employeeId = "";

        public String bannerId;

        /**
         * The first argument is stored as employeeId and the second as bannerId.
         */
        public void setParams(String order, String bannerId) {
            this.employeeId = order;
            this.bannerId = bannerId;
        }
    }
}
