package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The user's own profile (USN; GROUP_SN is the group shown behind it): name, phone and the pin code others invite
 * the user by, which the user can have issued anew.
 */
public class ProfileUpdate extends Activity {

	private int usn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		usn = getIntent().getIntExtra("USN", 0);
		findViewById(R.id.btn_reissue_pincode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						final ApiResult result = ServerApi.setReissuePinCode(ProfileUpdate.this, usn);
						if (result.IsOk)
							UserSession.RefreshSession(ProfileUpdate.this, "UPDATE");
						runOnUiThread(new Runnable() {
							public void run() {
								if (!result.IsOk)
									AppUtil.setToastMessage(ProfileUpdate.this, result.Message);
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
		MemberInfo me = UserSession.getMyInfo(this);
		((TextView) findViewById(R.id.text_name)).setText(me.Name);
		((TextView) findViewById(R.id.text_phone)).setText(AppUtil.setPhoneNumber(me.Phone));
		((TextView) findViewById(R.id.text_pincode)).setText(me.PinCode);
	}
}
