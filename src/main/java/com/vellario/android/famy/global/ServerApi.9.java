package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
    private static ArrayList<FamilyGroup> familyGroupRequests;

    private static ArrayList<GroupItem> chattingList;
    private static long lastRefreshTime = 0;

    public static LocationResponse requestLocation(Context context, int myGroupSn, int userUsn, String userName, int toUsn, String locType, long lastRequestTime, int locationDays) {
        // Stays null when the response is empty or ERROR, or when any key is missing or malformed,
        // so callers must null-check the result.
        LocationResponse locationResponse = null;

        try {
            // Times go to the server in whole seconds (any remainder is dropped), and every date
            // read back is multiplied by 1000 to return to milliseconds.
            lastRequestTime = lastRequestTime / 1000L;

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("group_sn", myGroupSn + "");
            param.put("usn", userUsn + "");
            param.put("name", userName);
            param.put("to_usn", toUsn + "");
            param.put("type", locType + "");
            param.put("days", locationDays + "");
            param.put("last_request", lastRequestTime + "");

            String apiResult = commApiServer(context, "get_member_location", param);

            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(apiResult);

                // A result other than "OK" still builds a full response with the flag false, as
                // long as every other key is present.
                boolean locationResult = (jsonObject.getString("result").equals("OK") ? true : false);
                String locationMessage = jsonObject.getString("message");
                int mode = jsonObject.getInt("mode");
                long fromDate = jsonObject.getLong("from_date") * 1000L;
                long toDate = jsonObject.getLong("to_date") * 1000L;

                ArrayList<LocationItem> locationList = new ArrayList<LocationItem>();
                JSONArray locationArray = jsonObject.getJSONArray("location_list");
                for (int i = 0; i < locationArray.length(); i++) {
                    JSONObject locationObj = locationArray.getJSONObject(i);
                    // Coordinates come only from parsing the crypto string. A single entry that
                    // fails to parse discards the whole list and the method returns null.
                    AdInfo ad = parseLastLocation(context, locationObj.getString("crypto"));
                    LocationItem lItem = new LocationItem("LOCATION", 0, i, ad.latitude, ad.longitude, (float) locationObj.getDouble("accuracy"), "", (locationObj.getLong("in_date") * 1000L), (locationObj.getLong("out_date") * 1000L), (locationObj.getLong("reg_date") * 1000L), (locationObj.getLong("log_date") * 1000L), locationObj.getString("poi_info"), locationObj.getInt("battery"));
                    locationList.add(lItem);
                }

                AdInfo ad = parseLastLocation(context, jsonObject.getString("last_location_crypto"));

                locationResponse = new LocationResponse(locationResult, locationMessage, mode, fromDate, toDate, ad.latitude, ad.longitude, (float) jsonObject.getDouble("accuracy"), (jsonObject.getLong("location_date") * 1000L), locationList);

            }
        } catch (Exception ex) {
        }

        return locationResponse;
    }

    public static ApiResult requestNotifyLocation(Context context, String notifyType, int groupSn, int usn, int toUsn) {
        ApiResult item = new ApiResult();
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", notifyType + "");
            param.put("group_sn", groupSn + "");
            param.put("usn", usn + "");
            param.put("to_usn", toUsn + "");

            String apiResult = commApiServer(context, "request_notify_location", param);


            // On an empty or ERROR response, item is returned with ApiResult's initial field
            // values. Code is set to FAIL only when an exception is caught.
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    item.IsOk = true;
                } else {
                    item.IsOk = false;
                }
                item.Code = jsonObject.getString("code");
                item.Message = jsonObject.getString("message");
            }

        } catch (Exception ex) {
            item.IsOk = false;
            item.Code = "FAIL";
            item.Message = ex.getMessage();
        }
        return item;

    }

    public static ApiResult requestSnsInvite(Context context, String userId, String userName, int groupSn, int usn, String invitePhone) {
        ApiResult item = new ApiResult();
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", userId + "");
            param.put("user_name", userName + "");
            param.put("group_sn", groupSn + "");
            param.put("usn", usn + "");
            // The invitePhone value is sent under the "name" key.
            param.put("name", invitePhone + "");

            String apiResult = commApiServer(context, "request_sns_invite", param);

            JSONObject jsonObject = null;
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    item.IsOk = true;
                } else {
                    item.IsOk = false;
                }
                // Code is never set by this method, neither on success nor after an exception.
                item.Message = jsonObject.getString("message");
            }

        } catch (Exception ex) {
            item.IsOk = false;
            item.Message = ex.getMessage();
        }

        return item;
    }

    public static void resetGeofenceInfo(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // end_date is compared in milliseconds against the current time. Rows with end_date 0 have
        // no end and are always kept.
        db.execSQL("DELETE FROM geofence WHERE end_date>0 AND end_date<" + (new Date()).getTime());
    }

    public static ArrayList<Geofence> resetGeofenceList(Context context, int myUsn) {
        Geofence item = null;
        ArrayList<Geofence> list = new ArrayList<>();

        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("usn", myUsn + "");

            String apiResult = commApiServer(context, "get_geofence_list", param);

            JSONObject jsonObject = null;
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                if (apiResult.length() > 0) {
                    JSONArray jsonArray = new JSONArray(apiResult);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        item = new Geofence();
                        item.geofenceSn = jsonObject.getInt("geofence_sn");
                        item.name = jsonObject.getString("name");
                        item.groupSn = jsonObject.getInt("group_sn");
                        item.groupUsn = jsonObject.getInt("group_usn");
                        item.latitude = jsonObject.getDouble("latitude");
                        item.longitude = jsonObject.getDouble("longitude");
                        item.radius = jsonObject.getInt("radius");

                        if (jsonObject.getString("check_in").equals("Y")) {
                            item.checkIn = true;
                        } else {
                            item.checkIn = false;
                        }
                        if (jsonObject.getString("check_out").equals("Y")) {
                            item.checkOut = true;
                        } else {
                            item.checkOut = false;
                        }

                        list.add(item);
                    }

                }
            }

        } catch (Exception ex) {
        }

        // Runs even when the fetch fails. It then receives an empty list, or the entries parsed
        // before the failing one.
        setGeofenceList(context, list);

        return list;
    }

    public static boolean resetLocationReady(Context context, int usn) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Only rows for this usn whose reg_date is at or below zero take in_date as reg_date. The
        // method returns true whether or not any row changed.
        db.execSQL("UPDATE location SET reg_date=in_date WHERE usn=" + usn + " AND reg_date<='0'");
        return true;
    }

    public static int resetMemberBalance(Context context, int usn) {
        int balance = 0;

        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("usn", usn + "");

            String apiResult = commApiServer(context, "get_member_balance", param);

            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    balance = jsonObject.getInt("balance");
                    // The session balance is updated only on OK. A failed call returns 0, which
                    // callers cannot tell apart from a real zero balance.
                    UserSession.setBalance(context, balance);
                }
            }

        } catch (Exception ex) {
        }

        return balance;
    }

    public static ApiResult resetMemberPassword(Context context, int usn) {
        ApiResult item = new ApiResult();

        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("usn", usn + "");

            String apiResult = commApiServer(context, "reset_member_password", param);

            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    item.IsOk = true;
                } else {
                    item.IsOk = false;
                }
                item.Code = jsonObject.getString("code");
                item.Message = jsonObject.getString("message");
            }

        } catch (Exception ex) {
            item.IsOk = false;
            item.Code = "FAIL";
            item.Message = ex.getMessage();
        }

        return item;

    }

    public static ArrayList<MemberSetting> resetMemberSettings(Context context, int usn) {
        ArrayList<MemberSetting> list = new ArrayList<MemberSetting>();

        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("usn", usn + "");

            String apiResult = commApiServer(context, "get_member_settings", param);

            JSONObject jsonObject = null;
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                if (apiResult.length() > 0) {
                    JSONArray jsonArray = new JSONArray(apiResult);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MemberSetting ms = new MemberSetting();
                        ms.groupSn = jsonObject.getInt("group_sn");
                        ms.groupUsn = jsonObject.getInt("group_usn");
                        ms.settingType = jsonObject.getString("setting_type");
                        ms.validDate = (jsonObject.getLong("valid_date") * 1000L);
                        ms.regDate = (jsonObject.getLong("reg_date") * 1000L);
                        ms.value1 = jsonObject.getString("value_1");
                        ms.value2 = jsonObject.getString("value_2");
                        ms.value3 = jsonObject.getString("value_3");
                        ms.value4 = jsonObject.getString("value_4");
                        ms.value5 = jsonObject.getString("value_5");
                        list.add(ms);

                    }
                }
            }
        } catch (Exception ex) {
        }

        // Runs even when the fetch fails, with an empty list or the settings parsed before the
        // failing entry.
        setMemberSettings(context, list);

        return list;
    }

    public static void resetNewMessageCount(Context context, int msgType, int groupSn, int usn) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        long nowTime = (new Date()).getTime();

        String noti_sql = "";
        // Message type 0 clears the counters of every type
        if (msgType == 0) {
            noti_sql = "UPDATE notification SET count=0, last_date=" + nowTime + " WHERE group_sn=" + groupSn + " AND usn=" + usn;
        } else {
            // Only counters of the given type are cleared. last_date is stored in milliseconds.
            noti_sql = "UPDATE notification SET count=0, last_date=" + nowTime + " WHERE msg_type=" + msgType + " AND group_sn=" + groupSn + " AND usn=" + usn;
        }

        db.execSQL(noti_sql);
    }

    public static void resetNotifyLocation(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Matches rows of any group and user with status R and type 50002, and sets them to C.
        String sql = "UPDATE message SET `status`='C' WHERE `status`='R' AND `type`=50002;";
        db.execSQL(sql);
    }

    public static void resetServerSettings(Context context) {
        ServerSettings item;

        // Settings are fetched only while the current SERVER_SETTINGS has IS_RESET false. Once a
        // fetch succeeds, later calls return without any request.
        if (ServerConfig.SERVER_SETTINGS.IS_RESET) {
            return;
        }

        item = new ServerSettings();

        try {
            HashMap<String, String> reqParam = new HashMap<String, String>();

            String apiResult = commApiServer(context, "get_server_settings2", reqParam);

            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(apiResult);

                item.LOCATION_ENGINE_1ST = jsonObject.getString("location_engine_1st");
                item.LOCATION_ENGINE_2ND = jsonObject.getString("location_engine_2nd");
                item.LOCATION_UPDATE_TIME = jsonObject.getLong("location_update_time");
                item.BLE_SCAN_TIME = jsonObject.getLong("ble_scan_time");
                item.GPS_FIND_TIME = jsonObject.getLong("gps_find_time");
                item.LOCATION_MIN_DISTANCE = (float) jsonObject.getDouble("location_min_distance");
                item.LOCATION_MIN_DISTANCE_REALTIME = (float) jsonObject.getDouble("location_min_distance_realtime");
                item.LOCATION_MIN_DISTANCE_DEVICE = (float) jsonObject.getDouble("location_min_distance_device");
                item.LOCATION_RETRY_DISTANCE = (float) jsonObject.getDouble("location_retry_distance");
                item.LOCATION_MAX_SPEED = (float) jsonObject.getDouble("location_max_speed");
                item.LOCATION_MIN_ACCURACY = (float) jsonObject.getDouble("location_min_accuracy");
                item.LOCATION_MIN_TIME = jsonObject.getLong("location_min_time");
                item.LOCATION_MIN_REALTIME = jsonObject.getLong("location_min_realtime");
                item.LOCATION_MIN_DISTANCE_CELLTOWER = (float) jsonObject.getDouble("location_min_distance_celltower");
                item.STATUS_MIN_TIME = jsonObject.getLong("status_min_time");
                item.LOCATION_UPDATE_ALERT_MIN_TIME = jsonObject.getLong("location_update_alert_min_time");
                item.LOCATION_UPDATE_ERROR_MIN_TIME = jsonObject.getLong("location_update_error_min_time");
                item.LOCATION_FAMLIY_REQUEST_MIN_TIME = jsonObject.getLong("location_family_reqeust_min_time");
                item.ITEM_REBUY_ALERT_TIME = jsonObject.getLong("item_rebuy_alert_time");

                item.DEFAULT_FAMILY_SIZE = jsonObject.getInt("default_family_size");
                item.DEFAULT_FAMILY_MEMBER_SIZE = jsonObject.getInt("default_family_member_size");
                item.DEFAULT_SELECTED_CHARGE = jsonObject.getInt("default_selected_charge");
                item.MAX_FAMILY_SIZE = jsonObject.getInt("max_family_size");
                item.MAX_FAMILY_MEMBER_SIZE = jsonObject.getInt("max_family_member_size");
                item.LOCATION_DAYS_DEFAULT = jsonObject.getInt("location_days_default");
                item.LOCATION_DAYS_MIN = jsonObject.getInt("location_days_min");
                item.LOCATION_DAYS_MAX = jsonObject.getInt("location_days_max");

                item.SHOP_FAMY_ADD_ITEM = jsonObject.getInt("shop_famy_add_item");
                item.SHOP_FAMY_MEMBER_ADD_ITEM = jsonObject.getInt("shop_famy_member_add_item");
                item.SHOP_NOTIFY_LOCATION_ITEM = jsonObject.getInt("shop_notify_location_item");
                item.SHOP_PROTECT_DEVICE_LOST_ITEM = jsonObject.getInt("shop_protect_device_lost_item");
                item.SHOP_EXPAND_LOCATION_HISTORY_ITEM = jsonObject.getInt("shop_expand_location_history_item");
                item.SHOP_REALTIME_LOCATION_ITEM = jsonObject.getInt("shop_realtime_location_item");
                item.SHOP_PACKAGE_ITEM = jsonObject.getInt("shop_package_item");
                item.SHOP_BLE_DEVICE = jsonObject.getInt("shop_ble_device");
                item.SHOP_REMOVE_AD = jsonObject.getInt("shop_remove_ad");
                item.SHOP_REMOVE_AD_30 = jsonObject.getInt("shop_remove_ad_30");
                item.SHOP_LOCATION_SAVE = jsonObject.getInt("shop_location_save");
                item.SHOP_LOCATION_SAVE_30 = jsonObject.getInt("shop_location_save_30");
                item.SHOP_LOCATION_FAKE_DETECT = jsonObject.getInt("shop_location_fake_detect");
                item.SHOP_LOCATION_FAKE_DETECT_30 = jsonObject.getInt("shop_location_fake_detect_30");
                item.SHOP_GPER_TICKET_30 = jsonObject.getInt("shop_gper_ticket_30");
                item.SHOP_GPER_TICKET_365 = jsonObject.getInt("shop_gper_ticket_365");
                item.SHOP_GPER_SUBSCRIPTION = jsonObject.getInt("shop_gper_subscription");
                item.SHOP_GPER_DEVICE = jsonObject.getInt("shop_gper_device");
                item.SHOP_GEOFENCE_30 = jsonObject.getInt("shop_geofence_30");
                item.SHOP_GEOFENCE_365 = jsonObject.getInt("shop_geofence_365");

                item.MINIMAL_VERSION = jsonObject.getInt("minimal_version");

                item.MEMBER_INFO_REFRESH_MIN_TIME = jsonObject.getLong("member_info_refresh_min_time");
                item.MAIN_EVENT_POPUP = jsonObject.getString("main_event_popup");
                item.MAIN_EVENT_POPUP_LINK = jsonObject.getString("main_event_popup_link");
                item.MAIN_EVENT_POPUP_MIN_TIME = jsonObject.getLong("main_event_popup_min_time");
                item.GEOCODE_ADDRESS = jsonObject.getString("geocode_address");
                // IS_RESET is set before the remaining fields are read. If anything below throws,
                // the check at the end of the method sees true and keeps the previous
                // SERVER_SETTINGS rather than installing defaults, and this half-filled item is
                // discarded.
                item.IS_RESET = true;

                item.AD_RATE_CAULY = jsonObject.getInt("ad_rate_cauly");
                item.SETTING_BLUETOOTH_DEFAULT = jsonObject.getInt("setting_bluetooth_default");

                item.ADMIN_EVENT_POPUP = jsonObject.getString("admin_event_popup");
                item.ADMIN_EVENT_POPUP_LINK = jsonObject.getString("admin_event_popup_link");
                item.ADMIN_EVENT_POPUP_START = jsonObject.getString("admin_event_popup_start");
                item.ADMIN_EVENT_POPUP_END = jsonObject.getString("admin_event_popup_end");
                item.ADMIN_EVENT_POPUP_MIN_TIME = jsonObject.getLong("admin_event_popup_min_time");

                // These addresses go into ServerConfig as soon as they are read. They stay changed
                // even if a later field fails to parse and SERVER_SETTINGS is never replaced.
                ServerConfig.apiServerAddr = jsonObject.getString("api_server_addr");
                ServerConfig.homeUrl = jsonObject.getString("home_url");

                ServerConfig.locationServerAddr = jsonObject.getString("location_server_addr");
                ServerConfig.attachServerAddr = jsonObject.getString("attach_server_addr");

                if (jsonObject.getString("is_app_info").equals("Y")) {
                    item.IS_APP_INFO = true;
                } else {
                    item.IS_APP_INFO = false;
                }

                if (jsonObject.getString("daum_map_enable").equals("Y")) {
                    item.DAUM_MAP_ENABLE = true;
                } else {
                    item.DAUM_MAP_ENABLE = false;
                }

                if (jsonObject.getString("location_min_accuracy_cut").equals("Y")) {
                    item.LOCATION_MIN_ACCURACY_CUT = true;
                } else {
                    item.LOCATION_MIN_ACCURACY_CUT = false;
                }

                if (jsonObject.getString("show_poi_info").equals("Y")) {
                    item.IS_SHOW_POI_INFO = true;
                } else {
                    item.IS_SHOW_POI_INFO = false;
                }


                JSONArray fakeAppInfo = jsonObject.getJSONArray("fake_location_app_info");
                // An empty array leaves the ServerSettings default for this field untouched; the
                // same applies to the three arrays below.
                if (fakeAppInfo.length() > 0) {
                    String[] fake_app_pkg_list = new String[fakeAppInfo.length()];
                    for (int i = 0; i < fakeAppInfo.length(); i++) {
                        fake_app_pkg_list[i] = fakeAppInfo.get(i).toString();
                    }
                    item.FAKE_LOCATION_APP_INFO = fake_app_pkg_list;
                }

                JSONArray bgRecoverMode = jsonObject.getJSONArray("background_recover_mode");
                if (bgRecoverMode.length() > 0) {
                    String[] background_mode_list = new String[bgRecoverMode.length()];
                    for (int i = 0; i < bgRecoverMode.length(); i++) {
                        background_mode_list[i] = bgRecoverMode.get(i).toString();
                    }
                    item.BACKGROUND_RECOVER_MODE = background_mode_list;
                }

                JSONArray famyBeaconUuid = jsonObject.getJSONArray("famy_beacon_uuid");
                if (famyBeaconUuid.length() > 0) {
                    ArrayList<AppConfig> beaconUuid = new ArrayList<AppConfig>();
                    for (int i = 0; i < famyBeaconUuid.length(); i++) {
                        // Each entry is re-parsed from its string form, so every entry must be a
                        // JSON object with UUID, TYPE and URL keys, or the whole settings load
                        // stops.
                        JSONObject beaconInfo = new JSONObject(famyBeaconUuid.get(i).toString());
                        AppConfig ac = new AppConfig();
                        ac.uuid = beaconInfo.getString("UUID");
                        ac.type = beaconInfo.getString("TYPE");
                        ac.url = beaconInfo.getString("URL");
                        beaconUuid.add(ac);
                    }
                    item.BEACON_UUID = beaconUuid;
                }

                JSONArray geoRadius = jsonObject.getJSONArray("geofence_radius");
                if (geoRadius.length() > 0) {
                    int[] list = new int[geoRadius.length()];
                    for (int i = 0; i < geoRadius.length(); i++) {
                        // Every entry must parse as an integer. One bad entry throws, which skips
                        // everything after it.
                        list[i] = Integer.parseInt(geoRadius.get(i).toString());
                    }
                    item.GEOFENCE_RADIUS = list;
                }

                String lastGper = jsonObject.getString("last_version_gper");
                String[] lastGperVersion = lastGper.split("\\.");
                // A value with fewer than three dot-separated parts, or with a non-numeric part,
                // throws here and skips the assignment of SERVER_SETTINGS.
                int majorVer = Integer.parseInt(lastGperVersion[0]);
                int minorVer = Integer.parseInt(lastGperVersion[1]);
                int buildVer = Integer.parseInt(lastGperVersion[2]);
                // Pack "major.minor.build" into a single comparable number
                int verCode = majorVer * 255 * 255 + minorVer * 255 + buildVer;
                item.LAST_GPER_VERSION = lastGper;
                // Example: "1.2.3" gives 1*65025 + 2*255 + 3 = 65538. Ordering between versions
                // only holds while minor and build stay below 255; "0.255.0" and "1.0.0" both give
                // 65025.
                item.LAST_GPER_VERSION_CODE = verCode;

                ServerConfig.SERVER_SETTINGS = item;
            }
        } catch (Exception ex) {
            AppUtil.setLog("getServerSettings error : " + ex.getMessage());
        }

        // Reached with IS_RESET false when the response was empty or ERROR, or when parsing failed
        // before IS_RESET was set. In those cases a fresh ServerSettings replaces any earlier one.
        if (!item.IS_RESET) {
            ServerConfig.SERVER_SETTINGS = new ServerSettings();
        }
    }

    public static ApiResult responseEchoMessage(Context context, String messageType, String echoMessage) {
        ApiResult result = new ApiResult();

        // -1 is the fallback when no usn is stored. It is rejected below before any request is
        // made.
        int userUsn = context.getSharedPreferences("mypref", 0).getInt("MEMBER_USN", -1);
        String clientEnv = AppUtil.getClientEnv(context, "6");

        int versionCode = 0;
        try {
            // Stays 0 when the package lookup fails; the request is still sent with version_code
            // 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (userUsn <= 0) {
            result.IsOk = false;
            result.Code = "FAIL";
            result.Message = "INVALID USN";
            return result;
        }

        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("usn", userUsn + "");
            param.put("type", messageType + "");
            // device_date is sent in milliseconds, unlike the second-based dates sent by the other
            // calls.
            param.put("device_date", (new Date()).getTime() + "");
            param.put("client_env", clientEnv + "");
            param.put("version_code", versionCode + "");
            param.put("message", echoMessage + "");

            String apiResult = commApiServer(context, "response_echo_message", param);

            JSONObject jsonObject = null;
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    result.IsOk = true;
                } else {
                    result.IsOk = false;
                }
                result.Code = jsonObject.getString("code");
                result.Message = jsonObject.getString("message");
            }

        } catch (Exception ex) {
            result.IsOk = false;
            result.Code = "FAIL";
            result.Message = ex.getMessage();
        }

        return result;
    }

    public static ApiResult responseFamilyAccept(Context context, int groupSn, int usn, String name, long regDate, int ownerUsn) {
        ApiResult item = new ApiResult();
        // The server takes seconds, so milliseconds are divided by 1000; 1500 ms is sent as 1.
        regDate = regDate / 1000L;

        try {
            int actionUsn = UserSession.getUsn(context);

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("group_sn", groupSn + "");
            param.put("usn", usn + "");
            param.put("name", name + "");
            param.put("invite_date", regDate + "");
            param.put("invite_usn", ownerUsn + "");
            param.put("action_usn", actionUsn + "");

            String apiResult = commApiServer(context, "set_family_accept", param);

            JSONObject jsonObject = null;
            if (apiResult != null && !apiResult.equals("") && !apiResult.equals("ERROR")) {
                jsonObject = new JSONObject(apiResult);

                if (jsonObject.getString("result").equals("OK")) {
                    // The server has already accepted at this point. An exception from the session
                    // refresh, the group reload or the push below still makes this method report
                    // FAIL.
                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);
                    item.IsOk = true;
                    PushMessage pmsg = new PushMessage();
                    pmsg.messageType = 12001;
                    AppUtil.sendPushMessage(context, pmsg);
                } else {
                    item.IsOk = false;
                }

                // Code receives the "result" string, not a "code" field as in the other calls.
                item.Code = jsonObject.getString("result");
                item.Message = jsonObject.getString("message");
            }

        } catch (Exception ex) {
            item.IsOk = false;
            item.Code = "FAIL";
            item.Message = ex.getMessage();
        }

        return item;
    }

}
