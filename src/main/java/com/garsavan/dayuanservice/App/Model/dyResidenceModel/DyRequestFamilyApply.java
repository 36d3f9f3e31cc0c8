/*
 * Submits a family registration form to the server and reports the answer through a
 * DyRequestCallback. Building a DyRequestFamilyApply starts the request at once. The constructor
 * copies its seventeen string arguments into a DyRequestFamilyApplyParams and creates an empty
 * DyRequestFamilyApplyReturn. excutePost then puts route, token, time and one entry per field into
 * a map and passes it to requestWithMethod, with this object as the handler. When a response
 * arrives, onParserData fills the shared return object from the JSON. onFinished then passes that
 * object to the caller's callback, or null when return_code was never set.
 */
package com.garsavan.dayuanservice.App.Model.dyResidenceModel;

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

public class DyRequestFamilyApply  extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG="DyRequestFamilyApply";
    public static final String ROUTE_VALUE="flowManagement/flow/applyRegisterFollow";
    /**
     * Created in the constructor and filled by onParserData; onFinished reads its return_code to
     * decide what the callback receives.
     */
    DyRequestFamilyApplyReturn  dyRequestFamilyApplyReturny=null;
    DyRequestCallback dyRequestCallback=null;
    Context mCtx=null;
    /**
     * All arguments are Strings passed to setParams by position in the same order, so swapping two
     * of them still compiles but posts the values under the wrong keys. excutePost is called only
     * here, so each instance makes one call to requestWithMethod.
     */
    public DyRequestFamilyApply(Context ctx, DyRequestCallback cb,String Id,String employeeName  ,String employeeTel , String employeeLicense, String employeeProperty, String employeeCompany ,
                                String employeeAdress ,String spouseName , String spouseCompany  , String spouseLicense , String  SpouseProperty , String kidsName , String kidsSex ,
                                String kidsBirthday , String relationship , String serviceNo ,String deptId)
    {
        mCtx=ctx;
        dyRequestCallback=cb;
        DyRequestFamilyApplyParams dyCarPassingApplyParams=new DyRequestFamilyApplyParams();
        dyCarPassingApplyParams.setParams(Id,employeeName,employeeTel, employeeLicense, employeeProperty, employeeCompany, employeeAdress ,spouseName,spouseCompany, spouseLicense, SpouseProperty, kidsName,kidsSex ,kidsBirthday, relationship , serviceNo, deptId);
        // Assigned before excutePost, so the return object already exists when the response
        // handlers use it; onFinished reads it without a null check.
        dyRequestFamilyApplyReturny=new DyRequestFamilyApplyReturn();
        excutePost(dyCarPassingApplyParams);
    }
    /**
     * Carries the form values from the constructor to excutePost; the REQUEST_KEY_ constants are
     * the names each field is posted under.
     */
    private class DyRequestFamilyApplyParams{
        /**
         * setParams always replaces this empty default, and it stores null if the caller passed
         * null.
         */
        public String employeeId="";
        public String employeeName;
        public String employeeLicense ;
        public String employeeCompany  ;
        public String employeeProperty    ;
        public String spouseName;
        public String spouseLicense;
        public String spouseCompany;
        public String spouseProperty     ;
        public String employeeAddress     ;
        public String employeeTel  ;
        public String kidsName;
        public String kidsSex ;
        public String kidsBirthday     ;
        public String relationship   ;
        public String serviceNo   ;
        public String deptId ;
        final public static String REQUEST_KEY_EMPLOYEEID="employeeId";
        final public static String REQUEST_KEY_ENAME="employeeName";
        final public static String REQUEST_KEY_ELICENSE="employeeLicense";
        final public static String REQUEST_KEY_ECOMPANY="employeeCompany";
        final public static String REQUEST_KEY_EPROPERTY="employeeProperty";
        final public static String REQUEST_KEY_SPOUSENAME="spouseName";
        final public static String REQUEST_KEY_SPOUSELICENSE="spouseLicense";
        final public static String REQUEST_KEY_SPOUSECOMPANY="spouseCompany";
        final public static String REQUEST_KEY_SPOUSEPROPERTY="spouseProperty";
        final public static String REQUEST_KEY_EADDRESS="employeeAddress";
        final public static String REQUEST_KEY_ETEL="employeeTel";
        final public static String REQUEST_KEY_KIDSNAME="kidsName";
        final public static String REQUEST_KEY_KIDSSEX="kidsSex";
        final public static String REQUEST_KEY_KIDSBIRTHDAY="kidsBirthday";
        final public static String REQUEST_KEY_RELATIONSHIP="relationship";
        final public static String REQUEST_KEY_SERVICENO="serviceNo";
        final public static String REQUEST_KEY_DEPT_ID="deptId";
        public void setParams(String Id,String employeeName  ,String employeeTel ,String employeeLicense, String employeeProperty, String employeeCompany ,
                              String employeeAdress ,String spouseName , String spouseCompany  , String spouseLicense , String  SpouseProperty , String kidsName , String kidsSex ,
                              String kidsBirthday , String relationship , String serviceNo ,String deptId   )
        {
            this.employeeId=Id;
            this.employeeName=employeeName;
            this.employeeLicense=employeeLicense;
            this.employeeProperty=employeeProperty;
            this.employeeCompany=employeeCompany;
            this.spouseName=spouseName;
            this.spouseLicense=spouseLicense;
            this.spouseCompany=spouseCompany;
            this.spouseProperty=SpouseProperty;
            // The parameter is spelled employeeAdress, while the field and the posted key use
            // employeeAddress.
            this.employeeAddress=employeeAdress;
            this.employeeTel=employeeTel;
            this.kidsName=kidsName ;
            this.kidsSex=kidsSex;
            this.kidsBirthday=kidsBirthday;
            this.relationship=relationship;
            this.serviceNo=serviceNo;
            this.deptId=deptId ;
        }
    }

    /**
     * Reads the saved login token from shared preferences under LoginToken and derives a request
     * token from it and the current time. It then posts every field as one flat string map.
     */
    private void excutePost(DyRequestFamilyApplyParams dyCarPassingApplyParams){
        String ownerLoginToken= DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Time is in milliseconds, so 1700000000123 is sent as "1700000000123". The same string
        // goes into generateToken and into the time entry, so the token and the time sent with it
        // always match.
        String sTime= String.valueOf(System.currentTimeMillis());
        String token=DyUtility.generateToken(ownerLoginToken,sTime);
        // A HashMap keeps no key order, and a null field is stored as a null value rather than
        // left out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApplyParams.employeeId);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_ENAME, dyCarPassingApplyParams.employeeName);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_ELICENSE, dyCarPassingApplyParams.employeeLicense);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_ECOMPANY ,dyCarPassingApplyParams.employeeCompany);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_EPROPERTY ,dyCarPassingApplyParams.employeeProperty);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_SPOUSENAME ,dyCarPassingApplyParams.spouseName);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_SPOUSELICENSE ,dyCarPassingApplyParams.spouseLicense);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_SPOUSECOMPANY ,dyCarPassingApplyParams.spouseCompany);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_SPOUSEPROPERTY ,dyCarPassingApplyParams.spouseProperty);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_EADDRESS ,dyCarPassingApplyParams.employeeAddress);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_ETEL ,dyCarPassingApplyParams.employeeTel);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_KIDSNAME ,dyCarPassingApplyParams.kidsName);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_KIDSSEX ,dyCarPassingApplyParams.kidsSex);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_KIDSBIRTHDAY ,dyCarPassingApplyParams.kidsBirthday);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_RELATIONSHIP ,dyCarPassingApplyParams.relationship);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_SERVICENO ,dyCarPassingApplyParams.serviceNo);
        params.put(DyRequestFamilyApplyParams.REQUEST_KEY_DEPT_ID ,dyCarPassingApplyParams.deptId);
        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);

    }

    /**
     * Logs the response and parses it into the return object.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException
    {
        Log.i(TAG,jsonObject.toString());
        if(dyRequestFamilyApplyReturny!=null)
        {
            dyRequestFamilyApplyReturny.parserData(jsonObject);
        }
        // Returns the raw JSON; the parsed fields reach the caller through the DyRequestCallback
        // in onFinished.
        return jsonObject;
    }

    /**
     * Hands the parsed result to the callback, or null if no return code was parsed.
     */
    @Override
    public void onFinished(int result) {
        // return_code is the last field parserData assigns. It stays null when no response was
        // parsed, and also when an earlier key such as success or return_msg is missing and the
        // getter throws; in both cases the callback receives null.
        if(this.dyRequestFamilyApplyReturny.return_code!=null)
        {
            dyRequestCallback.onFinished(dyRequestFamilyApplyReturny);
        }
        else
        {
            dyRequestCallback.onFinished(null);
        }
    }
    /**
     * Mirrors the response: success becomes status, return_msg becomes returnMsg, employee_id
     * becomes employeeId, and return_code keeps its name.
     */
    public class DyRequestFamilyApplyReturn {
        public String return_code;
        public boolean status;
        public String returnMsg;
        public String employeeId;

        final public static String REQUEST_KEY_SUCCESS="success";
        final public static String REQUEST_KEY_RETURN_MSG="return_msg";
        final public static String REQUEST_KEY_EMPLOYEE_ID="employee_id";
        final public static String REQUEST_KEY_RETURN_CODE="return_code";

        /**
         * All four keys are required. For example,
         * {"success":true,"return_msg":"ok","employee_id":12,"return_code":"0"} gives status true,
         * employeeId "12" and return_code "0". A response without return_msg throws at that key
         * and leaves return_code unset.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            // getBoolean also accepts the strings "true" and "false", and getString turns numbers
            // into their text.
            status=jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg =jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId=jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code=jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }



}
