/*
 * Lists purchasable BillingInfo packages with amount, bonus, price and discount, and checks the
 * row whose position equals the static ShopActivity.selectedIndex. Tapping a row stores its
 * position there, asks ShopActivity.chargeDoAdapter to redraw, and opens a confirmation dialog
 * with the total amount and price. Confirming calls PopupDialogs.setHeartCharge, and either button
 * closes the dialog.
 */
package com.vellario.android.famy.global;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

class ShopItemAdapter extends ArrayAdapter<BillingInfo> {

	Context context;
	ArrayList<BillingInfo> items;
	int layoutResource;
	int selectedPosition = -1;

	public ShopItemAdapter(Context context, int layoutResource, ArrayList<BillingInfo> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResource, null);
		}

		final ImageView selectCheck = (ImageView) convertView.findViewById(R.id.menu_selected);
		final LinearLayout selectList = (LinearLayout) convertView.findViewById(R.id.select_list);
		TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
		TextView txtDiscountRate = (TextView) convertView.findViewById(R.id.txt_discount_rate);

		// Each bind sets the icon from the shared index, so a recycled row drops an old check
		// mark.
		if (ShopActivity.selectedIndex == position) {

			selectCheck.setImageResource(R.drawable.btn_select_check);
		} else {

			selectCheck.setImageResource(R.drawable.btn_select);
		}

		// With no bonus the amount is formatted alone; otherwise it reads base, a plus sign, then
		// the formatted bonus: amount 100 and bonus 10 give "100+" followed by 10 through
		// item_shop_82.
		if (items.get(position).bonusAmount == 0)
			txtAmount.setText(context.getString(R.string.item_shop_82, items.get(position).amount));
		else
			txtAmount.setText("" + items.get(position).amount + "+" + context.getString(R.string.item_shop_82, items.get(position).bonusAmount));

		final String storeName = "GOOGLE";

		DecimalFormat format = new DecimalFormat("###,###");
		// storeName is fixed to GOOGLE, so the won price shows only for country code kr, and the
		// store's priceText shows elsewhere. "###,###" groups thousands: 12000 gives "₩12,000".
		if (storeName.equals("NAVER"))
			txtPrice.setText("\u20A9"+format.format(items.get(position).listPrice));
		else if (UserSession.getCountryCode(context).equals("kr") &&
				storeName.equals("GOOGLE")) {
			txtPrice.setText("\u20A9"+format.format(items.get(position).listPrice));
		} else {

			txtPrice.setText(""+items.get(position).priceText);
		}

		// Appends a percent sign to the whole number: 15 gives "15%".
		txtDiscountRate.setText(""+items.get(position).discountRate+"%");

		// Reset to white on each bind, since a tapped row turns grey and its view may be recycled.
		selectList.setBackgroundColor(Color.parseColor("#ffffff"));
		selectList.setClickable(true);
		// The listener is replaced on every bind, so the captured position belongs to the item now
		// shown.
		selectList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout selectList = (LinearLayout) v;
				selectList.setBackgroundColor(Color.parseColor("#e1e1e1"));

				ShopActivity.selectedIndex = position;
				// Redrawing lets getView move the check icon to this row.
				ShopActivity.chargeDoAdapter.notifyDataSetChanged();

				int amount;
				DecimalFormat format = new DecimalFormat("###,###");
				String price;

				// The dialog shows the total: amount 100 and bonus 10 give 110.
				if (items.get(position).bonusAmount == 0) {
					amount = items.get(position).amount;
				} else {

					amount = items.get(position).amount + items.get(position).bonusAmount;
				}

				// Won price for country code kr, else the store's priceText, matching the row's
				// price text.
				if (UserSession.getCountryCode(context).equals("kr"))
					price = "\u20A9" + format.format(items.get(position).listPrice);
				else
					price = items.get(position).priceText;

				final Dialog dialog = new Dialog(context, R.style.FullDialog);
				dialog.setContentView(R.layout.popup_buy_heart);
				// Touches outside the dialog don't close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
				txtMessage.setText(context.getString(R.string.item_shop_70, amount, price));

				TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
				menuCancel.setClickable(true);
				menuCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						dialog.dismiss();
					}
				});

				TextView menuBuy = (TextView) dialog.findViewById(R.id.menu_buy);
				menuBuy.setClickable(true);
				menuBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Passes the base amount only, without bonusAmount.
						PopupDialogs.setHeartCharge(context, items.get(position).amount);
						dialog.dismiss();
					}
				});
			}
		});

		return convertView;
	}
}
