/*
 * Reads a taxi number, rejects it when it is blank after trimming, and sends a group message built
 * from the user's name and the number to the group from the intent. Success toasts and closes the
 * screen; failure shows a generic error and keeps the screen open for another try.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Safe taxi (GROUP_SN, GROUP_NAME): tells the family group, as a group message, the number of the
 * taxi the user has just taken.
 */
public class SafeTaxiActivity extends Activity {

	int groupSn;
	String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_taxi);

		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		groupName = getIntent().getStringExtra("GROUP_NAME");
		((TextView) findViewById(R.id.text_taxi_group)).setText(groupName);

		findViewById(R.id.btn_taxi_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = ((EditText) findViewById(R.id.edit_taxi_number)).getText().toString().trim();
				if (number.length() == 0) {
					AppUtil.setToastMessage(SafeTaxiActivity.this, getString(R.string.safe_taxi_number));
					return;
				}
				String message = getString(R.string.safe_taxi_message, UserSession.getName(SafeTaxiActivity.this), number);
				// Sends message type 18001 with recipient USN 0, an empty string and an empty
				// attachment.
				ApiResult result = ServerApi.sendMessage(SafeTaxiActivity.this, 18001, groupSn, groupName, 0, "", message, new AttachmentInfo());
				if (result.IsOk) {
					AppUtil.setToastMessage(SafeTaxiActivity.this, getString(R.string.safe_taxi_sent));
					finish();
				} else {
					AppUtil.setToastMessage(SafeTaxiActivity.this, getString(R.string.Common_Error_1));
				}
			}
		});
	}
}
