package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<CachedItem> cachedItems;
	private static ArrayList<FamilyGroup> familyGroup;
	private static ArrayList<GoodsItem> shopList;	
	private static ArrayList<MemberInfo> gperList;	
	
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
						CacheStore.put(context, "CACHE_FAMILY_INFO", recvStr);
					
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
						group.maxMember = json.getInt("max_member");
						group.memberItems = saveSn;
						// Members start empty; this call fills only group-level fields.
						group.members = new ArrayList<MemberInfo>();
	                    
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
		for(int i = 0; i < targetGroup.members.size(); i++){
			if(isIncludeMe){
				if(myIndex == position)
					return targetGroup.members.get(i); 

				myIndex++;
			}
			else{
				if(targetGroup.members.get(i).Usn != UserSession.getUsn(context)){
					if(myIndex == position)
						return targetGroup.members.get(i); 
	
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
		for(int i = 0; i < targetGroup.members.size(); i++){
			if(isIncludeMe){
				if(myIndex == position)
					return targetGroup.members.get(i).Usn; 

				myIndex++;
			}
			else{
				if(targetGroup.members.get(i).Usn != UserSession.getUsn(context)){
					if(myIndex == position)
						return targetGroup.members.get(i).Usn; 
	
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
			if(itemList.get(i).itemSn == itemSn && itemList.get(i).depth == depth && itemList.get(i).dataSn == data_sn){
				item = itemList.get(i);
			}
		}		
		
		return item;
	}
	
	public static InventoryItem getInventoryInfo(Context context, String itemName, int depth, int data_sn){
		
		ArrayList<InventoryItem> itemList = UserSession.getInventoryInfo(context);
		InventoryItem item = null;
		for(int i = 0; i < itemList.size(); i++){
			if(itemList.get(i).itemName.equals(itemName) && itemList.get(i).depth == depth && itemList.get(i).dataSn == data_sn){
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
        	if(locItem.status.equals("ON"))
        		locItem.type = "ON";
        	else if(locItem.status.equals("OFF"))
        		locItem.type = "OFF";
        	else if(locItem.status.equals("SOS"))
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
				saveData.fromDate = json.getLong("reg_date") * 1000;
				saveData.toDate = json.getLong("reg_date") * 1000;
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
}
