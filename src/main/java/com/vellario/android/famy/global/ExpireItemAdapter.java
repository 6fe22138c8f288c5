/*
 * Binds each ServerRecord of the list to one row of the given layout, filling the name text with
 * its label and the date text with its timestamp formatted by AppUtil.setDateToDisp in style 3.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the expiry alert: item name (label) and its end date (timestamp). */
class ExpireItemAdapter extends ArrayAdapter<ServerRecord> {

	Context context;
	ArrayList<ServerRecord> items;
	int layoutResource;

	public ExpireItemAdapter(Context context, int layoutResource, ArrayList<ServerRecord> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a new row; a recycled row is reused as is, and both
		// texts are overwritten on every call, so no stale values stay.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layoutResource, null);
		((TextView) convertView.findViewById(R.id.txt_item_name)).setText(items.get(position).label);
		((TextView) convertView.findViewById(R.id.txt_valid_date)).setText(AppUtil.setDateToDisp(context, items.get(position).timestamp, 3));
		return convertView;
	}
}
