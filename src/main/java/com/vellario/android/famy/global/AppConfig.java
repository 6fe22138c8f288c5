/*
 * Plain holder of an app key, app code, token, uuid, type and url strings.
 */
package com.vellario.android.famy.global;

class AppConfig {

    String appKey = "7FE50C68-6698-4406-A533-0964848892A3";
    String appCode = "CXB";
    String token = "";
    String uuid = "";
    String type = "";
    String url = "";
}
