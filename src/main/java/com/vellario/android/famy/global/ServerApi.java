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
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Map;
import android.provider.ContactsContract;
import java.util.Iterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.JsonWriter;
import java.io.File;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.location.Location;
import android.database.DatabaseUtils;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

    /**
     * These static lists and fields are shared by every caller of the class and are not
     * synchronized.
     */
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
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) conn.disconnect();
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
        preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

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
            loginResult.MyInfo.Type = json_my_info.getString("type");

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
                String imgLoadPath = ServerConfig.imageServerUrl + "/" + loginResult.MyInfo.Path + "/" + loginResult.MyInfo.ImgName;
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
                        family_group.maxMemberCount = row.getInt("max_member");
                        family_group.serverRecords = serverRecords;
                        // members is left empty here; member rows are collected separately into
                        // FamilyList.
                        family_group.memberList = new ArrayList<>();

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
                        item.Geofence = row.getInt("geofence");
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
                            String imgLoadPath = ServerConfig.imageServerUrl + "/" + item.Path + "/" + item.ImgName;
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
                        item.goodsType = row.getString("goods_type");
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
                        item.goodsType = row.getString("goods_type");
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
    public static void WriteData(OutputStream out, int mcc, int mnc, int lac, int cid) throws IOException {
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
        // The cell values follow the fixed header, in the order mcc, mnc, lac, cid.
        sendStream.writeInt(mcc);
        sendStream.writeInt(mnc);
        sendStream.writeInt(lac);
        sendStream.writeInt(cid);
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

	private static long lastRefreshTime = 0;
	
	private static int loginCount = -1;
	
	// 리스트항목
	private static ArrayList<InventoryItem> familyFunctionList;
	private static ArrayList<ChatMessage2> chattingList;

	static FamilyCallResult getFirmwareInfo(Context context, int bleSn, String bleType) {
		// ------------------------------------------------------------------------------
		FamilyCallResult returnObject = new FamilyCallResult();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "GPER");
			params.put("ble_sn", "" + bleSn);
			params.put("ble_type", bleType);

			String ResultStr = ServerApi.commApiServer(context, "get_firmware_info", params);
			AppUtil.setLog("getFirmwareInfo : " + ResultStr);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);

					String ver_str = json.getString("version");
					String[] ver_array = ver_str.split("\\.");
					int[] ver = { Integer.parseInt(ver_array[0]), Integer.parseInt(ver_array[1]), Integer.parseInt(ver_array[2]) };
					// "x.y.z" 형식의 버전을 하나의 정수로 변환
					int ver_code = ver[0] * 256 * 256 + ver[1] * 256 + ver[2];

					returnObject.version = ver_str;
					returnObject.versionCode = ver_code;
					returnObject.firmwareUrl = json.getString("firmware_url");
				}
			}
		}
		catch (Exception e) {
			AppUtil.setLog("getFirmwareInfo Error : " + e.getMessage());
		}

		return returnObject;
	}
	static FamilyCallResult getFirmwareInfoForVersion(Context context, int bleSn, String bleType, String version) {
		// ------------------------------------------------------------------------------
		FamilyCallResult returnObject = new FamilyCallResult();
		try {
			String url = ServerConfig.serverUrl + "/main.php";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("session", UserSession.getSessionKey(context));
			params.put("api", "get_firmware_info");
			params.put("type", "GPER");
			params.put("ble_sn", "" + bleSn);
			params.put("ble_type", bleType);
			params.put("version", version);

			String ResultStr = ServerApi.postHttpPlain(url, 20000, params);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);

					String ver_str = json.getString("version");
					String[] ver_array = ver_str.split("\\.");
					int[] ver = { Integer.parseInt(ver_array[0]), Integer.parseInt(ver_array[1]), Integer.parseInt(ver_array[2]) };
					// "x.y.z" 형식의 버전을 하나의 정수로 변환
					int ver_code = ver[0] * 256 * 256 + ver[1] * 256 + ver[2];

					returnObject.version = ver_str;
					returnObject.versionCode = ver_code;
					returnObject.firmwareUrl = json.getString("firmware_url");
				}
			}
		}
		catch (Exception e) {
		}

		return returnObject;
	}

	static ApiResult setDeviceBleSn(Context context, String device_id, int bleSn) {
		// ------------------------------------------------------------------------------
		// param
		// 		session
		// 		api
		//		device_id
		//		ble_sn
		//
		// response
		//		result
		//		code
		//		message
		// ------------------------------------------------------------------------------
		ApiResult returnObject = new ApiResult();
		try {
			String url = ServerConfig.serverUrl + "/api.php";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("session", UserSession.getSessionKey(context));
			params.put("api", "set_device_ble_sn");
			params.put("device_id", device_id);
			params.put("ble_sn", "" + bleSn);

			String ResultStr = ServerApi.postHttpPlain(url, 20000, params);
			AppUtil.setLog("setDeviceBleSn : " + ResultStr);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);

					if (json.getString("result").equals("OK")) { returnObject.IsOk = true; }
					else { returnObject.IsOk = false; }
					returnObject.Code = json.getString("code");
					returnObject.Message = json.getString("message");
				}
			}
		}
		catch (Exception e) {
			returnObject.IsOk = false;
			returnObject.Code = "FAIL";
			returnObject.Message = e.getMessage();

			AppUtil.setLog("setDeviceBleSn Error : " + e.getMessage());
		}

		return returnObject;
	}

	static String postHttp(Context context, String url, int conn_timeout, HashMap<String, String> params) {
		//http 전송
		StringBuilder html = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			//auth 추가
			params.put("session",  UserSession.getSessionKey(context));
			params.put("platform",  UserSession.getPlatform(context));
			params.put("app_info",  UserSession.getAppInfo(context));

			conn = (HttpURLConnection)(new URL(url).openConnection());
			if(conn==null){ return ""; }

			StringBuilder buffer = new StringBuilder();
			buffer.append(URLEncoder.encode("api_system", "UTF-8"))	.append("=").append(URLEncoder.encode("CATCHLOCSDK", "UTF-8"));
			if(params!=null && params.size()>0){
				for (Map.Entry<String, String> entry : params.entrySet() ) {
					buffer.append("&")
							.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}

			conn.setConnectTimeout(conn_timeout);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = null;
			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
			os.close();

			int responseCode = conn.getResponseCode();
			if ( responseCode == HttpURLConnection.HTTP_OK ) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line;

				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					}
					html.append(line + "\n");
				}
				br.close();
			}
		} catch(Exception e) {
			AppUtil.setLog("postHttp Exception : " + e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}

		AppUtil.setLog("postHttp : " + html.toString());

		return html.toString();
	}
	static String postMultipart(Context context, String url, int conn_timeout, HashMap<String, String> params, HashMap<String, String> paramFiles) {
		String boundary = "*****";
		HttpURLConnection conn = null;
		try {
			//auth 추가
			params.put("session",  UserSession.getSessionKey(context));
			params.put("platform",  UserSession.getPlatform(context));
			params.put("app_info",  UserSession.getAppInfo(context));

			conn = (HttpURLConnection)(new URL(url).openConnection());
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

			outStream.writeBytes("--" + boundary + "\r\n");
			outStream.writeBytes("Content-Disposition: form-data; name=\"api_system\"" + "\r\n");
			outStream.writeBytes("\r\n");
			outStream.writeBytes( "CATCHLOCSDK" );
			outStream.writeBytes("\r\n");

			if(params!=null && params.size()>0){
				for (Map.Entry<String, String> entry : params.entrySet() ) {
					outStream.writeBytes("--" + boundary + "\r\n");
					outStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
					outStream.writeBytes("\r\n");
					outStream.write(entry.getValue().getBytes("UTF-8"));
					outStream.writeBytes("\r\n");
				}
			}

			if (paramFiles != null && paramFiles.size() > 0) {
				for (Map.Entry<String, String> entry : paramFiles.entrySet()) {
					outStream.writeBytes("--" + boundary + "\r\n");
					outStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\";filename=\"" + entry.getValue() + "\"" + "\r\n");
					outStream.writeBytes("\r\n");

					FileInputStream fileInputStream = new FileInputStream(entry.getValue());
					int bufferSize = Math.min(fileInputStream.available(), 1024);
					byte[] buffer = new byte[bufferSize];
					int byteRead = fileInputStream.read(buffer, 0, bufferSize);
					while (byteRead > 0) {
						outStream.write(buffer, 0, byteRead);
						bufferSize = Math.min(fileInputStream.available(), 1024);
						byteRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					outStream.writeBytes("\r\n");
					fileInputStream.close();
				}
			}
			outStream.writeBytes("--" + boundary + "--" + "\r\n");

			outStream.flush();
			outStream.close();

			int responseCode = conn.getResponseCode();
			StringBuilder html = new StringBuilder();
			if(responseCode==HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line;

				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					}
					html.append(line + "\n");
				}
				br.close();
			}
			return html.toString();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return "";
	}

	static String postHttpPlain(String url, int conn_timeout, HashMap<String, String> params) {
		//http 전송
		StringBuilder html = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)(new URL(url).openConnection());
			if(conn==null){ return ""; }

			StringBuilder buffer = new StringBuilder();
			buffer.append(URLEncoder.encode("api_system", "UTF-8"))	.append("=").append(URLEncoder.encode("CATCHLOCSDK", "UTF-8"));
			if(params!=null && params.size()>0){
				for (Map.Entry<String, String> entry : params.entrySet() ) {
					buffer.append("&")
							.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}

			conn.setConnectTimeout(conn_timeout);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = null;
			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
			os.close();

			int responseCode = conn.getResponseCode();
			if ( responseCode == HttpURLConnection.HTTP_OK ) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;

				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					}
					html.append(line + "\n");
				}
				br.close();
			}
		} catch(Exception e) {
			AppUtil.setLog("postHttp Error : " + e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}

		return html.toString();
	}

	public static void addGeofenceInfo(Context context, GeofenceInfo geoInfo) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

		int useCheckIn = geoInfo.checkIn ? 1: 0;
		int useCheckOut = geoInfo.checkOut ? 1: 0;
		int useAlertVolume = geoInfo.alertVolume ? 1: 0;

		String sql = "INSERT INTO geofence (_id, group_sn, usn, policy_sn, bsn, type, step, device_name, member_name, check_in, check_out, alert_volume, end_date) "
				+ "VALUES (null, "
				+ geoInfo.groupSn + ", "
				+ geoInfo.usn + ", "
				+ geoInfo.policySn + ", "
				+ geoInfo.bsn + ", "
				+ "?" + ", "
				+ geoInfo.step + ", "
				+ "?" + ", "
				+ "?" + ", "
				+ useCheckIn + ", "
				+ useCheckOut + ", "
				+ useAlertVolume + ", "
				+ geoInfo.endDate + ");";

		db.execSQL(sql, new Object[] { String.valueOf(geoInfo.type), String.valueOf(geoInfo.deviceName), String.valueOf(geoInfo.memberName) });
	}

	static AuthToken parseAuthToken(Context context, String token) {
		AuthToken auth_tok = new AuthToken();
		//기존 스트링 복호화작업
		String decrypt_text = "";
		try {
			decrypt_text = Crypto.decrypt("DECRYPT_KEY_PLACEHOLDER", token);
		} catch (Exception e) {
		}

		String s[] = decrypt_text.split("\\/");
		if(s==null){
			auth_tok.id = "";
			auth_tok.firstNumber = 0;
			auth_tok.secondNumber = 0;
			auth_tok.longValue = 0;
		}else {
			if (s.length < 4) {
				auth_tok.id = "";
				auth_tok.firstNumber = 0;
				auth_tok.secondNumber = 0;
				auth_tok.longValue = 0;
			} else {
				auth_tok.id = s[0];
				if (s[1] == null || s[2] == null || s[3] == null) {
					auth_tok.id = "";
					auth_tok.firstNumber = 0;
					auth_tok.secondNumber = 0;
					auth_tok.longValue = 0;
				} else {
					auth_tok.firstNumber = Integer.parseInt(s[1]);
					auth_tok.secondNumber = Integer.parseInt(s[2]);
					auth_tok.longValue = Long.parseLong(s[3]);
				}
			}
		}

		return auth_tok;
	}

	public static String certificationSMS(Context context, String phone) {
		String ResultStr = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", "" + phone);

			ResultStr = commApiServer(context, "certification_sms", params);
			if (ResultStr == null || ResultStr.equals("")) { ResultStr = ""; }
			else if (ResultStr.equals("ERROR")) { ResultStr = ""; }
		} catch (Exception e) {
			ResultStr = "";
		}

		return ResultStr;
	}

	public static ApiResult changeMemberPassword(Context context, int usn, String type, String user_pwd_prev, String user_pwd_new) {
		//--------------------------------------------------------------------------------------
		// param
		//		api : change_password
		//		usn : usn
		//		type
		//		user_pwd_prev : 이전 패스워드
		//		user_pwd_new : 새로운 패스워드
		//
		// response
		//		result : OK / FAIL
		//		usn : usn
		//		message : 에러메시지
		//--------------------------------------------------------------------------------------
		ApiResult returnObject = new ApiResult();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", "" + usn);
			params.put("type", "" + type);
			params.put("user_pwd_prev", "" + user_pwd_prev);
			params.put("user_pwd_new", "" + user_pwd_new);

			String ResultStr = ServerApi.commApiServer(context, "change_password", params);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);

					if (json.getString("result").equals("OK")) { returnObject.IsOk = true; }
					else { returnObject.IsOk = false; }

					returnObject.Usn = json.getInt("usn");
					returnObject.Code = json.getString("result");
					returnObject.Message = json.getString("message");
				}
			}
		}
		catch (Exception e) {
			returnObject.IsOk = false;
			returnObject.Code = "FAIL";
			returnObject.Message = e.getMessage();
		}
		return returnObject;
	}

	public static boolean checkJoinedId(Context context, String token) {
		//--------------------------------------------------------------------------------------
		// param
		//		api : check_joined_id
		//		token : 토큰
		//
		// response
		//		count : 0 보다 크면 가입된 기기가 있다.
		//--------------------------------------------------------------------------------------
		boolean IsOk = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", "" + token);

			String ResultStr = ServerApi.commApiServer(context, "check_joined_id", params);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);
					int count = json.getInt("count");
					if( count > 0 )
					{
						IsOk = true;
					}
				}
			}
		}
		catch (Exception e) {
		}
		return IsOk;
	}

	public static void checkLocalDatabase(Context context) {
	}

	public static String[] checkOffTime(Context context, int policy_sn) {
		String[] ReturnStr = new String[2];
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", "" + policy_sn);

			String ResultStr = ServerApi.commApiServer(context, "check_off_time", params);
			if (ResultStr != null && !ResultStr.equals("")) {
				if (!ResultStr.equals("ERROR")) {
					JSONObject json = new JSONObject(ResultStr);
					ReturnStr[0] = json.getString("device_status");
					ReturnStr[1] = json.getString("time_status");
				}
			}
		}
		catch (Exception e) {
		}
		return ReturnStr;
	}

	public static ServerStatus checkServerStatus(Context context) {
		ServerStatus returnObject = new ServerStatus();
		if( AppUtil.getNetworkStatus(context) == 0 )
		{
			returnObject.isAvailable = false;
			returnObject.type = "OFFLINE";
			returnObject.fromTime = 0;
			returnObject.toTime = 0;
			returnObject.message = context.getString(R.string.famy_string_0363);
		}
		else
		{
			String RetStr = commApiServer(context, "check_server_status", new HashMap<String, String>());

			// 서버응답 없음
			if (RetStr == null || RetStr.equals(""))
			{
				returnObject.isAvailable = false;
				returnObject.type = "EMERGENCY";
				returnObject.fromTime = 0;
				returnObject.toTime = 0;
				returnObject.message = context.getString(R.string.server_status_emergency);
			}
			// 서버응답 오류
			else if (RetStr.equals("SERVER_FAIL")) {
				returnObject.isAvailable = false;
				returnObject.type = "OFFLINE";
				returnObject.fromTime = 0;
				returnObject.toTime = 0;
				returnObject.message = context.getString(R.string.famy_string_0362);
			}
			// 서버상태 응답
			else if (RetStr.length() >= 13 && RetStr.substring(0, 13).equals("SERVER_STOP::")) {
				RetStr = RetStr.substring(13);
				try {
					JSONObject json = new JSONObject(RetStr);
					// 서버중지인 경우
					if (json.getString("status").equals("STOP")) {
						returnObject.isAvailable = false;
					} else {
						returnObject.isAvailable = true;
					}
					// 만료시각과 현재시각 차이를 계산한다
					returnObject.type = json.getString("type");
					returnObject.fromTime = json.getLong("from") * 1000;
					returnObject.toTime = json.getLong("to") * 1000;
					long dateSys = new Date().getTime();
					long dateDiff = returnObject.toTime - returnObject.fromTime;
					long dateFrom = dateSys - returnObject.fromTime;
					long dateTo = returnObject.toTime - dateSys;

					int minDiff = (int)(dateDiff / (1000 * 60));
					int minFrom = (int)(dateFrom / (1000 * 60));
					int minTo = (int)(dateTo / (1000 * 60));

					if (returnObject.type.equals("REGULAR")) {
						String weekday = "" + AppUtil.getDateWeekday(context, returnObject.fromTime, 0);
						String fromText = AppUtil.setDateToDisp(context, returnObject.fromTime, 2);
						String toText = AppUtil.setDateToDisp(context, returnObject.toTime, 2);

						returnObject.message = context.getString(R.string.server_status_regular, weekday, fromText, toText);
					}
					else
					{
						returnObject.message = context.getString(R.string.server_status_emergency);
					}

					if (returnObject.fromTime > 0 && returnObject.toTime > 0) {
						returnObject.message += context.getString(R.string.server_status_time, minDiff, minFrom, minTo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return returnObject;
	}

	public static ArrayList<FamilyGroup> cloneFamilyGroup(Context context) {

		// 그룹목록 데이터 가져오기
		ArrayList<FamilyGroup> groupList = getFamilyGroup(context);
		ArrayList<FamilyGroup> cloneList = new ArrayList<FamilyGroup>();

		// 그룹목록 데이터 체크
		if (groupList != null)
		{
			if (groupList.size() > 0) {
				cloneList = (ArrayList<FamilyGroup>)groupList.clone();
				for (int i = 0; i < groupList.size(); i++) {
					cloneList.set(i, groupList.get(i).clone());
					cloneList.get(i).memberList = (ArrayList) groupList.get(i).memberList.clone();
				}

				setMyFamilyGroup(context, null, null);
			}
		}
		return cloneList;
	}

	public static String commApiLocationServer(Context context, String api, HashMap<String, String> params) {
		String ResultStr;
		try {
			String url = ServerConfig.locationServerUrl + "/main.php";
			params.put("api", api);
			ResultStr = postHttp(context, url, 20000, params);
			AppUtil.setLog("commApiLocationServer : " + api + "/" + ResultStr);
			if (ResultStr == null || ResultStr.equals("")) { }
			else if (ResultStr.equals("ERROR")) { }
		} catch (Exception e) {
			AppUtil.setLog("commApiServer Exception[" + api + "] : " + e.getMessage());
			ResultStr = "SERVER_FAIL";
		}
		return ResultStr;
	}
	public static String commApiServer(Context context, String api, HashMap<String, String> params) {
		String ResultStr;
		try {
			String url = ServerConfig.serverUrl + "/main.php";
			params.put("api", api);
			ResultStr = postHttp(context, url, 20000, params);
			AppUtil.setLog("commApiServer : " + api + "/" + ResultStr);
			if (ResultStr == null || ResultStr.equals("")) { }
			else if (ResultStr.equals("ERROR")) { }
		} catch (Exception e) {
			AppUtil.setLog("commApiServer Exception[" + api + "] : " + e.getMessage());
			ResultStr = "SERVER_FAIL";
		}
		return ResultStr;
	}

	// 내 위치 저장 DB 를 삭제한다.
	public static void deleteMyLocation(Context context, long klastDate) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		String sql;
		sql = "DELETE FROM " + "location" + " WHERE " + "in_date" + " <= " + klastDate;
		db.execSQL(sql);
		sql = "DELETE FROM " + "location_log" + " WHERE " + "in_date" + " <= " + klastDate;
		db.execSQL(sql);
	}

	public static boolean displayCellTowerLocation(int mcc, int mnc, int lac, int cid) throws IOException {
		boolean isOk = false;
		URL url = new URL("https://www.google.com/glm/mmap/api");

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.connect();

		OutputStream outputStream = connection.getOutputStream();
		WriteData(outputStream, mcc, mnc, lac, cid);
		outputStream.close();

		InputStream inputStream = connection.getInputStream();
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		dataInputStream.readShort();
		dataInputStream.readByte();
		final int errorCode = dataInputStream.readInt();
		if (errorCode == 0) {
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readUTF();
			isOk = true;
		} else {
			isOk = false;
		}
		dataInputStream.close();
		connection.disconnect();

		return isOk;
	}

	public static void execSilentCall(Context context, String phoneNumber) {

		String uriStr = "tel:" + phoneNumber;
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse(uriStr));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			context.startActivity(intent);
		}
	}

	public static ArrayList<int[]> getAllNotification(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

		ArrayList<int[]> infoList = new ArrayList<int[]>();

		String sql = "SELECT * FROM " + "notification";

		Cursor recordSet = db.rawQuery(sql, null);
		int index_usn = recordSet.getColumnIndex("usn");
		int index_count = recordSet.getColumnIndex("count");
		int index_msg_type = recordSet.getColumnIndex("msg_type");
		while (recordSet.moveToNext()) {
			int usn = recordSet.getInt(index_usn);
			int count = recordSet.getInt(index_count);
			int msgType = recordSet.getInt(index_msg_type);
			infoList.add(new int[] { usn, count, msgType });
		}
		recordSet.close();
		return infoList;
	}

	public static ArrayList<ChatMessage2> getArrChatting(Context context) { return chattingList; }
	public static ArrayList<NoticeItem> getArrNotice(Context context) { return noticeList; }

	
	private static ArrayList<MemberSetting> memberSettings = null;
	
	
	/**
	 * Code is always "OK". With no usable reply, IsOk is not touched and Message stays "". On
	 * SUCCESS, Message carries the price when auto_rebuy is "Y"; otherwise Message is "0" and IsOk
	 * is false.
	 */
	public static ApiResult getAutoRebuy(Context context, int bleSn) {

		ApiResult apiResult = new ApiResult();

		apiResult.Code = "OK";
		apiResult.Message = "";

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("ble_sn", "" + bleSn);

			String result = ServerApi.commApiServer(context, "get_auto_rebuy", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {

				JSONObject json = new JSONObject(result);

				if (json.getString("result").equals("SUCCESS")) {

					if (json.getString("auto_rebuy").equals("Y")) {
						apiResult.IsOk = true;
						apiResult.Message = json.getString("price");

					} else {
						apiResult.IsOk = false;
						apiResult.Message = "0";
					}

				} else {

					apiResult.IsOk = false;
					return apiResult;
				}

			}

		} catch (Exception ex) {
			return apiResult;
		}

		return apiResult;
	}
	
	/**
	 * Only bsn, name, type and own_usn are filled. An exception partway through leaves the earlier
	 * fields set.
	 */
	public static BeaconInfo getBleDeviceInfo(Context context, int usn) {
		
		BeaconInfo beaconInfo = new BeaconInfo();

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("usn", "" + usn);

			String result = ServerApi.commApiServer(context, "get_ble_device_info", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {

				JSONObject json = new JSONObject(result);

				beaconInfo.beaconSn = json.getInt("bsn");
				beaconInfo.deviceName = json.getString("name");
				beaconInfo.type = json.getString("type");
				beaconInfo.ownUsn = json.getInt("own_usn");
			}

		} catch (Exception ex) {
			return beaconInfo;
		}

		return beaconInfo;
	}

	public static BeaconInfo getBleDeviceInfo(Context context, int bsn, String type) {
		
		BeaconInfo beaconInfo = new BeaconInfo();

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("bsn", "" + bsn);
			parm.put("type", "" + type);

			String result = ServerApi.commApiServer(context, "get_ble_device_info", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {

				JSONObject json = new JSONObject(result);

				beaconInfo.beaconSn = json.getInt("bsn");
				beaconInfo.deviceName = json.getString("name");
				// bleSn and beaconSn both come from the reply's "bsn".
				beaconInfo.bleSn = json.getInt("bsn");
				beaconInfo.type = json.getString("type");
				beaconInfo.password = json.getString("password");

				beaconInfo.groupCount = json.getInt("group_count");
				beaconInfo.ownUsn = json.getInt("own_usn");
			}

		} catch (Exception ex) {
			return beaconInfo;
		}

		return beaconInfo;
	}
	
	public static ArrayList<ZoneInfo> getBleStaticInfo(Context context, HashMap<String, BeaconInfo> beaconList) {
		
		ArrayList<ZoneInfo> result = new ArrayList<ZoneInfo>();
		
		try {

			JSONArray jsonArray = new JSONArray();
			String beaconInfo = "";

			// With a null or empty map the server is still called, with beacon_list set to "".
			if (beaconList != null && beaconList.size() > 0) {

				Iterator<Map.Entry<String, BeaconInfo>> entries = beaconList.entrySet().iterator();

				int cnt = 0;

				while (entries.hasNext()) {

					Map.Entry<String, BeaconInfo> beacon = entries.next();

					JSONObject jsonObj = new JSONObject();

					jsonObj.put("BeaconSn", beacon.getValue().beaconSn);
					jsonObj.put("Type", beacon.getValue().type);
					jsonObj.put("Battery", beacon.getValue().gage);
					jsonObj.put("IsSOS", beacon.getValue().sosFlag);
					// RSSI and power are sent as averages over the collected scans
					jsonObj.put("Rssi", beacon.getValue().rssiSum / beacon.getValue().scanCount);
					// A beacon with scanCount 0 makes the division fail or produce a non-finite
					// number that JSONObject rejects, so the whole call returns an empty list. For
					// example, rssiSum -300 over 5 scans sends -60.
					jsonObj.put("Power", beacon.getValue().powerSum / beacon.getValue().scanCount);

					// Array order follows HashMap iteration, which is unspecified.
					jsonArray.put(cnt, jsonObj);

					cnt++;
				}

				beaconInfo = jsonArray.toString();
			}

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("beacon_list", "" + beaconInfo);

			String resultData = ServerApi.commApiServer(context, "get_ble_stable_info", parm);

			if (resultData != null && !resultData.equals("") && !resultData.equals("ERROR")) {

				if (!resultData.isEmpty()) {

					JSONArray array = new JSONArray(resultData);

					for (int i = 0; i < array.length(); i++) {

						JSONObject json = array.getJSONObject(i);

						ZoneInfo apiZoneInfo = new ZoneInfo();

						apiZoneInfo.id = json.getInt("device_sn");
						apiZoneInfo.name = json.getString("device_name");
						apiZoneInfo.provider = json.getString("provider");
						apiZoneInfo.accuracy = (float) json.getDouble("accuracy");
						apiZoneInfo.latitude = json.getDouble("latitude");
						apiZoneInfo.longitude = json.getDouble("longitude");
						apiZoneInfo.floorInfo = json.getString("floor_info");
						apiZoneInfo.poiName = json.getString("POI_name");
						apiZoneInfo.type = json.getString("POI_type");
						apiZoneInfo.memo = json.getString("desc");

						result.add(apiZoneInfo);
					}
				}
			}

		} catch (Exception ex) {
			return result;
		}

		return result;
	}

	public static LocationItem getBleStaticLocation(Context context, HashMap<String, BeaconInfo> beaconList) {
		
		// Stays null in several cases: the map is null or empty (the server is not called then),
		// the reply is null, empty or "ERROR", or any parse fails.
		LocationItem result = null;

		try {

			JSONArray jsonArray = new JSONArray();

			if (beaconList != null && beaconList.size() > 0) {

				Iterator<Map.Entry<String, BeaconInfo>> entries = beaconList.entrySet().iterator();

				int cnt = 0;

				while (entries.hasNext()) {

					Map.Entry<String, BeaconInfo> beacon = entries.next();

					JSONObject jsonObj = new JSONObject();

					jsonObj.put("BeaconSn", beacon.getValue().beaconSn);
					jsonObj.put("Type", beacon.getValue().type);
					jsonObj.put("Battery", beacon.getValue().gage);
					jsonObj.put("IsSOS", beacon.getValue().sosFlag);
					// Same averaging as getBleStaticInfo. A zero scanCount makes this method
					// return null.
					jsonObj.put("Rssi", beacon.getValue().rssiSum / beacon.getValue().scanCount);
					jsonObj.put("Power", beacon.getValue().powerSum / beacon.getValue().scanCount);

					jsonArray.put(cnt, jsonObj);

					cnt++;
				}

				String beaconInfo = jsonArray.toString();

				HashMap<String, String> parm = new HashMap<String, String>();

				parm.put("beacon_list", "" + beaconInfo);

				String resultApi = ServerApi.commApiServer(context, "get_ble_stable_location", parm);

				if (resultApi != null && !resultApi.equals("") && !resultApi.equals("ERROR")) {

					if (!resultApi.isEmpty()) {

						JSONObject json = new JSONObject(resultApi);

						// Latitude and longitude come from the "crypto" field through
						// parseLastLocation. Accuracy, device_sn and poi_info are read as plain
						// fields.
						AdInfo decryptedtLoc = parseLastLocation(context, json.getString("crypto"));

						// All four timestamps take the device's current time, not a time from the
						// server.
						long regDate = new Date().getTime();

						// The id is "B" plus device_sn, so device_sn 12 gives "B12".
						result = new LocationItem("LOCATION", json.getInt("device_sn"), 0, decryptedtLoc.latitude, decryptedtLoc.longitude, (float) json.getDouble("accuracy"), "B" + json.getInt("device_sn"), regDate, regDate, regDate, regDate, json.getString("poi_info"), 0);
					}
				}
			}

		} catch (Exception ex) {
			return result;
		}

		return result;
	}

	
	public static CellTowerLocation getCelltowerLocation(Context context, int cellId, int areaCode, int countryCode, int networkCode) {
		
		CellTowerLocation cellTowerLocation = new CellTowerLocation();

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("cell_id", "" + cellId);
			parm.put("cell_lac", "" + areaCode);
			parm.put("cell_mcc", "" + countryCode);
			parm.put("cell_mnc", "" + networkCode);

			String result = ServerApi.commApiServer(context, "get_celltower_info", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {

				JSONObject json = new JSONObject(result);

				cellTowerLocation.cellId = json.getInt("cell_id");
				cellTowerLocation.cellLac = json.getInt("cell_lac");
				cellTowerLocation.cellMcc = json.getInt("cell_mcc");
				cellTowerLocation.cellMnc = json.getInt("cell_mnc");
				cellTowerLocation.cellType = json.getInt("cell_type");

				cellTowerLocation.weight = json.getInt("weight");
				cellTowerLocation.latitude = json.getDouble("latitude");
				cellTowerLocation.longitude = json.getDouble("longitude");
				// Server times are in seconds and are multiplied by 1000 to get milliseconds, so
				// 1500 becomes 1500000.
				cellTowerLocation.regDate = json.getLong("reg_date") * 1000;
				cellTowerLocation.lastDate = json.getLong("last_date") * 1000;
			}

		} catch (Exception ex) {
			return cellTowerLocation;
		}

		return cellTowerLocation;
	}
	
	public static ArrayList<BillingInfo> getChargeList(Context context, String targetType, int limit) {
		
		ArrayList<BillingInfo> apiBillingInfoList = new ArrayList<BillingInfo>();

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("usn", "" + UserSession.getUsn(context));
			parm.put("charge_type", "" + targetType);
			parm.put("limit", "" + limit);
			// The page size is fixed at 31, while limit is passed through unchanged.
			parm.put("page_size", "31");

			String result = ServerApi.commApiServer(context, "get_member_charge", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				if (result != null && result.length() > 0) {

					JSONArray array = new JSONArray(result);

					for (int i = 0; i < array.length(); i++) {

						JSONObject json = array.getJSONObject(i);

						BillingInfo apiBillingInfo = new BillingInfo();

						apiBillingInfo.amount = json.getInt("amount");
						apiBillingInfo.payment = json.getString("payment");
						apiBillingInfo.balance = json.getInt("balance");
						// Seconds from the server become milliseconds here, as in
						// getCelltowerLocation.
						apiBillingInfo.buyDate = json.getLong("reg_date") * 1000;

						apiBillingInfoList.add(apiBillingInfo);
					}
				}
			}

		} catch (Exception ex) {
			return apiBillingInfoList;
		}

		return apiBillingInfoList;
	}
	
	public static ArrayList<BillingInfo> getChargeProductList(Context context, String platform) {
		
		ArrayList<BillingInfo> apiBillingInfoList = new ArrayList<BillingInfo>();

		try {

			HashMap<String, String> parm = new HashMap<String, String>();

			parm.put("usn", "" + UserSession.getUsn(context));
			parm.put("platform", "" + platform);

			String result = ServerApi.commApiServer(context, "get_charge_product", parm);

			if (result != null && !result.equals("") && !result.equals("ERROR")) {

				if (result != null && result.length() > 0) {

					JSONArray array = new JSONArray(result);

					for (int i = 0; i < array.length(); i++) {

						JSONObject json = array.getJSONObject(i);

						BillingInfo apiBillingInfo = new BillingInfo();

						apiBillingInfo.billingId = json.getString("billing_id");
						apiBillingInfo.amount = json.getInt("amount");
						apiBillingInfo.bonusAmount = json.getInt("bonus");
						apiBillingInfo.listPrice = json.getInt("price");
						apiBillingInfo.discountRate = json.getInt("discount_rate");

						apiBillingInfoList.add(apiBillingInfo);
					}
				}
			}

		} catch (Exception ex) {
			return apiBillingInfoList;
		}

		return apiBillingInfoList;
	}
	
	public static ArrayList<ChatMessage2> getChattingData(Context context, int gsn, int fsn, int usn, int tusn, ArrayList<MemberInfo> memberList, int cnt, String msgMode) {
		
		ArrayList<ChatMessage2> messageList = new ArrayList<ChatMessage2>();

		Cursor cursor = null;

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		SQLiteDatabase writableDatabase = db.getWritableDatabase();

		// cnt is the row offset; each page reads 51 rows
		if (gsn == 0) {
			// For example, cnt 51 skips the newest 51 matching rows and returns rows 52 to 102.
			cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE (type = 50002 OR type = 30001) ORDER BY _id DESC LIMIT " + cnt + ", 51 ", null);
		} else if (gsn == 30001) {
			// gsn 30001 and gsn 50002 both select only type 50002 rows.
			cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE (type = 50002) ORDER BY _id DESC LIMIT " + cnt + ", 51 ", null);
		} else if (gsn == 50002) {
			cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE (type = 50002) ORDER BY _id DESC LIMIT " + cnt + ", 51 ", null);
		} else if (gsn == 18001) {

			String addSql = "";

			// msgMode must not be null in this branch and in the last one. Any value other than
			// ALL, CHAT or LOCATION falls back to the default type set.
			if (msgMode.equals("ALL")) {
				addSql = "(type = 18001 OR type = 18002 OR type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else if (msgMode.equals("CHAT")) {
				addSql = "(type = 18001 OR type = 18002)";
			} else if (msgMode.equals("LOCATION")) {
				addSql = "(type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else {
				addSql = "(type = 18001 OR type = 18002 OR type = 19001)";
			}

			cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE group_sn = " + fsn + " AND " + addSql + " ORDER BY _id DESC LIMIT " + cnt + ", 51 ", null);
		} else {

			String addSql = "";

			if (msgMode.equals("ALL")) {
				addSql = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
			} else if (msgMode.equals("CHAT")) {
				addSql = "(type = 10001)";
			} else if (msgMode.equals("LOCATION")) {
				addSql = "(type = 13001 OR type = 14001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else {
				addSql = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
			}

			// Any other gsn reads one conversation, so rows must match fsn, usn and tusn exactly.
			cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE group_sn = " + fsn + " AND " + addSql + " AND usn = " + usn + " AND tusn = " + tusn + " ORDER BY _id DESC LIMIT " + cnt + ", 51 ", null);
		}

		int dbOwnerUsn = cursor.getColumnIndex("usn");
		int dbTargetUsn = cursor.getColumnIndex("tusn");
		int dbType = cursor.getColumnIndex("type");
		int dbAction = cursor.getColumnIndex("action");
		int dbAttachName = cursor.getColumnIndex("attach_name");

		int dbMessage = cursor.getColumnIndex("message");
		int dbRegDate = cursor.getColumnIndex("reg_date");

		int dbLatitude = cursor.getColumnIndex("latitude");
		int dbLongitude = cursor.getColumnIndex("longitude");

		String divDate = null;
		String textColor = "#313131";
		String timeTextColor = "#e7e7e7";
		String accuTextColor = "#8c8c8c";

		// lastRefreshTime is static, so the day-divider state carries over between calls, pages
		// and conversations. It is seeded with the current time only on the very first call.
		if (lastRefreshTime == 0) {
			lastRefreshTime = new Date().getTime();
		}

		while (cursor.moveToNext()) {

			String msgAlign = "left";

			if (cursor.getInt(dbAction) == 20001) {
				msgAlign = "right";
			}

			int bgColor = 0;

			if (cursor.getInt(dbType) == 13001 || cursor.getInt(dbType) == 14001 || cursor.getInt(dbType) == 19001) {

				if (cursor.getInt(dbAction) == 20001) {
					bgColor = R.drawable.bg_chat_me;
				} else {
					bgColor = R.drawable.bg_chat_base;
				}

				textColor = "#313131";

			} else if (cursor.getInt(dbType) == 15001 || cursor.getInt(dbType) == 16001) {

				if (cursor.getInt(dbAction) == 20001) {
					bgColor = R.drawable.bg_chat_me;
				} else {
					bgColor = R.drawable.bg_chat_base;
				}

				textColor = "#313131";

			} else if (cursor.getInt(dbType) == 18002) {

				if (cursor.getInt(dbAction) == 20001) {
					bgColor = R.drawable.bg_chat_warning_me;
				} else {
					bgColor = R.drawable.bg_chat_warning;
				}

				textColor = "#ffffff";

			} else {

				if (cursor.getInt(dbAction) == 20001) {
					bgColor = R.drawable.bg_chat_me;
				} else {
					bgColor = R.drawable.bg_chat_base;
				}

				textColor = "#313131";
			}

			// Rows come newest first. When a row's day (the first 8 characters of the display
			// string) differs from the previous row's day, divDate gets the previous row's date. A
			// row with reg_date 0 or less keeps the divDate of the row before it and does not move
			// lastRefreshTime.
			if (cursor.getLong(dbRegDate) > 0) {
				String currDate = AppUtil.setDateToDisp(context, cursor.getLong(dbRegDate)).substring(0, 8);
				String prevDate = AppUtil.setDateToDisp(context, lastRefreshTime).substring(0, 8);

				if (currDate.equals(prevDate)) {
					divDate = null;
				} else {
					divDate = AppUtil.setDateToDisp(context, lastRefreshTime, 1);
				}

				lastRefreshTime = cursor.getLong(dbRegDate);
			}

			String name = "";
			String imgName = "";
			String path = "";
			String msg = "";
			String type = "C";
			int groupSn = fsn;

			float accuracy = 0;
			double lat = 0;
			double lon = 0;
			String address = "";
			long gpsTime = 0;

			String msgDiv = "NORMAL";

			// Rows with action 20001 take the sender from the session user and are right-aligned.
			if (cursor.getInt(dbAction) == 20001) {
				name = UserSession.getMyInfo(context).Name;
				imgName = UserSession.getMyInfo(context).ImgName;
				path = UserSession.getMyInfo(context).Path;
				msg = cursor.getString(dbMessage);
				lat = cursor.getDouble(dbLatitude);
				lon = cursor.getDouble(dbLongitude);
				msgDiv = "NORMAL";
			} else {

				// For other rows of type 50002 the message column holds a JSON object. If parsing
				// fails, fields read before the failing key keep their values and the rest stay at
				// the defaults above. The row is still added.
				if (cursor.getInt(dbType) == 50002) {

					try {

						JSONObject json = new JSONObject(cursor.getString(dbMessage));

						name = json.getString("name");
						imgName = json.getString("img_name");
						msg = json.getString("message");

						accuracy = (float) json.getDouble("accuracy");
						lat = json.getDouble("latitude");
						lon = json.getDouble("longitude");
						path = json.getString("path");
						type = json.getString("status");
						address = json.getString("address");
						gpsTime = json.getLong("location_date");
						groupSn = json.getInt("group_sn");

						msgDiv = "NORMAL";

					} catch (JSONException ex) {
						ex.printStackTrace();
						msgDiv = "NORMAL";
					}

				} else {

					msg = cursor.getString(dbMessage);

					// The sender is looked up by tusn. If several members match, the last one
					// wins. With no match, name stays empty and msgDiv stays "NORMAL".
					if (memberList != null && memberList.size() > 0) {
						for (int dbIndex = 0; dbIndex < memberList.size(); dbIndex++) {

							if (memberList.get(dbIndex).Usn == cursor.getInt(dbTargetUsn)) {
								name = memberList.get(dbIndex).Name;
								imgName = memberList.get(dbIndex).ImgName;
								path = memberList.get(dbIndex).Path;
								msgDiv = memberList.get(dbIndex).Type;
							}

						}
					}

					lat = cursor.getDouble(dbLatitude);
					lon = cursor.getDouble(dbLongitude);
				}
			}

			messageList.add(new ChatMessage2(cursor.getInt(dbType), msgAlign, msgDiv, timeTextColor, accuTextColor, textColor, bgColor, divDate, groupSn, cursor.getInt(dbOwnerUsn), cursor.getInt(dbTargetUsn), name, imgName, cursor.getString(dbAttachName), path, msg, cursor.getLong(dbRegDate), false, accuracy, lat, lon, address, gpsTime, type));

		}

		cursor.close();

		return messageList;

	}
	
	/**
	 * Counts rows of the phone table, so a contact with two numbers is counted twice.
	 */
	public static int getContactCount(Context context) {

		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		int cnt = cursor.getCount();

		cursor.close();

		return cnt;
	}

	public static ArrayList<ContactItem> getContactList(Context context, String queryText, int limit) {

		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		SQLiteDatabase writableDatabase = db.getWritableDatabase();

		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		int dbContactName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int dbContactNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		int listCount = 0;

		// limit is a start offset in cursor rows. moveToPosition(limit - 1) makes the first
		// moveToNext land on row index limit, so limit 41 starts at the 42nd phone row. With 0 or
		// less, reading starts at the first row.
		if (limit > 0) {
			cursor.moveToPosition(limit - 1);
		}

		// At most 41 matching entries are returned per call. With a search query the offset still
		// counts scanned rows, not returned ones.
		while (cursor.moveToNext() && listCount < 41) {

			String gpbName = cursor.getString(dbContactName);
			boolean isSearch = false;

			// A null or blank query matches every row. Otherwise the query must appear in the
			// string HangulUtil builds from the name and the formatted number.
			if (queryText != null && !"".equals(queryText.trim())) {

				String initials = HangulUtil.getHangulInitialSound(gpbName + " " + AppUtil.setPhoneNumber(cursor.getString(dbContactNumber)), queryText);

				if (initials.indexOf(queryText) >= 0) {
					isSearch = true;
				} else {
					isSearch = false;
				}

			} else {
				isSearch = true;
			}

			if (isSearch) {

				String number = cursor.getString(dbContactNumber);
				contactList.add(new ContactItem(0, 0, gpbName, number, 0, false, "", "", "", false, true));

				listCount++;
			}

		}

		cursor.close();

		return contactList;
	}
	
	/**
	 * Recommendations come from two sources. The first is phone rows whose display name contains
	 * any of ApiComm_3 to ApiComm_8. The second is every phone row of contacts in a visible,
	 * non-deleted group whose title contains ApiComm_0, ApiComm_1 or ApiComm_2. The result has one
	 * entry per phone number.
	 */
	public static ArrayList<ContactItem> getContactRecommendList(Context context) {

		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();

		Uri uriGroupQuery = ContactsContract.Groups.CONTENT_URI;

		String[] projectionGroup = { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, };
		String selectionGroup = ContactsContract.Groups.DELETED + " = 0" + " AND " + ContactsContract.Groups.GROUP_VISIBLE + " = 1" + " AND ( " + ContactsContract.Groups.TITLE + " LIKE '%" + context.getString(R.string.ApiComm_0) + "%' OR " + ContactsContract.Groups.TITLE + " LIKE '%" + context.getString(R.string.ApiComm_1) + "%' OR " + ContactsContract.Groups.TITLE + " LIKE '%" + context.getString(R.string.ApiComm_2) + "%' )";
		String sortOrderGroup = ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC";

		Cursor cursorGroup = context.getContentResolver().query(uriGroupQuery, projectionGroup, selectionGroup, null, sortOrderGroup);

		int dbGroupId = cursorGroup.getColumnIndex(ContactsContract.Groups._ID);

		String groupIds = "";
		int i = 0;

		while (cursorGroup.moveToNext()) {

			String group_id = cursorGroup.getString(dbGroupId);

			// Builds "group_row_id = a OR group_row_id = b ..." for the member query.
			if (i == 0) {
				groupIds = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + group_id;
			} else {
				groupIds += " OR " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + group_id;
			}

			i++;
		}
		cursorGroup.close();

		Uri uriGroupMemberQuery = null;
		String[] projectionGroupMember = null;
		String selectionGroupMember = null;
		String selectionArgsGroupMember[] = null;
		String sortOrderGroupMember = null;
		String rawSelectionGroupMember = "";

		// With no matching group, groupIds stays "" and only the name conditions apply.
		if (!groupIds.equals("")) {

			uriGroupMemberQuery = ContactsContract.Data.CONTENT_URI;

			projectionGroupMember = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID, };
			rawSelectionGroupMember = " AND (" + groupIds + ")";
			selectionGroupMember = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" + rawSelectionGroupMember;
			sortOrderGroupMember = null;

			Cursor cursorGroupMember = context.getContentResolver().query(uriGroupMemberQuery, projectionGroupMember, selectionGroupMember, selectionArgsGroupMember, sortOrderGroupMember);

			int dbGroupMemberContactId = cursorGroupMember.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID);
			int dbGroupMemberData1 = cursorGroupMember.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1);

			// From here on groupIds holds extra contact_id conditions for the phone query
			groupIds = "";

			while (cursorGroupMember.moveToNext()) {

				String contact_id = cursorGroupMember.getString(dbGroupMemberContactId);
				String data1 = cursorGroupMember.getString(dbGroupMemberData1);

				// Each condition starts with " OR " so it can be appended directly after the name
				// LIKE clauses. All terms are ORed, so no parentheses are needed.
				groupIds += " OR " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact_id;
			}
			cursorGroupMember.close();

		}

		Uri uriPhoneQuery = null;
		String[] projectionPhone = null;
		String selectionPhone = null;
		String[] selectionArgsPhone = null;
		String sortOrderPhone = null;

		uriPhoneQuery = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		projectionPhone = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DATA1, };
		selectionPhone = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_3) + "%' OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_4) + "%' OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_5) + "%' OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_6) + "%' OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_7) + "%' OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + context.getString(R.string.ApiComm_8) + "%'" + groupIds;
		sortOrderPhone = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursorPhone = context.getContentResolver().query(uriPhoneQuery, projectionPhone, selectionPhone, selectionArgsPhone, sortOrderPhone);

		int dbPhoneName = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int dbPhoneNumber = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		while (cursorPhone.moveToNext()) {

			String pbName = cursorPhone.getString(dbPhoneName);
			String number = cursorPhone.getString(dbPhoneNumber);

			contactList.add(new ContactItem(0, 0, pbName, number, 0, false, "", "", "", false, true));
		}

		cursorPhone.close();

		return contactList;
	}

    /**
     * Assigned only in getFamilyInfo. getDeviceListInfo reads it as it was last set there.
     */

    private static ArrayList<MemberInfo> familyGroupInvite = null;

    /**
     * Loads the groups on first access only. Later calls return the same list until familyGroup is
     * replaced.
     */
    public static ArrayList<FamilyGroup> getFamilyGroup(Context context) {
        if (familyGroup == null) setMyFamilyGroup(context, null, null);
        return familyGroup;
    }

    /**
     * Returns familyGroupInvite as currently held, which can be null. context is not used.
     */
    public static ArrayList<MemberInfo> getFamilyGroupInvite(Context context) {
        return familyGroupInvite;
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
        preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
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
                    CacheStore.save(context, "CACHE_FAMILY_INFO", result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        // Latitude and longitude for the member come only from this decrypted
                        // value.
                        AdInfo dl = parseLastLocation(context, jo.getString("last_location_crypto"));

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
                        data.PinCode = jo.getString("pin_code");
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
                        data.Geofence = jo.getInt("geofence");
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
                    if (deviceList.equals(""))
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
     * Returns familyFunctionList as currently held, which can be null. context is not used.
     */
    public static ArrayList<InventoryItem> getFamilyFunctionList(Context context) {

        return familyFunctionList;
    }

    /**
     * Returns null when nothing matches. When several entries match, the last one wins because the
     * loop never stops early. A groupSn of 0 ignores the group serial and matches on groupType and
     * functionSn only.
     */
    public static FunctionInfo getFunctionInfo(Context context, String groupType, int groupSn, int functionSn) {
        FunctionInfo fi = null;

        ArrayList<FunctionInfo> functionList = UserSession.getFunctionInfo(context);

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
    public static GeofenceInfo getGeofenceInfo(Context context, int policySn, int groupSn, int memberUsn) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        GeofenceInfo data = new GeofenceInfo();

        Cursor cursor = db.rawQuery("SELECT * FROM geofence WHERE policy_sn = " + policySn + " AND group_sn = " + groupSn
                + " AND usn = " + memberUsn + " ", null);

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
    public static GeofenceInfo getGeofenceInfo(Context context, int policySn, int bsn, String type) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        GeofenceInfo data = new GeofenceInfo();

        Cursor cursor = db.rawQuery("SELECT * FROM geofence WHERE policy_sn = " + policySn + " AND bsn = " + bsn
                + " AND type = ? ", new String[] { String.valueOf(type) });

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
    public static ArrayList<Geofence> getGeofenceList(Context context, int bsn, boolean forceUpdate) {
        if (forceUpdate || geofenceList == null) resetGeofenceList(context, bsn);
        return geofenceList;
    }

	
	/**
	 * The server is always asked for the full catalogue (goods_sn 0, empty type), which is kept in
	 * shopList; the arguments only filter that cached list. An empty reply leaves shopList empty,
	 * so the next call fetches again. A parse error partway keeps the items added so far, and once
	 * the list is non-empty it is not fetched again.
	 */
	public static ArrayList<GoodsItem> getGoodsList(Context context, int goodsSn, String goodsType){
		
		//상품 정보
		if(shopList == null || shopList.size() == 0){
			shopList = new ArrayList<GoodsItem>();
    		HashMap<String, String> apiParams = new HashMap<String, String>();			

    		try {
				int verCode = 0;
				try {
					// If the package lookup fails, version is sent as 0.
					verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

				apiParams.put("version", "" + verCode);
				apiParams.put("goods_sn", "0");
				apiParams.put("goods_type", "");
				
				String recvStr = ServerApi.commApiServer(context, "get_goods_list", apiParams);
				if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
					if (recvStr != null && recvStr.length() > 0) {
						JSONArray jsonArray = new JSONArray(recvStr);
							
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							GoodsItem goodsInfo = new GoodsItem();
							goodsInfo.goodsSn = json.getInt("goods_sn");
							goodsInfo.goodsType = json.getString("goods_type");
							goodsInfo.remarks = json.getString("remarks");
							goodsInfo.price = json.getInt("price");
							goodsInfo.unit = json.getString("unit");
							
							goodsInfo.itemSn = json.getInt("item_sn");
							goodsInfo.itemName = json.getString("item_name");
							goodsInfo.itemDesc = json.getString("item_desc");
							goodsInfo.itemType = json.getString("item_type");
							goodsInfo.image = json.getString("image");
							goodsInfo.infoLink = json.getString("info_link");
							goodsInfo.buyLink = json.getString("buy_link");
							goodsInfo.validDay = json.getInt("valid_day");
							goodsInfo.packageInfo = json.getString("package_info");
								
	                    	shopList.add(goodsInfo);
						}
					}
				}
			} catch (Exception e) {
			}
		}		
		
		ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();
		for(int i = 0; i < shopList.size(); i++){
			// A goodsSn of 0 or less matches every item of the given type.
			if(goodsSn > 0){
				if(shopList.get(i).goodsSn == goodsSn && shopList.get(i).goodsType.equals(goodsType))
					goodsList.add(shopList.get(i));
			}
			else{
				if(shopList.get(i).goodsType.equals(goodsType))
					goodsList.add(shopList.get(i));
			}
		}		
		
		if("PLAY_STORE".equals("ONE_STORE")) {
			ArrayList<GoodsItem> goodsOnestoreList = new ArrayList<GoodsItem>();
			for(int i = 0; i < goodsList.size(); i++){
				if(!goodsList.get(i).itemType.equals("FUNC_GPER_SUBSCRIPTION"))
					goodsOnestoreList.add(goodsList.get(i));
			}
			
			return goodsOnestoreList;
		}
		else
			return goodsList;
	}
	
	/**
	 * An empty or ERROR reply leaves the result at its defaults. An exception gives Code FAIL with
	 * the exception message.
	 */
	public static ApiResult getGperCancelState(Context context, int bleSn){
		ApiResult result = new ApiResult();
		try{
			HashMap<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("ble_sn", "" + bleSn);
			
    		String recvStr = ServerApi.commApiServer(context, "get_gper_cancel_state", apiParams);
			if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
				JSONObject json = new JSONObject(recvStr);
				
				if(json.getString("result").equals("OK"))
					result.IsOk = true;
				else
					result.IsOk = false;
					
				// Code keeps the server's raw result string, so callers can tell non-OK results
				// apart.
				result.Code = json.getString("result");
				result.Message = json.getString("message");
			}
		}
		catch(Exception e){
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}
		
		return result;
	}	
	
	/**
	 * Loads once on first use; a non-null list is never refreshed here.
	 */
	public static ArrayList<MemberInfo> getGperList(Context context){
		if(gperList == null)
			setGperList(context);
			
		
		return gperList;
	}
	
	/**
	 * The last matching index wins. 0 is returned both for the first group and when nothing
	 * matches or groups are not loaded.
	 */
	public static int getGroupIndex(int groupSn){
		int groupIndex = 0;
		if(familyGroup != null){
			for(int k = 0; k < familyGroup.size(); k++){
				if(familyGroup.get(k).groupSn == groupSn)
					groupIndex = k;
			}
		}
		
		return groupIndex;
	}
		
	/**
	 * The last match wins; null when the group is absent or no groups are loaded.
	 */
	public static FamilyGroup getGroupInfo(int groupSn){
		FamilyGroup group = null;
		
		if(familyGroup != null){
			for(int k = 0; k < familyGroup.size(); k++){
				group = (familyGroup.get(k).groupSn == groupSn) ? familyGroup.get(k) : group;
			}
		}
		
		return group;
	}
	
	/**
	 * Loads the group list first when it has not been loaded yet.
	 */
	public static FamilyGroup getGroupInfo(Context context, int groupSn){
		FamilyGroup group = null;
		
		if(familyGroup == null){
			setMyFamilyGroup(context, null, null);
		}
		
		for(int k = 0; k < familyGroup.size(); k++){
			group = (familyGroup.get(k).groupSn == groupSn) ? familyGroup.get(k) : group;
		}
		
		return group;
	}
	
	/**
	 * Returns an empty list on an empty, ERROR or unparsable reply. A failure partway keeps the
	 * groups parsed so far.
	 */
	public static ArrayList<FamilyGroup> getGroupList(Context context, int usn){
		ArrayList<FamilyGroup> recvGroup = new ArrayList<FamilyGroup>();
		
		try{
			HashMap<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("usn", "" + usn);
    		
			String recvStr = ServerApi.commApiServer(context, "get_group_list", apiParams);
			if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
				AppUtil.setLog("getGroupList : " + recvStr);
				if(recvStr != null && recvStr.length() > 0){
					JSONArray jsonArray = new JSONArray(recvStr);
					// The raw reply is cached only for the session user's own groups.
					if(usn == UserSession.getUsn(context))
						CacheStore.save(context, "CACHE_GROUP_INFO", recvStr);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
	                                
	                    ArrayList<ServerRecord> saveSn = new ArrayList<ServerRecord>();
						if(!json.isNull("member_item")){
							JSONArray jsonArray1 = json.getJSONArray("member_item");
							
							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject json1 = jsonArray1.getJSONObject(j);
								ServerRecord rec = new ServerRecord();
								// ServerRecord fields are reused here: kind holds the member usn,
								// count the buy_sn, timestamp the validity date.
								rec.kind = json1.getInt("usn");
								rec.count = json1.getInt("buy_sn");
								// Seconds to milliseconds: 1500000000 becomes 1500000000000.
								rec.timestamp = json1.getLong("valid_date") * 1000;
								saveSn.add(rec);
							}
						}
	                    
						FamilyGroup group = new FamilyGroup();
						group.groupSn = json.getInt("group_sn");
						group.groupName = json.getString("group_name");
						group.mode = json.getInt("mode");
						group.status = json.getString("status");
						group.inviteUsn = json.getInt("invite_usn");
						group.masterUsn = json.getInt("master_usn");
						group.masterPhone = json.getString("master_phone");
						group.masterName = json.getString("master_name");
						group.masterImage = json.getString("master_image");
						group.maxMemberCount = json.getInt("max_member");
						group.serverRecords = saveSn;
						// Members start empty; this call fills only group-level fields.
						group.memberList = new ArrayList<MemberInfo>();
	                    
	                    recvGroup.add(group);
					}
				}
			}
		}
		catch(Exception e){
			AppUtil.setLog("getGroupList error : " + e.getMessage());
		}
		
		AppUtil.setLog("getGroupList  : " + recvGroup.size());
		return recvGroup;
	}
			
	/**
	 * 0 when the session has no item info.
	 */
	public static int getGroupMaxCount(Context context){
		int maxCount = 0;
		
		if(UserSession.getMyItem(context) != null)
			maxCount = UserSession.getMyItem(context).maxGroupCount;
		
		return maxCount;
	}
	
	/**
	 * Position counts members in list order; when isIncludeMe is false the session user is skipped
	 * and not counted. For members [A, me, B], position 1 gives B without me and "me" with me. The
	 * group must already be in the loaded list. An out-of-range position returns a new empty
	 * MemberInfo.
	 */
	public static MemberInfo getGroupMemberInfo(Context context, int groupSn, int position, boolean isIncludeMe){
		FamilyGroup targetGroup = ServerApi.getGroupInfo(groupSn);
		MemberInfo memberInfo = new MemberInfo();
		
		int myIndex = 0;
		for(int i = 0; i < targetGroup.memberList.size(); i++){
			if(isIncludeMe){
				if(myIndex == position)
					return targetGroup.memberList.get(i); 

				myIndex++;
			}
			else{
				if(targetGroup.memberList.get(i).Usn != UserSession.getUsn(context)){
					if(myIndex == position)
						return targetGroup.memberList.get(i); 
	
					myIndex++;
				}
			}
		}
		
		return memberInfo;
	}

	/**
	 * Same position rule as getGroupMemberInfo, but returns the usn, and 0 when the position is
	 * out of range.
	 */
	public static int getGroupMemberUsn(Context context, int groupSn, int position, boolean isIncludeMe){
		int targetUsn = 0;
		FamilyGroup targetGroup = ServerApi.getGroupInfo(groupSn);
		
		int myIndex = 0;
		for(int i = 0; i < targetGroup.memberList.size(); i++){
			if(isIncludeMe){
				if(myIndex == position)
					return targetGroup.memberList.get(i).Usn; 

				myIndex++;
			}
			else{
				if(targetGroup.memberList.get(i).Usn != UserSession.getUsn(context)){
					if(myIndex == position)
						return targetGroup.memberList.get(i).Usn; 
	
					myIndex++;
				}
			}
		}
		
		return targetUsn;
	}
	
	/**
	 * 0 when the index is past the end or groups are not loaded.
	 */
	public static int getGroupSn(int groupIndex){
		int groupSn = 0;
		
		if(familyGroup != null && familyGroup.size() > groupIndex)
			groupSn = familyGroup.get(groupIndex).groupSn;
		
		return groupSn;
	}
	
	/**
	 * Counts only groups whose status is "C".
	 */
	public static int getGroupVaildCount(){
		int groupCount = 0;

		if(familyGroup != null){
			for(int k = 0; k < familyGroup.size(); k++){
				if(familyGroup.get(k).status.equals("C"))
					groupCount++;
			}
		}
		
		return groupCount;
	}
	
	/**
	 * The last match on all three keys wins; null if none matches.
	 */
	public static InventoryItem getInventoryInfo(Context context, int itemSn, int depth, int data_sn){
		
		ArrayList<InventoryItem> itemList = UserSession.getInventoryInfo(context);
		InventoryItem item = null;
		for(int i = 0; i < itemList.size(); i++){
			if(itemList.get(i).itemSn == itemSn && itemList.get(i).groupSn == depth && itemList.get(i).groupUsn == data_sn){
				item = itemList.get(i);
			}
		}		
		
		return item;
	}
	
	public static InventoryItem getInventoryInfo(Context context, String itemName, int depth, int data_sn){
		
		ArrayList<InventoryItem> itemList = UserSession.getInventoryInfo(context);
		InventoryItem item = null;
		for(int i = 0; i < itemList.size(); i++){
			if(itemList.get(i).itemName.equals(itemName) && itemList.get(i).groupSn == depth && itemList.get(i).groupUsn == data_sn){
				item = itemList.get(i);
			}
		}		
		
		return item;
	}
	
	/**
	 * Defaults to Code OK with an empty message. An empty or ERROR reply, or any exception, leaves
	 * those defaults and IsOk unset.
	 */
	public static ApiResult getIsSubscription(Context context, int bleSn){
		ApiResult result = new ApiResult();
		result.Code = "OK";
		result.Message = "";
		try{
			HashMap<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("ble_sn", "" + bleSn);
			
    		String recvStr = ServerApi.commApiServer(context, "get_is_subscription", apiParams);
			if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
				JSONObject json = new JSONObject(recvStr);
				
				if(json.getString("result").equals("OK"))
					result.IsOk = true;
				else
					result.IsOk = false;
					
				result.Code = json.getString("result");
				result.Message = json.getString("message");
			}
		}
		catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * Returns one local calendar day of stored locations for the user. A baseTime of 0 means now.
	 * The window runs from 000000 to 235959 of that day's yyyyMMdd. Rows overlap the window when
	 * in_date is before its end and out_date is after its start or empty. position is the row
	 * offset for paging.
	 */
	public static ArrayList<LocationItem> getLocationInfo(Context context, int usn, long baseTime, int position) {
		ArrayList<LocationItem> locList = new ArrayList<LocationItem>();
		
    	DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
    	String startStr = "";
    	String endStr = "";
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyyMMddHHmmss");
		long mStartDate = 0;
		long mEndDate = 0;	
		if(baseTime == 0)
			baseTime = (new Date()).getTime();    	
    	
    	startStr = sdfCurrent.format(new Date(baseTime)).substring(0, 8);
    	endStr = sdfCurrent.format(new Date(baseTime)).substring(0, 8);
    	try {
			// If parsing fails, both bounds stay 0.
			mEndDate = sdfCurrent.parse(endStr + "235959").getTime();
    		mStartDate = sdfCurrent.parse(startStr + "000000").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		
		Cursor cursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND in_date <= '" + mEndDate + "' AND (out_date >= '" + mStartDate + "' OR out_date = '') ORDER BY in_date DESC, _id DESC limit " + position + ", " + 8640, null);
        int colIdx_sn = cursor.getColumnIndex("_id"); 
    	int colIdx_lat = cursor.getColumnIndex("latitude");
    	int colIdx_long = cursor.getColumnIndex("longitude");
    	int colIdx_accuracy = cursor.getColumnIndex("accuracy");
    	int colIdx_provider = cursor.getColumnIndex("provider");
                	
    	int colIdx_inTime = cursor.getColumnIndex("in_date");    
    	int colIdx_outTime = cursor.getColumnIndex("out_date");    
    	int colIdx_regTime = cursor.getColumnIndex("reg_date");   
    	int colIdx_logTime = cursor.getColumnIndex("log_date");   
    	int colIdx_poiInfo= cursor.getColumnIndex("poi_info");
    	int colIdx_battery = cursor.getColumnIndex("battery");
    	
    	// Numbering continues from the offset, so with position 16 the first item gets idx 17 and
    	// pages line up.
    	int idx = position + 1;
    	while (cursor.moveToNext()) {
    		double latitude = cursor.getDouble(colIdx_lat);
    		double longitude = cursor.getDouble(colIdx_long);
	   		
        	LocationItem locItem = new LocationItem("LOCATION", cursor.getInt(colIdx_sn), idx, latitude, longitude, cursor.getFloat(colIdx_accuracy), cursor.getString(colIdx_provider), cursor.getLong(colIdx_inTime), cursor.getLong(colIdx_outTime), cursor.getLong(colIdx_regTime), cursor.getLong(colIdx_logTime), cursor.getString(colIdx_poiInfo), cursor.getInt(colIdx_battery));
        	// Only ON, OFF and SOS statuses overwrite the type; any other status keeps the type
        	// set by the constructor.
        	if(locItem.poiInfo.equals("ON"))
        		locItem.type = "ON";
        	else if(locItem.poiInfo.equals("OFF"))
        		locItem.type = "OFF";
        	else if(locItem.poiInfo.equals("SOS"))
        		locItem.type = "SOS";
	   		
	   		locList.add(locItem);
	   		
	   		idx++;
    	}
    	cursor.close();   
		
		return locList;
	}
	
	/**
	 * Same overlap rule as getLocationInfo for an explicit range, numbered from 1 with no paging
	 * and no status-to-type mapping.
	 */
	public static ArrayList<LocationItem> getLocationList(Context context, int usn, long startDate, long endDate) {
		ArrayList<LocationItem> locList = new ArrayList<LocationItem>();
		
    	DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND in_date <= '" + endDate + "' AND (out_date >= '" + startDate + "' OR out_date = '') ORDER BY in_date DESC, _id DESC", null);
        int colIdx_sn = cursor.getColumnIndex("_id"); 
    	int colIdx_lat = cursor.getColumnIndex("latitude");
    	int colIdx_long = cursor.getColumnIndex("longitude");
    	int colIdx_accuracy = cursor.getColumnIndex("accuracy");
    	int colIdx_provider = cursor.getColumnIndex("provider");
                	
    	int colIdx_inTime = cursor.getColumnIndex("in_date");    
    	int colIdx_outTime = cursor.getColumnIndex("out_date");    
    	int colIdx_regTime = cursor.getColumnIndex("reg_date");   
    	int colIdx_logTime = cursor.getColumnIndex("log_date");   
    	int colIdx_poiInfo = cursor.getColumnIndex("poi_info");
    	int colIdx_battery = cursor.getColumnIndex("battery");
    	
    	int idx = 1;
    	while (cursor.moveToNext()) {
    		double latitude = cursor.getDouble(colIdx_lat);
    		double longitude = cursor.getDouble(colIdx_long);
    		
        	LocationItem locItem = new LocationItem("LOCATION", cursor.getInt(colIdx_sn), idx, latitude, longitude, cursor.getFloat(colIdx_accuracy), cursor.getString(colIdx_provider), cursor.getLong(colIdx_inTime), cursor.getLong(colIdx_outTime), cursor.getLong(colIdx_regTime), cursor.getLong(colIdx_logTime), cursor.getString(colIdx_poiInfo), cursor.getInt(colIdx_battery));
	   		
	   		locList.add(locItem);
	   		
	   		idx++;
    	}
    	cursor.close();   
		
		return locList;
	}
	
	/**
	 * Sends rows registered at or after lastLogDate, oldest in_date first. Coordinates leave only
	 * inside LocationCrypto, never as plain fields.
	 */
	public static String getLocationLog(Context context, long lastLogDate){
		
    	DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	
		Cursor cursor = db.rawQuery("SELECT * FROM location_log WHERE reg_date >= '" + (lastLogDate) + "' ORDER BY in_date ASC", null);
    	int colIdx_lat = cursor.getColumnIndex("latitude");
    	int colIdx_long = cursor.getColumnIndex("longitude");
    	int colIdx_accuracy = cursor.getColumnIndex("accuracy");
    	
    	int colIdx_inTime = cursor.getColumnIndex("in_date");    
    	int colIdx_outTime = cursor.getColumnIndex("out_date");    
    	int colIdx_regTime = cursor.getColumnIndex("reg_date");   
    	int colIdx_logTime = cursor.getColumnIndex("log_date");   
    	int colIdx_provider= cursor.getColumnIndex("provider");
    	int colIdx_env = cursor.getColumnIndex("client_env");

    	int idx = 0;
    	//JSON String
		JSONArray jsonArray = new JSONArray();
		while (cursor.moveToNext()){
	   		float accuracy = cursor.getFloat(colIdx_accuracy);
	   		double latitude = cursor.getDouble(colIdx_lat);
	   		double longitude = cursor.getDouble(colIdx_long);
	   		long inDate = cursor.getLong(colIdx_inTime);
	   		long outDate = cursor.getLong(colIdx_outTime);
	   		long regDate = cursor.getLong(colIdx_regTime);
	   		long logDate = cursor.getLong(colIdx_logTime);
	   		String provider = cursor.getString(colIdx_provider);
	   		String clientEnv = cursor.getString(colIdx_env);
	   		
	   		//보안데이터 만들기
	   		String strLocData = latitude + "/" + longitude + "/" + inDate;
	   		String encryData = Crypto.encrypt("tmvkzhtkeoqkr", strLocData);
	   		
	   		//TIME 로 변환
	   		inDate = inDate / 1000;
	   		outDate = outDate / 1000;
	   		regDate = regDate / 1000;
	   		logDate = logDate / 1000;
	   		
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("Accuracy", accuracy);
				obj.put("Provider", provider);
				obj.put("InDate", inDate);
				obj.put("OutDate", outDate);
				obj.put("RegDate", regDate);
				obj.put("LogDate", logDate);
				obj.put("ClientEnv", clientEnv);
				obj.put("LocationCrypto", encryData);
				
				// idx grows by one per row, so each object lands at the next array slot.
				jsonArray.put(idx, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			idx++;
		}
    	cursor.close();		
		
		return jsonArray.toString();
	}
	
	public static LocationOption getLocationOption(Context context, int partnerSn, int afterUsn){
		LocationOption option = new LocationOption();
		
		// Without both a partner and a usn no request is made and the default option is returned.
		if(partnerSn != 0 && afterUsn != 0){
			try{
				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put("partner_sn", "" + partnerSn);
				apiParams.put("usn", "" + afterUsn);
				
	    		String recvStr = ServerApi.commApiServer(context, "get_location_option", apiParams);
				if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
					JSONObject json = new JSONObject(recvStr);
						
					option.schedule = json.getString("location_option_schedule");						
				}
			}
			catch(Exception e){
				
			}
		}
		
		return option;
	}
	
	/**
	 * Picks the user's rows whose reg_date is 0 or less, oldest first. Times stay in milliseconds
	 * here, unlike getLocationLog. Any error returns whatever was collected so far.
	 */
	public static ArrayList<LocationReadyItem> getLocationReady(Context context, int usn){
		ArrayList<LocationReadyItem> getLocList = new ArrayList<LocationReadyItem>();
		
		try{
	    	DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
	    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
	    	
			Cursor cursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND reg_date <= '0' ORDER BY in_date ASC", null);
	    	int colIdx_lat = cursor.getColumnIndex("latitude");
	    	int colIdx_long = cursor.getColumnIndex("longitude");
	    	int colIdx_accuracy = cursor.getColumnIndex("accuracy");
	    	int colIdx_speed = cursor.getColumnIndex("speed");
	    	
	    	int colIdx_inTime = cursor.getColumnIndex("in_date");    
	    	int colIdx_outTime = cursor.getColumnIndex("out_date");    
	    	int colIdx_regTime = cursor.getColumnIndex("reg_date"); 
	    	int colIdx_provider= cursor.getColumnIndex("provider");
	    	int colIdx_battery = cursor.getColumnIndex("battery");

			while (cursor.moveToNext()){
		   		double latitude = cursor.getDouble(colIdx_lat);
		   		double longitude = cursor.getDouble(colIdx_long);
		   		long inDate = cursor.getLong(colIdx_inTime);
		   		long outDate = cursor.getLong(colIdx_outTime);
		   		long regDate = cursor.getLong(colIdx_regTime);
		   		String provider = cursor.getString(colIdx_provider);
		   		int battery = cursor.getInt(colIdx_battery);
		   		//보안데이터 만들기
				String strLocData = latitude + "/" + longitude + "/" + inDate;
				String encryData = Crypto.encrypt("tmvkzhtkeoqkr", strLocData);
		   		
		   		LocationReadyItem locItem = new LocationReadyItem();
		   		locItem.accuracy = cursor.getFloat(colIdx_accuracy);
		   		locItem.speed = cursor.getFloat(colIdx_speed);
		   		locItem.provider = provider;
		   		locItem.inDate = inDate;
		   		locItem.outDate = outDate;
		   		locItem.regDate = regDate; 
                locItem.locationCrypto = encryData;
                locItem.battery = battery;
		   		
		   		getLocList.add(locItem);
			}
	    	cursor.close();	
		}
		catch(Exception e){
			
		}
		
		return getLocList;
	}
	
	/**
	 * null when the reply is empty, ERROR or fails to parse.
	 */
	public static LocationSaveData getLocationSaveData(Context context, int usn, int saveSn){
		LocationSaveData saveData = null;
		try{
			HashMap<String, String> apiParams = new HashMap<String, String>();
			
			apiParams.put("usn", "" + usn);
			apiParams.put("save_sn", "" + saveSn);
			
    		String recvStr = ServerApi.commApiServer(context, "get_location_save_info", apiParams);
			if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
				JSONObject json = new JSONObject(recvStr);
				
				saveData = new LocationSaveData();
				saveData.saveSn = json.getInt("save_sn");
				saveData.usn = json.getInt("usn");
				saveData.groupSn = json.getInt("group_sn");
				saveData.groupUsn = json.getInt("group_usn");
				saveData.name = json.getString("name");
				saveData.imageName = json.getString("image_name");
				saveData.path = json.getString("path");
				saveData.data = json.getString("data");
				// Server dates come in seconds and are stored in milliseconds.
				saveData.fromDate = json.getLong("from_date") * 1000;
				saveData.toDate = json.getLong("to_date") * 1000;
				saveData.regDate = json.getLong("reg_date") * 1000;
			}
			else{
				saveData = null;
			}
		}
		catch(Exception e){
		}
		
		return saveData;	
	}

	/**
	 * Dates are converted from seconds to milliseconds. An empty list is returned on failure, or
	 * partial items if parsing stops midway.
	 */
	public static ArrayList<LocationSaveData> getLocationSaveList(Context context, int usn){
		ArrayList<LocationSaveData> saveDataList = new ArrayList<LocationSaveData>();
		try{
			HashMap<String, String> apiParams = new HashMap<String, String>();
			
			apiParams.put("usn", "" + usn);
			
    		String recvStr = ServerApi.commApiServer(context, "get_location_save_list", apiParams);
			if(recvStr != null && !recvStr.equals("") && !recvStr.equals("ERROR")){
				if(recvStr != null && recvStr.length() > 0){
					JSONArray jsonArray = new JSONArray(recvStr);
						
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						LocationSaveData saveData = new LocationSaveData();
						saveData.saveSn = json.getInt("save_sn");
						saveData.usn = json.getInt("usn");
						saveData.groupSn = json.getInt("group_sn");
						saveData.groupUsn = json.getInt("group_usn");
						saveData.name = json.getString("name");
						saveData.fromDate = json.getLong("from_date") * 1000;
						saveData.toDate = json.getLong("to_date") * 1000;
						saveData.regDate = json.getLong("reg_date") * 1000;
						
						saveDataList.add(saveData);
					}
				}
			}
		}
		catch(Exception e){
		}
		
		return saveDataList;	
	}

	
	/**
	 * This stays null until setMyFamilyGroup fills it. The member lookups and counts read it
	 * without calling the server.
	 */
	/**
	 * -1 means not yet loaded. The first getLoginCount call replaces it with the stored value, or
	 * 0.
	 */
	
	/**
	 * The preference is read once. After that the in-memory value is returned, and later writes to
	 * "LOGIN_COUNT" are not re-read here.
	 */
	public static int getLoginCount(Context context) {
		// 최초 호출 시에만 preference 에서 읽어 보관한다
		if (loginCount < 0) {
		    loginCount = context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("LOGIN_COUNT", 0);
		}
		return loginCount;
	}
	
	/**
	 * Returns the cached list as it is, and the context is not used. The result is null until the
	 * field is assigned.
	 */
	public static ArrayList<NoticeItem> getLoginPopupList(Context context) {
		return loginPopupList;
	}
	
	/**
	 * This overload always asks the server. It returns null on an empty or "ERROR" response, or on
	 * any exception, including a missing key, since getString and getInt throw for absent keys.
	 */
	public static MemberInfo getMemberInfo(Context context, int groupSn, int usn) {		
		
    	MemberInfo memberInfo = null;
    	
    	try {
			HashMap<String, String> params = new HashMap<String, String>();	
			params.put("group_sn", ""+groupSn);
			params.put("usn", ""+usn);
			String result = commApiServer(context, "get_member_info", params);				
			if(result == null || result.equals("") || result.equals("ERROR") || result.length() <= 0) {
				return null;
			}
				
			JSONObject jsonObject = new JSONObject(result);	
			AdInfo adInfo = parseLastLocation(context, jsonObject.getString("last_location_crypto"));
			
			memberInfo = new MemberInfo();	
			memberInfo.Platform = jsonObject.getString("platform");
			memberInfo.PartnerSn = jsonObject.getInt("partner_sn");
			memberInfo.PartnerType = jsonObject.getString("partner_type");
			memberInfo.ObjectStatus = jsonObject.getInt("object_status");
			memberInfo.GroupSn = jsonObject.getInt("group_sn");
			memberInfo.Usn = jsonObject.getInt("usn");
			memberInfo.Mode = jsonObject.getInt("mode");
			memberInfo.RegId = jsonObject.getString("reg_id");
			// The server sends seconds and this stores milliseconds, e.g. 1500000000 becomes
			// 1500000000000.
			memberInfo.ValidDate = (long)jsonObject.getLong("valid_date") * 1000;
			memberInfo.Phone = jsonObject.getString("phone");
			memberInfo.UserID = jsonObject.getString("user_id");
			memberInfo.Name = jsonObject.getString("name");
			memberInfo.Profile = jsonObject.getString("profile");
			memberInfo.Status = jsonObject.getString("status");
			memberInfo.Password = jsonObject.getString("password");
			memberInfo.ImgName = jsonObject.getString("image_name");
			memberInfo.Path = jsonObject.getString("path");
			memberInfo.RegDate = jsonObject.getLong("reg_date") * 1000;
			memberInfo.PremiumRemain = jsonObject.getInt("premium_remain");
			memberInfo.LastLogin = jsonObject.getLong("last_login") * 1000;
			memberInfo.LastLatitude = adInfo.latitude;
			memberInfo.LastLongitude = adInfo.longitude;
			memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
			memberInfo.LastLocationInDate = jsonObject.getLong("last_location_in_date") * 1000;
			memberInfo.LastLocationOutDate  = jsonObject.getLong("last_location_out_date") * 1000;
			memberInfo.LocationCheckDate = jsonObject.getLong("location_check_date") * 1000;
			memberInfo.LocationInterval = jsonObject.getInt("location_interval");
		    memberInfo.VersionCode = jsonObject.getInt("version_code");
			memberInfo.Version = jsonObject.getString("version");
			memberInfo.Geofence = jsonObject.getInt("geofence");
			memberInfo.BleSn = jsonObject.getInt("ble_sn");
			memberInfo.BleType = jsonObject.getString("ble_type");
			
			// Only the exact string "Y" gives true. "y", "N" or any other value gives false.
			if (jsonObject.getString("device_status").equals("Y")) {
				memberInfo.DeviceStatus = true;
			}
			else {
				memberInfo.DeviceStatus = false;
			}
			
			if (jsonObject.getString("location_status").equals("Y")) {
				memberInfo.LocationStatus = true;
			}
			else {
				memberInfo.LocationStatus = false;
			}
			
			if (jsonObject.getString("location_realtime").equals("Y")) {
				memberInfo.LocationRealtime = true;
			}
			else {
				memberInfo.LocationRealtime = false;
			}
			
			if (jsonObject.getString("location_enable").equals("Y")) {
				memberInfo.LocationEnable = true;
			}
			else {
				memberInfo.LocationEnable = false;
			}
			
			// An empty image name gives an empty marker rather than null, so callers can test
			// length.
			if (memberInfo.ImgName.length() > 0) {
				// The URL is built as imageServer + "/" + Path + "/" + ImgName. The marker holds
				// the cache file name derived from it, not the URL.
				String imageUrl = ServerConfig.imageServerUrl + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
	    		ImageFileCache imageFileCache = new ImageFileCache(context, imageUrl);
	    		String fileName = imageFileCache.convertUrlToFileName(imageUrl);
	    		memberInfo.ImgMarker = fileName;
			}
			
			else {
				memberInfo.ImgMarker = "";
			}	
			
			// For "GPER" devices the member is wrapped in a one-element list for
			// getDeviceListInfo, and element 0 of the result replaces it. An empty returned list
			// throws, and the catch then returns null.
			if(memberInfo.BleType.equals("GPER")) {
				ArrayList<MemberInfo> group_member;
				group_member = new ArrayList<MemberInfo>();
				group_member.add(memberInfo);
				group_member = getDeviceListInfo(context, group_member);
				memberInfo = group_member.get(0);
			}
		} 
    	
    	catch (Exception e) {
    		memberInfo = null;
    	}
    	
    	return memberInfo;
	}
	
	/**
	 * This overload reads the cache first. When updateOnly is true it never calls the server and
	 * returns null for an unknown member.
	 */
	public static MemberInfo getMemberInfo(Context context, boolean updateOnly, int groupSn, int usn) {		
		
    	MemberInfo memberInfo = null;
    	
    	// 최근 캐시된 정보를 활용한다.
    	if (familyGroup == null || familyGroup.size() == 0) {
    		// The loops below index familyGroup directly, so it must be non-null after this call.
    		// That lookup is outside the try block, so an exception here reaches the caller.
    		setMyFamilyGroup(context, null, null);
		}
		
		// 패밀리 그룹이 없는 경우에는 (usn 만 조건으로 활용)
		if ( groupSn == 0) {
			for (int i=0; i<familyGroup.size(); i++) {
				for (int j=0; j<familyGroup.get(i).memberList.size(); j++) {
					if (familyGroup.get(i).memberList.get(j).Usn == usn) {
						return familyGroup.get(i).memberList.get(j);
					}
				}
			}
		}
		
		// 패밀리 그룹이 있는 경우에는 (gsn 으로 우선 우선 검색)
		else {
			// When a group number is given, the loop keeps overwriting memberInfo instead of
			// returning, so the last matching member in the last matching group wins.
			for (int i=0; i<familyGroup.size(); i++) {
				
				if (groupSn == 0 || familyGroup.get(i).groupSn == groupSn) {
				
					for (int j=0; j<familyGroup.get(i).memberList.size(); j++) {
						if (familyGroup.get(i).memberList.get(j).Usn == usn) {
							memberInfo = familyGroup.get(i).memberList.get(j);
						}	
					}				
				}			
			}
		}
		
		// 기존 정보가 없는 경우에는 직접 서버로부터 읽는다.
		if (memberInfo == null && updateOnly == false) {
			
			try {
				HashMap<String, String> params = new HashMap<String, String>();	
				params.put("group_sn", ""+groupSn);
				params.put("usn", ""+usn);
				String result = commApiServer(context, "get_member_info", params);				
				if(result == null || result.equals("") || result.equals("ERROR") || result.length() <= 0) {
					return null;
				}
					
	        	
				JSONObject jsonObject = new JSONObject(result);	
				AdInfo adInfo = parseLastLocation(context, jsonObject.getString("last_location_crypto"));
				
				memberInfo = new MemberInfo();	
				memberInfo.Platform = jsonObject.getString("platform");
				memberInfo.PartnerSn = jsonObject.getInt("partner_sn");
				memberInfo.PartnerType = jsonObject.getString("partner_type");
				memberInfo.ObjectStatus = jsonObject.getInt("object_status");
				memberInfo.GroupSn = jsonObject.getInt("group_sn");
				memberInfo.Usn = jsonObject.getInt("usn");
				memberInfo.RegId = jsonObject.getString("reg_id");
				memberInfo.ValidDate = (long)jsonObject.getLong("valid_date") * 1000;
				memberInfo.Phone = jsonObject.getString("phone");
				memberInfo.UserID = jsonObject.getString("user_id");
				memberInfo.Name = jsonObject.getString("name");
				memberInfo.Profile = jsonObject.getString("profile");
				memberInfo.Status = jsonObject.getString("status");
				memberInfo.Password = jsonObject.getString("password");
				memberInfo.ImgName = jsonObject.getString("image_name");
				memberInfo.Path = jsonObject.getString("path");
				memberInfo.RegDate = jsonObject.getLong("reg_date") * 1000;
				memberInfo.PremiumRemain = jsonObject.getInt("premium_remain");
				memberInfo.InviteUsn = jsonObject.getInt("invite_usn");
				memberInfo.LastLogin = jsonObject.getLong("last_login") * 1000;
				memberInfo.LastLatitude = adInfo.latitude;
				memberInfo.LastLongitude = adInfo.longitude;
				memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
				memberInfo.LastLocationInDate = jsonObject.getLong("last_location_in_date") * 1000;
				memberInfo.LastLocationOutDate  = jsonObject.getLong("last_location_out_date") * 1000;
				memberInfo.LocationCheckDate = jsonObject.getLong("location_check_date") * 1000;
				memberInfo.LocationInterval = jsonObject.getInt("location_interval");
			    memberInfo.VersionCode = jsonObject.getInt("version_code");
				memberInfo.Version = jsonObject.getString("version");
				memberInfo.Geofence = jsonObject.getInt("geofence");
				memberInfo.BleSn = jsonObject.getInt("ble_sn");
				memberInfo.BleType = jsonObject.getString("ble_type");
				
				if (jsonObject.getString("device_status").equals("Y")) {
					memberInfo.DeviceStatus = true;
				}
				else {
					memberInfo.DeviceStatus = false;
				}
				
				if (jsonObject.getString("location_status").equals("Y")) {
					memberInfo.LocationStatus = true;
				}
				else {
					memberInfo.LocationStatus = false;
				}
				
				if (jsonObject.getString("location_realtime").equals("Y")) {
					memberInfo.LocationRealtime = true;
				}
				else {
					memberInfo.LocationRealtime = false;
				}
				
				if (jsonObject.getString("location_enable").equals("Y")) {
					memberInfo.LocationEnable = true;
				}
				else {
					memberInfo.LocationEnable = false;
				}
				
				if (memberInfo.ImgName.length() > 0) {
					String imageUrl = ServerConfig.imageServerUrl + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
		    		ImageFileCache imageFileCache = new ImageFileCache(context, imageUrl);
		    		String fileName = imageFileCache.convertUrlToFileName(imageUrl);
		    		memberInfo.ImgMarker = fileName;
				}
				
				else {
					memberInfo.ImgMarker = "";
				}		
			} 
	    	
	    	catch (Exception e) {
	    		AppUtil.setLog("getMemberInfo error : "+e.getMessage()); 
	    		memberInfo = null;
	    	}
		}
    	
    	return memberInfo;
	}
	
	/**
	 * Any failure returns the list built so far. A bad entry in the middle keeps the items parsed
	 * before it and drops the rest.
	 */
	public static ArrayList<InventoryItem> getMemberItemList(Context context, String type, int[] usnList, int searchMonth) {
		
		ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();
		JSONArray jsonArray = new JSONArray();	
		
		for (int i=0; i<usnList.length; i++) {
			// usnList {3, 7} is sent as the string "[3,7]".
			jsonArray.put(usnList[i]);		
		}
				
    	try {
  			HashMap<String, String> params = new HashMap<String, String>();
  			params.put("usn_list", "" + jsonArray.toString());
  			params.put("limit", "" + searchMonth);
  			// page_size is fixed at 31, while limit carries searchMonth.
  			params.put("page_size", "31");
  			params.put("type", "" + type);   			
  			
  			String response = commApiServer(context, "get_member_item", params);  			
  			if (response == null || response.equals("") || response.equals("ERROR")) {
  				return result;
  			}  			
  			
  			if (response == null || response.length() <= 0) {
  				return result;
  			}
  			
  			JSONArray itemArray = new JSONArray(response);
  			
  			InventoryItem item; 
  			JSONObject jsonObject;
			for (int i = 0; i < itemArray.length(); i++) {
				jsonObject = itemArray.getJSONObject(i);
							
				item = new InventoryItem();		
				
				item.bsn = jsonObject.getInt("bsn"); 
				item.groupSn = jsonObject.getInt("group_sn");
				item.groupName = jsonObject.getString("group_name");
				item.groupUsn = jsonObject.getInt("group_usn");
				item.goodsSn = jsonObject.getInt("goods_sn");
				item.goodsType = jsonObject.getString("goods_type");
				item.price = jsonObject.getInt("price");
				item.validDay = jsonObject.getInt("valid_day");
				item.itemSn = jsonObject.getInt("item_sn");
				item.itemName = jsonObject.getString("item_name");
				item.itemDesc = jsonObject.getString("item_desc");
				item.itemType = jsonObject.getString("item_type");
				item.buyType = jsonObject.getString("buy_type");
				item.buyDate = jsonObject.getLong("buy_date") * 1000;
				item.validDate = jsonObject.getLong("valid_date") * 1000;
				item.extraVar1 = jsonObject.getString("extra_var_1");
				item.extraVar2 = jsonObject.getString("extra_var_2");
				item.extraVar3 = jsonObject.getString("extra_var_3");
				item.extraVar4 = jsonObject.getString("extra_var_4");
				item.extraVar5 = jsonObject.getString("extra_var_5");
				
				if (jsonObject.getString("rebuy").equals("Y")) {
					item.rebuy = true;
				}
				else {
					item.rebuy = false;
				}
				
				if (jsonObject.getString("auto_rebuy").equals("Y")) {
					item.autoRebuy = true;
				}
				else {
					item.autoRebuy = false;
				}
				
				if (jsonObject.getString("expire").equals("Y")) {
					item.expire = true;
				}
				else {
					item.expire = false;
				}
							
				result.add(item);
  			}     		
    	}
    	
    	catch(Exception ex) {
		}
		
		return result;  		
	}
	
	/**
	 * The first matching group among joined groups wins, then pending requests, then the default.
	 * This reads only the cache and never loads it.
	 */
	public static int getMemberMaxCount(int groupSn) {
		
		// 기본 최대값 설정
		int maxCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;
		
		// 기존 그룹 정보가 있는 경우에는 멤버수를 추출한다
		if (familyGroup != null) {
			for (int i=0; i<familyGroup.size(); i++) {
				if (familyGroup.get(i).groupSn == groupSn) {
					return familyGroup.get(i).maxMemberCount;
				}
			}
		}
		
		// 신청중인 그룹에서 확인
		if (familyGroupRequests != null) {
			for (int i=0; i<familyGroupRequests.size(); i++) {
				if (familyGroupRequests.get(i).groupSn == groupSn) {
					return familyGroupRequests.get(i).maxMemberCount;
				}
			}
		}
		
		return maxCount;
	}
	
	/**
	 * A reload happens when force is true or nothing is cached yet. The return value is whatever
	 * resetMemberSettings leaves in memberSettings.
	 */
	public static ArrayList<MemberSetting> getMemberSettings(Context context, int usn, boolean force) {
		if(force || memberSettings == null) {
			resetMemberSettings(context, usn);
		}
		return memberSettings;
	}
	
	/**
	 * Counts members whose Status is "C". Joined groups take precedence over pending requests. An
	 * unknown group returns 0, the same as a group with no "C" members.
	 */
	public static int getMemberVaildCount(int groupSn) {
		
		int memberCount = 0;
		
		if (familyGroup != null) {

			for (int i=0; i<familyGroup.size(); i++) {
				
				if (familyGroup.get(i).groupSn == groupSn) {
				
					for (int j=0; j<familyGroup.get(i).memberList.size(); j++) {
						if (familyGroup.get(i).memberList.get(j).Status.equals("C")) {
							memberCount++;
						}
					}
					
					return memberCount;
				}		
			}	
		}
		
		if (familyGroupRequests != null) {

			for (int i=0; i<familyGroupRequests.size(); i++) {
				
				if (familyGroupRequests.get(i).groupSn == groupSn) {
				
					for (int j=0; j<familyGroupRequests.get(i).memberList.size(); j++) {
						if (familyGroupRequests.get(i).memberList.get(j).Status.equals("C")) {
							memberCount++;
						}
					}
					
					return memberCount;
				}		
			}	
		}
		
		return 0;
	}
	
	/**
	 * This never returns null. An empty or "ERROR" response gives a default MemberInfo, and a
	 * parse failure sets Usn to -1 and GlobalNumber to "" so callers can tell the two apart.
	 */
	public static MemberInfo getMemberVerify(Context context, String token, String deviceLang, String type) {
    	
    	// 초기 정보
    	MemberInfo memberInfo = new MemberInfo();

    	try {
			HashMap<String, String> params = new HashMap<String, String>();	
			params.put("token", token);
	    	params.put("country", deviceLang);
	    	params.put("type", type);
			String response = commApiServer(context, "member_verify3", params);
			
			if (response == null || response.equals("") || response.equals("ERROR")) {
				return memberInfo;
			}
				
        	// JSON 형식의 정보를 읽는다.	
			JSONObject jsonObject = new JSONObject(response); 		
			
			// 내 정보(my_info)를 캐시에 저장한다.
			CacheStore.save(context, "CACHE_MY_INFO", response);	
			
			AdInfo adInfo = null; 
			// An empty crypto string skips parseLastLocation and falls back to a default AdInfo.
			if (jsonObject.getString("last_location_crypto").equals("")) {
				adInfo = new AdInfo();
			}
			else {
				adInfo = parseLastLocation(context, jsonObject.getString("last_location_crypto"));
			}
			
			memberInfo.Platform = jsonObject.getString("platform");
			memberInfo.AppInfo = jsonObject.getString("app_info");
			memberInfo.PartnerSn = jsonObject.getInt("partner_sn");
			memberInfo.PartnerType = jsonObject.getString("partner_type");
			memberInfo.ObjectStatus = jsonObject.getInt("object_status");
			memberInfo.Usn = jsonObject.getInt("usn");
			memberInfo.RegId = jsonObject.getString("reg_id");
			memberInfo.ValidDate = (long)jsonObject.getLong("valid_date") * 1000;
			memberInfo.Phone = jsonObject.getString("phone");
			memberInfo.UserID = jsonObject.getString("user_id");
			memberInfo.GlobalNumber = jsonObject.getString("global_number");
			memberInfo.Name = jsonObject.getString("name");
			memberInfo.Profile = jsonObject.getString("profile");
			memberInfo.Sex = jsonObject.getString("sex");
			memberInfo.Birth = jsonObject.getInt("birth");
			memberInfo.Status = jsonObject.getString("status");
			memberInfo.ImgName = jsonObject.getString("image_name");
			memberInfo.Path = jsonObject.getString("path");
			memberInfo.RegDate = jsonObject.getLong("reg_date") * 1000;
			memberInfo.LastLogin = jsonObject.getLong("last_login") * 1000;
			memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
			memberInfo.LastLatitude = adInfo.latitude;
			memberInfo.LastLongitude = adInfo.longitude;
			memberInfo.LastLocationInDate = jsonObject.getLong("last_location_in_date") * 1000;
			memberInfo.LastLocationOutDate  = jsonObject.getLong("last_location_out_date") * 1000;
			memberInfo.LocationInterval = jsonObject.getInt("location_interval");
			memberInfo.PremiumRemain = jsonObject.getInt("premium_remain");
			memberInfo.Password = jsonObject.getString("password");
		    memberInfo.VersionCode = jsonObject.getInt("version_code");
			memberInfo.Version = jsonObject.getString("version");
			memberInfo.Geofence = jsonObject.getInt("geofence");
			memberInfo.PinCode = jsonObject.getString("pin_code");
			memberInfo.LostStatus = jsonObject.getInt("lost_status");
			memberInfo.SosPhone = jsonObject.getString("sos_phone");
			// These two values come from constants, not from the response.
			memberInfo.LocationDays = 0;
			memberInfo.LocationHistoryDays = ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MAX;
			memberInfo.DeviceSettings = jsonObject.getString("device_settings");
			
			if (jsonObject.getString("device_status").equals("Y")) {
				memberInfo.DeviceStatus = true;
			}
			else {
				memberInfo.DeviceStatus = false;
			}
			
			if (jsonObject.getString("location_status").equals("Y")) {
				memberInfo.LocationStatus = true;
			}
			else {
				memberInfo.LocationStatus = false;
			}
			
			if (jsonObject.getString("time_status").equals("Y")) {
				memberInfo.TimeStatus = true;
			}
			else {
				memberInfo.TimeStatus = false;
			}
			
			if (jsonObject.getString("location_realtime").equals("Y")) {
				memberInfo.LocationRealtime = true;
			}
			else {
				memberInfo.LocationRealtime = false;
			}
			
			if (jsonObject.getString("location_enable").equals("Y")) {
				memberInfo.LocationEnable = true;
			}
			else {
				memberInfo.LocationEnable = false;
			}
			
			if (memberInfo.ImgName.length() > 0) {
				String imageUrl = ServerConfig.imageServerUrl + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
	    		ImageFileCache imageFileCache = new ImageFileCache(context, imageUrl);
	    		String fileName = imageFileCache.convertUrlToFileName(imageUrl);
	    		memberInfo.ImgMarker = fileName;
			}
			
			else {
				memberInfo.ImgMarker = "";
			}	
		} 
    	
    	catch (Exception e) { 
    		memberInfo.Usn = -1;
    		memberInfo.GlobalNumber = "";
    	}
    	
    	return memberInfo;
	}
	
	/**
	 * Returns an empty PushMessage rather than null when the response is missing or "ERROR".
	 * Fields read before an exception stay set.
	 */
	public static PushMessage getMessageInfo(Context context, int messageSn) {    	
    	
    	PushMessage pushMessage = new PushMessage();

    	try {
			HashMap<String, String> params = new HashMap<String, String>();	
			params.put("msn", "" + messageSn);
	    	String response = commApiServer(context, "get_message_info", params);
	    	
	    	if (response == null || response.equals("") || response.equals("ERROR")) {
				return pushMessage;
			}
	    	
	    	// JSON 형식의 정보를 읽는다.	
			JSONObject jsonObject = new JSONObject(response); 	
			pushMessage.usn = jsonObject.getInt("usn");
			pushMessage.toUsn = jsonObject.getInt("to_usn");
			pushMessage.groupSn = jsonObject.getInt("group_sn");
			pushMessage.messageType = jsonObject.getInt("type");
			pushMessage.message = jsonObject.getString("message");
			pushMessage.attachName = jsonObject.getString("attach_name");
			pushMessage.regDate = jsonObject.getLong("reg_date") * 1000;
		}
    	
    	catch (Exception e) { }
    	
		return pushMessage;
	}
	
	/**
	 * Parses a push payload string. Null or empty input returns null. A JSONException returns the
	 * object with whatever fields were set before the bad key. Only JSONException is caught, so
	 * other runtime exceptions reach the caller.
	 */
	public static PushMessage getMessageInfo(Context context, String message) {
		
		PushMessage pushMessage = null;
		
		if (message == null || message.equals("")) {
			return pushMessage;
		}
		
		try { 
	    	// 초기화 
			pushMessage = new PushMessage();		
			
			JSONObject jsonObject = new JSONObject(message); 	
			pushMessage.message = jsonObject.getString("message");	
			pushMessage.messageType = jsonObject.getInt("message_type");	
			pushMessage.groupSn = jsonObject.getInt("group_sn");	
			pushMessage.usn = jsonObject.getInt("usn");
			pushMessage.toUsn = jsonObject.getInt("to_usn");
			pushMessage.actionUsn = jsonObject.getInt("action_usn"); 
			pushMessage.name = jsonObject.getString("name");
			pushMessage.toName = jsonObject.getString("to_name");
			pushMessage.phone = jsonObject.getString("phone");	
			pushMessage.toPhone = jsonObject.getString("to_phone");	
			pushMessage.messageNotify = jsonObject.getString("message_notify");	
			// Dates here are strings parsed by AppUtil.setDateTime, not epoch seconds times 1000
			// as in the other methods.
			pushMessage.regDate = AppUtil.setDateTime(jsonObject.getString("reg_date"));	
			pushMessage.imgName = jsonObject.getString("img_name");
			pushMessage.attachName = jsonObject.getString("attach_name");			
			pushMessage.latitude = jsonObject.getDouble("latitude");
			// The payload key is spelled "longtitude". Renaming it to match the field would make
			// getDouble throw.
			pushMessage.longitude = jsonObject.getDouble("longtitude");
			pushMessage.accuracy = (float)jsonObject.getDouble("accuracy");		
			pushMessage.locationCrypto = jsonObject.getString("location_crypto");
			pushMessage.locationDate = AppUtil.setDateTime(jsonObject.getString("location_date"));		
			pushMessage.mode = jsonObject.getInt("mode");
			pushMessage.messageResponse = jsonObject.getString("message_response");
			pushMessage.link = jsonObject.getString("link");
			pushMessage.linkName = jsonObject.getString("link_name");
			
		} 		
		
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return pushMessage;
	}
	
	/**
	 * This uses the same "get_member_item" call as getMemberItemList, keyed by "usn" instead of
	 * "usn_list". It also requires extra_var_6, so an item without it ends the list at that point.
	 */
	public static ArrayList<InventoryItem> getMyItemList(Context context, String type, int usn, int searchMonth) {
		
		ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();
    	
    	try {
  			HashMap<String, String> params = new HashMap<String, String>();
  			params.put("usn", "" + usn);
  			params.put("limit", "" + searchMonth);
  			params.put("page_size", "31");
  			params.put("type", "" + type);   			
  			
  			String response = commApiServer(context, "get_member_item", params);  			
  			if (response == null || response.equals("") || response.equals("ERROR")) {
  				return result;
  			}  			
  			
  			if (response == null || response.length() <= 0) {
  				return result;
  			}
  			
  			JSONArray jsonArray = new JSONArray(response);
  			
  			InventoryItem item; 
  			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
							
				item = new InventoryItem();		
				
				item.bsn = jsonObject.getInt("bsn"); 
				item.groupSn = jsonObject.getInt("group_sn");
				item.groupName = jsonObject.getString("group_name");
				item.groupUsn = jsonObject.getInt("group_usn");
				item.goodsSn = jsonObject.getInt("goods_sn");
				item.goodsType = jsonObject.getString("goods_type");
				item.price = jsonObject.getInt("price");
				item.validDay = jsonObject.getInt("valid_day");
				item.itemSn = jsonObject.getInt("item_sn");
				item.itemName = jsonObject.getString("item_name");
				item.itemDesc = jsonObject.getString("item_desc");
				item.itemType = jsonObject.getString("item_type");
				item.buyType = jsonObject.getString("buy_type");
				item.buyDate = jsonObject.getLong("buy_date") * 1000;
				item.validDate = jsonObject.getLong("valid_date") * 1000;
				item.extraVar1 = jsonObject.getString("extra_var_1");
				item.extraVar2 = jsonObject.getString("extra_var_2");
				item.extraVar3 = jsonObject.getString("extra_var_3");
				item.extraVar4 = jsonObject.getString("extra_var_4");
				item.extraVar5 = jsonObject.getString("extra_var_5");
				item.extraVar6 = jsonObject.getString("extra_var_6");
				
				if (jsonObject.getString("rebuy").equals("Y")) {
					item.rebuy = true;
				}
				else {
					item.rebuy = false;
				}
				
				if (jsonObject.getString("auto_rebuy").equals("Y")) {
					item.autoRebuy = true;
				}
				else {
					item.autoRebuy = false;
				}
				
				if (jsonObject.getString("expire").equals("Y")) {
					item.expire = true;
				}
				else {
					item.expire = false;
				}
							
				result.add(item);
  			}     		
    	}
    	
    	catch(Exception ex) {
		}
		
		return result;  	
	}

	//새메세지 갯수...
	public static ArrayList<MessageSummary> getNewMessageCount(Context mContext, int msgType, int groupSn, int[] usn){
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		String query = "";
		ArrayList<MessageSummary> arList = new ArrayList<MessageSummary>();
		String members = "";

		// A null array becomes "0" so the IN list is never left empty by a null; an array {3, 7,
		// 12} yields "3,7,12". Users with no notification rows are simply absent from the result.
		if(usn == null){
			members = "0";
		}else{
			for (int an = 0; an < usn.length; an++) {
				if(an == 0){
					members +=""+usn[an]+"";
				}else{
					members +=","+usn[an]+"";
				}
			}
		}

		// With msgType 0 the type filter is dropped and counts are summed over every message type
		// in the group; any other value restricts the sum to that one type.
		if(msgType == 0){
			query = "SELECT usn, sum(count) as count FROM notification WHERE group_sn = " + groupSn + " AND usn in ("+members+") GROUP BY usn";
		}else{
			query = "SELECT usn, sum(count) as count FROM notification WHERE msg_type = " + msgType + " AND group_sn = " + groupSn + " AND usn in (" + members + ") GROUP BY usn";
		}

		Cursor cursor = db.rawQuery(query, null);

		int idx_usn = cursor.getColumnIndex("usn");
		int idx_count = cursor.getColumnIndex("count");

		while(cursor.moveToNext()) {
			arList.add(new MessageSummary(msgType, groupSn, cursor.getInt(idx_usn), cursor.getInt(idx_count), 0));
		}
		cursor.close();

		return arList;
	}

	//서버호출하여 셋팅 받지 않고 DB에서 받아와 셋팅하기
	public static ArrayList<FamilyMember> getNotifyLocation(Context mContext, int group_sn, int usn, String status, int page_size){
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		String query = "";
		String strQuery = "";
		String[] args = null;
		ArrayList<FamilyMember> arList = new ArrayList<FamilyMember>();
		// Both ids must be positive for the group and user filter to apply. If either is zero or
		// negative, rows from every group and user are returned.
		if(group_sn > 0 && usn > 0){
			strQuery = " AND group_sn = " + group_sn + " AND usn = " + usn;
		}

		// A null or empty status means no status filter. Otherwise the status is bound as a query
		// argument rather than concatenated.
		if(status != null && !status.equals("")){
			query = "SELECT * FROM message WHERE status = ? AND type = 50002 " + strQuery + " ORDER BY reg_date DESC LIMIT " + page_size + " ";
			args = new String[]{status};
		}else{
			query = "SELECT * FROM message WHERE type = 50002 " + strQuery + " ORDER BY reg_date DESC LIMIT " + page_size + " ";
		}
		Cursor cursor = db.rawQuery(query, args);

		int idx_group_sn = cursor.getColumnIndex("group_sn");
		int idx_usn = cursor.getColumnIndex("usn");
		int idx_message = cursor.getColumnIndex("message");
		int idx_reg_date = cursor.getColumnIndex("reg_date");

		while(cursor.moveToNext()) {
			FamilyMember member = new FamilyMember();
			member.memberSn = cursor.getInt(idx_usn);
			member.groupSn = cursor.getInt(idx_group_sn);
			member.regDate = cursor.getLong(idx_reg_date);

			// A JSON failure does not drop the row: the member is still added with its cursor
			// fields, plus any JSON fields read before the failing key.
			try {
				JSONObject jData = new JSONObject(cursor.getString(idx_message));

				member.name = jData.getString("name");
				member.imgName = jData.getString("img_name");
				member.message = jData.getString("message");
				member.accuracy = (float) jData.getDouble("accuracy");
				member.latitude = jData.getDouble("latitude");
				member.longitude = jData.getDouble("longitude");
				member.mode = jData.getInt("mode");
				member.path = jData.getString("path");
				member.status = jData.getString("status");
				member.address = jData.getString("address");
				member.locationDate = jData.getLong("location_date");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			arList.add(member);
		}
		cursor.close();
		return arList;
	}
	//요청리스트 셋팅
	public static ArrayList<ChatMessage> getRequestLocationList(Context mContext, int limit){
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		// SQLite reads "LIMIT limit, 51" as offset then row count, so limit 0 returns rows 0 to 50
		// and limit 51 returns the next 51. After de-duplication a page can hold fewer than 51
		// items.
		String query = "SELECT _id, group_sn, tusn, type, action, status, reg_date FROM message WHERE type = 13001"
				+ " AND action = 20002 AND status = 'N' ORDER BY _id DESC LIMIT " + limit + ", 51 ";

		cursor = db.rawQuery(query, null);

		int idx_id = cursor.getColumnIndex("_id");
		int idx_group_sn = cursor.getColumnIndex("group_sn");
		int idx_tusn = cursor.getColumnIndex("tusn");
		int idx_status = cursor.getColumnIndex("status");
		int idx_reg_date = cursor.getColumnIndex("reg_date");

		ArrayList<ChatMessage> aRet = new ArrayList<>();
		while(cursor.moveToNext()) {
			boolean isAddItem = true;

			// 같은 tusn 요청은 한 번만 담는다
			for(int i = 0; i < aRet.size(); i++){
				if(aRet.get(i).tusn == cursor.getInt(idx_tusn)){
					isAddItem = false;
				}
			}

			if(isAddItem){
				ChatMessage item = new ChatMessage();
				item.id = cursor.getInt(idx_id);
				item.groupSn = cursor.getInt(idx_group_sn);
				item.tusn = cursor.getInt(idx_tusn);
				item.regDate = cursor.getLong(idx_reg_date);
				item.status = cursor.getString(idx_status);
				aRet.add(item);
			}
		}

		cursor.close();
		return aRet;
	}
	//마지막 위치값 가져오기
	public static LocationItem getMyLocation(Context mContext, int tusn){

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		LocationItem item = null;
		try {
			// Only the newest row by in_date is read, so the loop body runs at most once. The
			// result is null when there is no row or when any exception occurs.
			String query = "SELECT * FROM location WHERE usn = " + tusn +  " ORDER BY in_date DESC LIMIT 1 ";
			Cursor cursor = db.rawQuery(query, null);

			int idx_id = cursor.getColumnIndex("_id");
			int idx_latitude = cursor.getColumnIndex("latitude");
			int idx_longitude = cursor.getColumnIndex("longitude");
			int idx_accuracy = cursor.getColumnIndex("accuracy");
			int idx_provider = cursor.getColumnIndex("provider");
			int idx_in_date = cursor.getColumnIndex("in_date");
			int idx_out_date = cursor.getColumnIndex("out_date");
			int idx_reg_date = cursor.getColumnIndex("reg_date");
			int idx_log_date = cursor.getColumnIndex("log_date");
			int idx_poi_info = cursor.getColumnIndex("poi_info");
			int idx_battery = cursor.getColumnIndex("battery");

			while(cursor.moveToNext()) {
				item = new LocationItem("LOCATION", cursor.getInt(idx_id), 1, cursor.getDouble(idx_latitude), cursor.getDouble(idx_longitude),
						cursor.getFloat(idx_accuracy), cursor.getString(idx_provider),
						cursor.getLong(idx_in_date), cursor.getLong(idx_out_date),
						cursor.getLong(idx_reg_date), cursor.getLong(idx_log_date),
						cursor.getString(idx_poi_info), cursor.getInt(idx_battery));
			}
			cursor.close();
		}catch (Exception e){
		}
		return item;
	}
	//sos 위치값 가져오기
	public static ArrayList<LocationItem> getSOS(Context mContext, int tusn){
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		ArrayList<LocationItem> aList = new ArrayList<LocationItem>();
		LocationItem item = null;
		AppUtil.setLog("!!!!!!!!! getSOS");
			String query = "SELECT * FROM message WHERE usn = " + tusn +  " AND type = 18002";
			Cursor cursor = db.rawQuery(query, null);

			int idx_usn = cursor.getColumnIndex("usn");
			int idx_tusn = cursor.getColumnIndex("tusn");
			int idx_type = cursor.getColumnIndex("type");
			int idx_action = cursor.getColumnIndex("action");
			int idx_channel_type = cursor.getColumnIndex("attach_name");
			int idx_message = cursor.getColumnIndex("message");
			int idx_reg_date = cursor.getColumnIndex("reg_date");
			int idx_latitude = cursor.getColumnIndex("latitude");
			int idx_longitude = cursor.getColumnIndex("longitude");

			while(cursor.moveToNext()) {
				AppUtil.setLog("idx_usn : " + cursor.getInt(idx_usn));
				AppUtil.setLog("idx_tusn : " + cursor.getInt(idx_tusn));
				AppUtil.setLog("idx_type : " + cursor.getInt(idx_type));
				AppUtil.setLog("idx_action : " + cursor.getInt(idx_action));
				AppUtil.setLog("idx_attach_name : " + cursor.getInt(idx_channel_type));
				AppUtil.setLog("idx_message : " + cursor.getString(idx_message));
				AppUtil.setLog("idx_reg_date : " + AppUtil.setDateToDisp(mContext, cursor.getLong(idx_reg_date), 15));
				AppUtil.setLog("idx_latitude : " + cursor.getDouble(idx_latitude));
				AppUtil.setLog("idx_longitude : " + cursor.getDouble(idx_longitude));
				// SOS items carry only the row's reg_date, copied into regDate, inDate and outDate. The
				// coordinates written to the log are not stored on the item; it keeps 0 for both.
				item = new LocationItem("SOS", 0, 0, 0D, 0D, 0, "", 0, 0, 0, 0, "SOS", 0);
				item.regDate = cursor.getLong(idx_reg_date);
				item.inDate = cursor.getLong(idx_reg_date);
				item.outDate = cursor.getLong(idx_reg_date);
				aList.add(item);
			}
			cursor.close();
		return aList;
	}
	//서버호출하여 셋팅 받지 않고 DB에서 받아와 셋팅하기
	public static ArrayList<SyncState> getNotifylocationSetting(Context mContext, boolean isLocation){
		ArrayList<SyncState> ItemList = new ArrayList<SyncState>();
		// The setting is a JSON array string stored under "mypref" in private mode.
		SharedPreferences pref = mContext.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		String Strdata = pref.getString("SETTING_NOTIFY_LOCATION", "");
		// A missing or empty preference yields an empty list, never null.
		if(Strdata != null && !Strdata.equals("")){
			try {
				JSONArray jData = new JSONArray(Strdata);
				if (jData.length() > 0) {
					for (int i = 0; i < jData.length(); i++) {
						JSONObject items = jData.getJSONObject(i);
						// With isLocation true, only entries whose is_enable is true are returned;
						// with false, every entry is returned. A JSON error partway through keeps
						// the items already added.
						if (isLocation) {
							if (items.getBoolean("is_enable")) {
								SyncState item = new SyncState();
								item.usn = items.getInt("usn");
								item.groupSn = items.getInt("group_sn");
								item.isEnable = items.getBoolean("is_enable");
								item.interval = items.getInt("interval");
								item.weekday = items.getInt("weekday");
								item.start = items.getInt("start");
								item.end = items.getInt("end");
								ItemList.add(item);
							}
						}else{
							SyncState item = new SyncState();
							item.usn = items.getInt("usn");
							item.groupSn = items.getInt("group_sn");
							item.isEnable = items.getBoolean("is_enable");
							item.interval = items.getInt("interval");
							item.weekday = items.getInt("weekday");
							item.start = items.getInt("start");
							item.end = items.getInt("end");
							ItemList.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ItemList;
	}

	public static ArrayList<FamilyGroup> getRequestFamilyGroup(Context mContext){
			// This field is not assigned anywhere in this class, so callers must handle null.
			return familyGroupRequests;
	}

	public static FamilyGroup getRequestGroupInfo(int group_sn){
		FamilyGroup group = null;
		if(familyGroupRequests != null){
			for(int i =0; i< familyGroupRequests.size(); i++){
				// No break, so when group numbers repeat the last match wins. Null is returned
				// when the list is null or nothing matches.
				if(familyGroupRequests.get(i).groupSn == group_sn)
					group = familyGroupRequests.get(i);
			}
		}
		return group;
	}

	//서버에서 공지사항 리스트 조회
	public static ArrayList<NoticeItem> getNoticeList(Context mContext, String type, int page, int version){
		ArrayList<NoticeItem> list = new ArrayList<NoticeItem>();

		// SHOP_EVENT is served from the cache only when the cache is non-empty; the returned list
		// is the cached instance itself. An empty fetch is cached as empty, so the next call
		// fetches again. Every other type always calls the server.
		if(type.equals("SHOP_EVENT") && shopEventList != null && shopEventList.size() > 0){
			list = shopEventList;
		}else {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("menu", type);
				params.put("limit", page + "");
				params.put("version", version + "");
				params.put("page_size", "31");
				String response = ServerApi.commApiServer(mContext, "notice_list", params);
				if (response != null && !response.equals("") && !response.equals("ERROR") && !response.isEmpty()) {
					JSONArray jData = new JSONArray(response);
					if (jData.length() > 0) {
						for (int i = 0; i < jData.length(); i++) {
							JSONObject jsonCell = jData.getJSONObject(i);
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							NoticeItem notice = new NoticeItem();
							notice.noticeId = jsonCell.getInt("notice_id");
							notice.type = jsonCell.getString("board_type");
							notice.subject = jsonCell.getString("subject");
							// Stripping '-', ':' and spaces turns a "yyyy-MM-dd HH:mm:ss" value
							// into the compact yyyyMMddHHmmss form the formatter expects.
							Date date = formatter.parse(jsonCell.getString("reg_date").replace("-", "").replace(":", "").replace(" ", ""));
							notice.regDate = date.getTime();
							notice.isVisible = false;
							notice.label = jsonCell.getString("system_type");
							notice.sortOrder = jsonCell.getInt("version");
							notice.url = jsonCell.getString("link_url");
							if (jsonCell.getString("is_link").equals("Y")) {
								notice.isActivityLink = true;
							} else {
								notice.isActivityLink = false;
							}
							list.add(notice);
						}
					}
				}
			} catch (Exception e) {
			}
			// Reached after an exception too, so a partly parsed SHOP_EVENT list is cached and
			// returned.
			if(type.equals("SHOP_EVENT")){
				shopEventList = list;
			}
		}
		return list;
	}

	//provision 상태 확인
	public static String getProvisionStataus(Context mContext, int ble_sn){
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ble_sn", ble_sn + "");
			String response = ServerApi.commApiServer(mContext, "get_provision_status", params);
			// Every failure, including a missing key, returns an empty string, so callers cannot
			// tell a failed call from an empty status.
			if (response == null || response.equals("") || response.equals("ERROR")) {
				return "";
			}

			JSONObject jData = new JSONObject(response);
			return jData.getString("provision_status");
		}catch(Exception e){
			return "";
		}
	}
	public static ServerHelper getNewsInfo(Context mContext){
		return newsInfo;
	}

	public static long getPrevDate(Context mContext){
		return lastRefreshTime;
	}

	//서버 해시 조회
	public static ApiResult getServerHash(Context mContext, String message){
		ApiResult result = new ApiResult();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Concatenating with "" sends a null argument as the text "null" rather than leaving
			// the parameter out.
			params.put("message", "" + message);
			String response = ServerApi.commApiServer(mContext, "get_server_hash", params);
			// On an empty or "ERROR" response no field of the result is set, so it keeps its
			// constructor defaults. On an exception, Code is "FAIL" and Message holds the
			// exception text.
			if (response != null && !response.equals("") && !response.equals("ERROR")) {
				JSONObject jData = new JSONObject(response);
				if (jData.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}
				result.Code = jData.getString("code");
				result.Message = jData.getString("message");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}
		return result;
	}

	//서버 토큰 조회 (Code 에 토큰이 담긴다)
	public static ApiResult getServerToken(Context mContext, String type, String content){
		ApiResult result = new ApiResult();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The same null-to-"null" rule applies to every parameter here, including the session
			// values.
			params.put("device_id", "" + UserSession.getToken(mContext));
			params.put("type", "" + type);
			params.put("usn", "" + UserSession.getUsn(mContext));
			params.put("content", "" + content);
			String response = ServerApi.commApiServer(mContext, "get_server_token", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) {
				JSONObject jData = new JSONObject(response);
				if (jData.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}
				// The token is returned in Code, not in a field of its own.
				result.Code = jData.getString("token");
				result.Message = jData.getString("message");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}
		return result;
	}

	//서비스 상태 조회
	public static ApiResult getServiceStatus(Context mContext){
		ApiResult result = new ApiResult();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "16843169");
			String response = ServerApi.commApiServer(mContext, "get_service_status", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) {
				JSONObject jData = new JSONObject(response);
				if (jData.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}
				result.Message = jData.getString("message");
				result.Code = jData.getString("code");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}
		return result;
	}

	public static ArrayList<NoticeItem> getShopEventList(Context mContext){
		return shopEventList;
	}

	public static ArrayList<GoodsItem> getShopList(Context mContext){
		return shopList;
	}
	//social 정보 가져오기
	public static SocialInfo getSocialInfo(Context mContext, int social_sn){
		SocialInfo item = null;
		try {
			item = new SocialInfo();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("social_sn", social_sn + "");
			String response = ServerApi.commApiServer(mContext, "get_social_info", params);
			// An empty response returns an empty SocialInfo rather than null.
			if (response == null || response.equals("") || response.equals("ERROR") || response.isEmpty()) {
				return item;
			}
			JSONObject jsonCell = new JSONObject(response);
			// After this point an exception returns the partly filled object, keeping the fields
			// set before the failing key.
			item = new SocialInfo();
			item.socialSn = jsonCell.getInt("social_sn");
			item.latitude = jsonCell.getDouble("latitude");
			item.longitude = jsonCell.getDouble("longitude");
			item.poiSn = jsonCell.getInt("poi_sn");
			item.type = jsonCell.getString("type");
			item.sort = jsonCell.getString("sort");
			item.language = jsonCell.getString("language");
			item.country = jsonCell.getString("country");
			item.appInfo = jsonCell.getString("app_info");
			item.usn = jsonCell.getInt("usn");
			item.userName = jsonCell.getString("user_name");
			item.userImage = jsonCell.getString("user_image");
			item.userPath = jsonCell.getString("user_path");
			item.socialPath = jsonCell.getString("social_path");
			item.position = jsonCell.getString("position");
			item.subject = jsonCell.getString("subject");
			item.content = jsonCell.getString("content");
			item.progress = jsonCell.getString("progress");
			item.address = jsonCell.getString("address");
			item.replyCount = jsonCell.getInt("reply_count");
			item.goodCount = jsonCell.getInt("good_count");
			// The server sends seconds and the item stores milliseconds, so 90 becomes 90000.
			item.regDate = jsonCell.getLong("reg_date") * 1000;
			// org.json's getString renders a JSON null as "null", so both that text and an empty
			// string mean no attachments, and attachInfo is left unset. "a.jpg/b.jpg" splits into two
			// entries.
			if(!jsonCell.getString("attach_info").equals("null") && !jsonCell.getString("attach_info").equals("")){
				item.attachInfo = jsonCell.getString("attach_info").split("/");
			}
		} catch (Exception e) {
			return item;
		}
		return item;
	}
	//위치 기준 poi 리스트 조회
	public static ArrayList<PlaceDraft> getPoiList(Context mContext, int limit, double latitude, double longitude){
		ArrayList<PlaceDraft> alList = new ArrayList<>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");
			params.put("latitude", latitude+"");
			params.put("longitude", longitude+"");
			params.put("page_size", "0");
			String response = ServerApi.commApiServer(mContext, "get_poi_list", params);
			if (response == null || response.equals("") || response.equals("ERROR") || response.isEmpty()) {
				return alList;
			}
			JSONArray jData = new JSONArray(response);
			for (int i = 0; i < jData.length(); i++) {
				JSONObject jsonCell = jData.getJSONObject(i);
				PlaceDraft article = new PlaceDraft();
				article.poiSn = jsonCell.getInt("poi_sn");
				article.poiType = jsonCell.getString("poi_type");
				article.poiName = jsonCell.getString("poi_name");
				article.poiInfo = jsonCell.getString("poi_info");
				article.latitude = jsonCell.getDouble("latitude");
				article.longitude = jsonCell.getDouble("longitude");
				alList.add(article);
			}
		} catch (Exception e) {
			return alList;
		}
		return alList;
	}
	//social 리스트 조회
	public static ArrayList<SocialInfo> getSocialList(Context mContext, String type, int limit){
		ArrayList<SocialInfo> list = new ArrayList<>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", type + "");
			params.put("limit", limit + "");
			// Each request asks for 31 entries, counted from offset limit.
			params.put("page_size", "31");
			String response = ServerApi.commApiServer(mContext, "get_social_list", params);
			if (response == null || response.equals("") || response.equals("ERROR") || response.isEmpty()) {
				return list;
			}
			JSONArray jData = new JSONArray(response);
			for (int i = 0; i < jData.length(); i++) {
				JSONObject jsonCell = jData.getJSONObject(i);
				SocialInfo article = new SocialInfo();
				article.socialSn = jsonCell.getInt("social_sn");
				article.latitude = jsonCell.getDouble("latitude");
				article.longitude = jsonCell.getDouble("longitude");
				article.poiSn = jsonCell.getInt("poi_sn");
				article.type = jsonCell.getString("type");
				article.sort = jsonCell.getString("sort");
				article.language = jsonCell.getString("language");
				article.country = jsonCell.getString("country");
				article.appInfo = jsonCell.getString("app_info");
				article.usn = jsonCell.getInt("usn");
				article.userName = jsonCell.getString("user_name");
				article.userImage = jsonCell.getString("user_image");
				article.userPath = jsonCell.getString("user_path");
				article.socialPath = jsonCell.getString("social_path");
				article.position = jsonCell.getString("position");
				article.subject = jsonCell.getString("subject");
				article.content = jsonCell.getString("content");
				article.progress = jsonCell.getString("progress");
				article.address = jsonCell.getString("address");
				article.replyCount = jsonCell.getInt("reply_count");
				article.goodCount = jsonCell.getInt("good_count");
				article.regDate = jsonCell.getLong("reg_date") * 1000;
				// Only the exact value "Y" sets more; any other value clears it.
				if(jsonCell.getString("more").equals("Y")){
					article.more = true;
				}else{
					article.more = false;
				}
				if(!jsonCell.getString("attach_info").equals("null") && !jsonCell.getString("attach_info").equals("")){
					article.attachInfo = jsonCell.getString("attach_info").split("/");
				}
				list.add(article);
			}
		} catch (Exception e) {

			// Entries parsed before the failure are still returned.
			return list;
		}
		return list;
	}

	private static ArrayList<InventoryItem> inventoryCache;
	private static long lastUpdateTime = 0L;

	/**
	 * Returns an empty list when the call fails. If one entry is missing a field, parsing stops
	 * there, and the replies already parsed before it are still returned.
	 */
	public static ArrayList<SocialReply> getSocialReplyList(Context context, int social_sn, String type, int limit) {
		ArrayList<SocialReply> list = new ArrayList<SocialReply>();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("social_sn",		String.valueOf(social_sn));
			postItems.put("type",			String.valueOf(type));
			postItems.put("limit",			String.valueOf(limit));
			// The page size is always 31, whatever limit is passed.
			postItems.put("page_size",		String.valueOf(31));						

			String xml = commApiServer(context, "get_social_reply_list", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR") && !xml.isEmpty()) {			
				JSONArray item = new JSONArray(xml);
				for (int i=0; i<item.length(); i++) {								
					JSONObject obj = item.getJSONObject(i);						
					SocialReply social = new SocialReply();						
					social.postSn = obj.getInt("social_sn");										
					social.replySn = obj.getInt("reply_sn");										
					social.parentSn = obj.getInt("parent_sn");										
					social.ownerKey = obj.getString("type");				
					social.state = obj.getString("status");			
					social.role = obj.getString("app_info");							
					social.usn = obj.getInt("usn");										
					social.name = obj.getString("user_name");										
					social.imgName = obj.getString("user_image");
					social.imgPath = obj.getString("user_path");
					social.message = obj.getString("message");							
					// Multiplied by 1000 so the value can be used as milliseconds; 1500000000
					// becomes 1500000000000. getLong keeps this in long arithmetic, so it does not
					// overflow.
					social.regTime = obj.getLong("reg_date") * 1000;																		

					list.add(social);
				}
			}						
		} catch (Exception e) {}
		return list;
	}

	/**
	 * Always returns false. The response is parsed only so that a malformed body reaches the log.
	 */
	public static boolean getSubscriptionInfo(Context context) {
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",		String.valueOf(UserSession.getUsn(context)));

			String xml = commApiServer(context, "get_member_subscription", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				new JSONArray(xml).length();
			} 
		} catch (Exception e) {
			AppUtil.setLog("Exception : " + e.getMessage());	
		}
		return false;
	}

	/**
	 * Code starts as "OK" and Message as empty. Only a parsed response body overwrites them, so an
	 * empty body, an "ERROR" body or an exception leaves Code at "OK".
	 */
	public static ApiResult getSubscriptionList(Context context, int usn, int goods_sn) {		
		ApiResult result = new ApiResult();
		result.Code		= "OK";
		result.Message	= "";
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",			String.valueOf(usn));
			postItems.put("goods_sn",		String.valueOf(goods_sn));

			String xml = commApiServer(context, "get_subscription_list", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json = new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					result.IsOk		= true;
				} else {
					result.IsOk		= false;
				}
				result.Code			= json.getString("result");
				result.Message		= json.getString("message");	
			} 
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean getSubscriptionStatus(Context context) {
		boolean isOk = false;
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",			String.valueOf(UserSession.getUsn(context)));

			String xml = commApiServer(context, "get_subscription_status", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {	
				// Quotes are stripped first, so a JSON string body and a bare body compare the
				// same way.
				xml	= xml.replace("\"","").trim();
				// The match is exact and case-sensitive against this literal.
				if (xml.equals("SUCESS")) isOk = true;
			} 
		} catch (Exception e) {
		}
		return isOk;			
	}

	/**
	 * Both elements stay null when the call fails or a field is missing.
	 */
	public static String[] getSubscriptionType(Context context, int buy_sn) {				
		String[] result = new String[2];
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("buy_sn",			String.valueOf(buy_sn));

			String xml = commApiServer(context, "get_subscription_type", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				result[0]		= json.getString("charge_type");
				result[1]		= json.getString("status");				
			} 
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Both values stay 0 on any failure. buy_sn is sent under the "usn" key and order_id under
	 * "gpa"; the server expects that pairing.
	 */
	public static int[] getSubscriptionUsn(Context context, String order_id, int buy_sn) {				
		int result[] = new int[2] ;
		result[0]		= 0;
		result[1]		= 0;
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",				String.valueOf(buy_sn));	
			postItems.put("gpa",				order_id);

			String xml = commApiServer(context, "get_subscription_info", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				result[0]		= json.getInt("group_usn");
				result[1]		= json.getInt("group_sn");
			} 
		} catch (Exception e) {
		}
		return result;
	}

	public static String getUsn(Context context, String pincode) {
		String result = "";
		// An empty pincode skips the call and returns "". A null pincode still goes through,
		// because "".equals(null) is false.
		if (!"".equals(pincode)) {
			try {
				HashMap<String,String> postItems = new HashMap<String,String>();
				postItems.put("token",		pincode);

				String xml = commApiServer(context, "get_usn", postItems);
				// This call does not filter an "ERROR" body, so that text is returned as the
				// result with any quotes removed.
				if (xml != null && !xml.equals("")) result = xml.replace("\"", "");
			} catch (Exception e) {
			}
		}	
		return result;
	}

	public static int getValidGroupSn() {
		return 0;
	}

	/**
	 * True as soon as any item has goodsType "SHOP_NORMAL". A null list or an empty list gives
	 * false. Every item must have a non-null goodsType.
	 */
	public static boolean isChargedMember(ArrayList<InventoryItem> inventoryList) {
		boolean isCharged	= false;
		FamilySettings settings	= new FamilySettings();
		if (inventoryList != null && inventoryList.size() > 0) {
			settings.maxGroupCount			= ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
			settings.maxMemberCount	= ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;

			for (int i=0; i<inventoryList.size(); i++) {			
				if (inventoryList.get(i).goodsType.equals("SHOP_NORMAL")) {				
					isCharged			= true;
					break;
				}		
			}
		}		
		return isCharged;		
	}

	/**
	 * Usn, RegDate and Message are read after the session refresh. If the body says OK but lacks
	 * one of these fields, the exception marks the result FAIL even though the session was already
	 * refreshed.
	 */
	public static ApiResult joinService(Context context, String pincode, String nation, int GOOGLE_VERCODE) {
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("token",				String.valueOf(pincode));
			postItems.put("country",			String.valueOf(nation));
			postItems.put("version_code",		String.valueOf(GOOGLE_VERCODE));				

			String xml = commApiServer(context, "join_member3", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);					
				if (json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "LOGIN");
					result.IsOk		= true;
				} else {
					result.IsOk		= false;
				}
				result.Usn				= json.getInt("usn");
				result.RegDate			= json.getLong("reg_date");
				result.Message			= json.getString("message");					
			}
		} catch (Exception e) {
			result.IsOk				= false;
			result.Code				= "FAIL";
			result.Message			= e.getMessage();
		}
		return result;
	}

	public static ApiResult outService(Context context, int usn) {
		ApiResult result = new ApiResult();
		try {					
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",			String.valueOf(usn));

			String xml = commApiServer(context, "out_member", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					result.IsOk	= true;
				} else {
					result.IsOk	= false;
				}					
				result.Code		= json.getString("result");
				result.Message	= json.getString("message");					
			} 
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
			result.Message	= e.getMessage();
		}				
		return result;
	}	

	/**
	 * Returns the Base64 SHA-1 digest of the package signature ("SHA" is the standard alias). With
	 * several signatures, only the last one survives. Base64.DEFAULT appends a trailing newline.
	 * Returns "" if the package or the algorithm is not found.
	 */
	public static String printHashKey(Context context) {		
		String key = "";
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
		            "com.vellario.android.famy.global",
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md;
	            md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return key;
	}

	public static void removeGeofenceInfo(Context context, int policySn, int bsn, String type) {	
		String sSql; 
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();		
		// The ints are concatenated into the SQL, and only type is bound as a parameter.
		sSql = "DELETE FROM geofence WHERE policy_sn = " + policySn + " AND bsn = " + bsn + " AND type = ?";
		db.execSQL(sSql, new Object[] { type });
	}
	
	public static ApiResult removeGeofenceSetting(Context context, int sn) {		
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",			String.valueOf(UserSession.getUsn(context)));	
			postItems.put("geofence_sn",	String.valueOf(sn));
		
			String xml = commApiServer(context, "remove_geofence_setting", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);

				if (json.getString("result").equals("OK")) {
					result.IsOk	= true;
				} else {
					result.IsOk	= false;
				}
				
				// Here Code comes from the "code" field, not "result". A body without "code"
				// throws and turns the result into FAIL.
				result.Code		= json.getString("code");
				result.Message	= json.getString("message");
			}			
		} catch (Exception e) {
			result.IsOk			= false;
			result.Code			= "FAIL";
			result.Message		= e.getMessage();
		}
		return result;
	}

	public static ApiResult removeLocationSaveData(Context context, int usn, int save_sn) {		
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("usn",			String.valueOf(usn));	
			postItems.put("save_sn",		String.valueOf(save_sn));
		
			String xml = commApiServer(context, "remove_location_save", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);

				if (json.getString("result").equals("OK")) {
					result.IsOk	= true;
				} else {
					result.IsOk	= false;
				}
				result.Code		= json.getString("code");
				result.Message	= json.getString("message");
			}		
		} catch (Exception e) {
			result.IsOk			= false;
			result.Code			= "FAIL";
			result.Message		= e.getMessage();
		}
		return result;
	}

	public static ApiResult removeSocial(Context context, int social_sn) {		
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("social_sn",		String.valueOf(social_sn));				

			String xml = commApiServer(context, "remove_social", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					result.IsOk	= true;
				} else {
					result.IsOk	= false;
				}
				// Message is never set on this path, nor on the failure path.
				result.Code			= json.getString("code");	
			}			
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
		}
		return result;
	}

	public static ApiResult removeSocialReply(Context context, int social_sn, int reply_sn) {		
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("social_sn",		String.valueOf(social_sn));
			postItems.put("reply_sn",		String.valueOf(reply_sn));

			String xml = commApiServer(context, "remove_social_reply", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					result.IsOk	= true;
				} else {
					result.IsOk	= false;
				}
				result.Code			= json.getString("code");
			}		
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
		}
		return result;
	}

	/**
	 * The is_sms argument is sent as "img_name", and "is_sms" is always sent as "N".
	 */
	public static ApiResult requestFamilyAdd(Context context, String to_pincode, int group_sn, String group_name, int usn, String name, String is_sms) {
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("to_pincode",			String.valueOf(to_pincode));
			postItems.put("group_sn",			String.valueOf(group_sn));
			postItems.put("group_name",			String.valueOf(group_name));
			postItems.put("usn",				String.valueOf(usn));						
			postItems.put("action_usn",			String.valueOf(UserSession.getUsn(context)));					
			postItems.put("name",				String.valueOf(name));
			postItems.put("img_name",			String.valueOf(is_sms));				
			postItems.put("is_sms",				String.valueOf("N"));
			
			String xml = commApiServer(context, "set_family_add3", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					// On success the session is refreshed, then the family group is reloaded, then
					// a local push message is raised. Listeners handling that push see the updated
					// group.
					UserSession.RefreshSession(context, "UPDATE");					
					setMyFamilyGroup(context, null, null);

					result.IsOk	= true;
					
					PushMessage msg	= new PushMessage();					
					msg.messageType	= 12001;
					AppUtil.sendBroadcastMessage(context, msg);										
				} else {
					result.IsOk	= false;
				}
				
				// Code comes from the "status" field, and ExtMessage from "sms_message". All five
				// fields must be present, or the whole result becomes FAIL.
				result.Code			= json.getString("status");
				result.Usn			= json.getInt("usn");
				result.Phone		= json.getString("phone");
				result.Message		= json.getString("message");
				result.ExtMessage	= json.getString("sms_message");
			}			
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
			result.Usn		= 0;
			result.Phone	= "";
			result.Message	= e.getMessage();
		}
		return result;
	}	

	/**
	 * Posts multipart to main.php, with the API name carried in the "api" form field, so the image
	 * files can be attached. Each file is attached only when it is non-null. Refresh and push
	 * follow the same order as requestFamilyAdd.
	 */
	public static ApiResult requestFamilyAddBle(Context context, int invite_type, int sort_key, 
			int group_sn, String group_name, int usn, String name, String ble_type, int ble_sn, 
			String ble_name, String password, File thumbFile, File originFile) 
	{
		ApiResult result = new ApiResult();
		try {
			String url 						= ServerConfig.serverUrl + "/main.php";
			HashMap<String,String> postItems= new HashMap<String,String>();
			HashMap<String,String> params	= new HashMap<String,String>();
			if (thumbFile != null) 			params.put("attach_thumb",			thumbFile.getAbsolutePath());
			if (originFile != null) 		params.put("attach_origin",			originFile.getAbsolutePath());
			
			postItems.put("api",				"set_family_add_ble");			
			postItems.put("invite_type",		String.valueOf(invite_type));
			postItems.put("sort_key",			String.valueOf(sort_key));
			postItems.put("group_sn",			String.valueOf(group_sn));
			postItems.put("group_name",			String.valueOf(group_name));
			postItems.put("usn",				String.valueOf(usn));						
			postItems.put("name",				String.valueOf(name));				
			postItems.put("beacon_type",		String.valueOf(ble_type));
			postItems.put("beacon_sn",			String.valueOf(ble_sn));
			postItems.put("beacon_name",		String.valueOf(ble_name));			
			postItems.put("password",			String.valueOf(password));
			postItems.put("action_usn",			String.valueOf(UserSession.getUsn(context)));
				
			String xml = postMultipart(context, url, 20000, postItems, params);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {				
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");					
					setMyFamilyGroup(context, null, null);

					result.IsOk	= true;					

					PushMessage msg	= new PushMessage();							
					msg.messageType	= 11001;
					AppUtil.sendBroadcastMessage(context, msg);
				} else {
					result.IsOk			= false;
				}
				// Only "code" is read. Usn and Message are not filled by this call.
				result.Code				= json.getString("code");	
			}					
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
		}
		return result;
	}

	public static ApiResult requestFamilyAddGper(Context context, int invite_type, int sort_key, 
			int group_sn, String group_name, int usn, String name, String beacon_type, int beacon_sn, 
			String beacon_name, String beacon_deviceid, String password, File thumbFile, File originFile) 
	{
		ApiResult result = new ApiResult();
		try {					
			String url 						= ServerConfig.serverUrl + "/main.php";
			HashMap<String,String> postItems= new HashMap<String,String>();
			HashMap<String,String> params	= new HashMap<String,String>();
			if (thumbFile != null) 			params.put("attach_thumb",			thumbFile.getAbsolutePath());
			if (originFile != null) 		params.put("attach_origin",			originFile.getAbsolutePath());
			
			// Without a stored location, a zeroed LocationItem supplies accuracy and provider, and
			// location_crypto stays empty.
			LocationItem location = getMyLocation(context, UserSession.getUsn(context));	
			String location_crypto = "";
			if (location == null) { 
				location = new LocationItem("", 0, 0, 0, 0, 0, "", 0, 0, 0, 0, "", 0);				
			} else {				
				// The plaintext is latitude/longitude/current epoch millis, for example
				// "37.5/127.0/1500000000000".
				location_crypto = Crypto.encrypt("YOUR_ENCRYPTION_KEY", location.latitude + "/" + location.longitude + "/" + new Date().getTime());
			}
			
			postItems.put("api",				"set_family_add_gper");
			postItems.put("invite_type",		String.valueOf(invite_type));
			postItems.put("sort_key",			String.valueOf(sort_key));
			postItems.put("group_sn",			String.valueOf(group_sn));
			postItems.put("group_name",			String.valueOf(group_name));
			postItems.put("usn",				String.valueOf(usn));						
			postItems.put("name",				String.valueOf(name));				
			postItems.put("beacon_type",		String.valueOf(beacon_type));
			postItems.put("beacon_sn",			String.valueOf(beacon_sn));
			postItems.put("beacon_name",		String.valueOf(beacon_name));			
			postItems.put("beacon_device_id",	String.valueOf(beacon_deviceid));					
			postItems.put("password",			String.valueOf(password));
			postItems.put("action_usn",			String.valueOf(UserSession.getUsn(context)));
			postItems.put("location_accuracy",	String.valueOf(location.accuracy));
			postItems.put("location_provider",	String.valueOf(location.provider));
			postItems.put("location_crypto",	String.valueOf(location_crypto));
			
				
			String xml = postMultipart(context, url, 20000, postItems, params);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				AppUtil.setLog("requestFamilyAddGper : " + xml);
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");					
					setMyFamilyGroup(context, null, null);
					
					result.IsOk	= true;					
					// Usn is read only on OK. A refused request leaves it at its default.
					result.Usn	= json.getInt("usn");
					
					PushMessage msg	= new PushMessage();							
					msg.messageType	= 11001;
					AppUtil.sendBroadcastMessage(context, msg);
				} else {
					result.IsOk			= false;
				}
				result.Code				= json.getString("code");	
			}					
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
		}
		return result;
	}

	public static ApiResult requestFamilyOut(Context context, int group_sn, String group_name, int member_usn, String member_name, String is_member, String member_id) {
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("group_sn",			String.valueOf(group_sn));
			postItems.put("group_name",			String.valueOf(group_name));
			postItems.put("usn",				String.valueOf(member_usn));			
			postItems.put("action_usn",			String.valueOf(UserSession.getUsn(context)));		
			postItems.put("name",				String.valueOf(member_name));
			postItems.put("status",				String.valueOf(is_member));						
			postItems.put("user_id",			String.valueOf(member_id));				

			String xml = commApiServer(context, "request_family_out3", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");					
					setMyFamilyGroup(context, null, null);
					
					result.IsOk	= true;
					
					PushMessage msg	= new PushMessage();					
					msg.messageType	= 12001;
					AppUtil.sendBroadcastMessage(context, msg);										
				} else {
					result.IsOk	= false;
				}
				
				// Code comes from the "result" field here.
				result.Code			= json.getString("result");
				result.Message		= json.getString("message");
			}			
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
			result.Message	= e.getMessage();
		}
		return result;
	}

	public static ApiResult requestGroupLocation(Context context, int group_sn, String group_name, int send_usn, String send_name, String com_mode) {
		ApiResult result = new ApiResult();
		try {
			HashMap<String,String> postItems = new HashMap<String,String>();
			postItems.put("group_sn",		String.valueOf(group_sn));
			postItems.put("group_name",		String.valueOf(group_name));
			postItems.put("usn",			String.valueOf(send_usn));			
			postItems.put("name",			String.valueOf(send_name));				
			postItems.put("type",			String.valueOf(com_mode));				

			String xml = commApiServer(context, "request_group_location", postItems);
			if (xml != null && !xml.equals("") && !xml.equals("ERROR")) {
				JSONObject json	= new JSONObject(xml);
				if (json.getString("result").equals("OK")) {
					result.IsOk			= true;
				} else {
					result.IsOk			= false;
				}	
				
				result.Code				= json.getString("result");	
				result.Message			= json.getString("message");
			}			
		} catch (Exception e) {
			result.IsOk		= false;
			result.Code		= "FAIL";
			result.Message	= e.getMessage();
		}
		return result;
	}

	/**
	 * Returns "" on any exception or a non-200 status. Each line read gets a "\n" appended, so a
	 * body "a\nb" comes back as "a\nb\n". Only a 3-second connect timeout is set, so reads are not
	 * bounded by a timeout.
	 */
	public static String requestHttp(String uri) {
		StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			if (conn == null) return "";
						
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {				
				BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream())); 	
				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;
					sb.append(line + "\n");
				}
				reader.close();
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) conn.disconnect();
		}	
		return sb.toString();
	}	

	/**
	 * Builds a one-tower JSON request, for example
	 * {"host":"localhost",...,"cell_towers":[{"cell_id":1,...}]}, and posts it. The response body
	 * is read and then discarded. Returns true whenever no exception occurs; IOExceptions
	 * propagate to the caller.
	 */
	@SuppressLint("NewApi")
	public static boolean requestLatlongFromGoogle(int cellId, int locationAreaCode, int mobileCountryCode, int mobileNetworkCode) throws IOException {
		StringWriter writer = new StringWriter();
		JsonWriter jsonWr = new JsonWriter(writer);

		try {
			jsonWr.beginObject();
			jsonWr.name("host").value("localhost");
			jsonWr.name("version").value("1.1.0");
			jsonWr.name("request_address").value(true);
			jsonWr.name("cell_towers");
			jsonWr.beginArray().beginObject();
			jsonWr.name("cell_id").value(cellId);
			jsonWr.name("location_area_code").value(locationAreaCode);
			jsonWr.name("mobile_network_code").value(mobileNetworkCode);
			jsonWr.name("mobile_country_code").value(mobileCountryCode);
			jsonWr.endObject().endArray().endObject();
		} finally {
			// Closing the JsonWriter writes any remaining text into the StringWriter. An
			// incomplete document makes close throw, and that exception is swallowed here.
			try{ jsonWr.close(); } catch(IOException sie) {}
			// StringWriter.close has no effect, so writer.toString below still returns the built
			// text.
			try{ writer.close(); } catch(IOException sie) {}
		}

		String postData = writer.toString();

		URL url = new URL("http://www.google.com/loc/json");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connect and read are each limited to 30 seconds.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.getOutputStream().write(postData.getBytes());
		conn.getOutputStream().flush();
		conn.getOutputStream().close();

		InputStream in = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);
		StringBuilder builder = new StringBuilder();
		while (true) {
			String line = br.readLine();
			if (line == null) { break ; }
			builder.append(line + "\n");
		}
		br.close();
		conn.disconnect();

		return true;		
	}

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
                item.SHOP_RETAIN_30 = jsonObject.getInt("shop_retain_30");
                item.SHOP_RETAIN_365 = jsonObject.getInt("shop_retain_365");
                item.SHOP_RETAIN_SUBSCRIPTION = jsonObject.getInt("shop_retain_subscription");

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
        int userUsn = context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("MEMBER_USN", -1);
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
                    AppUtil.sendBroadcastMessage(context, pmsg);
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

	/**
	 * These lists are process-wide static state shared by every caller. The setters below store
	 * the caller's list reference, so later changes to that list show up here.
	 */
	private static ArrayList<FunctionInfo> functionInfoList;

	/**
	 * If the response is null, empty or "ERROR", the ApiResult is returned as constructed: IsOk,
	 * Code and Message are not assigned here.
	 */
	public static ApiResult responseFamilyAcceptAuto(Context context, String type, int groupSn, int inviteUsn, int usn, String name, String status, String isForce) {
		ApiResult apiResult = new ApiResult();

		try {
			HashMap<String, String> params = new HashMap<String, String>();

			// The "" + prefix turns a null argument into the text "null" instead of leaving a null
			// value in the map.
			params.put("type", "" + type);
			params.put("group_sn", "" + groupSn);
			params.put("invite_usn", "" + inviteUsn);
			params.put("usn", "" + usn);
			params.put("name", "" + name);
			params.put("status", "" + status);
			params.put("is_force", "" + isForce);
			params.put("action_usn", "" + UserSession.getUsn(context));

			String response = commApiServer(context, "response_family_accept_auto", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) {
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					// The session refresh and group reset run only on an OK result, so a rejected
					// request leaves local state as it was.
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;

					// The broadcast goes out only after the refresh and group reset calls have
					// returned.
					PushMessage msg = new PushMessage();
					msg.messageType = 40001;
					AppUtil.sendBroadcastMessage(context, msg);
				}
				else {
					apiResult.IsOk = false;
				}
				// Code is taken from "result" here, while several methods below read "code".
				apiResult.Code = json.getString("result");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) {
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult responseLocation        (Context context, int groupSn, int usn, String name, int toUsn, int mode, double latitude, double longitude, float accuracy, Long regDate,  String message) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			// The plaintext is latitude, longitude and regDate joined by slashes, e.g.
			// "37.5/127.0/1700000000000". A null regDate becomes the text "null" in both this
			// string and reg_date.
			String crypStr = Crypto.encrypt("CHANGE_ME_CRYPTO_KEY", latitude + "/" + longitude + "/" + regDate);

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("group_sn", "" + groupSn);
			params.put("usn", "" + usn);
			// Unlike most parameters, name is stored without the "" + prefix, so a null name stays
			// null in the map.
			params.put("name", name);
			params.put("to_usn", "" + toUsn);

			params.put("mode", "" + mode);
			params.put("message", "" + message);
			params.put("accuracy", "" + accuracy);
			params.put("location_crypto", "" + crypStr);
			params.put("reg_date", "" + regDate);

			String response = commApiServer(context, "response_location", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("result");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}  
		return apiResult;
	}

	public static ApiResult responseSilentCall      (Context context, int groupSn, int usn, String name, int toUsn, String message, Long regDate) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("group_sn", "" + groupSn);
			params.put("usn", "" + usn);
			params.put("name", name);
			params.put("to_usn", "" + toUsn);

			params.put("message", "" + message);
			params.put("reg_date", "" + regDate);

			String response = commApiServer(context, "response_silent_call", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("result");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	
		return apiResult;
	}

	/**
	 * On OK this refreshes the session, resets the group and then broadcasts type 12001, in that
	 * order.
	 */
	public static ApiResult responseSnsInviteAccept	(Context context, String type, String userId, int usn, String name, int validGroup, int maxGroup) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("type", "" + type);
			params.put("user_id", "" + userId);
			params.put("usn", "" + usn);
			params.put("name", "" + name);
			params.put("valid_group", "" + validGroup);

			params.put("max_group", "" + maxGroup);
			params.put("action_usn", "" + UserSession.getUsn(context));

			String response = commApiServer(context, "response_sns_invite_accept", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;

					PushMessage msg = new PushMessage();
					msg.messageType = 12001;
					AppUtil.sendBroadcastMessage(context, msg);
				}
				else {
					apiResult.IsOk = false;
				}

				apiResult.Message = json.getString("message");
				// Code comes from the "code" key, not from "result".
				apiResult.Code = json.getString("code");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	/**
	 * A null or empty scannedBleSn sends no request and returns FAIL with "NO DATA".
	 */
	public static ApiResult sendBleStaticInOutNotification(Context context, int usn, int partnerSn, ArrayList<String> scannedBleSn, String action) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			String strBleSn = "";
			boolean hasBeacon = false;
			int iRcnt = 0;

			JSONArray jsonArr = new JSONArray();
			if(scannedBleSn != null && scannedBleSn.size() > 0) {
				for(int i = 0; i < scannedBleSn.size(); i++) {
					hasBeacon = true;
					// iRcnt always equals i, so the JSON array keeps the input order, e.g.
					// ["A","B"] is sent as the text ["A","B"].
					jsonArr.put(iRcnt, scannedBleSn.get(i));
					iRcnt++;
				}
				strBleSn = jsonArr.toString(); 
			}

			if(!hasBeacon) {
				apiResult.IsOk = false;
				apiResult.Code = "FAIL";
				apiResult.Message = "NO DATA";
			}
			else {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("usn", "" + usn);
				params.put("partner_sn", "" + partnerSn);
				params.put("action", "" + action);
				params.put("ble_list", "" + strBleSn);

				String response = commApiServer(context, "send_ble_static_inout_notification", params);
				if (response != null && !response.equals("") && !response.equals("ERROR")) 
				{
					JSONObject json = new JSONObject(response);
					if(json.getString("result").equals("OK")) {
						apiResult.IsOk = true;
					}
					else {
						apiResult.IsOk = false;
					}
					apiResult.Code = json.getString("code");
					apiResult.Message = json.getString("message");
				}
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	
		return apiResult;
	}

	/**
	 * Unlike the in/out variant, an empty or null beaconList still sends the request, with
	 * ble_list set to "".
	 */
	public static ApiResult sendBleStaticNotification(Context context, int usn, int partnerSn, ArrayList<BeaconInfo> beaconList, String action) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			String strBleSn = "";
			int iRcnt = 0;

			JSONArray jsonArr = new JSONArray();
			if(beaconList != null && beaconList.size() > 0) {
				for(int i = 0; i < beaconList.size(); i++) {
					// Each beacon is sent as an object with ble_sn, action and type keys.
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ble_sn", beaconList.get(i).bleSn);
					jsonObj.put("action", beaconList.get(i).action);
					jsonObj.put("type", beaconList.get(i).type);

					jsonArr.put(iRcnt, jsonObj);

					iRcnt++;
				}
				strBleSn = jsonArr.toString(); 
			}

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + usn);
			params.put("partner_sn", "" + partnerSn);
			params.put("action", "" + action);
			params.put("ble_list", "" + strBleSn);

			String response = commApiServer(context, "send_ble_static_notification", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	
		return apiResult;
	}

	/**
	 * Only IsOk and Code are set, so Message stays unset on both success and failure.
	 */
	public static ApiResult sendCustomerReport(Context context, int usn, String category, String subject, String content) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + usn);
			params.put("category", "" + category);
			params.put("subject", "" + subject);
			params.put("content", "" + content);

			String response = commApiServer(context, "send_customer_report", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
		}        	    	        	
		return apiResult;
	}

	public static ApiResult sendGCMMessage	(Context context, String regId, PushMessage msg) 
	{
		return new ApiResult();
	}

	public static ApiResult sendInquiryMessage		(Context context, int memberSn, int groupSn, String message) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("member_sn", "" + memberSn);
			params.put("group_sn", "" + groupSn);
			// The message text is sent in the "name" field.
			params.put("name", "" + message);

			String response = commApiServer(context, "send_inquiry_message", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("result");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	/**
	 * This posts multipart straight to main.php with the API name in the "api" field, instead of
	 * going through commApiServer. attach must not be null; only its non-null files are attached.
	 */
	public static ApiResult sendMessage		(Context context, int messageType, int groupSn, String groupName, int toUsn, String messageTitle, String message, AttachmentInfo attach) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			String url = ServerConfig.serverUrl + "/main.php";

			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> files = new HashMap<String, String>();

			String applyYmd = "";
			int iLoopCnt = 0;
			String strToUsn = "";

			if(attach.thumbFile != null) {
				files.put("attach_thumb", attach.thumbFile.getAbsolutePath());
			}
			if(attach.originFile != null) {
				files.put("attach_origin", attach.originFile.getAbsolutePath());
			}

			// Type 18001 goes to every group member except the current user whose Status is "C".
			// Any other type is sent as 10001 to toUsn alone.
			if(messageType == 18001) {
				// A null group or member list throws here, and the catch reports failure before
				// anything is sent.
				FamilyGroup groupInfo = getGroupInfo(groupSn);

				for(int i = 0 ; i < groupInfo.memberList.size() ; i++)
				{
					if(groupInfo.memberList.get(i).Usn != UserSession.getUsn(context))
					{
						if(groupInfo.memberList.get(i).Status.equals("C")) {
							if(iLoopCnt == 0) {
								strToUsn += groupInfo.memberList.get(i).Usn;
							}
							else {
								// The first match is written as is and each later one is
								// prepended, so members 3, 5 and 7 give "7, 5, 3".
								strToUsn = groupInfo.memberList.get(i).Usn + ", " + strToUsn;
							}
							iLoopCnt++;
						}
					}
				}
			}
			else {
				messageType = 10001;
				strToUsn = "" + toUsn;
			}

			// This yields a 14-digit local timestamp string, e.g. "20000101120000" for noon.
			applyYmd = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

			params.put("api", "message_send");
			params.put("message_type", "" + messageType);
			params.put("group_sn", "" + groupSn);
			params.put("group_name", groupName);
			params.put("usn", "" + UserSession.getUsn(context));
			params.put("name", "" + UserSession.getName(context));
			params.put("to_usn", strToUsn);
			params.put("message", message);
			params.put("reg_date", applyYmd);

			// The timeout argument is 20000.
			String response = postMultipart(context, url, 20000, params, files);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				// The local row stores toUsn and the message type after any override, not the
				// recipient list sent to the server. If the insert throws, the result reports
				// failure even though the server already accepted the message.
				if(json.getString("result").equals("OK")) {
					// 로컬에 보낸 메시지 저장 (작은따옴표는 ′ 로 치환)
					DatabaseHelper.getInstance(context).getWritableDatabase()
							.execSQL("INSERT INTO message VALUES (null, " + groupSn + ", " + UserSession.getUsn(context) + ", " + toUsn
							+ ", " + messageType + ", 20001, '', '', ?, " + new Date().getTime()
							+ " , 0, 0 )", new Object[] { message.replace("'", "\u2032") });
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			// Only Message is set on failure, to e.toString(), and Code stays unset.
			apiResult.Message = e.toString();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult sendRequestLostDevice(Context context, String message) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			// The sender's usn and name come from the session, not from the caller.
			params.put("usn", "" + UserSession.getUsn(context));
			params.put("name", "" + UserSession.getName(context));
			params.put("message", "" + message);

			String response = commApiServer(context, "send_request_lost_device", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
		}        	    	        	
		return apiResult;
	}

	public static ApiResult sendSOSMessage(Context context, int beaconSn, String beaconType) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			// If no location snapshot is available, this throws and no SOS request is sent.
			LocationItem locationSnapshot = getMyLocation(context, UserSession.getUsn(context));
			// The timestamp in the plaintext is the current time, not the time stored with the
			// location snapshot.
			String crypStr = Crypto.encrypt("CHANGE_ME_CRYPTO_KEY", locationSnapshot.latitude + "/" + locationSnapshot.longitude + "/" + new Date().getTime());

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("beacon_sn", "" + beaconSn);
			params.put("beacon_type", "" + beaconType);
			params.put("location_crypto", "" + crypStr);

			String response = commApiServer(context, "send_sos_message", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("result");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult sendSocialComplete(Context context, int socialSn, String message) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("social_sn", "" + socialSn);
			params.put("message", "" + message);

			String response = commApiServer(context, "set_social_complete", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
		}        	    	        	

		return apiResult;
	}

	public static ApiResult sendSocialReply(Context context, int usn, int socialSn, int replySn, String type, String message) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + usn);
			params.put("social_sn", "" + socialSn);
			params.put("reply_sn", "" + replySn);
			params.put("type", "" + type);
			params.put("message", "" + message);

			String response = commApiServer(context, "set_social_reply", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {

					apiResult.IsOk = true;
					// CodeSn is set only on OK. A missing reply_sn throws and turns the result
					// into FAIL.
					apiResult.CodeSn = json.getInt("reply_sn");

				}
				else {
					apiResult.IsOk = false;
				}

				apiResult.Code = json.getString("code");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
		}        	    	        	

		return apiResult;
	}

	/**
	 * The result holds only SHOP_NORMAL entries, in input order, and a null or empty arrList gives
	 * an empty list. This method has no try block, so a null category throws to the caller.
	 */
	public static ArrayList<InventoryItem> setAddDescItemInfo(Context context, ArrayList<InventoryItem> arrList) 
	{
		ArrayList<InventoryItem> resultList = new ArrayList<InventoryItem>();

		int iGroupCount = 0;

		if(arrList != null && arrList.size() > 0) {
			for(int i = 0 ; i < arrList.size() ; i++)
			{
				if(arrList.get(i).goodsType.equals("SHOP_NORMAL")) {
					InventoryItem category = new InventoryItem();
					// The new InventoryItem is replaced by the input element itself, so the name
					// and description edits below change the objects in arrList too.
					category = arrList.get(i);
					if(arrList.get(i).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM) {
						// The nth add item, counting from 0, is paired with
						// getGroupSn(DEFAULT_FAMILY_SIZE + n).
						int groupSn = getGroupSn(ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE + iGroupCount);

						// A groupSn of 0 or less keeps the item's own text, but the counter still
						// advances, so later add items keep their slot positions.
						if(groupSn > 0) {
							FamilyGroup groupInfo = getGroupInfo(groupSn);
							category.itemName = groupInfo.groupName;
							category.itemDesc = groupInfo.description;
						}

						iGroupCount++;
					}
					resultList.add(category);
				}
			}
		}
		return resultList;
	}

	public static void setArrChatting(Context context, ArrayList<ChatMessage2> arrChatting) 
	{
		chattingList = arrChatting;
	}

	public static void setArrNotice(Context context, ArrayList<NoticeItem> arrNotice) 
	{
		ServerApi.noticeList = arrNotice;
	}

	public static ApiResult setBuyExpandLocationHistoryItem(Context context, String purchaseType, int productSn, int productPrice, String billingId, int groupSn, int groupUsn) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			// The wire names differ from the parameter names: productSn goes to buy_sn,
			// productPrice to buy_count, purchaseType to action and billingId to auto_rebuy.
			params.put("usn", "" + UserSession.getUsn(context));
			params.put("buy_sn", "" + productSn);
			params.put("buy_count", "" + productPrice);
			params.put("action", "" + purchaseType);
			params.put("auto_rebuy", "" + billingId);
			params.put("group_sn", "" + groupSn);
			params.put("group_usn", "" + groupUsn);

			String response = commApiServer(context, "set_buy_expand_location_history_item", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult setBuyGeofenceItem(Context context, int goodsSn, String purchaseType,  int productSn, int productPrice, String billingId, int groupSn, int groupUsn, String geofenceName) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + UserSession.getUsn(context));
			params.put("goods_sn", "" + goodsSn);
			params.put("buy_sn", "" + productSn);
			params.put("buy_count", "" + productPrice);
			params.put("action", "" + purchaseType);
			params.put("auto_rebuy", "" + billingId);
			params.put("group_sn", "" + groupSn);
			params.put("group_usn", "" + groupUsn);
			// The geofence name is sent in the "message" field.
			params.put("message", "" + geofenceName);

			String response = commApiServer(context, "set_buy_geofence_item", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	/**
	 * billingInfo and itemInfo must not be null; otherwise the catch returns FAIL and nothing is
	 * sent. signatureStr is sent as charge_type and signature as charge_status.
	 */
	public static ApiResult setBuyGperSubscriptionItem(Context context, String productId, String transactionId, String certKey, String purchaseToken, BillingInfo billingInfo, PurchaseRequest itemInfo, String signatureStr, String signature) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + UserSession.getUsn(context));
			params.put("product_id", "" + productId);
			params.put("order_id", "" + transactionId);
			params.put("cert_key", "" + certKey);
			params.put("purchase_token", "" + purchaseToken);

			params.put("billing_id", "" + billingInfo.billingId);
			params.put("goods_sn", "" + itemInfo.goodsSn);
			params.put("group_sn", "" + itemInfo.groupSn);
			params.put("group_usn", "" + itemInfo.groupUsn);
			params.put("payment", "" + billingInfo.payment);

			params.put("charge_type", "" + signatureStr);
			params.put("charge_status", "" + signature);

			String response = commApiServer(context, "set_buy_gper_subscription_item2", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					// Unlike the other purchase calls, subscription and ticket purchases also call
					// setDeviceLostInfo after the group reset.
					UserSession.setDeviceLostInfo(context);
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult setBuyGperTicketItem(Context context, int goodsSn, String purchaseType, int productSn, int productPrice, String billingId, int groupSn, int groupUsn, String detailValue) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + UserSession.getUsn(context));
			params.put("goods_sn", "" + goodsSn);
			params.put("buy_sn", "" + productSn);
			params.put("buy_count", "" + productPrice);
			params.put("action", "" + purchaseType);
			params.put("auto_rebuy", "" + billingId);
			params.put("group_sn", "" + groupSn);
			params.put("group_usn", "" + groupUsn);
			// detailValue is sent in the "message" field.
			params.put("message", "" + detailValue);

			String response = commApiServer(context, "set_buy_gper_ticket_item", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					UserSession.setDeviceLostInfo(context);
					apiResult.IsOk = true;
				}
				else {
					apiResult.IsOk = false;
				}
				apiResult.Code = json.getString("code");
				apiResult.Message = json.getString("message");
			}
		} 
		catch (Exception e) 
		{
			apiResult.IsOk = false;
			apiResult.Code = "FAIL";
			apiResult.Message = e.getMessage();
		}        	    	        	

		return apiResult;
	}

	public static ApiResult setBuyGroupAddItem(Context context, String goodsId, int goodsSn, int buyCount, String autoRebuy) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			// Concatenating with "" turns a null argument into the text "null", so every parameter
			// below is always sent and never left out.
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");

			String json = commApiServer(context, "set_buy_group_add_item", urlParams);

			// Only a non-empty reply other than the literal "ERROR" is parsed. Otherwise IsOk,
			// Code and Message are left as new ApiResult() set them, and no session refresh
			// happens.
			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				// A missing result, code or message key makes getString throw JSONException, and
				// the catch then reports Code "FAIL" with the exception text. If only code or
				// message is missing, the session refresh and group reload below have already run
				// by then.
				if (response.getString("result").equals("OK")) {
					// The session and the cached family group are reloaded only on OK, so a
					// refused purchase leaves local state as it was.
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyHeartAddItem(Context context, String billingId, String productId, String order_id, String certKey, String purchaseToken, int amount, String payment, String chargeType, String status) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("billing_id", billingId + "");
			urlParams.put("product_id", productId + "");
			urlParams.put("order_id", order_id + "");
			urlParams.put("cert_key", certKey + "");
			urlParams.put("purchase_token", purchaseToken + "");
			urlParams.put("amount", amount + "");
			urlParams.put("payment", payment + "");
			urlParams.put("charge_type", chargeType + "");
			urlParams.put("charge_status", status + "");

			String json = commApiServer(context, "send_charge_heart_one", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					result.IsOk = true;
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * Sends groupSn under goods_sn and actionSn/actionUsn under group_sn/group_usn. On OK it also
	 * refreshes the device-lost info, which the plain item purchases do not.
	 */
	public static ApiResult setBuyLocationFakeDetectItem(Context context, int groupSn, String goodsId, int goodsSn, int buyCount, String autoRebuy, int actionSn, int actionUsn) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("goods_sn", groupSn + "");
			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");
			urlParams.put("group_sn", actionSn + "");
			urlParams.put("group_usn", actionUsn + "");
			String json = commApiServer(context, "set_buy_location_fake_detect_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					UserSession.setDeviceLostInfo(context);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyLocationNotifyItem(Context context, String goodsId, int goodsSn, int buyCount, String autoRebuy, int actionSn, int actionUsn, String timeStart, String timeEnd, String interval, String weekday) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");
			urlParams.put("group_sn", actionSn + "");
			urlParams.put("group_usn", actionUsn + "");

			urlParams.put("time_start", timeStart + "");
			urlParams.put("time_end", timeEnd + "");
			urlParams.put("interval", interval + "");
			urlParams.put("weekday", weekday + "");

			String json = commApiServer(context, "set_buy_location_notify_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyLocationSaveItem(Context context, int groupSn, String goodsId, int goodsSn, int buyCount, String autoRebuy) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("goods_sn", groupSn + "");

			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");

			String json = commApiServer(context, "set_buy_location_save_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyMemberAddItem(Context context, String goodsId, int goodsSn, int groupSn, int buyCount, String autoRebuy, String ext) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("group_sn", groupSn + "");

			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");
			urlParams.put("message", ext + "");

			String json = commApiServer(context, "set_buy_member_add_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyPackageItem(Context context, String goodsInfo) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("item_buy_info", goodsInfo + "");

			String json = commApiServer(context, "set_buy_package_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyProtectDeviceLostItem(Context context, String goodsId, int goodsSn, int buyCount, String autoRebuy, int actionSn, int actionUsn, String ext) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");
			urlParams.put("group_sn", actionSn + "");
			urlParams.put("group_usn", actionUsn + "");
			urlParams.put("message", ext + "");

			String json = commApiServer(context, "set_buy_protect_device_lost_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {

					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					UserSession.setDeviceLostInfo(context);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * billingData and goodsData are dereferenced while the request is built. A null for either
	 * throws NullPointerException, which the catch turns into a FAIL result before anything is
	 * sent.
	 */
	public static ApiResult setBuyProvisionSubscriptionItem(Context context, String productId, String order_id, String certKey, String purchaseToken, BillingInfo billingData, PurchaseRequest goodsData, String chargeType, String status) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("product_id", productId + "");
			urlParams.put("order_id", order_id + "");
			urlParams.put("cert_key", certKey + "");
			urlParams.put("purchase_token", purchaseToken + "");
			urlParams.put("billing_id", billingData.billingId + "");
			urlParams.put("goods_sn", goodsData.goodsSn + "");
			urlParams.put("group_sn", goodsData.groupSn + "");
			urlParams.put("group_usn", goodsData.groupUsn + "");
			urlParams.put("payment", billingData.payment + "");
			urlParams.put("charge_type", chargeType + "");
			urlParams.put("charge_status", status + "");

			String json = commApiServer(context, "set_buy_provision_subscription_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					UserSession.setDeviceLostInfo(context);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyRealtimeLocationItem(Context context, String goodsId, int goodsSn, int buyCount, String autoRebuy, int actionSn, int actionUsn, String isRealtime, String autoTime, String weekday, String timeStart, String timeEnd) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");
			urlParams.put("group_sn", actionSn + "");
			urlParams.put("group_usn", actionUsn + "");

			urlParams.put("is_realtime", isRealtime + "");
			urlParams.put("auto_time", autoTime + "");
			urlParams.put("weekday", weekday + "");
			urlParams.put("time_start", timeStart + "");
			urlParams.put("time_end", timeEnd + "");

			String json = commApiServer(context, "set_buy_realtime_location_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setBuyRemoveAdItem(Context context, int groupSn, String goodsId, int goodsSn, int buyCount, String autoRebuy) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("goods_sn", groupSn + "");

			urlParams.put("buy_sn", goodsSn + "");
			urlParams.put("buy_count", buyCount + "");
			urlParams.put("action", goodsId + "");
			urlParams.put("auto_rebuy", autoRebuy + "");

			String json = commApiServer(context, "set_buy_remove_ad_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * Sends the usn passed in rather than the session's. On OK it refreshes the session with ""
	 * instead of "UPDATE".
	 */
	public static ApiResult setCatchLocMemberAgree(Context context, int partnerSn, int usn, String status) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("partner_sn", partnerSn + "");
			urlParams.put("usn", usn + "");
			urlParams.put("action", status + "");

			String json = commApiServer(context, "set_catchloc_member_agree", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					result.IsOk = true;
					UserSession.RefreshSession(context, "");
					// Runs only on OK, after the session refresh.
					AppUtil.setCatchLocMemberRequest(context, "");
				} else {
					result.IsOk = false;
				}
				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	public static ApiResult setEventHeartAdd(Context context, String type) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("event_type", type + "");
			String json = commApiServer(context, "send_event_heart", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					// Only the session is refreshed here; the family group cache is not reloaded.
					UserSession.RefreshSession(context, "UPDATE");
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * The int group is sent under the usn key. Only message is read from the reply, so Code stays
	 * as new ApiResult() set it unless an exception occurs.
	 */
	public static ApiResult setEventItem(Context context, String type, int group, String params) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("event_id", type + "");
			urlParams.put("usn", group + "");
			urlParams.put("ext_param", params + "");
			String json = commApiServer(context, "set_event_item", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * Keeps the caller's list object, not a copy, so later changes the caller makes to it show
	 * here too. setFamilyGroupInvite and setGeofenceList store their lists the same way.
	 */
	public static void setFamilyFunctionList(Context context, ArrayList<InventoryItem> list) {
		familyFunctionList = list;
	}

	public static void setFamilyGroupInvite(Context context, ArrayList<MemberInfo> list) {
		familyGroupInvite = list;
	}

	/**
	 * Recomputes unread counts for every cached group. familyGroup must already hold a list; if it
	 * is still null, size() throws NullPointerException, which this method does not catch.
	 */
	public static void setFamilyGroupNewCount(Context context) {
		if (familyGroup.size() > 0) {
			for (int i = 0; i < familyGroup.size(); i++) {
				// One slot more than the member count because slot 0 is reserved. Example: members
				// with Usn 5 and 9 give the array {0, 5, 9}.
				int[] members = new int[familyGroup.get(i).memberList.size() + 1];
				members[0] = 0;	// 그룹채팅방의 ID를 위해서 0번을 맨 앞자리에 넣어줍니다.
				for (int j = 1; j <= familyGroup.get(i).memberList.size(); j++) {
					members[j] = familyGroup.get(i).memberList.get(j - 1).Usn;
				}
				// Summary entries with Usn 0 carry the group's own count. Every other entry is
				// matched to a member by Usn, and entries for a Usn that is not in the group are
				// ignored.
				ArrayList<MessageSummary> summary = getNewMessageCount(context, 0, familyGroup.get(i).groupSn, members);
				for (int j = 0; j < familyGroup.get(i).memberList.size(); j++) {
					// The group count is reset to 0 and then taken from any Usn 0 entry. A member
					// with no matching entry keeps its previous NewMessage. With no members this
					// loop never runs, so the group's NewMessage keeps its previous value too.
					familyGroup.get(i).newMessage = 0;
					for (int k = 0; k < summary.size(); k++) {
						if (summary.get(k).Usn == 0) {
							familyGroup.get(i).newMessage = summary.get(k).Count;
						} else {
							if (familyGroup.get(i).memberList.get(j).Usn == summary.get(k).Usn) {
								familyGroup.get(i).memberList.get(j).NewMessage = summary.get(k).Count;
							}
						}
					}
				}
			}
		}
	}

	public static ApiResult setFamilyName(Context context, int groupSn, int usn, String name, String groupName, String groupNamePrev) {
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("group_sn", groupSn + "");
			urlParams.put("usn", usn + "");
			urlParams.put("name", name + "");
			urlParams.put("group_name", groupName + "");
			urlParams.put("group_name_prev", groupNamePrev + "");
			urlParams.put("action_usn", UserSession.getUsn(context) + "");

			String json = commApiServer(context, "set_group_name", urlParams);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
					// notify the group about the new name
					PushMessage pushBody = new PushMessage();
					// Sent only after the server accepted the rename and the group was reloaded;
					// only type is set on the message.
					pushBody.messageType = 12001;
					AppUtil.sendBroadcastMessage(context, pushBody);
				} else {
					result.IsOk = false;
				}

				// Only message is read from this reply; Code is set only in the catch.
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

	/**
	 * Calls api.php directly with the session key instead of going through commApiServer, and logs
	 * the raw reply.
	 */
	public static ApiResult setFirmwareVersionInfo(Context context, int sn, String type, String version) {
		ApiResult result = new ApiResult();

		try {
			String url = ServerConfig.baseUrl + "/api.php";
			HashMap<String, String> urlParams = new HashMap<>();

			urlParams.put("session", UserSession.getSessionKey(context));
			urlParams.put("api", "set_firmware_version_info");
			urlParams.put("ble_sn", sn + "");
			// type and version are put without + "", so a null stays null in the map rather than
			// becoming "null".
			urlParams.put("ble_type", type);
			urlParams.put("version", version);
			// 20 * 1000 = 20000 is passed as the timeout argument.
			String json = postHttpPlain(url, 20 * 1000, urlParams);
			AppUtil.setLog("setFirmwareVersionInfo : " + json);

			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
			// The error is logged as well as returned in Message.
			AppUtil.setLog("setFirmwareVersionInfo Error : " + E.getMessage());
		}

		return result;
	}

	public static void setGeofenceList(Context context, ArrayList<Geofence> list) {
		geofenceList = list;
	}

	/**
	 * isCheckIn and isCheckOut are sent as "Y" or "N".
	 */
	public static ApiResult setGeofenceSetting(Context context, int sn, int groupSn, int groupUsn, String name, int radius, boolean isCheckIn, boolean isCheckOut, double latitude, double longitude) {
		ApiResult result = new ApiResult();

		try {
			String checkIn = "N";
			String checkOut = "N";
			if (isCheckIn) {
				checkIn = "Y";
			}
			if (isCheckOut) {
				checkOut = "Y";
			}

			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("usn", UserSession.getUsn(context) + "");
			urlParams.put("geofence_sn", sn + "");
			urlParams.put("group_sn", groupSn + "");
			urlParams.put("group_usn", groupUsn + "");
			urlParams.put("geofence_name", name + "");
			urlParams.put("geofence_radius", radius + "");
			urlParams.put("geofence_check_in", checkIn + "");
			urlParams.put("geofence_check_out", checkOut + "");
			// Doubles are sent in Double.toString form: 37.5 becomes "37.5", but a value below
			// 0.001 in magnitude, such as 0.0001, becomes "1.0E-4".
			urlParams.put("geofence_latitude", latitude + "");
			urlParams.put("geofence_longitude", longitude + "");

			String json = commApiServer(context, "set_geofence_setting", urlParams);
			if (json != null && !json.equals("") && !json.equals("ERROR")) {
				JSONObject response = new JSONObject(json);

				if (response.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = response.getString("code");
				result.Message = response.getString("message");
			}
		} catch (Exception E) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = E.getMessage();
		}

		return result;
	}

    /**
     * Process-wide caches shared by every caller. Each setter replaces the reference and does not
     * merge.
     */
    private static ArrayList<MemberInfo> memberInfoList;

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
                    if(entry.getValue().lastSeen > now - (1000L * 5L * 60L)) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("BeaconSn", entry.getValue().beaconSn);
                        jsonObj.put("Type", entry.getValue().type);
                        jsonObj.put("Battery", entry.getValue().gage);
                        jsonObj.put("IsSOS", 0);
                        // Averages over the samples collected since the last send. A sampleCount
                        // of zero makes this throw, through integer division by zero or a
                        // non-finite value rejected by JSONObject, and the catch below then fails
                        // the whole send.
                        jsonObj.put("Rssi", entry.getValue().rssiSum / entry.getValue().scanCount);
                        jsonObj.put("Power", entry.getValue().powerSum / entry.getValue().scanCount);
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
                    if(entry.getValue().lastSeen > now - (1000L * 5L * 60L)) {
                        Location beaconLocation = AppUtil.getBleGperLocation(entry.getValue().macAddress);

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("BeaconSn", entry.getValue().beaconSn);
                        jsonObj.put("Type", entry.getValue().type);
                        jsonObj.put("Battery", entry.getValue().gage);
                        jsonObj.put("IsSOS", 0);
                        jsonObj.put("Rssi", entry.getValue().rssiSum / entry.getValue().scanCount);
                        jsonObj.put("Power", entry.getValue().powerSum / entry.getValue().scanCount);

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
                                    beaconLocation.getLatitude() + "/" + beaconLocation.getLongitude() + "/" + entry.getValue().lastSeen);

                            jsonObj.put("Accuracy", beaconLocation.getAccuracy());
                            jsonObj.put("Provider", beaconLocation.getProvider());
                            jsonObj.put("LocationCrypto", locStr);
                            jsonObj.put("LocationDate", entry.getValue().lastSeen / 1000L);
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
                    AppUtil.sendBroadcastMessage(context, pushMessage);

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
        memberSettings = settings;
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
                    syncState.usn = groupUsn;
                    syncState.groupSn = groupSn;
                    // The server has already accepted the change and the session is refreshed. A
                    // non-numeric interval, weekday or time string throws here, so the local sync
                    // setting is not updated and FAIL is returned.
                    syncState.interval = Integer.parseInt(interval);
                    syncState.weekday = Integer.parseInt(weekday);
                    syncState.start = Integer.parseInt(timeStart);
                    syncState.end = Integer.parseInt(timeEnd);
                    // Anything other than exactly "Y" disables the setting. A null isEnable throws
                    // into the catch.
                    if(isEnable.equals("Y")) { syncState.isEnable = true; }
                    else { syncState.isEnable = false; }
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

	// 기기 등록 및 업데이트
	public static ApiResult updateDevice(
				Context context,
				String reg_id,
				String telecom_code,
				String usn )
	{
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", reg_id));
			params.put("email", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", telecom_code));
			params.put("usn", usn); 	// user sequence no

			String response = commApiServer(context, "update_member_device", params);

			if( (response!=null) && (!response.equals("")) && (!response.equals("ERROR")) ) {
				// IsOk tells the caller whether the server took the id
				result.IsOk = new JSONObject(response).getString("result").equals("OK");
			}

		} catch (Exception e) {
			AppUtil.setLog("e : "+ e.getMessage()); // Server Error
		}

		return result;
	}

	// 그룹 현황 설정
	public static void setMyFamilyGroup(Context context, ArrayList<FamilyGroup> groupList, ArrayList<MemberInfo> memberList) {
		ArrayList<FamilyGroup> result	= groupList;
		ArrayList<MemberInfo> members	= memberList;
		
		if(result==null || result.size()==0) {
			// An empty or null list is treated the same as none, so the groups are fetched again
			// for the current user.
			result		= getGroupList(context, UserSession.getUsn(context));
		}
		
		// 그룹 초기화(그룹/요청)
		familyGroup			= new ArrayList<FamilyGroup>();
		familyGroupRequests	= new ArrayList<FamilyGroup>();
		familyGroupInvite				= null;

		// Serial numbers of all groups, joined with "/": groups 12, 15 and 20 give "12/15/20".
		// Request groups are included.
		String groupSns		= "";

		// 상태가 "R"인 그룹은 요청 목록으로 분리
		for (int a=0; a<result.size(); a++) {
			if (result.get(a).status.equals("R")) {
				familyGroupRequests.add(result.get(a));
			} else {
				familyGroup.add(result.get(a));
			}

			if(a==0) groupSns = result.get(a).groupSn+"";
			else groupSns += "/"+ result.get(a).groupSn;
		}

		// 그룹에 속한 멤버 현황(그룹/요청)
		if(familyGroup.size()>0) {
			if(members==null) {
				members = getDeviceListInfo(context, getFamilyInfo(context, groupSns));
			}

			for (int a=0; a<members.size(); a++) {
				for (int z=0; z<familyGroup.size(); z++) {
					if(members.get(a).GroupSn==familyGroup.get(z).groupSn) {
						MemberInfo memberItem	= new MemberInfo();
						// This assignment replaces the new instance, so the object taken from
						// members is the one that is changed and added to the group.
						memberItem				= members.get(a);

						// Only members with Mode above 1 get their last location filled here. With
						// no stored location, the fields are zeroed instead of left stale.
						if(memberItem.Mode>1) {
							LocationItem locationItem = ServerApi.getMyLocation(context, memberItem.Usn);

							if(locationItem==null) {
								memberItem.LastLatitude			= 0;
								memberItem.LastLongitude		= 0;
								memberItem.LastLocationInDate	= 0;
								memberItem.LastLocationOutDate	= 0;
							} else {
								memberItem.LastLatitude			= locationItem.latitude;
								memberItem.LastLongitude		= locationItem.longitude;
								memberItem.LastLocationInDate	= locationItem.inDate;
								memberItem.LastLocationOutDate	= locationItem.outDate;
							}
						}
						familyGroup.get(z).memberList.add(memberItem);
					}
				} // for (int z=0; z<familyGroup.size(); z++) {
			} // for (int a=0; a<members.size(); a++) {

			for (int a=0; a<members.size(); a++) {
				for (int z=0; z<familyGroupRequests.size(); z++) {
					if(members.get(a).GroupSn==familyGroupRequests.get(z).groupSn) {
						MemberInfo memberItem	= new MemberInfo();
						memberItem				= members.get(a);
						familyGroupRequests.get(z).memberList.add(memberItem);
					}
				} // for (int z=0; z<familyGroupRequests.size(); z++) {
			} // for (int a=0; a<members.size(); a++) {
			
			ArrayList<ServerRecord> record = new ArrayList<ServerRecord>();
			ArrayList<InventoryItem> inventoryInfo = UserSession.getInventoryInfo(context);

			// 유료 그룹/맴버 정보
			int FamilyAddCount = 0;
			// FUNC_FAMY_ADD purchases are collected from the end of the inventory list backwards,
			// and paid groups take them in that order.
			for(int j=inventoryInfo.size()-1; j>=0; j--) {
				if(inventoryInfo.get(j).itemName.equals("FUNC_FAMY_ADD")) {
					ServerRecord serverRecord	= new ServerRecord();
					serverRecord.count			= inventoryInfo.get(j).bsn;
					serverRecord.buyCount		= inventoryInfo.get(j).buyCount;
					record.add(serverRecord);
					FamilyAddCount++;
				}
			}

			int a = 0;
			for(int i=0; i<familyGroup.size(); i++) {
				// The first DEFAULT_FAMILY_SIZE groups are free (BuyCount -1). Later groups take
				// purchase records in turn. With a size of 2 and four groups, group 2 gets record
				// 0 and group 3 gets record 1. If there are fewer records than paid groups, the
				// remaining groups keep their BuyCount, but the index still advances.
				if(i<ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE) {
					familyGroup.get(i).buyCount	= -1;	// 무료 그룹
				} else {
					if(record.size()>a) {
						familyGroup.get(i).buyCount = record.get(a).buyCount;
						familyGroup.get(i).buySn = record.get(a).count;
					}
					a++;
				}
				
				// 새 메세지 확인
				int iCount = familyGroup.get(i).memberList.size()+1;
				// Slot 0 holds usn 0, which requests the group total. The rest hold member usns,
				// so three members give [0, u1, u2, u3].
				int[] Usns = new int[iCount];
				Usns[0] = 0;
				for(int j=1; j<iCount; j++) {
					Usns[j] = familyGroup.get(i).memberList.get(j-1).Usn;
				}
				ArrayList<MessageSummary> count = getNewMessageCount(context, 0, familyGroup.get(i).groupSn, Usns);
				int iPosition = 1;
				// The group total is set inside the member loop, so a group with no members never
				// gets its NewMessage set here.
				for(int j=0; j<familyGroup.get(i).memberList.size(); j++) {
					for(int k=0; k<count.size(); k++) {
						if(count.get(k).Usn==0) {
							familyGroup.get(i).newMessage = count.get(k).Count;	// 멤버 0은 그룹 총계
						} else {
							if(familyGroup.get(i).memberList.get(j).Usn==count.get(k).Usn) {
								familyGroup.get(i).memberList.get(j).NewMessage = count.get(k).Count;
							}
						}
					}

					// 멤버 표시 순서 (본인은 0)
					if(familyGroup.get(i).memberList.get(j).Usn==UserSession.getUsn(context)) familyGroup.get(i).memberList.get(j).MarkerIndex = 0;
					else {
						// The current user always gets marker 0, and other members are numbered 1,
						// 2, 3… in list order.
						familyGroup.get(i).memberList.get(j).MarkerIndex = iPosition;
						iPosition++;
					}

					// The current user gets the maximum history range, while other members get the
					// default and minimum values from ServerConfig.
					if(familyGroup.get(i).memberList.get(j).Usn==UserSession.getUsn(context)) {
						familyGroup.get(i).memberList.get(j).LocationDays			= 0;
						familyGroup.get(i).memberList.get(j).LocationHistoryDays		= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MAX;
					} else {
						familyGroup.get(i).memberList.get(j).LocationDays			= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_DEFAULT;
						familyGroup.get(i).memberList.get(j).LocationHistoryDays		= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MIN;
					}
				}
			}
		}

		// Both activities share this same list instance, so later changes to familyGroup are
		// visible in both.
		MainActivity.familyGroups = familyGroup;
		HomeActivity.familyGroups = familyGroup;
		
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// The request time is stored even when no regular group was found.
		editor.putLong("LAST_REQUEST_MEMBER_INFO", (new Date()).getTime());
		editor.commit();
	}

	public static void setMyFamilyLocationLocal(Context context, int group_sn) {
		// Requires setMyFamilyGroup to have run first, because familyGroup is only created there.
		// Unlike that method, every member's location is refreshed here, whatever their Mode.
		for(int i=0; i<familyGroup.size(); i++) {
			if(familyGroup.get(i).groupSn==group_sn) {
				for(int j=0; j<familyGroup.get(i).memberList.size(); j++) {
					LocationItem locationItem = ServerApi.getMyLocation(context, familyGroup.get(i).memberList.get(j).Usn);

					if(locationItem==null) {
						familyGroup.get(i).memberList.get(j).LastLatitude = 0;
						familyGroup.get(i).memberList.get(j).LastLongitude = 0;
						familyGroup.get(i).memberList.get(j).LastLocationInDate = 0;
						familyGroup.get(i).memberList.get(j).LastLocationOutDate = 0;
					} else {
						familyGroup.get(i).memberList.get(j).LastLatitude = locationItem.latitude;
						familyGroup.get(i).memberList.get(j).LastLongitude = locationItem.longitude;
						familyGroup.get(i).memberList.get(j).LastLocationInDate = locationItem.inDate;
						familyGroup.get(i).memberList.get(j).LastLocationOutDate = locationItem.outDate;
					}
				}
				
				// Only the first group with a matching serial number is updated.
				break;
			}
		}
		
	}

	// 구매정보 설정
	public static FamilySettings setMyItemInfo(ArrayList<InventoryItem> inventoryList) {
		FamilySettings settings = new FamilySettings();
		
		// Both branches set the same default limits. Only ProtectDeviceLostCount depends on the
		// inventory, and it stays at its initial value for a null or empty list.
		if(inventoryList!=null && inventoryList.size()>0) {
			settings.maxGroupCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;				// 최대 그룹 수
			settings.maxMemberCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;		// 최대 멤버 수
			
			for(int a=0; a<inventoryList.size(); a++) {
				if(inventoryList.get(a).itemName.equals("FUNC_PROTECT_DEVICE_LOST")) {
					settings.protectDeviceLostCount++;
				}
			}
		} else {
			settings.maxGroupCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;				// 최대 그룹 수
			settings.maxMemberCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;		// 최대 멤버 수
		}
		
		return settings;
	}
	
	// 스토어 목록 설정
	public static void setShopList(Context context, ArrayList<GoodsItem> shopList) {
		ServerApi.shopList = shopList;
	}
	
	// 스토어 이벤트 목록 설정
	public static void setShopEventList(Context context, ArrayList<NoticeItem> shopEventList) {
		ServerApi.shopEventList = shopEventList;
	}

	// 뉴스 설정
	public static void setNewsInfo(Context context) {
		// Counters are reset before the request, so on any failure newsInfo keeps the values of a
		// fresh ServerHelper. If a key is missing partway through, only the fields read before it
		// are filled.
		newsInfo	= new ServerHelper();
		preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		int LAST_NOTICE_SEQ	= preferences.getInt("LAST_NOTICE_SEQ", 0);
		int LAST_SOCIAL_SN	= preferences.getInt("LAST_SOCIAL_SN", 0);

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("last_notice_seq", LAST_NOTICE_SEQ+"");		// 공지사항
			params.put("last_social_sn", LAST_SOCIAL_SN+"");		// 공유

			String response = commApiServer(context, "get_news_info", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);

				newsInfo.NoticeCount		= jObj.getInt("notice_cnt");			// 공지사항 새글
				newsInfo.HelpCount			= jObj.getInt("help_cnt");
				newsInfo.EventCount			= jObj.getInt("event_cnt");				// 이벤트 새글
				newsInfo.SocialCount		= jObj.getInt("social_cnt");			// 공유 새글
				newsInfo.LoginPopupCount	= jObj.getInt("login_popup_cnt");		// 공지사항 팝업
				newsInfo.LastVersion		= jObj.getInt("last_version");			// 최종 버전
				newsInfo.MinimalVersion		= jObj.getInt("minimal_version");		// 최소 버전
			}
		} catch (Exception e) {
			// 오류 무시
		}
	}
	
	// 뉴스 설정
	public static void setNewsInfo(Context context, ServerHelper news) {
		newsInfo = news;
	}
	
	// 메세지 알림 설정
	public static void setNotifyLocationSetting(Context context, SyncState setting, String mode) {
		SharedPreferences pref			= context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= pref.edit();

		ArrayList<SyncState> notifyLocations	= getNotifylocationSetting(context, false);
		JSONArray jArray						= new JSONArray();
		// The stored array is rebuilt. An entry with the same Usn and GroupSn is replaced when
		// mode is "MODIFY" and dropped for any other mode. Without a match, the setting is
		// appended whatever the mode.
		int same = 0;
		
		try {
			for(int a=0; a<notifyLocations.size(); a++) {
				JSONObject sObject = new JSONObject();
				if(notifyLocations.get(a).usn==setting.usn && notifyLocations.get(a).groupSn==setting.groupSn) {
					if(mode.equals("MODIFY")) {
						sObject.put("usn", setting.usn);
						sObject.put("group_sn", setting.groupSn);
						sObject.put("is_enable", setting.isEnable);
						sObject.put("interval", setting.interval);
						sObject.put("weekday", setting.weekday);
						sObject.put("start", setting.start);
						sObject.put("end", setting.end);
						jArray.put(sObject);
					}
					same++;
				} else {
					sObject.put("usn", notifyLocations.get(a).usn);
					sObject.put("group_sn", notifyLocations.get(a).groupSn);
					sObject.put("is_enable", notifyLocations.get(a).isEnable);
					sObject.put("interval", notifyLocations.get(a).interval);
					sObject.put("weekday", notifyLocations.get(a).weekday);
					sObject.put("start", notifyLocations.get(a).start);
					sObject.put("end", notifyLocations.get(a).end);
					jArray.put(sObject);
				}
			}
			
			if(same==0) {
				JSONObject sObject = new JSONObject();
				sObject.put("usn", setting.usn);
				sObject.put("group_sn", setting.groupSn);
				sObject.put("is_enable", setting.isEnable);
				sObject.put("interval", setting.interval);
				sObject.put("weekday", setting.weekday);
				sObject.put("start", setting.start);
				sObject.put("end", setting.end);
				jArray.put(sObject);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a JSONException interrupts the loop, only the entries built so far are saved.
		editor.putString("SETTING_NOTIFY_LOCATION", jArray.toString());
		editor.commit(); // 자동 적용
	}

	// 실시간 위치 설정
	public static ApiResult setModifyRealtimeLocationItem(
			Context context,
			int buy_sn,
			int group_sn,
			String is_use,
			String auto_time,
			String weekday,
			String time_start,
			String time_end,
			String custom_time_start,
			String custom_time_end )
	{
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", UserSession.getUsn(context)+"");		// 유저 UniqueNumber
			params.put("group_usn", group_sn+""); 			// 그룹 UniqueNumber
			params.put("buy_sn", buy_sn+""); 					// 구매 UniqueNumber
			params.put("auto_time", auto_time+"");
			params.put("weekday", weekday+"");
			params.put("time_start", time_start+"");
			params.put("time_end", time_end+"");
			params.put("custom_time_start", custom_time_start+"");
			params.put("custom_time_end", custom_time_end+"");
			params.put("is_realtime", is_use+"");

			String response = commApiServer(context, "set_modify_realtime_location_item", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);
				String sRet = jObj.getString("result"); 
				// On success, the session and then the family groups are reloaded from the server,
				// so cached members reflect the new realtime setting.
				if(sRet.equals("OK")) {
					// update session
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				// A missing "code" or "message" throws into the catch, which sets IsOk to false
				// even after an "OK" result. With an empty or "ERROR" response, the default
				// ApiResult is returned.
				result.Code = jObj.getString("code");
				result.Message = jObj.getString("message");				
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}
		
		return result;
	}
	
	// SOS 수신번호 설정
	public static ApiResult setSOSPhoneNumber(Context context, int usn, String rx_phone) {
		ApiResult result = new ApiResult();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", usn+"");		// 유저 UniqueNumber
			// The phone number is sent encrypted. The session is refreshed only after an "OK"
			// result.
			params.put("phone", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", rx_phone)); 			// 수신 전화번호

			String response = commApiServer(context, "set_sos_phone2", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);
				String sRet = jObj.getString("result"); 
				if(sRet.equals("OK")) {
					// update session
					UserSession.RefreshSession(context, "UPDATE");
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Code = jObj.getString("code");
				result.Message = jObj.getString("message");				
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}

		return result;
	}
	
	// 위치 알림 메세지 등록(Local DB)
	public static ApiResult setNotifyLocation(
			Context context,
			int GroupSn,
			int ReceiverUsn
	) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ApiResult result = new ApiResult();
		
		MemberInfo memberItem	= getMemberInfo(context, GroupSn, ReceiverUsn);
		Date nowDate = new Date();		
		
		if(memberItem!=null && memberItem.Usn>0) {
			String message, status;
			String address = GeoUtil.getGeoCodeAddress(context, memberItem.LastLatitude, memberItem.LastLongitude, false);
			
			if (memberItem.Mode>1) {
				message = context.getString(R.string.famy_string_0185, AppUtil.setDateToDisp(context, nowDate.getTime(), 5));
				message = message +"\n"+ context.getString(R.string.item_shop_110);
				status = "X";
			} else if(memberItem.LastLocationOutDate>(nowDate.getTime()-1800000) && memberItem.LocationStatus && memberItem.DeviceStatus) {
				message = context.getString(R.string.famy_string_0185, AppUtil.setDateToDisp(context, nowDate.getTime(), 5));
				message = message +"\n"+ context.getString(R.string.item_shop_109, address);
				status = "C";
			} else {
				message = context.getString(R.string.famy_string_0185, AppUtil.setDateToDisp(context, nowDate.getTime(), 5));
				message = message +"\n"+ context.getString(R.string.item_shop_111, memberItem.Name);
				status = "N";
			}

			JSONObject jObj = new JSONObject();
			try {
				jObj.put("group_sn", GroupSn);
				jObj.put("name", memberItem.Name);
				jObj.put("img_name", memberItem.ImgName);
				jObj.put("path", memberItem.Path);
				jObj.put("mode", memberItem.Mode);
				jObj.put("accuracy", memberItem.LastAccuracy);
				jObj.put("latitude", memberItem.LastLatitude);
				jObj.put("longitude", memberItem.LastLongitude);
				jObj.put("address", address);
				jObj.put("message", message);
				jObj.put("status", status);
				jObj.put("location_date", nowDate.getTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// DB 등록 (작은따옴표는 \u2032 로 치환)
			db.execSQL("INSERT INTO message VALUES (null, "
					+ GroupSn + ", "
					+ ReceiverUsn + ", "
					+ ReceiverUsn + ", "
					+ "50002, 20002, 'R', '', '"
					+ jObj.toString().replace("'", "\u2032") + "', "
					+ nowDate.getTime() + " , 0, 0 )");
			
			// On success, Code carries the member's name rather than a server code.
			result.IsOk = true;
			result.Message = message;
			result.Code = memberItem.Name;			
		} else {
			result.IsOk = false;
		}
		
		return result;
	}
	
	// 새 메세지 카운트 증가(Local DB)
	public static void setNewMessageCount(Context context, int MessageType, int GroupSn, int Usn) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		String sSql = "SELECT count, last_date FROM notification"
					+" WHERE msg_type = "+ MessageType
					+" AND group_sn = "+ GroupSn
					+" AND usn = "+ Usn;
		
		Cursor mCursor = db.rawQuery(sSql, null);		
		long lNow = (new Date()).getTime();
		
		// Behaves as an upsert: the first message for a type, group and usn inserts count 1, and
		// later ones add 1 and update last_date.
		if(mCursor.moveToNext()) {
			db.execSQL("UPDATE notification SET count = count + 1, last_date = " + lNow
					+" WHERE msg_type = "+ MessageType
					+" AND group_sn = "+ GroupSn
					+" AND usn = "+ Usn);
		} else {
			db.execSQL("INSERT INTO notification VALUES ("
					+"null, "						
					+ GroupSn +", "
					+ Usn +", "
					+ MessageType +", "
					+"1, "
					+ lNow
					+")");
		}
		mCursor.close();
	}
	
	// 공유 대기 그룹(목록) 설정
	public static void setRequestFamilyGroup(Context context, ArrayList<FamilyGroup> groupList ) {
		familyGroupRequests = groupList;
	}
	
	// 마지막 요청 시간 설정
	public static void setPrevDate(Context context, long PrevDate) {
		lastRefreshTime = PrevDate;
	}
	
	// PIN 번호 재발송
	public static ApiResult setReissuePinCode(Context context, int usn) {
		ApiResult result = new ApiResult();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", usn+"");		// 유저 UniqueNumber

			String response = commApiServer(context, "set_reissue_pincode", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);
				String sRet = jObj.getString("result"); 
				if(sRet.equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Message = jObj.getString("message");	
				result.Code = jObj.getString("code");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
			result.Message = e.getMessage();
		}	
		
		return result;
	}

	public static void setSubscriptionStatus(Context context, int buy_sn) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("buy_sn", buy_sn+"");		// 구매 UniqueNumber

			commApiServer(context, "set_subscription_status", params); // POST				
		} catch (Exception e) {
			// 오류 무시
		}
	}

	// 멤버 재가입 요청
	public static ApiResult setRejoinMember(Context context, int usn, String token) {
		ApiResult result = new ApiResult();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", usn+"");
			params.put("token", token);

			String response = commApiServer(context, "set_rejoin_member3", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);
				String sRet = jObj.getString("result"); 
				if(sRet.equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				// Message is not filled on this path.
				result.Code = jObj.getString("code");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Code = "FAIL";
		}
		
		return result;
	}
	
	// 오류 보고 처리
	public static ApiResult setReportServer(Context context, int usn, String sType, String sSrc) {
		ApiResult result = new ApiResult();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", usn+"");
			params.put("type", sType+"");
			params.put("content", sSrc+"");
			
			String response = commApiServer(context, "set_report_server", params); // POST

			if((response!=null) && (!response.equals("")) && (!response.equals("ERROR"))) {
				JSONObject jObj = new JSONObject(response);
				String sRet = jObj.getString("result"); 
				
				if(sRet.equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Message = e.getMessage();
		}
		
		return result;
	}

	// 위치 종료 시간 및 정확도 갱신(Local DB)
	public static void updateMemberLocation(
			Context context,
			float accuracy,
			int groupSn,
			int usn,
			double latitude,
			double longitude,
			long inDate,
			long outDate,
			long regDate,
			String poiInfo )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// A row is matched only by usn and exact in_date. If none matches, nothing changes.
		Cursor mCursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn
				+ " AND in_date = " + inDate
				+ " ORDER BY in_date DESC LIMIT 1 ", null);
		int idIndex = mCursor.getColumnIndex("_id");
		
		if(mCursor.moveToNext()) {
			db.execSQL("UPDATE location SET out_date = " + outDate
					+ ", accuracy = " + accuracy
					+ " WHERE _id = " + mCursor.getInt(idIndex) + ";");
		}
		mCursor.close();
	}

	// 보호 위치 목록 저장(Local DB), 기간 내 기존 위치(ON/OFF/SOS 제외)는 삭제 후 등록
	public static void updateMemberProtectionLocation(
			Context context,
			int groupSn,
			int usn,
			long startDate,
			long endDate,
			ArrayList<LocationItem> locations )
	{
		AppUtil.setLog("updateMemberProtectionLocation");
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		
		// Nothing is deleted or inserted unless both serial numbers are positive and at least one
		// location is given.
		if(groupSn>0 && usn>0 && locations.size()>0) {
			preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			// Existing rows in the range are replaced, but rows marked ON, OFF or SOS are kept so
			// those markers survive a resync.
			db.execSQL("DELETE FROM location WHERE usn = " + usn
					+ " AND in_date >= '" + startDate
					+ "' AND in_date <= '" + endDate
					+ "' AND poi_info != 'ON' AND poi_info != 'OFF' AND poi_info != 'SOS'");
			
			for(int i=0; i<locations.size(); i++) {
				db.execSQL("INSERT INTO location (_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, log_date, poi_info, battery) VALUES (null, "
						+ groupSn + ", "
						+ usn + ", "
						+ locations.get(i).latitude + ", "
						+ locations.get(i).longitude + ", '"
						+ locations.get(i).inDate + "', '"
						+ locations.get(i).outDate + "', "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).regDate)) + ", "
						+ locations.get(i).accuracy + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).logDate)) + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).poiInfo)) + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).battery)) + ");");
				
				// Written once per inserted row, so after the loop the key holds the InDate of the
				// last location in list order.
				editor.putLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + usn, locations.get(i).inDate);
				editor.commit();
				
				// 진행 상태 알림
				StatusMessage statusMessage = new StatusMessage();
				statusMessage.Code = 60006;
				// Integer arithmetic: the 3rd of 8 items shows "3 / 8 (37%)", because 300 / 8 is
				// truncated to 37.
				statusMessage.Text = i + 1 + " / " + locations.size() + " (" + (i + 1) * 100 / locations.size() + "%)";
				AppUtil.postStatusMessage(context, statusMessage);
			}
		}
	}
}
