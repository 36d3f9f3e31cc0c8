/*
 * Shared request constants: the base route URL plus the parameter names used for the route path,
 * the token and the time.
 */
package com.garsavan.dayuanservice.Ctlib.Request;

public class DyRequestCommon {

    public static final String ROUTE_URL = "http://service.example/dy_project/user/";

    public static final String REQUEST_KEY_ROUTE_PATH = "route";

    public static final String REQUEST_KEY_TOKEN = "token";

    public static final String REQUEST_KEY_TIME = "time";
}
