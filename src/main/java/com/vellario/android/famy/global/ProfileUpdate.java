/*
 * Shows a member's name, phone and pin code, read from the cached group, and lets the pin code be
 * issued anew. The reissue runs on a worker thread; on success it refreshes the cached groups
 * before load() runs again on the UI thread, so the new pin code is what gets shown.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The profile of the member MainActivity's profile menu names (USN in GROUP_SN): name, phone and the pin code
 * the member is invited by, which can be issued anew.
 */
public class ProfileUpdate extends Activity {

	private int usn;
	private int groupSn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		usn = getIntent().getIntExtra("USN", 0);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		findViewById(R.id.btn_reissue_pincode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						final ApiResult result = ServerApi.setReissuePinCode(ProfileUpdate.this, usn);
						if (result.IsOk)
							ServerApi.setMyFamilyGroup(ProfileUpdate.this, null, null);
						runOnUiThread(new Runnable() {
							public void run() {
								if (!result.IsOk)
									AppUtil.setToastMessage(ProfileUpdate.this, result.Message);
								// Reloads on failure too, which leaves the old pin code shown.
								load();
							}
						});
					}
				}).start();
			}
		});
		load();
	}

	private void load() {
		MemberInfo member = new MemberInfo();
		FamilyGroup group = ServerApi.getGroupInfo(groupSn);
		// Scans the whole list; with no group or no matching USN the fields stay those of an empty
		// MemberInfo.
		for (int n = 0; group != null && n < group.memberList.size(); n++)
			if (group.memberList.get(n).Usn == usn)
				member = group.memberList.get(n);
		((TextView) findViewById(R.id.text_name)).setText(member.Name);
		((TextView) findViewById(R.id.text_phone)).setText(AppUtil.setPhoneNumber(member.Phone));
		((TextView) findViewById(R.id.text_pincode)).setText(member.PinCode);
	}
}
