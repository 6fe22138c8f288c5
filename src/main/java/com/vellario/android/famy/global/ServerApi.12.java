package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

    /**
     * Process-wide caches shared by every caller. Each setter replaces the reference and does not
     * merge.
     */
    private static ArrayList<CachedItem> cachedItemList;
    private static ArrayList<FamilyGroup> familyGroupList;
    private static ArrayList<MemberInfo> memberInfoList;
    private static ArrayList<MemberInfo> gperList;
    private static ArrayList<StoredItem> storedItemList;
    private static ArrayList<NoticeItem> loginPopupList;
    private static ArrayList<MemberSetting> memberSettingList;
    /**
     * Starts at -1 and is overwritten by setLoginCount.
     */
    private static int loginCount = -1;

    // 가족 그룹에서 GPER 멤버 목록 구성 (중복 제외)
    public static void setGperList(Context context) {
        // Loads the family group once if nothing is cached yet.
        if (getFamilyGroup(context) == null) {
            setMyFamilyGroup(context, null, null);
        }
        ArrayList<FamilyGroup> familyGroup = getFamilyGroup(context);
        ArrayList<MemberInfo> gperItems = new ArrayList<>();
        // If it is still null, start from an empty list, so the loops below never see null and
        // gperList ends up empty rather than null.
        if (familyGroup == null) {
            familyGroup = new ArrayList<>();
            if (getFamilyGroup(context) != null) {
                for (int i = 0; i < getFamilyGroup(context).size(); i++) {
                    familyGroup.add(getFamilyGroup(context).get(i));
                }
            }
        }
        if (familyGroup != null) {
            for (int i = 0; i < familyGroup.size(); i++) {
                for (int j = 0; j < familyGroup.get(i).memberList.size(); j++) {
                    MemberInfo member = familyGroup.get(i).memberList.get(j);
                    // Type must be non-null for every member. Only "GPER" members are collected.
                    if (member.Type.equals("GPER")) {
                        boolean exists = false;
                        for (int k = 0; k < gperItems.size(); k++) {
                            // A member whose Usn is already collected is skipped, so the first
                            // occurrence across groups wins.
                            if (member.Usn == gperItems.get(k).Usn) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            gperItems.add(member);
                        }
                    }
                }
            }
        }
        // Replaces the whole list. Nothing from an earlier call is kept.
        gperList = gperItems;
    }

    public static void setGperList(Context context, ArrayList<MemberInfo> itemList) {
        // Replaces the list with whatever getDeviceListInfo builds from itemList.
        gperList = getDeviceListInfo(context, itemList);
    }

    // 위치 정보 전송
    public static ApiResult setLastLocation(Context context,
                                            int usn,
                                            int partnerSn,
                                            int versionCode,
                                            String locationNew,
                                            String locationStatus,
                                            Location currentLocation,
                                            LocationItem lastLocation,
                                            boolean lastUpdate,
                                            boolean fakeLocation,
                                            HashMap<String,BeaconInfo> beaconMap,
                                            HashMap<String,BeaconInfo> gperMap,
                                            int cellType,
                                            int cellId,
                                            int cellLac,
                                            int cellMcc,
                                            int cellMnc,
                                            boolean celltowerExpire) {


        // 전송 대기 중인 로컬 위치 정보
        ArrayList<LocationReadyItem> locationList = getLocationReady(context, usn);


        // 위치 정보 전송
        ApiResult ret = new ApiResult();
        JSONArray jsonArray = new JSONArray();

        JSONArray beaconJsonArray = new JSONArray();
        JSONArray gperJsonArray = new JSONArray();

        long now = new Date().getTime();

        try {

            String locationListStr = "";
            if (locationList != null && locationList.size() > 0) {

                for (int i = 0; i < locationList.size(); i++) {

                    // Stored times are in milliseconds and the server gets seconds: 1700000000123
                    // becomes 1700000000.
                    long inDate = locationList.get(i).inDate / 1000L;
                    long outDate = locationList.get(i).outDate / 1000L;
                    long regDate = locationList.get(i).regDate / 1000L;

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("Accuracy",locationList.get(i).accuracy);
                    jsonObj.put("Speed",locationList.get(i).speed);
                    jsonObj.put("Provider",locationList.get(i).provider);
                    jsonObj.put("InDate",inDate);
                    jsonObj.put("OutDate",outDate);
                    jsonObj.put("RegDate",regDate);
                    jsonObj.put("LocationCrypto", locationList.get(i).locationCrypto);
                    jsonObj.put("Battery",locationList.get(i).battery);
                    // Every pending item is added, so the loop index is also the array index.
                    jsonArray.put(i, jsonObj);
                }
                locationListStr = jsonArray.toString();
            }


            // 비콘 데이터

            // ============================================================================================
            // 5분 이상 업데이트 안 된 경우 보내지 않음
            // ============================================================================================

            String beaconListStr = "";
            if (beaconMap != null && beaconMap.size() > 0) {
                int nBeacon = 0;
                for (Map.Entry<String, BeaconInfo> entry : beaconMap.entrySet()) {
                    // Only beacons seen within the last 5 minutes (300000 ms) are sent. An entry
                    // with lastSeenTime exactly 300000 ms old is dropped.
                    if(entry.getValue().lastSeenTime > now - (1000L * 5L * 60L)) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("BeaconSn", entry.getValue().beaconSn);
                        jsonObj.put("Type", entry.getValue().type);
                        jsonObj.put("Battery", entry.getValue().battery);
                        jsonObj.put("IsSOS", 0);
                        // Averages over the samples collected since the last send. A sampleCount
                        // of zero makes this throw, through integer division by zero or a
                        // non-finite value rejected by JSONObject, and the catch below then fails
                        // the whole send.
                        jsonObj.put("Rssi", entry.getValue().rssiSum / entry.getValue().sampleCount);
                        jsonObj.put("Power", entry.getValue().powerSum / entry.getValue().sampleCount);
                        // A separate counter keeps the array dense. Indexing by loop position
                        // would leave null slots where stale beacons were skipped.
                        beaconJsonArray.put(nBeacon, jsonObj);
                        nBeacon += 1;
                    }
                }
                // An empty map sends "", but a map whose entries are all stale sends "[]".
                beaconListStr = beaconJsonArray.toString();
            }

            // GPER 데이터
            String gperListStr = "";
            if(gperMap != null && gperMap.size() > 0) {

                int nGper = 0;
                for (Map.Entry<String, BeaconInfo> entry : gperMap.entrySet()) {
                    if(entry.getValue().lastSeenTime > now - (1000L * 5L * 60L)) {
                        Location beaconLocation = AppUtil.getBleGperLocation(entry.getValue().address);

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("BeaconSn", entry.getValue().beaconSn);
                        jsonObj.put("Type", entry.getValue().type);
                        jsonObj.put("Battery", entry.getValue().battery);
                        jsonObj.put("IsSOS", 0);
                        jsonObj.put("Rssi", entry.getValue().rssiSum / entry.getValue().sampleCount);
                        jsonObj.put("Power", entry.getValue().powerSum / entry.getValue().sampleCount);


                        // With no stored position for this address, the same keys are still sent
                        // with zero or empty values.
                        if (beaconLocation == null) {
                            jsonObj.put("Accuracy", 0);
                            jsonObj.put("Provider", "");
                            jsonObj.put("LocationCrypto", "");
                            jsonObj.put("LocationDate", 0);

                        } else {
                            // The encrypted text carries lastSeenTime in milliseconds, while
                            // LocationDate below is in seconds.
                            String locStr = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER",
                                    beaconLocation.getLatitude() + "/" + beaconLocation.getLongitude() + "/" + entry.getValue().lastSeenTime);

                            jsonObj.put("Accuracy", beaconLocation.getAccuracy());
                            jsonObj.put("Provider", beaconLocation.getProvider());
                            jsonObj.put("LocationCrypto", locStr);
                            jsonObj.put("LocationDate", entry.getValue().lastSeenTime / 1000L);
                        }

                        gperJsonArray.put(nGper, jsonObj);
                        nGper += 1;
                    }
                }

                gperListStr = gperJsonArray.toString();
            }

            // 현재 위치
            float currentAccuracy = 0;
            String currentProvider = "";
            float currentSpeed = 0;
            String currentLocationCrypto = "";
            long currentRegDate = 0;
            // Without a current fix, zero and empty values are sent in place of each current
            // field.
            if (currentLocation != null) {

                currentRegDate = currentLocation.getTime() / 1000L;
                currentAccuracy = currentLocation.getAccuracy();
                currentProvider = currentLocation.getProvider();
                currentSpeed = currentLocation.getSpeed();
                // Here the timestamp inside the encrypted text is in seconds, the same value sent
                // as current_reg_date.
                currentLocationCrypto = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER",
                        currentLocation.getLatitude() + "/" +  currentLocation.getLongitude() + "/" + currentRegDate);
            }


            // 마지막 위치
            String lastUpdateStr = "N";
            String lastLocationCrypto = "";
            float lastAccuracy = 0;
            String lastProvider = "";
            long lastInDate = 0;
            long lastOutDate = 0;

            if (lastLocation != null) {

                // last_update can be "Y" only when a last location is given.
                lastUpdateStr = lastUpdate == true ? "Y" : "N";
                lastAccuracy = lastLocation.accuracy;
                lastProvider = lastLocation.provider;
                lastInDate = lastLocation.inDate / 1000L;
                lastOutDate = lastLocation.outDate / 1000L;
                lastLocationCrypto = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER",
                        lastLocation.latitude + "/" +  lastLocation.longitude + "/" + lastLocation.regDate);
            }

            long locationLogDate = currentLocation != null ? currentLocation.getTime() / 1000L : 0;
            String fakeLocationYN = fakeLocation == true ? "Y" : "N";

            String celltowerExpireStr = celltowerExpire == true ? "Y" : "N";

            String macAddress = "";
            // The MAC address comes from the location's extras bundle. It stays "" when the key is
            // absent.
            if(currentLocation != null && currentLocation.getExtras() != null) {
                if(currentLocation.getExtras().getString("mac_address") != null) {
                    macAddress = currentLocation.getExtras().getString("mac_address");
                }
            }


            // 지오펜스 정보
            int geofence = AppUtil.getLocationGeofence(context);
            int battery = AppUtil.getBatteryLevel(context);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("language", AppUtil.getLanguage() + "");
            params.put("partner_sn", partnerSn + "");
            params.put("usn", usn + "");


            // 요청 시간
            params.put("user_date", new Date().getTime() + "");

            params.put("last_update", lastUpdateStr + "");
            params.put("last_accuracy", lastAccuracy + "");
            params.put("last_location_crypto", lastLocationCrypto + "");
            params.put("last_provider", lastProvider + "");
            params.put("last_in_date", lastInDate + "");
            params.put("last_out_date", lastOutDate + "");
            params.put("current_accuracy", currentAccuracy + "");
            params.put("current_provider", currentProvider + "");
            params.put("current_speed", currentSpeed + "");
            params.put("current_location_crypto", currentLocationCrypto + "");
            params.put("current_reg_date", currentRegDate + "");
            params.put("location_list", locationListStr + "");

            params.put("location_status", locationStatus + "");
            params.put("location_log_date", locationLogDate + "");
            params.put("version_code", versionCode + "");
            params.put("realtime", "N");
            params.put("fake_location", fakeLocationYN + "");
            params.put("beacon_list", beaconListStr + "");
            params.put("gper_list", gperListStr + "");

            params.put("mac_address", macAddress + "");

            params.put("cell_type", cellType + "");
            params.put("cell_id", cellId + "");
            params.put("cell_lac", cellLac + "");
            params.put("cell_mcc", cellMcc + "");
            params.put("cell_mnc", cellMnc + "");
            params.put("celltower_expire", celltowerExpireStr + "");
            params.put("geofence", geofence + "");
            params.put("battery", battery + "");


            params.put("location_new", locationNew + "");


            // This call goes through the location server path, not commApiServer.
            String jsonString = commApiLocationServer(context, "set_location_info", params);

           AppUtil.setLog("set_location_info : " + AppUtil.setDateToDisp(context, new Date().getTime(), 15));

            // An empty or "ERROR" reply leaves ret at the values ApiResult starts with, and Code
            // is not set.
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    // 전송여부 초기화
                    resetLocationReady(context, usn);

                    ret.IsOk = true;
                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("result");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 이동 데이터 연동 설정
    public static ApiResult setLocationEnable(Context context, int usn, boolean traceEnable) {
        ApiResult ret = new ApiResult();
        try {
            String traceEnableYN = "N";
            if (traceEnable) traceEnableYN = "Y";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usn", usn + "");
            params.put("location_enable", traceEnableYN + "");

            String jsonString = commApiServer(context, "set_location_enable", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    ret.IsOk = true;
                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("result");
                // A missing "message" key throws after IsOk was set. The catch then turns an
                // accepted request into FAIL.
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 위치 이력 업데이트 시간
    public static ApiResult setLocationInterval(Context context, int usn, int minute) {

        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usn", usn + "");
            params.put("interval", minute + "");

            String jsonString = commApiServer(context, "set_location_interval", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {
                    ret.IsOk = true;

                    // For the signed-in user the session is refreshed too. The family group is
                    // reloaded in both branches.
                    if(usn == UserSession.getUsn(context)) {

                        UserSession.RefreshSession(context, "UPDATE");
                        setMyFamilyGroup(context, null, null);

                    }else {
                        setMyFamilyGroup(context, null, null);
                    }

                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("result");
                // The session and family group have already been refreshed when a missing
                // "message" key sends this to the catch. So local state can be updated even though
                // FAIL is returned.
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 멤버 위치 상태 설정
    public static ApiResult setLocationMemberStatus(Context context, int partnerSn, int usn, int memberStatus) {
        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("partner_sn", partnerSn + "");
            params.put("usn", usn + "");
            params.put("member_status", memberStatus + "");

            String jsonString = commApiServer(context, "set_location_member_status", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    ret.IsOk = true;
                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("result");
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 위치 모드 설정
    public static ApiResult setLocationMode(Context context, int usn, String name, int groupSn, int mode) {
        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("group_sn", groupSn + "");
            params.put("usn", usn + "");
            params.put("name", name + "");
            params.put("mode", mode + "");

            String jsonString = commApiServer(context, "set_location_mode", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    // Session and family group are refreshed before the local push is dispatched,
                    // so its handlers run after the refresh.
                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);

                    ret.IsOk = true;

                    // A push message of type 12001 is handled locally after a successful mode
                    // change.
                    PushMessage pushMessage = new PushMessage();
                    pushMessage.messageType = 12001;
                    AppUtil.handlePushMessage(context, pushMessage);

                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("result");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 이력 저장 기능
    public static ApiResult setLocationSaveData(Context context, int usn, int groupSn, int groupUsn, long fromDate, long toDate, long regDate, String memo) {
        ApiResult ret = new ApiResult();
        try {

            // The server takes these dates in seconds.
            long fromDate2 = fromDate / 1000L;
            long toDate2 = toDate / 1000L;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usn", usn + "");
            params.put("group_sn", groupSn + "");
            params.put("group_usn", groupUsn + "");
            params.put("from_date", fromDate2 + "");
            params.put("to_date", toDate2 + "");
            // The division runs before string concatenation, so seconds are sent.
            params.put("reg_date", regDate / 1000L + "");
            params.put("data", memo + "");

            String jsonString = commApiServer(context, "add_location_save", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }
                // This reply is read from "code", not "result".
                ret.Code = jsonObj2.getString("code");
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 팝업 카운트
    public static void setLoginCount(Context context) {
        // Increments from the stored count, then keeps the static copy and the "mypref" value
        // equal. commit writes synchronously.
        loginCount = getLoginCount(context) + 1;

        SharedPreferences.Editor editor = context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
        editor.putInt("LOGIN_COUNT", loginCount);
        editor.commit();
    }

    // 팝업 리스트
    public static void setLoginPopupList(Context context, ArrayList<NoticeItem> itemList) {
        loginPopupList = itemList;
    }

    // 분실 기능
    public static ApiResult setLostDevice(Context context, int ownerUsn, int usn, String deviceId, int memberUsn, int lost) {
        ApiResult ret = new ApiResult();

        try {

            HashMap<String, String> params = new HashMap<>();
            // ownerUsn goes out as group_sn, deviceId as name, memberUsn as to_usn and lost as
            // action.
            params.put("group_sn", ownerUsn +"");
            params.put("usn", usn +"");
            params.put("name", deviceId +"");
            params.put("to_usn", memberUsn +"");
            params.put("action", lost +"");


            String jsonString = commApiServer(context, "set_lost_device", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObject = new JSONObject(jsonString);
                String strResult = jsonObject.getString("result");

                if(strResult.equals("OK")) {

                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);
                    // Runs after the session and family group refresh, in this order.
                    UserSession.setDeviceLostInfo(context);

                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }

                ret.Code = jsonObject.getString("code");
            }

        }catch (Exception e) {

            // Message is not filled on failure here, only Code.
            ret.IsOk = false;
            ret.Code = "FAIL";
        }

        return ret;
    }

    // 분실 사이렌
    public static ApiResult setLostDeviceSiren(Context context, int groupSn, int usn, String name, int toUsn) {
        ApiResult ret = new ApiResult();

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("group_sn", groupSn +"");
            params.put("usn", usn +"");
            params.put("name", name +"");
            params.put("to_usn", toUsn +"");


            String jsonString = commApiServer(context, "set_lost_device_siren", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObject = new JSONObject(jsonString);
                String strResult = jsonObject.getString("result");

                if(strResult.equals("OK")) {

                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }

                ret.Code = jsonObject.getString("code");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
        }

        return ret;
    }

    // 멤버 추가 아이템
    public static ApiResult setMemberAddItemMove(Context context, int buySn, int toGroupSn) {
        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            // The acting user is always the signed-in session user, not a parameter.
            params.put("usn", UserSession.getUsn(context) + "");
            params.put("buy_sn", buySn + "");
            params.put("group_sn", toGroupSn + "");

            String jsonString = commApiServer(context, "set_member_add_item_move", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);

                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("code");
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    public static void setMemberSettings(Context context, ArrayList<MemberSetting> settings) {
        memberSettingList = settings;
    }

    // 메시지 정보 JSON 생성
    public static String setMessageInfo(Context context, PushMessage pushMessage) {

        String jData = "";

        JSONObject reqUser = new JSONObject();
        try {
            reqUser.put("message", pushMessage.message);
            reqUser.put("message_type", pushMessage.messageType);
            reqUser.put("group_sn", pushMessage.groupSn);
            reqUser.put("usn", pushMessage.usn);
            reqUser.put("to_usn", pushMessage.toUsn);
            reqUser.put("action_usn", pushMessage.actionUsn);
            reqUser.put("name", pushMessage.name);
            reqUser.put("to_name", pushMessage.toName);
            reqUser.put("phone", pushMessage.phone);
            reqUser.put("to_phone", pushMessage.toPhone);
            reqUser.put("message_notify", pushMessage.messageNotify);

            // Dates are stored as display strings from AppUtil.setDateToDisp, not as numbers.
            reqUser.put("reg_date", AppUtil.setDateToDisp(context, pushMessage.regDate));
            reqUser.put("img_name", pushMessage.imgName);
            reqUser.put("attach_name", pushMessage.attachName);
            reqUser.put("attach_path", pushMessage.attachPath);
            reqUser.put("latitude", pushMessage.latitude);
            // The key is spelled "longtitude". Readers of this JSON must use that spelling.
            reqUser.put("longtitude", pushMessage.longitude);
            reqUser.put("accuracy", pushMessage.accuracy);
            reqUser.put("location_crypto", pushMessage.locationCrypto);
            reqUser.put("location_date", AppUtil.setDateToDisp(context, pushMessage.locationDate));

            reqUser.put("mode", pushMessage.mode);
            reqUser.put("message_response", pushMessage.messageResponse);

            reqUser.put("link", pushMessage.link);
            reqUser.put("link_name", pushMessage.linkName);


            jData = reqUser.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jData;
    }

    // 아이템 자동 재구매 설정
    public static ApiResult setModifyItemRebuy(Context context, int buySn, String autoApply) {
        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usn", UserSession.getUsn(context) + "");
            params.put("buy_sn", buySn + "");
            params.put("auto_rebuy", autoApply + "");

            String jsonString = commApiServer(context, "set_modify_item_rebuy", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);


                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("code");
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }

    // 위치 알림 아이템 수정
    public static ApiResult setModifyLocationNotifyItem(Context context, int buySn, String autoApply,
                                                        int groupSn, int groupUsn, String isEnable,
                                                        String timeStart, String timeEnd,
                                                        String interval, String weekday) {
        ApiResult ret = new ApiResult();
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("usn", UserSession.getUsn(context) + "");
            params.put("buy_sn", buySn + "");
            // autoApply goes out as auto_rebuy, next to the notify schedule fields.
            params.put("auto_rebuy", autoApply + "");

            params.put("group_sn", groupSn + "");
            params.put("group_usn", groupUsn + "");
            params.put("time_start", timeStart + "");
            params.put("time_end", timeEnd + "");
            params.put("interval", interval + "");
            params.put("weekday", weekday + "");
            params.put("is_enable", isEnable + "");

            String jsonString = commApiServer(context, "set_modify_location_notify_item", params);
            if(jsonString != null && !jsonString.equals("") && !jsonString.equals("ERROR")) {

                JSONObject jsonObj2 = new JSONObject(jsonString);
                if(jsonObj2.getString("result").equals("OK")) {

                    UserSession.RefreshSession(context, "UPDATE");
                    setMyFamilyGroup(context, null, null);


                    SyncState syncState = new SyncState();
                    syncState.groupUsn = groupUsn;
                    syncState.groupSn = groupSn;
                    // The server has already accepted the change and the session is refreshed. A
                    // non-numeric interval, weekday or time string throws here, so the local sync
                    // setting is not updated and FAIL is returned.
                    syncState.interval = Integer.parseInt(interval);
                    syncState.weekday = Integer.parseInt(weekday);
                    syncState.timeStart = Integer.parseInt(timeStart);
                    syncState.timeEnd = Integer.parseInt(timeEnd);
                    // Anything other than exactly "Y" disables the setting. A null isEnable throws
                    // into the catch.
                    if(isEnable.equals("Y")) { syncState.enabled = true; }
                    else { syncState.enabled = false; }
                    // The local notify setting is updated only after the server answers OK.
                    setNotifyLocationSetting(context, syncState, "MODIFY");


                    ret.IsOk = true;

                }else {
                    ret.IsOk = false;
                }
                ret.Code = jsonObj2.getString("code");
                ret.Message = jsonObj2.getString("message");
            }

        }catch (Exception e) {

            ret.IsOk = false;
            ret.Code = "FAIL";
            ret.Message = e.getMessage();
        }

        return ret;
    }
}
