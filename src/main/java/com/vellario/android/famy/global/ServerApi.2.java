package com.vellario.android.famy.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

	private static long lastRefreshTime = 0;
	
	private static int loginCount = -1;
	
	// 리스트항목
	private static ArrayList<NoticeItem> NoticeList2;
	private static ArrayList<InventoryItem> AlarmList;
	private static ArrayList<GoodsItem> ShopList;
	private static ArrayList<ChatMessage2> ArrMessage2;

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
		try {
			//auth 추가
			params.put("session",  UserSession.getSessionKey(context));
			params.put("platform",  UserSession.getPlatform(context));
			params.put("app_info",  UserSession.getAppInfo(context));

			HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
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
				conn.disconnect();
			}
		} catch(Exception e) {
			AppUtil.setLog("postHttp Exception : " + e.getMessage());
		}

		AppUtil.setLog("postHttp : " + html.toString());

		return html.toString();
	}
	static String postMultipart(Context context, String url, int conn_timeout, HashMap<String, String> params, HashMap<String, String> paramFiles) {
		String boundary = "*****";
		try {
			//auth 추가
			params.put("session",  UserSession.getSessionKey(context));
			params.put("platform",  UserSession.getPlatform(context));
			params.put("app_info",  UserSession.getAppInfo(context));

			HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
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
					outStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\";filename=\"" + entry.getValue() + "\"" + "\r\n");
					outStream.writeBytes("\r\n");

					FileInputStream fileInputStream = new FileInputStream(entry.getValue());
					int bufferSize = Math.min(fileInputStream.available(), 1024);
					byte[] buffer = new byte[bufferSize];
					int byteRead = fileInputStream.read(buffer, 0, bufferSize);
					while (byteRead > 0) {
						outStream.write(buffer, 0, bufferSize);
						bufferSize = Math.min(fileInputStream.available(), 1024);
						byteRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					outStream.writeBytes("\r\n");
					outStream.writeBytes("--" + boundary + "--" + "\r\n");
					fileInputStream.close();
				}
			}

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
				conn.disconnect();
			}
			return html.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	static String postHttpPlain(String url, int conn_timeout, HashMap<String, String> params) {
		//http 전송
		StringBuilder html = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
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
				conn.disconnect();
			}
		} catch(Exception e) {
			AppUtil.setLog("postHttp Error : " + e.getMessage());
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
						String str1 = "" + AppUtil.getDateWeekday(context, returnObject.fromTime, 0);
						String str2 = AppUtil.setDateToDisp(context, returnObject.fromTime, 2);
						String str3 = AppUtil.setDateToDisp(context, returnObject.toTime, 2);

						returnObject.message = context.getString(R.string.server_status_regular, str1, str2, str3);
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
			int u = recordSet.getInt(index_usn);
			int c = recordSet.getInt(index_count);
			int m = recordSet.getInt(index_msg_type);
			infoList.add(new int[] { u, c, m });
		}
		recordSet.close();
		return infoList;
	}

	public static ArrayList<ChatMessage2> getArrChatting(Context context) { return ArrMessage2; }
	public static ArrayList<NoticeItem> getArrNotice(Context context) { return NoticeList2; }

}
