package com.vellario.android.famy.global;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The type Location list adapter.
 */
class LocationListAdapter extends ArrayAdapter<LocationItem> {
	
	/**
	 * The Context.
	 */
	Context		context;
	/**
	 * The Items.
	 */
	ArrayList<LocationItem> items;
	/**
	 * The Layout res id.
	 */
	int		layoutResId;
	/**
	 * The Selected index.
	 */
	int 	 selectedIndex	   = -1;
	/**
	 * Colour strings for highlightColor, which starts as white.
	 */
	final String colorAlert = "#FFABAB";
	final String colorWhite = "#FFFFFF";
	final String colorGray = "#ABABAB";
	String highlightColor = colorWhite;

	/**
	 * Instantiates a new Location list adapter.
	 *
	 * @param context          the context
	 * @param layoutResourceId the layout resource id
	 * @param items            the items
	 */
	public LocationListAdapter(Context context, int layoutResourceId, ArrayList<LocationItem> items) {
		super(context, layoutResourceId, items);
		this.context	 = context;
		this.items		 = items;
		this.layoutResId = layoutResourceId;
	} // end LocationListAdapter constructor

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);
		} // end if
		
		LinearLayout btnLocation	   = (LinearLayout) row.findViewById(R.id.btn_location_list);
		ImageView btnPagePrev		   = (ImageView)    row.findViewById(R.id.btn_page_prev);
		ImageView btnPageNext		   = (ImageView)    row.findViewById(R.id.btn_page_next);
		LinearLayout txtLocationDate  = (LinearLayout) row.findViewById(R.id.location_date);
		TextView txtLocationInDate	 = (TextView) row.findViewById(R.id.location_in_date);
		TextView txtLocationOutDate   = (TextView) row.findViewById(R.id.location_out_date);
		TextView txtLocationNumber	= (TextView) row.findViewById(R.id.location_number);
		
		// 날짜
		txtLocationInDate.setText(AppUtil.setDateToDisp(context, items.get(position).inDate, 9));
		// inDate is the arrival time and outDate is the departure time, both shown with display format 9.
		txtLocationOutDate.setText(AppUtil.setDateToDisp(context, items.get(position).outDate, 9));
		txtLocationNumber.setText(""+items.get(position).idx);
		
		// 정보 표시방법
		if (position > 0 && Math.abs(items.get(position).outDate - items.get(position).inDate) < 900000L) {
			txtLocationOutDate.setVisibility(View.GONE);
		} else {
			txtLocationOutDate.setVisibility(View.VISIBLE);
		} // end else

		// 링크
		if (items.get(position).type.equals("PAGE_PREV"))
		{
			txtLocationNumber.setVisibility(View.GONE);
			txtLocationDate.setVisibility(View.GONE);
			btnPageNext.setVisibility(View.GONE);
			btnPagePrev.setVisibility(View.VISIBLE);
		} // end if
		else if (items.get(position).type.equals("PAGE_NEXT"))
		{
			txtLocationNumber.setVisibility(View.GONE);
			txtLocationDate.setVisibility(View.GONE);
			btnPagePrev.setVisibility(View.GONE);
			btnPageNext.setVisibility(View.VISIBLE);
		} // end else if
		else
		{
			txtLocationNumber.setVisibility(View.VISIBLE);
			btnPagePrev.setVisibility(View.GONE);
			btnPageNext.setVisibility(View.GONE);
			txtLocationDate.setVisibility(View.VISIBLE);
		} // end else
		
		// 선택한 로케이션 강조
		if (selectedIndex == position) {
			// A logDate above zero that differs from regDate by more than 15 minutes marks the location as
			// inaccurate. For example, regDate = 1000000 and logDate = 2000000 differ by 1000000, which is
			// over 900000. A logDate of zero or less never triggers this.
			if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 900000L) {
				highlightColor = colorAlert;
				txtLocationNumber.setBackgroundResource(R.drawable.ico_inaccurate_on);
				txtLocationNumber.setTextColor(Color.parseColor("#ffffff"));
				txtLocationInDate.setTextColor(Color.parseColor("#e9573e"));
				txtLocationOutDate.setTextColor(Color.parseColor("#e9573e"));
			} else {
				txtLocationNumber.setBackgroundResource(R.drawable.ico_route_on);
				txtLocationNumber.setTextColor(Color.parseColor("#ffffff"));
				txtLocationInDate.setTextColor(Color.parseColor("#33bf98"));
				txtLocationOutDate.setTextColor(Color.parseColor("#33bf98"));
			}
		}
		else 
		{
			// Same accuracy rule as for the selected row, using the "off" icon and muted colours.
			if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 900000L) {
				highlightColor = colorAlert;
				txtLocationNumber.setBackgroundResource(R.drawable.ico_inaccurate_off);
				txtLocationNumber.setTextColor(Color.parseColor("#787878"));
				txtLocationInDate.setTextColor(Color.parseColor("#dc998e"));
				txtLocationOutDate.setTextColor(Color.parseColor("#dc998e"));
			} else {
				txtLocationNumber.setBackgroundResource(R.drawable.ico_route_off);
				txtLocationNumber.setTextColor(Color.parseColor("#787878"));
				txtLocationInDate.setTextColor(Color.parseColor("#787878"));
				txtLocationOutDate.setTextColor(Color.parseColor("#787878"));
			} // end if
		} // end else

		btnLocation.setClickable(true);

		return row;
	} // end getView
	
} // end class LocationListAdapter
