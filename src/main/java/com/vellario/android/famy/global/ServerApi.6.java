package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static cache of groups, requests and settings, plus calls to the API server that map JSON
 * replies into model objects. Server timestamps in seconds are stored as milliseconds.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {
	
	/**
	 * This stays null until setMyFamilyGroup fills it. The member lookups and counts read it
	 * without calling the server.
	 */
	private static ArrayList<FamilyGroup> familyGroup;     // 내가 속한 패밀리 그룹과 가족
	private static ArrayList<FamilyGroup> familyGroupRequests;
	private static ArrayList<NoticeItem> loginPopupList;
	private static ArrayList<MemberSetting> memberSettings;
	private static long lastRefreshTime = 0L;
	/**
	 * -1 means not yet loaded. The first getLoginCount call replaces it with the stored value, or
	 * 0.
	 */
	private static int loginCount = -1;
	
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
			memberInfo.RegDate = (long)jsonObject.getLong("reg_date") * 1000;
			memberInfo.PremiumRemain = jsonObject.getInt("premium_remain");
			memberInfo.LastLogin = (long)jsonObject.getLong("last_login") * 1000;
			memberInfo.LastLatitude = adInfo.latitude;
			memberInfo.LastLongitude = adInfo.longitude;
			memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
			memberInfo.LastLocationInDate = (long)jsonObject.getLong("last_location_in_date") * 1000;
			memberInfo.LastLocationOutDate  = (long)jsonObject.getLong("last_location_out_date") * 1000;
			memberInfo.LocationCheckDate = (long)jsonObject.getLong("location_check_date") * 1000;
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
				String imageUrl = ServerConfig.imageServer + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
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
				for (int j=0; j<familyGroup.get(i).members.size(); j++) {
					if (familyGroup.get(i).members.get(j).Usn == usn) {
						return familyGroup.get(i).members.get(j);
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
				
					for (int j=0; j<familyGroup.get(i).members.size(); j++) {
						if (familyGroup.get(i).members.get(j).Usn == usn) {
							memberInfo = familyGroup.get(i).members.get(j);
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
				memberInfo.RegDate = (long)jsonObject.getLong("reg_date") * 1000;
				memberInfo.PremiumRemain = jsonObject.getInt("premium_remain");
				memberInfo.InviteUsn = jsonObject.getInt("invite_usn");
				memberInfo.LastLogin = (long)jsonObject.getLong("last_login") * 1000;
				memberInfo.LastLatitude = adInfo.latitude;
				memberInfo.LastLongitude = adInfo.longitude;
				memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
				memberInfo.LastLocationInDate = (long)jsonObject.getLong("last_location_in_date") * 1000;
				memberInfo.LastLocationOutDate  = (long)jsonObject.getLong("last_location_out_date") * 1000;
				memberInfo.LocationCheckDate = (long)jsonObject.getLong("location_check_date") * 1000;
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
					String imageUrl = ServerConfig.imageServer + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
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
				
					for (int j=0; j<familyGroup.get(i).members.size(); j++) {
						if (familyGroup.get(i).members.get(j).Status.equals("C")) {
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
				
					for (int j=0; j<familyGroupRequests.get(i).members.size(); j++) {
						if (familyGroupRequests.get(i).members.get(j).Status.equals("C")) {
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
			
			// family 정보를 캐시에 저장한다.
			CacheStore.save(context, "CACHE_FAMILY_INFO", response);	
			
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
			memberInfo.RegDate = (long)jsonObject.getLong("reg_date") * 1000;
			memberInfo.LastLogin = (long)jsonObject.getLong("last_login") * 1000;
			memberInfo.LastAccuracy = (float)jsonObject.getDouble("last_accuracy");
			memberInfo.LastLatitude = adInfo.latitude;
			memberInfo.LastLongitude = adInfo.longitude;
			memberInfo.LastLocationInDate = (long)jsonObject.getLong("last_location_in_date") * 1000;
			memberInfo.LastLocationOutDate  = (long)jsonObject.getLong("last_location_out_date") * 1000;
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
				String imageUrl = ServerConfig.imageServer + "/" + memberInfo.Path + "/" + memberInfo.ImgName;		    		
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
			pushMessage.type = jsonObject.getInt("type");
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
			pushMessage.type = jsonObject.getInt("message_type");	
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
}
