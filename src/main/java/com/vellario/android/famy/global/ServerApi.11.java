package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	/**
	 * Static caches shared by every caller in the process; the setters below replace them
	 * wholesale.
	 */
	private static ArrayList<ChatMessage2> chattingList;
	private static ArrayList<FamilyGroup> familyGroup;
	private static ArrayList<MemberInfo> familyGroupInvite;
	private static ArrayList<InventoryItem> alarmList;
	private static ArrayList<Geofence> geofenceList;

	private static long lastRefreshTime = 0;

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
		alarmList = list;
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
				int[] members = new int[familyGroup.get(i).members.size() + 1];
				members[0] = 0;	// 그룹채팅방의 ID를 위해서 0번을 맨 앞자리에 넣어줍니다.
				for (int j = 1; j <= familyGroup.get(i).members.size(); j++) {
					members[j] = familyGroup.get(i).members.get(j - 1).Usn;
				}
				// Summary entries with Usn 0 carry the group's own count. Every other entry is
				// matched to a member by Usn, and entries for a Usn that is not in the group are
				// ignored.
				ArrayList<MessageSummary> summary = getNewMessageCount(context, 0, familyGroup.get(i).groupSn, members);
				for (int j = 0; j < familyGroup.get(i).members.size(); j++) {
					// The group count is reset to 0 and then taken from any Usn 0 entry. A member
					// with no matching entry keeps its previous NewMessage. With no members this
					// loop never runs, so the group's NewMessage keeps its previous value too.
					familyGroup.get(i).NewMessage = 0;
					for (int k = 0; k < summary.size(); k++) {
						if (summary.get(k).Usn == 0) {
							familyGroup.get(i).NewMessage = summary.get(k).Count;
						} else {
							if (familyGroup.get(i).members.get(j).Usn == summary.get(k).Usn) {
								familyGroup.get(i).members.get(j).NewMessage = summary.get(k).Count;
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
					pushBody.type = 12001;
					AppUtil.sendPushMessage(context, pushBody);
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

}
