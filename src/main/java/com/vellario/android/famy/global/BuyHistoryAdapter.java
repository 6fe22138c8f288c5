/*
 * Binds each InventoryItem of a purchase history list to a row: buy date, item name, valid date,
 * the group or member line, the price text and the auto-rebuy flag. Rows are recycled through
 * convertView, so every bind sets each text and the group line's visibility again. For items with
 * a group number, the member name comes from ServerApi while the row is being bound.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class BuyHistoryAdapter extends ArrayAdapter<InventoryItem> {

	Context context;
	/**
	 * Same list given to the ArrayAdapter superclass, read by position in getView.
	 */
	ArrayList<InventoryItem> items;
	int layoutResource;
	int selectedPosition = -1;

	public BuyHistoryAdapter(Context context, int layoutResource, ArrayList<InventoryItem> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled row is offered; with a null parent the root's layout
		// params from the XML are not applied.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResource, null);
		}

		TextView txtBuyDate = (TextView) convertView.findViewById(R.id.txt_buy_date);
		TextView txtItemName = (TextView) convertView.findViewById(R.id.txt_item_name);
		TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
		TextView txtValidDate = (TextView) convertView.findViewById(R.id.txt_valid_date);
		TextView txtHeart = (TextView) convertView.findViewById(R.id.txt_heart);
		TextView txtRebuy = (TextView) convertView.findViewById(R.id.txt_rebuy);

		txtBuyDate.setText(AppUtil.setDateToDisp(context, items.get(position).buyDate, 13));
		txtItemName.setText(items.get(position).itemName);
		txtValidDate.setText(AppUtil.setDateToDisp(context, items.get(position).validDate, 13));

		// A positive groupUsn shows the member's name fetched through ServerApi. Zero or less
		// falls back to groupName. The line is hidden when the member isn't found or the name is
		// empty.
		if (items.get(position).groupUsn > 0) {

			// getView runs each time a row comes into view, so this lookup repeats on every bind
			// of such a row.
			MemberInfo member = ServerApi.getMemberInfo(context, true, 0, items.get(position).groupUsn);

			if (member != null) {

				txtGroupName.setVisibility(View.VISIBLE);
				txtGroupName.setText(member.Name);

			} else {
				// Text and visibility are both reset because a recycled row may still show an
				// earlier item's group.
				txtGroupName.setVisibility(View.GONE);
				txtGroupName.setText("");
			}

		} else {

			if (items.get(position).groupName != null && !items.get(position).groupName.equals("")) {

				txtGroupName.setVisibility(View.VISIBLE);
				txtGroupName.setText(items.get(position).groupName);

			} else {

				txtGroupName.setVisibility(View.GONE);
				txtGroupName.setText("");
			}
		}

		// item_shop_82 formats the price into localized text.
		txtHeart.setText(context.getString(R.string.item_shop_82, items.get(position).price));
		// The rebuy column shows N when autoRebuy is off, else Y.
		if (!items.get(position).autoRebuy) {

			txtRebuy.setText("N");
		} else {
			txtRebuy.setText("Y");
		}

		return convertView;
	}
}
