/*
 * Fetches up to 100 location notifications for one member on a worker thread and shows each as its
 * date above its message, with an empty-state text when none come back.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.ArrayList;

/**
 * The location notifications kept for one member (GROUP_SN, USN); TYPE=ALL lists every status,
 * another TYPE only the notifications of that status (C, N, X, R).
 */
public class NotifyMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_message);
		final int groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		final int usn = getIntent().getIntExtra("USN", 0);
		String type = getIntent().getStringExtra("TYPE");
		// A missing TYPE or ALL becomes an empty status filter, so notifications of every status
		// are fetched.
		final String status = type == null || type.equals("ALL") ? "" : type;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<FamilyMember> rows = ServerApi.getNotifyLocation(NotifyMessageActivity.this, groupSn, usn, status, 100);
				final ArrayList<String> lines = new ArrayList<String>();
				// Each row is the date in format 3 of setDateToDisp on the first line and the
				// message on the second.
				for (FamilyMember m : rows)
					lines.add(AppUtil.setDateToDisp(NotifyMessageActivity.this, m.regDate, 3) + "\n" + m.message);
				runOnUiThread(new Runnable() {
					public void run() {
						((ListView) findViewById(R.id.list_notify)).setAdapter(new ArrayAdapter<String>(NotifyMessageActivity.this, android.R.layout.simple_list_item_1, lines));
						((android.widget.TextView) findViewById(R.id.text_empty)).setText(lines.isEmpty() ? getString(R.string.NotifyMessage_empty) : "");
					}
				});
			}
		}).start();
	}
}
