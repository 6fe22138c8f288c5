package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for SimpleDateFormat built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static long lastRefreshTime = 0;
	private static int loginCount = -1;

	private static ArrayList<NoticeItem> loginPopupList;
	private static ArrayList<NoticeItem> shopEventList; //샵이벤트
	private static ArrayList<InventoryItem> alarmList;
	private static ArrayList<GoodsItem> shopList; //샵리스트
	private static ArrayList<MemberInfo> btItems;
	private static ArrayList<MemberInfo> gperList;
	private static ArrayList<FamilyGroup> familyGroup;
	private static ArrayList<FamilyGroup> familyGroupRequests; //그룹 요청리스트
	private static ArrayList<ChatMessage2> chattingList;
	/**
	 * Created once here and not reassigned in this class, so getNewsInfo does not return null.
	 */
	private static ServerHelper newsInfo = new ServerHelper();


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
			member.memberSn = cursor.getInt(idx_group_sn);
			member.groupSn = cursor.getInt(idx_usn);
			member.updatedAt = cursor.getLong(idx_reg_date);

			// A JSON failure does not drop the row: the member is still added with its cursor
			// fields, plus any JSON fields read before the failing key.
			try {
				JSONObject jData = new JSONObject(cursor.getString(idx_message));

				member.name = jData.getString("name");
				member.nickname = jData.getString("img_name");
				member.phone = jData.getString("message");
				member.batteryLevel = (float) jData.getDouble("accuracy");
				member.latitude = jData.getDouble("latitude");
				member.longitude = jData.getDouble("longitude");
				member.age = jData.getInt("mode");
				member.photoUrl = jData.getString("path");
				member.status = jData.getString("status");
				member.address = jData.getString("address");
				member.createdAt = jData.getLong("location_date");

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
				if(aRet.get(i).c == cursor.getInt(idx_tusn)){
					isAddItem = false;
				}
			}

			if(isAddItem){
				ChatMessage item = new ChatMessage();
				item.a = cursor.getInt(idx_id);
				item.b = cursor.getInt(idx_group_sn);
				item.c = cursor.getInt(idx_tusn);
				item.i = cursor.getLong(idx_reg_date);
				item.h = cursor.getString(idx_status);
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
			String query = "SELECT * FROM location WHERE usn = " + tusn +  " AND type = 18002";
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
				// SOS items carry only the row's reg_date, copied into j, d and e. The coordinates
				// written to the log are not stored on the item; it keeps 0 for both.
				item = new LocationItem("SOS", 0, 0, 0D, 0D, 0, "", 0, 0, 0, 0, "SOS", 0);
				item.j = cursor.getLong(idx_reg_date);
				item.d = cursor.getLong(idx_reg_date);
				item.e = cursor.getLong(idx_reg_date);
				aList.add(item);
			}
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
								item.a = items.getInt("usn");
								item.b = items.getInt("group_sn");
								item.e = items.getBoolean("is_enable");
								item.g = items.getInt("interval");
								item.f = items.getInt("weekday");
								item.h = items.getInt("start");
								item.i = items.getInt("end");
								ItemList.add(item);
							}
						}else{
							SyncState item = new SyncState();
							item.a = items.getInt("usn");
							item.b = items.getInt("group_sn");
							item.e = items.getBoolean("is_enable");
							item.g = items.getInt("interval");
							item.f = items.getInt("weekday");
							item.h = items.getInt("start");
							item.i = items.getInt("end");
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
				if(familyGroupRequests.get(i).a == group_sn)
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
			String strReturn = "";
			params.put("ble_sn", ble_sn + "");
			String response = ServerApi.commApiServer(mContext, "get_provision_status", params);
			// Every failure, including a missing key, returns an empty string, so callers cannot
			// tell a failed call from an empty status.
			if (response == null || response.equals("") || response.equals("ERROR")) {
				return "";
			}

			JSONObject jData = new JSONObject(response);
			strReturn = jData.getString("provision_status");
			return strReturn;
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
			params.put("device_id", "" + SessionManager.getToken(mContext));
			params.put("type", "" + type);
			params.put("usn", "" + SessionManager.getUsn(mContext));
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
			item.a = jsonCell.getInt("social_sn");
			item.b = jsonCell.getDouble("latitude");
			item.c = jsonCell.getDouble("longitude");
			item.d = jsonCell.getInt("poi_sn");
			item.e = jsonCell.getString("type");
			item.f = jsonCell.getString("sort");
			item.g = jsonCell.getString("language");
			item.h = jsonCell.getString("country");
			item.i = jsonCell.getString("app_info");
			item.j = jsonCell.getInt("usn");
			item.k = jsonCell.getString("user_name");
			item.l = jsonCell.getString("user_image");
			item.m = jsonCell.getString("user_path");
			item.n = jsonCell.getString("social_path");
			item.o = jsonCell.getString("position");
			item.p = jsonCell.getString("subject");
			item.q = jsonCell.getString("content");
			item.s = jsonCell.getString("progress");
			item.r = jsonCell.getString("address");
			item.v = jsonCell.getInt("reply_count");
			item.w = jsonCell.getInt("good_count");
			// The server sends seconds and the item stores milliseconds, so 90 becomes 90000.
			item.x = jsonCell.getLong("reg_date") * 1000;
			// org.json's getString renders a JSON null as "null", so both that text and an empty
			// string mean no attachments, and t is left unset. "a.jpg/b.jpg" splits into two
			// entries.
			if(!jsonCell.getString("attach_info").equals("null") && !jsonCell.getString("attach_info").equals("")){
				item.t = jsonCell.getString("attach_info").split("/");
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
				article.a = jsonCell.getInt("poi_sn");
				article.b = jsonCell.getString("poi_type");
				article.c = jsonCell.getString("poi_name");
				article.d = jsonCell.getString("poi_info");
				article.e = jsonCell.getDouble("latitude");
				article.f = jsonCell.getDouble("longitude");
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
				article.a = jsonCell.getInt("social_sn");
				article.b = jsonCell.getDouble("latitude");
				article.c = jsonCell.getDouble("longitude");
				article.d = jsonCell.getInt("poi_sn");
				article.e = jsonCell.getString("type");
				article.f = jsonCell.getString("sort");
				article.g = jsonCell.getString("language");
				article.h = jsonCell.getString("country");
				article.i = jsonCell.getString("app_info");
				article.j = jsonCell.getInt("usn");
				article.k = jsonCell.getString("user_name");
				article.l = jsonCell.getString("user_image");
				article.m = jsonCell.getString("user_path");
				article.n = jsonCell.getString("social_path");
				article.o = jsonCell.getString("position");
				article.p = jsonCell.getString("subject");
				article.q = jsonCell.getString("content");
				article.s = jsonCell.getString("progress");
				article.r = jsonCell.getString("address");
				article.v = jsonCell.getInt("reply_count");
				article.w = jsonCell.getInt("good_count");
				article.x = jsonCell.getLong("reg_date") * 1000;
				// Only the exact value "Y" sets u; any other value clears it.
				if(jsonCell.getString("more").equals("Y")){
					article.u = true;
				}else{
					article.u = false;
				}
				if(!jsonCell.getString("attach_info").equals("null") && !jsonCell.getString("attach_info").equals("")){
					article.t = jsonCell.getString("attach_info").split("/");
				}
				list.add(article);
			}
		} catch (Exception e) {

			// Entries parsed before the failure are still returned.
			return list;
		}
		return list;
	}
}
