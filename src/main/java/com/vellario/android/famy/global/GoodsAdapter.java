/*
 * Binds each GoodsItem to a row of the given layout, showing its item name and description and its
 * price formatted into the item_shop_64 string resource.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the shop's goods tab: name, description and price in hearts. */
class GoodsAdapter extends ArrayAdapter<GoodsItem> {

	Context context;
	ArrayList<GoodsItem> items;
	int layoutResource;

	public GoodsAdapter(Context context, int layoutResource, ArrayList<GoodsItem> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a new row; recycled rows are reused and all three texts
		// are rewritten each time, so no stale values remain.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layoutResource, null);
		((TextView) convertView.findViewById(R.id.txt_item_name)).setText(items.get(position).itemName);
		((TextView) convertView.findViewById(R.id.txt_desc)).setText(items.get(position).itemDesc);
		((TextView) convertView.findViewById(R.id.txt_price)).setText(context.getString(R.string.item_shop_64, items.get(position).price));
		return convertView;
	}
}
