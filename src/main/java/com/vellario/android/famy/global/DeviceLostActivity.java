/*
 * Shows whether one member is in lost mode, read from the session's lost-device list, and offers
 * two server actions. The lost button flips the mode through ServerApi.setLostDevice. The siren
 * button, enabled only while the member is lost, calls setLostDeviceSiren. Both calls run on the
 * main thread, and the screen is redrawn from the session list after a toggle.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Lost-phone protection for a protected member's phone (USN, GROUP_SN): puts it in lost mode or
 * back, and sounds its siren while it is lost.
 */
public class DeviceLostActivity extends Activity {

	int usn;
	int groupSn;
	TextView statusText;
	Button lostButton;
	Button sirenButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_lost);

		usn = getIntent().getIntExtra("USN", 0);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);

		statusText = (TextView) findViewById(R.id.text_lost_status);
		lostButton = (Button) findViewById(R.id.btn_lost_mode);
		sirenButton = (Button) findViewById(R.id.btn_lost_siren);

		lostButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MemberInfo lost = lostInfo();
				// The last argument flips the current state: a member now lost (LostStatus > 0)
				// gets 0, and any other member, or one not in the list, gets 1.
				ApiResult result = ServerApi.setLostDevice(DeviceLostActivity.this, groupSn, UserSession.getUsn(DeviceLostActivity.this),
						UserSession.getName(DeviceLostActivity.this), usn, lost != null && lost.LostStatus > 0 ? 0 : 1);
				if (!result.IsOk)
					AppUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.Common_Error_1));
				// Redrawn even on failure, always from the session list.
				showStatus();
			}
		});
		sirenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApiResult result = ServerApi.setLostDeviceSiren(DeviceLostActivity.this, groupSn, UserSession.getUsn(DeviceLostActivity.this),
						UserSession.getName(DeviceLostActivity.this), usn);
				// Only a toast reports the outcome; nothing on screen changes.
				AppUtil.setToastMessage(DeviceLostActivity.this, getString(result.IsOk ? R.string.lost_siren_sent : R.string.Common_Error_1));
			}
		});
		showStatus();
	}

	/** This member's entry in the session's lost-device list (the protected phones). */
	MemberInfo lostInfo() {
		// Both group and member must match; the first such entry wins.
		for (MemberInfo m : UserSession.getDeviceLostInfo(this))
			if (m.GroupSn == groupSn && m.Usn == usn)
				return m;
		return null;
	}

	void showStatus() {
		MemberInfo lost = lostInfo();
		boolean isLost = lost != null && lost.LostStatus > 0;
		((TextView) findViewById(R.id.text_lost_name)).setText(lost == null ? "" : lost.Name);
		statusText.setText(isLost ? R.string.lost_mode_on : R.string.lost_mode_off);
		lostButton.setText(isLost ? R.string.lost_mode_stop : R.string.lost_mode_start);
		// The siren can be used only while the member is shown as lost.
		sirenButton.setEnabled(isLost);
	}
}
