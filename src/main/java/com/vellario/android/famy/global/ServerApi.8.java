package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static wrappers around the server API. Most calls catch every exception and return a default
 * (empty list, zero array, or an ApiResult with IsOk false), so callers cannot tell a network
 * failure from a server refusal unless Code is "FAIL".
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<CacheItem> cacheItems;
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
					social.socialSn = obj.getInt("social_sn");										
					social.replySn = obj.getInt("reply_sn");										
					social.parentSn = obj.getInt("parent_sn");										
					social.type = obj.getString("type");				
					social.status = obj.getString("status");			
					social.appInfo = obj.getString("app_info");							
					social.usn = obj.getInt("usn");										
					social.userName = obj.getString("user_name");										
					social.userImage = obj.getString("user_image");
					social.userPath = obj.getString("user_path");
					social.message = obj.getString("message");							
					// Multiplied by 1000 so the value can be used as milliseconds; 1500000000
					// becomes 1500000000000. getLong keeps this in long arithmetic, so it does not
					// overflow.
					social.regDate = obj.getLong("reg_date") * 1000;																		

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
			settings.familySize			= ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
			settings.familyMemberSize	= ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;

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

	public static void removeGeofenceInfo(Context context, int usn, int bsn, String ble_address) {	
		String sSql; 
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();		
		// usn is matched against the policy_sn column and ble_address against the type column. The
		// ints are concatenated into the SQL, and only ble_address is bound as a parameter.
		sSql = "DELETE FROM geofence WHERE policy_sn = " + usn + " AND bsn = " + bsn + " AND type = ?";
		db.execSQL(sSql, new Object[] { ble_address });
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
					msg.pushMode	= 12001;
					AppUtil.handlePushMessage(context, msg);										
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
			String url 						= ServerConfig.apiUrl + "/main.php";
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
					msg.pushMode	= 11001;
					AppUtil.handlePushMessage(context, msg);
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
			String url 						= ServerConfig.apiUrl + "/main.php";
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
					msg.pushMode	= 11001;
					AppUtil.handlePushMessage(context, msg);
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
					msg.pushMode	= 12001;
					AppUtil.handlePushMessage(context, msg);										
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
		try {
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if (conn == null) return "";
						
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);			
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
				conn.disconnect();
			}
		} catch (Exception e) {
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
			String str = br.readLine();
			if (str == null) { break ; }
			builder.append(str + "\n");
		}

		return true;		
	}	

}
