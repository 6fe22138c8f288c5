/*
 * Shows one family group, whose serial arrives in the GROUP_SN extra, and lets the user rename it,
 * invite a member by the typed pin code or leave it. Each onResume calls load, which on a worker
 * thread refreshes the user's groups through ServerApi.setMyFamilyGroup and reads this group, then
 * on the UI thread stores it in the group field and redraws the name and the member list. The
 * buttons do nothing while group is still null, so they act only after a load has finished. Invite
 * and leave go through run, which shows the server's message and then either reloads or closes.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * One family group (GROUP_SN): its name and members; the user renames it, invites a member by pin
 * code or leaves it.
 */
public class FamilyActivity extends Activity {

	private int groupSn;
	private FamilyGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		// Defaults to 0 when the extra is missing, and load then asks the server for group 0.
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		findViewById(R.id.btn_family_name).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (group == null)
					return;
				PopupDialogs.displayPopupModifyFamilyName(FamilyActivity.this, groupSn, group.groupName);
				// The listener is set on the dialog just shown, so the name is reloaded whenever
				// the rename popup closes, whether or not the rename went through.
				PopupDialogs.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) { load(); }
				});
			}
		});
		findViewById(R.id.btn_add_member).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed first, so a pin of spaces alone counts as empty and sends nothing.
				final String pin = ((EditText) findViewById(R.id.edit_pincode)).getText().toString().trim();
				if (group == null || pin.length() == 0)
					return;
				run(new Job() {
					public ApiResult call() {
						return ServerApi.requestFamilyAdd(FamilyActivity.this, pin, groupSn, group.groupName, UserSession.getUsn(FamilyActivity.this), UserSession.getName(FamilyActivity.this), "N");
					}
				}, false);
			}
		});
		findViewById(R.id.btn_family_out).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (group == null)
					return;
				run(new Job() {
					public ApiResult call() {
						MemberInfo me = UserSession.getMyInfo(FamilyActivity.this);
						return ServerApi.requestFamilyOut(FamilyActivity.this, groupSn, group.groupName, me.Usn, me.Name, "Y", me.UserID);
					}
				}, true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	interface Job { ApiResult call(); }

	/** Runs a server call off the UI thread; shows its message and reloads, or closes on success when asked. */
	private void run(final Job job, final boolean finishOnSuccess) {
		new Thread(new Runnable() {
			public void run() {
				final ApiResult result = job.call();
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.Message != null && result.Message.length() > 0)
							AppUtil.setToastMessage(FamilyActivity.this, result.Message);
						// Only leaving passes true, so a successful leave closes the screen; an
						// invite, or any failed call, reloads so the member list shows the
						// server's current state.
						if (result.IsOk && finishOnSuccess)
							finish();
						else
							load();
					}
				});
			}
		}).start();
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				ServerApi.setMyFamilyGroup(FamilyActivity.this, null, null);
				final FamilyGroup g = ServerApi.getGroupInfo(FamilyActivity.this, groupSn);
				runOnUiThread(new Runnable() {
					public void run() {
						group = g;
						ArrayList<String> names = new ArrayList<String>();
						if (g != null)
							for (MemberInfo m : g.memberList)
								names.add(m.Status.equals("C") ? m.Name : getString(R.string.Family_invited, m.Name));
						((TextView) findViewById(R.id.text_family_name)).setText(g == null ? "" : g.groupName);
						((ListView) findViewById(R.id.list_member)).setAdapter(new ArrayAdapter<String>(FamilyActivity.this, android.R.layout.simple_list_item_1, names));
					}
				});
			}
		}).start();
	}
}
