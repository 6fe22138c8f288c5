package com.vellario.android.famy.global;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for inventory rows. It reads rows from the same list object it passes to ArrayAdapter,
 * so changes to that list show on the next bind.
 */
class MyItemAdapter extends ArrayAdapter<InventoryItem> {

	Context		context;
	ArrayList<InventoryItem> items;
	int		layoutResId;
	int		selectedIndex	   = -1;
	
	String[] subscriptionInfo = new String[2];

	public MyItemAdapter(Context context, int layoutResourceId, ArrayList<InventoryItem> items) {
		super(context, layoutResourceId, items);
		this.context		 = context;
		this.items		   = items;
		this.layoutResId = layoutResourceId;
	} // end MyItemAdapter constructor

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every label and button below sets its visibility and text on each
		// bind. Otherwise a reused row would keep the previous item's state.
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);
		} // end if

		TextView btnRebuy		   = (TextView) row.findViewById(R.id.btn_rebuy);
		TextView txtBuyDate		 = (TextView) row.findViewById(R.id.txt_buy_date);
		TextView textItemName	   = (TextView) row.findViewById(R.id.txt_item_name);
		TextView textGroupName	   = (TextView) row.findViewById(R.id.txt_group_name);
		TextView txtValidDate	   = (TextView) row.findViewById(R.id.txt_valid_date);
		TextView txtAutorebuy	   = (TextView) row.findViewById(R.id.txt_auto_rebuy);

		// 구매날짜
		txtBuyDate.setText(AppUtil.setDateToDisp(context, this.items.get(position).buyDate, 13));
		// 유효기간
		txtValidDate.setText(AppUtil.setDateToDisp(context, this.items.get(position).validDate, 13));
		// 인벤토리 명
		if (this.items.get(position).itemType.equals("PACKAGE"))
			textItemName.setText(context.getString(R.string.famy_string_0052) + this.items.get(position).itemName);
		else
			textItemName.setText(this.items.get(position).itemName);
		
		// The member lookup runs for every row, but its result is used only when groupUsn is positive.
		MemberInfo members = ServerApi.getMemberInfo(context, true, 0, this.items.get(position).groupUsn);
		// A positive groupUsn shows the looked-up member name, and the label is hidden if the lookup
		// returns null. Otherwise the label shows groupName.
		if (this.items.get(position).groupUsn > 0)
		{
			if (members != null)
			{
				textGroupName.setVisibility(View.VISIBLE);
				textGroupName.setText(members.Name);
			} // end if
			else
			{
				textGroupName.setVisibility(View.GONE);
				textGroupName.setText("");
			} // end else
		} // end if
		else
		{
			// A null or empty groupName hides the label. Clearing the text stops a recycled row from
			// keeping the old name.
			if (this.items.get(position).groupName == null || this.items.get(position).groupName.equals(""))
			{
				textGroupName.setVisibility(View.GONE);
				textGroupName.setText("");
			} // end if
			else
			{
				textGroupName.setVisibility(View.VISIBLE);
				textGroupName.setText(this.items.get(position).groupName);
			} // end else
		} // end else
		
		// This is only the first pass at the button's visibility. The blocks below can overwrite
		// it, and the last write wins.
		if (this.items.get(position).expire)
			btnRebuy.setVisibility(View.INVISIBLE);
		else
			btnRebuy.setVisibility(View.VISIBLE);
		
		// 자동 구입 설정
		if (this.items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_PACKAGE_ITEM
				|| this.items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_BLE_DEVICE
				|| this.items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_DEVICE
				|| this.items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
		{
			// The four kinds listed above always hide the rebuy button, whatever expire is.
			btnRebuy.setVisibility(View.INVISIBLE);
		} // end if
		else
		{
			// buyType must be non-null here. "PACKAGE_ALL" hides the auto-rebuy label and leaves the
			// button as set by the expire check.
			if (this.items.get(position).buyType.equals("PACKAGE_ALL"))
				txtAutorebuy.setVisibility(View.INVISIBLE);
			else
			{
				txtAutorebuy.setVisibility(View.VISIBLE);
				if (this.items.get(position).autoRebuy)
					txtAutorebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_31) + "<u>"));
				else
					txtAutorebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_32) + "<u>"));
				// For the other kinds this overrides the expire check, so the button shows even when expire
				// is true.
				btnRebuy.setVisibility(View.VISIBLE);
			} // end else
		} // end else
		
		
		// 원스토어 구독 상품이면 구독 취소 버튼 표시
		if (this.items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
			if("PLAY_STORE".equals("ONE_STORE")) {
				subscriptionInfo = ServerApi.getSubscriptionType(context, this.items.get(position).bsn);
				 if (subscriptionInfo[1].equals("C") && subscriptionInfo[0].equals("ONE_PURCHASE")) {
					//구독 취소 버튼 
					btnRebuy.setVisibility(View.VISIBLE);
					btnRebuy.setText("구독 취소");
				}
			}
		}
		
		
		
		txtAutorebuy.setClickable(true);
		// The listener is replaced on every bind, so it always acts on the current position. Taps
		// on the four excluded kinds open nothing.
		txtAutorebuy.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				if (items.get(position).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_PACKAGE_ITEM
						&& items.get(position).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_BLE_DEVICE
						&& items.get(position).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_GPER_DEVICE
						&& items.get(position).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
					PopupDialogs.displayPopupModifyItemRebuy(context, items.get(position));
			} // end onClick
		}); // end txtAutorebuy.setOnClickListener
		// This runs after all other visibility steps, so for these kinds the balance alone decides
		// the button. A balance equal to price shows it. For example, with price = 100, a balance of 100
		// shows the button and 99 hides it.
		if (items.get(position).goodsSn == 21
				|| items.get(position).goodsSn == 22
				|| items.get(position).goodsSn == 32
				|| items.get(position).goodsSn == 33)
		{
			if (UserSession.getBalance(context) < items.get(position).price)
				btnRebuy.setVisibility(View.INVISIBLE);
			else
				btnRebuy.setVisibility(View.VISIBLE);
		} // end if
		
		btnRebuy.setClickable(true);
		// Dispatch on goodsSn. Kinds in the empty branches do nothing on tap, and kinds not listed
		// are ignored. Every popup is opened with "ADD".
		btnRebuy.setOnClickListener(new View.OnClickListener() {
		    @Override
		        public void onClick(View v) {
		        //order item add
		    	if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM
		    			|| items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM
		    			|| items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM)
		    	{

		    	} // end if
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM)
		    		PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(context, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM 
		    			|| items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM
		    			|| items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_PACKAGE_ITEM)
		    	{

		    	} // end else if
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD)
					PopupDialogs.displayPopupBuyRemoveAdItem(context, ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD_30)
		    		PopupDialogs.displayPopupBuyRemoveAdItem(context, ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD", 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE)
		    		PopupDialogs.displayPopupBuyLocationSaveItem(context, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30)
		    		PopupDialogs.displayPopupBuyLocationSaveItem(context, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT)
		    		PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30)
					PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30)
					PopupDialogs.displayPopupBuyGperTicket(context, ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365)
					PopupDialogs.displayPopupBuyGperTicket(context, ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION
		    			&& "PLAY_STORE".equals("ONE_STORE")) {
		    		if (subscriptionInfo[0].equals("ONE_PURCHASE")) {
		    			PopupDialogs.displayPopupSubscriptionCancle(context, items.get(position).bsn , btnRebuy);
		    		} else {
		    			PopupDialogs.displayPopupBuyGperTicket(context, ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD" , 0, 0, 0);
		    		}
		    	}
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30)
		    		PopupDialogs.displayPopupBuyGeofenceItem(context, ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_365)
		    		PopupDialogs.displayPopupBuyGeofenceItem(context, ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30)
		    		PopupDialogs.displayPopupBuyGperRetain(context, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365)
		    		PopupDialogs.displayPopupBuyGperRetain(context, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
		    	else if (items.get(position).goodsSn == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION)
		    		PopupDialogs.displayPopupBuyGperTicket(context, ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0);
		        } // end onClick
		}); // end btnRebuy.setOnClickListener
		
		// The same row object is returned, whether it was recycled or freshly inflated.
		return row;
	} // end getView

} // end class MyItemAdapter
