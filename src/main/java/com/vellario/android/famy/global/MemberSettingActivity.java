/*
 * Loads one member's settings from the server on a background thread and shows them. Every change
 * goes through run(), which makes one ServerApi call off the UI thread and then calls load()
 * again, so the screen always shows what the server now holds. member stays null until the first
 * load ends, and both popups and all three changes are ignored until then. The two popups reload
 * when they are dismissed, through reloadOnDismiss().
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The settings of one member (USN, GROUP_SN): location interval and password through their popups,
 * location reporting on/off, protection mode (mode 2) on/off and the SOS phone number.
 */
public class MemberSettingActivity extends Activity {

	private int groupSn;
	private int usn;
	/**
	 * Set only on the UI thread by load(); null before the first load ends or when the member is
	 * not found.
	 */
	private MemberInfo member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_setting);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		usn = getIntent().getIntExtra("USN", 0);
		findViewById(R.id.btn_location_interval).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (member == null)
					return;
				PopupDialogs.displayPopupLocationInterval(MemberSettingActivity.this, member);
				// Must follow the display call: reloadOnDismiss() hooks the shared
				// PopupDialogs.popupDialog, so it attaches to the popup just shown.
				reloadOnDismiss();
			}
		});
		findViewById(R.id.btn_password).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (member == null)
					return;
				PopupDialogs.displayPopupPassword(MemberSettingActivity.this, member);
				reloadOnDismiss();
			}
		});
		findViewById(R.id.check_location_enable).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				run(new Job() {
					public ApiResult call() { return ServerApi.setLocationEnable(MemberSettingActivity.this, usn, ((CheckBox) v).isChecked()); }
				});
			}
		});
		findViewById(R.id.check_location_mode).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				run(new Job() {
					// Checked sends mode 2 and unchecked sends 0; the checkbox has already toggled
					// when the click arrives, so isChecked() gives the new state.
					public ApiResult call() { return ServerApi.setLocationMode(MemberSettingActivity.this, usn, member.Name, groupSn, ((CheckBox) v).isChecked() ? 2 : 0); }
				});
			}
		});
		findViewById(R.id.btn_sos_phone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read on the UI thread before the worker starts, because the worker thread must
				// not touch views.
				final String phone = ((EditText) findViewById(R.id.edit_sos_phone)).getText().toString();
				run(new Job() {
					public ApiResult call() { return ServerApi.setSOSPhoneNumber(MemberSettingActivity.this, usn, phone); }
				});
			}
		});
		load();
	}

	/**
	 * One server call that run() makes off the UI thread.
	 */
	interface Job { ApiResult call(); }

	private void reloadOnDismiss() {
		PopupDialogs.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) { load(); }
		});
	}

	private void run(final Job job) {
		if (member == null)
			return;
		new Thread(new Runnable() {
			public void run() {
				final ApiResult result = job.call();
				runOnUiThread(new Runnable() {
					public void run() {
						// A failed call only toasts its message; the reload that follows resets
						// the checkboxes to the server's state, which undoes the user's toggle.
						if (!result.IsOk)
							AppUtil.setToastMessage(MemberSettingActivity.this, result.Message);
						load();
					}
				});
			}
		}).start();
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				// Refreshes the cached family groups first, so the lookup that follows reads
				// current values.
				ServerApi.setMyFamilyGroup(MemberSettingActivity.this, null, null);
				final MemberInfo m = ServerApi.getMemberInfo(MemberSettingActivity.this, false, groupSn, usn);
				// the group list does not carry location_enable; the member's own record does
				final MemberInfo fresh = ServerApi.getMemberInfo(MemberSettingActivity.this, groupSn, usn);
				runOnUiThread(new Runnable() {
					public void run() {
						// Assigned even when null, so a member that can no longer be found blocks
						// further changes.
						member = m;
						if (m == null)
							return;
						((TextView) findViewById(R.id.text_name)).setText(m.Name);
						((TextView) findViewById(R.id.text_location_interval)).setText(getString(R.string.MemberSetting_interval, m.LocationInterval));
						((CheckBox) findViewById(R.id.check_location_mode)).setChecked(m.Mode == 2);
						((CheckBox) findViewById(R.id.check_location_enable)).setChecked(fresh != null && fresh.LocationEnable);
					}
				});
			}
		}).start();
	}
}
