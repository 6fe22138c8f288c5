/*
 * Runs the main map screen. It shows one family group's members on either a Google map or a Daum
 * map, lists the selected member's location history for one day, and offers a bar of actions for
 * that member. Startup runs in three steps: onCreate builds the Daum view, the asynchronous Google
 * map callback then starts a background task that checks the server and loads the groups, and that
 * task finally builds the menus and registers for push. Most screen state lives in static fields,
 * chiefly the selected group, the selected member, the menu mode and the map holder, so the push
 * receiver, the background tasks and the click handlers all read and write the same values.
 * Changes of group or member go through setGroupSelect and goHome, which rebuild the member list,
 * the menu visibility, the history list and the markers; the location tasks redraw the map when
 * they finish.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.Date;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the Google map's asynchronous readiness and for the Daum
 * map and POI events. Both maps sit in the same layout, and switchMap shows only one of them at a
 * time.
 */
@SuppressLint({"SimpleDateFormat", "NewApi", "ClickableViewAccessibility"})
public class MainActivity extends FragmentActivity
	implements OnMapReadyCallback, MapView.MapViewEventListener, MapView.POIItemEventListener {

	// Opened in onCreate from the "mypref" file. One editor instance is reused by every method,
	// and each write is followed by commit() so the value reaches storage at once.
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;

	// Position of the selected group inside familyGroups, restored from SETTING_GROUP_SELECT and
	// written back there by both setGroupSelect overloads. An index past the end of the list is
	// reset to 0 there.
	static int selectedGroupIndex;
	// Set just before a chat screen is opened and reset to 0 when that screen returns. The push
	// receiver reads it so that it does not raise a new-message badge for the chat that is
	// currently open.
	static int chattingType; //1:그룹 채팅, 2:멤버와 1:1채팅
	// Written only through setMenuMode. The Google marker click handler acts only in modes 1 and
	// 4, and the history list keeps the drawn path when the mode is 4.
	static int menuMode; //1:전체멤버, 2:내 위치, 3:특정멤버 위치, 4:전체경로, 5:경로항목 보기
	static ArrayList<FamilyGroup> familyGroups; //나의 패밀리 그룹 및 멤버 리스트 정보
	// Set in onCreate and passed to the ad banner loader as the host activity.
	static Activity activityRef;
	static int selectedUsn; //선택된 멤버의 일련번호
	static int selectedGroupSn; //선택된 그룹의 일련번호
	static FamilyGroup selectedGroup; //선택된 그룹 정보
	static MemberInfo selectedMember; //선택된 멤버 정보
	// Holds both map objects. DAUM_MAP is filled in initDaumMap and GOOGLE_MAP in onMapReady, and
	// each MapController call receives this holder together with mapType to pick the live map.
	static MapHolder mapHolder;
	static SQLiteDatabase database; //로컬 DB용 데이타베이스
	static LocationListAdapter locationAdapter; //위치히스토리 표시용 어댑터
	static FamilyListAdapter memberAdapter; //멤버리스트 표시용 어댑터

	// Written at the end of updateMenuVisibility with the member whose menu was last laid out.
	static int lastUsn = 0;
	// Name of the map that is currently visible. Only switchMap changes it, and every
	// MapController call passes it so the drawing goes to that map.
	static String mapType = "GOOGLE"; //GOOGLE:구글맵, DAUM:다음맵
	// Gate for switching to Daum. switchMap falls back to Google while this is false, and
	// onMapViewInitialized sets it to true.
	static boolean daumMapReady = true;
	// Toggled between 1 and 2 by the satellite button. switchMap reapplies it to whichever map it
	// has just shown.
	static int mapTypeIndex = 1; //일반맵:1, 위성맵:2
	// Timestamp of the day whose history is listed. loadLocations sets it, and the day buttons
	// step it by 86400000 ms (one day).
	static Date selectedDate = new Date(); //선택된 날짜
	// True between onCreate or onResume and the next onPause or onStop. switchMap does nothing
	// while it is false, and some push dialogs are shown only while it is true.
	static boolean resumed = false; //화면이 보여지고 있는 상태
	// itemSn of the member's auto-notify inventory item, or 0 when there is none.
	// updateMenuVisibility fills it and the notify popup receives it.
	static int notifyLocationValue = 0; //자동 위치알림 아이템 설정값
	static int groupMenuState = 0;
	// History pages hold 8640 rows. A page number p is sent to the server as the offset p * 8640.
	static int locationPage = 0; //표시되고 있는 이동경로의 페이지번호(0 베이스)
	static LatLng lastLatLng = new LatLng(0.0, 0.0);

	HorizontalListView locationList;
	HorizontalListView memberList;
	HorizontalScrollView memberScroll; //멤버메뉴
	// Shared by every task and dialog that shows progress. Each start replaces the reference, so a
	// finishing task dismisses whichever dialog is current at that moment.
	ProgressDialog progressDialog;
	// Cached list from the server, paired with lastPoiLatLng. The list is fetched again only after
	// the user has moved 10000 m or more from the point where it was loaded.
	private ArrayList<PlaceDraft> poiItems; //POI 아이템 목록
	// At most one of these three location tasks is meant to run at a time: cancelTasks cancels all
	// three before a new one is started.
	private GroupLocationTask groupLocationTask;
	private LocationRequestTask locationRequestTask;
	private MyLocationTask myLocationTask;
	// Cleared by the task's own onPostExecute and cancelled in onDestroy if it is still set.
	AsyncTask<Void, Void, Void> registrationTask; //등록 비동기 태스크

	int memberIndex = 0;
	// updateAlert(..., true) recomputes these flags from the selected member. Closing an alert
	// clears only its own flag, so the next pending alert can take its place.
	private boolean wifiAlert = false; //와이파이 알림표시 상태
	private boolean deviceOffAlert = false; //디바이스 오프 알림 표시 상태
	private boolean locationOffAlert = false; //로케이션 오프 알림 표시 상태
	private boolean timeAlert = false; //자동 시간 알림 표시 상태
	private boolean noDataAlert = false; //위치 데이타 없음 알림 표시 상태
	private String alertType = ""; //현재 표시중인 알림 타입(NODATA:위치데이타 없음, WIFI:와이파이, OFF:디바이스, ZZZ:위치서비스, TIME:시간)
	// Null means nothing is cached yet, so the next loadPoiMarkers call with a usable location
	// fetches a fresh list.
	private LatLng lastPoiLatLng = null; //POI 데이타를 마지막으로 읽어온 위치

	/**
	 *	OnMapReadyCallback
	 **/
	@Override
	public void onMapReady(GoogleMap googleMap) {

		// The map is stored before initMap runs, because initMap and the listener setup below both
		// work through mapHolder.
		mapHolder.GOOGLE_MAP = googleMap;
		// Initializes the Google map through the controller. The MapController.ready flag is read
		// only after this call.
		MapController.initMap(this, "GOOGLE", mapHolder, 0);
		// Listeners are installed every time the map arrives, because the map object may be new.
		setGoogleMapListener();
		
		// Startup work runs only when the controller reports that it is ready; otherwise the
		// groups are not loaded and the menu is not built from here.
		if (MapController.ready) {
			
			startupCheck();
			
			//기본정보 초기화 및 메뉴구성
			class StartupTask extends AsyncTask<Void, Void, String[]> {
				/**
				 * Runs on a worker thread, so all network and database calls happen here;
				 * onPostExecute then does the UI work on the main thread.
				 */
				@Override
				protected String[] doInBackground(Void... params) {
					// The status is stored on FamyApplication so that onPostExecute, and any other
					// code that reads it, sees the same result.
					FamyApplication.serverStatus = ServerApi.checkServerStatus(MainActivity.this);
					if (FamyApplication.serverStatus.isAvailable) {
						ServerApi.resetServerSettings(MainActivity.this);
						// The server settings and the local database are brought up to date before
						// the session and the groups are read.
						ServerApi.checkLocalDatabase(MainActivity.this);
						//세션을 업데이트한다.
						if (UserSession.getUsn(MainActivity.this) <= 0)
							UserSession.RefreshSession(MainActivity.this, "UPDATE");
						//세션 업데이트 후에도 usn이 없으면 종료한다.
						if (UserSession.getUsn(MainActivity.this) <= 0)
							finish();
						// When no groups are cached yet, they are fetched from the server with
						// null filters and then read back from the cache on the next line.
						if (ServerApi.getFamilyGroup(MainActivity.this) == null)
							ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
						familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
						//처음 실행일 경우 비밀번호를 리셋한다.
						if (prefs.getInt("LOGIN_COUNT", 0) == 0) {
							// Runs only on the first login (LOGIN_COUNT is 0), and only when the
							// stored password is not empty; in that case the password is reset on
							// the server.
							if (!UserSession.getMyInfo(MainActivity.this).Password.equals("")) {
								ServerApi.changeMemberPassword(MainActivity.this, UserSession.getUsn(MainActivity.this), "RESET", "", "");
							}
						}
					} else {
						// Only the OFFLINE status reads groups from local storage. Any other
						// failure leaves familyGroups as it was, and onPostExecute shows the
						// server's message.
						if (FamyApplication.serverStatus.type.equals("OFFLINE")) {
							//그룹을 로컬로부터 읽어들인다.
							familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
						}
					}
					
					// The result is not used; onPostExecute reads the static serverStatus instead.
					return null;
				}

				@Override
				protected void onPostExecute(String[] result) {
					
					// When the server is reachable or the app is in offline mode, the menu is
					// built and push registration starts. Any other status shows the server
					// message, and pressing OK ends the process.
					if (FamyApplication.serverStatus.isAvailable || FamyApplication.serverStatus.type.equals("OFFLINE")) {
						//기본정보 초기화 및 메뉴구성
						initMenu();
						setStartGcmRegister();
					} else {
						//앱을 종료해야 함을 사용자에게 알린다.
						String message = FamyApplication.serverStatus.message;
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(message)
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//프로세스를 종료시킨다.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
						.show();
					}

					// Called on both branches, so the startup phase is closed whatever the server
					// status was.
					AppUtil.finishStartup(MainActivity.this);
				}
			}
			// Started only from the map-ready path, so the map exists before initMenu draws on it.
			new StartupTask().execute();
			
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of setup matters: the window feature, then the layout, then the receiver, the
		// preferences and the views, and finally the Daum map, which also starts the Google map.
		super.onCreate(savedInstanceState);
		
		AppUtil.setStrictMode();
		
        // Android requires requestFeature to be called before setContentView, which is why this
        // line comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_main);
		// Loading the AsyncTask class here makes its static initialization happen on the main
		// thread, before any task is created.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        // Only senders that hold this package's C2D_MESSAGE permission can deliver to the
        // receiver. The receiver is unregistered in onDestroy.
        registerReceiver(messageReceiver, new IntentFilter(AppUtil.ACTION_DISPLAY_MESSAGE),
        		getPackageName() + ".permission.C2D_MESSAGE", null);
		
        // The intent can carry ACTION and GROUP_SN. The group serial is used later, in initMenu,
        // to choose the group that is shown first.
        Intent intent = getIntent();
		String action = intent.getStringExtra("ACTION");
		selectedGroupSn = intent.getIntExtra("GROUP_SN", 0);
		//앱종료 신호가 올 경우 앱을 종료시킨다.
		if (action != null) {
			if (action.equals("APPLICATION_EXIT"))
        		finish();
		}
        
		//환경설정변수를 읽는다.
		prefs = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		// One shared editor is created per onCreate and reused by every method and task in the
		// class.
		prefsEditor = prefs.edit();
		activityRef = this;
		resumed = true;
		
		// Restores the group index saved by setGroupSelect. initMenu then picks the group by
		// serial through setGroupSelect.
		selectedGroupIndex = prefs.getInt("SETTING_GROUP_SELECT", 0);
		//멤버리스트 및 위치 리스트와 메뉴 객체 정의
		memberList = (HorizontalListView) findViewById(R.id.list_member);
		memberScroll = (HorizontalScrollView) findViewById(R.id.menu_member);
		locationList = (HorizontalListView) findViewById(R.id.list_location);
		chattingType = 0;
		// The member action bar stays hidden until updateMenuVisibility calls setMemberMenu(true).
		memberScroll.setVisibility(View.GONE);
		mapHolder = new MapHolder();
		daumMapReady = true;

		//시작시간을 기록한다.
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		// The time stored here and in onPause is what onResume compares against to detect a pause
		// of more than five minutes.
		prefsEditor.commit();
		
		// Only the Daum map is started here; initDaumMap goes on to request the Google map, whose
		// callback continues startup.
		initDaumMap();
		
	}

	//다음맵을 준비하고 구글맵을 불러온다.
	private void initDaumMap() {

		// The Daum view is created in code and placed in the map_daum container, which is hidden
		// at first.
		ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_daum);
		// An existing view is reused, so a second call does not create a second MapView.
		if (mapHolder.DAUM_MAP == null) {
			mapHolder.DAUM_MAP = new MapView(this);
		}
		// The Daum map is initialized before its listeners are set and before it is added to the
		// layout.
		MapController.initMap(MainActivity.this, "DAUM", mapHolder, 0);
		mapHolder.DAUM_MAP.setMapViewEventListener(this);
		mapHolder.DAUM_MAP.setPOIItemEventListener(this);
		mapViewContainer.addView(mapHolder.DAUM_MAP);
		// Google is the map shown at start; switchMap later toggles this container against the
		// Google fragment.
		mapViewContainer.setVisibility(View.GONE);

		//다음맵 초기화 후 구글맵도 불러온다.
		initGoogleMap();
		
	}

	//구글맵을 준비한다.
	private void initGoogleMap() {

		// The framework fragment manager is used here, not the support one, because the Google map
		// is a framework MapFragment.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_google);
		// Asynchronous: onMapReady runs later on the main thread with the map object.
		mapFragment.getMapAsync(this);
		
	}
	
	private void startupCheck() {
	}
	
	//기본정보 초기화 및 메뉴구성
	private void initMenu() {

		//메뉴항목별 리스너를 지정한다.
		setMenuListener();

		// The expiry reminder is checked before a group is selected; it shows at most once per
		// day.
		checkMyItem();

		// Picks the group by the serial from the launching intent. setGroupSelect ends by calling
		// goHome, which draws the first map view.
		setGroupSelect(ServerApi.getGroupIndex(selectedGroupSn));
		
		// Hides the progress icon that goMyFamy shows when it leaves this screen.
		setProgressIcon(false);

		//광고배너를 불러온다.
		loadAdBanner();
		
        // Sends an openScreen event to the Tag Manager data layer each time the menu is built.
        TagManager.getInstance(MainActivity.this).getDataLayer()
        		.push(DataLayer.mapOf("event", "openScreen", "screenName", "MainActivity_event_tag"));
        
        //오프라인 모드 표시
        ImageView offlineIcon = (ImageView) findViewById(R.id.menu_offline);
        // Hidden by default, then shown with its frame animation only when the app is in offline
        // mode.
        offlineIcon.setVisibility(View.GONE);
		if (FamyApplication.offline) {
			offlineIcon.setVisibility(View.VISIBLE);
			offlineIcon.setBackgroundResource(R.drawable.offline_icon);
			AnimationDrawable animdraw = (AnimationDrawable) offlineIcon.getBackground();
			animdraw.start();
		}
        
	}
	
	private void loadAdBanner() {
		
		// The banner goes into the AdViewBanner layout; the mode argument is 1.
		LinearLayout AdViewBanner = (LinearLayout) findViewById(R.id.AdViewBanner);
		AppUtil.showAdBanner(activityRef, MainActivity.this, AdViewBanner, 1);
        
	}
	
	//POI 데이타를 지도에 그려준다.
	private void loadPoiMarkers() {
		// Nothing is drawn unless the server settings enable POI display.
		if (ServerConfig.SERVER_SETTINGS.IS_SHOW_POI_INFO) {
			// Uses the last location known for the map that is currently visible.
			GeoPoint currLocation = MapController.getLastLocation(mapType, mapHolder);
			// A missing location, an accuracy below 9, or a zero latitude or longitude all drop
			// the cached list and its load point, so no POI markers are drawn.
			if (currLocation == null || currLocation.accuracy < 9 || currLocation.latitude == 0 || currLocation.longitude == 0) {
				poiItems = null;
				lastPoiLatLng = null;
			} else {
				// The first load after a reset fetches the list around the current point and
				// remembers that point.
				if (lastPoiLatLng == null) {
					poiItems = ServerApi.getPoiList(MainActivity.this, 0, currLocation.latitude, currLocation.longitude);
					lastPoiLatLng = new LatLng(currLocation.latitude, currLocation.longitude);
				} else {
					//마지막 로드위치에서 10km 이상이면 다시 읽어준다.
					float[] distance = new float[2];
					// distanceBetween writes the distance in metres into distance[0]. For example,
					// 12000 from the load point triggers a reload, while 3000 keeps the cached
					// list.
					Location.distanceBetween(currLocation.latitude, currLocation.longitude, lastPoiLatLng.latitude, lastPoiLatLng.longitude, distance);
					if (distance[0] >= 10000) {
						poiItems = ServerApi.getPoiList(MainActivity.this, 0, currLocation.latitude, currLocation.longitude);
						lastPoiLatLng = new LatLng(currLocation.latitude, currLocation.longitude);
					}
				}
			}
		
			// Markers are added again from the cached list on every call, even when nothing was
			// fetched, because callers usually clear the map first.
			if (poiItems != null && poiItems.size() > 0) {
				ArrayList<MapMarkerItem> items = new ArrayList<MapMarkerItem>();
				//공통 정보를 만든다.
				JSONObject infoJson = new JSONObject();
				// Every key is present with an empty value, so code that reads the snippet as JSON
				// finds each key. The Google marker click handler, for example, reads Address and
				// starts a lookup when it is empty.
				try {
					infoJson.put("Profile", "");
					infoJson.put("PinCode", "");
					infoJson.put("Status", "");
					infoJson.put("Time", "");
					infoJson.put("Accuracy", "");
					infoJson.put("Address", "");
					infoJson.put("Version", "");
					infoJson.put("POIInfo", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//POI 아이템 마커들을 추가시킨다.
				for (int col=0; col<poiItems.size(); col++) {
					// The MERS POI type gets its own icon; every other type uses the basic icon.
					int markerResId = poiItems.get(col).poiType.equals("MERS") ? R.drawable.marker_mers : R.drawable.icon_basic;
					MapMarkerItem newItem = new MapMarkerItem();
					// Type 2 marks a POI marker, as opposed to a member marker.
					newItem.type = 2; //poi item
					newItem.latitude = poiItems.get(col).latitude;
					newItem.longitude = poiItems.get(col).longitude;
					newItem.title = poiItems.get(col).poiName;
					// All POI markers share the same JSON snippet; the POI text goes in subtitle.
					newItem.snippet = infoJson.toString();
					newItem.subtitle = poiItems.get(col).poiInfo;
					newItem.idx = 0;
					newItem.bitmap = null;
					newItem.iconRes = markerResId;
					newItem.selected = true;
					items.add(newItem);
				}
				// The whole list is added in one call to the current map.
				MapController.addMarkerPoiArray(MainActivity.this, mapType, mapHolder, items);
			}
		}
	}
	
	//특정위치 히스토리를 읽어들인다.
	private void loadLocations(int usn, long dateTime, int newPage) {
		
		// The page is stored first, because the previous and next rows call this method again with
		// locationPage - 1 or locationPage + 1.
		locationPage = newPage;
		// The old adapter is emptied, and a new, empty one is attached before any rows are added.
		if (locationAdapter != null)
			locationAdapter.clear();
		ArrayList<LocationItem> locations = new ArrayList<LocationItem>();
		locationAdapter = new LocationListAdapter(MainActivity.this, R.layout.h_location_list, locations);
		locationList.setAdapter(locationAdapter);

		//날짜가 없으면 오늘 날짜 데이타를 로드한다.
		if (dateTime == 0)
			dateTime = new Date().getTime();
		// The last argument is the row offset: for example, page 2 sends 17280 (2 × 8640).
		locations = ServerApi.getLocationInfo(MainActivity.this, usn, dateTime, newPage * 8640);

		//이전 페이지 링크를 삽입한다.
		if (newPage > 0) {
			// A PAGE_PREV sentinel row goes first on every page after page 0. The list click
			// handler recognizes it by its type.
			LocationItem page = new LocationItem("PAGE_PREV", 0, 0, 0.0, 0.0, 0.0F, "", 0L, 0L, 0L, 0L, "", 0);
			locationAdapter.add(page);
		}
		
		for (int col=0; col<locations.size(); col++) {
			// A stay with no exit time is shown as ending now. The change is made on the returned
			// item.
			if (locations.get(col).outDate == 0)
				locations.get(col).outDate = new Date().getTime(); //나가는 시간이 없으면 현재시간으로 대입해준다.
			locationAdapter.add(locations.get(col));
		}

		//다음 페이지 링크를 삽입한다.
		if (locations.size() >= 8640) {
			// The idx 99999999 is carried on the sentinel row; the click handler goes by the type
			// "PAGE_NEXT".
			LocationItem page = new LocationItem("PAGE_NEXT", 99999999, 0, 0.0, 0.0, 0.0F, "", 0L, 0L, 0L, 0L, "", 0);
			locationAdapter.add(page);
		}
		
		//로드된 로케이션의 날짜를 기억해 놓는다.
		selectedDate = new Date(dateTime);
		TextView dateText = (TextView) findViewById(R.id.btn_time_day);
		// Format mode 7 of setDateToDisp produces the day label.
		dateText.setText(AppUtil.setDateToDisp(MainActivity.this, dateTime, 7));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the activity_main menu; onOptionsItemSelected matches items by their order
		// value.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// Throws NullPointerException with the formatted error_config message when obj is null.
	private void checkConfig(Object obj, String name) {
		if (obj == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	/*
	 * GCM 등록 처리
	 */
	public void setStartGcmRegister() {
		// Both required values are checked before GCMRegistrar is used.
		checkConfig(ServerConfig.serverUrl, "SERVER_URL");
		checkConfig("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// An empty ID means the device has no GCM registration yet, so a new one is requested.
		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// When the server already knows the ID, it is sent again only if it differs from the
			// RegId in my profile.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				//등록된 ID가 내정보와 다를 경우 서버에 다시 등록한다.
				if (!regId.equals(UserSession.getMyInfo(this).RegId)) {
					// The update runs on a worker thread. onPostExecute clears the field so that
					// onDestroy has nothing to cancel.
					registrationTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							GcmHelper.updateRegistration(MainActivity.this, regId, UserSession.getUsn(MainActivity.this));
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							registrationTask = null;
						}
					};
					// The three nulls fill the Void varargs.
					registrationTask.execute(null, null, null);
				}
			} else {
				// Try to register again, but not in the UI thread.
				registrationTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Registration with the app server is tried once on a worker thread; on
						// failure the device is unregistered from GCM.
						boolean registered = GcmHelper.updateRegistration(MainActivity.this, regId, UserSession.getUsn(MainActivity.this));
						// Registration with the app server failed, so unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(MainActivity.this);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						registrationTask = null;
					}
				};
				registrationTask.execute(null, null, null);
			}
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by their order value, not their id. Order 100 opens a web page in the
		// browser; every other item is left unhandled.
		switch (item.getOrder()) {
			case 100:
		        Uri uri = Uri.parse("http://www.company.example");
		        startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen counts as not visible from here on, so switchMap does nothing until onResume.
		resumed = false;
		// The pause time is stored so that onResume can measure how long the screen stayed in the
		// background.
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		prefsEditor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visible again, so map switching works once more.
		resumed = true;

		//중지 후 5분 이상 지나서 재개되면 MyFamy 화면으로 이동한다.
		long lastLaunch = prefs.getLong("LAST_MAIN_LAUNCH", new Date().getTime());
		// For example, a pause at 10:00 followed by a resume at 10:06 gives 360000 ms, which is
		// above 300000, so the screen moves on to MyFamy. If the key is missing, the default is
		// now, which gives 0.
		if (new Date().getTime() - lastLaunch > 5 * 60 * 1000) {
			goMyFamy();
		}
	}

	// MyFamy brings this screen back (CLEAR_TOP|SINGLE_TOP) with the group chosen there.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Groups are reread from the cache before the serial from the intent is turned into an
		// index and selected.
		familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
		setGroupSelect(ServerApi.getGroupIndex(intent.getIntExtra("GROUP_SN", 0)));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Also cleared on stop, so map switches are skipped while the screen is not visible.
		resumed = false;
	}

	/**
	 * 뒤로가기 키 처리(알림창이 보이면 알림창을 닫고, 아니면 MyFamy 화면으로 이동)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the back key on ACTION_DOWN is handled here; every other key event, including the
		// back key's ACTION_UP, goes to the default dispatch.
		boolean result = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A visible alert is closed first: its flag is cleared, and updateAlert is called
			// without refresh, so the next pending alert, if any, takes its place.
			if (((LinearLayout)findViewById(R.id.layout_alert_message)).getVisibility() == View.VISIBLE) {
				//해당 알림 메시지를 보지 않는 것으로 간주한다.
				if (alertType.equals("NODATA"))
					noDataAlert = false;
				else if (alertType.equals("WIFI"))
					wifiAlert = false;
				else if (alertType.equals("OFF"))
					deviceOffAlert = false;
				else if (alertType.equals("ZZZ"))
					locationOffAlert = false;
				else if (alertType.equals("TIME"))
					timeAlert = false;
				// refresh=false keeps the other flags, so a second alert can appear after the
				// first one is dismissed.
				updateAlert(true, false);
				result = true;
			} else {
				// Returning true consumes the key, so the default back action does not finish this
				// activity; the user goes to MyFamy instead.
				goMyFamy();
				result = true;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
		
	}

	//멤버정보 리스트를 새로불러온다
	public void refreshMemberInfo() {
		
		// For example, with a 60000 ms minimum and a stored time 90 s old, now - 60000 is greater
		// than the stored time, so groups are fetched. A missing key reads as 0, so the first call
		// always fetches.
		Date now = new Date();
		long expire = prefs.getLong("LAST_REQUEST_MEMBER_INFO", 0);
		if (!FamyApplication.offline) {
			// Group data is re-fetched only when more than MEMBER_INFO_REFRESH_MIN_TIME ms have
			// passed since LAST_REQUEST_MEMBER_INFO. This method only reads that key, and it never
			// fetches while offline. The fetch runs on a background thread; the screen reads the
			// groups it loads at its next redraw.
			if (now.getTime() - ServerConfig.SERVER_SETTINGS.MEMBER_INFO_REFRESH_MIN_TIME > expire)
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
						return null;
					}
				}.execute();
		}

	}

	public void setDaumMapListener() {
	}
	
	//구글맵 리스너 설정
	public void setGoogleMapListener() {

		// Does nothing until onMapReady has stored the Google map.
		if (mapHolder.GOOGLE_MAP == null)
			return;

		mapHolder.GOOGLE_MAP.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});
		
		mapHolder.GOOGLE_MAP.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
			}
		});

		//맵 롱클릭시 가상위치설정 팝업을 띄운다.
		mapHolder.GOOGLE_MAP.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(final LatLng point) {
				// The virtual location dialog appears only for the session whose usn equals
				// 10000001, or when the app info equals "PREMIUM". Other users' long presses do
				// nothing.
				if (UserSession.getUsn(MainActivity.this) == 10000001 || UserSession.getAppInfo(MainActivity.this).equals("PREMIUM")) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage("가상위치설정 안내")
					.setPositiveButton("가상위치설정", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							//가상위치 등록
							prefsEditor.putString("VIRTUAL_LOCATION_LATITUDE", "" + point.latitude);
							prefsEditor.putString("VIRTUAL_LOCATION_LONGITUDE", "" + point.longitude);
							prefsEditor.commit();
							AppUtil.setToastMessage(MainActivity.this, "가상위치를 설정하였습니다.");
						}
					})
					.setNeutralButton("가상위치해제", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							//가상위치 삭제
							prefsEditor.remove("VIRTUAL_LOCATION_LATITUDE");
							// Both keys are removed together, so a later read never finds only one
							// of them.
							prefsEditor.remove("VIRTUAL_LOCATION_LONGITUDE");
							prefsEditor.commit();
							AppUtil.setToastMessage(MainActivity.this, "가상위치설정을 해제하였습니다.");
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
				}
			}
		});

		mapHolder.GOOGLE_MAP.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				//한국일 경우 로드뷰를 열도록 한다.
				LatLng latlng = marker.getPosition();
				// Inside Korea, the road view screen opens at the marker's position; elsewhere,
				// tapping just closes the info window.
				if (MapController.isLocationKorea(MainActivity.this, latlng.latitude, latlng.longitude)) {
					Intent intent = new Intent(MainActivity.this, RoadViewActivity.class);
					// CLEAR_TOP and SINGLE_TOP reuse an existing road view instance instead of
					// stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("LATITUDE", latlng.latitude);
					intent.putExtra("LONGITUDE", latlng.longitude);
					startActivity(intent);
				} else {
					//정보창을 닫는다.
					marker.hideInfoWindow();
				}
			}
		});

		//마커 클릭시 주소가 없으면 주소를 가져와서 업데이트 시켜준다.
		mapHolder.GOOGLE_MAP.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			// Returning false keeps the map's default behaviour, which shows the info window and
			// moves the camera, while an address lookup may run alongside.
			@Override
			public boolean onMarkerClick(Marker marker) {
				//전체경로와 전체멤버 화면에서만 작동한다.
				if (menuMode == 4 || menuMode == 1) {
					// Member and path snippets are JSON made by getInfoWindowSnippet; an empty
					// Address triggers a lookup for that marker.
					String snippet = marker.getSnippet();
					try {
						JSONObject json = new JSONObject(snippet);
						String successAddress = json.getString("Address");
						if (successAddress == null || successAddress.equals("")) {
							// Only one lookup runs at a time: the shared static task is cancelled
							// before a new one replaces it.
							if (AddressLookup.task != null)
								AddressLookup.task.cancel(true);
							LatLng latLng = marker.getPosition();
							MapMarkerItem item = new MapMarkerItem();
							item.marker = marker;
							item.context = MainActivity.this;
							item.latitude = latLng.latitude;
							item.longitude = latLng.longitude;
							// The lookup receives the marker itself, with this activity as its
							// context and the marker's coordinates.
							AddressLookup.task = new AddressLookup.LookupTask();
							AddressLookup.task.execute(new MapMarkerItem[]{item});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onMapViewInitialized(MapView arg0) {
		// Called by the Daum SDK once the view is ready; switchMap may then choose Daum.
		daumMapReady = true;
	}

	@Override
	public void onMapViewCenterPointMoved(MapView mapview, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDragStarted(MapView mapview, MapPoint mapCenterPoint) {
	}

	@Override
	public void onMapViewDragEnded(MapView mapview, MapPoint mapCenterPoint) {
	}

	@Override
	public void onMapViewMoveFinished(MapView mapview, MapPoint mapCenterPoint) {
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView mapview, int zoomLevel) {
	}

	@Override
	public void onMapViewSingleTapped(MapView mapview, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDoubleTapped(MapView mapview, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewLongPressed(MapView mapview, MapPoint mapPoint) {
	}

	/**
	 * POIItemEventListener
	 * POI 아이템이 선택되었을 때 호출된다.
	 */
	@Override
	public void onPOIItemSelected(MapView mapView, final MapPOIItem item) {

		//POI 아이템을 클릭한 경우
		if (item.getTag() == 2) {
			// Only items tagged 2 are handled; the marker data is taken from the POI item's user
			// object.
			final MapMarkerItem marker = (MapMarkerItem) item.getUserObject();
			if (marker != null) {
				// The Handler is created on the main thread, so the marker is added there after a
				// 300 ms delay, once the selection event has finished.
				new Handler()
				.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						MapController.addMarker(MainActivity.this, mapType, mapHolder, marker.latitude, marker.longitude, marker.title, marker.subtitle, marker.iconRes);
					}
				}, 300);
			}
		}
		
		if (item.getCustomCalloutBalloon() == null) {
		}
	}

	@Override
	public void onDraggablePOIItemMoved(MapView mapview, MapPOIItem mapPOIItem, MapPoint mapPoint) {
	}

	// Older form of the callback; it does nothing, and the three-argument overload below does the
	// work.
	@Deprecated
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
	}

	/**
	 * POIItemEventListener
	 * 정보창을 터치하면 로드뷰를 실행한다.
	 */
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType buttonType) {
		// Any callout touch opens the road view at the item's coordinates, for every button type;
		// no country check is made here.
		Intent intent = new Intent(MainActivity.this, RoadViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("LATITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude);
		intent.putExtra("LONGITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude);
		MainActivity.this.startActivity(intent);
	}

	/**
	 * 메인메뉴 리스너 기능을 정의한다.
	 **/
	public void setMenuListener() {

		//그룹 채팅
		RelativeLayout menuChatting = (RelativeLayout) findViewById(R.id.menu_group_chatting);
		menuChatting.setClickable(true);
		// Group chat needs online mode, a selected group, and at least two members whose Status is
		// "C". Opening it clears the group badge and sets chattingType to 1; the screen returns
		// through onActivityResult with code 2004.
		menuChatting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				if (selectedGroup == null) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_15))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				// For example, statuses C, C and W give 2, which allows the chat; a single C gives
				// 1, which is refused.
				int activeMember = 0;
				for (int col=0; col<selectedGroup.memberList.size(); col++) {
					if (selectedGroup.memberList.get(col).Status.equals("C")) {
						activeMember++;
					}
				}
				if (activeMember <= 1) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_16))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				//새 메시지 알림기호를 업데이트한다.
				ImageView newMessage = (ImageView) findViewById(R.id.new_group_chatting);
				// Message counts are reset only when the badge was visible, after which the
				// group's unread counts are recomputed.
				if (newMessage.getVisibility() == View.VISIBLE) {
					newMessage.setVisibility(View.GONE);
					ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, 0);
					ServerApi.setFamilyGroupNewCount(MainActivity.this);
				}
				chattingType = 1; //그룹 채팅
				Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
				intent.putExtra("GROUP_SN", selectedGroupSn);
				intent.putExtra("USN", selectedUsn);
				intent.putExtra("TYPE", "GROUP");
				// Request code 2004 routes the result to the chat branch of onActivityResult.
				startActivityForResult(intent, 2004);
			}
		});

		//그룹 전체 위치 요청
		ImageView menuGroupLocation = (ImageView) findViewById(R.id.menu_group_location);
		// The button darkens on press and acts on release; returning true consumes the touch, so
		// no click event follows.
		menuGroupLocation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
						return true;
					}
					if (selectedGroup == null) {
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_17))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
						return true;
					}
					// This test counts every member, whatever their Status, unlike the Status "C"
					// count used by group chat.
					if (selectedGroup.memberList.size() <= 1) {
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_18))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
						return true;
					}
					//그룹 전체의 위치를 수신시도한다.
					progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_21));
					progressDialog.setCancelable(true);

					// Two stages: first the groups are refreshed on a worker thread, then the UI
					// thread reselects me and starts GroupLocationTask, which dismisses the dialog
					// and calls goHome.
					class GroupLocationStarterTask extends AsyncTask<Void, Void, String[]> {

						@Override
						protected String[] doInBackground(Void... params) {

							// Group data comes from the server before any member is asked for a
							// location.
							ServerApi.setMyFamilyGroup(MainActivity.this, null, null);

							return null;
						}

						@Override
						protected void onPostExecute(String[] result) {
							super.onPostExecute(result);

							// The group is reread from the cache that was just refreshed, and the
							// selection returns to me.
							selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
							selectedUsn = UserSession.getUsn(MainActivity.this);
							selectedMember = UserSession.getMyInfo(MainActivity.this);
							// Any running location task is cancelled before the group task starts.
							cancelTasks();
							groupLocationTask = new GroupLocationTask();
							groupLocationTask.execute();

						}
						
					}
					new GroupLocationStarterTask().execute();
					
				} else {
					// Events other than press and release are left to the view, so moves are not
					// consumed.
					return false;
				}
				return true;
			}
		});
		
		//멤버 채팅
		RelativeLayout menuMemberChatting = (RelativeLayout) findViewById(R.id.menu_chatting);
		menuMemberChatting.setClickable(true);
		// Member chat needs a selected group. It clears the member badge, rebuilds the member list
		// so the unread count is gone, and sets chattingType to 2.
		menuMemberChatting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				if (selectedGroup != null) {
					//새 메시지 알림기호를 업데이트한다.
					ImageView newMessage = (ImageView) findViewById(R.id.new_chatting);
					if (newMessage.getVisibility() == View.VISIBLE) {
						newMessage.setVisibility(View.GONE);
						ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, selectedUsn);
						ServerApi.setFamilyGroupNewCount(MainActivity.this);
						refreshMemberList();
					}
					chattingType = 2; //특정멤버 채팅
					Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
					intent.putExtra("GROUP_SN", selectedGroupSn);
					intent.putExtra("USN", selectedUsn);
					intent.putExtra("TYPE", "MEMBER");
					startActivityForResult(intent, 2004);
				}
			}
		});

		//전체경로
		RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
		menuFullTrack.setClickable(true);
		menuFullTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The mode is set before drawing, so marker clicks start address lookups and the
				// history list keeps the path.
				setMenuMode(4);
				
				//위치데이타가 존재하면 이동경로를 지도에 그려준다.
				if (selectedGroup != null) {
					// The count includes the page sentinel rows; only rows of type LOCATION become
					// markers and points of the path.
					if (locationAdapter.getCount() > 0) {
						ArrayList<LatLng> latLngs = new ArrayList<LatLng>(); //좌표리스트
						ArrayList<MapMarkerItem> mapMarkers = new ArrayList<MapMarkerItem>(); //마커 리스트
						int locationCount = 0; //이동경로 표시용 위치데이타 개수
						for (int col=0; col<locationAdapter.getCount(); col++) {
							if (locationAdapter.getItem(col).type.equals("LOCATION")) {
								// Snippet kind 4, which is the kind the group view also uses for
								// its member markers.
								String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 4, locationAdapter.getItem(col).inDate,
										locationAdapter.getItem(col).outDate, null, null, true, true, true, null, locationAdapter.getItem(col).accuracy,
										locationAdapter.getItem(col).latitude, locationAdapter.getItem(col).longitude, locationAdapter.getItem(col).address, 0);
								MapMarkerItem newItem = new MapMarkerItem();
								newItem.latitude = locationAdapter.getItem(col).latitude;
								newItem.longitude = locationAdapter.getItem(col).longitude;
								newItem.title = selectedMember.Name;
								newItem.snippet = snippet;
								newItem.subtitle = "";
								// The history row's idx is carried on the marker.
								newItem.idx = locationAdapter.getItem(col).idx;
								newItem.bitmap = null;
								mapMarkers.add(newItem);
								latLngs.add(new LatLng(locationAdapter.getItem(col).latitude, locationAdapter.getItem(col).longitude));
								locationCount++;
							}

						}
						// The first LOCATION row is the reference point used to compute the fitted
						// center.
						if (locationCount > 0) {
							final LatLng currLatLng = new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude);
							// setScaledLocation returns a center for all the points. Its accuracy
							// field is passed to animateCamera where other calls pass a zoom level
							// such as 13 or 17.
							GeoPoint scaledGeoPoint = MapController.setScaledLocation(latLngs, currLatLng);
							LatLng scaledCenterLatLng = new LatLng(scaledGeoPoint.latitude, scaledGeoPoint.longitude);
							// Asks for Daum at the center; switchMap falls back to Google outside
							// Daum's area or while Daum is not ready.
							switchMap("DAUM", scaledCenterLatLng);
							// Order matters: clear the map, add the markers, draw the polyline,
							// then move the camera, all on the map switchMap left visible.
							MapController.setMapClear(MainActivity.this, mapType, mapHolder);
							MapController.addMarkerArray(MainActivity.this, mapType, mapHolder, mapMarkers);
							MapController.addPolyline(mapType, mapHolder, latLngs);
							MapController.animateCamera(mapType, mapHolder, scaledCenterLatLng, scaledGeoPoint.accuracy);
							// Both this screen and the controller store the center, so later POI
							// loads and map switches use it.
							lastLatLng = scaledCenterLatLng;
							MapController.setLastLocation(scaledCenterLatLng.latitude, scaledCenterLatLng.longitude);
							// -1 removes the row highlight, because the whole path is now shown.
							locationAdapter.selectedIndex = -1;
							locationAdapter.notifyDataSetChanged();
							//첫 위치의 주소를 백그라운드로 가져온다.
							if (!FamyApplication.offline) {
								// Skipped when the point is 0,0, which is treated as no location.
								if (currLatLng.latitude != 0 && currLatLng.longitude != 0) {
									// The geocode result is handled inside the controller;
									// onPostExecute only calls super.
									class GeocodeTask extends AsyncTask<Void, Void, String[]> {
			
										@Override
										protected String[] doInBackground(Void... params) {
			
											MapController.getGeoCodeAddress(MainActivity.this, currLatLng.latitude, currLatLng.longitude, true);
											
											return null;
										}
			
										@Override
										protected void onPostExecute(String[] result) {
											super.onPostExecute(result);
										}
			
									}
									final GeocodeTask geoTask = new GeocodeTask();
									// On Honeycomb and later, execute() queues tasks one after
									// another, so the thread pool executor is used to let this
									// lookup run alongside the other tasks.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										geoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										geoTask.execute();
								}
							}
						}
					}

					// POI markers are drawn after the path, on top of the same cleared map.
					loadPoiMarkers();
					
				}
				
			}
		});
		
		//자동 위치알림 설정
		RelativeLayout menuNotifyLocation = (RelativeLayout) findViewById(R.id.menu_notify_location);
		menuNotifyLocation.setClickable(true);
		menuNotifyLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				// The popup receives the current notify item value together with the selected
				// group and member.
				PopupDialogs.displayPopupNotifyLocationItemModify(MainActivity.this, notifyLocationValue, selectedGroupSn, selectedUsn);
			}
		});

		//무음모드 해제
		RelativeLayout menuSilentCall = (RelativeLayout) findViewById(R.id.menu_silent_call);
		menuSilentCall.setClickable(true);
		menuSilentCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				if (selectedGroup != null) {
					if (!UserSession.getIsSuper(MainActivity.this)) {
						String errMsg = getString(R.string.MainActivity_34);
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(errMsg)
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
					} else if (UserSession.getUsn(MainActivity.this) == selectedUsn) {
						String errMsg = getString(R.string.MainActivity_35);
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(errMsg)
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
					} else if (selectedMember.Mode > 0) {
						String errMsg = getString(R.string.MainActivity_37);
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(errMsg)
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
					}
				}
			}
		});
		
		//위치 수신간격 설정
		RelativeLayout menuLocationInterval = (RelativeLayout) findViewById(R.id.menu_location_interval);
		menuLocationInterval.setClickable(true);
		menuLocationInterval.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				// Opens the location interval popup for the selected member.
				PopupDialogs.displayPopupLocationInterval(MainActivity.this, selectedMember);
			}
		});
		
		//프로필
		RelativeLayout menuProfile = (RelativeLayout) findViewById(R.id.menu_profile);
		menuProfile.setClickable(true);
		menuProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.ProfileUpdate.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The group and member serials go to the profile screen; CLEAR_TOP and SINGLE_TOP
				// reuse an existing instance.
				intent.putExtra("GROUP_SN", selectedGroupSn);
				intent.putExtra("USN", selectedUsn);
				startActivity(intent);
			}
		});

		//세이프택시
		RelativeLayout menuSafeTaxi = (RelativeLayout) findViewById(R.id.menu_safe_taxi);
		menuSafeTaxi.setClickable(true);
		menuSafeTaxi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				// The group serial goes to the taxi screen together with the group name.
				Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.SafeTaxiActivity.class);
				intent.putExtra("GROUP_SN", selectedGroupSn);
				// selectedGroup.groupName is read directly, so a group must be selected here.
				intent.putExtra("GROUP_NAME", selectedGroup.groupName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		//친구초대
		RelativeLayout menuRecommend = (RelativeLayout) findViewById(R.id.menu_recommend);
		menuRecommend.setClickable(true);
		menuRecommend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.FacebookShareStatus.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Opened in RECOMMEND mode with group 0 and an empty name, so no group is
				// attached.
				intent.putExtra("ACTION", "RECOMMEND");
				intent.putExtra("GROUP_SN", 0);
				intent.putExtra("GROUP_NAME", "");
				startActivity(intent);
			}
		});

		//BLE 스캔(본인은 모니터)
		RelativeLayout menuBleScan = (RelativeLayout) findViewById(R.id.menu_ble_scan);
		menuBleScan.setClickable(true);
		menuBleScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				//api버전 18이상 기기만 사용할 수 있다.
				if (AppUtil.checkDeviceApi18(MainActivity.this)) {
					if (selectedUsn == UserSession.getUsn(MainActivity.this)) {
						Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.BleDeviceMonitor.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("USN", selectedUsn);
						intent.putExtra("GROUP_SN", selectedGroupSn);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, BleDeviceScan.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("USN", selectedUsn);
						intent.putExtra("GROUP_SN", selectedGroupSn);
						startActivity(intent);
					}
				} else {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0130))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
				}
			}
		});
		
		//BLE 세이프존
		RelativeLayout menuBleSafeZone = (RelativeLayout) findViewById(R.id.menu_ble_safe_zone);
		menuBleSafeZone.setClickable(true);
		menuBleSafeZone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				//api버전 18이상 기기만 사용할 수 있다.
				if (AppUtil.checkDeviceApi18(MainActivity.this)) {
					// Passes both the member's name and mine to the safe zone popup.
					PopupDialogs.displayPopupBleSafeZoneSetting(MainActivity.this, selectedGroupSn, selectedUsn, selectedMember.Name, UserSession.getName(MainActivity.this));
				} else {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0130))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
				}
			}
		});
		
		//디바이스 분실지킴이
		RelativeLayout menuLostPhone = (RelativeLayout) findViewById(R.id.menu_lost_phone);
		menuLostPhone.setClickable(true);
		menuLostPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				if (selectedUsn != UserSession.getUsn(MainActivity.this)) {
					if (selectedMember.Platform.equals("IOS")) {
						//아이폰은 지원 불가
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0360))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
					} else {
						// A missing or empty lost-device list leads straight to the purchase
						// popup.
						if (UserSession.getDeviceLostInfo(MainActivity.this) == null || UserSession.getDeviceLostInfo(MainActivity.this).size() == 0) {
							//아이템 구입 창 호출
							PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MainActivity.this, "ADD", 0, selectedGroupSn, selectedUsn);
						} else {
							boolean isExist = false;
							// Searches for an entry with both this group serial and this member's
							// usn; the lost-device screen opens only when one is found.
							for (int col=0; col<UserSession.getDeviceLostInfo(MainActivity.this).size(); col++) {
								if (((MemberInfo) UserSession.getDeviceLostInfo(MainActivity.this).get(col)).GroupSn == selectedGroupSn
										&& ((MemberInfo) UserSession.getDeviceLostInfo(MainActivity.this).get(col)).Usn == selectedUsn) {
									isExist = true;
									break;
								}
							}
							if (isExist) {
								//디바이스 분실 지킴이 액티비티 호출
								Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.DeviceLostActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("USN", selectedUsn);
								intent.putExtra("GROUP_SN", selectedGroupSn);
								startActivity(intent);
							} else {
								//아이템 구입 창 호출
								PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MainActivity.this, "ADD", 0, selectedGroupSn, selectedUsn);
							}
						}
					}
				}
			}
		});

		//위치 요청
		RelativeLayout menuLocRequest = (RelativeLayout) findViewById(R.id.menu_request_location);
		menuLocRequest.setClickable(true);
		menuLocRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				if (selectedGroup != null) {
					// For myself, the map is cleared and MyLocationTask runs: it starts the
					// location engine and draws after 10 s.
					if (selectedUsn == UserSession.getUsn(MainActivity.this)) {
						//내 위치를 새로 수신한다.
						MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_25));
						progressDialog.setCancelable(true);
						// Cancels any other location task so that only one drawing pass reaches
						// the map.
						cancelTasks();
						myLocationTask = new MyLocationTask();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							myLocationTask.execute();
					} else {
						// Mode 3 shows a notice only. Mode 1 or below and higher modes each show
						// their own message with a confirm button that starts LocationRequestTask.
						if (selectedMember.Mode == 3) {
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0003, selectedMember.Name))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
							.show();
						} else {
							String errMsg = "";
							if (selectedMember.Mode <= 1) {
								errMsg = getString(R.string.MainActivity_26, selectedMember.Name);
							} else {
								errMsg = getString(R.string.MainActivity_27, selectedMember.Name);
							}
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(errMsg)
							.setPositiveButton(getString(R.string.MainActivity_28), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_29));
									progressDialog.setCancelable(true);
									cancelTasks();
									locationRequestTask = new LocationRequestTask();
									locationRequestTask.execute();
								}
							})
							.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							})
							.show();
						}
					}
				}
			}
		});

		//이동경로 저장
		RelativeLayout menuLocationSave = (RelativeLayout) findViewById(R.id.menu_location_save);
		menuLocationSave.setClickable(true);
		menuLocationSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
					.show();
					return;
				}
				// Without the FUNC_LOCATION_SAVE item, a confirm offers to buy the 30-unit save
				// item; with it, the save screen opens.
				if (ServerApi.getInventoryInfo(MainActivity.this, "FUNC_LOCATION_SAVE", 0, 0) == null) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0344))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					    	PopupDialogs.displayPopupBuyLocationSaveItem(MainActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
						}
					})
					.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
				} else {
					Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.LocationSaveActivity.class);
					intent.putExtra("USN", selectedUsn);
					intent.putExtra("GROUP_SN", selectedGroupSn);
	            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
		
		//멤버 선택하기
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The member action bar becomes visible once a member is picked.
				LinearLayout searchMember = (LinearLayout) findViewById(R.id.menu_member_main);
				
				// The map is cleared first, because every branch below draws again from scratch.
				MapController.setMapClear(MainActivity.this, mapType, mapHolder);
				
				// Group data is refreshed in the background only when it is stale; this click uses
				// the data already held.
				refreshMemberInfo();

				// Makes sure an adapter exists before the tapped position is read from it.
				if (memberAdapter == null)
					refreshMemberList();
				// Both the serial and the object are taken from the tapped row of the adapter.
				selectedUsn = memberAdapter.getItem(position).Usn;
				selectedMember = memberAdapter.getItem(position);
				searchMember.setVisibility(View.VISIBLE);
				updateMenuVisibility();
				// Every row is unselected before the tapped one is marked, and its NewMessage
				// count is zeroed in memory.
				for (int col=0; col<memberAdapter.getCount(); col++)
					memberAdapter.getItem(col).IsSelect = false;
				if (memberAdapter.getCount() > 0) {
					memberAdapter.getItem(position).IsSelect = true;
					memberAdapter.getItem(position).NewMessage = 0;
					memberAdapter.notifyDataSetChanged();
				}

				//위치 히스토리를 불러온다.
				loadLocations(selectedUsn, 0, 0);
				// Mode 2 is my own location and mode 3 is another member's last location; the
				// choice follows the newly selected usn.
				if (selectedUsn == UserSession.getUsn(MainActivity.this))
					setMenuMode(2); //내위치
				else
					setMenuMode(3); //특정멤버의 마지막 위치
				// Nothing is drawn from history when the day has no rows.
				if (locationAdapter.getCount() > 0) {
					//첫번째 위치 항목을 찾는다.
					int latestLocationIndex = -1;
					// Finds the first LOCATION row, skipping any page sentinel rows.
					for (int col=0; col<locationAdapter.getCount(); col++) {
						if (locationAdapter.getItem(col).type.equals("LOCATION")) {
							latestLocationIndex = col;
							break;
						}
					}
					if (latestLocationIndex >= 0) {
						String locationQuality = "";
						String title = "";
						// The quality label depends on Type. NORMAL gives "V" plus the version,
						// with a realtime suffix on the title when realtime is on. GPER gives the
						// battery percentage.
						if (selectedMember.Type.equals("NORMAL")) {
							title = selectedMember.Name;
							locationQuality = "V" + selectedMember.Version;
							if (selectedMember.LocationRealtime)
								title += (" - " + getString(R.string.famy_string_0020));
						} else if (selectedMember.Type.equals("GPER")) {
							locationQuality = selectedMember.Battery + "%";
							title = selectedMember.Name;
						} else {
							locationQuality = "";
							int versionCode = selectedMember.VersionCode;
							// For other types, VersionCode 0 to 3 maps to Full, Good, 20%↓ and
							// 10%↓; for example 2 gives "20%↓", and any other value gives an empty
							// label.
							if (versionCode == 0)
								locationQuality = "Full";
							else if (versionCode == 1)
								locationQuality = "Good";
							else if (versionCode == 2)
								locationQuality = "20%\u2193";
							else if (versionCode == 3)
								locationQuality = "10%\u2193";
							title = selectedMember.Name;
						}
						// For my own device the group badge count is zeroed in memory, and
						// setMyLocation draws from my stored location instead of this row.
						if (UserSession.getUsn(MainActivity.this) == selectedUsn) { //내 디바이스인 경우
							if (selectedGroup.newMessage > 0)
								selectedGroup.newMessage = 0;
							setMyLocation();
						} else {
							// Snippet kind 2, filled with the member's profile, device and
							// location flags and the row's address.
							String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 2, locationAdapter.getItem(latestLocationIndex).inDate,
									locationAdapter.getItem(latestLocationIndex).outDate, 
									selectedMember.Profile, null, selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus,
									locationQuality, locationAdapter.getItem(latestLocationIndex).accuracy,
									locationAdapter.getItem(latestLocationIndex).latitude, locationAdapter.getItem(latestLocationIndex).longitude,
									locationAdapter.getItem(latestLocationIndex).address, 0);
							lastLatLng = new LatLng(locationAdapter.getItem(latestLocationIndex).latitude, locationAdapter.getItem(latestLocationIndex).longitude);
							// Asks for Daum at the member's point; switchMap may keep Google, and
							// the drawing below goes to whichever map is visible.
							switchMap("DAUM", lastLatLng);
							MapController.setMapClear(MainActivity.this, mapType, mapHolder);
							MapController.addCircle(mapType, mapHolder, lastLatLng, locationAdapter.getItem(latestLocationIndex).accuracy);
							MapController.moveThere(MainActivity.this, mapType, mapHolder, locationAdapter.getItem(latestLocationIndex).latitude,
									locationAdapter.getItem(latestLocationIndex).longitude, locationAdapter.getItem(latestLocationIndex).accuracy,
									selectedMember.ImgMarker, title, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
							// The controller's last location is updated too, so the next POI load
							// centers on this member.
							MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
						}
					}
				}
				
				//마지막 요청 후 일정시간이 지났으면 위치수신을 요청한다.
				if (!FamyApplication.offline) {
					// A fresh request is sent only online, only for another member in Mode 0, and,
					// for GPER members, only while PremiumRemain is above 0.
					if (selectedUsn != UserSession.getUsn(MainActivity.this) && selectedMember.Mode == 0) {
						if (!selectedMember.Type.equals("GPER") || (selectedMember.Type.equals("GPER") && selectedMember.PremiumRemain > 0)) {
							// The time of the last request is kept per member under a key that
							// ends with the usn.
							long lastRequestLocation = prefs.getLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, 0);
							// For example, with LOCATION_MIN_REALTIME set to 60000 and a last
							// request 45 s ago, no request is sent; after 61 s, one is sent.
							if (new Date().getTime() - lastRequestLocation > ServerConfig.SERVER_SETTINGS.LOCATION_MIN_REALTIME) {
								progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_29));
								progressDialog.setCancelable(true);
								cancelTasks();
								locationRequestTask = new LocationRequestTask();
								locationRequestTask.execute();
								// Returns early because LocationRequestTask.onPostExecute loads
								// the POI markers and the alert itself.
								return;
							}
						}
					}
				}
				
				// POI markers are drawn after the member, and the alert is then recomputed for the
				// new member.
				loadPoiMarkers();

				//알림창 표시
				updateAlert(true, true);
                
			}
			
		});
		
		//위치 히스토리 선택하기
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The PAGE_PREV and PAGE_NEXT rows reload the same day at the neighbouring page;
				// every other row is treated as a location.
				if (position >= 0) {
					if (locationAdapter.getItem(position).type.equals("PAGE_PREV")) {
						//이전 페이지를 불러온다.
						MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						// Reloads the same day's earlier page. In full path mode, the path menu is
						// clicked again so the path is drawn from the new rows.
						loadLocations(selectedUsn, selectedDate.getTime(), locationPage - 1);
						// performClick runs the full path click listener, which redraws markers
						// and polyline from the reloaded adapter.
						if (menuMode == 4) {
							RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
							menuFullTrack.performClick();
						}
					} else if (locationAdapter.getItem(position).type.equals("PAGE_NEXT")) {
						//다음 페이지를 불러온다.
						MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						loadLocations(selectedUsn, selectedDate.getTime(), locationPage + 1);
						if (menuMode == 4) {
							RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
							menuFullTrack.performClick();
						}
					} else {
						// In full path mode the path stays drawn and only this point is marked;
						// otherwise the mode becomes 5, a single history item.
						if (menuMode != 4) //전체경로가 표시되고 있는 상태라면 메뉴변경을 하지 않는다.
							setMenuMode(5);

						// The selected position is stored on the adapter so its view can highlight
						// the row.
						locationAdapter.selectedIndex = position;
						locationAdapter.notifyDataSetChanged();

						lastLatLng = new LatLng(locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude);
						// In mode 4 the map is not cleared, so the polyline and markers remain; a
						// path marker is added at the tapped point.
						if (menuMode == 4) {
							switchMap("DAUM", lastLatLng);
							MapController.animateCamera(mapType, mapHolder, lastLatLng, 0.0F);
							String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 3, locationAdapter.getItem(position).inDate,
									locationAdapter.getItem(position).outDate, null, null, true, true, true, null, locationAdapter.getItem(position).accuracy,
									locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).address, 0);
							MapController.addMarkerPath(MainActivity.this, mapType, mapHolder, locationAdapter.getItem(position).latitude,
									locationAdapter.getItem(position).longitude,
									locationAdapter.getItem(position).idx, selectedMember.Name, snippet, true, true, true, selectedMember.MarkerIndex);
						} else {
							// In the other modes the map is cleared and the point is drawn with
							// its accuracy circle.
							switchMap("DAUM", lastLatLng);
							MapController.setMapClear(MainActivity.this, mapType, mapHolder);
							// The zoom depends on accuracy: above 1000 gives 13, for example 1500
							// gives 13 and 40 gives 17.
							if (locationAdapter.getItem(position).accuracy > 1000.0F) {
								MapController.animateCamera(mapType, mapHolder, lastLatLng, 13.0F);
							} else {
								MapController.animateCamera(mapType, mapHolder, lastLatLng, 17.0F);
							}
							String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 3, locationAdapter.getItem(position).inDate,
									locationAdapter.getItem(position).outDate, null, null, true, true, true, null, locationAdapter.getItem(position).accuracy,
									locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).address, 0);
							MapController.addCircle(mapType, mapHolder, lastLatLng, locationAdapter.getItem(position).accuracy);
							MapController.addMarkerPath(MainActivity.this, mapType, mapHolder, locationAdapter.getItem(position).latitude,
									locationAdapter.getItem(position).longitude,
									locationAdapter.getItem(position).idx, selectedMember.Name, snippet, true, true, true, selectedMember.MarkerIndex);
						}
						// Updates the controller's last location, so POI loading uses the tapped
						// point.
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
				        
					}
					
					// POI markers are drawn again after each tap, because the map may have been
					// cleared.
					loadPoiMarkers();
					
				}
			}
			
		});

		//날짜변경(하루 빼기)
		LinearLayout btnDayMinus = (LinearLayout) findViewById(R.id.btn_day_minus);
		btnDayMinus.setClickable(true);
		btnDayMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps back one day, within the member's history retention.
				long now = new Date().getTime();
				// The 24L makes the product long. As int arithmetic, 25 days × 86400000 ms would
				// pass the int limit.
				long locationExpire = now - selectedMember.LocationHistoryDays * 24L * 60 * 60 * 1000;
				// For example, with 7 retained days and selectedDate at now - 6 days, the target
				// is now - 7 days, which equals the limit, so the step is allowed; one more step
				// is refused with a toast.
				if (locationExpire > selectedDate.getTime() - 86400000L) {
					//이동기록 보관기간을 넘으면 이동을 막는다.
					String errMsg = getString(R.string.famy_string_0005, "" + selectedMember.LocationHistoryDays);
					AppUtil.setToastMessage(MainActivity.this, errMsg);
				} else {
					Long newDateTime = selectedDate.getTime() - 86400000L;
					loadLocations(selectedUsn, newDateTime, 0);
					// In full path mode the path is redrawn for the new day; otherwise the mode is
					// set to 5.
					if (menuMode == 4) {
						RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
						menuFullTrack.performClick();
					} else {
						setMenuMode(5);
					}
				}
			}
		});

		//날짜변경(하루 더하기)
		LinearLayout btnDayPlus = (LinearLayout) findViewById(R.id.btn_day_plus);
		btnDayPlus.setClickable(true);
		btnDayPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long now = new Date().getTime();
				// Moving forward is refused when it would land in the future. For example, a
				// selected time 12 h ago is refused; 30 h ago moves to 6 h ago.
				if (now < selectedDate.getTime() + 86400000L) {
					String errMsg = getString(R.string.MainActivity_42);
					AppUtil.setToastMessage(MainActivity.this, errMsg);
				} else {
					Long newDateTime = selectedDate.getTime() + 86400000L;
					loadLocations(selectedUsn, newDateTime, 0);
					if (menuMode == 4) {
						RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
						menuFullTrack.performClick();
					} else {
						setMenuMode(5);
					}
				}
			}
		});
		
		//일반지도와 위성지도의 토글
		ImageView mapHybride = (ImageView) findViewById(R.id.btn_map_type_hybride);
		mapHybride.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}})
						.show();
						return true;
					}
					// Each release swaps the map between index 1 and index 2, changes the icon to
					// match, and stores the index for switchMap.
					ImageView typeIcon = (ImageView) MainActivity.this.findViewById(R.id.btn_map_type_hybride);
					if (mapTypeIndex == 1) {
						MapController.setMapType(MainActivity.this, mapType, mapHolder, 2);
						typeIcon.setImageResource(R.drawable.ico_satellite_view_on);
						mapTypeIndex = 2;
					} else {
						MapController.setMapType(MainActivity.this, mapType, mapHolder, 1);
						typeIcon.setImageResource(R.drawable.ico_satellite_view_off);
						mapTypeIndex = 1;
					}
				} else {
					return false;
				}

				return true;
			}
		});

	}

	//멤버정보 리스트 초기화
	private void refreshMemberList() {

		// With no group, the list holds only my own info.
		if (selectedGroup == null) {

			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			memberAdapter = new FamilyListAdapter(MainActivity.this, R.layout.h_family_list, members);
			memberList.setAdapter(memberAdapter);
			memberAdapter.add(UserSession.getMyInfo(MainActivity.this));

		} else {
        
			// A new adapter is attached each time, and members are then added in order.
			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			memberAdapter = new FamilyListAdapter(MainActivity.this, R.layout.h_family_list, members);
			memberList.setAdapter(memberAdapter);
			//선택된 그룹의 멤버 목록을 가져온다.
			for (int col=0; col<familyGroups.size(); col++) {
				// The member list comes from the familyGroups entry with this serial and status
				// "C"; if there is none, the list stays empty.
				if (selectedGroupSn == familyGroups.get(col).groupSn && familyGroups.get(col).status.equals("C")) {
					members = familyGroups.get(col).memberList;
				}
			}
			//내정보를 먼저 표시한다.
			for (int col=0; col<members.size(); col++) {
				if (UserSession.getUsn(MainActivity.this) == members.get(col).Usn) {
					if (UserSession.getUsn(MainActivity.this) == selectedUsn)
						members.get(col).IsSelect = true;
					memberAdapter.add(members.get(col));
				}
			}
			//나를 제외한 모든 멤버를 표시한다.
			for (int col=0; col<members.size(); col++) {
				// IsSelect is set on the MemberInfo objects taken from familyGroups' member list.
				if (UserSession.getUsn(MainActivity.this) != members.get(col).Usn && members.get(col).Status.equals("C")) {
					if (members.get(col).Usn == selectedUsn)
						members.get(col).IsSelect = true;
					memberAdapter.add(members.get(col));
				}
			}

		}
		
	}

	//해당 멤버의 마지막 위치를 모든 그룹의 멤버정보에 반영한다.
	public static void setFamilyLocationUpdate(int usn, double locationLat, double locationLng, long locationTime) {

		// Static: it works on the shared familyGroups list and is also called from the push
		// receiver and the tasks.
		long startTime = new Date().getTime();

		// One member can belong to several groups, so every group is scanned and every matching
		// entry is updated.
		for (int col=0; col<familyGroups.size(); col++) {
			for (int loop=0; loop<familyGroups.get(col).memberList.size(); loop++) {
				if (familyGroups.get(col).memberList.get(loop).Usn == usn) {
					familyGroups.get(col).memberList.get(loop).LastLatitude = locationLat;
					familyGroups.get(col).memberList.get(loop).LastLongitude = locationLng;
					familyGroups.get(col).memberList.get(loop).LastLocationInDate = locationTime;
					// The out date is set to the time of this call, so the stay counts as ongoing.
					familyGroups.get(col).memberList.get(loop).LastLocationOutDate = startTime;
				}
			}
		}
	
	}
	
	public void checkGroupValid() {

		if (selectedGroup == null) {
		}
		
	}
	
	//만료가 임박한 아이템이 있으면 알림을 띄운다(하루 한번).
	public void checkMyItem() {

		// No inventory means no reminder.
		ArrayList<InventoryItem> inventory = UserSession.getInventoryInfo(MainActivity.this);
		if (inventory != null) {
			ArrayList<ServerRecord> alertItems = new ArrayList<ServerRecord>(); //알림표시할 아이템 리스트
			Date now = new Date();
			// Days are compared in format 8 of setDateToDisp, so at most one reminder is shown per
			// calendar day. A missing key reads as time 0.
			String lastYmd = AppUtil.setDateToDisp(MainActivity.this, prefs.getLong("ITEM_REBUY_ALERT_TIME", 0), 8);
			String todayYmd = AppUtil.setDateToDisp(MainActivity.this, now.getTime(), 8);
			if (!lastYmd.equals(todayYmd)) {
				for (int col=0; col<inventory.size(); col++) {
					// Includes items already expired, where the difference is negative. For
					// example, with a 3-day window, an item expiring in 2 days is included.
					if (inventory.get(col).validDate - now.getTime() <= ServerConfig.SERVER_SETTINGS.ITEM_REBUY_ALERT_TIME) {
						// Items without auto rebuy always get a reminder; auto-rebuy items get one
						// only when the balance is 30 or less.
						if (!inventory.get(col).autoRebuy) {
							ServerRecord newItem = new ServerRecord();
							newItem.label = inventory.get(col).itemName;
							newItem.timestamp = inventory.get(col).validDate;
							alertItems.add(newItem);
						} else {
							//유료의 경우 잔액이 30 이하일 때만 표시한다.
							if (UserSession.getBalance(MainActivity.this) <= 30) {
								ServerRecord newItem = new ServerRecord();
								newItem.label = inventory.get(col).itemName;
								newItem.timestamp = inventory.get(col).validDate;
								alertItems.add(newItem);
							}
						}
					}
				}
				// The time is saved only when a popup was shown, so a day with nothing to report
				// checks again on the next call.
				if (alertItems.size() > 0) {
					PopupDialogs.displayExprieItemAlert(MainActivity.this, alertItems);
					prefsEditor.putLong("ITEM_REBUY_ALERT_TIME", now.getTime());
					prefsEditor.commit();
				}
			}
		}
	
	}

	//내위치 보기
	public void setMyLocation() {

		// Reads my stored location. When none exists, MyLocationTask starts the engine and draws
		// after 10 s.
		LocationItem myLocation = ServerApi.getMyLocation(MainActivity.this, UserSession.getUsn(MainActivity.this));
		// The dialog is cancelable, and any other location task is cancelled before this one
		// starts.
		if (myLocation == null) {
			//내위치가 없으므로 위치 수신을 백그라운드로 시도한다.
			progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_25));
			progressDialog.setCancelable(true);
			cancelTasks();
			myLocationTask = new MyLocationTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				myLocationTask.execute();
		} else {
			// The title carries the realtime suffix when realtime is on; the quality label is "V"
			// plus my version.
			String nameTitle = UserSession.getName(MainActivity.this);
			String locationQuality = "V" + UserSession.getMyInfo(MainActivity.this).Version;
			if (UserSession.getMyInfo(MainActivity.this).LocationRealtime)
				nameTitle += (" - " + getString(R.string.famy_string_0020));
			// Snippet kind 2 includes the session's pin code, with the profile and status flags
			// read from selectedMember.
			String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 2, myLocation.inDate, myLocation.outDate,
					selectedMember.Profile, UserSession.getPinCode(), selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, locationQuality,
					myLocation.accuracy,
					myLocation.latitude, myLocation.longitude, myLocation.address, 0);
			// Draws on the map switchMap leaves visible: the map is cleared, then the accuracy
			// circle, then the marker.
			lastLatLng = new LatLng(myLocation.latitude, myLocation.longitude);
			switchMap("DAUM", lastLatLng);
			MapController.setMapClear(MainActivity.this, mapType, mapHolder);
			MapController.addCircle(mapType, mapHolder, lastLatLng, myLocation.accuracy);
			MapController.moveThere(MainActivity.this, mapType, mapHolder, lastLatLng.latitude, lastLatLng.longitude, myLocation.accuracy,
					selectedMember.ImgMarker, nameTitle, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
			MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
		}
		
	}

	//모든 백그라운드 태스크 종료
	private void cancelTasks() {

		// cancel(true) interrupts the worker thread; a cancelled AsyncTask gets onCancelled
		// instead of onPostExecute, so it draws nothing.
		if (myLocationTask != null)
			myLocationTask.cancel(true);
		if (locationRequestTask != null)
			locationRequestTask.cancel(true);
		if (groupLocationTask != null)
			groupLocationTask.cancel(true);
		
	}

	public void setProgressIcon(boolean isActive) {

    	// The progress icon in the title bar; goMyFamy shows it, and goHome and initMenu hide it.
    	ProgressBar progress = (ProgressBar) findViewById(R.id.icon_progress);
		if (isActive) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
		
	}

	//메뉴 모드를 변경하고 전체경로 메뉴의 표시를 바꾸어준다.
	public void setMenuMode(int menuMode) {

		// The class name is needed because the parameter hides the static field.
		MainActivity.menuMode = menuMode;
		RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
		LinearLayout menuFullTrackDev = (LinearLayout) findViewById(R.id.devider_full_path);
		ImageView menuFullTrackIcon = (ImageView) findViewById(R.id.icon_full_path);
		// Mode 4 highlights the full path menu and hides its divider; every other mode restores
		// the plain look.
		if (menuMode == 4) {//선택된 경우
			menuFullTrack.setBackgroundColor(Color.parseColor("#36bc9b")); 
			menuFullTrackIcon.setImageResource(R.drawable.ico_allroute_over);
			menuFullTrackDev.setVisibility(View.INVISIBLE);
		} else {
			menuFullTrack.setBackgroundColor(Color.parseColor("#ffffff"));
			menuFullTrackIcon.setImageResource(R.drawable.ico_allroute);
			menuFullTrackDev.setVisibility(View.VISIBLE);
		}
		
	}

	public void setGroupSelectMenu(int newGroupIndex) {

		//MyFamy 화면 열기
        ImageView showAllMemberMenu = (ImageView) findViewById(R.id.menu_my_famy);
        // A new touch listener replaces the previous one each time a group is selected.
        showAllMemberMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					// Without a selected group, only a notice is shown; otherwise the MyFamy
					// screen opens.
					if (selectedGroup == null) {
						new AlertDialog.Builder(MainActivity.this)
				    	.setTitle(getString(R.string.Common_Alert))
				    	.setMessage(getString(R.string.MainActivity_43))
				    	.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {} })
				    	.show();
					} else {
						goMyFamy();
					}
				}
				return true;
			}
		});

	}

	// Opens the location confirm screen for the member who asked (the push's group and sender).
	public void setLocationConfirm(int groupSn, int usn) {

    	Intent intent = new Intent(MainActivity.this, com.vellario.android.famy.global.LocationConfirmActivity.class);
    	intent.putExtra("GROUP_SN", groupSn);
    	intent.putExtra("USN", usn);
        startActivity(intent);
		
	}
	
	//메뉴보이기, 메뉴숨기기
	public void setMemberMenu(boolean showMenu) {

		// Showing starts the slide-down animation and makes the view visible at once.
		if (showMenu) {
			Animation animMove = AnimationUtils.loadAnimation(this, R.anim.move_down);
			animMove.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			memberScroll.startAnimation(animMove);
			memberScroll.setVisibility(View.VISIBLE);
		} else {
			// Hiding starts the slide-up animation, and the view is set GONE only when the
			// animation ends, so it stays on screen while it moves.
			Animation animMove = AnimationUtils.loadAnimation(this, R.anim.move_up);
			animMove.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs when the slide-up animation finishes.
					memberScroll.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			memberScroll.startAnimation(animMove);
		}
	}

	//푸시 메시지 리시버
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The broadcast is expected to carry extras with a "message" string.
			String newMessage = intent.getExtras().getString("message");
			
			if (newMessage != null) {
				// ServerApi turns the raw text into a PushMessage. When it returns null, the
				// broadcast is ignored.
				final PushMessage pushInfo = ServerApi.getMessageInfo(MainActivity.this, newMessage);
				
				// The message type picks one branch; the checks go in order, so earlier branches
				// take precedence.
				if (pushInfo != null) {
					// Saves a cleared menu and member along with the last map center, then
					// finishes the activity.
					if (pushInfo.messageType == 50019) {
						//마지막 설정을 저장하고 종료한다.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("SETTING_CUR_MENU", 0);
						editor.putInt("SETTING_CUR_USN", 0);
						// SharedPreferences has no double type, so the coordinates are stored as
						// floats.
						editor.putFloat("LAST_LOCATION_LATITUDE", (float)MapController.lastLatitude);
						editor.putFloat("LAST_LOCATION_LONGITUDE", (float)MapController.lastLongitude);
						editor.commit();
						finish();
					} else if (pushInfo.messageType == 11001) { 
						// Reselects the current group by index, which rebuilds the screen through
						// goHome; a mode above 0 also shows the invite confirm.
						setGroupSelect(selectedGroupIndex);
						//그룹 초대가 있으면 수락창을 띄운다.
						if (pushInfo.mode > 0) {
							setRequestFamilyConfirm(pushInfo.groupSn);
						}
					} else if (pushInfo.messageType == 12001) {
						// After the rebuild, a dialog appears only while the screen is visible,
						// for a push sent by someone else with mode 52001; every other case shows
						// a toast.
						setGroupSelect(selectedGroupIndex);
						// For the dialog case, OK opens the notify popup for the sender, with
						// value 0.
						if (resumed && pushInfo.usn != UserSession.getUsn(MainActivity.this) && pushInfo.mode == 52001) {
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(pushInfo.message + "\n" + getString(R.string.famy_string_0327))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									PopupDialogs.displayPopupNotifyLocationItemModify(MainActivity.this, 0, pushInfo.groupSn, pushInfo.usn);
								}
							})
							.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int which) {}
							})
							.show();
						} else {
							AppUtil.setToastMessage(MainActivity.this, pushInfo.message);
						}
					} else if (pushInfo.messageType == 13001 && pushInfo.mode == 2) {
						// Only 13001 pushes with mode 2 reach this dialog; any other 13001 falls
						// to the member chat branch below.
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_61))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
							setLocationConfirm(pushInfo.groupSn, pushInfo.usn);
						}})
						.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int which) {}
						})
						.show();
					} else if (pushInfo.messageType == 14001) {
						//수신된 위치를 즉시 반영한다.
						if (!pushInfo.locationCrypto.equals("")) {
							// The location arrives in an encoded field. It is decoded, written
							// into every group, and then drawn only when it belongs to the member
							// on screen.
							AdInfo response = ServerApi.parseLastLocation(MainActivity.this, pushInfo.locationCrypto);
							// All of the sender's entries are updated, in every group, even when
							// another member is on screen.
							setFamilyLocationUpdate(pushInfo.usn, response.latitude, response.longitude, pushInfo.locationDate);
							//선택된 멤버에 대해서만 지도에 표시한다.
							if (selectedGroupSn == pushInfo.groupSn && selectedUsn == pushInfo.usn) {
								// The selected member's history is reloaded for today, page 0,
								// before the new point is drawn.
								loadLocations(selectedUsn, 0, 0);
								MapController.setMapClear(MainActivity.this, mapType, mapHolder);
								LatLng latLng = new LatLng(response.latitude, response.longitude);
								// Snippet kind 3, from the push's location time up to now, with an
								// empty address.
								String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 3, pushInfo.locationDate, new Date().getTime(), null, null,
										true, true, true, null, pushInfo.accuracy, response.latitude, response.longitude, "", 0);
								MapController.addCircle(mapType, mapHolder, latLng, pushInfo.accuracy);
								MapController.moveThere(MainActivity.this, mapType, mapHolder, response.latitude, response.longitude, pushInfo.accuracy, 
										selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, false, selectedMember.MarkerIndex, selectedMember.Type);
							}
						}
						// The toast is shown for every 14001 push, whether or not a point was
						// drawn.
						AppUtil.setToastMessage(MainActivity.this, pushInfo.message);
					} else if (pushInfo.messageType == 10001 || pushInfo.messageType == 13001 || pushInfo.messageType == 15001) {
						//멤버 채팅 메시지
						if (chattingType != 2 || selectedGroupSn != pushInfo.groupSn || selectedUsn != pushInfo.usn) {
		        			// Unread counts are recomputed unless the matching member chat is the
		        			// one open. The member list is rebuilt only for pushes about the
		        			// selected group.
		        			ServerApi.setFamilyGroupNewCount(MainActivity.this);
		        			if (selectedGroupSn == pushInfo.groupSn)
								refreshMemberList();
							//선택된 멤버의 새 메시지 알림표시
							if (selectedUsn == pushInfo.usn && selectedMember.NewMessage > 0) {
								// The member chat badge is shown only when the selected member is
								// the sender and has unread messages.
								ImageView newMemberChatting = (ImageView) findViewById(R.id.new_chatting);
								newMemberChatting.setVisibility(View.VISIBLE);
							}
						}
					} else if (pushInfo.messageType == 18001 || pushInfo.messageType == 18002 || pushInfo.messageType == 19001) {
						//그룹 채팅 메시지
						if (chattingType != 1 || selectedGroupSn != pushInfo.groupSn) {
							// Skipped only while that group's chat is open. Otherwise counts are
							// recomputed, and for the selected group the badge follows its
							// newMessage count.
							ServerApi.setFamilyGroupNewCount(MainActivity.this);
							if (selectedGroupSn == pushInfo.groupSn) {
								ImageView newGroupMessage = (ImageView) findViewById(R.id.new_group_chatting);
								// The group is reread from the cache, so newMessage reflects the
								// count just recomputed.
								selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
				                if (selectedGroup.newMessage > 0)
				                	newGroupMessage.setVisibility(View.VISIBLE);
				                else
				                	newGroupMessage.setVisibility(View.GONE);
		        				refreshMemberList();
							}
						}
					} else if (pushInfo.messageType == 17001) {
						// Rebuilds the group, then reloads the selected member only when that
						// member is the sender, so the menus match their new settings.
						setGroupSelect(selectedGroupIndex);
						if (selectedUsn == pushInfo.usn && selectedGroupSn == pushInfo.groupSn) {
							selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, selectedGroupSn, pushInfo.usn);
							updateMenuVisibility();
						}
						refreshMemberList();
						AppUtil.setToastMessage(MainActivity.this, pushInfo.message);
					} else if (pushInfo.messageType == 40001 || pushInfo.messageType == 40002 || pushInfo.messageType == 30011) {
						// After a 500 ms delay on the main thread, the items, the member list, the
						// menus and the current group and member are all refreshed.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								checkMyItem();
								refreshMemberList();
								updateMenuVisibility();
								setGroupSelect(selectedGroupSn, selectedUsn);
							}
						}, 500);
					} else if (pushInfo.messageType == 50004) {
						// Refreshes the session and the groups, checks item expiry, then redraws
						// the same group and member.
						UserSession.RefreshSession(MainActivity.this, "UPDATE");
						ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
						checkMyItem();
						setGroupSelect(selectedGroupSn, selectedUsn);
					} else if (pushInfo.messageType == 50015) {
						// Only the menu visibility is recomputed.
						updateMenuVisibility();
					} else if (pushInfo.messageType == 50016) {
						//맵 시스템 전환
						progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.famy_string_0138));
						// Waits 2 s on a worker thread while a dialog shows, then switches the map
						// system. Any response other than "GOOGLE" selects Daum, and the current
						// group is redrawn.
						AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
							@Override
							protected String[] doInBackground(Void... params) {				
								try {
									Thread.sleep(2000);
								} catch (InterruptedException ie) {}
								return null;
							}
							@Override
							protected void onPostExecute(String[] result) {
								if (progressDialog != null)
									progressDialog.dismiss();
								// Only the exact text "GOOGLE" selects Google; every other value
								// selects Daum.
								if (pushInfo.messageResponse.equals("GOOGLE")) {
									MapController.setMapSystem(MainActivity.this, "GOOGLE");
									setGroupSelect(selectedGroupIndex);
								} else {
									MapController.setMapSystem(MainActivity.this, "DAUM");
									setGroupSelect(selectedGroupIndex);
								}
							}
						};
						task.execute();
					} else if (pushInfo.messageType == 30012) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// After a 500 ms delay, the group named in the push becomes
								// selected.
								int groupIndex = ServerApi.getGroupIndex(pushInfo.groupSn);
								setGroupSelect(groupIndex);
							}
						}, 500);
					} else if (pushInfo.messageType == 50017) {
						// Reloads the selected member's data, from the session for myself or from
						// the server for others, then rebuilds the list and the menus.
						if (selectedUsn == UserSession.getUsn(MainActivity.this)) {
							selectedMember = UserSession.getMyInfo(MainActivity.this);
						} else {
							selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, selectedGroupSn, selectedUsn);
						}
						refreshMemberList();
						updateMenuVisibility();
					} else if (pushInfo.messageType == 60001) {
						// Reloads the groups and rebuilds the whole menu, which also reinstalls
						// every listener and reselects the group.
						familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
						initMenu();
					} else if (pushInfo.messageType == 60002 && selectedUsn == UserSession.getUsn(MainActivity.this)) {
						setMyLocation();
					}

				}	
				
			}
			
		}
	};

	//선택된 멤버에 따라 메뉴의 표시를 결정한다.
	private void updateMenuVisibility() {

		// The member action bar is shown on every call, before any of its items are chosen.
		setMemberMenu(true);
		// With no member selected, falls back to me; without my info either, nothing changes.
		if (selectedMember == null) {
			selectedMember = UserSession.getMyInfo(MainActivity.this);
			if (selectedMember == null)
				return;
		}

		// All toggling below needs a selected group; without one, the menus keep their current
		// state.
		if (selectedGroup != null) {
			//내가 선택된 경우 그룹 내 NORMAL 타입이 아닌 멤버 수를 센다.
			int nonNormalCount = 0;
			if (UserSession.getUsn(MainActivity.this) == selectedMember.Usn) {
				for (int col=0; col<familyGroups.size(); col++) {
					if (familyGroups.get(col).groupSn == selectedGroupSn) {
						for (int row=0; row<familyGroups.get(col).memberList.size(); row++) {
							if (!familyGroups.get(col).memberList.get(row).Type.equals("NORMAL"))
								nonNormalCount++;
						}
						break;
					}
				}
			}

			// All item views are looked up on each call, hidden, and then shown again according to
			// whose device is selected.
			RelativeLayout menuFullTrack = (RelativeLayout) findViewById(R.id.menu_full_path);
			RelativeLayout menuChatting = (RelativeLayout) findViewById(R.id.menu_chatting);
			RelativeLayout menuGroupChatting = (RelativeLayout) findViewById(R.id.menu_group_chatting);
			RelativeLayout menuAutoLocation = (RelativeLayout) findViewById(R.id.menu_notify_location);
			RelativeLayout menuSilentCall = (RelativeLayout) findViewById(R.id.menu_silent_call);
			RelativeLayout menuLocationInterval = (RelativeLayout) findViewById(R.id.menu_location_interval);
			RelativeLayout menuProfile = (RelativeLayout) findViewById(R.id.menu_profile);
			RelativeLayout menuSafeTaxi = (RelativeLayout) findViewById(R.id.menu_safe_taxi);
			RelativeLayout menuRecommend = (RelativeLayout) findViewById(R.id.menu_recommend);
			RelativeLayout menuBleScan = (RelativeLayout) findViewById(R.id.menu_ble_scan);
			RelativeLayout menuBleSafeZone = (RelativeLayout) findViewById(R.id.menu_ble_safe_zone);
			RelativeLayout menuLostPhone = (RelativeLayout) findViewById(R.id.menu_lost_phone);
			RelativeLayout menuGpsRequest = (RelativeLayout) findViewById(R.id.menu_request_location);

			ImageView newMemberChatting = (ImageView) findViewById(R.id.new_chatting);
			ImageView newGroupMessage = (ImageView) findViewById(R.id.new_group_chatting);
			ImageView autoLocationIcon = (ImageView) findViewById(R.id.icon_notify_location);
			ImageView lostDeviceIcon = (ImageView) findViewById(R.id.icon_lost_phone);
			ImageView safeZoneIcon = (ImageView) findViewById(R.id.icon_safe_zone);
			TextView fakeLocAlert = (TextView) findViewById(R.id.text_alert_location_fake);
			TextView premiumAlert = (TextView) findViewById(R.id.text_alert_gper_valid_date);

			//메뉴들을 숨겨준다.
			menuChatting.setVisibility(View.GONE);
			// Every item and both alert texts are hidden first, so only the items listed below end
			// up visible.
			menuGroupChatting.setVisibility(View.GONE);
			menuAutoLocation.setVisibility(View.GONE);
			menuSilentCall.setVisibility(View.GONE);
			menuLocationInterval.setVisibility(View.GONE);
			menuProfile.setVisibility(View.GONE);
			menuSafeTaxi.setVisibility(View.GONE);
			menuRecommend.setVisibility(View.GONE);
			menuBleScan.setVisibility(View.GONE);
			menuBleSafeZone.setVisibility(View.GONE);
			menuLostPhone.setVisibility(View.GONE);
			menuGpsRequest.setVisibility(View.GONE);
			fakeLocAlert.setVisibility(View.GONE);
			premiumAlert.setVisibility(View.GONE);
			menuFullTrack.setBackgroundColor(Color.parseColor("#ffffff"));

			// For my own device: interval, group chat, safe taxi, recommend and BLE scan.
			if (selectedUsn == UserSession.getUsn(MainActivity.this)) { //내 디바이스인 경우

				// Safe taxi is then hidden for any language other than ko-KR, and BLE scan when
				// the group has no non-NORMAL member.
				menuLocationInterval.setVisibility(View.VISIBLE);
				menuGroupChatting.setVisibility(View.VISIBLE);
				menuSafeTaxi.setVisibility(View.VISIBLE);
				menuRecommend.setVisibility(View.VISIBLE);
				menuBleScan.setVisibility(View.VISIBLE);

				//세이프택시는 한국어에서만 표시한다.
				if (!UserSession.getLanguageCode(MainActivity.this).equals("ko-KR"))
					menuSafeTaxi.setVisibility(View.GONE);
				// The group chat badge follows the group's unread count.
				if (selectedGroup.newMessage > 0)
					newGroupMessage.setVisibility(View.VISIBLE);
				else
					newGroupMessage.setVisibility(View.GONE);
				//NORMAL이 아닌 멤버가 없으면 BLE 스캔을 숨긴다.
				if (nonNormalCount == 0)
					menuBleScan.setVisibility(View.GONE);
				
			} else {

				// A NORMAL member gets chat, interval, auto notify and lost phone, plus location
				// request only in Mode 2; other types get auto notify, profile, BLE scan and safe
				// zone.
				if (selectedMember.Type.equals("NORMAL")) {
					menuChatting.setVisibility(View.VISIBLE);
					menuLocationInterval.setVisibility(View.VISIBLE);
					menuAutoLocation.setVisibility(View.VISIBLE);
					menuLostPhone.setVisibility(View.VISIBLE);
					// Only Mode 2 shows the location request item.
					if (selectedMember.Mode == 2) {
						menuGpsRequest.setVisibility(View.VISIBLE);
					}
					if (selectedMember.NewMessage > 0) {
						newMemberChatting.setVisibility(View.VISIBLE);
					} else {
						newMemberChatting.setVisibility(View.GONE);
					}
					if (UserSession.getIsSuper(MainActivity.this)) {
					}
				} else {
					// Non-NORMAL members also get their geofence info loaded.
					menuAutoLocation.setVisibility(View.VISIBLE);
					menuProfile.setVisibility(View.VISIBLE);
					menuBleScan.setVisibility(View.VISIBLE);
					menuBleSafeZone.setVisibility(View.VISIBLE);
					// Loads geofence info for this member's group and usn.
					ServerApi.getGeofenceInfo(MainActivity.this, 0, selectedMember.GroupSn, selectedMember.Usn);
					//GPER 멤버의 프리미엄 기간이 끝났으면 알려준다.
					if (selectedMember.Type.equals("GPER") && selectedMember.PremiumRemain == 0) {
						// A GPER member whose PremiumRemain is 0 gets the expiry notice.
						premiumAlert.setVisibility(View.VISIBLE);
						premiumAlert.setText(getString(R.string.famy_string_0410));
					}
				}

				if (!FamyApplication.offline) {
					// Online only. notifyLocationValue becomes the item's itemSn, or 0 when there
					// is no item.
					InventoryItem notifyItem = ServerApi.getInventoryInfo(MainActivity.this, "FUNC_AUTO_NOTIFY_LOCATION", selectedGroupSn, selectedUsn);
					if (notifyItem != null)
						notifyLocationValue = notifyItem.itemSn;
					else
						notifyLocationValue = 0;
					//위치조작 감지 아이템이 있으면 표시한다.
					if (ServerApi.getInventoryInfo(MainActivity.this, "FUNC_LOCATION_FAKE_DETECT", selectedGroupSn, selectedUsn) != null) {
						// The fake-location text appears only when the detect item exists; its
						// wording depends on isFakeLocation for the member's DeviceSettings.
						fakeLocAlert.setVisibility(View.VISIBLE);
						if (AppUtil.isFakeLocation(selectedMember.DeviceSettings))
							fakeLocAlert.setText(getString(R.string.famy_string_0341));
						else
							fakeLocAlert.setText(getString(R.string.famy_string_0340));
					}
				}
				
			}
			
			//마지막 업데이트 사용자를 기록해 놓는다.
			lastUsn = selectedUsn;
		}
	
	}

	//그룹 순번으로 그룹을 선택한다.
	public void setGroupSelect(int newGroupIndex) {

		// An index past the end resets to 0. For example, with 3 groups an index of 5 selects the
		// first group.
		if (familyGroups != null && familyGroups.size() != 0) {
			if (newGroupIndex >= familyGroups.size())
				newGroupIndex = 0;
			// The serial and the object are both taken from the same entry, and the selection
			// returns to me.
			selectedGroupSn = familyGroups.get(newGroupIndex).groupSn;
			selectedGroup = familyGroups.get(newGroupIndex);
			checkGroupValid();
			TextView groupNameView = (TextView) findViewById(R.id.text_group_name);
			ImageView newMessage = (ImageView) findViewById(R.id.new_group_chatting);
			groupNameView.setText(selectedGroup.groupName);
			if (selectedGroup.newMessage > 0)
				newMessage.setVisibility(View.VISIBLE);
			else
				newMessage.setVisibility(View.GONE);
			// Every group change returns the selection to me.
			selectedUsn = UserSession.getUsn(MainActivity.this);
			selectedMember = UserSession.getMyInfo(MainActivity.this);
			setGroupSelectMenu(newGroupIndex);
		} else {
			// With no groups, the screen shows the no-group label and stores index 0.
			selectedGroupSn = 0;
			selectedGroup = null;
			TextView groupNameView = (TextView) findViewById(R.id.text_group_name);
			ImageView newMessage = (ImageView) findViewById(R.id.new_group_chatting);
			groupNameView.setText(getString(R.string.MainActivity_51));
			newMessage.setVisibility(View.GONE);
			selectedUsn = UserSession.getUsn(MainActivity.this);
			selectedMember = UserSession.getMyInfo(MainActivity.this);
			setGroupSelectMenu(0);
			newGroupIndex = 0;
		}
		//마지막 선택값을 기억해 놓는다
		selectedGroupIndex = newGroupIndex;
		// The index is saved, so the next onCreate restores it.
		prefsEditor.putInt("SETTING_GROUP_SELECT", newGroupIndex);
		prefsEditor.commit();
		prefsEditor.commit();
		
		// goHome redraws the member list, the markers and the alerts for the new group.
		goHome();
    
	}
	
	//그룹 일련번호와 멤버로 선택한다.
	public void setGroupSelect(int newGroupSn, int newUsn) {

		// With no groups, the group is cleared; otherwise the group is looked up by serial.
		if (familyGroups.size() == 0) {
			selectedGroupSn = 0;
			selectedGroup = null;
		} else {
			selectedGroupSn = newGroupSn;
			// If getGroupInfo returns null, the serial is still stored, but none of the screen
			// below is updated.
			selectedGroup = ServerApi.getGroupInfo(newGroupSn);
			checkGroupValid();
		}
		// Everything below needs the group found by serial.
		if (selectedGroup != null) {
			TextView groupNameView = (TextView) findViewById(R.id.text_group_name);
			groupNameView.setText(selectedGroup.groupName);
			ImageView newMessage = (ImageView) findViewById(R.id.new_group_chatting);
			if (selectedGroup.newMessage > 0)
				newMessage.setVisibility(View.VISIBLE);
			else
				newMessage.setVisibility(View.GONE);
			selectedUsn = newUsn;
			// Looks up the requested member in this group; if none is found, the selection falls
			// back to me.
			selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, newGroupSn, newUsn);
			if (selectedMember == null) { //멤버가 없으면 나를 선택한다.
				selectedUsn = UserSession.getUsn(MainActivity.this);
				selectedMember = UserSession.getMyInfo(MainActivity.this);
			}
			// The index is derived from the serial and saved, so the group survives a restart.
			selectedGroupIndex = ServerApi.getGroupIndex(selectedGroupSn);
			prefsEditor.putInt("SETTING_GROUP_SELECT", selectedGroupIndex);
			prefsEditor.commit();
			setGroupSelectMenu(selectedGroupIndex);

			// The order is list, menus, today's history, then clearing the map before the member's
			// marker is drawn.
			refreshMemberList();
			updateMenuVisibility();
			loadLocations(selectedUsn, 0, 0);
			MapController.setMapClear(MainActivity.this, mapType, mapHolder);
			//선택된 멤버의 위치를 표시한다.
			LocationItem myLocation = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
			// getMyLocation is called with selectedUsn, so it reads that member's stored location;
			// when there is none, the map stays empty.
			if (myLocation != null) {
				// The member's entries in every group get this location before drawing.
				setFamilyLocationUpdate(selectedUsn, myLocation.latitude, myLocation.longitude, myLocation.inDate);
				String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 2, myLocation.inDate, myLocation.outDate, selectedMember.Profile, null,
						selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, null, myLocation.accuracy,
						myLocation.latitude, myLocation.longitude, myLocation.address, 0);
				LatLng currLatLng = new LatLng(myLocation.latitude, myLocation.longitude);
				MapController.addCircle(mapType, mapHolder, currLatLng, myLocation.accuracy);
				MapController.moveThere(MainActivity.this, mapType, mapHolder, myLocation.latitude, myLocation.longitude, myLocation.accuracy, 
						selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, false, selectedMember.MarkerIndex, selectedMember.Type);
				lastLatLng = currLatLng;
				MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
			}
		}
		
	}

	//그룹 전체 멤버를 표시한다
	private void showGroupMarkers(boolean isIgnoreVisible, boolean isAnimated) {

		// The map is cleared first, and every branch draws again from scratch.
		MapController.setMapClear(MainActivity.this, mapType, mapHolder);
		if (selectedGroup != null) {
			if (selectedGroup.memberList.size() > 0) {
				// Mode 1 is the whole group. If no member has a usable location, the mode falls
				// back to 2 with my own location.
				setMenuMode(1); //전체멤버
				long now = new Date().getTime();
				ArrayList<LatLng> mapLocs = new ArrayList<LatLng>();
				for (int col=0; col<selectedGroup.memberList.size(); col++) {
					// Only members with Status "C" and a location other than 0,0 are drawn; GPER
					// members also need a ValidDate above 0.
					if (selectedGroup.memberList.get(col).Status.equals("C") && selectedGroup.memberList.get(col).LastLatitude != 0 && selectedGroup.memberList.get(col).LastLongitude != 0) {
						//GPER은 유효기간이 남은 경우에만 표시한다.
						if ((selectedGroup.memberList.get(col).Type.equals("GPER") && selectedGroup.memberList.get(col).ValidDate > 0) || !selectedGroup.memberList.get(col).Type.equals("GPER")) {
							String memberMarker = selectedGroup.memberList.get(col).ImgMarker.equals("") ? "" : selectedGroup.memberList.get(col).ImgMarker;
							Long outStatDate = selectedGroup.memberList.get(col).LastLocationOutDate;
							// My own marker, when its out date is 0, shows its stay as lasting
							// until now.
							if (outStatDate == 0 && selectedGroup.memberList.get(col).Usn == UserSession.getUsn(MainActivity.this))
								outStatDate = now;
							// Same labels as the member click: NORMAL gives "V" plus the version;
							// other types map VersionCode 0 to 3 to Full, Good, 20%↓ and 10%↓, and
							// anything else gives an empty label.
							String versionQuality = selectedGroup.memberList.get(col).Type.equals("NORMAL") ? ("V" + selectedGroup.memberList.get(col).Version) : 
													(selectedGroup.memberList.get(col).VersionCode == 0 ? "Full" :
													(selectedGroup.memberList.get(col).VersionCode == 1 ? "Good" : 
													(selectedGroup.memberList.get(col).VersionCode == 2 ? "20%\u2193" : 
													(selectedGroup.memberList.get(col).VersionCode == 3 ? "10%\u2193" : ""))));
							String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 4, selectedGroup.memberList.get(col).LastLocationInDate,
									outStatDate,
									selectedGroup.memberList.get(col).Profile, null, selectedGroup.memberList.get(col).DeviceStatus, selectedGroup.memberList.get(col).LocationStatus, selectedGroup.memberList.get(col).TimeStatus, versionQuality,
									selectedGroup.memberList.get(col).LastAccuracy, selectedGroup.memberList.get(col).LastLatitude, selectedGroup.memberList.get(col).LastLongitude, "", 0);
							MapController.addMarker(MainActivity.this, mapType, mapHolder, selectedGroup.memberList.get(col).LastLatitude, selectedGroup.memberList.get(col).LastLongitude,
									memberMarker, selectedGroup.memberList.get(col).Name, snippet, false, false, false, false, selectedGroup.memberList.get(col).MarkerIndex, selectedGroup.memberList.get(col).Type);
							mapLocs.add(new LatLng(selectedGroup.memberList.get(col).LastLatitude, selectedGroup.memberList.get(col).LastLongitude));
						}
					}
				}
				if (mapLocs.size() > 0) {
					// My last location is the reference point for fitting every member onto the
					// screen.
					final LatLng currLatLng = new LatLng(UserSession.getMyInfo(MainActivity.this).LastLatitude, UserSession.getMyInfo(MainActivity.this).LastLongitude);
					GeoPoint scaledGeoPoint = MapController.setScaledLocation(mapLocs, currLatLng);
					LatLng scaledCenterLatLng = new LatLng(scaledGeoPoint.latitude, scaledGeoPoint.longitude);
					// The camera moves only when asked to animate and when the fitted center is
					// not 0,0.
					if (scaledCenterLatLng.latitude != 0 && scaledCenterLatLng.longitude != 0 && isAnimated) {
						MapController.animateCamera(mapType, mapHolder, scaledCenterLatLng, scaledGeoPoint.accuracy);
						lastLatLng = scaledCenterLatLng;
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
		        	}
					//내 위치의 주소를 백그라운드로 가져온다.
					if (currLatLng.latitude != 0 && currLatLng.longitude != 0) {
						// My address is looked up in the background, on the thread pool on
						// Honeycomb and later.
						class GeocodeTask extends AsyncTask<Void, Void, String[]> {

							@Override
							protected String[] doInBackground(Void... params) {

								MapController.getGeoCodeAddress(MainActivity.this, currLatLng.latitude, currLatLng.longitude, true);
								
								return null;
							}

							@Override
							protected void onPostExecute(String[] result) {
								super.onPostExecute(result);
							}

						}
						final GeocodeTask geoTask = new GeocodeTask();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							geoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							geoTask.execute();
					}
				} else {
					//표시할 멤버가 없을 경우 내위치 표시
					setMenuMode(2);
					// The same fallback as the two branches below: mode 2 with my location.
					setMyLocation();
				}				
			} else {
				// A group with no members also shows only my location.
				setMenuMode(2);
				setMyLocation();
			}
		} else {
			// No group selected: only my location is shown.
			setMenuMode(2);
			setMyLocation();
		}

	}

	//그룹멤버 위치를 요청하는 태스크
	private class GroupLocationTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			// Runs on a worker thread over the selected group's members, asking each one for a
			// location in turn.
			for (int col=0; col<selectedGroup.memberList.size(); col++) {
				// Only members whose ValidDate is not 0, who are not me, and whose Mode is 0 are
				// asked.
				if (selectedGroup.memberList.get(col).ValidDate != 0) {
					if (selectedGroup.memberList.get(col).Usn != UserSession.getUsn(MainActivity.this)) {
						if (selectedGroup.memberList.get(col).Mode == 0) {
							// Each request asks for locations since the date of the member's last
							// stored location.
							long lastLocationDate = AppUtil.getLastLocationtDate(MainActivity.this, selectedGroup, selectedGroup.memberList.get(col).Usn);
							LocationResponse item = ServerApi.requestLocation(MainActivity.this, selectedGroupSn, UserSession.getUsn(MainActivity.this), UserSession.getName(MainActivity.this), selectedGroup.memberList.get(col).Usn,
									"C", lastLocationDate, selectedGroup.memberList.get(col).LocationDays);
							// The member list is checked again after the network call; if it no
							// longer has an entry at col, the task stops.
							if (col >= selectedGroup.memberList.size()) {
								return null;
							}
							// Only a non-empty list of locations is stored, through the
							// protection-location update.
							if (item != null && item.locations.size() > 0) {
								ServerApi.updateMemberProtectionLocation(MainActivity.this, selectedGroupSn,
										selectedGroup.memberList.get(col).Usn, item.fromDate, item.toDate, item.locations);
							}
						}
					}
				}
			}
			
			// The request time is stored per group, under a key that ends with the group serial.
			prefsEditor.putLong("LAST_REQUEST_GROUP_LOCATION_TIME_" + selectedGroup.groupSn, new Date().getTime());
			prefsEditor.commit();
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(String[] result) {

			// On the main thread: the dialog and the progress icon are closed, and goHome redraws
			// the group with the new data.
			if (progressDialog != null)
				progressDialog.dismiss();
			setProgressIcon(false);
			goHome();

		    super.onPostExecute(result);
	    
		}
		
	}
	
	//위치 엔진을 구동하고 일정시간 후 내위치를 표시하는 태스크
    private class MyLocationTask extends AsyncTask<Void, Void, String[]> {
    	
		@Override
		protected String[] doInBackground(Void... arg0) {
			
			try {
				// The worker only waits 10 s, which gives the location engine started in
				// onPreExecute time to get a fix.
				Thread.sleep(10000);
			} catch (InterruptedException ie) {}
			
			return null;
		
		}
		
		@Override
		protected void onPreExecute() {

			// Runs on the main thread before the wait, starting updates with the first engine
			// setting, -1, and 5000L.
			MyLocationService.startLocationUpdate(MainActivity.this, ServerConfig.SERVER_SETTINGS.LOCATION_ENGINE_1ST, -1, 5000L);
			
		}
		
		@Override
		protected void onPostExecute(String[] result) {

			if (UserSession.getUsn(MainActivity.this) == selectedUsn && menuMode == 2) {
				Location location = AppUtil.getCurrentLocation(MainActivity.this);
				if (location == null) {
					//저장된 마지막 위치를 표시한다.
					LocationItem myLocationItem = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
					// With no current fix, today's history is reloaded and my stored location is
					// drawn, if there is one.
					loadLocations(selectedUsn, 0, 0);
					if (myLocationItem != null) {
						setFamilyLocationUpdate(selectedUsn, myLocationItem.latitude, myLocationItem.longitude, myLocationItem.inDate);
						String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 2, myLocationItem.inDate, myLocationItem.outDate, selectedMember.Profile, UserSession.getPinCode(),
								selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, null, myLocationItem.accuracy,
								myLocationItem.latitude, myLocationItem.longitude, myLocationItem.address, 0);
						LatLng currLatLng = new LatLng(myLocationItem.latitude, myLocationItem.longitude);
						switchMap("DAUM", currLatLng);
						MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						MapController.addCircle(mapType, mapHolder, currLatLng, myLocationItem.accuracy);
						MapController.moveThere(MainActivity.this, mapType, mapHolder, myLocationItem.latitude, myLocationItem.longitude, myLocationItem.accuracy,
								selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
						lastLatLng = currLatLng;
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
					}
				} else {
					//내정보가 비정상이면 세션을 갱신한다.
					if (UserSession.getMyInfo(MainActivity.this).LastLatitude == 0 && UserSession.getMyInfo(MainActivity.this).LastLongitude == 0) {
						// My profile is refreshed when its last location is 0,0; when the device
						// or location status is off, the groups and the member list are refreshed
						// as well.
						UserSession.RefreshSession(MainActivity.this, "UPDATE");
					} else if (!UserSession.getMyInfo(MainActivity.this).DeviceStatus || !UserSession.getMyInfo(MainActivity.this).LocationStatus) {
						// After this refresh, selectedMember is reread from the session and the
						// member list is rebuilt.
						UserSession.RefreshSession(MainActivity.this, "UPDATE");
						ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
						selectedMember = UserSession.getMyInfo(MainActivity.this);
						refreshMemberList();
					}
					// Without member data, the camera just moves to the fix at zoom 17.
					if (selectedMember == null) {
						LatLng currLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						MapController.moveCamera(mapType, mapHolder, currLatLng, 17.0F);
					} else {
						// With member data, the history is reloaded, every group gets the fix, and
						// the fix is drawn with its circle and marker.
						loadLocations(selectedUsn, 0, 0);
						setFamilyLocationUpdate(selectedUsn, location.getLatitude(), location.getLongitude(), location.getTime());
						String name = selectedMember.Name;
						String locationQuality = "(V" + selectedMember.Version;
						String title = selectedMember.LocationRealtime ? name + " - " + getString(R.string.famy_string_0020) : name;
						// Snippet kind 1 uses the fix time as both start and end, with an empty
						// address.
						String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 1, location.getTime(), location.getTime(),
								selectedMember.Profile, UserSession.getPinCode(), selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus,
								locationQuality, location.getAccuracy(), location.getLatitude(), location.getLongitude(), "", 0);
						LatLng currLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						switchMap("DAUM", currLatLng);
						MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						MapController.addCircle(mapType, mapHolder, currLatLng, location.getAccuracy());
						MapController.moveThere(MainActivity.this, mapType, mapHolder, location.getLatitude(), location.getLongitude(), location.getAccuracy(),
								selectedMember.ImgMarker, title, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
						lastLatLng = currLatLng;
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
					}
				}
			}
			// The wait is over whether or not the result is drawn.
			if (progressDialog != null)
				progressDialog.dismiss();

			super.onPostExecute(result);
		
		}
	
	}
	

	//선택된 멤버에게 위치를 요청하는 태스크
	private class LocationRequestTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Written by doInBackground and read by onPostExecute; AsyncTask makes the worker's writes
		 * visible to onPostExecute.
		 */
		LocationResponse result;
		
		@Override
		protected String[] doInBackground(Void... params) {

			// Asks for locations since the date of the member's last stored location.
			long lastLocationDate = AppUtil.getLastLocationtDate(MainActivity.this, selectedGroup, selectedUsn);

			// The request goes to the selected member in the selected group, named with my usn and
			// name.
			result = ServerApi.requestLocation(MainActivity.this, selectedGroupSn, UserSession.getUsn(MainActivity.this), UserSession.getName(MainActivity.this), selectedUsn, "C", lastLocationDate, selectedMember.LocationDays);

			// A null result means the request failed, and onPostExecute shows the failure text.
			if (result != null) {
				long now = new Date().getTime();
				// The database helper's writable database is kept in the static field.
				database = DatabaseHelper.getInstance(MainActivity.this).getWritableDatabase();

				//요청 기록을 메시지로 남긴다.
				if (selectedMember.Mode == 2) {
            		// For Mode 2 members, a message row with type 13001 and 20001 records the
            		// request. The values are bound through ? placeholders.
            		String logMessage = getString(R.string.MainActivity_65);
            		database.execSQL("INSERT INTO message VALUES (null, ?, ?, ?, 13001, 20001, '', '', ?, ?, 0, 0 )",
            				new Object[]{selectedGroupSn, UserSession.getUsn(MainActivity.this), selectedUsn, logMessage, now});
				}
				// Stored only when the request succeeded and the point is not 0,0.
				if (result.success && result.latitude != 0 && result.longitude != 0) {
					// mode 0 stores the protection-location list. Other values store the
					// single reported point.
					if (result.mode == 0) {
						ServerApi.updateMemberProtectionLocation(MainActivity.this, selectedGroupSn, selectedUsn, result.fromDate, result.toDate, result.locations);
					} else {
						ServerApi.updateMemberLocation(MainActivity.this, result.accuracy, selectedGroupSn, selectedUsn, result.latitude, result.longitude, result.fromDate, result.toDate, result.locationDate, "");
					}
					// Every group's copy of the member is updated with the new point.
					setFamilyLocationUpdate(selectedUsn, result.latitude, result.longitude, result.locationDate);
				}
			}
			
			return null;
		
		}
		
		@Override
		protected void onPostExecute(String[] r) {

			// Mode 3 is another member's last location, set whatever the result was.
			setMenuMode(3); //특정멤버의 마지막 위치
			String errorMsg;
			// A non-null result shows the requested-from text. Null shows the error text and skips
			// both the redraw and the timestamp.
			if (result != null) {
				// This text is chosen for any non-null result, even one that did not succeed.
				errorMsg = getString(R.string.MainActivity_64, selectedMember.Name);
				// Redraws only after a successful request with a point other than 0,0, reading the
				// stored location back.
				if (result.success && result.latitude != 0 && result.longitude != 0) {
					loadLocations(selectedUsn, 0, 0);
		        	String locationQuality = "";
					String title = "";
					if (selectedMember.Type.equals("NORMAL")) {
						title = selectedMember.Name;
						locationQuality = "V" + selectedMember.Version;
						if (selectedMember.LocationRealtime)
							title += (" - " + getString(R.string.famy_string_0020));
					} else if (selectedMember.Type.equals("GPER")) {
						locationQuality = selectedMember.Battery + "%";
						title = selectedMember.Name;
					} else {
						locationQuality = "";
						int versionCode = selectedMember.VersionCode;
						if (versionCode == 0)
							locationQuality = "Full";
						else if (versionCode == 1)
							locationQuality = "Good";
						else if (versionCode == 2)
							locationQuality = "20%\u2193";
						else if (versionCode == 3)
							locationQuality = "10%\u2193";
						title = selectedMember.Name;
					}
	        		// The location stored in doInBackground is read back to build the snippet and
	        		// the circle center; the marker uses the result's point.
	        		LocationItem selectFamilyMember = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
	    			if (selectFamilyMember != null) {
	    				String snippet = MapController.getInfoWindowSnippet(MainActivity.this, 2, selectFamilyMember.inDate, selectFamilyMember.outDate,
	    						selectedMember.Profile, null, selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus,
	    						locationQuality, selectFamilyMember.accuracy, selectFamilyMember.latitude, selectFamilyMember.longitude, selectFamilyMember.address, 0);
	            		lastLatLng = new LatLng(selectFamilyMember.latitude, selectFamilyMember.longitude);
	            		switchMap("DAUM", lastLatLng);
	            		MapController.setMapClear(MainActivity.this, mapType, mapHolder);
						MapController.addCircle(mapType, mapHolder, lastLatLng, result.accuracy);
	            		MapController.moveThere(MainActivity.this, mapType, mapHolder, result.latitude, result.longitude, result.accuracy,
	            			selectedMember.ImgMarker, title, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
	            		MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
	        		}
				}
				//마지막 위치요청 시간을 기록한다.
				prefsEditor.putLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, new Date().getTime());
				// The request time is saved for every non-null result, so the member click waits
				// LOCATION_MIN_REALTIME before it asks again.
				prefsEditor.commit();
			} else {
				// A null result gives the error text.
				errorMsg = getString(R.string.MainActivity_66);
			}

			// Closes the dialog shown when the request started.
			progressDialog.dismiss();

			// The toast appears only for Mode 2 members.
			if (selectedMember.Mode == 2)
				AppUtil.setToastMessage(MainActivity.this, errorMsg);

			// POI markers are drawn, then the alert is recomputed and shown for this member.
			loadPoiMarkers();
			updateAlert(true, true);
			
		    super.onPostExecute(r);
			
		}
		
	}

	//상태 알림창 설정
	private void updateAlert(boolean show, boolean refresh) {

		// Nothing changes without a selected member.
		if (selectedMember == null) {
			return;
		}

		// refresh recomputes every flag. Device off, location off and time off exclude each other
		// in that order, while wifi and no-data are checked on their own.
		if (refresh) {
			//초기값 지정
			wifiAlert = false;
			deviceOffAlert = false;
			locationOffAlert = false;
			timeAlert = false;
			noDataAlert = false;
			alertType = "";
			// Only the first failing status gets a flag. For example, a device that is off with
			// location also off raises only the device flag.
			if (!selectedMember.DeviceStatus) {
				deviceOffAlert = true;
			} else if (!selectedMember.LocationStatus) {
				locationOffAlert = true;
			} else if (!selectedMember.TimeStatus) {
				timeAlert = true;
			}
			//본인일 경우에만 와이파이 꺼짐 알림을 표시한다.
			if (UserSession.getUsn(MainActivity.this) == selectedUsn
					&& !((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
				// The wifi flag is raised only for my own device with wifi switched off.
				wifiAlert = true;
			}
			//위치데이타가 하나도 없는 경우
			if (locationAdapter.getCount() == 0)
				noDataAlert = true;
		}
		// Shared by every branch; hidden whenever no alert is chosen.
		final LinearLayout alertView = (LinearLayout) findViewById(R.id.layout_alert_message);
		// One alert at a time, in this order: no data, wifi, location off, device off, time.
		// Closing one clears its flag, and the next one then shows.
		if (show) {
			final LinearLayout alertButton = (LinearLayout) findViewById(R.id.layout_btn);
			TextView alertTitle = (TextView) findViewById(R.id.text_alert_title);
			TextView alertMessage = (TextView) findViewById(R.id.text_alert_message);
			TextView alertAction = (TextView) findViewById(R.id.btn_alert_action);
			ImageView closeButton = (ImageView) findViewById(R.id.btn_popup_close);
			// The view, the button and the texts are reset before one alert is filled in.
			alertView.setVisibility(View.GONE);
			alertButton.setVisibility(View.GONE);
			alertTitle.setText("");
			alertMessage.setText("");
			// No data has a title only; its message is empty and it has no action button.
			if (noDataAlert) {
				alertTitle.setText(getString(R.string.famy_string_0213));
				alertView.setVisibility(View.VISIBLE);
				alertMessage.setText("");
				alertType = "NODATA";
			} else if (wifiAlert) {
				alertTitle.setText(getString(R.string.famy_string_0175));
				alertView.setVisibility(View.VISIBLE);
				alertMessage.setText(getString(R.string.famy_string_0176));
				alertType = "WIFI";
			} else if (locationOffAlert) {
				alertView.setVisibility(View.VISIBLE);
				alertTitle.setText(getString(R.string.famy_string_0172));
				alertMessage.setText(getString(R.string.famy_string_0082));
				alertType = "ZZZ";
				alertButton.setVisibility(View.VISIBLE);
				alertAction.setText(getString(R.string.famy_string_0084));
				alertAction.setClickable(true);
				// The ko-KR language opens a help page in the browser; every other language opens
				// the system location settings.
				alertAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (UserSession.getLanguageCode(MainActivity.this).equals("ko-KR")) {
							Uri uri = Uri.parse("http://blog.company.example/20202416049");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);						
						}
					}
				});
			} else if (deviceOffAlert) {
				alertTitle.setText(getString(R.string.famy_string_0173));
				alertView.setVisibility(View.VISIBLE);
				alertMessage.setText(getString(R.string.famy_string_0083));
				alertType = "OFF";
			} else if (timeAlert) {
				alertTitle.setText(getString(R.string.famy_string_0174));
				alertView.setVisibility(View.VISIBLE);
				alertMessage.setText(getString(R.string.famy_string_0132));
				alertType = "TIME";
				alertButton.setVisibility(View.VISIBLE);
				alertAction.setText(getString(R.string.MainActivity_3));
				alertAction.setClickable(true);
				// The time alert's button opens the system date settings.
				alertAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
				        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
						startActivity(intent);
					}
				});
			} else {
				// With no flag set, show becomes false and the view stays hidden.
				show = false;
			}
	        // The close button's listener is reinstalled on every call with show=true.
	        closeButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Keeps the parent from taking over the touch, so press and release both reach
					// this button.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Moves are ignored. A release clears the current type's flag and redraws
					// without refresh, so the next pending alert appears.
					if (event.getAction() != MotionEvent.ACTION_MOVE) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
							//해당 알림을 닫는다.
							if (alertType.equals("NODATA")) {
								noDataAlert = false;
							} else if (alertType.equals("WIFI")) {
								wifiAlert = false;
							} else if (alertType.equals("OFF")) {
								deviceOffAlert = false;
							} else if (alertType.equals("ZZZ")) {
								locationOffAlert = false;
							} else if (alertType.equals("TIME")) {
								timeAlert = false;
							}
							updateAlert(true, false);
						} else {
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
						}
					}
					return true;
				}
	        });
	        // Hidden when no alert was chosen.
	        if (show == false)
	        	alertView.setVisibility(View.GONE);
		} else {
        	// show=false hides the view, while a refresh still recomputes the flags; goHome uses
        	// this to prepare the flags without showing them.
        	alertView.setVisibility(View.GONE);
		}
		
	}

	//그룹 첫 화면으로 돌아간다.
	public void goHome() {

		// Returns to the group's first view: the progress icon is hidden and Google is shown.
		setProgressIcon(false);
		// null is allowed with "GOOGLE", because only the Daum branch of switchMap reads the
		// coordinates.
		switchMap("GOOGLE", null);
		//멤버메뉴 숨김
		LinearLayout searchMember = (LinearLayout) findViewById(R.id.menu_member_main);
		searchMember.setVisibility(View.GONE);
		// With more than one member, data is refreshed and the whole group is drawn; otherwise
		// only my location is shown.
		if (selectedGroup != null && selectedGroup.memberList.size() > 1) {
			//멤버정보 업데이트하고 전체 그룹 멤버를 표시한다.
			refreshMemberInfo();
			// The group is reread from the cache after the refresh request, and the selection
			// returns to me.
			selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
			selectedUsn = UserSession.getUsn(MainActivity.this);
			selectedMember =  UserSession.getMyInfo(MainActivity.this);
			refreshMemberList();
			updateMenuVisibility();
			loadLocations(selectedUsn, 0, 0);
			showGroupMarkers(true, true);
		} else {
			//1인그룹인 경우 내위치만 표시한다.
			MapController.setMapClear(MainActivity.this, mapType, mapHolder);
			// The one-member branch clears the map, rebuilds the list and the menus, loads my
			// history, and draws my location.
			refreshMemberList();
			updateMenuVisibility();
			loadLocations(selectedUsn, 0, 0);
            setMenuMode(2);
            setMyLocation();
		}
		
		// POI markers and the alert flags are updated for both branches.
		loadPoiMarkers();
		
		updateAlert(false, true);
		
	}
	
	//지도 전환
	private void switchMap(String newMapType, LatLng destLatLng) {

		// Skipped while the screen is not visible, and mapType keeps its current value.
		if (!resumed)
			return;
		
		//다음지도를 사용할 수 없는 위치이거나 준비되지 않았으면 구글지도를 사용한다.
		if (newMapType.equals("DAUM")) {
			// Daum is used only where isDaumMapEnable allows it and only once the Daum view is
			// ready; otherwise Google is used.
			if (!MapController.isDaumMapEnable(MainActivity.this, destLatLng.latitude, destLatLng.longitude)) {
				newMapType = "GOOGLE";
			}
			if (!daumMapReady)
				newMapType = "GOOGLE";
		}

		// The Google map is requested again if it has not arrived yet.
		if (newMapType.equals("GOOGLE") && mapHolder.GOOGLE_MAP == null) {
			initGoogleMap();
		}

		// The views are swapped only when the requested map differs from the current one.
		if (!mapType.equals(newMapType)) {

			// The Google map lives in a framework fragment, so the framework manager shows or
			// hides it.
			android.app.Fragment googleFragment = getFragmentManager().findFragmentById(R.id.map_google);
			android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			RelativeLayout daumMapLayout = (RelativeLayout) findViewById(R.id.map_daum);
			
			if (newMapType.equals("GOOGLE")) {
				//다음맵을 감추고 구글지도를 보여준다.
				daumMapLayout.setVisibility(View.GONE);
				// Showing Google hides the Daum container; showing Daum hides the Google fragment.
				transaction.show(googleFragment);
				transaction.commit();
				mapType = "GOOGLE";
			} else if (newMapType.equals("DAUM")) {
				//구글지도는 감추고 다음지도를 보여준다.
				daumMapLayout.setVisibility(View.VISIBLE);
				transaction.hide(googleFragment);
				transaction.commit();
				mapType = "DAUM";
			}
			
			// The normal or satellite setting is applied to the map that was just shown.
			MapController.setMapType(MainActivity.this, newMapType, mapHolder, mapTypeIndex);
		}

	}

	//그룹초대 수락 확인
	public void setRequestFamilyConfirm(int groupSn) {

		// The dialog appears only while the screen is visible and when the pending group is found.
		FamilyGroup currGroup = ServerApi.getRequestGroupInfo(groupSn);
		if (resumed && currGroup != null) {
			new AlertDialog.Builder(MainActivity.this)
	    	.setTitle(getString(R.string.Common_Alert))
	    	.setMessage(getString(R.string.famy_string_0054, currGroup.groupName))
	    	.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
	    		// OK opens MyFamy.
	    		goMyFamy();
	    	}})
	    	.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {}
	    	})
	    	.show();
		}
		
	}

	//MyFamy 화면으로 이동
	public void goMyFamy() {

		// The map is cleared before this screen is left.
		MapController.setMapClear(MainActivity.this, mapType, mapHolder);
		
		// memberAdapter is still null until startup has built the member list.
		if (memberAdapter != null)
			memberAdapter.clear();

		LinearLayout searchMember = (LinearLayout) findViewById(R.id.menu_member_main);
		searchMember.setVisibility(View.GONE);
		// The progress icon shows until this screen draws again.
		setProgressIcon(true);

		Intent intent = new Intent(MainActivity.this, MyFamyActivity.class);
		// The group serial goes to MyFamy.
		intent.putExtra("GROUP_SN", selectedGroupSn);
		startActivity(intent);
        // Applies the rightout and rightin slide animations to the screen change.
        overridePendingTransition(R.anim.rightout, R.anim.rightin);
		
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Code 2004 comes from the two chat screens; code 3002 carries a chosen group index.
		if (requestCode == 2004) {
			//채팅화면에서 돌아온 경우
			if (resultCode != RESULT_OK)
				return;
			
			// The chat screen returns a group, a member and an ACTION.
			final int groupSn = data.getIntExtra("GROUP_SN", 0);
			final int usn = data.getIntExtra("USN", 0);
			final String menuName = data.getStringExtra("ACTION");

			// Acts only for the selected group, and only when ACTION is not "NONE".
			if (groupSn == selectedGroupSn && !menuName.equals("NONE")) {
				selectedUsn = usn;
				// The returned member is taken from the group's list; when the usn appears more
				// than once, the last match wins.
				for (int col=0; col<selectedGroup.memberList.size(); col++) {
	        		if (usn == selectedGroup.memberList.get(col).Usn) {
	        			selectedMember = selectedGroup.memberList.get(col);
	        		}
	            }
				updateMenuVisibility();
				loadLocations(selectedUsn, 0, 0);
				MapController.setMapClear(MainActivity.this, mapType, mapHolder);
				RelativeLayout fullTrackMenu = (RelativeLayout) findViewById(R.id.menu_full_path); //전체경로
				RelativeLayout silentCallMenu = (RelativeLayout) findViewById(R.id.menu_silent_call); //무음해제
				//요청된 메뉴를 실행한다.
				if (menuName.equals("GET_FULL_LOCATION")) {
					// The requested menu runs through its click listener, so the same checks apply
					// as for a tap; MEMBER_CHATTING only selects the member.
					fullTrackMenu.performClick();
				} else if (menuName.equals("MEMBER_CHATTING")) {
				} else if (menuName.equals("SILENT_CALL")) {
					silentCallMenu.performClick();
				}
			}

			//새 메시지 카운트를 초기화한다.
			if (chattingType == 1) {
				// Counts are reset for the chat that was open, then chattingType returns to 0 so
				// the receiver updates badges again.
				ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, 0);
			} else if (chattingType == 2) {
				ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, selectedUsn);
			}
			// Cleared after the reset, so badges follow new pushes again.
			chattingType = 0;

		} else if (requestCode == 3002) {
			if (resultCode != RESULT_OK)
				return;

			// CHECKED is the chosen group index, 0 when the extra is missing.
			final int checkedIndex = data.getIntExtra("CHECKED", 0);

			// Nothing happens when the chosen index is already selected.
			if (selectedGroupIndex != checkedIndex) { //기존에 선택된 그룹과 다를 경우에만 재설정
				// The dialog shows for 1 s on a worker thread before the group switch.
				progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
				class GroupSwitchTask extends AsyncTask<Void, Void, String[]> {
					@Override
					protected String[] doInBackground(Void... params) {
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {}
						
						return null;
						
					}
					@Override
					protected void onPostExecute(String[] result) {
						if (progressDialog != null)
							progressDialog.dismiss();
						// The switch runs on the main thread after the dialog closes.
						setGroupSelect(checkedIndex);
					}
				}
				new GroupSwitchTask().execute();
			}

		}
		
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The background service is started as the screen goes away.
		AppUtil.startBackgroundService(this);
        resumed = false;

		// A registration still running is cancelled.
		if (registrationTask != null) {
			registrationTask.cancel(true);
		}
		
		// The push receiver is unregistered, and GCMRegistrar's onDestroy is called on the
		// application context.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			GCMRegistrar.onDestroy(getApplicationContext());
		}

		System.exit(0);

	}

}
