/*
 * Lists the user's family groups followed by pending invitations (status "R"), reloading from the
 * server on every resume. load() fetches both lists on a worker thread and swaps groups and the
 * list adapter together on the UI thread, so a tapped position always indexes the list it was
 * drawn from. Tapping an invitation accepts it and a long press declines it; both go through
 * answer(), which reloads afterwards. Tapping a group opens a map screen through goMap().
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.ArrayList;

/**
 * The user's family groups and the invitations waiting for an answer. A group opens the map screen
 * for it; an invitation is answered by accept (long press declines). ACTION=APPLICATION_EXIT ends the app.
 */
public class MyFamyActivity extends Activity {

	private ArrayList<FamilyGroup> groups = new ArrayList<FamilyGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exit intent ends the task before any layout is set, and onResume then skips loading
		// because the activity is finishing.
		if (exit(getIntent()))
			return;
		setContentView(R.layout.activity_my_famy);
		ListView list = (ListView) findViewById(R.id.list_group);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FamilyGroup group = groups.get(position);
				if (group.status.equals("R"))
					answer(group, true);
				else
					goMap(group.groupSn);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (groups.get(position).status.equals("R"))
					answer(groups.get(position), false);
				return true;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles an exit request sent to the instance that is already running.
		exit(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing())
			load();
	}

	private boolean exit(Intent intent) {
		if ("APPLICATION_EXIT".equals(intent.getStringExtra("ACTION"))) {
			// Finishes this activity and every one below it in the task.
			finishAffinity();
			return true;
		}
		return false;
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
				// Groups come first and invitations after them, so invitation rows always sit at
				// the end of the list.
				final ArrayList<FamilyGroup> all = new ArrayList<FamilyGroup>(ServerApi.getFamilyGroup(MyFamyActivity.this));
				if (ServerApi.getRequestFamilyGroup(MyFamyActivity.this) != null)
					all.addAll(ServerApi.getRequestFamilyGroup(MyFamyActivity.this));
				runOnUiThread(new Runnable() {
					public void run() {
						groups = all;
						ArrayList<String> names = new ArrayList<String>();
						// Invitations use the request string with the group and master names;
						// groups show their member count, so a group "Home" with 3 members reads
						// "Home (3)".
						for (FamilyGroup g : all)
							names.add(g.status.equals("R") ? getString(R.string.MyFamy_request, g.groupName, g.masterName) : g.groupName + " (" + g.memberList.size() + ")");
						((ListView) findViewById(R.id.list_group)).setAdapter(new ArrayAdapter<String>(MyFamyActivity.this, android.R.layout.simple_list_item_1, names));
					}
				});
			}
		}).start();
	}

	private void answer(final FamilyGroup group, final boolean accept) {
		new Thread(new Runnable() {
			public void run() {
				// Accept sends the user's USN, name, the current time and the inviter; decline
				// sends role "MEMBER" and "N" for both flags.
				final ApiResult result = accept
						? ServerApi.responseFamilyAccept(MyFamyActivity.this, group.groupSn, UserSession.getUsn(MyFamyActivity.this), UserSession.getName(MyFamyActivity.this), System.currentTimeMillis(), group.inviteUsn)
						: ServerApi.responseFamilyAcceptAuto(MyFamyActivity.this, "MEMBER", group.groupSn, group.inviteUsn, UserSession.getUsn(MyFamyActivity.this), UserSession.getName(MyFamyActivity.this), "N", "N");
				runOnUiThread(new Runnable() {
					public void run() {
						if (!result.IsOk)
							AppUtil.setToastMessage(MyFamyActivity.this, result.Message);
						// Reloads even on failure, so an answered invitation drops out of the list
						// and a failed one stays.
						load();
					}
				});
			}
		}).start();
	}

	/** Back to the map screen it came from (HomeActivity sends FROM=true) for the chosen group. */
	private void goMap(int groupSn) {
		// FROM true targets HomeActivity, otherwise MainActivity; CLEAR_TOP with SINGLE_TOP reuses
		// a running instance and closes the screens above it instead of stacking a new one.
		Intent intent = new Intent().setClassName(this, getPackageName() + (getIntent().getBooleanExtra("FROM", false) ? ".HomeActivity" : ".MainActivity"));
		intent.putExtra("GROUP_SN", groupSn);
		// Passes IS_GPER through unchanged.
		intent.putExtra("IS_GPER", getIntent().getBooleanExtra("IS_GPER", false));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
