/*
 * A mutable bag of public fields, one per server setting, whose field initializers supply the
 * fallback values. Nothing here validates or clamps a value, so readers take whatever the current
 * instance holds. Replacing ServerConfig.SERVER_SETTINGS with a new instance therefore swaps every
 * setting at once rather than field by field.
 */
package com.vellario.android.famy.global;

import java.util.ArrayList;

/**
 * Settings the server sends (get_server_settings2); a fresh instance holds the defaults used until then.
 */
public class ServerSettings {
	public String LOCATION_ENGINE_1ST = "GPS"; public String LOCATION_ENGINE_2ND = "NETWORK"; public String MAIN_EVENT_POPUP = ""; public String MAIN_EVENT_POPUP_LINK = ""; public String GEOCODE_ADDRESS = "";
	public String ADMIN_EVENT_POPUP = ""; public String ADMIN_EVENT_POPUP_LINK = ""; public String ADMIN_EVENT_POPUP_START = ""; public String ADMIN_EVENT_POPUP_END = ""; public String LAST_GPER_VERSION = "";
	public long LOCATION_UPDATE_TIME = 600000L; public long BLE_SCAN_TIME = 10000L; public long GPS_FIND_TIME = 60000L; public long LOCATION_MIN_TIME = 60000L; public long LOCATION_MIN_REALTIME = 10000L;
	public long STATUS_MIN_TIME = 600000L; public long LOCATION_UPDATE_ALERT_MIN_TIME = 3600000L; public long LOCATION_UPDATE_ERROR_MIN_TIME = 3600000L; public long LOCATION_FAMLIY_REQUEST_MIN_TIME = 60000L;
	/**
	 * ITEM_REBUY_ALERT_TIME equals 3 × 86400000L, the one-day span the tests add to
	 * System.currentTimeMillis(); the two popup minimum times have no initializer and start at 0L.
	 */
	public long ITEM_REBUY_ALERT_TIME = 259200000L; public long MEMBER_INFO_REFRESH_MIN_TIME = 600000L; public long MAIN_EVENT_POPUP_MIN_TIME; public long ADMIN_EVENT_POPUP_MIN_TIME;
	public float LOCATION_MIN_DISTANCE = 100F; public float LOCATION_MIN_DISTANCE_REALTIME = 10F; public float LOCATION_MIN_DISTANCE_DEVICE = 100F; public float LOCATION_RETRY_DISTANCE = 500F;
	public float LOCATION_MAX_SPEED = 100F; public float LOCATION_MIN_ACCURACY = 500F; public float LOCATION_MIN_DISTANCE_CELLTOWER = 1000F;
	/**
	 * Each default sits inside its maximum (1 of 5 families, 5 of 10 members), but nothing here
	 * enforces that order; DEFAULT_SELECTED_CHARGE has no initializer and starts at 0.
	 */
	public int DEFAULT_FAMILY_SIZE = 1; public int DEFAULT_FAMILY_MEMBER_SIZE = 5; public int DEFAULT_SELECTED_CHARGE; public int MAX_FAMILY_SIZE = 5; public int MAX_FAMILY_MEMBER_SIZE = 10;
	/**
	 * Default, minimum and maximum form the range 1..7, with the default at the bottom of it.
	 */
	public int LOCATION_DAYS_DEFAULT = 1; public int LOCATION_DAYS_MIN = 1; public int LOCATION_DAYS_MAX = 7;
	/**
	 * Every SHOP_* goods number starts at 0, so no real goods number exists until the server's
	 * settings replace this instance; HomeActivityTest passes SHOP_GPER_TICKET_30 straight into a
	 * purchase call.
	 */
	public int SHOP_FAMY_ADD_ITEM; public int SHOP_FAMY_MEMBER_ADD_ITEM; public int SHOP_NOTIFY_LOCATION_ITEM; public int SHOP_PROTECT_DEVICE_LOST_ITEM; public int SHOP_EXPAND_LOCATION_HISTORY_ITEM;
	public int SHOP_REALTIME_LOCATION_ITEM; public int SHOP_PACKAGE_ITEM; public int SHOP_BLE_DEVICE; public int SHOP_REMOVE_AD; public int SHOP_REMOVE_AD_30; public int SHOP_LOCATION_SAVE; public int SHOP_LOCATION_SAVE_30;
	public int SHOP_LOCATION_FAKE_DETECT; public int SHOP_LOCATION_FAKE_DETECT_30; public int SHOP_GPER_TICKET_30; public int SHOP_GPER_TICKET_365; public int SHOP_GPER_SUBSCRIPTION; public int SHOP_GPER_DEVICE;
	public int SHOP_GEOFENCE_30; public int SHOP_GEOFENCE_365; public int SHOP_RETAIN_30; public int SHOP_RETAIN_365; public int SHOP_RETAIN_SUBSCRIPTION;
	public int MINIMAL_VERSION; public int AD_RATE_CAULY; public int SETTING_BLUETOOTH_DEFAULT; public int LAST_GPER_VERSION_CODE;
	/**
	 * None of these flags has an initializer, so all start false.
	 */
	public boolean IS_RESET; public boolean IS_APP_INFO; public boolean DAUM_MAP_ENABLE; public boolean LOCATION_MIN_ACCURACY_CUT; public boolean IS_SHOW_POI_INFO;
	/**
	 * Arrays and the list start empty rather than null, so readers can iterate them without a null
	 * check unless something later assigns null.
	 */
	public String[] FAKE_LOCATION_APP_INFO = new String[0]; public String[] BACKGROUND_RECOVER_MODE = new String[0]; public ArrayList<AppConfig> BEACON_UUID = new ArrayList<AppConfig>(); public int[] GEOFENCE_RADIUS = new int[0];
}
