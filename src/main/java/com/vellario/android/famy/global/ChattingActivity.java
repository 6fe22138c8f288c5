/*
 * Messages load on a worker thread through ServerApi.getChattingData, are reversed, and are handed
 * to show on the main thread. show then rebuilds the adapter and scrolls to the end. A
 * DISPLAY_MESSAGE broadcast for this group triggers the same load. send posts on a worker thread
 * and, if it succeeds, clears the input and reloads. Every exit goes through close, which always
 * returns RESULT_OK with the group, a member and an action.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Group (TYPE=GROUP) or 1:1 (TYPE=MEMBER) chat of a group. Returns RESULT_OK with GROUP_SN, USN and
 * ACTION: NONE on back, GET_FULL_LOCATION / SILENT_CALL from the member menu, MEMBER_CHATTING when
 * a member's bubble is chosen in the group chat.
 */
public class ChattingActivity extends Activity {

	private int groupSn;
	private int usn;
	private boolean isGroup;
	/**
	 * show replaces this list, so item clicks always index the rows that are on screen.
	 */
	private ArrayList<ChatMessage2> messages = new ArrayList<ChatMessage2>();

	// A message of this group, kept by the push service before it is shown, is listed as it arrives.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries toJson output; if it cannot be parsed, m is null and nothing
			// reloads.
			PushMessage m = ServerApi.getMessageInfo(context, intent.getStringExtra("message"));
			if (m != null && m.groupSn == groupSn)
				load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		usn = getIntent().getIntExtra("USN", 0);
		// Any TYPE other than "GROUP", including a missing one, opens a 1:1 chat.
		isGroup = "GROUP".equals(getIntent().getStringExtra("TYPE"));
		if (isGroup) {
			findViewById(R.id.menu_full_path).setVisibility(View.GONE);
			findViewById(R.id.menu_silent_call).setVisibility(View.GONE);
		}
		findViewById(R.id.menu_full_path).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(usn, "GET_FULL_LOCATION"); }
		});
		findViewById(R.id.menu_silent_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(usn, "SILENT_CALL"); }
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { send(); }
		});
		((ListView) findViewById(R.id.list_chatting)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatMessage2 m = messages.get(position);
				// In a group chat, only other members' bubbles (left-aligned) lead on, to a 1:1
				// chat with that bubble's sender.
				if (isGroup && m.msgAlign.equals("left"))
					close(m.targetUsn, "MEMBER_CHATTING");
			}
		});
		// Only senders holding the app's C2D_MESSAGE permission reach this receiver. It is
		// unregistered in onDestroy, so these two calls must stay paired.
		registerReceiver(messageReceiver, new IntentFilter(AppUtil.ACTION_DISPLAY_MESSAGE), getPackageName() + ".permission.C2D_MESSAGE", null);
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK (with action NONE), so the caller always gets the group and
		// member back.
		close(usn, "NONE");
	}

	private void close(int resultUsn, String action) {
		Intent data = new Intent();
		data.putExtra("GROUP_SN", groupSn);
		data.putExtra("USN", resultUsn);
		data.putExtra("ACTION", action);
		setResult(RESULT_OK, data);
		finish();
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				FamilyGroup group = ServerApi.getGroupInfo(ChattingActivity.this, groupSn);
				ArrayList<MemberInfo> members = group == null ? null : group.memberList;
				int me = UserSession.getUsn(ChattingActivity.this);
				// the group chat is read by its type (18001), a 1:1 chat as my rows with the member
				final ArrayList<ChatMessage2> list = isGroup
						? ServerApi.getChattingData(ChattingActivity.this, 18001, groupSn, me, 0, members, 0, "ALL")
						: ServerApi.getChattingData(ChattingActivity.this, 10001, groupSn, me, usn, members, 0, "ALL");
				// Reversed so that the row getChattingData returns first ends up last, at the
				// bottom where show scrolls to.
				Collections.reverse(list);
				// Views may only be touched on the main thread, hence the hand-off.
				runOnUiThread(new Runnable() {
					public void run() { show(list); }
				});
			}
		}).start();
	}

	private void show(ArrayList<ChatMessage2> list) {
		messages = list;
		ListView view = (ListView) findViewById(R.id.list_chatting);
		view.setAdapter(new ArrayAdapter<ChatMessage2>(this, R.layout.chatting_item, R.id.text_message, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ChatMessage2 m = getItem(position);
				TextView date = (TextView) row.findViewById(R.id.text_date);
				TextView text = (TextView) row.findViewById(R.id.text_message);
				// A null divDate hides the date divider on this row.
				date.setVisibility(m.divDate == null ? View.GONE : View.VISIBLE);
				date.setText(m.divDate);
				// Own messages (right-aligned) show only the text; others get the sender's name on
				// a line above it.
				text.setText(m.msgAlign.equals("right") ? m.message : m.name + "\n" + m.message);
				// textColor must be a color string Color.parseColor accepts, otherwise it throws
				// while drawing the row.
				text.setTextColor(Color.parseColor(m.textColor));
				text.setBackgroundResource(m.bgColor);
				((LinearLayout) row).setGravity(m.msgAlign.equals("right") ? Gravity.END : Gravity.START);
				return row;
			}
		});
		view.setSelection(list.size() - 1);
	}

	private void send() {
		final EditText edit = (EditText) findViewById(R.id.edit_message);
		final String message = edit.getText().toString();
		// Blank or whitespace-only input is not sent and stays in the box.
		if (message.trim().length() == 0)
			return;
		new Thread(new Runnable() {
			public void run() {
				FamilyGroup group = ServerApi.getGroupInfo(ChattingActivity.this, groupSn);
				// The group name is "" when group info is missing. The empty AttachmentInfo means
				// no files are sent.
				final ApiResult result = ServerApi.sendMessage(ChattingActivity.this, isGroup ? 18001 : 10001, groupSn,
						group == null ? "" : group.groupName, usn, "", message, new AttachmentInfo());
				runOnUiThread(new Runnable() {
					public void run() {
						// On failure the typed text stays for another try; the server's message is
						// toasted, and an empty one shows nothing.
						if (result.IsOk) {
							edit.setText("");
							load();
						} else {
							AppUtil.setToastMessage(ChattingActivity.this, result.Message);
						}
					}
				});
			}
		}).start();
	}
}
