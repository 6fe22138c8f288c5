/*
 * Manages the saved location records of one member, given by the USN and GROUP_SN extras.
 * loadSaves fetches all of the current user's records, keeps only those for this group and member,
 * and fills the saves list and the text adapter in the same order, so a tapped row's position
 * picks the matching record. Adding a record stores the last 24 hours with the typed memo and then
 * reloads. Tapping a row fetches the record and shows its data in a dialog whose delete button
 * removes it and reloads.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * A member's saved location records (USN, GROUP_SN): saves the last day of the member's
 * locations with a memo, lists the records, shows one and removes it.
 */
public class LocationSaveActivity extends Activity {

	int usn;
	int groupSn;
	/**
	 * Kept index-aligned with saveAdapter's rows; loadSaves clears and refills both together.
	 */
	final ArrayList<LocationSaveData> saves = new ArrayList<LocationSaveData>();
	ArrayAdapter<String> saveAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_save);

		usn = getIntent().getIntExtra("USN", 0);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);

		saveAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.list_location_save);
		list.setAdapter(saveAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSave(saves.get(position).saveSn);
			}
		});

		findViewById(R.id.btn_save_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText memo = (EditText) findViewById(R.id.edit_save_memo);
				long now = new Date().getTime();
				ApiResult result = ServerApi.setLocationSaveData(LocationSaveActivity.this, UserSession.getUsn(LocationSaveActivity.this),
						groupSn, usn, now - 24L * 3600000L, now, now, memo.getText().toString());
				if (!result.IsOk)
					AppUtil.setToastMessage(LocationSaveActivity.this, getString(R.string.Common_Error_1));
				// The memo is cleared and the list reloaded even when saving failed, after the
				// error toast.
				memo.setText("");
				loadSaves();
			}
		});
		loadSaves();
	}

	void loadSaves() {
		saves.clear();
		saveAdapter.clear();
		for (LocationSaveData save : ServerApi.getLocationSaveList(this, UserSession.getUsn(this))) {
			if (save.groupSn == groupSn && save.groupUsn == usn) {
				saves.add(save);
				saveAdapter.add(save.name + " " + AppUtil.setDateToDisp(this, save.fromDate, 3) + " ~ " + AppUtil.setDateToDisp(this, save.toDate, 3));
			}
		}
	}

	void showSave(final int saveSn) {
		LocationSaveData save = ServerApi.getLocationSaveData(this, UserSession.getUsn(this), saveSn);
		if (save == null) {
			AppUtil.setToastMessage(this, getString(R.string.Common_Error_1));
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle(save.name + " " + AppUtil.setDateToDisp(this, save.regDate, 3))
			.setMessage(save.data)
			.setPositiveButton(getString(R.string.Common_OK), null)
			.setNegativeButton(getString(R.string.label_delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!ServerApi.removeLocationSaveData(LocationSaveActivity.this, UserSession.getUsn(LocationSaveActivity.this), saveSn).IsOk)
						AppUtil.setToastMessage(LocationSaveActivity.this, getString(R.string.Common_Error_1));
					loadSaves();
				}
			})
			.show();
	}
}
