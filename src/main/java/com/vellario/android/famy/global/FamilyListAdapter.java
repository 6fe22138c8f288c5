/*
 * Draws each MemberInfo as a row of the given layout whose text is the member's name, plus the
 * new-message count in parentheses when it is above zero, coloured with one fixed colour when
 * IsSelect is set and another otherwise.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The members of the group shown in the member row: name, new-message count, the selected one highlighted.
 */
public class FamilyListAdapter extends ArrayAdapter<MemberInfo> {

	int layoutResId;

	public FamilyListAdapter(Context context, int layoutResourceId, ArrayList<MemberInfo> items) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		MemberInfo member = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.text_name);
		// Example: Name "Mom" with NewMessage 3 shows "Mom (3)"; with NewMessage 0 or below it
		// shows only "Mom".
		name.setText(member.Name + (member.NewMessage > 0 ? " (" + member.NewMessage + ")" : ""));
		name.setTextColor(member.IsSelect ? Color.parseColor("#33bf98") : Color.parseColor("#787878"));
		return row;
	}
}
