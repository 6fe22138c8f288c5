package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of family groups, request groups, news counters and shop lists, filled by the
 * setters below and read across the app through these static fields.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<ChatMessage2> chattingList;
	private static ArrayList<FamilyGroup> familyGroup, familyGroupRequests;
	private static ArrayList<MemberInfo> btItems;
	private static ArrayList<InventoryItem> alarmList;
	private static ArrayList<NoticeItem> shopEventList;
	private static ArrayList<GoodsItem> shopList;
	private static SharedPreferences preferences;
	private static long lastRefreshTime = 0;

	private static ServerHelper newsInfo = new ServerHelper();

	// 기기 등록 및 업데이트
	public static ApiResult updateDevice(
				Context context,
				String country_code,
				String telecom_code,
				String usn )
	{
		ApiResult result = new ApiResult();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", country_code));
			params.put("email", Crypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", telecom_code));
			params.put("usn", usn); 	// user sequence no

			String response = commApiServer(context, "update_member_device", params);

			if( (response!=null) && (!response.equals("")) && (!response.equals("ERROR")) ) {
				// 응답 결과는 사용하지 않음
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
		btItems				= null;

		// Serial numbers of all groups, joined with "/": groups 12, 15 and 20 give "12/15/20".
		// Request groups are included.
		String groupSns		= "";

		// 상태가 "R"인 그룹은 요청 목록으로 분리
		for (int a=0; a<result.size(); a++) {
			if (result.get(a).Status.equals("R")) {
				familyGroupRequests.add(result.get(a));
			} else {
				familyGroup.add(result.get(a));
			}

			if(a==0) groupSns = result.get(a).GroupSn+"";
			else groupSns += "/"+ result.get(a).GroupSn;
		}

		// 그룹에 속한 멤버 현황(그룹/요청)
		if(familyGroup.size()>0) {
			if(members==null) {
				members = getDeviceListInfo(context, getFamilyInfo(context, groupSns));
			}

			for (int a=0; a<members.size(); a++) {
				for (int z=0; z<familyGroup.size(); z++) {
					if(members.get(a).GroupSn==familyGroup.get(z).GroupSn) {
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
								memberItem.LastLatitude			= locationItem.Latitude;
								memberItem.LastLongitude		= locationItem.Longitude;
								memberItem.LastLocationInDate	= locationItem.InDate;
								memberItem.LastLocationOutDate	= locationItem.OutDate;
							}
						}
						familyGroup.get(z).Members.add(memberItem);
					}
				} // for (int z=0; z<familyGroup.size(); z++) {
			} // for (int a=0; a<members.size(); a++) {

			for (int a=0; a<members.size(); a++) {
				for (int z=0; z<familyGroupRequests.size(); z++) {
					if(members.get(a).GroupSn==familyGroupRequests.get(z).GroupSn) {
						MemberInfo memberItem	= new MemberInfo();
						memberItem				= members.get(a);
						familyGroupRequests.get(z).Members.add(memberItem);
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
				if(inventoryInfo.get(j).Code.equals("FUNC_FAMY_ADD")) {
					ServerRecord serverRecord	= new ServerRecord();
					serverRecord.BuySn			= inventoryInfo.get(j).BuySn;
					serverRecord.BuyCount		= inventoryInfo.get(j).BuyCount;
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
					familyGroup.get(i).BuyCount	= -1;	// 무료 그룹
				} else {
					if(record.size()>a) {
						familyGroup.get(i).BuyCount = record.get(a).BuyCount;
						familyGroup.get(i).BuySn = record.get(a).BuySn;
					}
					a++;
				}
				
				// 새 메세지 확인
				int iCount = familyGroup.get(i).Members.size()+1;
				// Slot 0 holds usn 0, which requests the group total. The rest hold member usns,
				// so three members give [0, u1, u2, u3].
				int[] Usns = new int[iCount];
				Usns[0] = 0;
				for(int j=1; j<iCount; j++) {
					Usns[j] = familyGroup.get(i).Members.get(j-1).Usn;
				}
				ArrayList<MessageSummary> count = getNewMessageCount(context, 0, familyGroup.get(i).GroupSn, Usns);
				int iPosition = 1;
				// The group total is set inside the member loop, so a group with no members never
				// gets its NewMessage set here.
				for(int j=0; j<familyGroup.get(i).Members.size(); j++) {
					for(int k=0; k<count.size(); k++) {
						if(count.get(k).Usn==0) {
							familyGroup.get(i).NewMessage = count.get(k).Count;	// 멤버 0은 그룹 총계
						} else {
							if(familyGroup.get(i).Members.get(j).Usn==count.get(k).Usn) {
								familyGroup.get(i).Members.get(j).NewMessage = count.get(k).Count;
							}
						}
					}

					// 멤버 표시 순서 (본인은 0)
					if(familyGroup.get(i).Members.get(j).Usn==UserSession.getUsn(context)) familyGroup.get(i).Members.get(j).MarkerIndex = 0;
					else {
						// The current user always gets marker 0, and other members are numbered 1,
						// 2, 3… in list order.
						familyGroup.get(i).Members.get(j).MarkerIndex = iPosition;
						iPosition++;
					}

					// The current user gets the maximum history range, while other members get the
					// default and minimum values from ServerConfig.
					if(familyGroup.get(i).Members.get(j).Usn==UserSession.getUsn(context)) {
						familyGroup.get(i).Members.get(j).LocationDays			= 0;
						familyGroup.get(i).Members.get(j).LocationHistoryDays		= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MAX;
					} else {
						familyGroup.get(i).Members.get(j).LocationDays			= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_DEFAULT;
						familyGroup.get(i).Members.get(j).LocationHistoryDays		= ServerConfig.SERVER_SETTINGS.LOCATION_DAYS_MIN;
					}
				}
			}
		}

		// Both activities share this same list instance, so later changes to familyGroup are
		// visible in both.
		MainActivity.FamilyGroupList = familyGroup;
		HomeActivity.FamilyGroupList = familyGroup;
		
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
			if(familyGroup.get(i).GroupSn==group_sn) {
				for(int j=0; j<familyGroup.get(i).Members.size(); j++) {
					LocationItem locationItem = ServerApi.getMyLocation(context, familyGroup.get(i).Members.get(j).Usn);

					if(locationItem==null) {
						familyGroup.get(i).Members.get(j).LastLatitude = 0;
						familyGroup.get(i).Members.get(j).LastLongitude = 0;
						familyGroup.get(i).Members.get(j).LastLocationInDate = 0;
						familyGroup.get(i).Members.get(j).LastLocationOutDate = 0;
					} else {
						familyGroup.get(i).Members.get(j).LastLatitude = locationItem.Latitude;
						familyGroup.get(i).Members.get(j).LastLongitude = locationItem.Longitude;
						familyGroup.get(i).Members.get(j).LastLocationInDate = locationItem.InDate;
						familyGroup.get(i).Members.get(j).LastLocationOutDate = locationItem.OutDate;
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
			settings.MaxGroupCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;				// 최대 그룹 수
			settings.MaxMemberCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;		// 최대 멤버 수
			
			for(int a=0; a<inventoryList.size(); a++) {
				if(inventoryList.get(a).Code.equals("FUNC_PROTECT_DEVICE_LOST")) {
					settings.ProtectDeviceLostCount++;
				}
			}
		} else {
			settings.MaxGroupCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;				// 최대 그룹 수
			settings.MaxMemberCount = ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;		// 최대 멤버 수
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
				if(notifyLocations.get(a).Usn==setting.Usn && notifyLocations.get(a).GroupSn==setting.GroupSn) {
					if(mode.equals("MODIFY")) {
						sObject.put("usn", setting.Usn);
						sObject.put("group_sn", setting.GroupSn);
						sObject.put("is_enable", setting.IsEnable);
						sObject.put("interval", setting.Interval);
						sObject.put("weekday", setting.Weekday);
						sObject.put("start", setting.Start);
						sObject.put("end", setting.End);
						jArray.put(sObject);
					}
					same++;
				} else {
					sObject.put("usn", notifyLocations.get(a).Usn);
					sObject.put("group_sn", notifyLocations.get(a).GroupSn);
					sObject.put("is_enable", notifyLocations.get(a).IsEnable);
					sObject.put("interval", notifyLocations.get(a).Interval);
					sObject.put("weekday", notifyLocations.get(a).Weekday);
					sObject.put("start", notifyLocations.get(a).Start);
					sObject.put("end", notifyLocations.get(a).End);
					jArray.put(sObject);
				}
			}
			
			if(same==0) {
				JSONObject sObject = new JSONObject();
				sObject.put("usn", setting.Usn);
				sObject.put("group_sn", setting.GroupSn);
				sObject.put("is_enable", setting.IsEnable);
				sObject.put("interval", setting.Interval);
				sObject.put("weekday", setting.Weekday);
				sObject.put("start", setting.Start);
				sObject.put("end", setting.End);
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
		
		if(memberItem!=null && memberItem.Usn>0 && memberItem.Mode<=1) {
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
		// Only stores the value; nothing in this class reads lastRefreshTime.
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
						+ locations.get(i).Latitude + ", "
						+ locations.get(i).Longitude + ", '"
						+ locations.get(i).InDate + "', '"
						+ locations.get(i).OutDate + "', "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).RegDate)) + ", "
						+ locations.get(i).Accuracy + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).LogDate)) + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).PoiInfo)) + ", "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(locations.get(i).Battery)) + ");");
				
				// Written once per inserted row, so after the loop the key holds the InDate of the
				// last location in list order.
				editor.putLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + usn, locations.get(i).InDate);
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
