package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

    /**
     * These static lists and fields are shared by every caller of the class and are not
     * synchronized.
     */
    private static ArrayList<ListEntry> entryList;
    private static ArrayList<NoticeItem> noticeList;
    private static ArrayList<FamilyGroup> familyGroup;
    private static ArrayList<FamilyGroup> familyGroupRequests;
    private static ArrayList<MemberInfo> gperList;
    private static ArrayList<MemberInfo> memberList;
    private static ArrayList<InventoryItem> itemList;
    private static ArrayList<NoticeItem> loginPopupList;
    private static ArrayList<NoticeItem> shopEventList;
    private static ArrayList<Geofence> geofenceList;

    private static SharedPreferences preferences;

    private static ArrayList<GoodsItem> shopList;
    private static ArrayList<PremiumGoodsItem> premiumShopList;
    private static long lastTime = 0L;
    private static int currentIndex = -1;
    private static ServerHelper newsInfo = new ServerHelper();

    /**
     * Returns the response body only for HTTP 200. Any other status returns an empty string, and
     * so does any exception, including one thrown partway through the read.
     */
    public static String GetTextFromURL(Context context, String url) {
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        URL actionURL = null;
        int responseCode = 0;

        try {
            actionURL = new URL(url);
            conn = (HttpURLConnection) actionURL.openConnection();

            if (conn != null) {
                // Waits at most 5000 ms to establish the connection.
                conn.setConnectTimeout(5000);
                conn.setUseCaches(false);

                // Response Check
                responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // HTTP 연결으로부터 Response 받기
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    while (true) {
                        String line = reader.readLine();

                        if (line == null) {
                            break;
                        }

                        // readLine strips line terminators, so each line gets a single "\n" back.
                        // For example, "a\r\nb" comes back as "a\nb\n", with a trailing newline
                        // even when the body had none.
                        sb.append(line + "\n");
                    }

                    reader.close();
                }

                conn.disconnect();
            }
        } catch (Exception e) {
            return "";
        }

        return sb.toString();
    }

    public static ApiResult InquireMemberLocation(Context context, int usn) {
        return null;
    }

    /**
     * Returns 0 when the call fails, the reply is empty or "ERROR", or member_count is missing, so
     * a result of 0 does not tell a failure apart from an empty group.
     */
    public static int RequestMemberCount(Context context, int group_sn) {
        int memberCount = 0;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("group_sn", "" + group_sn);
            String res = commApiServer(context, "request_member_count", params);
            // commApiServer reports failure with the literal string "ERROR", which is treated the
            // same as no reply.
            if(res != null && !res.equals("") && !res.equals("ERROR")) {
                if(res.length() > 0) {
                    JSONObject json = new JSONObject(res);
                    memberCount = json.getInt("member_count");
                }
            }
        } catch(Exception ex) {
            memberCount = 0;
        }
        return memberCount;
    }

    /**
     * The phone number is encrypted before it is sent. On OK and non-OK replies alike, Message
     * carries cert_key. On an exception it carries the exception message, and for an empty or
     * "ERROR" reply both fields stay as constructed.
     */
    public static ApiResult VerifyPhoneNumber(Context context, String phone, String msg) {
        ApiResult apiResult = new ApiResult();
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", phone));
            params.put("message", "" + msg);
            String res = commApiServer(context, "verify_phone_number2", params);
            if(res != null && !res.equals("") && !res.equals("ERROR")) {
                JSONObject json = new JSONObject(res);
                if(json.getString("result").equals("OK")) {
                    apiResult.IsOk = true;
                } else {
                    apiResult.IsOk = false;
                }
                // A reply without cert_key throws here, and the catch then sets IsOk back to false
                // even when result was OK.
                apiResult.Message = json.getString("cert_key");
            }
        } catch(Exception ex) {
            apiResult.IsOk = false;
            apiResult.Message = ex.getMessage();
        }
        return apiResult;
    }

    /**
     * With uselocal, every value comes from the JSON cached by an earlier online login. Otherwise
     * the server is asked and the caches are refreshed.
     */
    public static LoginResult LoginProcess(Context context, boolean uselocal, String aid) {
        LoginResult loginResult = new LoginResult();
        JSONObject json = new JSONObject();

        // The preferences handle is kept in a static field and replaced on every login.
        preferences = context.getSharedPreferences("mypref", android.content.Context.MODE_PRIVATE);

        if(!uselocal) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // Sends -1 when no MEMBER_USN has been stored yet.
                params.put("usn", "" + preferences.getInt("MEMBER_USN", -1));
                // cert_key is the aid, "||" and the current Unix time in whole seconds; for
                // example, aid "abc" at 1700000000123 ms gives "abc||1700000000".
                params.put("cert_key", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", aid + "||" + (new Date().getTime() / 1000)));
                params.put("type", "");
                String res = commApiServer(context, "login_process3", params);
                if (res != null && !res.equals("") && !res.equals("ERROR")) {
                    json = new JSONObject(res);
                    if (json.getString("result").equals("OK")) {
                        loginResult.IsSuccess = true;
                    } else {
                        loginResult.IsSuccess = false;
                    }
                }
            } catch (Exception ex) {
                loginResult.MyInfo.Usn = -1;
                loginResult.MyInfo.GlobalNumber = "";
            }
        }

        // Any missing or mistyped key throws here and ends parsing, so fields and list entries
        // read before that key stay filled and the rest keep their defaults.
        try {
            JSONObject json_my_info;
            if(uselocal) {
                json_my_info = new JSONObject(CacheStore.load(context, "CACHE_MY_INFO"));
            } else  {
                // If the server call failed, json is still the empty object created above, so this
                // throws JSONException and the method returns the defaults of LoginResult.
                json_my_info = json.getJSONObject("my_info");
                // The profile cache is overwritten only after a successful login, so a rejected
                // login leaves the last good profile for local mode.
                if(loginResult.IsSuccess) {
                    CacheStore.save(context, "CACHE_MY_INFO", json_my_info.toString());
                }
            }
            AdInfo myLastLocation;
            if(json_my_info.getString("last_location_crypto") == "") myLastLocation = new AdInfo();
            else myLastLocation = parseLastLocation(context, json_my_info.getString("last_location_crypto"));

            loginResult.MyInfo.Platform = json_my_info.getString("platform");
            loginResult.MyInfo.PartnerSn = json_my_info.getInt("partner_sn");
            loginResult.MyInfo.PartnerType = json_my_info.getString("partner_type");
            loginResult.MyInfo.ObjectStatus = json_my_info.getInt("object_status");
            loginResult.MyInfo.AppInfo = json_my_info.getString("app_info");

            loginResult.MyInfo.Usn = json_my_info.getInt("usn");
            loginResult.MyInfo.RegId = json_my_info.getString("reg_id");
            // The server sends times in seconds; multiplying by 1000 gives milliseconds, so
            // 1600000000 becomes 1600000000000.
            loginResult.MyInfo.ValidDate = json_my_info.getLong("valid_date") * 1000;
            loginResult.MyInfo.Phone = json_my_info.getString("phone");
            loginResult.MyInfo.PhoneGlobal = json_my_info.getString("phone_global");
            loginResult.MyInfo.UserID = json_my_info.getString("user_id");
            loginResult.MyInfo.GlobalNumber = json_my_info.getString("global_number");
            loginResult.MyInfo.Name = json_my_info.getString("name");
            loginResult.MyInfo.Profile = json_my_info.getString("profile");
            loginResult.MyInfo.Sex = json_my_info.getString("sex");
            loginResult.MyInfo.Birth = json_my_info.getInt("birth");
            loginResult.MyInfo.Status = json_my_info.getString("status");
            loginResult.MyInfo.ImgName = json_my_info.getString("image_name");
            loginResult.MyInfo.Path = json_my_info.getString("path");
            loginResult.MyInfo.RegDate = json_my_info.getLong("reg_date") * 1000;
            loginResult.MyInfo.LastLogin = json_my_info.getLong("last_login") * 1000;
            loginResult.MyInfo.LastAccuracy = (float) json_my_info.getDouble("last_accuracy");
            loginResult.MyInfo.LastLatitude = myLastLocation.latitude;
            loginResult.MyInfo.LastLongitude = myLastLocation.longitude;

            loginResult.MyInfo.LastLocationInDate = json_my_info.getLong("last_location_in_date") * 1000;
            loginResult.MyInfo.LastLocationOutDate = json_my_info.getLong("last_location_out_date") * 1000;
            loginResult.MyInfo.LocationInterval = json_my_info.getInt("location_interval");

            loginResult.MyInfo.PremiumRemain = json_my_info.getInt("premium_remain");
            loginResult.MyInfo.Password = json_my_info.getString("password");
            loginResult.MyInfo.VersionCode = json_my_info.getInt("version_code");
            loginResult.MyInfo.Version = json_my_info.getString("version");
            loginResult.MyInfo.Geofence = json_my_info.getInt("geofence");

            loginResult.MyInfo.PinCode = json_my_info.getString("pin_code");
            loginResult.MyInfo.LostStatus = json_my_info.getInt("lost_status");
            loginResult.MyInfo.SosPhone = json_my_info.getString("sos_phone");
            loginResult.MyInfo.LocationDays = 0;
            // LocationDays is fixed at 0 and the history length comes from the server settings,
            // not from the reply.
            loginResult.MyInfo.LocationHistoryDays = ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MAX;
            loginResult.MyInfo.DeviceSettings = json_my_info.getString("device_settings");

            // Only the exact string "Y" counts as true. Any other value, including lowercase "y",
            // gives false.
            if(json_my_info.getString("device_status").equals("Y")) {
                loginResult.MyInfo.DeviceStatus = true;
            } else {
                loginResult.MyInfo.DeviceStatus = false;
            }
            loginResult.MyInfo.DeviceStatus = false;
            if(json_my_info.getString("location_status").equals("Y")) {
                loginResult.MyInfo.LocationStatus = true;
            } else {
                loginResult.MyInfo.LocationStatus = false;
            }
            if(json_my_info.getString("time_status").equals("Y")) {
                loginResult.MyInfo.TimeStatus = true;
            } else {
                loginResult.MyInfo.TimeStatus = false;
            }
            if(json_my_info.getString("location_realtime").equals("Y")) {
                loginResult.MyInfo.LocationRealtime = true;
            } else {
                loginResult.MyInfo.LocationRealtime = false;
            }
            if(json_my_info.getString("location_enable").equals("Y")) {
                loginResult.MyInfo.LocationEnable = true;
            } else {
                loginResult.MyInfo.LocationEnable = false;
            }

            // The marker name is derived from the full image URL, for example baseUrl +
            // "/img/a.png" for path "img" and image "a.png". With no image name the marker is
            // empty.
            if(loginResult.MyInfo.ImgName.length() > 0) {
                String imgLoadPath = ServerConfig.baseUrl + "/" + loginResult.MyInfo.Path + "/" + loginResult.MyInfo.ImgName;
                ImageFileCache cache = new ImageFileCache(context, imgLoadPath);
                String markerName = cache.convertUrlToFileName(imgLoadPath);
                loginResult.MyInfo.ImgMarker = markerName;
            } else {
                loginResult.MyInfo.ImgMarker = "";
            }

            // Groups, family, items and lost devices are parsed only for a positive usn, so a
            // failed login with Usn -1 returns empty lists.
            if(loginResult.MyInfo.Usn > 0) {
                JSONArray json_group_info;
                if(uselocal) {
                    json_group_info = new JSONArray(CacheStore.load(context, "CACHE_GROUP_INFO"));
                } else {
                    // Unlike my_info, the group, family and item data are read without checking
                    // IsSuccess, and the group and family caches are overwritten whenever the key
                    // is present.
                    json_group_info = json.getJSONArray("group_info");
                    if(json_group_info != null) {
                        CacheStore.save(context, "CACHE_GROUP_INFO", json_group_info.toString());
                    }
                }
                if(json_group_info != null) {
                    for(int n = 0; n < json_group_info.length(); n++) {
                        JSONObject row = json_group_info.getJSONObject(n);
                        ArrayList<ServerRecord> serverRecords = new ArrayList<>();
                        // A null member_item gives the group an empty record list rather than
                        // null.
                        if(!row.isNull("member_item")) {
                            JSONArray item_lists = row.getJSONArray("member_item");
                            for (int i = 0; i < item_lists.length(); i++) {
                                JSONObject member_row = item_lists.getJSONObject(i);

                                ServerRecord hitem = new ServerRecord();
                                // ServerRecord keeps the member usn in kind, buy_sn in count and
                                // valid_date in milliseconds in timestamp.
                                hitem.kind = member_row.getInt("usn");
                                hitem.count = member_row.getInt("buy_sn");
                                hitem.timestamp = member_row.getLong("valid_date") * 1000;
                                serverRecords.add(hitem);
                            }
                        }

                        FamilyGroup family_group = new FamilyGroup();
                        family_group.groupSn = row.getInt("group_sn");
                        family_group.groupName = row.getString("group_name");
                        family_group.mode = row.getInt("mode");
                        family_group.status = row.getString("status");
                        family_group.inviteUsn = row.getInt("invite_usn");
                        family_group.masterUsn = row.getInt("master_usn");
                        family_group.masterPhone = row.getString("master_phone");
                        family_group.masterName = row.getString("master_name");
                        family_group.masterImage = row.getString("master_image");
                        family_group.maxMember = row.getInt("max_member");
                        family_group.serverRecords = serverRecords;
                        // members is left empty here; member rows are collected separately into
                        // FamilyList.
                        family_group.members = new ArrayList<>();

                        loginResult.GroupList.add(family_group);
                    }
                }

                JSONArray json_member_info;
                if(uselocal) {
                    json_member_info = new JSONArray(CacheStore.load(context, "CACHE_FAMILY_INFO"));
                } else {
                    json_member_info = json.getJSONArray("family_info");
                    if(json_member_info != null) {
                        CacheStore.save(context, "CACHE_FAMILY_INFO", json_member_info.toString());
                    }
                }
                if(json_member_info != null) {
                    for (int n = 0; n < json_member_info.length(); n++) {
                        JSONObject row = json_member_info.getJSONObject(n);

                        // A member whose last_location_crypto is empty gets latitude and longitude
                        // 0.
                        AdInfo memberLastLocation = parseLastLocation(context, row.getString("last_location_crypto"));

                        MemberInfo item = new MemberInfo();
                        item.Platform = row.getString("platform");
                        item.PartnerSn = row.getInt("partner_sn");
                        item.Type = row.getString("type");

                        item.Usn = row.getInt("usn");
                        item.GroupSn = row.getInt("group_sn");
                        item.Phone = row.getString("phone");
                        item.PhoneGlobal = row.getString("phone_global");
                        item.UserID = row.getString("user_id");
                        item.Name = row.getString("name");
                        item.Profile = row.getString("profile");
                        item.Password = row.getString("password");
                        item.InviteUsn = row.getInt("invite_usn");
                        item.Mode = row.getInt("mode");
                        item.BleSn = row.getInt("ble_sn");
                        item.BleType = row.getString("ble_type");
                        item.Status = row.getString("status");

                        item.ImgName = row.getString("image_name");
                        item.Path = row.getString("path");
                        item.RegDate = row.getLong("reg_date") * 1000;
                        item.LastLogin = row.getLong("last_login") * 1000;
                        item.LastLatitude = memberLastLocation.latitude;
                        item.LastLongitude = memberLastLocation.longitude;

                        item.LastAccuracy = (float) row.getDouble("last_accuracy");

                        item.LastLocationInDate = row.getLong("last_location_in_date") * 1000;
                        item.LastLocationOutDate = row.getLong("last_location_out_date") * 1000;
                        item.LocationInterval = row.getInt("location_interval");
                        item.LostStatus = row.getInt("lost_status");

                        item.PremiumRemain = row.getInt("premium_remain");
                        item.Version = row.getString("version");
                        item.VersionCode = row.getInt("version_code");
                        com.vellario.android.famy.global.Geofence = row.getInt("geofence");
                        item.Battery = row.getInt("battery");
                        item.DeviceSettings = row.getString("device_settings");
                        // ValidDate is stored as sent, without conversion to milliseconds.
                        item.ValidDate = row.getLong("valid_date");
                        if (row.getString("device_status").equals("Y")) {
                            item.DeviceStatus = true;
                        } else {
                            item.DeviceStatus = false;
                        }
                        if (row.getString("location_status").equals("Y")) {
                            item.LocationStatus = true;
                        } else {
                            item.LocationStatus = false;
                        }
                        if (row.getString("time_status").equals("Y")) {
                            item.TimeStatus = true;
                        } else {
                            item.TimeStatus = false;
                        }
                        if (row.getString("location_realtime").equals("Y")) {
                            item.LocationRealtime = true;
                        } else {
                            item.LocationRealtime = false;
                        }

                        if(item.ImgName.length() > 0) {
                            String imgLoadPath = ServerConfig.baseUrl + "/" + item.Path + "/" + item.ImgName;
                            ImageFileCache cache = new ImageFileCache(context, imgLoadPath);
                            String markerName = cache.convertUrlToFileName(imgLoadPath);
                            item.ImgMarker = markerName;
                        } else {
                            item.ImgMarker = "";
                        }

                        loginResult.FamilyList.add(item);
                    }
                }

                // In local mode json stays an empty object, so this and the following isNull
                // checks are true and the item and lost-device lists come back empty.
                if(!json.isNull("item_info_have")) {
                    JSONArray item_lists = json.getJSONArray("item_info_have");
                    for(int i=0; i<item_lists.length(); i++) {
                        JSONObject row = item_lists.getJSONObject(i);

                        InventoryItem item = new InventoryItem();
                        item.bsn = row.getInt("bsn");
                        item.groupSn = row.getInt("group_sn");
                        item.groupName = row.getString("group_name");
                        item.groupUsn = row.getInt("group_usn");
                        item.goodsSn = row.getInt("goods_sn");
                        item.price = row.getInt("price");
                        item.validDay = row.getInt("valid_day");
                        item.itemSn = row.getInt("item_sn");
                        item.itemName = row.getString("item_name");
                        item.itemDesc = row.getString("item_desc");
                        item.itemType = row.getString("item_type");
                        item.buyType = row.getString("buy_type");

                        item.buyDate = row.getLong("buy_date") * 1000;
                        item.validDate = row.getLong("valid_date") * 1000;

                        item.extraVar1 = row.getString("extra_var_1");
                        item.extraVar2 = row.getString("extra_var_2");
                        item.extraVar3 = row.getString("extra_var_3");
                        item.extraVar4 = row.getString("extra_var_4");
                        item.extraVar5 = row.getString("extra_var_5");
                        item.extraVar6 = row.getString("extra_var_6");
                        if(row.getString("rebuy").equals("Y")) {
                            item.rebuy = true;
                        } else {
                            item.rebuy = false;
                        }
                        if(row.getString("auto_rebuy").equals("Y")) {
                            item.autoRebuy = true;
                        } else {
                            item.autoRebuy = false;
                        }
                        if(row.getString("expire").equals("Y")) {
                            item.expire = true;
                        } else {
                            item.expire = false;
                        }

                        loginResult.ItemHaveList.add(item);
                    }
                }

                if(!json.isNull("item_info_function")) {
                    JSONArray item_lists = json.getJSONArray("item_info_function");
                    for (int i = 0; i < item_lists.length(); i++) {
                        JSONObject row = item_lists.getJSONObject(i);

                        InventoryItem item = new InventoryItem();
                        item.bsn = row.getInt("bsn");
                        item.groupSn = row.getInt("group_sn");
                        item.groupName = row.getString("group_name");
                        item.groupUsn = row.getInt("group_usn");
                        item.goodsSn = row.getInt("goods_sn");
                        item.price = row.getInt("price");
                        item.validDay = row.getInt("valid_day");
                        item.itemSn = row.getInt("item_sn");
                        item.itemName = row.getString("item_name");
                        item.itemDesc = row.getString("item_desc");
                        item.itemType = row.getString("item_type");
                        item.buyType = row.getString("buy_type");

                        item.buyDate = row.getLong("buy_date") * 1000;
                        item.validDate = row.getLong("valid_date") * 1000;

                        item.extraVar1 = row.getString("extra_var_1");
                        item.extraVar2 = row.getString("extra_var_2");
                        item.extraVar3 = row.getString("extra_var_3");
                        item.extraVar4 = row.getString("extra_var_4");
                        item.extraVar5 = row.getString("extra_var_5");
                        item.extraVar6 = row.getString("extra_var_6");
                        if (row.getString("rebuy").equals("Y")) {
                            item.rebuy = true;
                        } else {
                            item.rebuy = false;
                        }
                        if (row.getString("auto_rebuy").equals("Y")) {
                            item.autoRebuy = true;
                        } else {
                            item.autoRebuy = false;
                        }
                        if (row.getString("expire").equals("Y")) {
                            item.expire = true;
                        } else {
                            item.expire = false;
                        }

                        loginResult.ItemFunctionList.add(item);
                    }
                }

                if(!json.isNull("item_info_subscription")) {
                    JSONArray item_lists = json.getJSONArray("item_info_subscription");
                    for (int i = 0; i < item_lists.length(); i++) {
                    }
                }

                // Lost-device entries fill only identity, group and status fields; every other
                // MemberInfo field keeps its default.
                if(!json.isNull("lost_device_info")) {
                    JSONArray item_lists = json.getJSONArray("lost_device_info");
                    for (int i = 0; i < item_lists.length(); i++) {
                        JSONObject row = item_lists.getJSONObject(i);

                        MemberInfo item = new MemberInfo();
                        item.Usn = row.getInt("usn");
                        item.Name = row.getString("name");
                        item.GroupSn = row.getInt("group_sn");
                        item.GroupName = row.getString("group_name");
                        item.Mode = row.getInt("mode");
                        item.VersionCode = row.getInt("version_code");
                        item.LostStatus = row.getInt("lost_status");
                        item.ItemBuySn = row.getInt("buy_sn");
                        if(row.getString("device_status").equals("Y")) {
                            item.DeviceStatus = true;
                        } else {
                            item.DeviceStatus = false;
                        }
                        if(row.getString("location_status").equals("Y")) {
                            item.LocationStatus = true;
                        } else {
                            item.LocationStatus = false;
                        }
                        loginResult.LostDeviceList.add(item);
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return loginResult;
    }

    /**
     * Writes one binary frame in big-endian order. writeUTF prefixes each string with a two-byte
     * length and uses modified UTF-8, so the reader must read the fields in exactly this order and
     * with the same types. The wrapper is flushed but not closed, so the caller still owns out.
     */
    public static void WriteData(OutputStream out, int usn, int mode, int geofence, int locationInterval) throws IOException {
        DataOutputStream sendStream = new DataOutputStream(out);
        sendStream.writeShort(21);
        sendStream.writeLong(0);
        sendStream.writeUTF("kr");
        sendStream.writeUTF("Android");
        sendStream.writeUTF("1.0");
        sendStream.writeUTF("Web");
        sendStream.writeByte(27);
        sendStream.writeInt(0);
        sendStream.writeInt(0);
        sendStream.writeInt(3);
        sendStream.writeUTF("");
        // The per-member values follow the fixed header and are sent in this order: usn, mode,
        // geofence, locationInterval.
        sendStream.writeInt(usn);
        sendStream.writeInt(mode);
        sendStream.writeInt(geofence);
        sendStream.writeInt(locationInterval);
        sendStream.writeInt(0);
        sendStream.writeInt(0);
        sendStream.flush();
    }

    // Decrypts "latitude/longitude/timestamp"; an empty or malformed value yields zeros.
    static AdInfo parseLastLocation(Context context, String crypto) {
        AdInfo adInfo = new AdInfo();
        String myLast = "";

        if (crypto == null || crypto.equals("")) {
            return adInfo;
        }
        // A failed decrypt leaves myLast empty, which splits to a single element and falls into
        // the all-zero branch below.
        try {
            myLast = Crypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", crypto);
        } catch(Exception e) {}

        String tmpList[] = myLast.split("\\/");

        if (tmpList == null) {
            adInfo.latitude = 0;
            adInfo.longitude = 0;
            adInfo.timestamp = 0;
        } else if(tmpList.length < 3) {
            adInfo.latitude = 0;
            adInfo.longitude = 0;
            adInfo.timestamp = 0;
        } else {
            // Only the first three parts are used, so "37.5/127.0/1600000000/x" gives latitude
            // 37.5, longitude 127.0 and timestamp 1600000000. A part that is not a number throws
            // NumberFormatException out of this method.
            adInfo.latitude = Double.parseDouble(tmpList[0]);
            adInfo.longitude = Double.parseDouble(tmpList[1]);
            adInfo.timestamp = Long.parseLong(tmpList[2]);
        }

        return adInfo;
    }

}
