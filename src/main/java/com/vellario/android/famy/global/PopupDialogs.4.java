package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.play.store.helper.BillingHelper;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public final class PopupDialogs {

	static Context					appContext;
	static Dialog					popupDialog;
	static ProgressDialog			progressDialog;

	static IInAppBillingService		billingService = null;
	static ServiceConnection		billingConnection = null;
	static SharedPreferences	prefs;
	static BillingHelper	billingHelper;
 	private static Purchase 	billingClient;
 	static String currentId;
 
 	// Purchase tokens of subscriptions already owned when Buy was pressed. Tokens are appended on
 	// every attempt, and the consume callbacks skip any token found here.
 	static ArrayList<String>pendingItems = new ArrayList<>();
	 // Holds the SKU chosen for the subscription purchase. The consume callbacks read it later as
	 // the product id.
	 static String lastMessage = "";
 	// Holds the store price text of the provision subscription, set by querySkuDetailsAsync and
 	// sent as priceText. It stays "" until that response arrives.
 	static String lastError = "";
	static int pendingCount = 0;
 
	// Shows the buy popup for a GPER ticket or subscription. type selects the goods, kind "ADD"
	// means a new purchase and anything else a rebuy, groupsn and usn preselect the spinners, and
	// usn 0 preselects the current user.
	public static void displayPopupBuyGperTicket(final Context context, final int type, String kind, final int itemsn, final int groupsn, final int usn) {

		GoodsItem item = new GoodsItem();

		ArrayList<GoodsItem> goodsItemList = com.vellario.android.famy.global.ServerApi.getGoodsList(context,type,"SHOP");

		// The bind completes asynchronously, so billingService is null until onServiceConnected
		// runs. If Buy is pressed earlier, getPurchases throws, the catch below logs it and
		// lastMessage keeps its previous value.
		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) { billingService = null; }
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service); }
			};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, billingConnection,   Context.BIND_AUTO_CREATE);
		prefs = context.getSharedPreferences("mypref", 0);

		// Only the first goods item of the list is used. On an empty list the default GoodsItem is
		// kept.
		if (goodsItemList.size() > 0)
			item = goodsItemList.get((0));

		// This only warns; the popup is still shown. Subscriptions are exempt because they are not
		// paid from the balance.
		if(com.vellario.android.famy.global.UserSession.getBalance(context) < item.price && type != ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION && type != ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
			AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));

		if (kind.equals("ADD")) {

		}

		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_buy_gper_ticket);
		popupDialog.setCanceledOnTouchOutside(false);

		LinearLayout layoutRebuy = (LinearLayout)popupDialog.findViewById(R.id.layout_auto_rebuy);
		TextView btnBuy = (TextView)popupDialog.findViewById(R.id.menu_buy);
		TextView btnCancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
		TextView txtTitle = (TextView)popupDialog.findViewById(R.id.txt_title);
		TextView txtDesc = (TextView)popupDialog.findViewById(R.id.txt_desc);
		TextView txtHeart = (TextView)popupDialog.findViewById(R.id.txt_heart);
		TextView txtPrice = (TextView)popupDialog.findViewById(R.id.txt_price);
		final CheckBox checkRebuy = (CheckBox)popupDialog.findViewById(R.id.check_auto_rebuy);

		txtHeart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, com.vellario.android.famy.global.UserSession.getBalance(context)) + "</font></b>"));

		txtTitle.setText(item.name);

		final LinearLayout layout_subscription = (LinearLayout)popupDialog.findViewById(R.id.layout_subscription);
		final Spinner spinnerGroup = (Spinner)popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinnerMember = (Spinner)popupDialog.findViewById(R.id.spinner_member);

		if (item != null) {

			if (!kind.equals("ADD")) {
				btnBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(item.description +" - " +context.getString(R.string.item_shop_73));
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			} else {
				btnBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(item.description);
			}

			txtPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));
			checkRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));


		}

		// Auto rebuy is on by default.
		checkRebuy.setChecked(true);

		ArrayList<FamilyGroup> familyGroups = com.vellario.android.famy.global.ServerApi.cloneFamilyGroup(context);
		final ArrayList<FamilyGroup> spinnerGroups = new ArrayList<FamilyGroup>();

		String groupSpiner[];

		// An empty group list leaves spinnerGroup without an adapter.
		if (familyGroups.size() > 0) {

			// only groups that have at least one GPER member are offered
			int cntGroup = 0;
			for (int i = 0; i < familyGroups.size(); i++) {
				int cntGper = 0;
				for (int j = 0; j < familyGroups.get(i).members.size(); j++) {
					if (familyGroups.get(i).members.get(j).Type.equals("GPER")) {
						cntGper++;
					}
				}
				if(cntGper>0){
					spinnerGroups.add(familyGroups.get(i));
					cntGroup++;
				}
			}
			// Returns before popupDialog.show(), so the OK button dismisses a dialog that was
			// never shown.
			if(cntGroup==0){
				new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.Common_Alert))
						.setMessage(context.getString(R.string.famy_string_0408))
						.setPositiveButton(context.getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										popupDialog.dismiss();
									}
								}).show();
				return;
			}

			int spinnerSelected = 0;
			groupSpiner = new String[spinnerGroups.size()];

			for (int i = 0; i < spinnerGroups.size(); i++) {
				groupSpiner[i] = spinnerGroups.get(i).groupName;

				// keep only the GPER members of the group
				ArrayList groupMembers = new ArrayList<>();

				for (int j = 0; j < spinnerGroups.get(i).members.size(); j++) {
					if (spinnerGroups.get(i).members.get(j).Type.equals("GPER")) {
						groupMembers.add(spinnerGroups.get(i).members.get(j));
					}
				}

				// Defaults to the first group when groupsn matches none.
				if (groupsn == spinnerGroups.get(i).groupSn) {
					spinnerSelected = i;
				}

				spinnerGroups.get(i).members = groupMembers;
			}

			ArrayAdapter<String> adapGroupSp = new ArrayAdapter<String>(
					context, android.R.layout.simple_spinner_item,
					groupSpiner);
			adapGroupSp
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerGroup.setAdapter(adapGroupSp);
			// setSelection makes onItemSelected fire, which fills the member spinner. That spinner
			// has no items until then.
			spinnerGroup.setSelection(spinnerSelected);
		}

		// Subscriptions hide the balance, the rebuy option and the price, and show the
		// subscription layout instead.
		if(type == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION || type == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION){
			txtHeart.setVisibility(View.GONE);
			layoutRebuy.setVisibility(View.GONE);
			txtPrice.setVisibility(View.GONE);
			layout_subscription.setVisibility(View.VISIBLE);
		} else {
			layout_subscription.setVisibility(View.GONE);
		}

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		final int dialogType = type;

		final GoodsItem _item2 = item;
		final String _type = kind;
		final int usnX = usn;
		final int itemsnX = itemsn;

		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {

				final int groupsnX = spinnerGroups.get(position).groupSn;

				String[] spinnerBleMan =new String[spinnerGroups.get(position).members.size()];

				int spinnerSelected = 0;

				// preselect the given member, or the current user when none was given
				for (int j = 0; j < spinnerGroups.get(position).members.size(); j++) {
					spinnerBleMan[j]= spinnerGroups.get(position).members.get(j).Name;
					if(usnX==0){
						if(spinnerGroups.get(position).groupSn == groupsnX && spinnerGroups.get(position).members.get(j).Usn == com.vellario.android.famy.global.UserSession.getUsn(context)) {
							spinnerSelected = j;
						}
					}else{
						if(spinnerGroups.get(position).groupSn == groupsnX && spinnerGroups.get(position).members.get(j).Usn == usnX){
							spinnerSelected = j;
						}
					}
				}

				ArrayAdapter<String>adapterBleMan= new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						spinnerBleMan);
				adapterBleMan
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinnerMember.setAdapter(adapterBleMan);
				spinnerMember.setSelection(spinnerSelected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}

		});

		btnBuy.setClickable(true);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final int type = dialogType;
				final int price = _item2.price;
				final String title = _item2.name;

				// The selection is matched by display name against a fresh getFamilyGroup list.
				// With duplicate names the last match supplies BleSn, and the break leaves only
				// the inner loop.
				final String manS = spinnerMember.getSelectedItem().toString();
 				final String groupS = spinnerGroup.getSelectedItem().toString();

				ArrayList<FamilyGroup> familyGroupList = com.vellario.android.famy.global.ServerApi.getFamilyGroup(context);
				int BleSn = 0;
				boolean bFlag = false;

				// find the selected member's device and check whether its provision was cancelled
				for (int i = 0; i < familyGroupList.size(); i++) {

					if(familyGroupList.get(i).groupName.equals(groupS)){

						for(int j = 0; j < familyGroupList.get(i).members.size(); j++){
							if(manS.equals(familyGroupList.get(i).members.get(j).Name)){
								BleSn = familyGroupList.get(i).members.get(j).BleSn;
							}

							// Any of these provision statuses blocks the purchase with an alert
							// and leaves the popup open.
							if(manS.equals(familyGroupList.get(i).members.get(j).Name)&&
									(familyGroupList.get(i).members.get(j).ProvisionStatus.equals("CANCEL")
											|| familyGroupList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")
											|| familyGroupList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT"))){
								bFlag = true;
								break;
							}

						}
					}
				}
				if(bFlag){
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.Common_Alert))
							.setMessage(context.getString(R.string.famy_string_0560))
							.setPositiveButton(context.getString(R.string.Common_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
				}else {

					final int _itemsn2 = itemsnX;
					// These positions index spinnerGroups, whose member lists were filtered at
					// 180, so they line up with the adapters built from the same lists.
					final int _groupsn2 = spinnerGroups.get(spinnerGroup.getSelectedItemPosition()).groupSn;
					final int _usn = spinnerGroups.get(spinnerGroup.getSelectedItemPosition()).members.get(spinnerMember.getSelectedItemPosition()).Usn;
					final String _type2 = _type;

					Bundle ownedItems = null;

					try {
						// API version 3, subscriptions only, continuation token null, so only the
						// first page of owned purchases is read.
						ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);
						ApiResult result_sub = com.vellario.android.famy.global.ServerApi.getIsSubscription(context, BleSn);

						if(type==ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION){

							// A Message of "C" stops the subscription purchase with a toast,
							// before any store call.
							if (result_sub.Message.equals("C")) {
								Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
								return;
							}

							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response == 0) {
								ArrayList<String> ownedSkus =
										ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								// remember the tokens of subscriptions that are already owned
								for (int i = 0; i < ownedSkus.size(); ++i) {
									JSONObject object = new JSONObject(ownedSkus.get(i));
									pendingItems.add(object.getString("purchaseToken"));
								}

								// take the first SKU of the list that is not owned yet
								if(ownedSkus.size() > 0){
									JSONObject object = new JSONObject(ownedSkus.get(0));
									for (int i = 0; i < ServerConfig.gperSubscriptionSkus.length; ++i) {
										boolean bFlag2 = false;
										lastMessage = ServerConfig.gperSubscriptionSkus[i];
										for (int j = 0; j < ownedSkus.size(); ++j) {
											JSONObject object2 = new JSONObject(ownedSkus.get(j));
											if (object2.getString("productId").equals(ServerConfig.gperSubscriptionSkus[i])) {
												bFlag2 = true;
											}
										}

										if (!bFlag2) {
											break;
										}
									}
								}else{
									// With nothing owned the first SKU is used. If RESPONSE_CODE
									// is not 0, lastMessage keeps its previous value.
									lastMessage = ServerConfig.gperSubscriptionSkus[0];
								}
							}

						}else if(type==ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION){
 							if (result_sub.Message.equals("C")) {
								Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
								return;
							}

							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response == 0) {
								ArrayList<String> ownedSkus =
										ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								for (int i = 0; i < ownedSkus.size(); ++i) {
									JSONObject object = new JSONObject(ownedSkus.get(i));
									pendingItems.add(object.getString("purchaseToken"));
								}
								if(ownedSkus.size() > 0){
									for (int i = 0; i < ServerConfig.retainSubscriptionSkus.length; ++i) {
										boolean bFlag2 = false;
										lastMessage = ServerConfig.retainSubscriptionSkus[i];
										for (int j = 0; j < ownedSkus.size(); ++j) {
											JSONObject object2 = new JSONObject(ownedSkus.get(j));
											if (object2.getString("productId").equals(ServerConfig.retainSubscriptionSkus[i])) {
												bFlag2 = true;
											}
										}

										if (!bFlag2) {
											break;
										}
									}
								}else{
									lastMessage = ServerConfig.retainSubscriptionSkus[0];
								}
							}
						}
 					} catch (Exception ex){
						AppUtil.setLog("Exception e : " +ex.getMessage());
					}

					// Unbinds once the owned-purchase query is done. An exception, such as the
					// service already being unbound, is ignored.
					if (billingConnection != null)
					{
						try {
							context.unbindService(billingConnection);
						} catch(Exception e) {}
					}

					final String reqnotiTitle = context.getString(R.string.famy_string_0408);
					final boolean reqrebuyYn = checkRebuy.isChecked();
					// Converted to the "Y"/"N" form stored in the request.
					String _rebuyYn = "N";
					if(reqrebuyYn){
						_rebuyYn = "Y";
					} else {
						_rebuyYn = "N";
					}

					// Ticket purchases with auto rebuy checked are refused when the server reports
					// "C" for the selected device. This makes a second getIsSubscription call.
					if (reqrebuyYn && (type == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365 || type == ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30
							|| type== ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30 || type== ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365)
							&& com.vellario.android.famy.global.ServerApi.getIsSubscription(context, BleSn).Message.equals("C")) {
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.Common_Alert))
								.setMessage(context.getString(R.string.famy_string_0495))
								.setPositiveButton(context.getString(R.string.Common_OK),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												popupDialog.dismiss();
											}
										}).show();

					} else if(type != ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION &&
							type != ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION &&
							com.vellario.android.famy.global.UserSession.getBalance(context) < price * 1) {
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.Common_Alert))
								.setMessage(context.getString(R.string.item_shop_58))
								.setPositiveButton(context.getString(R.string.Common_OK),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// Opens the charge flow for the full item price, not
												// the shortfall.
												PopupDialogs.setHeartCharge(context, price * 1);
												popupDialog.dismiss();
											}
										})
								.setNegativeButton(context.getString(R.string.Common_Cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												popupDialog.dismiss();
											}
										}).show();
					} else if (_usn <= 0){
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.Common_Alert))
								.setMessage(context.getString(R.string.item_shop_101))
								.setPositiveButton(context.getString(R.string.Common_OK),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int whichButton) {
											}
										}).show();
					}else {
						// This request is used only by the ticket branch at 894; the subscription
						// callbacks build their own PurchaseRequest.
						final PurchaseRequest request = new PurchaseRequest();
						request.context = context;
						request.goodsType = type;
						request.kind = _type2;
						request.itemSn = _itemsn2;
						request.itemCount = 1;
						request.rebuyYn = _rebuyYn;
						request.itemName = title;
						request.groupSn = _groupsn2;
						request.targetUsn = _usn;
						request.notiTitle = reqnotiTitle;

						if(type==ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION){

							String vendor = "PLAY_STORE";
							if ("ONE_STORE".equals(vendor)) {

 								boolean isSub = com.vellario.android.famy.global.ServerApi.getSubscriptionStatus(context);

								if (isSub) {
 									com.skplanet.dodo.a_2 companyPlugin = com.skplanet.dodo.a_2.getPlugin(context, "release");

									companyPlugin.sendPaymentRequest(
											"ONE_STORE_APP_ID", "ONE_STORE_PRODUCT_ID",
											"gper_using_fee", // productid,
											"", // product name
											"", // productinfo
											"", // extras
											true,
											new com.skplanet.dodo.a_2.a_3() {
												@Override
												protected void a(com.skplanet.dodo.pdu.b_2 response) {

													if (response.result.code.equals("0000")) {

														BillingInfo info = new BillingInfo();
														info.sku = "gper_using_fee";
														info.quantity = 1;
														info.priceText = "50$"; // 가격을 문자열로 적어야함 유니코드꼴...
														info.price = 50;

														PurchaseRequest _request = new PurchaseRequest();
														_request.goodsType = type;
														_request.groupSn = _groupsn2;
														_request.targetUsn = _usn;

														com.vellario.android.famy.global.ServerApi.setReportServer(
																context, com.vellario.android.famy.global.UserSession.getUsn(context),
																"ITEM_PURCHASE_CONSUME_LOG", response.toString());

														com.vellario.android.famy.global.ServerApi.setBuyGperSubscriptionItem(
																context, response.result.product.get(0).name,response.result.txid,
																"", response.result.receipt, info, _request,"ONE_PURCHASE",""+response.result.code);
													} else {
														com.vellario.android.famy.global.ServerApi.setReportServer(
																context, com.vellario.android.famy.global.UserSession.getUsn(context),
																"ITEM_PURCHASE_CONSUME_LOG", response.toString());
													}
												}

												@Override
 												public void onError(String arg0, String arg1, String arg2) {

												}

											}

									);
								}
								popupDialog.dismiss();

							} else if ("PLAY_STORE".equals(vendor)) {

 								// The cast requires context to be an Activity; any other Context
 								// throws ClassCastException here.
 								billingHelper = new BillingHelper(
										(Activity)context, new BillingHelper.BillingListener() {
									@Override
									public void onBillingClientSetupFinished() {
									}

									@Override
									public void onConsumeFinished(String purchaseToken, int result) {
										String sku = "";
										String orderId = null;

										// tokens of subscriptions owned before this purchase are not handled
										boolean bFlag = true;
										// Returns early for tokens recorded before this purchase,
										// so old subscriptions are never reported or
										// re-registered.
										for ( int j=0; j<pendingItems.size(); j++)
										{
											if (pendingItems.get(j).equals(purchaseToken)) {
												bFlag = false;
												break;
											}
										}

										if(!bFlag)
											return;

										// Only results 0 and 5 reach server registration. Any
										// other result is reported as a failure and not
										// registered.
										if (result != 0 && result != 5)
										{

											JSONObject object = new JSONObject();

											try
											{
												// The default argument is evaluated first. When
												// billingClient is null this throws
												// NullPointerException even if the preference
												// exists, and the exception message is reported
												// instead.
												sku = prefs.getString("SKU", billingClient.getSku());
												orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());

												object.put("version", ""+com.vellario.android.famy.global.UserSession.getVersionCode(context));
												object.put("error_code", result);
												object.put("sku", sku);
												object.put("getOrderId", orderId);
												object.put("purchaseToken", purchaseToken);
											} catch (NullPointerException e)
											{
												try
												{
													object.put("Exception", e.getMessage());
												}
												catch (JSONException ex)
												{
													e.printStackTrace();
												}
											} catch (JSONException e)
											{
												e.printStackTrace();
											}

											com.vellario.android.famy.global.ServerApi.setReportServer(
													context, com.vellario.android.famy.global.UserSession.getUsn(context),
													"ITEM_PURCHASE_SUB_CONSUME_FAIL", object.toString());

											final BillingInfo info = new BillingInfo();
											info.sku = lastMessage;
											info.quantity = 1;
											info.priceText = "50$"; // 가격을 문자열로 적어야함 유니코드꼴...
											info.price = 50;

											final PurchaseRequest _request = new PurchaseRequest();
											_request.goodsType = type;
											_request.groupSn = _groupsn2;
											_request.targetUsn = _usn;


										} else {

											JSONObject object = new JSONObject();
											// Set only when writing the fallback field itself
											// fails. A non-null value switches the report to the
											// ERROR event.
											Exception exception = null;

											try
											{
												sku = prefs.getString("SKU", billingClient.getSku());
												orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());

												object.put("version", ""+com.vellario.android.famy.global.UserSession.getVersionCode(context));
												object.put("code", result);
												object.put("sku", sku);
												object.put("getOrderId", orderId);
												object.put("purchaseToken", purchaseToken);
												exception = null;
											} catch (JSONException e)
											{
												e.printStackTrace();
											} catch(Exception e) {
												try {
													object.put("exception", purchaseToken);
													exception = null;
												} catch (JSONException e2) {
													e.printStackTrace();
													exception = e;
												}
											}

											if(null != exception) {
												com.vellario.android.famy.global.ServerApi.setReportServer(
														context, com.vellario.android.famy.global.UserSession.getUsn(context),
														"ITEM_PURCHASE_SUB_CONSUME_ERROR", object.toString());
											} else {
												com.vellario.android.famy.global.ServerApi.setReportServer(
														context, com.vellario.android.famy.global.UserSession.getUsn(context),
														"ITEM_PURCHASE_SUB_CONSUME_LOG", object.toString());
											}
											final BillingInfo info = new BillingInfo();
											info.sku = lastMessage;
											info.quantity = 1;
											info.priceText = "50$"; // 가격을 문자열로 적어야함 유니코드꼴...
											info.price = 50;

											final PurchaseRequest _request = new PurchaseRequest();
											_request.goodsType = type;
											_request.groupSn = _groupsn2;
											_request.targetUsn = _usn;

											// Registers the subscription with the server under
											// lastMessage, not under the consumed SKU.
											com.vellario.android.famy.global.ServerApi.setBuyGperSubscriptionItem(
													context, lastMessage,
													orderId, currentId, purchaseToken, info, _request,"GOOGLE_PURCHASE",""+result);
										}
 										// Runs for every consume that was not skipped, success or
 										// failure. It switches off auto rebuy of the matching
 										// ticket for the same target member.
 										ArrayList<InventoryItem> items = com.vellario.android.famy.global.UserSession.getInventoryInfo(context);
										items = com.vellario.android.famy.global.ServerApi.setAddDescItemInfo(context, items);

										// turn off auto rebuy of the member's ticket
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).name.equals(context.getString(R.string.famy_string_0449))) {
												if (items.get(i).targetUsn == _usn  && items.get(i).rebuy) {
													com.vellario.android.famy.global.ServerApi.setModifyItemRebuy(context, items.get(i).itemSn, "N");
												}
											}
										}
										final PushMessage message = new PushMessage();
										// Push code 40001 is sent after every handled consume.
										message.code = 40001;
										AppUtil.sendPushMessage(context, message);
									}

									@Override
									public void onPurchasesUpdated(List<Purchase> purchases) {

										// Only the listed SKUs are consumed; other purchases are
										// ignored. SKU and order id are saved for
										// onConsumeFinished, and billingClient keeps the purchase
										// as the fallback source.
										for (Purchase tempItem : purchases) {
											SharedPreferences.Editor editor = prefs.edit();
											switch (tempItem.getSku()) {
												case "gper_using_fee":
												case "gper_using_fee1":
												case "gper_using_fee2":
												case "gper_using_fee3":
												case "gper_using_fee4":
												case "gper_using_fee5":
												case "gper_provision_fee1":
												case "gper_provision_fee2":
												case "gper_provision_fee3":
												case "gper_provision_fee4":
												case "gper_provision_fee5":

													billingClient = tempItem;
													billingHelper.consumeAsync(tempItem.getPurchaseToken());
													editor.putString("SKU", tempItem.getSku());
													editor.putString("ORDER_ID", tempItem.getOrderId());
													// commit writes synchronously, unlike apply.
													editor.commit();

													break;
											}
										}
									}
								}
								);

 								// Starts the store flow for the SKU chosen above, as a
 								// subscription.
 								billingHelper.initiatePurchaseFlow(lastMessage, null, "subs");

								popupDialog.dismiss();
							}

						} else if (type == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
							 billingHelper = new BillingHelper(
									(Activity)context, new BillingHelper.BillingListener() {
								@Override
								public void onBillingClientSetupFinished() {}

								@Override
								public void onConsumeFinished(String purchaseToken, int result) {

									String sku = "";
									String orderId = null;

									boolean bFlag = true;
									for ( int j=0; j<pendingItems.size(); j++)
									{
										if (pendingItems.get(j).equals(purchaseToken))
										{
											bFlag = false;
											break;
										}
									}

									if(!bFlag)
										return;

									if (result != 0 && result != 5) {
										JSONObject object = new JSONObject();

										try {
											sku = prefs.getString("SKU", billingClient.getSku());
											orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());

											object.put("version", "" + com.vellario.android.famy.global.UserSession.getVersionCode(context));
											object.put("error_code", result);
											object.put("sku", sku);
											object.put("getOrderId", orderId);
											object.put("purchaseToken", purchaseToken);
										} catch (NullPointerException e) {
											try {
												object.put("Exception", e.getMessage());
											} catch (JSONException ex) {
												e.printStackTrace();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

										com.vellario.android.famy.global.ServerApi.setReportServer(
												context, com.vellario.android.famy.global.UserSession.getUsn(context),
												"ITEM_PURCHASE_PROVISION_SUB_CONSUME_FAIL", object.toString());

										final BillingInfo info = new BillingInfo();
										info.sku = lastMessage;
										info.quantity = 1;
										// lastError holds the price fetched at 865, or "" if that
										// response has not arrived yet.
										info.priceText = lastError; // 가격을 문자열로 적어야함 유니코드꼴...
										info.price = 50;

										final PurchaseRequest _request = new PurchaseRequest();
										_request.goodsType = type;
										_request.groupSn = _groupsn2;
										_request.targetUsn = _usn;
 									} else {

										JSONObject object = new JSONObject();
										Exception exception = null;

										try {
											sku = prefs.getString("SKU", billingClient.getSku());
											orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());

											object.put("version", "" + com.vellario.android.famy.global.UserSession.getVersionCode(context));
											object.put("code", result);
											object.put("sku", sku);
											object.put("getOrderId", orderId);
											object.put("purchaseToken", purchaseToken);
											exception = null;
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											try {
												object.put("exception", purchaseToken);
												exception = null;
											} catch (JSONException e2) {
												e.printStackTrace();
												// Here the variable is set to the JSON exception
												// itself, unlike the first branch, which stores the
												// outer exception.
												exception = e2;
											}
										}

										if (null != exception) {
											com.vellario.android.famy.global.ServerApi.setReportServer(
													context, com.vellario.android.famy.global.UserSession.getUsn(context),
													"ITEM_PURCHASE_PROVISION_SUB_CONSUME_ERROR", object.toString());
										} else {
											com.vellario.android.famy.global.ServerApi.setReportServer(
													context, com.vellario.android.famy.global.UserSession.getUsn(context),
													"ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG", object.toString());
										}
										final BillingInfo info = new BillingInfo();
										info.sku = lastMessage;
										info.quantity = 1;
										info.priceText = lastError; // 가격을 문자열로 적어야함 유니코드꼴...
										info.price = 50;

										final PurchaseRequest _request = new PurchaseRequest();
										_request.goodsType = type;
										_request.groupSn = _groupsn2;
										_request.targetUsn = _usn;

										com.vellario.android.famy.global.ServerApi.setBuyProvisionSubscriptionItem(
												context, lastMessage,
												orderId, currentId, purchaseToken, info, _request, "GOOGLE_PURCHASE", "" + result);
									}
										ArrayList<InventoryItem> items = com.vellario.android.famy.global.UserSession.getInventoryInfo(context);
										items = com.vellario.android.famy.global.ServerApi.setAddDescItemInfo(context, items);

										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).name.equals(context.getString(R.string.famy_string_0449))) {
												if (items.get(i).targetUsn == _usn  && items.get(i).rebuy) {
													com.vellario.android.famy.global.ServerApi.setModifyItemRebuy(context, items.get(i).itemSn, "N");
												}
											}
										}
										final PushMessage message = new PushMessage();
										message.code = 40001;
										AppUtil.sendPushMessage(context, message);
								}

								@Override
								public void onPurchasesUpdated(List<Purchase> purchases) {

 									for (Purchase tempItem : purchases) {
										SharedPreferences.Editor editor = prefs.edit();
										switch (tempItem.getSku()) {
											case "gper_using_fee":
											case "gper_using_fee1":
											case "gper_using_fee2":
											case "gper_using_fee3":
											case "gper_using_fee4":
											case "gper_using_fee5":
											case "gper_provision_fee1":
											case "gper_provision_fee2":
											case "gper_provision_fee3":
											case "gper_provision_fee4":
											case "gper_provision_fee5":

												billingClient = tempItem;
												billingHelper.consumeAsync(tempItem.getPurchaseToken());
												editor.putString("SKU", tempItem.getSku());
												editor.putString("ORDER_ID", tempItem.getOrderId());
												editor.commit();

												break;
										}
 									}
								}

							});

							ArrayList<String> skuList = new ArrayList<String> ();
							skuList.add("gper_provision_fee1");

							// keep the store price of the provision subscription
							billingHelper.querySkuDetailsAsync("subs", skuList, new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result) {
 									for (int i = 0; i < result.getSkuDetailsList().size(); i++) {
										if (((SkuDetails) result.getSkuDetailsList().get(i)).getSku().equals("gper_provision_fee1")) {
											lastError = ((SkuDetails) result.getSkuDetailsList().get(i)).getPrice();
 										}
 									}

								}
							});

							 billingHelper.initiatePurchaseFlow(lastMessage, null, "subs");

							popupDialog.dismiss();
						}else {

							// Tickets need a confirmation. OK shows a cancellable progress dialog
							// and runs BuyGperTicketAltTask with the request built above.
							new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.Common_Alert))
							.setMessage(context.getString(R.string.famy_string_0407))
							.setPositiveButton(context.getString(R.string.Common_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(	DialogInterface dialog,	int whichButton) {
											progressDialog = ProgressDialog.show(
													context,
													context.getString(R.string.Common_Alert),
													context.getString(R.string.item_shop_67, title));
											progressDialog.setCancelable(true);

											new BuyGperTicketAltTask().execute(request);
										}
									})
							.setNegativeButton(context.getString(R.string.Common_Cancel),
									new DialogInterface.OnClickListener() {
										public void onClick( DialogInterface dialog, int whichButton) {
										}}).show();
							}					
						}
					}
			}
		});
	}

}
