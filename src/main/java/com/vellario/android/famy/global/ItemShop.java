package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class ItemShop {
	// This state is static and shared by all popups. popupDialog holds only the most recent popup,
	// and that is the one the button handlers dismiss.
	static ProgressDialog progressDialog;
	static Dialog popupDialog;
	static inapp.billing.util.iab.helper.BillingHelper billingHelper;
	static String currentId;
	static Context appContext;
	private static com.android.billingclient.a.g billingClient;
	static IInAppBillingService billingService = null;
	static ServiceConnection billingConnection = null;
	static String lastMessage = "";
	//----------------------------------------------------------------------------------------------------------------------------------
	// Func : BUY PROTECT DEVICE LOST DIALOG
	//----------------------------------------------------------------------------------------------------------------------------------
	public static void displayPopupBuyProtectDeviceLostItemConfirm(final Context context, final String mode, final int inventorySn, int fgsn, int usn) {
		//----------------------------------------------------------------------------------------------------------------------------------
		// Buy_Protect...
		//----------------------------------------------------------------------------------------------------------------------------------
		int groupSn = fgsn;
		int userKey = usn;
		GoodsInfo shopItem = new GoodsInfo();
		ArrayList<GoodsInfo> myShop = ServerApi.getGoodsList(context, ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM, "SHOP");
		// When the server returns no goods, a freshly constructed GoodsInfo is used and its price
		// becomes the base price.
		if (myShop.size() > 0) shopItem = myShop.get(0);
		int device_lost_price = shopItem.price;
		int my_balance = SessionManager.getBalance(context);
		// This is only a warning and the popup still opens. The balance is checked again when Buy
		// is pressed.
		if (my_balance < device_lost_price) AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		if (mode.equals("ADD")) {
		}
		//----------------------------------------------------------------------------------------------------------------------------------
		// Start Buy_Protect...
		//----------------------------------------------------------------------------------------------------------------------------------
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_buy_protect_device_lost_confirm);
		// Touching outside does not close the popup, so only the Cancel and Buy paths dismiss it.
		popupDialog.setCanceledOnTouchOutside(false);
		TextView menuBuy = popupDialog.findViewById(R.id.menu_buy);
		TextView menuCancel = popupDialog.findViewById(R.id.menu_cancel);
		TextView txtTitle = popupDialog.findViewById(R.id.txt_title);
		TextView txtDesc = popupDialog.findViewById(R.id.txt_desc);
		TextView txtHeart = popupDialog.findViewById(R.id.txt_heart);
		TextView txtPrice = popupDialog.findViewById(R.id.txt_price);
		TextView txtValidDay = popupDialog.findViewById(R.id.txt_valid_day);
		CheckBox chkAutoRebuy = popupDialog.findViewById(R.id.check_auto_rebuy);
		String txtMyHeart =  context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, my_balance) + "</font></b>";
		txtHeart.setText(Html.fromHtml(txtMyHeart));
		final GoodsInfo selectedItem = shopItem;
		txtTitle.setText(selectedItem.name);
		final int selectedItemSn = inventorySn;
		final Spinner spinnerValidDay = popupDialog.findViewById(R.id.spinner_valid_day);
		final Spinner spinnerGroup = popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinnerMember = popupDialog.findViewById(R.id.spinner_member);
		if (selectedItem != null) {
			if (mode.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(selectedItem.description);
			} else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(selectedItem.description + " - " + context.getString(R.string.item_shop_73));
				// Outside ADD mode the group and member are locked to the preselection made from
				// fgsn and usn, so renewals keep their original target.
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}
			String txtPriceFmt =  context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, device_lost_price) + "</font></b>";
			txtPrice.setText(Html.fromHtml(txtPriceFmt));
			txtValidDay.setText(context.getString(R.string.item_shop_57));
			String txtAutoRebuy = "<u>" + context.getString(R.string.item_shop_54) + "<u>";
			chkAutoRebuy.setText(Html.fromHtml(txtAutoRebuy));
		}
		// Auto rebuy starts checked and is sent as "Y" or "N".
		chkAutoRebuy.setChecked(true);
		spinnerValidDay.setSelection(0);
		//----------------------------------------------------------------------------------------------------------------------------------
		// Group list.
		//----------------------------------------------------------------------------------------------------------------------------------
		int m = 0;
		String[] selfMemList = {};
		final ArrayList<FamilyGroup> familyGroup = ServerApi.getFamilyGroup(context);
		if (familyGroup.size() > 0) {
			selfMemList = new String[familyGroup.size()];
			for (int i = 0; i < familyGroup.size(); i++) {
				FamilyGroup g = familyGroup.get(i);
				selfMemList[m] = g.groupName;
				m++;
			}
			ArrayAdapter<String> selfMemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, selfMemList);
			selfMemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGroup.setAdapter(selfMemAdapter);
			// A positive group number preselects that group through getGroupIndex, otherwise the
			// first group is used. With no family groups, the group spinner gets no adapter at
			// all.
			if (groupSn > 0) {
				int gruopIndex = ServerApi.getGroupIndex(groupSn);
				spinnerGroup.setSelection(gruopIndex);
			} else {
				spinnerGroup.setSelection(0);
			}
		}
		// The popup is shown before the listeners are attached. The listeners below read the
		// current spinner state when they fire.
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();
		final int fPrice = device_lost_price;
		final String fItemName = selectedItem.name;
		//----------------------------------------------------------------------------------------------------------------------------------
		// CALC.
		//----------------------------------------------------------------------------------------------------------------------------------
		spinnerValidDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner position 0 stands for one day, and the total scales linearly. For
				// example, position 2 at a unit price of 100 shows 3 days and 300.
				int validDay = (position + 1);
				int selPrice = (validDay * fPrice);
				String txtPriceFmt =  context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, selPrice) + "</font></b>";
				txtPrice.setText(Html.fromHtml(txtPriceFmt));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//----------------------------------------------------------------------------------------------------------------------------------
		// DIALOG - SPINNER EVENT.
		//----------------------------------------------------------------------------------------------------------------------------------
		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int groupSn = ServerApi.getGroupSn(position);
				int mbr = 0;
				int selectedMember = 0;
				// The member list is rebuilt and the adapter replaced every time the group
				// changes, so a stale member list never carries over.
				String[] memberList = new String[familyGroup.get(position).members.size()];
				for (int i = 0; i < familyGroup.get(position).members.size(); i++) {
					memberList[mbr] = familyGroup.get(position).members.get(i).Name;
					// A userKey of 0 preselects the signed-in user. Otherwise the member with that
					// user number is preselected. Either way the group's own number must also
					// equal getGroupSn for this position.
					if (userKey == 0) {
						if (familyGroup.get(position).groupSn == groupSn && familyGroup.get(position).members.get(i).Usn == SessionManager.getUsn(context)) {
							selectedMember = mbr;
						}
					} else {
						if (familyGroup.get(position).groupSn == groupSn && userKey == familyGroup.get(position).members.get(i).Usn) {
							selectedMember = mbr;
						}
					}
					mbr++;
				}
				ArrayAdapter<String> memberAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberList);
				memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerMember.setAdapter(memberAdapter);
				// The selection is only set when the group has members, because an empty adapter
				// has no position 0.
				if (mbr > 0) spinnerMember.setSelection(selectedMember);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//----------------------------------------------------------------------------------------------------------------------------------
		// CANCEL.
		//----------------------------------------------------------------------------------------------------------------------------------
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		//----------------------------------------------------------------------------------------------------------------------------------
		// BUY.
		//----------------------------------------------------------------------------------------------------------------------------------
		menuBuy.setClickable(true);
		menuBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selValidDay = spinnerValidDay.getSelectedItemPosition();
				// Uses the same position-plus-one mapping as the price preview, so the charged
				// days match what was displayed.
				int selDay = (selValidDay + 1);
				int selInventorySn = selectedItemSn;
				int selGroupSn = spinnerGroup.getSelectedItemPosition();
				int selMemberKey = spinnerMember.getSelectedItemPosition();
				// The group spinner is filled from getFamilyGroup in list order, and its position
				// is handed to getGroupSn here. That order must not change between filling and
				// buying.
				int goodsGroupSn = ServerApi.getGroupSn(selGroupSn);
				// The member is looked up by its position in the member spinner of that group, not
				// by user number.
				MemberInfo memInfo = ServerApi.getGroupMemberInfo(context, goodsGroupSn, selMemberKey, true);
				int selUsn = memInfo.Usn;
				String selPurchaseType = mode;
				int itemPrice = fPrice;
				// Members whose app version code is below 108 are refused first, before the
				// platform, balance and member checks run.
				if (memInfo.VersionCode < 108) {
					AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
					failedDialog.setTitle(context.getString(R.string.Common_Alert));
					failedDialog.setMessage(context.getString(R.string.item_shop_148));
					failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
				} else {
					// Members on the "IOS" platform are refused even when the balance would cover
					// the purchase.
					if (memInfo.Platform.equals("IOS")) {
						AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
						failedDialog.setTitle(context.getString(R.string.Common_Alert));
						failedDialog.setMessage(context.getString(R.string.famy_string_0360));
						failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
					} else {
						// This is the same total the price preview shows: unit price times days.
						// If the balance is short, the user is offered a charge instead of a
						// purchase.
						if (SessionManager.getBalance(context) < (itemPrice * selDay)) {
							AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
							failedDialog.setTitle(context.getString(R.string.Common_Alert));
							failedDialog.setMessage(context.getString(R.string.item_shop_58));
							failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// The charge request asks for the full shortfall basis (price
									// times days), not the difference from the current balance.
									// The shop popup then closes.
									setHeartCharge(context, (itemPrice * selDay));
									popupDialog.dismiss();
								}
							}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
						} else {
							// A purchase is only sent for a positive user number. Zero or negative
							// means no usable member was resolved.
							if (selUsn <= 0) {
								AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
								failedDialog.setTitle(context.getString(R.string.Common_Alert));
								failedDialog.setMessage(context.getString(R.string.item_shop_101));
								failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
									}
								}).show();
							} else {
								String autoRebuy = "N";
								if (chkAutoRebuy.isChecked()) autoRebuy = "Y";
								ArrayList<MemberInfo> protecteDeviceLost = ServerApi.getDeviceLostInfo(context, "" + goodsGroupSn);
								MemberInfo protect = null;
								if (protecteDeviceLost != null) {
									// If the same user appears more than once, the last matching
									// entry wins. A null list is treated as no existing
									// protection.
									for (int i = 0; i < protecteDeviceLost.size(); i++) {
										protect = (protecteDeviceLost.get(i).Usn == selUsn) ? protecteDeviceLost.get(i) : protect;
									}
								}
								// An ADD for a member who already has protection becomes an EXTEND
								// of that existing purchase (its ItemBuySn), and it needs an extra
								// confirmation. Every other case sends the caller's mode and
								// inventory number straight away, without confirmation.
								if (mode.equals("ADD") && protect != null) {
									int buySn = protect.ItemBuySn;
									// The service message names both the signed-in buyer and the
									// target member.
									String serviceName =  context.getString(R.string.item_shop_162, SessionManager.getName(context), memInfo.Name);
									final PurchaseRequest sendData = new PurchaseRequest();
									sendData.context = context;
									sendData.purchaseType = "EXTEND";
									sendData.inventorySn = buySn;
									sendData.duration = selDay;
									sendData.autoRebuy = autoRebuy;
									sendData.goodsName = fItemName;
									sendData.groupSn = goodsGroupSn;
									sendData.usn = selUsn;
									sendData.message = serviceName;
									AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
									failedDialog.setTitle(context.getString(R.string.Common_Alert));
									failedDialog.setMessage(context.getString(R.string.item_shop_118));
									failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// The progress dialog is shown before the task starts
											// and can be cancelled by the user.
											progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, fItemName));
											progressDialog.setCancelable(true);
											new BuyProtectDeviceLostTask().execute(sendData);
										}
									}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
								} else {
									String serviceName =  context.getString(R.string.item_shop_162, SessionManager.getName(context), memInfo.Name);
									final PurchaseRequest sendData = new PurchaseRequest();
									sendData.context = context;
									sendData.purchaseType = selPurchaseType;
									sendData.inventorySn = selInventorySn;
									sendData.duration = selDay;
									sendData.autoRebuy = autoRebuy;
									sendData.goodsName = fItemName;
									sendData.groupSn = goodsGroupSn;
									sendData.usn = selUsn;
									sendData.message = serviceName;
									progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, fItemName));
									progressDialog.setCancelable(true);
									new BuyProtectDeviceLostTask().execute(sendData);
								}
							}
						}
					}
				}
			}
		});
	}
	//----------------------------------------------------------------------------------------------------------------------------------
	// Func : BUY REMOVE AD ITEM DIALOG
	//----------------------------------------------------------------------------------------------------------------------------------
	public static void displayPopupBuyRemoveAdItem(final Context context, int _it, String mode, final int inventorySn) {
		//----------------------------------------------------------------------------------------------------------------------------------
		// Buy_RemoveAd...
		//----------------------------------------------------------------------------------------------------------------------------------
		GoodsInfo shopItem = new GoodsInfo();
		int goodsSn = _it;
		ArrayList<GoodsInfo> myShop = ServerApi.getGoodsList(context, goodsSn, "SHOP");
		if (myShop.size() > 0) shopItem = myShop.get(0);
		int device_lost_price = shopItem.price;
		int my_balance = SessionManager.getBalance(context);
		if (my_balance < device_lost_price) AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		if (mode.equals("ADD")) {
		}
		//----------------------------------------------------------------------------------------------------------------------------------
		// Start Buy_RemoveAd...
		//----------------------------------------------------------------------------------------------------------------------------------
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_buy_remove_ad_item);
		popupDialog.setCanceledOnTouchOutside(false);
		TextView menuBuy = popupDialog.findViewById(R.id.menu_buy);
		TextView menuCancel = popupDialog.findViewById(R.id.menu_cancel);
		TextView txtTitle = popupDialog.findViewById(R.id.txt_title);
		TextView txtDesc = popupDialog.findViewById(R.id.txt_desc);
		TextView txtHeart = popupDialog.findViewById(R.id.txt_heart);
		TextView txtPrice = popupDialog.findViewById(R.id.txt_price);
		TextView txtValidDay = popupDialog.findViewById(R.id.txt_valid_day);
		txtTitle.setText(shopItem.name);
		String txtMyHeart =  context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, my_balance) + "</font></b>";
		txtHeart.setText(Html.fromHtml(txtMyHeart));
		final GoodsInfo selectedItem = shopItem;
		final int selectedItemSn = inventorySn;
		if (selectedItem != null) {
			if (mode.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(selectedItem.description);
			} else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(selectedItem.description + " - " + context.getString(R.string.item_shop_73));
			}
			String txtPriceFmt =  context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, device_lost_price) + "</font></b>";
			txtPrice.setText(Html.fromHtml(txtPriceFmt));
			// The validity comes from the item's validDays. There is no day selector for this
			// item.
			String txtValidDayFmt =  context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_65, selectedItem.validDays) + "</font></b>";
			txtValidDay.setText(Html.fromHtml(txtValidDayFmt));
		}
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();
		final int fPrice = device_lost_price;
		final String fItemName = shopItem.name;
		final String fItemKey = shopItem.itemCode;
		//----------------------------------------------------------------------------------------------------------------------------------
		// CANCEL.
		//----------------------------------------------------------------------------------------------------------------------------------
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		//----------------------------------------------------------------------------------------------------------------------------------
		// BUY.
		//----------------------------------------------------------------------------------------------------------------------------------
		menuBuy.setClickable(true);
		menuBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remove-ad item is always bought as a single unit, so the total equals the
				// unit price.
				int selValidDay = 0;
				int selDay = (selValidDay + 1);
				int selInventorySn = selectedItemSn;
				int goodsGroupSn = 0;
				int selUsn = 0;
				String selPurchaseType = mode;
				int itemPrice = fPrice;
				String itemName = fItemName;
				String itemKey = fItemKey;
				if (SessionManager.getBalance(context) < (itemPrice * selDay)) {
					AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
					failedDialog.setTitle(context.getString(R.string.Common_Alert));
					failedDialog.setMessage(context.getString(R.string.item_shop_58));
					failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							setHeartCharge(context, (itemPrice * selDay));
							popupDialog.dismiss();
						}
					}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
				} else {
					InventoryItem myInventory = null;
					// Existing inventory for this item code turns an ADD into an EXTEND of that
					// inventory, and it asks for confirmation first.
					myInventory = ServerApi.getInventoryInfo(context, itemKey, 0, 0);
					if (mode.equals("ADD") && myInventory != null) {
						selInventorySn = myInventory.inventorySn;
						final PurchaseRequest sendData = new PurchaseRequest();
						sendData.context = context;
						sendData.purchaseType = "EXTEND";
						sendData.goodsSn = goodsSn;
						sendData.inventorySn = selInventorySn;
						// Remove-ad purchases always use one unit and no auto rebuy. They are not
						// tied to a group or member, so both are sent as 0.
						sendData.duration = 1;
						sendData.autoRebuy = "N";
						sendData.goodsName = itemName;
						sendData.groupSn = goodsGroupSn;
						sendData.usn = selUsn;
						AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
						failedDialog.setTitle(context.getString(R.string.Common_Alert));
						failedDialog.setMessage(context.getString(R.string.famy_string_0184));
						failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
								progressDialog.setCancelable(true);
								new BuyRemoveAdTask().execute(sendData);
							}
						}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
					} else {
						final PurchaseRequest sendData = new PurchaseRequest();
						sendData.context = context;
						sendData.purchaseType = selPurchaseType;
						sendData.goodsSn = goodsSn;
						sendData.inventorySn = selInventorySn;
						sendData.duration = 1;
						sendData.autoRebuy = "N";
						sendData.goodsName = itemName;
						sendData.groupSn = goodsGroupSn;
						sendData.usn = selUsn;
						// A new purchase, or a non-ADD mode, starts the task at once without the
						// extra confirmation.
						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
						progressDialog.setCancelable(true);
						new BuyRemoveAdTask().execute(sendData);
					}
				}
			}
		});
	}
}
