package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method catches all exceptions and reports them through ApiResult, so callers get a
 * result object in place of a thrown exception. A missing JSON key also lands in the catch, after
 * any OK-branch side effects have run.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi{

	/**
	 * These lists are process-wide static state shared by every caller. The setters below store
	 * the caller's list reference, so later changes to that list show up here.
	 */
	private static ArrayList<GroupItem> chattingList;
	private static ArrayList<NoticeItem> noticeList;
	private static ArrayList<FamilyGroup> familyGroupList;
	private static ArrayList<FunctionInfo> functionInfoList;
	private static long lastRefreshTime = 0L;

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
			params.put("action_usn", "" + SessionManager.getUsn(context));

			String response = commApiServer(context, "response_family_accept_auto", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) {
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					// The session refresh and group reset run only on an OK result, so a rejected
					// request leaves local state as it was.
					SessionManager.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;

					// The broadcast goes out only after the refresh and group reset calls have
					// returned.
					BroadcastMessage msg = new BroadcastMessage();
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
			String crypStr = CryptoUtil.encrypt("CHANGE_ME_CRYPTO_KEY", latitude + "/" + longitude + "/" + regDate);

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
			params.put("action_usn", "" + SessionManager.getUsn(context));

			String response = commApiServer(context, "response_sns_invite_accept", params);
			if (response != null && !response.equals("") && !response.equals("ERROR")) 
			{
				JSONObject json = new JSONObject(response);
				if(json.getString("result").equals("OK")) {
					SessionManager.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					apiResult.IsOk = true;

					BroadcastMessage msg = new BroadcastMessage();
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

	public static ApiResult sendGCMMessage	(Context context, String regId, BroadcastMessage msg) 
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
					if(groupInfo.memberList.get(i).Usn != SessionManager.getUsn(context))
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
			params.put("usn", "" + SessionManager.getUsn(context));
			params.put("name", "" + SessionManager.getName(context));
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
							.execSQL("INSERT INTO message VALUES (null, " + groupSn + ", " + SessionManager.getUsn(context) + ", " + toUsn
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
			params.put("usn", "" + SessionManager.getUsn(context));
			params.put("name", "" + SessionManager.getName(context));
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
			LocationSnapshot locationSnapshot = getMyLocation(context, SessionManager.getUsn(context));
			// The timestamp in the plaintext is the current time, not the time stored with the
			// location snapshot.
			String crypStr = CryptoUtil.encrypt("CHANGE_ME_CRYPTO_KEY", locationSnapshot.latitude + "/" + locationSnapshot.longitude + "/" + new Date().getTime());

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
	public static ArrayList<FunctionInfo> setAddDescItemInfo(Context context, ArrayList<FunctionInfo> arrList) 
	{
		ArrayList<FunctionInfo> resultList = new ArrayList<FunctionInfo>();

		int iGroupCount = 0;

		if(arrList != null && arrList.size() > 0) {
			for(int i = 0 ; i < arrList.size() ; i++)
			{
				if(arrList.get(i).category.equals("SHOP_NORMAL")) {
					FunctionInfo category = new FunctionInfo();
					// The new FunctionInfo is replaced by the input element itself, so the title
					// and description edits below change the objects in arrList too.
					category = arrList.get(i);
					if(arrList.get(i).itemType == ServerConfig.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM) {
						// The nth add item, counting from 0, is paired with
						// getGroupSn(DEFAULT_FAMILY_SIZE + n).
						int groupSn = getGroupSn(ServerConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE + iGroupCount);

						// A groupSn of 0 or less keeps the item's own text, but the counter still
						// advances, so later add items keep their slot positions.
						if(groupSn > 0) {
							FamilyGroup groupInfo = getGroupInfo(groupSn);
							category.title = groupInfo.name;
							category.description = groupInfo.description;
						}

						iGroupCount++;
					}
					resultList.add(category);
				}
			}
		}
		return resultList;
	}

	public static void setArrChatting(Context context, ArrayList<GroupItem> arrChatting) 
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
			params.put("usn", "" + SessionManager.getUsn(context));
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
					SessionManager.RefreshSession(context, "UPDATE");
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

			params.put("usn", "" + SessionManager.getUsn(context));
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
					SessionManager.RefreshSession(context, "UPDATE");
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
	public static ApiResult setBuyGperSubscriptionItem(Context context, String productId, String transactionId, String certKey, String purchaseToken, BillingInfo billingInfo, ItemRequest itemInfo, String signatureStr, String signature) 
	{
		ApiResult apiResult = new ApiResult();

		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("usn", "" + SessionManager.getUsn(context));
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
					SessionManager.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					// Unlike the other purchase calls, subscription and ticket purchases also call
					// setDeviceLostInfo after the group reset.
					SessionManager.setDeviceLostInfo(context);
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

			params.put("usn", "" + SessionManager.getUsn(context));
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
					SessionManager.RefreshSession(context, "UPDATE");
					ServerApi.setMyFamilyGroup(context, null, null);
					SessionManager.setDeviceLostInfo(context);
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


}
