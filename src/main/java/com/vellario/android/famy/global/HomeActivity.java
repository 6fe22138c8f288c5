/*
 * Runs the main map screen of a family location app: a bar of family members, a bar of the
 * selected member's locations for one of the last ten days, and a map that switches between Google
 * Maps and the Daum MapView. With location permission, onCreate builds the Daum map, which then
 * requests the Google map. onMapReady runs a startup task that checks the server and loads family
 * groups, and then initScreen wires the controls and selects a group. Selecting a group runs
 * setGroupSelect, then goHome, then selectMember, which loads the day's locations with
 * loadLocations, draws one with showLocationAt and may start LocationRequestTask for a live
 * position, while pushed messages arrive through messageReceiver and rerun parts of that path.
 * Screen state lives in static fields shared by UI callbacks, push handling and background tasks,
 * and shared preferences keep the chosen group, the chosen member per group and request times
 * between launches.
 */
package com.vellario.android.famy.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google map ready callback and both Daum MapView listeners so the activity itself
 * receives events from both map engines; most Daum callbacks are empty, and only initialization,
 * POI selection and callout touches act.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi", "ClickableViewAccessibility" })
public class HomeActivity extends Activity implements OnMapReadyCallback, MapView.MapViewEventListener, MapView.POIItemEventListener {

	// Screen mode: 2 while the user's own entry is shown, 3 for another member, 4 for the
	// all-routes view and 5 once a single location item is picked; showFullPathMarkers toggles
	// between 3 and 4, and several drawing paths branch on 4.
	static int menuMode = 0;
	// Family groups with their member lists, loaded through ServerApi.getFamilyGroup and replaced
	// by the startup task, push type 60001 and onNewIntent; setFamilyLocationUpdate edits the
	// members inside it in place, so readers see new coordinates without a reload.
	static ArrayList<FamilyGroup> familyGroups;
	static Activity currentActivity;
	// Starts from the launching intent and is then overwritten in onResume from the IS_GPER
	// preference; when true the member bar lists GPER-type members from all groups, the group chat
	// button opens an info dialog instead, and new-chat badges stay hidden.
	public static boolean mIsGper = false;
	static int selectedMemberIndex = 0;
	// Usn of the member whose data is on screen; most loads and server requests read it, and
	// LocationRequestTask reads it both on its worker thread and again in its main-thread result
	// step.
	static int selectedUsn = 0;
	static int lastSelectedUsn = 0;
	static FamilyListAdapter memberAdapter;
	static LocationListAdapter locationAdapter;
	// Serial of the current group, 0 when the user has no group; it is the suffix of the per-group
	// selected-member preference key and is passed to most server calls about the group.
	static int groupSn = 0;
	// The FamilyGroup matching groupSn, taken from familyGroups or from ServerApi.getGroupInfo;
	// null means no group, and many handlers show an alert or return early in that case.
	static FamilyGroup currentGroup;
	// MemberInfo for selectedUsn; it may be an object inside familyGroups, an entry of the member
	// adapter, or one returned by ServerApi.getMemberInfo or UserSession.getMyInfo.
	static MemberInfo selectedMember;
	// Preferences file "mypref"; most writers in this class share the single editor below and call
	// commit themselves.
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	// Map engine currently shown, "GOOGLE" or "DAUM"; only switchMapSystem changes it, and
	// MapController calls take it to pick which map in mapHolder to draw on.
	static String mapSystem = "GOOGLE";
	// Holds both map objects: GOOGLE_MAP is filled in onMapReady and DAUM_MAP in initDaumMap, so
	// either can still be null before those run.
	static MapHolder mapHolder;
	// Shared database handle from DatabaseHelper, reassigned by each piece of code that uses it,
	// including code running on worker threads.
	static SQLiteDatabase database;
	// Set true in onCreate and again in onMapViewInitialized; switchMapSystem picks Google
	// whenever it is false.
	static boolean daumMapReady = true;
	// Map display type passed to MapController.setMapType, toggled between 1 and 2 by the
	// satellite button (2 goes with the satellite-on icon) and reapplied on each switchMapSystem.
	static int mapType = 1;
	// Member-bar position restored for GPER users from the POSITION preference in onResume; goHome
	// selects it instead of the member saved for the group.
	static int savedPosition = 0;
	// Shared slot for the modal progress dialog; tasks that finish dismiss whichever dialog the
	// slot holds at that moment.
	ProgressDialog progressDialog;
	int counter = 0;
	// memberList shows family members and locationList the location items of the chosen day; their
	// adapters are replaced, not reused, on each reload.
	HorizontalListView memberList, locationList;
	// Pending GCM registration update; set back to null when it finishes and cancelled in
	// onDestroy.
	AsyncTask<Void, Void, Void> gcmTask;
	// Target time of the latest loadLocations call; paging through PAGE_PREV and PAGE_NEXT reloads
	// with this same time so the day stays fixed.
	static Date rangeDate = new Date();
	// groupSelectIndex is the index into familyGroups last chosen and stored as
	// SETTING_GROUP_SELECT. chatSource records the screen opened last: 1 after group chat, 2 after
	// member settings, 0 otherwise; onActivityResult resets new-message counts by it, and the push
	// handler skips member chat counts when it is 2 for the same member.
	static int groupSelectIndex = 0, chatSource = 0;
	// Set in onCreate and onResume and cleared in onPause, onStop and onDestroy; switchMapSystem
	// and some push dialogs do nothing while it is false.
	static boolean isResumed = false;
	// pageIndex is the page of the location list currently loaded; loadLocations stores it and
	// showLocationAt moves it by one for the paging entries.
	static int reservedCount = 0, pageIndex = 0;
	boolean stateFlag = false;
	
	// Builds the view, registers the push receiver, copies launch extras into statics and, with
	// fine location permission, starts the Daum map whose setup also requests the Google map; the
	// rest of startup waits for onMapReady.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setStrictMode();
		// requestFeature has to run before setContentView, which throws otherwise.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		// Loading the AsyncTask class here makes its static initialization happen on the main
		// thread before any task in this screen is created.
		try {
		    Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		}
		// The receiver gets ACTION_DISPLAY_MESSAGE broadcasts only from senders holding this
		// package's C2D_MESSAGE permission; onDestroy unregisters it.
		registerReceiver(messageReceiver, new IntentFilter(AppUtil.ACTION_DISPLAY_MESSAGE),
				getPackageName() + ".permission.C2D_MESSAGE", null);
		Intent intent = getIntent();
		String action = intent.getStringExtra("ACTION");
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		mIsGper = intent.getBooleanExtra("IS_GPER", false);

