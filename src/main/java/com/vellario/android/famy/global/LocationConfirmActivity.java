/*
 * Answers a member's request for the user's location. On start, a worker thread fetches the asking
 * member by group and USN and fills the request text with that member's name, or with an empty
 * name when none is found. The send button, on another worker thread, takes the user's latest
 * location from the server, or builds one from the last location kept in the user's own info when
 * the server returns none, and sends it with ServerApi.responseLocation. A success toast closes
 * the screen, while a failure shows the server's message and leaves it open.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A member (GROUP_SN, USN; HomeActivity sends it as "Usn") asked where the user is: the user answers by sending the own last
 * location to that member, or closes the screen without answering.
 */
public class LocationConfirmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_confirm);
		final int groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		// The USN extra wins; when it is absent the "Usn" extra is read, and 0 is used if neither
		// is present.
		final int usn = getIntent().getIntExtra("USN", getIntent().getIntExtra("Usn", 0));
		new Thread(new Runnable() {
			public void run() {
				final MemberInfo member = ServerApi.getMemberInfo(LocationConfirmActivity.this, groupSn, usn);
				runOnUiThread(new Runnable() {
					public void run() {
						((TextView) findViewById(R.id.text_message)).setText(getString(R.string.LocationConfirm_request, member == null ? "" : member.Name));
					}
				});
			}
		}).start();
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						MemberInfo me = UserSession.getMyInfo(LocationConfirmActivity.this);
						LocationItem here = ServerApi.getMyLocation(LocationConfirmActivity.this, me.Usn);
						if (here == null)
							here = new LocationItem("LOCATION", 0, 1, me.LastLatitude, me.LastLongitude, me.LastAccuracy, "", me.LastLocationInDate, 0, me.LastLocationInDate, 0, "", me.Battery);
						final ApiResult result = ServerApi.responseLocation(LocationConfirmActivity.this, groupSn, me.Usn, me.Name, usn, me.Mode,
								here.latitude, here.longitude, here.accuracy, here.inDate, getString(R.string.LocationConfirm_sent, me.Name));
						runOnUiThread(new Runnable() {
							public void run() {
								AppUtil.setToastMessage(LocationConfirmActivity.this, result.IsOk ? getString(R.string.LocationConfirm_sent, "") : result.Message);
								if (result.IsOk)
									finish();
							}
						});
					}
				}).start();
			}
		});
	}
}
