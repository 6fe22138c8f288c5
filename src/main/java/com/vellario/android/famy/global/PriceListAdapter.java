/*
 * Shows each BillingInfo as a purchase history row with buy date, amount and payment text, reusing
 * recycled rows.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PriceListAdapter extends ArrayAdapter<BillingInfo> {

	Context context;
	ArrayList<BillingInfo> items;
	int layoutResource;
	int selectedPosition = -1;

	public PriceListAdapter(Context context, int layoutResource, ArrayList<BillingInfo> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null parent means the root's layout params from the XML are not applied.
			convertView = inflater.inflate(layoutResource, null);
		}

		TextView txtBuyDate = (TextView) convertView.findViewById(R.id.txt_buy_date);
		TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);

		txtBuyDate.setText(AppUtil.setDateToDisp(context, items.get(position).buyDate, 13));
		// Joining to an empty string passes text; setText with a bare int would treat the number
		// as a string resource id.
		txtAmount.setText("" + items.get(position).amount);
		// The price column shows the payment string.
		txtPrice.setText(items.get(position).payment);

		return convertView;
	}
}
