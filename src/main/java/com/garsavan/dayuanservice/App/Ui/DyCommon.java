/*
 * Holds string keys and server settings shared across the app: the keys under which login data and
 * per-feature flags are kept in shared preferences, plus host names and a terminal id. The list
 * screens read flags by these keys and treat a stored "1" as enabled.
 */
package com.garsavan.dayuanservice.App.Ui;

public class DyCommon {
    /**
     * Keys for the saved login name, password and phone number.
     */
    public static final String STORED_NAME = "user_name";
    public static final String STORED_PASSWORD = "user_password";
    public static final String STORED_PHONE_NUM = "user_phone_number";
    public static final String TYPE_NAME = "type_name";
    public static final String TYPE_ID = "type_id";
    public static final String DEPT_ID = "dept_id";
    public static final String REGISTER = "model_register";

    /**
     * Feature flag keys. DyActivityApplicationListMain reads MODEL_CARPASSING and MODEL_CARPOOLING
     * and shows each tab only when the stored value is "1".
     */
    public static final String MODEL_SERVICE = "model_service";
    public static final String MODEL_CARPASSING = "model_carPassing";
    public static final String MODEL_CARPOOLING = "model_carPooling";
    public static final String MODEL_COOKED = "model_cooked";
    public static final String MODEL_SUPERMARKET  = "model_superMarket";
    /**
     * Unlike its neighbours, this constant's name lacks the MODEL_ prefix, though its key value
     * still starts with model_.
     */
    public static final String FRESH = "model_fresh";
    /**
     * Read by DyActivityApprovalListMain to decide whether its approval tab is shown.
     */
    public static final String CARPASSING_APPROVAL = "carPassing_approval";

    public static final String MAIN_NEWS = "main_news";
    public static final String MAIN_READ = "main_read";
    /**
     * DyActivityApplicationListMain loads this key and MAIN_SUPERMARKET into its own fields.
     */
    public static final String MAIN_COOKED = "main_cooked";
    public static final String MAIN_SERVICE = "main_service";
    public static final String MAIN_NEWPOOLING = "main_newPooling";
    public static final String MAIN_SUPERMARKET  = "main_superMarket";

    public static final String CAR_SCANNING = "car_scanning";
    public static final String COOKEDFOODS_SCANNING = "cookedFoods_scanning";

    // Debug
    public static final String DEBUG_SERVER_IP = "203.0.113.10";

    // Release 版本
    public static final String RELEASE_SERVER_IP = "service.example";

    // 服务器域名
    public static final String SERVER_IP = "service.example";

    public static final int ANDROID_TERMINAL_ID = 257;


}
