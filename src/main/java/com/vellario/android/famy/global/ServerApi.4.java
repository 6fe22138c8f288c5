package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

    /**
     * Assigned only in getFamilyInfo. getDeviceListInfo reads it as it was last set there.
     */
    private static SharedPreferences preferences = null;

    private static ArrayList<FamilyGroup> familyGroup = null;
    private static ArrayList<FunctionInfo> alarmList = null;
    private static ArrayList<GoodsInfo> shopList = null;
    private static ArrayList<MemberInfo> btItems = null;
    private static ArrayList<GeofenceItem> geofenceList = null;

    private static long lastRefreshTime = 0;

    /**
     * Loads the groups on first access only. Later calls return the same list until familyGroup is
     * replaced.
     */
    public static ArrayList<FamilyGroup> getFamilyGroup(Context context) {
        if (familyGroup == null) setMyFamilyGroup(context, null, null);
        return familyGroup;
    }

    /**
     * Returns btItems as currently held, which can be null. context is not used.
     */
    public static ArrayList<MemberInfo> getFamilyGroupInvite(Context context) {
        return btItems;
    }

    /**
     * Returns an empty list when the server gives null, "" or "ERROR". Any exception is swallowed,
     * so a missing key returns only the members parsed before it.
     */
    public static ArrayList<MemberInfo> getDeviceLostInfo(Context context, String familySn) {
        ArrayList<MemberInfo> member = new ArrayList<MemberInfo>();
        try {
            HashMap<String, String> posts = new HashMap<String, String>();
            posts.put("group", "" + familySn);

            String result = ServerApi.commApiServer(context, "get_device_lost_list", posts);

            // null, "" and "ERROR" all mean no data, and the list is left empty.
            if (result == null || result.equals("") || result.equals("ERROR")) {
            } else {
                if (result != null && result.length() > 0) {
                    JSONArray ja = new JSONArray(result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        MemberInfo data = new MemberInfo();
                        // getInt and getString throw when a key is missing, and the catch below
                        // turns that into a shortened list.
                        data.Usn = jo.getInt("usn");
                        data.Name = jo.getString("name");
                        data.GroupSn = jo.getInt("group_sn");
                        data.GroupName = jo.getString("group_name");
                        data.Mode = jo.getInt("mode");
                        data.VersionCode = jo.getInt("version_code");
                        data.LostStatus = jo.getInt("lost_status");
                        data.ItemBuySn = jo.getInt("buy_sn");

                        // Only the exact string "Y" counts as true. "N", "y" and any other value
                        // give false.
                        if (jo.getString("device_status").equals("Y"))
                            data.DeviceStatus = true;
                        else
                            data.DeviceStatus = false;

                        if (jo.getString("location_status").equals("Y"))
                            data.LocationStatus = true;
                        else
                            data.LocationStatus = false;

                        member.add(data);
                    }
                }
            }
        } catch (Exception e) {
        }

        return member;
    }

    public static ArrayList<MemberInfo> getFamilyInfo(Context context, String familySn) {
        ArrayList<MemberInfo> member = new ArrayList<MemberInfo>();
        // Needed by the provisioning step below, which removes per-device entries from "mypref".
        preferences = context.getSharedPreferences("mypref", context.MODE_PRIVATE);
        try {
            HashMap<String, String> posts = new HashMap<String, String>();
            posts.put("group", familySn);

            String result = commApiServer(context, "get_family_list", posts);

            if (result == null || result.equals("") || result.equals("ERROR")) {
            } else {
                if (result != null && result.length() > 0) {
                    JSONArray ja = new JSONArray(result);

                    // The raw response is cached only after it parses as a JSON array. It is
                    // cached before the entries are read, so a later per-entry failure still
                    // leaves the full response cached.
                    CacheStore.saveCache(context, "CACHE_FAMILY_INFO", result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        // Latitude and longitude for the member come only from this decrypted
                        // value.
                        DecryptedLocation dl = parseLastLocation(context, jo.getString("last_location_crypto"));

                        MemberInfo data = new MemberInfo();
                        data.Platform = jo.getString("platform");
                        data.PartnerSn = jo.getInt("partner_sn");
                        data.Type = jo.getString("type");
                        data.Usn = jo.getInt("usn");
                        data.GroupSn = jo.getInt("group_sn");
                        data.Phone = jo.getString("phone");
                        data.PhoneGlobal = jo.getString("phone_global");
                        data.UserID = jo.getString("user_id");
                        data.Name = jo.getString("name");
                        data.Profile = jo.getString("profile");
                        data.Password = jo.getString("password");
                        data.Mode = jo.getInt("mode");
                        data.BleSn = jo.getInt("ble_sn");
                        data.BleType = jo.getString("ble_type");
                        data.Status = jo.getString("status");
                        data.ImgName = jo.getString("image_name");
                        data.Path = jo.getString("path");
                        // The server sends seconds, and they are scaled to milliseconds, so
                        // 1500000000 becomes 1500000000000.
                        data.RegDate = jo.getLong("reg_date") * 1000L;
                        data.InviteUsn = jo.getInt("invite_usn");
                        data.LastLogin = jo.getLong("last_login") * 1000L;
                        data.LastLatitude = dl.latitude;
                        data.LastLongitude = dl.longitude;
                        data.LastAccuracy = (float) jo.getDouble("last_accuracy");
                        data.LastLocationInDate = jo.getLong("last_location_in_date") * 1000L;
                        data.LastLocationOutDate = jo.getLong("last_location_out_date") * 1000L;
                        data.LocationCheckDate = jo.getLong("location_check_date") * 1000L;
                        data.LocationInterval = jo.getInt("location_interval");
                        data.LostStatus = jo.getInt("lost_status");
                        data.PremiumRemain = jo.getInt("premium_remain");
                        data.Version = jo.getString("version");
                        data.VersionCode = jo.getInt("version_code");
                        com.vellario.android.famy.global.Geofence = jo.getInt("geofence");
                        data.Battery = jo.getInt("battery");
                        data.DeviceSettings = jo.getString("device_settings");
                        // Kept as the server sends it, without the * 1000 applied to the other
                        // dates. It is also the fallback for ProvisionValidDate below, in the same
                        // units.
                        data.ValidDate = jo.getLong("valid_date");

                        // Provision fields are read only when the feature is enabled and the
                        // device type is "GPER"; for other members they are left unset.
                        if (ServerConfig.provisionEnabled) {
                            if (data.BleType.equals("GPER")) {
                                // The inner try keeps a missing provision key from dropping the
                                // member. The error is printed, the fields read so far stay set,
                                // and the member is still added.
                                try {
                                    data.ProvisionValidDate = jo.getString("provision_valid_date");
                                    data.ProvisionStatus = jo.getString("provision_status");
                                    data.ServiceStop = jo.getString("service_stop");
                                    data.ServiceStopCancel = jo.getString("service_stop_cancel");
                                    data.ServiceStop2 = jo.getString("service_stop2");
                                    data.ServiceStop2Cancel = jo.getString("service_stop2_cancel");
                                    data.ServiceCancel = jo.getString("service_cancel");

                                    // Once provisioning is OK, the per-device entry in "mypref" is
                                    // removed. The key is the decimal BleSn, so BleSn 1234 removes
                                    // "1234". commit() writes synchronously before parsing
                                    // continues.
                                    if (data.ProvisionStatus.equals("OK")) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.remove("" + data.BleSn);
                                        editor.commit();
                                    }

                                    // An empty provision date is replaced with ValidDate as text,
                                    // so 1700000000 becomes "1700000000".
                                    if (data.ProvisionValidDate.equals(""))
                                        data.ProvisionValidDate = data.ValidDate + "";
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }

                        if (jo.getString("device_status").equals("Y"))
                            data.DeviceStatus = true;
                        else
                            data.DeviceStatus = false;

                        if (jo.getString("location_status").equals("Y"))
                            data.LocationStatus = true;
                        else
                            data.LocationStatus = false;

                        if (jo.getString("time_status").equals("Y"))
                            data.TimeStatus = true;
                        else
                            data.TimeStatus = false;

                        if (jo.getString("location_realtime").equals("Y"))
                            data.LocationRealtime = true;
                        else
                            data.LocationRealtime = false;

                        // The marker file name is derived from the full image URL, for example
                        // imageServerUrl + "/p/a.jpg" for path "p" and image_name "a.jpg". With no
                        // image name the marker stays empty.
                        if (data.ImgName.length() > 0) {
                            String url = ServerConfig.imageServerUrl + "/" + data.Path + "/" + data.ImgName;
                            ImageFileCache imageFileCache = new ImageFileCache(context, url);
                            data.ImgMarker = imageFileCache.convertUrlToFileName(url);
                        } else {
                            data.ImgMarker = "";
                        }

                        member.add(data);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is logged and the members parsed before it are returned. Any missing
            // required key ends the loop at that entry.
            AppUtil.setLog("getFamilyInfo error : " + e.getMessage());
        }
        return member;
    }

    public static ArrayList<String> getDeviceProvisionLog(Context context, int bleSn) {
        ArrayList<String> logList = new ArrayList<String>();
        try {
            HashMap<String, String> posts = new HashMap<String, String>();
            posts.put("ble_sn", "" + bleSn);

            String result = ServerApi.commApiServer(context, "get_device_provision_log", posts);

            // Four empty strings keep indices 0 to 3 usable when there is no data. An empty JSON
            // array gives an empty list instead.
            if (result == null || result.equals("") || result.equals("ERROR")) {
                logList.add("");
                logList.add("");
                logList.add("");
                logList.add("");
            } else {
                if (result != null && result.length() > 0) {
                    JSONArray ja = new JSONArray(result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        // Each row adds four strings in this fixed order, so row n occupies
                        // indices 4n to 4n+3.
                        logList.add(jo.getString("service_stop"));
                        logList.add(jo.getString("service_stop_cancel"));
                        logList.add(jo.getString("service_stop2"));
                        logList.add(jo.getString("service_stop2_cancel"));
                    }
                }
            }
        } catch (Exception e) {
        }

        return logList;
    }

    /**
     * Updates the members of inpMember in place and returns the same list. If the request or
     * parsing fails partway, members matched before the failure keep their new values and the rest
     * are left as they were.
     */
    public static ArrayList<MemberInfo> getDeviceListInfo(Context context, ArrayList<MemberInfo> inpMember) {
        try {
            // Serial numbers of the GPER devices, joined with "/"
            String deviceList = "";
            for (int i = 0; i < inpMember.size(); i++) {
                if (inpMember.get(i).BleType.equals("GPER")) {
                    if (i == 0)
                        deviceList += inpMember.get(i).BleSn;
                    else
                        deviceList += "/" + inpMember.get(i).BleSn;
                }
            }

            // The serials are sent as a single "ble_sn" field, so two GPER members with serials 12
            // and 34 send "12/34".
            HashMap<String, String> posts = new HashMap<String, String>();
            posts.put("ble_sn", "" + deviceList);

            String result = ServerApi.commApiServer(context, "get_device_info2", posts);

            if (result == null || result.equals("") || result.equals("ERROR")) {
            } else {
                if (result != null && result.length() > 0) {
                    JSONArray ja = new JSONArray(result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        String bleSn = jo.getString("ble_sn");
                        String provisionStatus = jo.getString("provision_status");
                        String provisionValidDate = jo.getString("provision_valid_date");
                        String serviceStop = jo.getString("service_stop");
                        String serviceStopCancel = jo.getString("service_stop_cancel");
                        String serviceStop2 = jo.getString("service_stop2");
                        String serviceStop2Cancel = jo.getString("service_stop2_cancel");
                        String serviceCancel = jo.getString("service_cancel");

                        for (int j = 0; j < inpMember.size(); j++) {
                            // Every member whose BleSn matches is updated, because the loop does
                            // not stop at the first match. A non-numeric ble_sn throws
                            // NumberFormatException, which the outer catch swallows, so the
                            // remaining rows are skipped.
                            if (inpMember.get(j).BleSn == Integer.parseInt(bleSn)) {
                                inpMember.get(j).ProvisionStatus = provisionStatus;
                                inpMember.get(j).ProvisionValidDate = provisionValidDate;
                                inpMember.get(j).ServiceStop = serviceStop;
                                inpMember.get(j).ServiceStopCancel = serviceStopCancel;
                                inpMember.get(j).ServiceStop2 = serviceStop2;
                                inpMember.get(j).ServiceStop2Cancel = serviceStop2Cancel;
                                inpMember.get(j).ServiceCancel = serviceCancel;

                                if (inpMember.get(j).ProvisionStatus.equals("OK")) {
                                    // Uses the preferences field as getFamilyInfo last assigned
                                    // it, since this method never assigns it itself.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.remove("" + inpMember.get(j).BleSn);
                                    editor.commit();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return inpMember;
    }

    /**
     * Returns alarmList as currently held, which can be null. context is not used.
     */
    public static ArrayList<FunctionInfo> getFamilyFunctionList(Context context) {

        return alarmList;
    }

    /**
     * Returns null when nothing matches. When several entries match, the last one wins because the
     * loop never stops early. A groupSn of 0 ignores the group serial and matches on groupType and
     * functionSn only.
     */
    public static FunctionInfo getFunctionInfo(Context context, String groupType, int groupSn, int functionSn) {
        FunctionInfo fi = null;

        ArrayList<FunctionInfo> functionList = SessionManager.getFunctionInfo(context);

        for (int i = 0; i < functionList.size(); i++) {
            if (groupSn == 0) {
                if (functionList.get(i).groupType.equals(groupType))
                    if (functionList.get(i).functionSn == functionSn)
                        fi = functionList.get(i);
            } else {
                if (functionList.get(i).groupType.equals(groupType))
                    if (functionList.get(i).groupSn == groupSn)
                        if (functionList.get(i).functionSn == functionSn)
                            fi = functionList.get(i);
            }
        }

        return fi;
    }

    /**
     * Request entries carry no location data, so the location fields are zeroed and the marker is
     * left empty. Failures return the members parsed so far.
     */
    public static ArrayList<MemberInfo> getFamilyRequestList(Context context, String familySn) {
        ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
        try {

            HashMap<String, String> posts = new HashMap<String, String>();
            posts.put("group", familySn);

            String result = ServerApi.commApiServer(context, "get_family_request_list", posts);

            if (result == null || result.equals("") || result.equals("ERROR")) {
            } else {
                if (result != null && result.length() > 0) {

                    JSONArray ja = new JSONArray(result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        MemberInfo data = new MemberInfo();
                        data.Usn = jo.getInt("usn");
                        data.GroupSn = jo.getInt("group_sn");
                        data.Phone = jo.getString("phone");
                        data.UserID = jo.getString("user_id");
                        data.Name = jo.getString("name");
                        data.Profile = jo.getString("profile");
                        data.Mode = jo.getInt("mode");
                        data.Status = jo.getString("status");
                        data.ImgName = jo.getString("image_name");
                        data.Path = jo.getString("path");
                        data.RegDate = jo.getLong("reg_date") * 1000L;
                        data.LastLatitude = 0;
                        data.LastLongitude = 0;
                        data.LastAccuracy = 0;
                        data.LastLocationInDate = 0;
                        data.LastLocationOutDate = 0;
                        data.PremiumRemain = jo.getInt("premium_remain");
                        data.ImgMarker = "";

                        members.add(data);
                    }
                }
            }
        } catch (Exception e) {
        }

        return members;
    }

    /**
     * Reads at most the first matching row from the local geofence table. With no match it returns
     * a new GeofenceInfo with default field values.
     */
    public static GeofenceInfo getGeofenceInfo(Context context, int bsn, int memberUsn, int groupSn) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        GeofenceInfo data = new GeofenceInfo();

        Cursor cursor = db.rawQuery("SELECT * FROM geofence WHERE policy_sn = " + bsn + " AND group_sn = " + memberUsn
                + " AND usn = " + groupSn + " ", null);

        int groupSnCol = cursor.getColumnIndex("group_sn");
        int memberUsnCol = cursor.getColumnIndex("usn");
        int bsnCol = cursor.getColumnIndex("policy_sn");
        int dBsnCol = cursor.getColumnIndex("bsn");
        int typeCol = cursor.getColumnIndex("type");
        int stepCol = cursor.getColumnIndex("step");
        int deviceNmCol = cursor.getColumnIndex("device_name");
        int memberNmCol = cursor.getColumnIndex("member_name");
        int checkInCol = cursor.getColumnIndex("check_in");
        int checkOutCol = cursor.getColumnIndex("check_out");
        int alertVolumeCol = cursor.getColumnIndex("alert_volume");
        int expireDateCol = cursor.getColumnIndex("end_date");

        if (cursor.moveToNext()) {
            data.groupSn = cursor.getInt(groupSnCol);
            data.usn = cursor.getInt(memberUsnCol);
            data.policySn = cursor.getInt(bsnCol);
            data.bsn = cursor.getInt(dBsnCol);
            data.type = cursor.getString(typeCol);
            data.step = cursor.getInt(stepCol);
            data.deviceName = cursor.getString(deviceNmCol);
            data.memberName = cursor.getString(memberNmCol);
            data.endDate = cursor.getLong(expireDateCol);

            // Stored as integers; any nonzero value reads as true.
            if (cursor.getInt(checkInCol) == 0)
                data.checkIn = false;
            else
                data.checkIn = true;
            if (cursor.getInt(checkOutCol) == 0)
                data.checkOut = false;
            else
                data.checkOut = true;
            if (cursor.getInt(alertVolumeCol) == 0)
                data.alertVolume = false;
            else
                data.alertVolume = true;
        }

        // The cursor is closed before returning, whether or not a row was found.
        cursor.close();

        return data;
    }

    /**
     * The string argument is bound through the ? placeholder and compared with the type column.
     * The numeric values are concatenated into the SQL text.
     */
    public static GeofenceInfo getGeofenceInfo(Context context, int groupSn, int memberUsn, String bsn) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        GeofenceInfo data = new GeofenceInfo();

        Cursor cursor = db.rawQuery("SELECT * FROM geofence WHERE policy_sn = " + groupSn + " AND bsn = " + memberUsn
                + " AND type = ? ", new String[] { String.valueOf(bsn) });

        int groupSnCol = cursor.getColumnIndex("group_sn");
        int memberUsnCol = cursor.getColumnIndex("usn");
        int bsnCol = cursor.getColumnIndex("policy_sn");
        int dBsnCol = cursor.getColumnIndex("bsn");
        int typeCol = cursor.getColumnIndex("type");
        int stepCol = cursor.getColumnIndex("step");
        int deviceNmCol = cursor.getColumnIndex("device_name");
        int memberNmCol = cursor.getColumnIndex("member_name");
        int checkInCol = cursor.getColumnIndex("check_in");
        int checkOutCol = cursor.getColumnIndex("check_out");
        int alertVolumeCol = cursor.getColumnIndex("alert_volume");
        int expireDateCol = cursor.getColumnIndex("end_date");

        if (cursor.moveToNext()) {
            data.groupSn = cursor.getInt(groupSnCol);
            data.usn = cursor.getInt(memberUsnCol);
            data.policySn = cursor.getInt(bsnCol);
            data.bsn = cursor.getInt(dBsnCol);
            data.type = cursor.getString(typeCol);
            data.step = cursor.getInt(stepCol);
            data.deviceName = cursor.getString(deviceNmCol);
            data.memberName = cursor.getString(memberNmCol);
            data.endDate = cursor.getLong(expireDateCol);

            if (cursor.getInt(checkInCol) == 0)
                data.checkIn = false;
            else
                data.checkIn = true;
            if (cursor.getInt(checkOutCol) == 0)
                data.checkOut = false;
            else
                data.checkOut = true;
            if (cursor.getInt(alertVolumeCol) == 0)
                data.alertVolume = false;
            else
                data.alertVolume = true;
        }

        cursor.close();

        return data;
    }

    /**
     * Returns every row for the policy serial, or an empty list when none match.
     */
    public static ArrayList<GeofenceInfo> getGeofenceList(Context context, int bsn) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ArrayList<GeofenceInfo> data = new ArrayList<GeofenceInfo>();

        Cursor cursor = db.rawQuery("SELECT * FROM geofence WHERE policy_sn = " + bsn, null);

        int groupSnCol = cursor.getColumnIndex("group_sn");
        int memberUsnCol = cursor.getColumnIndex("usn");
        int bsnCol = cursor.getColumnIndex("policy_sn");
        int dBsnCol = cursor.getColumnIndex("bsn");
        int typeCol = cursor.getColumnIndex("type");
        int stepCol = cursor.getColumnIndex("step");
        int deviceNmCol = cursor.getColumnIndex("device_name");
        int memberNmCol = cursor.getColumnIndex("member_name");
        int checkInCol = cursor.getColumnIndex("check_in");
        int checkOutCol = cursor.getColumnIndex("check_out");
        int alertVolumeCol = cursor.getColumnIndex("alert_volume");
        int expireDateCol = cursor.getColumnIndex("end_date");

        while (cursor.moveToNext()) {
            GeofenceInfo g = new GeofenceInfo();
            g.groupSn = cursor.getInt(groupSnCol);
            g.usn = cursor.getInt(memberUsnCol);
            g.policySn = cursor.getInt(bsnCol);
            g.bsn = cursor.getInt(dBsnCol);
            g.type = cursor.getString(typeCol);
            g.step = cursor.getInt(stepCol);
            g.deviceName = cursor.getString(deviceNmCol);
            g.memberName = cursor.getString(memberNmCol);
            g.step = cursor.getInt(stepCol);
            g.endDate = cursor.getLong(expireDateCol);

            if (cursor.getInt(checkInCol) == 0)
                g.checkIn = false;
            else
                g.checkIn = true;
            if (cursor.getInt(checkOutCol) == 0)
                g.checkOut = false;
            else
                g.checkOut = true;
            if (cursor.getInt(alertVolumeCol) == 0)
                g.alertVolume = false;
            else
                g.alertVolume = true;

            data.add(g);
        }

        cursor.close();
        return data;
    }

    /**
     * A cached list is returned whatever bsn is passed. bsn is used only when forceUpdate is true
     * or nothing is cached yet, and resetGeofenceList is expected to fill geofenceList.
     */
    public static ArrayList<GeofenceItem> getGeofenceList(Context context, int bsn, boolean forceUpdate) {
        if (forceUpdate || geofenceList == null) resetGeofenceList(context, bsn);
        return geofenceList;
    }
}
