package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	
	private static ArrayList<MemberInfo> gperList = null;
	private static ArrayList<MemberSetting> memberSettings = null;
	private static ArrayList<FamilyGroup> familyGroup = null;
	private static ArrayList<FunctionInfo> alarmList = null;
	private static ArrayList<GroupItem> chattingList = null;	
	
	private static long lastRefreshTime = 0;
	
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
				beaconInfo.name = json.getString("name");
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
				beaconInfo.name = json.getString("name");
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
					jsonObj.put("Battery", beacon.getValue().battery);
					jsonObj.put("IsSOS", beacon.getValue().isSos);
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

						apiZoneInfo.deviceSn = json.getInt("device_sn");
						apiZoneInfo.deviceName = json.getString("device_name");
						apiZoneInfo.provider = json.getString("provider");
						apiZoneInfo.accuracy = (float) json.getDouble("accuracy");
						apiZoneInfo.latitude = json.getDouble("latitude");
						apiZoneInfo.longitude = json.getDouble("longitude");
						apiZoneInfo.floorInfo = json.getString("floor_info");
						apiZoneInfo.poiName = json.getString("POI_name");
						apiZoneInfo.poiType = json.getString("POI_type");
						apiZoneInfo.desc = json.getString("desc");

						result.add(apiZoneInfo);
					}
				}
			}

		} catch (Exception ex) {
			return result;
		}

		return result;
	}

	public static LocationSnapshot getBleStaticLocation(Context context, HashMap<String, BeaconInfo> beaconList) {
		
		// Stays null in several cases: the map is null or empty (the server is not called then),
		// the reply is null, empty or "ERROR", or any parse fails.
		LocationSnapshot result = null;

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
					jsonObj.put("Battery", beacon.getValue().battery);
					jsonObj.put("IsSOS", beacon.getValue().isSos);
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
						DecryptedLocation decryptedtLoc = parseLastLocation(context, json.getString("crypto"));

						// All four timestamps take the device's current time, not a time from the
						// server.
						long regDate = new Date().getTime();

						// The id is "B" plus device_sn, so device_sn 12 gives "B12".
						result = new LocationSnapshot("LOCATION", json.getInt("device_sn"), 0, decryptedtLoc.latitude, decryptedtLoc.longitude, (float) json.getDouble("accuracy"), "B" + json.getInt("device_sn"), regDate, regDate, regDate, regDate, json.getString("poi_info"), 0);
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

			parm.put("usn", "" + SessionManager.getUsn(context));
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
						apiBillingInfo.regDate = json.getLong("reg_date") * 1000;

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

			parm.put("usn", "" + SessionManager.getUsn(context));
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
						apiBillingInfo.bonus = json.getInt("bonus");
						apiBillingInfo.price = json.getInt("price");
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
	
	public static ArrayList<GroupItem> getChattingData(Context context, int gsn, int fsn, int usn, int tusn, ArrayList<MemberInfo> memberList, int cnt, String msgMode) {
		
		ArrayList<GroupItem> messageList = new ArrayList<GroupItem>();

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

			float accuracy = 0;
			double lat = 0;
			double lon = 0;
			String address = "";
			long gpsTime = 0;

			String msgDiv = "NORMAL";

			// Rows with action 20001 take the sender from the session user and are right-aligned.
			if (cursor.getInt(dbAction) == 20001) {
				name = SessionManager.getMyInfo(context).Name;
				imgName = SessionManager.getMyInfo(context).ImgName;
				path = SessionManager.getMyInfo(context).Path;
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
						fsn = json.getInt("group_sn");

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

			messageList.add(new GroupItem(cursor.getInt(dbType), msgAlign, msgDiv, timeTextColor, accuTextColor, textColor, bgColor, divDate, fsn, cursor.getInt(dbOwnerUsn), cursor.getInt(dbTargetUsn), name, imgName, cursor.getString(dbAttachName), path, msg, cursor.getLong(dbRegDate), false, accuracy, lat, lon, address, gpsTime, type));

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
	
}