		// finish() does not return from onCreate, so the code below still runs for an exit
		// request; the activity closes after onCreate completes.
		if (action != null && action.equals("APPLICATION_EXIT")) {
			finish();
		}
		// prefs and prefsEditor are static and must be set before anything below reads them, so
		// other code in this class relies on onCreate having run in this process.
		prefs = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		currentActivity = this;
		isResumed = true;
		groupSelectIndex = prefs.getInt("SETTING_GROUP_SELECT", 0);
		memberList = (HorizontalListView) findViewById(R.id.list_member);
		locationList = (HorizontalListView) findViewById(R.id.list_location);
		chatSource = 0;
		mapHolder = new MapHolder();
		daumMapReady = true;
		// Writing the launch time here and in onPause gives onResume a reference point for its
		// idle check.
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		prefsEditor.commit();
		// The progress spinner stays visible until initScreen's delayed refresh or goHome hides
		// it.
		setProgressIcon(true);
		// Without the permission neither map is created here, so onMapReady and the startup task
		// that depends on it do not run from this path.
		int hasPermission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasPermission == PackageManager.PERMISSION_GRANTED) {
			initDaumMap();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// Only the item with order 100 is handled, by opening a web page; other items return false so
	// the framework continues its own handling.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getOrder()) {
		case 100:
			Uri uri = Uri.parse("http://www.maker.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			result = true;
			break;
		}
		return result;
	}

	// Starts the background service on the way out, stops pending GCM work, unregisters the
	// receiver and then ends the process.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.startBackgroundService(this);
		isResumed = false;
		if (gcmTask != null) gcmTask.cancel(true);
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			GCMRegistrar.onDestroy(getApplicationContext());
		}
		// System.exit ends the whole process, so every static field starts again from its
		// initializer on the next launch.
		System.exit(0);
	}

	// Cancels the location and address tasks before a new request starts; a task cancelled before
	// it finishes skips onPostExecute, so an older result cannot overwrite a newer one on screen.
	private void cancelTasks() {
		if (myLocationTask != null) myLocationTask.cancel(true);
		if (locationTask != null) locationTask.cancel(true);
		if (groupLocationTask != null) groupLocationTask.cancel(true);
		if (addressTask != null) addressTask.cancel(true);
	}

	// Push dispatcher: runs on the main thread, turns the message extra into a PushMessage through
	// ServerApi.getMessageInfo, then branches on messageType; types not listed below are ignored.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			if (newMessage != null) {
				PushMessage viewMessage = ServerApi.getMessageInfo(HomeActivity.this, newMessage);
				if (viewMessage == null) return;
				// Type 50019 resets the saved menu and member, saves the last map position and
				// closes the screen.
				if (viewMessage.messageType == 50019) {
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("SETTING_CUR_MENU", 0);
					prefsEditor.putInt("SETTING_CUR_USN", 0);
					prefsEditor.putFloat("LAST_LOCATION_LATITUDE", (float) MapController.lastLatitude);
					prefsEditor.putFloat("LAST_LOCATION_LONGITUDE", (float) MapController.lastLongitude);
					prefsEditor.commit();
					finish();
				} else if (viewMessage.messageType == 11001) {
					// Type 11001 reloads the current group and, when mode is positive, asks about
					// the group named in the message.
					setGroupSelect(groupSelectIndex);
					if (viewMessage.mode > 0) {
						setRequestFamilyConfirm(viewMessage.groupSn);
					}
				} else if (viewMessage.messageType == 12001) {
					// Type 12001 reloads the group; a dialog appears only when the screen is
					// resumed, the sender is someone else and mode is 52001, and every other case
					// falls back to a toast.
					setGroupSelect(groupSelectIndex);
					if (isResumed && viewMessage.usn != UserSession.getUsn(HomeActivity.this) && viewMessage.mode == 52001) {
						new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(viewMessage.message + "\n" + getString(R.string.famy_string_0327))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								PopupDialogs.displayPopupNotifyLocationItemModify(HomeActivity.this, 0, viewMessage.groupSn, viewMessage.usn);
							}
						})
						.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					} else {
						AppUtil.setToastMessage(HomeActivity.this, viewMessage.message);
					}
				} else if (viewMessage.messageType == 13001 && viewMessage.mode == 2) {
					// Type 13001 with mode 2 asks the user and then opens LocationConfirmActivity;
					// 13001 with any other mode is handled by the chat-count branch further down.
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_61))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							setLocationConfirm(viewMessage.groupSn, viewMessage.usn);
						}
					})
					.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				} else if (viewMessage.messageType == 14001) {
					// Type 14001 carries locationCrypto, which ServerApi.parseLastLocation turns
					// into coordinates; an empty value skips the update and only the toast is
					// shown.
					if (!viewMessage.locationCrypto.equals("")) {
						AdInfo location = ServerApi.parseLastLocation(HomeActivity.this, viewMessage.locationCrypto);
						// The member is updated in every group that contains it, but the map is
						// redrawn only when the message is about the group and member currently on
						// screen.
						setFamilyLocationUpdate(viewMessage.usn, location.latitude, location.longitude, viewMessage.locationDate);
						if (groupSn == viewMessage.groupSn && selectedUsn == viewMessage.usn) {
							loadLocations(selectedUsn, 0, 0);
							MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
							LatLng getLocation = new LatLng(location.latitude, location.longitude);
							String snippet = MapController.getInfoWindowSnippet(HomeActivity.this, 
        							3, 
        							viewMessage.locationDate, 
        							new Date().getTime(), 
        							null, 
        							null, 
        							true, 
        							true, 
        							true, 
        							null, 
        							viewMessage.accuracy, 
        							location.latitude, 
        							location.longitude,
        							"",
        							0);
							MapController.addCircle(mapSystem, mapHolder, getLocation, viewMessage.accuracy);
							MapController.moveThere(HomeActivity.this, 
        							mapSystem, 
        							mapHolder, 
        							location.latitude, 
        							location.longitude, 
        							viewMessage.accuracy, 
        							selectedMember.ImgMarker, 
        							selectedMember.Name,
        							snippet,
        							true,
        							false,
        							true,
        							false,
                                    selectedMember.MarkerIndex,
                                    selectedMember.Type);
						}
					}
					AppUtil.setToastMessage(HomeActivity.this, viewMessage.message);
				} else if (viewMessage.messageType == 10001 || viewMessage.messageType == 13001 || viewMessage.messageType == 15001) {
					// Types 10001, 15001 and the remaining 13001 update new-message counts, except
					// when member settings were the last screen opened for this very group and
					// member.
					if (chatSource != 2 || groupSn != viewMessage.groupSn || selectedUsn != viewMessage.usn) {
						ServerApi.setFamilyGroupNewCount(HomeActivity.this);
						if (groupSn == viewMessage.groupSn) {
							refreshMemberList();
						}
						// The member-chat badge depends on selectedMember.NewMessage as held in
						// memory; selectMember sets that count to 0 when a member is chosen.
						if (selectedUsn == viewMessage.usn && selectedMember.NewMessage > 0) {
							if (!mIsGper) {
								ImageView chat = (ImageView) findViewById(R.id.new_chatting);
								chat.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (viewMessage.messageType == 18001 || viewMessage.messageType == 18002 || viewMessage.messageType == 19001) {
					// Group chat types show the group badge only for the current group and never
					// for GPER users.
					if (groupSn == viewMessage.groupSn && !mIsGper) {
						ImageView chat = (ImageView) findViewById(R.id.new_group_chatting);
						chat.setVisibility(View.VISIBLE);
					}
				} else if (viewMessage.messageType == 17001) {
					// Type 17001 reloads the group; the selected member's info and labels are
					// refetched only when the message is about that member in the current group.
					setGroupSelect(groupSelectIndex);
					if (selectedUsn == viewMessage.usn && groupSn == viewMessage.groupSn) {
						selectedMember = ServerApi.getMemberInfo(HomeActivity.this, true, groupSn, viewMessage.usn);
						updateStatusLabels();
					}
					refreshMemberList();
					AppUtil.setToastMessage(HomeActivity.this, viewMessage.message);
				} else if (viewMessage.messageType == 40001 || viewMessage.messageType == 40002 || viewMessage.messageType == 30011) {
					// The refresh is posted 500 ms later on the main thread; it then rechecks
					// expiring items, rebuilds the member bar and labels, and reselects the same
					// group and member.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							checkMyItem();
							refreshMemberList();
							updateStatusLabels();
							setGroupSelect(groupSn, selectedUsn);
						}
					}, 500);
				} else if (viewMessage.messageType == 50004) {
					// Type 50004 refreshes the session and the group data from the server before
					// rechecking items and reselecting the same group and member.
					UserSession.RefreshSession(HomeActivity.this, "UPDATE");
					ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
					checkMyItem();
					setGroupSelect(groupSn, selectedUsn);
				} else if (viewMessage.messageType == 50015) {
					updateStatusLabels();
				} else if (viewMessage.messageType == 50016) {
					// Type 50016 shows a wait dialog, pauses 2 s on a worker thread, then stores
					// GOOGLE as the map system when messageResponse says so and DAUM for any other
					// value, and reloads the group.
					progressDialog = ProgressDialog.show(
							HomeActivity.this, 
							getString(R.string.Common_Alert),
							getString(R.string.famy_string_0138));
					class MapSystemTask extends AsyncTask<Void, Void, String[]> {
						protected String[] runWork(Void... params) {
							try {
								Thread.sleep(2000L);
							} catch (InterruptedException e) {
							}
							return null;
						}
						protected void showResult(String[] result) {
							if (progressDialog != null) progressDialog.dismiss();
							if (viewMessage.messageResponse.equals("GOOGLE")) {
								MapController.setMapSystem(HomeActivity.this, "GOOGLE");
								setGroupSelect(groupSelectIndex);
							} else {
								MapController.setMapSystem(HomeActivity.this, "DAUM");
								setGroupSelect(groupSelectIndex);
							}
						}
						@Override
						protected String[] doInBackground(Void... params) {
							return runWork(params);
						}
						@Override
						protected void onPostExecute(String[] result) {
							showResult(result);
						}
					}
					new MapSystemTask().execute();
				} else if (viewMessage.messageType == 30012) {
					// Type 30012 rebuilds the day spinner 500 ms later and then selects the group
					// named in the message.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							Spinner dayList = (Spinner) findViewById(R.id.spinner_location_day);
							ArrayAdapter<CharSequence> spinnerAdapter;
							String[] temp = new String[10];
							long startDate = new Date().getTime();
							// Entry 9 is today and entry 0 is nine days back: for c = 2 the label
							// for now minus 172800000 ms lands in temp[7]; the int product peaks
							// at 777600000 for c = 9, inside int range.
							for (int c = 0; c < 10; c++) {
								temp[9 - c] = AppUtil.setDateToDisp(
										HomeActivity.this, 
										startDate - (((c * 24) * 60) * 60 * 1000), 
										20);
							}
				    		spinnerAdapter = new ArrayAdapter<CharSequence>(
				    				HomeActivity.this, 
				    				R.layout.spinner_home_location_day,
				    				temp);
				    		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    		dayList.setAdapter(spinnerAdapter);
							int groupIndex = ServerApi.getGroupIndex(viewMessage.groupSn);
							setGroupSelect(groupIndex);
						}
					}, 500);
				} else if (viewMessage.messageType == 50017) {
					// Type 50017 refetches the selected member, taking it from the session when it
					// is the user.
					if (selectedUsn == UserSession.getUsn(HomeActivity.this)) {
						selectedMember = UserSession.getMyInfo(HomeActivity.this);
					} else {
						selectedMember = ServerApi.getMemberInfo(HomeActivity.this, true, groupSn, selectedUsn);
					}
					refreshMemberList();
				} else if (viewMessage.messageType == 60001) {
					// Type 60001 reloads all groups and reruns initScreen, which rewires the
					// listeners and reselects the group.
					familyGroups = ServerApi.getFamilyGroup(HomeActivity.this);
					initScreen();
				} else if (viewMessage.messageType == 60002) {
					// Type 60002 redraws the user's position only while the user's own entry is
					// selected.
					if (selectedUsn == UserSession.getUsn(HomeActivity.this)) {
						setMyLocation();
					}
				} else if (viewMessage.messageType == 60006) {
					// Type 60006 appends the pushed text to the open progress dialog unless the
					// selected member is in one of the listed stop or cancel states.
					if (progressDialog != null
							&& !selectedMember.ProvisionStatus.equals("STOP1")
							&& !selectedMember.ProvisionStatus.equals("STOP2")
							&& !selectedMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT")
							&& !selectedMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")
							&& !selectedMember.ProvisionStatus.equals("STOP_CANCEL_REQUEST")
							&& !selectedMember.ProvisionStatus.equals("CANCEL")) {
						progressDialog.setMessage(getString(R.string.MainActivity_21) + "\n\n" + viewMessage.message);
					}
				} 
			}
		}
	};

	// Stores and initializes the Google map and, once MapController reports ready, runs the
	// first-run task whose result decides whether the screen is built.
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		mapHolder.GOOGLE_MAP = googleMap;
		// Google map listeners are attached only when MapController.initMap reports success.
		boolean ret = MapController.initMap(HomeActivity.this, "GOOGLE", mapHolder, 1);
		if (ret) {
			setGoogleMapListener();
		}
		if (MapController.ready) {
			prepareMapSupport();
			// Does the server check and data loading on a worker thread; showResult then builds
			// the screen on the main thread or shows the server's error.
			class FirstRunTask extends AsyncTask<Void, Void, String[]> {
				protected String[] runWork(Void... params) {
					// The server status is checked here only when no earlier check stored one; the
					// thread started in onResume replaces it on each resume.
					if (FamyApplication.serverStatus == null) FamyApplication.serverStatus = ServerApi.checkServerStatus(HomeActivity.this);
					if (FamyApplication.serverStatus.isAvailable == true) {
						ServerApi.resetServerSettings(HomeActivity.this);
						ServerApi.checkLocalDatabase(HomeActivity.this);
						// A missing usn gets one session refresh; if it is still missing, finish()
						// closes the screen, but the rest of this method still runs.
						if (UserSession.getUsn(HomeActivity.this) <= 0) {
							UserSession.RefreshSession(HomeActivity.this, "UPDATE");
						}
						if (UserSession.getUsn(HomeActivity.this) <= 0) {
							finish();
						}
						// Groups are fetched from the server only when none are held yet, then
						// read back into familyGroups.
						if (ServerApi.getFamilyGroup(HomeActivity.this) == null) {
							ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
						}
						familyGroups = ServerApi.getFamilyGroup(HomeActivity.this);
						int loginCount = prefs.getInt("LOGIN_COUNT", 0);
						// With a LOGIN_COUNT of 0 and a non-empty password, the password is reset
						// on the server.
						if (loginCount == 0) {
							if (!UserSession.getMyInfo(HomeActivity.this).Password.equals("")) {
								ServerApi.changeMemberPassword(HomeActivity.this, UserSession.getUsn(HomeActivity.this), "RESET", "", "");
							}
						}
					} else {
						// While the server is unavailable, groups are loaded only for the OFFLINE
						// status type; any other type leaves familyGroups as it was.
						if (FamyApplication.serverStatus.type.equals("OFFLINE")) {
							familyGroups = ServerApi.getFamilyGroup(HomeActivity.this);
						}
					}
					return null;
				}
				protected void showResult(String[] result) {
					// Both an available server and OFFLINE status build the screen; any other
					// status shows the server message and ends the process when the user confirms.
					// finishStartup runs in all cases.
					if (FamyApplication.serverStatus.isAvailable == true || FamyApplication.serverStatus.type.equals("OFFLINE")) {
						initScreen();
						setStartGcmRegister();
					} else {
						String errorMessage = FamyApplication.serverStatus.message;
						new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(errorMessage)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
					}
					AppUtil.finishStartup(HomeActivity.this);
				}
				@Override
				protected String[] doInBackground(Void... params) {
					return runWork(params);
				}
				@Override
				protected void onPostExecute(String[] result) {
					showResult(result);
				}
			}
			new FirstRunTask().execute();
		}
	}

	private void prepareMapSupport() {
	}

	// Wires the controls, checks expiring items, selects the group matching groupSn and sends a
	// screen event, refreshing the member bar a second later. Any exception restarts the app
	// through its launch intent and kills this process.
	private void initScreen() {
		try {
			setMenuListener();
			checkMyItem();
			setProgressIcon(true);
			// getGroupIndex turns the group serial into an index for setGroupSelect, which maps an
			// index past the end to 0.
			int groupIndex = ServerApi.getGroupIndex(groupSn);
			setGroupSelect(groupIndex);
			showAd();
			TagManager mgr = TagManager.getInstance(HomeActivity.this);
			DataLayer dataLayer = mgr.getDataLayer();
			dataLayer.push(DataLayer.mapOf(
					"event", "openScreen",
					"screenName", "MainActivity_event_tag"));
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					refreshMemberList();
					setProgressIcon(false);
				}
			}, 1000);
			// The offline icon is hidden first and shown, with its frame animation started, only
			// while FamyApplication.offline is set.
			ImageView offlineImage = (ImageView) findViewById(R.id.menu_offline);
			offlineImage.setVisibility(View.GONE);
			if (FamyApplication.offline) {
				offlineImage.setVisibility(View.VISIBLE);
				offlineImage.setBackgroundResource(R.drawable.offline_icon);
				AnimationDrawable offlineAnimation = (AnimationDrawable) offlineImage.getBackground();
				offlineAnimation.start();
			}
		} 
		catch (Exception e) {
			startActivity(getPackageManager().getLaunchIntentForPackage("com.vellario.android.famy.global"));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void showAd() {
		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.AdViewBanner);
		AppUtil.showAdBanner(currentActivity, this, adLayout, 1);
	}

	// Keeps a POI list around the last known location and draws it. A new list is fetched when
	// there is none yet or when the location is 10000 m or more from where the current list was
	// fetched; for example 12 km away triggers a fetch while 3 km reuses the list.
	private void showPoiMarkers() {
		if (ServerConfig.SERVER_SETTINGS.IS_SHOW_POI_INFO) {
			GeoPoint checkGeoInfo = MapController.getLastLocation(mapSystem, mapHolder);
			// A location counts only with accuracy of at least 9 and nonzero latitude and
			// longitude; otherwise the cached list and center are dropped and nothing is drawn.
			if (checkGeoInfo != null && checkGeoInfo.accuracy >= 9 && checkGeoInfo.latitude != 0 & checkGeoInfo.longitude != 0) {
				if (poiCenter == null) {
					poiList = ServerApi.getPoiList(HomeActivity.this, 0, checkGeoInfo.latitude, checkGeoInfo.longitude); 
					poiCenter = new LatLng(checkGeoInfo.latitude, checkGeoInfo.longitude);
				} else {
					float[] distance = new float[2];
					Location.distanceBetween(
							checkGeoInfo.latitude, 
							checkGeoInfo.longitude, 
							poiCenter.latitude,
							poiCenter.longitude,
							distance);
					if (distance[0] >= 10000.0F) {
						poiList = ServerApi.getPoiList(HomeActivity.this, 0, checkGeoInfo.latitude, checkGeoInfo.longitude);
						poiCenter = new LatLng(checkGeoInfo.latitude, checkGeoInfo.longitude);
					}
				}
			} else {
				poiList = null;
				poiCenter = null;
			}
			if (poiList != null && poiList.size() > 0) {
				ArrayList<MapMarkerItem> items = new ArrayList<MapMarkerItem>();
				// All POI markers share one info window JSON whose fields are empty strings.
				JSONObject infoWindowJSON = new JSONObject();
				try {
					infoWindowJSON.put("Profile", "");
					infoWindowJSON.put("PinCode", "");
					infoWindowJSON.put("Status", "");
					infoWindowJSON.put("Time", "");
					infoWindowJSON.put("Accuracy", "");
					infoWindowJSON.put("Address", "");
					infoWindowJSON.put("Version", "");
					infoWindowJSON.put("POIInfo", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < poiList.size(); i++) {
					int markerIcon = R.drawable.icon_basic;
					// POI type MERS gets its own marker icon; any other type uses the basic icon.
					if (poiList.get(i).poiType.equals("MERS")) {
						markerIcon = R.drawable.marker_mers;
					}
					MapMarkerItem mapMarkerItem = new MapMarkerItem();
					mapMarkerItem.type = 2;
					mapMarkerItem.latitude = poiList.get(i).latitude;
					mapMarkerItem.longitude = poiList.get(i).longitude;
					mapMarkerItem.title = poiList.get(i).poiName;
					mapMarkerItem.snippet = infoWindowJSON.toString();
					mapMarkerItem.subtitle = poiList.get(i).poiInfo;
					mapMarkerItem.idx = 0;
					mapMarkerItem.bitmap = null;
					mapMarkerItem.iconRes = markerIcon;
					mapMarkerItem.selected = true;
					items.add(mapMarkerItem);
				}
        		MapController.addMarkerPoiArray(HomeActivity.this, mapSystem, mapHolder, items);
			}
		}
	}
	
	// Toggles the all-routes view. The first LOCATION item is found, with -1 when there is none,
	// which shows the empty info panel; leaving mode 4 shows that point with a camera move, and
	// entering it draws every route first and then shows the point without moving.
	private void showFullPathMarkers() {
		int index = -1;
		if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
			for (int c = 0; c < locationAdapter.getCount(); c++) {
				if (locationAdapter.getItem(c).type.equals("LOCATION")) {
					index = c;
					break;
				}
			}
		}
		if (menuMode == 4) {
			setMenuMode(3);
			showLocationAt(index, true);
		} else {
			setMenuMode(4);
			showAllRoutes();
			showLocationAt(index, false);
	        // The spinner is hidden by a message posted to the main looper, so it runs after the
	        // current drawing work completes.
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            public void run() {
	    			setProgressIcon(false);
	            } 
	        }); 
		}
	}
	
	// isReset recomputes the alert flags from the selected member; isUpdate redraws the banner
	// from the flags, and false only hides it. The close button and the back key clear one flag
	// and call again with isReset false, so the next pending alert appears.
	private void updateAlerts(boolean isUpdate, boolean isReset) {
		if (selectedMember == null) return;
		if (isReset) {
			wifiAlert = false;
			deviceAlert = false;
			locationAlert = false;
			timeAlert = false;
			alertType = "";
			// Device, location and time problems are exclusive: a device that is off hides
			// location and time problems, and a location problem hides a time problem.
			if (!selectedMember.DeviceStatus) {
				deviceAlert = true;
			} else {
				if (!selectedMember.LocationStatus) {
					locationAlert = true;
				} else {
					if (!selectedMember.TimeStatus) {
						timeAlert = true;
					}
				}
			}
			// The wifi check is independent of the others and applies only while the user's own
			// entry is selected.
			if (UserSession.getUsn(HomeActivity.this) == selectedUsn) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled() == false) {
    				wifiAlert = true;
                }
			}
		}
		LinearLayout alertMessage = (LinearLayout) findViewById(R.id.layout_alert_message);
		if (isUpdate) {
			boolean isShowMagrin = false;
			LinearLayout alertButton = (LinearLayout) findViewById(R.id.layout_btn);
			TextView alertTitle = (TextView) findViewById(R.id.text_alert_title);
			TextView alertMessageText = (TextView) findViewById(R.id.text_alert_message);
			TextView alertActionButton = (TextView) findViewById(R.id.btn_alert_action);
			ImageView alertCloseButton = (ImageView) findViewById(R.id.btn_popup_close);
			alertMessage.setVisibility(View.GONE);
			alertButton.setVisibility(View.GONE);
			alertTitle.setText("");
			alertMessageText.setText("");
			// The banner shows one alert in the order wifi, location, device, time. For the user's
			// own entry with wifi and device both off, wifi shows first, and closing it reveals
			// the device alert.
			if (wifiAlert) {
				alertTitle.setText(getString(R.string.famy_string_0175));
				alertMessage.setVisibility(View.VISIBLE);
				alertMessageText.setText(getString(R.string.famy_string_0176));
				alertType = "WIFI";
				isShowMagrin = true;
			} else if (locationAlert) {
				alertMessage.setVisibility(View.VISIBLE);
				alertTitle.setText(getString(R.string.famy_string_0172));
				alertMessageText.setText(getString(R.string.famy_string_0082));
				// alertType names the banner on screen so closing it clears the matching flag; the
				// location alert uses ZZZ.
				alertType = "ZZZ";
				alertButton.setVisibility(View.VISIBLE);
				alertActionButton.setText(getString(R.string.famy_string_0084));
				alertActionButton.setClickable(true);
				alertActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With the ko-KR language code a web help page opens; other languages go
						// to the system location settings.
						if (UserSession.getLanguageCode(HomeActivity.this).equals("ko-KR")) {
							Uri uri = Uri.parse("http://blog.maker.example/20202416049");
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(browserIntent);
						} else {
							Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(gpsOptionsIntent);
						}
					}
				});
				isShowMagrin = true;
			} else if (deviceAlert) {
				alertTitle.setText(getString(R.string.famy_string_0173));
				alertMessage.setVisibility(View.VISIBLE);
				alertMessageText.setText(getString(R.string.famy_string_0083));
				alertType = "OFF";
				isShowMagrin = true;
			} else if (timeAlert) {
				alertTitle.setText(getString(R.string.famy_string_0174));
				alertMessage.setVisibility(View.VISIBLE);
				alertMessageText.setText(getString(R.string.famy_string_0132));
				alertType = "TIME";
				alertButton.setVisibility(View.VISIBLE);
				alertActionButton.setText(getString(R.string.MainActivity_3));
				alertActionButton.setClickable(true);
				alertActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent call = new Intent(Settings.ACTION_DATE_SETTINGS);
						startActivity(call);
					}
				});
				isShowMagrin = true;
			} 
			// Asking the parent not to intercept keeps the whole gesture on the button; every
			// event returns true, so the button handles its own release and no click is
			// dispatched.
			alertCloseButton.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
						if (alertType.equals("WIFI")) {
							wifiAlert = false;
						} else if (alertType.equals("OFF")) {
							deviceAlert = false;
						} else if (alertType.equals("ZZZ")) {
							locationAlert = false;
						} else if (alertType.equals("TIME")) {
							timeAlert = false;
						}
						updateAlerts(true, false);
					} else {
                        ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					}
					return true;
				}
			});
			if (isShowMagrin == false) {
				alertMessage.setVisibility(View.GONE);
			}
		} else {
			alertMessage.setVisibility(View.GONE);
		}
	}

	// Shows the GPER expiry label and the fake-location label for members other than the user;
	// with no group it stops after making sure some member is set.
	private void updateStatusLabels() {
		if (selectedMember == null) {
			selectedMember = UserSession.getMyInfo(HomeActivity.this);
			if (selectedMember == null) return;
		}
		if (currentGroup == null) return;
		TextView fakeLocationLabel = (TextView) findViewById(R.id.text_alert_location_fake);
		TextView gperValidDateLabel =  (TextView) findViewById(R.id.text_alert_gper_valid_date);
		fakeLocationLabel.setVisibility(View.GONE);
		gperValidDateLabel.setVisibility(View.GONE);
		if (selectedUsn != UserSession.getUsn(HomeActivity.this)) {
			if (!selectedMember.Type.equals("NORMAL") && selectedMember.Type.equals("GPER")) {
				// A GPER member with no premium left who is not cancelled gets the fixed notice;
				// otherwise the valid-date check below applies.
				if (selectedMember.PremiumRemain == 0 && !selectedMember.ProvisionStatus.equals("CANCEL")) {
					gperValidDateLabel.setVisibility(View.VISIBLE);
					gperValidDateLabel.setText(getString(R.string.famy_string_0410));
					gperValidDateLabel.invalidate();
				} else if (selectedMember.ValidDate < (new Date().getTime() + 432000000L) && selectedMember.ValidDate > new Date().getTime()
						&& !ServerApi.getIsSubscription(this, selectedMember.BleSn).Message.equals("C")) {
					ApiResult getAutoRebuyResult = ServerApi.getAutoRebuy(this, selectedMember.BleSn);
					if (getAutoRebuyResult.IsOk == false || getAutoRebuyResult.IsOk == true && UserSession.getBalance(HomeActivity.this) < Integer.parseInt(getAutoRebuyResult.Message)) {
						// Date.getMonth counts from zero, so one is added for display.
						String dateMonth =  "" + (new Date(selectedMember.ValidDate).getMonth() + 1);
						String dateDay =  "" + (new Date(selectedMember.ValidDate).getDate());
						gperValidDateLabel.setVisibility(View.VISIBLE);
						gperValidDateLabel.setText(HomeActivity.this.getApplicationContext().getString(R.string.famy_string_0572, dateMonth, dateDay));
						gperValidDateLabel.invalidate();
					}
				}
			}
			// The fake-location label appears only online and only when the
			// FUNC_LOCATION_FAKE_DETECT item exists for this member; its text depends on the
			// member's device settings.
			if (!FamyApplication.offline && ServerApi.getInventoryInfo(this, "FUNC_LOCATION_FAKE_DETECT", groupSn, selectedUsn) != null) {
				fakeLocationLabel.setVisibility(View.VISIBLE);
				if (AppUtil.isFakeLocation(selectedMember.DeviceSettings)) {
					fakeLocationLabel.setText(getString(R.string.famy_string_0341));
				} else {
					fakeLocationLabel.setText(getString(R.string.famy_string_0340));
				}
			}
		}
		lastSelectedUsn = selectedUsn;
	}

	public void checkGroupValid() {
		if (currentGroup == null) return;
	}
	
	// Rebuilds the member bar with a new adapter on each call. Without a group it holds only the
	// user; GPER users see GPER members of every group with status "C", once each and without
	// themselves; others see the current group's active members followed by the user at the end.
	private void refreshMemberList() {
		if (currentGroup == null) {
			ArrayList<MemberInfo> arr = new ArrayList<MemberInfo>();
			memberAdapter = new FamilyListAdapter(HomeActivity.this, R.layout.family_bar_list, arr);
			memberList.setAdapter(memberAdapter);
			memberAdapter.add(UserSession.getMyInfo(this));
		} else {
			if (mIsGper) {
				ArrayList<MemberInfo> arr = new ArrayList<MemberInfo>();
				memberAdapter = new FamilyListAdapter(HomeActivity.this, R.layout.family_bar_list, arr);
				memberList.setAdapter(memberAdapter);
				// Members are added straight to arr, which backs the adapter, and the
				// notifyDataSetChanged at the end shows them; a Usn already in arr is skipped, so
				// a member in two groups appears once.
				for (int c = 0; c < familyGroups.size(); c++) {
					if (familyGroups.get(c).status.equals("C")) {
						ArrayList<MemberInfo> m = familyGroups.get(c).memberList;
						for (int i = 0; i < m.size(); i++) {
							if (UserSession.getUsn(HomeActivity.this) != m.get(i).Usn) {
								if (m.get(i).Type.equals("GPER")) {
									boolean isFind = false;
									for (int k = 0; k < arr.size(); k++) {
										if (m.get(i).Usn == arr.get(k).Usn) {
											isFind = true;
										}
									}
									if (!isFind) {
										arr.add(m.get(i));
									}
								}
							}
						}
					}
				}
			} else {
				ArrayList<MemberInfo> arr = new ArrayList<MemberInfo>();
				memberAdapter = new FamilyListAdapter(HomeActivity.this, R.layout.family_bar_list, arr);
				memberList.setAdapter(memberAdapter);
				// arr is reassigned to the group's own list only for reading; the adapter keeps
				// its own list, so adding to the adapter leaves familyGroups untouched. If no
				// group matches or its status is not "C", the bar stays empty.
				for (int c = 0; c < familyGroups.size(); c++) {
					if (groupSn == familyGroups.get(c).groupSn) {
						if (familyGroups.get(c).status.equals("C")) {
							arr = familyGroups.get(c).memberList;
						}
					}
				}
				for (int m = 0; m < arr.size(); m++) {
					// IsSelect is only set to true here; selectMember clears it on every entry
					// before marking the chosen one.
					if (UserSession.getUsn(HomeActivity.this) != arr.get(m).Usn && arr.get(m).Status.equals("C")) {
						if (arr.get(m).Usn == selectedUsn) {
							arr.get(m).IsSelect = true;
						}
						memberAdapter.add(arr.get(m));
					}
				}
				// The user is appended after the others whatever the user's own status is.
				for (int m = 0; m < arr.size(); m++) {
					if (UserSession.getUsn(HomeActivity.this) == arr.get(m).Usn) {
						if (UserSession.getUsn(HomeActivity.this) == selectedUsn) {
							arr.get(m).IsSelect = true;
						}
						memberAdapter.add(arr.get(m));
					}
				}
			}
		}
		memberAdapter.notifyDataSetChanged();
	}

	// Makes the member at index the selected one: refreshes member info, clamps the index, stores
	// the choice per group, sets the GPER provision panels, marks the bar entry and loads today's
	// locations, then either starts a live location request or finishes with labels, alerts and
	// inquiry bookkeeping.
	private void selectMember(int index) {
		selectedMemberIndex = index;
		LinearLayout menuMember = (LinearLayout) this.findViewById(R.id.menu_member_main);
		refreshMemberInfo();
		if (memberAdapter == null) {
			refreshMemberList();
		}
    	updateStatusLabels();
    	// The index is clamped to the adapter range after selectedMemberIndex has already stored
    	// the raw value; with 3 members, 7 becomes 2 and -1 becomes 0.
    	if (index > memberAdapter.getCount() - 1) {
    		index = memberAdapter.getCount() - 1;
    	} else if (index < 0) {
    		index = 0;
    	}
		// An empty bar leaves everything as it is.
		if (memberAdapter.getCount() == 0) {
		} else {
			if (memberAdapter.getItem(index) == null) {
				goMyFamy();
			} else {
				selectedUsn = memberAdapter.getItem(index).Usn;
				selectedMember = memberAdapter.getItem(index);
				menuMember.setVisibility(View.VISIBLE);
				// The chosen usn is saved per group so goHome can restore it on the next visit to
				// that group.
				prefsEditor.putInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, selectedUsn);
				prefsEditor.commit();
				// GPER CHECK
				LinearLayout layoutGperCancel = (LinearLayout) findViewById(R.id.layout_gper_cancel);
				LinearLayout layoutInfoArea = (LinearLayout) findViewById(R.id.layout_info_area);
				LinearLayout layoutGo = (LinearLayout) findViewById(R.id.layout_go_shop);
				TextView textHeader = (TextView)findViewById(R.id.text_cancel);
				TextView btnStopLog = (TextView)findViewById(R.id.btn_stop_log);
				TextView btnCancelExplain = (TextView)findViewById(R.id.btn_cancel_explain);
				// Provision panels apply only when provisioning is enabled; a non-GPER member gets
				// the normal info area.
				if (ServerConfig.provisionEnabled) {
					if (selectedMember.Type.equals("GPER")) {
						switch (selectedMember.ProvisionStatus) {
						// Stop states show the stop popup and the cancel panel with its shop and
						// explanation buttons; the cancel states below show the cancel popup with
						// those buttons hidden.
						case "STOP1_REQUEST":
						case "STOP2_REQUEST":
						case "STOP1":
						case "STOP2":
						case "STOP_CANCEL_READY":
						case "STOP_CANCEL_REQUEST":
							PopupDialogs.displayGperStopAtHome(HomeActivity.this);
							layoutGperCancel.setVisibility(View.VISIBLE);
							layoutInfoArea.setVisibility(View.GONE);
							textHeader.setText(getString(R.string.famy_string_0555));
							btnStopLog.setVisibility(View.VISIBLE);
							btnCancelExplain.setVisibility(View.VISIBLE);
							layoutGo.setVisibility(View.VISIBLE);
							break;
						case "CANCEL_REQUEST_OVER_COUNT":
						case "CANCEL_REQUEST_OVER_DURATION":
						case "CANCEL":
							PopupDialogs.displayGperCancelAtHome(HomeActivity.this);
							layoutGperCancel.setVisibility(View.VISIBLE);
							layoutInfoArea.setVisibility(View.GONE);
							textHeader.setText(getString(R.string.famy_string_0556));
							btnStopLog.setVisibility(View.GONE);
							btnCancelExplain.setVisibility(View.GONE);
							layoutGperCancel.setVisibility(View.VISIBLE);
							layoutGo.setVisibility(View.GONE);
							break;
						default:
							// For other provision states, an expiry within five days that is not a
							// "C" subscription can bring the stop-ready popup; ProvisionValidDate,
							// a millisecond string, takes precedence over ValidDate, and only its
							// path also checks auto-rebuy and balance.
							if (!selectedMember.ProvisionValidDate.equals("")) {
								Date provisionValidDateObject = new Date(Long.parseLong(selectedMember.ProvisionValidDate));
								if (provisionValidDateObject.getTime() < (new Date().getTime() + 432000000L) 
										&& provisionValidDateObject.getTime() > new Date().getTime()
										&& !ServerApi.getIsSubscription(this, selectedMember.BleSn).Message.equals("C")) {
									ApiResult getAutoRebuyResult = ServerApi.getAutoRebuy(this, selectedMember.BleSn);
									if (getAutoRebuyResult.IsOk == false || getAutoRebuyResult.IsOk == true && UserSession.getBalance(HomeActivity.this) < Integer.parseInt(getAutoRebuyResult.Message)) {
										PopupDialogs.displayGperStopReadyAtHome(HomeActivity.this, provisionValidDateObject, selectedMember.BleSn);
										layoutInfoArea.setVisibility(View.VISIBLE);
										layoutGperCancel.setVisibility(View.GONE);
									}
								} else {
									layoutInfoArea.setVisibility(View.VISIBLE);
									layoutGperCancel.setVisibility(View.GONE);
								}
							} else {
								Date validDateObject = new Date(selectedMember.ValidDate);
								if (validDateObject.getTime() < (new Date().getTime() + 432000000L) 
										&& validDateObject.getTime() > new Date().getTime()
										&& !ServerApi.getIsSubscription(this, selectedMember.BleSn).Message.equals("C")) {
									PopupDialogs.displayGperStopReadyAtHome(HomeActivity.this, validDateObject, selectedMember.BleSn);
									layoutInfoArea.setVisibility(View.VISIBLE);
									layoutGperCancel.setVisibility(View.GONE);
								} else {
									layoutInfoArea.setVisibility(View.VISIBLE);
									layoutGperCancel.setVisibility(View.GONE);
								}
							}
							// A ProvisionValidDate already in the past replaces the panels set
							// above with the stop layout.
							if (!selectedMember.ProvisionValidDate.equals("")) {
								Date date = new Date(Long.parseLong(selectedMember.ProvisionValidDate));
								long time = date.getTime();
								long currentTime = new Date().getTime();
								if (time < currentTime) {
									AppUtil.setLog("!!!! " + date.getTime());
									PopupDialogs.displayGperStopAtHome(HomeActivity.this);
									layoutGperCancel.setVisibility(View.VISIBLE);
									layoutInfoArea.setVisibility(View.GONE);
									textHeader.setText(getString(R.string.famy_string_0555));
									btnStopLog.setVisibility(View.VISIBLE);
									btnCancelExplain.setVisibility(View.VISIBLE);
									layoutGo.setVisibility(View.VISIBLE);
								}
							}
							break;
						}
					} else {
						layoutInfoArea.setVisibility(View.VISIBLE);
						layoutGperCancel.setVisibility(View.GONE);
					}
				}
				// Selection flags are cleared on every entry and the chosen one is marked with its
				// new-message count reset; index is in range here because the adapter is not
				// empty.
				for (int m = 0; m < memberAdapter.getCount(); m++) {
					memberAdapter.getItem(m).IsSelect = false;
				}
				if (memberAdapter.getCount() > 0) {
					memberAdapter.getItem(index).IsSelect = true;
					memberAdapter.getItem(index).NewMessage = 0;
					memberAdapter.notifyDataSetChanged();
				}
				// Mode 2 for the user's own entry and 3 for anyone else; the drawing code below
				// reads it.
				if (selectedUsn == UserSession.getUsn(HomeActivity.this)) {
					setMenuMode(2);
				} else {
					setMenuMode(3);
				}
            	// Position 9 is today. If it is already selected, setSelection(9) would not fire
            	// the listener, so today is loaded and shown here; otherwise setSelection lets
            	// onItemSelected load it.
            	Spinner spinner = (Spinner) findViewById(R.id.spinner_location_day);
            	int selectedDay = spinner.getSelectedItemPosition();
            	if (selectedDay == 9) {
    				Long clickTime = new Date().getTime();
    				loadLocations(selectedUsn, clickTime, 0);
    				MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
    				int moveIndex = -1;
    				if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
    					for (int c = 0; c < locationAdapter.getCount(); c++) {
    						if (locationAdapter.getItem(c).type.equals("LOCATION")) {
    							moveIndex = c;
    							break;
    						}
    					}
    				}
    				if (menuMode == 4) {
        				showAllRoutes();
        				showLocationAt(moveIndex, false);
    				} else {
    					showLocationAt(moveIndex, true);
    				}
            	} else {
            		spinner.setSelection(9);
            	}
				// Online, for another member in Mode 0 who is either not GPER or GPER with premium
				// remaining, a live request starts once more than LOCATION_MIN_REALTIME ms have
				// passed since the last one for that member. The method then returns and
				// LocationRequestTask finishes the screen update; a recent request falls through
				// to the stored data below.
				if (!FamyApplication.offline) {
					if (selectedUsn != UserSession.getUsn(HomeActivity.this) && selectedMember.Mode == 0) {
						if (selectedMember.Type.equals("GPER") == true && (selectedMember.Type.equals("GPER") && selectedMember.PremiumRemain > 0) || selectedMember.Type.equals("GPER") == false) {
							// With a limit of 60000 ms, a request 90 s ago starts a new one and
							// one 30 s ago does not.
							long lastLocationRequestTime = prefs.getLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, 0);
							long currentTime = new Date().getTime();
							if (currentTime - lastLocationRequestTime > ServerConfig.SERVER_SETTINGS.LOCATION_MIN_REALTIME) {
				            	progressDialog = ProgressDialog.show(
				            			HomeActivity.this, 
				            			getString(R.string.Common_Alert),
				            			getString(R.string.MainActivity_29));
				            	progressDialog.setCancelable(true);
								cancelTasks();
								locationTask = new LocationRequestTask();
								locationTask.execute();
				            	Intent intent = new Intent(HomeActivity.this,GuideHome.class);
				            	intent.putExtra("MEMBER_COUNT", memberAdapter.getCount());
								return;
							}
						}
					}
				}
				updateStatusLabels();
				showPoiMarkers();
				updateAlerts(true, true);
            	Intent intent = new Intent(HomeActivity.this,GuideHome.class);
            	intent.putExtra("MEMBER_COUNT", memberAdapter.getCount());
				// For a non-GPER other member in Mode 0, inquiry_member keeps one row per usn
				// holding the date of the last inquiry; an inquiry message is sent when the row is
				// new or its date is not today, so repeated selections on the same day send one
				// message.
				if (!selectedMember.Type.equals("GPER")) {
					if (selectedMember.Usn != UserSession.getUsn(HomeActivity.this)) {
						if (selectedMember.Mode == 0) {
							database = DatabaseHelper.getInstance(HomeActivity.this).getWritableDatabase();
		    		    	// The reference is held while the shared handle is in use and released
		    		    	// after the try block, which catches any failure of the queries.
		    		    	database.acquireReference();
		    		    	Calendar cal = Calendar.getInstance(); 
		    		    	cal.setTimeInMillis(new Date().getTime()); 
		    		    	// Today's key is the year, the month plus one (Calendar months start
		    		    	// at 0) and the day of month joined as digits.
		    		    	String sortDate = "" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH);
		    		    	if (!database.isOpen()) {
			    		    	DatabaseHelper helper = DatabaseHelper.getInstance(HomeActivity.this);
			    		    	helper.onOpen(database);
		    		    	}
		    		    	try {
		    		        	String checkQuery = "SELECT * FROM inquiry_member WHERE usn = " + selectedMember.Usn + ";";
		        				Cursor cursor = database.rawQuery(checkQuery, null);
		        				if (cursor.getCount() == 0) {
		        		        	String insertQuery = "INSERT INTO inquiry_member VALUES (null, "
		        		            		+ selectedMember.Usn + ", "
		        		            		+ sortDate + ");";
		        		    		database.execSQL(insertQuery);
		        		    		ServerApi.sendInquiryMessage(HomeActivity.this, selectedMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
		        				} else {
		        					cursor.moveToFirst();
		        					if (!sortDate.equals("" + cursor.getString(2))) {
		            		        	String updateQuery = "UPDATE inquiry_member SET date = " + sortDate + " WHERE usn = " + selectedMember.Usn + ";";
		            		        	database.execSQL(updateQuery);
			        		    		ServerApi.sendInquiryMessage(HomeActivity.this, selectedMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
		        					}
		        				}
		        			    cursor.close();
		    		    	} catch (Exception e) {
		    		    		AppUtil.setLog("!!!!! Exception : " + e.getMessage());
		    		    	}
		    		    	database.releaseReference();
						}
					}
				}
				Date getDate = new Date();
				Calendar getTime = Calendar.getInstance();
				getTime.setTimeInMillis(selectedMember.ValidDate);
				getTime.add(Calendar.DAY_OF_YEAR, 180);
			}
		}
	}

    // Current live location request, replaced by each new request after cancelTasks.
    private LocationRequestTask locationTask;

	// Asks the server for the selected member's location on a worker thread and stores what comes
	// back; showLocationResult then redraws on the main thread.
	private class LocationRequestTask extends AsyncTask<Void, Void, String[]> {
		LocationResponse result;
		protected String[] runWork(Void... params) {
			// Only other members are requested; for the user's own entry result stays null and the
			// result step reports failure.
			if (selectedUsn != UserSession.getUsn(HomeActivity.this)) {
					// The request carries the last known location time for this member and the
					// member's LocationDays.
					long checkLastLocationDate = AppUtil.getLastLocationtDate(HomeActivity.this, currentGroup, selectedUsn);
					result = ServerApi.requestLocation(
							HomeActivity.this, 
							groupSn, 
							UserSession.getUsn(HomeActivity.this),
							UserSession.getName(HomeActivity.this),
							selectedUsn,
							"C",
							checkLastLocationDate, selectedMember.LocationDays);
					if (result != null) {
						long currentDate = new Date().getTime();
			        	database = DatabaseHelper.getInstance(HomeActivity.this).getWritableDatabase();
						// For a member in Mode 2 a local message row of type 13001 is recorded
						// with the current time.
						if (selectedMember.Mode == 2) {
							String locationMessage = getString(R.string.MainActivity_65);
							// values are bound so that quotes in the localized text cannot break the statement
				        	String insertQuery = "INSERT INTO message VALUES ("
				            		+ "null"
				            		+ ", ?"
				            		+ ", ?"
				            		+ ", ?"
				            		+ ", 13001"
				            		+ ", 20001"
				            		+ ", ''"
				            		+ ", ''"
				            		+ ", ?"
				            		+ ", ?"
				            		+ " , 0, 0"
				            		+ " )";
				    		database.execSQL(insertQuery, new Object[] {
				    				groupSn,
				    				UserSession.getUsn(HomeActivity.this),
				    				selectedUsn,
				    				locationMessage,
				    				currentDate });
						}
						// A result counts only when successful with nonzero latitude and
						// longitude; mode 0 stores the returned list of protection locations, and
						// any other mode a single point.
						if (result.success && result.latitude != 0 && result.longitude != 0) {
							if (result.mode == 0) {
								ServerApi.updateMemberProtectionLocation(HomeActivity.this, 
										groupSn, 
										selectedUsn, 
										result.fromDate, 
										result.toDate, 
										result.locations);
							} else {
								ServerApi.updateMemberLocation(
										HomeActivity.this, 
										result.accuracy,
										groupSn, 
										selectedUsn, 
										result.latitude, 
										result.longitude, 
										result.fromDate, 
										result.toDate, 
										result.locationDate,
										"");
							}
						}
					}
			}
			return null;
		}
		protected void showLocationResult(String[] resultData) {
			// The result step ends in mode 3, since requests are made only for other members.
			setMenuMode(3);
			String toastMessage;
			if (result != null) {
				toastMessage = getString(R.string.MainActivity_64, selectedMember.Name);
				if (result.success && result.latitude != 0 && result.longitude != 0) {
					// On the UI thread, where the pushes replace familyGroups.
					setFamilyLocationUpdate(selectedUsn, result.latitude, result.longitude, result.locationDate);
					loadLocations(selectedUsn, 0, 0);
					int moveIndex = -1;
					if (locationAdapter.getCount() > 0) {
						for (int c = 0; c < locationAdapter.getCount(); c++) {
							if (locationAdapter.getItem(c).type.equals("LOCATION")) {
								moveIndex = c;
								break;
							}
						}
					}
					showLocationAt(moveIndex, true);
				}
				// The request time is saved only for a non-null result, which is the time
				// selectMember's wait compares against.
				HomeActivity.prefsEditor.putLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, new Date().getTime());
				HomeActivity.prefsEditor.commit();
			} else {
				toastMessage = getString(R.string.MainActivity_66);
			}
			if (progressDialog != null) progressDialog.dismiss();
			// The toast appears only for members in Mode 2.
			if (selectedMember.Mode == 2) {
				AppUtil.setToastMessage(HomeActivity.this, toastMessage);
			}
			showPoiMarkers();
			updateAlerts(true, true);
			// For GPER users the member object is kept as is; otherwise it is refetched so the
			// labels reflect the new data.
			if (!mIsGper) {
				selectedMember = ServerApi.getMemberInfo(
						HomeActivity.this, true, 
						groupSn, 
						selectedUsn);
			}
			updateStatusLabels();
			super.onPostExecute(resultData);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			return runWork(params);
		}
		@Override
		protected void onPostExecute(String[] result) {
			showLocationResult(result);
		}
	}

	// Draws every LOCATION item with nonzero coordinates as markers joined by a polyline, centers
	// on a scaled location, prefers the Daum map and starts a reverse geocode of the first point.
	// Nothing is drawn when no item qualifies, but POI markers are still refreshed.
	private void showAllRoutes() {
		if (currentGroup == null) return;
		if (locationAdapter == null) return;
		if (locationAdapter.getCount() > 0) {
			int mark = 0;
			ArrayList<LatLng> line = new ArrayList<LatLng>();
			ArrayList <MapMarkerItem> items = new ArrayList <MapMarkerItem>();
			for (int c = 0; c < locationAdapter.getCount(); c++) {
				if (locationAdapter.getItem(c).type.equals("LOCATION")) {
					if (locationAdapter.getItem(c).longitude != 0 && locationAdapter.getItem(c).latitude != 0) {
						mark++;
						String addr = "";
						String marker = MapController.getInfoWindowSnippet(HomeActivity.this, 
								4, 
								locationAdapter.getItem(c).inDate, 
								locationAdapter.getItem(c).outDate, 
								null, 
								null, 
								true, 
								true, 
								true, 
								null, 
								locationAdapter.getItem(c).accuracy, 
								locationAdapter.getItem(c).latitude, 
								locationAdapter.getItem(c).longitude,
								locationAdapter.getItem(c).address,
								locationAdapter.getItem(c).battery);
						MapMarkerItem markerItem = new MapMarkerItem();
						markerItem.latitude = locationAdapter.getItem(c).latitude;
						markerItem.longitude = locationAdapter.getItem(c).longitude;
						markerItem.title = selectedMember.Name;
						markerItem.snippet = marker;
						markerItem.subtitle = addr;
						markerItem.idx = locationAdapter.getItem(c).idx;
						markerItem.bitmap = null;
						items.add(markerItem);
						line.add(new LatLng(locationAdapter.getItem(c).latitude, locationAdapter.getItem(c).longitude));
					}
				}
			}
			if (mark > 0) {
	    		// Centering starts from the first plotted point, and
	    		// MapController.setScaledLocation adjusts it using the whole line.
	    		LatLng getLocation = new LatLng(line.get(0).latitude, line.get(0).longitude);
	    		GeoPoint adjustGPS = MapController.setScaledLocation(line, getLocation);
    			LatLng center = new LatLng(adjustGPS.latitude, adjustGPS.longitude);
    			switchMapSystem("DAUM", center);
				MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
				// The date array has one slot per adapter entry, paging entries included, so its
				// indexes match adapter positions rather than the marker list.
				long[] dateArray = new long[locationAdapter.getCount()];
				for (int c = 0; c < locationAdapter.getCount(); c++) {
					dateArray[c] = locationAdapter.getItem(c).inDate;
				}
				MapController.setDate(dateArray);
				MapController.addMarkerArray(HomeActivity.this, mapSystem, mapHolder, items);
				MapController.addPolyline(mapSystem, mapHolder, line);
				MapController.setMapAutoScale(HomeActivity.this, mapSystem, mapHolder, line, getLocation);
				lastLatLng = center;
				MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
				// -1 clears the highlight in the location bar.
				locationAdapter.selectedIndex = -1;
				locationAdapter.notifyDataSetChanged();
    	        if (!FamyApplication.offline) {
    		    	if (getLocation.latitude != 0 && getLocation.longitude != 0) {
    		    		// The reverse geocode runs on the thread pool executor; the address it
    		    		// returns is not used here.
    		    		class GeoCodeTask extends AsyncTask<Void, Void, String[]> {
    		    			protected String[] runWork(Void... params) {
    		    				MapController.getGeoCodeAddress(HomeActivity.this,  getLocation.latitude, getLocation.longitude, true);
    							return null;
    		    			}
    						protected void showResult(String[] result) {
    							super.onPostExecute(result);
    		    			}
    		                @Override
    	                	protected String[] doInBackground(Void... params) {
    	                		return runWork(params);
    	                	}
    		                @Override
    	                	 protected void onPostExecute(String[] result) {
    		                	showResult(result);
    	                	}
   	                	}
    					GeoCodeTask geoTask = new GeoCodeTask();
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    				            geoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    				    } else {
    				            geoTask.execute();
    				    }
    		    	}
    	        }
			}
		}
		showPoiMarkers();
	}

    private AddressTask addressTask;
	// Reverse-geocodes one point on a worker thread, then shows the address and keeps it for
	// navigation.
	private class AddressTask extends AsyncTask<LatLng, Void, String[]> {
		private String address;
		protected String[] fetchAddress(LatLng... params) {
			address = MapController.getGeoCodeAddress(HomeActivity.this, 
					params[0].latitude, params[0].longitude, false);
			// The coordinates are recorded on the worker thread; the road-view and navigation
			// buttons read them, so they hold the last point this task processed.
			currentLatitude = params[0].latitude;
			currentLongitude = params[0].longitude;
			return null;
		}
		protected void applyAddress(String[] result) {
            TextView locationAddress = (TextView) findViewById(R.id.text_location_address);
            locationAddress.setText(address);
            // currentAddress is the destination label passed to Kakao navigation.
            currentAddress = address;
			super.onPostExecute(result);
		}
		@Override
		protected String[] doInBackground(LatLng... params) {
			return fetchAddress(params);
		}
		@Override
		protected void onPostExecute(String[] result) {
			applyAddress(result);
		}
	}
	
    private GroupLocationTask groupLocationTask;
	// For each member of the current group with a nonzero ValidDate who is not the user and is in
	// Mode 0, requests the location and stores any returned protection locations, then records the
	// group request time and returns to goHome.
	private class GroupLocationTask extends AsyncTask<Void, Void, String[]> {
		HomeActivity activity;
		protected String[] requestGroupLocations(Void... params) {
				for (int c = 0; c < currentGroup.memberList.size(); c++) {
					if (currentGroup.memberList.get(c).ValidDate != 0
							&& currentGroup.memberList.get(c).Usn != UserSession.getUsn(activity)
							&& currentGroup.memberList.get(c).Mode == 0) {
						long checkLastLocationDate = AppUtil.getLastLocationtDate(activity, currentGroup, selectedUsn);
						LocationResponse result = ServerApi.requestLocation(
								activity, 
								groupSn, 
								UserSession.getUsn(activity),
								UserSession.getName(activity), 
								currentGroup.memberList.get(c).Usn, 
								"C",
								checkLastLocationDate, currentGroup.memberList.get(c).LocationDays);
						if (c >= currentGroup.memberList.size()) {
							return null;
						}
						if (result != null) {
							if (result.locations.size() > 0) {
								ServerApi.updateMemberProtectionLocation(activity, 
										groupSn, 
										currentGroup.memberList.get(c).Usn, 
										result.fromDate, 
										result.toDate, 
										result.locations);
							}
						}
					}
				}
				// The request time is stored per group serial.
				prefsEditor.putLong("LAST_REQUEST_GROUP_LOCATION_TIME_" + currentGroup.groupSn, new Date().getTime());
				prefsEditor.commit();
			return null;
		}
		protected void finishGroupRequest(String[] result) {
			if (activity.progressDialog != null) activity.progressDialog.dismiss();
			activity.setProgressIcon(false);
			activity.goHome();
			super.onPostExecute(result);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			return requestGroupLocations(params);
		}
		@Override
		protected void onPostExecute(String[] result) {
			finishGroupRequest(result);
		}
	}

    private MyLocationTask myLocationTask;
	// Starts location updates, waits 10 s on a worker thread for a fix, then draws the user's
	// position; cancelTasks interrupts the wait, and a cancelled task draws nothing.
	private class MyLocationTask extends AsyncTask<Void, Void, String[]> {
		protected String[] waitForLocation(Void... params) {
			try {
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
			}
			return null;
		}
		protected void showMyLocation(String[] result) {
			// The result is dropped unless the user is still viewing their own entry in mode 2;
			// the progress dialog closes either way.
			if (UserSession.getUsn(HomeActivity.this) == selectedUsn && menuMode == 2) {
				Location locationGps = AppUtil.getCurrentLocation(HomeActivity.this);
				// With no fix from AppUtil.getCurrentLocation, the location stored on the server
				// for the user is drawn instead, when there is one.
				if (locationGps == null) {
            		LocationItem item = ServerApi.getMyLocation(HomeActivity.this, selectedUsn);
					loadLocations(selectedUsn, 0, 0);
					if (item != null) {
						setFamilyLocationUpdate(selectedUsn, item.latitude, item.longitude, item.inDate);
						String markerInfo = MapController.getInfoWindowSnippet(HomeActivity.this, 
									2, 
									item.inDate, 
									item.outDate,
									selectedMember.Profile,
									UserSession.getPinCode(),
									selectedMember.DeviceStatus,
									selectedMember.LocationStatus, 
									selectedMember.TimeStatus,
									null,
									item.accuracy,
									item.latitude,
									item.longitude,
									item.address,
									selectedMember.Battery);
						LatLng currentGps = new LatLng(item.latitude, item.longitude);
						switchMapSystem("DAUM", currentGps);
						MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
						MapController.addCircle(mapSystem, mapHolder, currentGps, item.accuracy);
						MapController.moveThere(
								HomeActivity.this, 
								mapSystem, 
								mapHolder, 
								item.latitude, 
								item.longitude, 
								item.accuracy, 
	        					selectedMember.ImgMarker, 
								selectedMember.Name, 
								markerInfo, 
								true,
								false,
								true,
								true,
                                selectedMember.MarkerIndex,
                                selectedMember.Type);
						lastLatLng = currentGps;
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
					}
				} else {
					// With a fix, a session whose last coordinates are 0,0 is refreshed; a session
					// showing the device or location off is refreshed together with the groups and
					// the member bar.
					if (UserSession.getMyInfo(HomeActivity.this).LastLatitude == 0 && UserSession.getMyInfo(HomeActivity.this).LastLongitude == 0) {
						UserSession.RefreshSession(HomeActivity.this, "UPDATE");
					} else if (UserSession.getMyInfo(HomeActivity.this).DeviceStatus == false || UserSession.getMyInfo(HomeActivity.this).LocationStatus == false) {
						UserSession.RefreshSession(HomeActivity.this, "UPDATE");
						ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
						selectedMember = UserSession.getMyInfo(HomeActivity.this);
						refreshMemberList();
					}
					// With no member at all, the camera just moves to the fix at zoom 17.
					if (selectedMember == null) {
	            		LatLng cur = new LatLng(locationGps.getLatitude(), locationGps.getLongitude());
	            		MapController.moveCamera(
								mapSystem, 
								mapHolder, 
								cur, 
								17);
					} else {
						loadLocations(selectedUsn, 0, 0);
						setFamilyLocationUpdate(selectedUsn, locationGps.getLatitude(), locationGps.getLongitude(), locationGps.getTime());
						String memberName = selectedMember.Name;
						// The version label is "(V" followed by the member's version.
						String version = "(V" + selectedMember.Version;
						// A member with real-time location gets a suffix on the marker title.
						String currentSelectedMemberName = selectedMember.LocationRealtime ? memberName + " - " + getString(R.string.famy_string_0020) : memberName;
						String markerInfo = MapController.getInfoWindowSnippet(HomeActivity.this, 
									1, 
									locationGps.getTime(), 
									locationGps.getTime(), 
									selectedMember.Profile,
									UserSession.getPinCode(),
									selectedMember.DeviceStatus,
									selectedMember.LocationStatus, 
									selectedMember.TimeStatus,
									version,
									locationGps.getAccuracy(),
									locationGps.getLatitude(),
									locationGps.getLongitude(),
									"",
									selectedMember.Battery);
						LatLng currentGps = new LatLng(locationGps.getLatitude(), locationGps.getLongitude());
						switchMapSystem("DAUM", currentGps);
						MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
						MapController.addCircle(mapSystem, mapHolder, currentGps, locationGps.getAccuracy());
						MapController.moveThere(
								HomeActivity.this, 
								mapSystem, 
								mapHolder, 
								locationGps.getLatitude(), 
								locationGps.getLongitude(), 
								locationGps.getAccuracy(), 
	        					selectedMember.ImgMarker, 
	        					currentSelectedMemberName, 
								markerInfo, 
								true,
								false,
								true,
								true,
                                selectedMember.MarkerIndex,
                                selectedMember.Type);
						lastLatLng = currentGps;
						MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
					}
				}
			}
			if (progressDialog != null) progressDialog.dismiss();
			super.onPostExecute(result);
		}
        /**
         * Location updates start on the main thread before the 10 s wait, so a fix can arrive
         * during it.
         */
        @Override
        protected void onPreExecute() {
        	MyLocationService.startLocationUpdate(
        			HomeActivity.this, 
        			ServerConfig.SERVER_SETTINGS.LOCATION_ENGINE_1ST, 
        			-1, 
        			5000);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			return waitForLocation(params);
		}
		@Override
		protected void onPostExecute(String[] result) {
			showMyLocation(result);
		}
	}

	// Marks the screen resumed, refreshes the server status on a separate thread, sends the user
	// to the MyFamy screen after a long absence and applies the GPER layout choices.
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// The thread prepares its own Looper, runs the status check from it at once, then quits
		// the looper so Looper.loop returns and the thread ends.
		Thread thread = new Thread(new Runnable() {
			public void run() {
		        Looper.prepare();
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	FamyApplication.serverStatus = ServerApi.checkServerStatus(HomeActivity.this);
		            	Looper.myLooper().quit();
		            }
		        }, 0);
		        Looper.loop();
			}
		});  
		thread.start();
		// A last launch 6 minutes ago gives 360000 ms, more than 300000, so goMyFamy opens; a
		// missing preference defaults to now and does not trigger it.
		long lastDate = prefs.getLong("LAST_MAIN_LAUNCH", new Date().getTime());
		if (new Date().getTime() - lastDate > 300000) { // 5 MIN
			goMyFamy();
		}
		LinearLayout layout_group_status = (LinearLayout) findViewById(R.id.layout_group_status);
		ImageView imageGroupChat = (ImageView) findViewById(R.id.menu_group_chatting);
		ImageView chat = (ImageView) findViewById(R.id.new_group_chatting);
		// A stored IS_GPER flag overrides the intent value, which stays the default when nothing
		// is stored.
		mIsGper = prefs.getBoolean("IS_GPER", mIsGper);
		if (mIsGper) {
			layout_group_status.setVisibility(View.GONE);
			imageGroupChat.setImageResource(R.drawable.ico_signal_info);
			chat.setVisibility(View.GONE);
			savedPosition = prefs.getInt("POSITION", savedPosition);
		} else {
			layout_group_status.setVisibility(View.VISIBLE);
			imageGroupChat.setImageResource(R.drawable.ico_groupchat);
		}
		ServerApi.getLocationInfo(this, selectedUsn, 0, 0);
	}

	// MyFamy brings this screen back (CLEAR_TOP|SINGLE_TOP) with the group chosen there.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Groups are reloaded before the lookup so the serial from MyFamy is found among current
		// groups; setGroupSelect maps an index past the end to 0.
		familyGroups = ServerApi.getFamilyGroup(HomeActivity.this);
		setGroupSelect(ServerApi.getGroupIndex(intent.getIntExtra("GROUP_SN", 0)));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Stores a new last location on every MemberInfo with that usn in every group and sets the out
	// date to now; it reads familyGroups, so groups must be loaded before it is called.
	public static void setFamilyLocationUpdate(int usn, double latitude, double longitude, long locationInDate) {
		long currentDate = new Date().getTime();
		for (int c = 0; c < familyGroups.size(); c++) {
			for (int i = 0; i < familyGroups.get(c).memberList.size(); i++) {
				if (familyGroups.get(c).memberList.get(i).Usn == usn) {
					familyGroups.get(c).memberList.get(i).LastLatitude = latitude;
					familyGroups.get(c).memberList.get(i).LastLongitude = longitude;
					familyGroups.get(c).memberList.get(i).LastLocationInDate = locationInDate;
					familyGroups.get(c).memberList.get(i).LastLocationOutDate = currentDate;
				}
			}
		}
	}

	// POI list fetched around poiCenter; both are reset when no usable location exists.
	private ArrayList<PlaceDraft> poiList;
	private LatLng poiCenter = null;
	// Adapter position of the location shown last; showLocationAt uses it as the previous point in
	// the all-routes view.
	private int selectedLocationIndex = 0;
	// Last position shown on the map, passed on to MapController.setLastLocation.
	static LatLng lastLatLng = new LatLng(0, 0);
	
	// Fills the info panel for one location. index is the item's idx, not its adapter position; 0,
	// or either coordinate 0, shows the placeholder text.
	private void showLocationInfo(int index, double latitude, double longitude, float accuracy, int battery) {
		TextView locationNumberText = (TextView) findViewById(R.id.text_location_number);
		TextView locationAddressText = (TextView) findViewById(R.id.text_location_address);
		TextView accuracyText = (TextView) findViewById(R.id.text_location_accuracy);
		TextView accuracyIcon = (TextView) findViewById(R.id.icon_location_accuracy);
        ImageView roadViewIcon = (ImageView) findViewById(R.id.icon_roadview);
		LayoutInflater infoWindowInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = infoWindowInflater.inflate(R.layout.info_window_home, null);
	    TextView infoBatteryView = (TextView) view.findViewById(R.id.text_battery);
	    infoBatteryView.setText(battery + "%");
	    infoBatteryView.invalidate();
		if (index == 0 || latitude == 0 || longitude == 0) {
			locationNumberText.setVisibility(View.GONE);
	        roadViewIcon.setVisibility(View.GONE);
			accuracyIcon.setVisibility(View.GONE);
			locationAddressText.setText(getString(R.string.famy_string_0425));
			accuracyText.setText("");
		} else {
			locationNumberText.setVisibility(View.VISIBLE);
	        roadViewIcon.setVisibility(View.VISIBLE);
			accuracyIcon.setVisibility(View.VISIBLE);
			locationAddressText.setText("");
			locationNumberText.setText("" + index);
			String locationAccuracy = "";
			// Accuracy colors: above LOCATION_MIN_ACCURACY and above 200 m is red, above the
			// minimum up to 200 m is yellow, otherwise green. With a minimum of 50, 120 m gives
			// yellow and the text ends in "120.0m" because the float is printed as is.
			if (accuracy > ServerConfig.SERVER_SETTINGS.LOCATION_MIN_ACCURACY) {
				if (accuracy > 200) {
					accuracyIcon.setBackgroundResource(R.drawable.button_circle_red);
				} else {
					accuracyIcon.setBackgroundResource(R.drawable.button_circle_yellow);
				}
				locationAccuracy = getString(R.string.MainActivity_30) + " : " + accuracy + "m";
			} else {
				accuracyIcon.setBackgroundResource(R.drawable.button_circle_green);
				locationAccuracy = getString(R.string.MainActivity_31);
			}
			accuracyText.setText(locationAccuracy);
			LatLng currentGps = new LatLng(latitude, longitude);
			// The address arrives later from AddressTask, which also updates the coordinates the
			// road-view button uses.
			addressTask = new AddressTask();
			addressTask.execute(currentGps);
			// Road view is offered only on the Daum map.
			if (mapSystem.equals("GOOGLE")) {
				roadViewIcon.setVisibility(View.GONE);
			}
			roadViewIcon.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
						// Road view opens only when the stored map system is DAUM, at
						// currentLatitude and currentLongitude from AddressTask rather than the
						// arguments of this method.
						if (MapController.getMapSystem(HomeActivity.this).equals("DAUM")) {
							Intent intent = new Intent(HomeActivity.this, RoadViewActivity.class);
						    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    				intent.putExtra("LATITUDE", currentLatitude);
		    				intent.putExtra("LONGITUDE", currentLongitude);
		    				startActivity(intent);
						}
					} else {
						result = false;
					}
					return result;
				}
			});
		}
	}
	// Address and coordinates from the last AddressTask, read by road view and navigation.
	private String currentAddress = "";
	private double currentLongitude = 0;
	private double currentLatitude = 0;

	// Replaces the location bar with one page of the member's locations for the day of targetDate.
	// Page n starts at offset n*8640; a PAGE_PREV entry leads each page after the first, and a
	// PAGE_NEXT entry ends a page that came back with 8640 or more items.
	private void loadLocations(int usn, long targetDate, int page) {
		pageIndex = page;
		if (locationAdapter != null) locationAdapter.clear();
		ArrayList<LocationItem> arr = new ArrayList<LocationItem>();
		locationAdapter = new LocationListAdapter(HomeActivity.this, R.layout.location_bar_list, arr);
		locationList.setAdapter(locationAdapter);
		// An index into the old list means nothing in the new one: the first location (after
		// PAGE_PREV) stands as the previous selection until one is picked.
		selectedLocationIndex = page > 0 ? 1 : 0;
		// A targetDate of 0 means now.
		if (targetDate == 0) {
			targetDate = new Date().getTime();
		}
		ArrayList<LocationItem> locations = ServerApi.getLocationInfo(this, usn, targetDate, (page * 8640));
		if (page > 0) {
			LocationItem item = new LocationItem(
					"PAGE_PREV",0,
					0,
					0,
					0,
					0,
					"",
					0,
					0,
					0,
					0,
					"",
					0);
			locationAdapter.add(item);
		}
		for (int c = 0; c < locations.size(); c++) {
			// An outDate of 0 is replaced by now, so a stay without an end reads as lasting until
			// now.
			if (locations.get(c).outDate == 0) {
				locations.get(c).outDate = new Date().getTime();
			}
			locationAdapter.add(locations.get(c));
		}
		// For example page 2 asks from offset 17280, starts with PAGE_PREV, and gets PAGE_NEXT
		// only if 8640 or more items came back.
		if (locations.size() >= 8640) {
			LocationItem item = new LocationItem(
					"PAGE_NEXT",
					99999999,
					0,
					0,
					0,
					0,
					"",
					0,
					0,
					0,
					0,
					"",
					0);
			locationAdapter.add(item);
		}
		// rangeDate keeps the target time so paging stays on the same day.
		rangeDate = new Date(targetDate);
	}

	// Wires every control on the screen; initScreen runs it, so each repeat call replaces the
	// listeners. Touch handlers return true on ACTION_DOWN so they receive the matching ACTION_UP,
	// and they tint the icon while it is pressed.
	public void setMenuListener() {
		ImageView imageGroupChat = (ImageView) findViewById(R.id.menu_group_chatting);
		if (mIsGper) {
			imageGroupChat.setImageResource(R.drawable.ico_signal_info);
		} else {
			imageGroupChat.setImageResource(R.drawable.ico_groupchat);
		}
		imageGroupChat.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;
				// GPER users get an info dialog with five frame animations started together
				// instead of group chat.
				if (mIsGper) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
				        final Dialog dialog = new Dialog(HomeActivity.this, R.style.FullDialog);
				        dialog.setContentView(R.layout.popup_gper_info);
				        dialog.setCanceledOnTouchOutside(false);
				        ImageView image1 = (ImageView)dialog.findViewById(R.id.image_gper_info_01);
				        ImageView image2 = (ImageView)dialog.findViewById(R.id.image_gper_info_02);
				        ImageView image3 = (ImageView)dialog.findViewById(R.id.image_gper_info_03);
				        ImageView image4 = (ImageView)dialog.findViewById(R.id.image_gper_info_04);
				        ImageView image5 = (ImageView)dialog.findViewById(R.id.image_gper_info_05);
				        image1.setBackgroundResource(R.drawable.animation_gper_info_01);
				        image2.setBackgroundResource(R.drawable.animation_gper_info_02);
				        image3.setBackgroundResource(R.drawable.animation_gper_info_03);
				        image4.setBackgroundResource(R.drawable.animation_gper_info_04);
				        image5.setBackgroundResource(R.drawable.animation_gper_info_05);
		        		final AnimationDrawable iconAnimation1 = (AnimationDrawable) image1.getBackground();
		        		final AnimationDrawable iconAnimation2 = (AnimationDrawable) image2.getBackground();
		        		final AnimationDrawable iconAnimation3 = (AnimationDrawable) image3.getBackground();
		        		final AnimationDrawable iconAnimation4 = (AnimationDrawable) image4.getBackground();
		        		final AnimationDrawable iconAnimation5 = (AnimationDrawable) image5.getBackground();
		        		iconAnimation1.start();
		        		iconAnimation2.start();
		        		iconAnimation3.start();
		        		iconAnimation4.start();
		        		iconAnimation5.start();
			    		LinearLayout btnClose = (LinearLayout) dialog.findViewById(R.id.btn_close);
			    		btnClose.setClickable(true);
			    		btnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
			    		});
						dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);  
						dialog.show();
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
						// Group chat opens only online, with a group and with more than one member
						// of status "C"; it records chatSource 1 and uses request code 2004 so
						// onActivityResult resets the group's count.
						if (FamyApplication.offline) {
							new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0362))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						} else if (currentGroup == null) {
							new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_15))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						} else {
							int usersCount = 0;
							for (int c = 0; c < currentGroup.memberList.size(); c++) {
								if (currentGroup.memberList.get(c).Status.equals("C")) {
									usersCount++;
								}
							}
							if (usersCount <= 1) {
								new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.MainActivity_16))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).show();
							} else {
								ImageView chat = (ImageView) findViewById(R.id.new_group_chatting);
								// Opening the chat hides the group badge.
								if (chat.getVisibility() == View.VISIBLE) {
									if (!mIsGper) {
										chat.setVisibility(View.GONE);
									}
								}
								chatSource = 1;
								Intent intent = new Intent(HomeActivity.this, ChattingActivity.class);
								intent.putExtra("GROUP_SN", groupSn);
								intent.putExtra("USN", selectedUsn);
								intent.putExtra("TYPE", "GROUP");
								startActivityForResult(intent, 2004);
							}
						}
						result = true;
					}
				}
				return result;
			}
		});
		ImageView locationFamily = (ImageView) findViewById(R.id.menu_group_location);
		locationFamily.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Group location: offline runs the network check; otherwise it needs a group
					// with more than one member, and the listed stop and cancel states of the
					// selected member do nothing.
					if (FamyApplication.offline) {
						AppUtil.checkNetworkStatus(HomeActivity.this);
					} else {
	        			if (currentGroup == null) {
	        				new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_17))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
	        			} else {
	    					if (currentGroup.memberList.size() <= 1) {
	    						new AlertDialog.Builder(HomeActivity.this)
	    						.setTitle(getString(R.string.Common_Alert))
	    						.setMessage(getString(R.string.MainActivity_18))
	    						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface arg0, int arg1) {
	    							}
	    						}).show();
	    					} else if (selectedMember.ProvisionStatus.equals("STOP1")) {
							} else if (selectedMember.ProvisionStatus.equals("STOP2")) {
							} else if (selectedMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT")) {
							} else if (selectedMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")) {
							} else if (selectedMember.ProvisionStatus.equals("STOP_CANCEL_REQUEST")) {
							} else if (selectedMember.ProvisionStatus.equals("CANCEL")){
							} else {
	    						// A GPER member whose valid date, ProvisionValidDate when set and
	    						// ValidDate otherwise, is already past returns false without a
	    						// request.
	    						if (selectedMember.Type.equals("GPER")) {
									boolean getIsSubcription = false;
									if (selectedMember.ProvisionValidDate.equals("")) {
										if (new Date(selectedMember.ValidDate).getTime() >= new Date().getTime()) {
											getIsSubcription = true;
										}
									} else {
										if (new Date(Long.parseLong(selectedMember.ProvisionValidDate)).getTime() >= new Date().getTime()) {
											getIsSubcription = true;
										}
									}
									if (getIsSubcription == false) {
										return false;
									}
								}
				            	progressDialog = ProgressDialog.show(
				            			HomeActivity.this, 
				            			getString(R.string.Common_Alert),
				            			getString(R.string.MainActivity_21));
				            	progressDialog.setCancelable(true);
								// Refreshes the groups and does the same inquiry bookkeeping as
								// selectMember on a worker thread, then starts a live
								// LocationRequestTask from the main thread after cancelling the
								// other tasks.
								class LocationCheckTask extends AsyncTask<Void, Void, String[]> {
									protected String[] runWork(Void... params) {
										ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
										if (!selectedMember.Type.equals("GPER")) {
											if (selectedMember.Usn != UserSession.getUsn(HomeActivity.this)) {
												if (selectedMember.Mode == 0) {
													database = DatabaseHelper.getInstance(HomeActivity.this).getWritableDatabase();
										        	database.acquireReference();
										        	Calendar cal = Calendar.getInstance(); 
										        	cal.setTimeInMillis(new Date().getTime()); 
										        	String sortDate = "" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH);
										        	if (!database.isOpen())
										            {
														DatabaseHelper helper = DatabaseHelper.getInstance(HomeActivity.this);
														helper.onOpen(database);
										            }
										        	try {
											        	String checkQuery = "SELECT * FROM inquiry_member WHERE usn = " + selectedMember.Usn + ";";
								        				Cursor cursor = database.rawQuery(checkQuery, null);
								        				if (cursor.getCount() == 0) {
										            	String insertQuery = "INSERT INTO inquiry_member VALUES ("
										                		+ "null, "
										                		+ selectedMember.Usn + ", "
										                		+ sortDate + ");";
										        		database.execSQL(insertQuery);
										        		ServerApi.sendInquiryMessage(HomeActivity.this, selectedMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
								        				} else {
								        					cursor.moveToFirst();
									        				if (!sortDate.equals("" + cursor.getString(2))) {
											            		String updateQuery = "UPDATE inquiry_member SET date = " + sortDate + " WHERE usn = " + selectedMember.Usn + ";";
											            		database.execSQL(updateQuery);
											        			ServerApi.sendInquiryMessage(HomeActivity.this, selectedMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
									        				}
								        				}
          			            					    cursor.close();
									        		} catch (Exception e) {
									        		}
									        		database.releaseReference();
												}
	        								}
								        }
										return null;
									}
									protected void showResult(String[] result) {
										super.onPostExecute(result);
										cancelTasks();
										locationTask = new LocationRequestTask();
										locationTask.execute();
									}
									@Override
									protected String[] doInBackground(Void... params) {
										return runWork(params);
									}
									@Override
									protected void onPostExecute(String[] result) {
										showResult(result);
									}
								}
								new LocationCheckTask().execute();
	    					}
	        			}
					}
					result = true;
				}
				return result;
			}
		});
		// The shop, settings and family screens open with CLEAR_TOP and SINGLE_TOP, so an instance
		// already on top of the stack is reused.
		ImageView memberShop = (ImageView) findViewById(R.id.menu_member_shop);
		memberShop.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					result = true;
				}
				return result;
			}
		});
		ImageView settingFamily = (ImageView) findViewById(R.id.menu_member_setting);
		settingFamily.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					} else if (currentGroup != null) {
						// Opening member settings resets that member's new-message count and
						// records chatSource 2; GPER users send no GROUP_SN extra.
						ServerApi.resetNewMessageCount(HomeActivity.this, 0, groupSn, selectedUsn);
						ServerApi.setFamilyGroupNewCount(HomeActivity.this);
						chatSource = 2;
						Intent intent = new Intent(HomeActivity.this, MemberSettingActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("USN", selectedUsn);
						if (!mIsGper) {
							intent.putExtra("GROUP_SN", groupSn);
						}
						startActivity(intent);
					}
					result = true;
				}
				return result;
			}
		});
		LinearLayout familyManage = (LinearLayout) findViewById(R.id.layout_group_status);
		familyManage.setClickable(true);
		familyManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				} else if (currentGroup != null) {
					Intent intent = new Intent(HomeActivity.this, FamilyActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("GROUP_SN", groupSn);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout fullPath = (RelativeLayout) findViewById(R.id.menu_full_path);
		fullPath.setClickable(true);
		fullPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFullPathMarkers();
			}
		});
		// Tapping a member selects it; tapping a location item shows it and moves the camera.
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)   {
        		selectMember(position);
            }
        });
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	public void onItemClick(AdapterView<?> parent, View view, int position, long id)   {
       		showLocationAt(position, true);
        }
       });
      	// Tapping the location number toggles the accuracy panel.
      	LinearLayout locationNumber = (LinearLayout) findViewById(R.id.layout_location_number);
		locationNumber.setClickable(true);
		locationNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout accuracy = (LinearLayout) findViewById(R.id.layout_location_accuracy);
				if (accuracy.getVisibility() == View.GONE) {
					accuracy.setVisibility(View.VISIBLE);
				} else {
					accuracy.setVisibility(View.GONE);
				}
			}
		});
    	// The GPER date label opens the ticket purchase popup for the selected member in the
    	// current group.
    	TextView gperDateButton = (TextView) findViewById(R.id.text_alert_gper_valid_date);
		gperDateButton.setClickable(true);
		gperDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupDialogs.displayPopupBuyGperTicket(HomeActivity.this, ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, groupSn, selectedUsn);
			}
    	});
		ImageView mapTypeSwitch = (ImageView) findViewById(R.id.btn_map_type_hybride);
		mapTypeSwitch.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					} else {
						ImageView mapTypeImage = (ImageView) findViewById(R.id.btn_map_type_hybride);
						mapTypeImage.performClick();
						// The satellite button flips mapType between 1 and 2 and applies it to the
						// current map at once.
						if (mapType == 1) {
							MapController.setMapType(HomeActivity.this, mapSystem, mapHolder, 2);
							mapTypeImage.setImageResource(R.drawable.ico_satellite_on);
							mapType = 2;
							
						} else {
							MapController.setMapType(HomeActivity.this, mapSystem, mapHolder, 1);
							mapTypeImage.setImageResource(R.drawable.ico_satellite);
							mapType = 1;
						}
					}
					result = true;
				}
				return result;
			}
		});
		// The navigation target is the point from the last AddressTask. For country KR, Kakao
		// navigation gets the address and coordinates as WGS84; elsewhere a Google Maps navigation
		// intent is sent, and the market page for that app opens when it is missing.
		ImageView callMemberNavi = (ImageView) findViewById(R.id.btn_navi);
		callMemberNavi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String countryCode = UserSession.getCountryCode(HomeActivity.this).toUpperCase();
				if (countryCode.equals("KR")) {
					// An empty address is replaced by a single space before the destination is
					// built.
					if (currentAddress.isEmpty() || currentAddress.equals("")) currentAddress = " ";
					com.kakao.kakaonavi.Location location = com.kakao.kakaonavi.Location.newBuilder(currentAddress, currentLongitude, currentLatitude).build();
					NaviOptions options = NaviOptions.newBuilder().setCoordType(CoordType.WGS84).setVehicleType(VehicleType.FIRST).setRpOption(RpOption.SHORTEST).build();	
					KakaoNaviParams.Builder builder = KakaoNaviParams.newBuilder(location).setNaviOptions(options);
					KakaoNaviService.navigate(HomeActivity.this, builder.build()); // KAKAO NAVIGATION
				} else {
				    try {
						// The geocoder result is not used, but an IOException from it skips the
						// navigation intent.
						new Geocoder(HomeActivity.this).getFromLocation(currentLatitude, currentLongitude, 10);
				        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + currentLatitude + ", " + currentLongitude);
				        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				        mapIntent.setPackage("com.google.android.apps.maps");
				        startActivity(mapIntent);
				    } catch (ActivityNotFoundException innerEx) {
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
				        startActivity(intent);
				    } catch (IOException e) {
						AppUtil.setLog("IOException");
					}
				}
			}
		});

        // Day spinner with ten entries, today at position 9.
        Spinner dayList = (Spinner) findViewById(R.id.spinner_location_day);
    	ArrayAdapter<CharSequence> spinnerAdapter;
    	String[] temp = new String[10];
		long startDate = new Date().getTime();
		for (int c = 0; c < 10; c++) {
			temp[9 - c] = AppUtil.setDateToDisp(
					HomeActivity.this, 
					startDate - (((c * 24) * 60) * 60 * 1000), 
					20);
		}
    	spinnerAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_home_location_day, temp);
    	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	dayList.setAdapter(spinnerAdapter);
		dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 7 gives now minus two days, with the previous and next labels one day
				// to either side; the arithmetic stays in int because (9 - position) is at most 9.
				Long clickTime = new Date().getTime() - ((((9 - position) * 24) * 60) * 60 * 1000);
				Long prevTime = clickTime - (((1 * 24) * 60) * 60 * 1000);
				Long nextTime = clickTime + (((1 * 24) * 60) * 60 * 1000);
				loadLocations(selectedUsn, clickTime, 0);
				MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
				TextView prev = (TextView) findViewById(R.id.text_location_day_prev);
				TextView next = (TextView) findViewById(R.id.text_location_day_next);
				prev.setText(AppUtil.setDateToDisp(HomeActivity.this, prevTime, 20));
				next.setText(AppUtil.setDateToDisp(HomeActivity.this, nextTime, 20));
				prev.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				// The first entry has no previous-day label and the last has no next-day label.
				if (position == 0) {
					prev.setVisibility(View.GONE);
				} else if (position == 9) {
					next.setVisibility(View.GONE);
				}
				int moveIndex = -1;
				if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
					for (int c = 0; c < locationAdapter.getCount(); c++) {
						if (locationAdapter.getItem(c).type.equals("LOCATION")) {
							moveIndex = c;
							break;
						}
					}
				}
				// In the all-routes view the routes are redrawn and the first point is shown
				// without moving; otherwise the camera moves to it.
				if (menuMode == 4) {
    				showAllRoutes();
    				showLocationAt(moveIndex, false);
				} else {
					showLocationAt(moveIndex, true);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Both cancel-panel buttons open the shop; the explanation button also passes GOODS_SN 32.
		TextView details = ( TextView )findViewById(R.id.btn_cancel_explain);
		details.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
			        Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
					intent.putExtra("GOODS_SN", 32);
					startActivity(intent);
					result = true;
				}
				return result;
			}
		});
		TextView buy = ( TextView )findViewById(R.id.btn_stop_log);
		buy.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
			        Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
					startActivity(intent);
					result = true;
				}
				return result;
			}
		});
	}

	// Shows the location at an adapter position; a negative index shows the empty info panel. A
	// paging entry loads the adjacent page for the same day and calls this method once more with
	// that page's first LOCATION item or -1, neither of which is a paging entry, so the recursion
	// stops there.
	private void showLocationAt(int index, boolean isMove) {
		if (index < 0) {
			showLocationInfo(0, 0, 0, 0, 0);
		} else {
	    	if (locationAdapter.getItem(index).type.equals("PAGE_PREV")) {
				MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
				long checkDate = rangeDate.getTime();
				loadLocations(selectedUsn, checkDate, pageIndex - 1);
				if (menuMode == 4) {
	    				showAllRoutes();
				}
				int moveIndex = -1;
				if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
					for (int c = 0; c < locationAdapter.getCount(); c++) {
						if (locationAdapter.getItem(c).type.equals("LOCATION")) {
							moveIndex = c;
							break;
						}
					}
				}
				showLocationAt(moveIndex, isMove);
	    	} else if (locationAdapter.getItem(index).type.equals("PAGE_NEXT")) {
				MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
				long checkDate = rangeDate.getTime();
				loadLocations(selectedUsn, checkDate, pageIndex + 1);
				if (menuMode == 4) {
					showAllRoutes();
				}
				int moveIndex = -1;
				if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
					for (int c = 0; c < locationAdapter.getCount(); c++) {
						if (locationAdapter.getItem(c).type.equals("LOCATION")) {
							moveIndex = c;
							break;
						}
					}
				}
				showLocationAt(moveIndex, isMove);
	    	} else {
				// Picking a single item switches to mode 5 unless the all-routes view is on.
				if (menuMode != 4) setMenuMode(5);
				locationAdapter.selectedIndex = index;
				locationAdapter.notifyDataSetChanged();
				lastLatLng = new LatLng(locationAdapter.getItem(index).latitude, locationAdapter.getItem(index).longitude);
				String bleSn = "";
				int battery = 0;
				// GPER members report battery per location item and pass their BleSn into the
				// snippet; other members use their current battery.
				if (selectedMember.Type.equals("GPER")) {
					bleSn = "" + selectedMember.BleSn;
					battery = locationAdapter.getItem(index).battery;
				} else {
					battery = selectedMember.Battery;
				}
				// Items at latitude or longitude 0 skip all drawing and only update the info
				// panel.
				if (locationAdapter.getItem(index).latitude != 0 && locationAdapter.getItem(index).longitude != 0) {
					if (menuMode == 4) {
						switchMapSystem("DAUM", lastLatLng);
    					if (isMove) MapController.animateCamera(
    							mapSystem, 
								mapHolder, 
								lastLatLng, 
								0);
        				String marker = MapController.getInfoWindowSnippet(
        							HomeActivity.this, 
        							3, 
        							locationAdapter.getItem(index).inDate, 
        							locationAdapter.getItem(index).outDate, 
        							bleSn, 
        							null, 
        							true, 
        							true, 
        							true, 
        							null, 
        							locationAdapter.getItem(index).accuracy, 
        							locationAdapter.getItem(index).latitude, 
        							locationAdapter.getItem(index).longitude,
        							locationAdapter.getItem(index).address,
        							battery);
						// In the all-routes view the previous selection and this point are drawn
						// as path markers; which of the two gets true as the first flag depends on
						// whether this point's inDate hour is before 12.
						Date inDate = new Date(locationAdapter.getItem(index).inDate);
						if (inDate.getHours() < 12) {
							MapController.addMarkerPath(
									HomeActivity.this, 
									mapSystem, 
									mapHolder, 
									locationAdapter.getItem(selectedLocationIndex).latitude, 
									locationAdapter.getItem(selectedLocationIndex).longitude,
									locationAdapter.getItem(selectedLocationIndex).idx, 
									selectedMember.Name, 
									marker, 
									true, 
									false, 
									false,
                                    selectedMember.MarkerIndex);
							MapController.addMarkerPath(
									HomeActivity.this, 
									mapSystem, 
									mapHolder, 
									locationAdapter.getItem(index).latitude, 
									locationAdapter.getItem(index).longitude,
									locationAdapter.getItem(index).idx, 
									selectedMember.Name, 
									marker, 
									false, 
									false, 
									false,
                                    selectedMember.MarkerIndex);
						} else {
							MapController.addMarkerPath(
									HomeActivity.this, 
									mapSystem, 
									mapHolder, 
									locationAdapter.getItem(selectedLocationIndex).latitude, 
									locationAdapter.getItem(selectedLocationIndex).longitude,
									locationAdapter.getItem(selectedLocationIndex).idx, 
									selectedMember.Name, 
									marker, 
									false, 
									false, 
									false,
                                    selectedMember.MarkerIndex);
							MapController.addMarkerPath(
									HomeActivity.this, 
									mapSystem, 
									mapHolder, 
									locationAdapter.getItem(index).latitude, 
									locationAdapter.getItem(index).longitude,
									locationAdapter.getItem(index).idx, 
									selectedMember.Name, 
									marker, 
									true, 
									false, 
									false,
                                    selectedMember.MarkerIndex);
						}
							
					} else {
						// Outside the all-routes view, drawing happens only with isMove: the map
						// is cleared, the camera zooms to 13 for accuracy above 1000 m and to 17
						// otherwise, and one circle and marker are drawn; 1500 m, for example,
						// gives zoom 13.
						if (isMove) {
							switchMapSystem("DAUM", lastLatLng);
							MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
							if (locationAdapter.getCount() > index) {
								if (locationAdapter.getItem(index).accuracy > 1000) {
									MapController.animateCamera(
											mapSystem, 
											mapHolder, 
											lastLatLng, 
											13);
								} else {
									MapController.animateCamera(
											mapSystem, 
											mapHolder, 
											lastLatLng, 
											17);
								}
							} else {
								MapController.animateCamera(
										mapSystem, 
										mapHolder, 
										lastLatLng, 
										17);
							}
							String marker = MapController.getInfoWindowSnippet(
        							HomeActivity.this, 
        							3, 
        							locationAdapter.getItem(index).inDate, 
        							locationAdapter.getItem(index).outDate, 
        							bleSn, 
        							null, 
        							true, 
        							true, 
        							true, 
        							null, 
        							locationAdapter.getItem(index).accuracy, 
        							locationAdapter.getItem(index).latitude, 
        							locationAdapter.getItem(index).longitude,
        							locationAdapter.getItem(index).address,
        							battery);
							MapController.addCircle(mapSystem, mapHolder, lastLatLng, locationAdapter.getItem(index).accuracy);
							MapController.addMarkerPath(
									HomeActivity.this, 
									mapSystem, 
									mapHolder, 
									locationAdapter.getItem(index).latitude, 
									locationAdapter.getItem(index).longitude,
									locationAdapter.getItem(index).idx, 
									selectedMember.Name, 
									marker,
									true, 
									false, 
									false,
                                    selectedMember.MarkerIndex);
						}
					}
					MapController.setLastLocation(lastLatLng.latitude, lastLatLng.longitude);
				}
				// The info panel gets the item's idx as its number.
				showLocationInfo(
						locationAdapter.getItem(index).idx, 
						locationAdapter.getItem(index).latitude, 
						locationAdapter.getItem(index).longitude, 
						locationAdapter.getItem(index).accuracy, 
						locationAdapter.getItem(index).battery);
				// Stored after drawing, so the next call treats this item as the previous point.
				selectedLocationIndex = index;
			}
			showPoiMarkers();
		}
	}
	
	// Throws a NullPointerException with a localized message naming the missing setting.
	private void requireConfig(Object value, String name) {
		if (value == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	// Handles push registration: an empty registration id starts a new registration; an id already
	// registered on the server is resent only when it differs from the session's RegId; an id not
	// registered on the server is sent, and the device unregisters when that fails.
	public void setStartGcmRegister() {
		requireConfig(ServerConfig.serverUrl, "SERVER_URL");
		requireConfig("YOUR_GCM_SENDER_ID", "SENDER_ID");
		GCMRegistrar.checkDevice(HomeActivity.this);
		GCMRegistrar.checkManifest(HomeActivity.this);
		final String regId = GCMRegistrar.getRegistrationId(HomeActivity.this);
		final Context context = HomeActivity.this;
		if (regId.equals("")) {
			GCMRegistrar.register(HomeActivity.this, "YOUR_GCM_SENDER_ID");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				if (!regId.equals(UserSession.getMyInfo(HomeActivity.this).RegId)) {
					gcmTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							GcmHelper.updateRegistration(context, regId, UserSession.getUsn(HomeActivity.this));
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							gcmTask = null;
						}
					};
					gcmTask.execute(null, null, null);
				}
			} else {
				gcmTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = GcmHelper.updateRegistration(
								context, 
								regId, 
								UserSession.getUsn(HomeActivity.this));
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						gcmTask = null;
					}
				};
				gcmTask.execute(null, null, null);
			}
		}
	}

	// Alert flags set by updateAlerts with isReset; each one is cleared by itself when its banner
	// is closed.
	private boolean wifiAlert = false;
	private boolean deviceAlert = false;
	private boolean locationAlert = false;
	private boolean timeAlert = false;
	private String alertType = "";

	// Shows one map and hides the other. Only a DAUM request with a nonzero point is decided here,
	// falling back to GOOGLE outside Daum coverage or while the Daum map is not ready; any other
	// call, including GOOGLE with a point, follows the stored map system. Nothing happens while
	// the screen is not resumed.
	private void switchMapSystem(String mapSystemName, LatLng currentGps) {
		if (isResumed) {
			if (currentGps != null && currentGps.latitude != 0 && currentGps.longitude != 0 && mapSystemName.equals("DAUM")) {
				if (MapController.isDaumMapEnable(HomeActivity.this, currentGps.latitude, currentGps.longitude) == false) {
					mapSystemName = "GOOGLE";
				}
				if (daumMapReady == false) mapSystemName = "GOOGLE";
			} else {
				mapSystemName = MapController.getMapSystem(HomeActivity.this);
			}
			if (mapSystemName.equals("GOOGLE")) {
				// The Google map is requested the first time it is needed, and onMapReady fills it
				// asynchronously.
				if (mapHolder.GOOGLE_MAP == null) {
					initGoogleMap();
				}
			}
			Fragment googleFragment = HomeActivity.this.getFragmentManager().findFragmentById(R.id.map_google);
			FragmentTransaction fragTransaction = HomeActivity.this.getFragmentManager().beginTransaction();
			RelativeLayout daumMapLayout = (RelativeLayout) findViewById(R.id.map_daum);
			// The Daum layout is toggled by visibility and the Google fragment by show and hide in
			// one transaction.
			if (mapSystemName.equals("GOOGLE")) {
				daumMapLayout.setVisibility(View.GONE);
				fragTransaction.show(googleFragment);
				fragTransaction.commit();
				mapSystem = "GOOGLE";
			} else if (mapSystemName.equals("DAUM")) {
				daumMapLayout.setVisibility(View.VISIBLE);
				fragTransaction.hide(googleFragment);
				fragTransaction.commit();
				mapSystem = "DAUM";
			} 
			AppUtil.setLog("MapSystem.setMapType");
			// The saved map type is applied on each switch.
			MapController.setMapType(HomeActivity.this, mapSystemName, mapHolder, mapType);
		}
	}

	// Creates the Daum MapView once, initializes it, attaches listeners and adds it to its
	// container, then requests the Google map so onMapReady runs.
	private void initDaumMap() {
		ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_daum);
		if (mapHolder.DAUM_MAP == null) {
			mapHolder.DAUM_MAP = new MapView(this);
		}
		MapController.initMap(HomeActivity.this, "DAUM", mapHolder, 1);
		mapHolder.DAUM_MAP.setMapViewEventListener(this);
		mapHolder.DAUM_MAP.setPOIItemEventListener(this);
       	mapViewContainer.addView(mapHolder.DAUM_MAP);
       	initGoogleMap();
	}

	// getMapAsync calls onMapReady on this activity once the map is available.
	private void initGoogleMap() {
    	MapFragment mapSubFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_google);
		mapSubFragment.getMapAsync(this);
	}

	public void setDaumMapListener() {
	}
	
	// Attaches Google map listeners; only long press and marker click act.
	public void setGoogleMapListener() {
		if (mapHolder.GOOGLE_MAP != null) {
			mapHolder.GOOGLE_MAP.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
				@Override
				public void onCameraChange(CameraPosition arg0) {
				}
			});
			mapHolder.GOOGLE_MAP.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
				@Override
				public void onMapClick(LatLng arg0) {
				}
			});
			mapHolder.GOOGLE_MAP.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(final LatLng latLng) {
					// Long press, for usn 10000001 or an app info of PREMIUM, offers to store the
					// pressed point in VIRTUAL_LOCATION_LATITUDE and VIRTUAL_LOCATION_LONGITUDE as
					// strings, to remove both, or to cancel.
					if (UserSession.getUsn(HomeActivity.this) == 10000001 || UserSession.getAppInfo(HomeActivity.this).equals("PREMIUM")) {
			    		new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage("가상위치설정 안내")
						.setPositiveButton("가상위치설정", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								prefsEditor.putString("VIRTUAL_LOCATION_LATITUDE", "" + latLng.latitude);
								prefsEditor.putString("VIRTUAL_LOCATION_LONGITUDE", "" + latLng.longitude);
								prefsEditor.commit();
								AppUtil.setToastMessage(HomeActivity.this, "가상위치를 설정하였습니다.");
							}
						})
						.setNeutralButton("가상위치해제", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								prefsEditor.remove("VIRTUAL_LOCATION_LATITUDE");
								prefsEditor.remove("VIRTUAL_LOCATION_LONGITUDE");
								prefsEditor.commit();
								AppUtil.setToastMessage(HomeActivity.this, "가상위치설정을 해제하였습니다.");
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					}
				}
			});
			// Returning true consumes marker taps, so the Google map skips its default marker
			// behavior.
			mapHolder.GOOGLE_MAP.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}
			});
		}
	}

	@Override
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
	}

	// switchMapSystem reads this flag to decide whether the Daum map can be shown.
	@Override
	public void onMapViewInitialized(MapView mapView) {
		daumMapReady = true;
	}

	@Override
	public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView mapView, int level) {
	}

	// A tap on a Daum item tagged 2 that carries a MapMarkerItem adds a plain marker for it 300 ms
	// later with the item's title, subtitle and icon.
	@Override
	public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
		if (mapPOIItem.getTag() == 2) {
			final MapMarkerItem poiItem = (MapMarkerItem) mapPOIItem.getUserObject();
			if (poiItem != null) {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
		        		MapController.addMarker(HomeActivity.this, mapSystem, mapHolder, 
		        				poiItem.latitude,
		        				poiItem.longitude,
		        				poiItem.title,
		        				poiItem.subtitle,
		        				poiItem.iconRes);
					}
				}, 300);
			}
		}
		if (mapPOIItem.getCustomCalloutBalloon() == null) {
		}
	}

	@Override
	@Deprecated
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
	}

	// Touching a callout opens road view at the touched item's coordinates.
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView,
			MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {
		final Intent intentRoadView = new Intent(HomeActivity.this, RoadViewActivity.class);
		intentRoadView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentRoadView.putExtra("LATITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude);
		intentRoadView.putExtra("LONGITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude);
		startActivity(intentRoadView);
	}

	@Override
	public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem,
			MapPoint mapPoint) {
	}

	// Asks about a pending group request when the screen is resumed and ServerApi knows the group;
	// OK opens the MyFamy screen.
	public void setRequestFamilyConfirm(final int groupSn) {
		final FamilyGroup item = ServerApi.getRequestGroupInfo(groupSn);
		if (isResumed && item != null) {
	    	new AlertDialog.Builder(HomeActivity.this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.famy_string_0054, item.groupName))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					goMyFamy();
				}
			})
			.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			}).show();
		}
	}

	// Selects a group by index into familyGroups, resets the selection to the user, saves the
	// index, then runs goHome unless the user's provision status is CANCEL or STOP1. With no
	// groups everything resets to the user with index 0; an index past the end wraps to 0, so with
	// 3 groups index 5 selects the first.
	public void setGroupSelect(int index) {
		if (familyGroups == null || familyGroups.size() == 0) {
			groupSn = 0;
			currentGroup = null;
			TextView groupTitle = (TextView) findViewById(R.id.text_group_name);
			TextView groupCount = (TextView) findViewById(R.id.text_group_status);
			ImageView chat = (ImageView) findViewById(R.id.new_group_chatting);
		    groupTitle.setText(getString(R.string.MainActivity_51));
			groupCount.setText("0");
			chat.setVisibility(View.GONE);
			selectedUsn = UserSession.getUsn(HomeActivity.this);
			selectedMember = UserSession.getMyInfo(HomeActivity.this);
			setGroupSelectMenu(0);
			index = 0;
		} else {
			if (index >= familyGroups.size()) {
				index = 0;
			}
			groupSn = familyGroups.get(index).groupSn;
			currentGroup = familyGroups.get(index);
			checkGroupValid();
			TextView groupTitle = (TextView) findViewById(R.id.text_group_name);
			TextView groupCount = (TextView) findViewById(R.id.text_group_status);
			ImageView chat = (ImageView) findViewById(R.id.new_group_chatting);
			// GPER users see a fixed title and a title click that does nothing.
			if (mIsGper) {
				groupTitle.setText(getText(R.string.famy_string_0474));
				groupTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				groupTitle.setText(currentGroup.groupName);
			}
		    groupCount.setText("" + currentGroup.memberList.size());
	    	// The group badge shows for unread messages except for GPER users.
	    	if (currentGroup.newMessage > 0) {
	    		if (!mIsGper) {
	    			chat.setVisibility(View.VISIBLE);
	    		} else {
	    			chat.setVisibility(View.GONE);
	    		}
	    	} else {
	    		chat.setVisibility(View.GONE);
	    	}
			selectedUsn = UserSession.getUsn(HomeActivity.this);
			selectedMember = UserSession.getMyInfo(HomeActivity.this);
			setGroupSelectMenu(index);
		}
		groupSelectIndex = index;
		HomeActivity.prefsEditor.putInt("SETTING_GROUP_SELECT", index);
		HomeActivity.prefsEditor.commit();
		if (selectedMember.ProvisionStatus.equals("CANCEL")) {
		} else if (selectedMember.ProvisionStatus.equals("STOP1")) {
		} else {
			goHome();
		}
	}

    // Selects a group by serial and a member by usn, falling back to the user when that member is
    // unknown in the group, saves both and runs goHome under the same provision rule. When
    // familyGroups is empty or ServerApi returns no group, the header and selection are left as
    // they were.
    public void setGroupSelect(int getGroupSn, int usn) {
    	ImageView chatting = (ImageView) findViewById(R.id.new_group_chatting);
		if (familyGroups.size() == 0) {
			groupSn = 0;
			currentGroup = null;
		} else {
			groupSn = getGroupSn;
			currentGroup = ServerApi.getGroupInfo(getGroupSn);
			checkGroupValid();
		}
    	if (currentGroup != null) {
			TextView groupTitle = (TextView) findViewById(R.id.text_group_name);
			TextView groupCount = (TextView) findViewById(R.id.text_group_status);
		    groupTitle.setText(currentGroup.groupName);
		    groupCount.setText("" + currentGroup.memberList.size());
	    	if (currentGroup.newMessage > 0) {
	    		if (!mIsGper) {
	    			chatting.setVisibility(View.VISIBLE);
	    		} else {
	    			chatting.setVisibility(View.GONE);
	    		}
	    	} else {
	    		chatting.setVisibility(View.GONE);
	    	}
			selectedUsn = usn;
			selectedMember = ServerApi.getMemberInfo(this, true, groupSn, selectedUsn);
			if (selectedMember == null) {
				selectedUsn = UserSession.getUsn(HomeActivity.this);
				selectedMember = UserSession.getMyInfo(HomeActivity.this);
			}
			groupSelectIndex = ServerApi.getGroupIndex(groupSn);
			HomeActivity.prefsEditor.putInt("SETTING_GROUP_SELECT", groupSelectIndex);
			HomeActivity.prefsEditor.putInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, selectedUsn);
			HomeActivity.prefsEditor.commit();
			if (selectedMember.ProvisionStatus.equals("CANCEL")) {
			} else if (selectedMember.ProvisionStatus.equals("STOP1")) {
			} else {
				goHome();
			}
    	}
	}

	// Wires the MyFamy button, which shows an alert instead when there is no group.
	public void setGroupSelectMenu(int index) {
		LinearLayout myFamy = (LinearLayout) findViewById(R.id.menu_my_famy);
		myFamy.setClickable(true);
		myFamy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentGroup == null) {
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_43))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				} else {
					goMyFamy();
				}
			}
		});
	}
	
	// Shows the user's position: with no stored location a MyLocationTask waits for a fix on the
	// thread pool executor; otherwise the first LOCATION item in the current bar is shown with a
	// camera move.
	public void setMyLocation() {
    	final LocationItem item = ServerApi.getMyLocation(HomeActivity.this, UserSession.getUsn(HomeActivity.this));
    	if (item == null) {	
        	progressDialog = ProgressDialog.show(
        			HomeActivity.this, 
        			getString(R.string.Common_Alert),
        			getString(R.string.MainActivity_25));
        	progressDialog.setCancelable(true);
    		cancelTasks();
    		myLocationTask = new MyLocationTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				myLocationTask.execute();
			}
    	} else {
			int moveIndex = -1;
			if (locationAdapter.getCount() > 0 && locationAdapter.getCount() > 0) {
				for (int c = 0; c < locationAdapter.getCount(); c++) {
					if (locationAdapter.getItem(c).type.equals("LOCATION")) {
						moveIndex = c;
						break;
					}
				}
			}
			showLocationAt(moveIndex, true);
    	}
	}

	// Opens the MyFamy screen with the group serial and GPER flag after clearing the map and the
	// member bar. A NullPointerException on the way restarts the app and kills this process.
	public void goMyFamy() {
		try {
			AppUtil.checkNetworkStatus(HomeActivity.this);
			MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
			if (memberAdapter != null) {
				if (!memberAdapter.isEmpty()) memberAdapter.clear();
			}
			final LinearLayout menuMember = (LinearLayout) this.findViewById(R.id.menu_member_main);
	    	menuMember.setVisibility(View.GONE);
			setProgressIcon(true);
    		Intent intent = new Intent(HomeActivity.this,MyFamyActivity.class);
    		intent.putExtra("GROUP_SN", groupSn);
     		intent.putExtra("IS_GPER", mIsGper);
    		intent.putExtra("FROM", true);
    		startActivity(intent);
    		overridePendingTransition(R.anim.rightout,R.anim.rightin);
		} 
		catch (NullPointerException e) {
			startActivity(getPackageManager().getLaunchIntentForPackage("com.vellario.android.famy.global"));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// Resets the view to the group's starting member. With no group or one member it shows the
	// user in mode 2; otherwise it reloads the group and restores the member saved for it, or
	// position 0 when that member is not in the bar, while GPER users get savedPosition.
	public void goHome() {
		setProgressIcon(false);
		// Passing null keeps the stored map system and only reapplies visibility and map type.
		switchMapSystem(mapSystem, null);
		final LinearLayout menuMember = (LinearLayout) this.findViewById(R.id.menu_member_main);
		menuMember.setVisibility(View.GONE);
		if (currentGroup == null || currentGroup.memberList.size() <= 1) {
			MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
			refreshMemberList();
			updateStatusLabels();
			loadLocations(selectedUsn, 0, 0);
			setMenuMode(2);
			selectMember(0);
		} else {
			refreshMemberInfo();
			currentGroup = ServerApi.getGroupInfo(groupSn);
			selectedUsn = UserSession.getUsn(HomeActivity.this);
			selectedMember = UserSession.getMyInfo(HomeActivity.this);
			refreshMemberList();
			updateStatusLabels();
			loadLocations(selectedUsn, 0, 0);
			int savedUsn = prefs.getInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, 0);
			int index = 0;
			if (memberAdapter.getCount() > 0) {
				for (int c = 0; c < memberAdapter.getCount(); c++) {
					// A saved usn at bar position 2 gives index 2; a usn not in the bar leaves
					// index 0.
					if (savedUsn == memberAdapter.getItem(c).Usn) {
						index = c;
						break;
					}
				}
			}
			if (mIsGper) {
				selectMember(savedPosition);
			} else {
				selectMember(index);
			}
		}
		showPoiMarkers();
		// With isUpdate false the alert flags are recomputed but the banner is hidden, so it stays
		// hidden after goHome even if selectMember showed it.
		updateAlerts(false, true);
		
	}

	public void setMenuMode(int menuCode) {
		menuMode = menuCode;
		ImageView iconFullPath = (ImageView) findViewById(R.id.icon_full_path);
		if (menuMode == 4) { // ALL ROUTE
			iconFullPath.setImageResource(R.drawable.ico_allroute_on);
		} else {
			iconFullPath.setImageResource(R.drawable.ico_allroute);
		}
	}

	public void setLocationConfirm(int groupSn, int usn) {
		Intent intent = new Intent(HomeActivity.this,LocationConfirmActivity.class);
		intent.putExtra("GROUP_SN", groupSn);
		intent.putExtra("USN", usn);
		startActivity(intent);
	}

	public void setProgressIcon(boolean isVisible) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.icon_progress);
		if (isVisible) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
		progress.invalidate();
	}

	// Clears isResumed and records the time for onResume's idle check.
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		prefsEditor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}

	// Alerts about expiring items at most once per day key from setDateToDisp format 8. An item is
	// listed when its valid date is within ITEM_REBUY_ALERT_TIME ms of now, already expired ones
	// included, and either auto-rebuy is off or it is on with a balance of 30 or less.
	public void checkMyItem() {
		ArrayList<InventoryItem> items = UserSession.getInventoryInfo(HomeActivity.this);
		if (items != null) {
			ArrayList<ServerRecord> resultList = new ArrayList<ServerRecord>();
			Date currentDate = new Date();
			long lastDate = prefs.getLong("ITEM_REBUY_ALERT_TIME", 0);
			String lastK = AppUtil.setDateToDisp(
					HomeActivity.this, 
					lastDate, 
					8);
			String currentK = AppUtil.setDateToDisp(
					HomeActivity.this, 
					currentDate.getTime(), 
					8);
			if (lastK.equals(currentK) == false) {
				for (int c = 0; c < items.size(); c++) {
					if (items.get(c).validDate - currentDate.getTime() <= ServerConfig.SERVER_SETTINGS.ITEM_REBUY_ALERT_TIME) {
						if (items.get(c).autoRebuy == false) {
							ServerRecord record = new ServerRecord();
							record.label = items.get(c).itemName;
							record.timestamp = items.get(c).validDate;
							resultList.add(record);
						} else {
							if (UserSession.getBalance(HomeActivity.this) <= 30) {
								ServerRecord record = new ServerRecord();
								record.label = items.get(c).itemName;
								record.timestamp = items.get(c).validDate;
								resultList.add(record);
							}
						}
					}
				}
				// The time is saved only when an alert is shown, so a day with nothing to show
				// checks again on the next call.
				if (resultList.size() > 0) {
					PopupDialogs.displayExprieItemAlert(HomeActivity.this, resultList);
					prefsEditor.putLong("ITEM_REBUY_ALERT_TIME", currentDate.getTime());
					prefsEditor.commit();
				}
			}
		}
	}

	// The back key's down event closes the visible alert and reveals the next one, or otherwise
	// opens the MyFamy screen; returning true keeps the default handling from seeing that event.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			LinearLayout alertMessage = (LinearLayout) findViewById(R.id.layout_alert_message);
			if (alertMessage.getVisibility() == View.VISIBLE) {
				if (alertType.equals("WIFI")) {
					wifiAlert = false;
				} else if (alertType.equals("OFF")) {
					deviceAlert = false;
				} else if (alertType.equals("ZZZ")) {
					locationAlert = false;
				} else if (alertType.equals("TIME")) {
					timeAlert = false;
				}
				updateAlerts(true, false);
			} else {
				goMyFamy();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void refreshMemberInfo() {
		Date currentDate = new Date();
		long lastDate = prefs.getLong("LAST_REQUEST_MEMBER_INFO", 0);
		// Skipped while offline. Group data is refreshed once MEMBER_INFO_REFRESH_MIN_TIME ms have
		// passed since the stored time, on a background thread.
		if (FamyApplication.offline) return;
		// Callers do not wait for this task and continue with the data they already hold.
		if (currentDate.getTime() - ServerConfig.SERVER_SETTINGS.MEMBER_INFO_REFRESH_MIN_TIME > lastDate) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
					return null;
				}
			}.execute();
		}
	}

	// Request 2004 returns from chat: for the same group and an action other than NONE, selects
	// the returned member and redraws, then clicks the full-path or silent-call menu for
	// GET_FULL_LOCATION or SILENT_CALL. chatSource decides which new-message count is reset before
	// it is cleared.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2004) {
			if (resultCode == RESULT_OK) {
				int resultGroupSn = data.getIntExtra("GROUP_SN", 0);
				int resultUsn = data.getIntExtra("USN", 0);
				String action = data.getStringExtra("ACTION");
				if (resultGroupSn == groupSn && !action.equals("NONE")) {
					selectedUsn = resultUsn;
					// The member is looked up in the current group; when the usn is not there,
					// selectedMember is left unchanged.
					for (int c = 0; c < currentGroup.memberList.size(); c++) {
						if (resultUsn == currentGroup.memberList.get(c).Usn) {
							selectedMember = currentGroup.memberList.get(c);
						}
					}
					updateStatusLabels();
					loadLocations(selectedUsn, 0, 0);
					MapController.setMapClear(HomeActivity.this, mapSystem, mapHolder);
					RelativeLayout fullPath = (RelativeLayout) findViewById(R.id.menu_full_path);
					RelativeLayout silentCall = (RelativeLayout) findViewById(R.id.menu_silent_call);
					if (action.equals("GET_FULL_LOCATION")) {
						fullPath.performClick();
					} else if (!action.equals("MEMBER_CHATTING") && action.equals("SILENT_CALL")) {
						silentCall.performClick();
					}
				}
				if (chatSource == 1) {
					ServerApi.resetNewMessageCount(HomeActivity.this, 0, groupSn, 0);
				} else if (chatSource == 2) {
					ServerApi.resetNewMessageCount(HomeActivity.this, 0, groupSn, selectedUsn);
				}
				chatSource = 0;
			}
		} else if (requestCode == 3002 && resultCode == RESULT_OK) {
			final int checked = data.getIntExtra("CHECKED", 0);
			if (groupSelectIndex != checked) {
				progressDialog = ProgressDialog.show(
						HomeActivity.this, 
						getString(R.string.Common_Alert),
						getString(R.string.Common_Wait));
				class GroupChangeTask extends AsyncTask<Void, Void, String[]> {
					protected String[] runWork(Void... params) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
						}
						return null;
					}
					protected void showResult(String[] result) {
						if (progressDialog != null) progressDialog.dismiss();
						setGroupSelect(checked);
					}
					@Override
					protected String[] doInBackground(Void... params) {
						return runWork(params);
					}
					@Override
					protected void onPostExecute(String[] result) {
						showResult(result);
					}
				}
				new GroupChangeTask().execute();
			}
		}
	}
}
