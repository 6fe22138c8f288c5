/*
 * SQLite schema of the app's local store, built once in onCreate at version 1. getInstance keeps
 * one helper per application context, so all callers share one open database. The tables are
 * independent, with no foreign keys between them. Times are INTEGER columns, except
 * inquiry_member.date, which is TEXT.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: locations, location log, messages, unread counts, geofences and
 * inquiries. Column order matters: several INSERTs give values by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Static, so the helper lives as long as the process; getInstance is the only way to get it.
	 */
	private static DatabaseHelper instance;
	private final Context application;

	/** One helper per application. */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// A new helper is made only when none exists or the application context has changed;
		// otherwise every caller gets the same one.
		if (instance == null || instance.application != context.getApplicationContext())
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private DatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would leave existing tables
		// unchanged.
		super(context, "famy.db", null, 1);
		application = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// provider and speed come last and have defaults, so an INSERT that names its columns may
		// leave them out.
		db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, latitude REAL, longitude REAL,"
				+ " in_date INTEGER, out_date INTEGER, reg_date INTEGER, accuracy REAL, log_date INTEGER, poi_info TEXT, battery INTEGER,"
				+ " provider TEXT DEFAULT '', speed REAL DEFAULT 0)");
		db.execSQL("CREATE TABLE location_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, accuracy REAL, in_date INTEGER,"
				+ " out_date INTEGER, reg_date INTEGER, log_date INTEGER, provider TEXT, client_env TEXT)");
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, tusn INTEGER, type INTEGER,"
				+ " action INTEGER, status TEXT, attach_name TEXT, message TEXT, reg_date INTEGER, latitude REAL, longitude REAL)");
		// One row holds a count and last time for a group, member and message type.
		db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, msg_type INTEGER,"
				+ " count INTEGER, last_date INTEGER)");
		db.execSQL("CREATE TABLE geofence (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_sn INTEGER, usn INTEGER, policy_sn INTEGER, bsn INTEGER,"
				+ " type TEXT, step INTEGER, device_name TEXT, member_name TEXT, check_in INTEGER, check_out INTEGER, alert_volume INTEGER, end_date INTEGER)");
		db.execSQL("CREATE TABLE inquiry_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
