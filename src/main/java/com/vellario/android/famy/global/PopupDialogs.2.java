package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public final class PopupDialogs {

	static ProgressDialog progressDialog;
	static Dialog popupDialog;
	static SharedPreferences sharedPreferences;
	static billing.BillingHelper billingHelper;
	static String statusText;
	static Context appContext;
	private static com.android.billingclient.a.g billingClient;
	static IInAppBillingService billingService = null;
	static ServiceConnection billingServiceConnection = null;
	static ArrayList<String> skuList = new ArrayList<>();
	static String resultText = "";
	static String messageText = "";
	static int requestCount = 0;

	public static void displayPopupBleSafeZoneSetting(Context context, int geofencePublicType, int deviceUsn, String deviceName, String deviceUuid) {
		
		// popupDialog is a shared static field. Every listener dismisses whatever dialog the field
		// holds at click time, so opening another popup first would redirect those dismissals.
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_ble_safe_zone_setting);
		popupDialog.setCanceledOnTouchOutside(false);

		final TextView nLayoutTitle = (TextView)popupDialog.findViewById(R.id.nLayoutTitle);
		final TextView menu_save = (TextView)popupDialog.findViewById(R.id.menu_save);
		final TextView menu_cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
		
		final LinearLayout layout_geofence_sensitivity = (LinearLayout)popupDialog.findViewById(R.id.layout_geofence_sensitivity);
		final LinearLayout layout_geofence_duration = (LinearLayout)popupDialog.findViewById(R.id.layout_geofence_duration);
		final TextView text_geofence_sensitivity = (TextView)popupDialog.findViewById(R.id.text_geofence_sensitivity);
		final TextView text_geofence_duration = (TextView)popupDialog.findViewById(R.id.text_geofence_duration);
		final CheckBox check_in = (CheckBox)popupDialog.findViewById(R.id.check_in);
		final CheckBox check_out = (CheckBox)popupDialog.findViewById(R.id.check_out);
		final CheckBox check_alert_max = (CheckBox)popupDialog.findViewById(R.id.check_alert_max);
		final SeekBar seekbar_geofence_sensitivity = (SeekBar)popupDialog.findViewById(R.id.seekbar_geofence_sensitivity);
		final SeekBar seekbar_geofence_duration = (SeekBar)popupDialog.findViewById(R.id.seekbar_geofence_duration);
		
		// These keys are not tied to a device, so saving from any device's popup overwrites the
		// slider and spinner values shown for every device.
		SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		
		// Hidden sliders still hold the values loaded from preferences, and those are written back
		// on save unchanged.
		if( UserSession.getMyInfo(context).AppInfo.equals("DEFAULT") ) {
			layout_geofence_sensitivity.setVisibility(View.GONE);
			layout_geofence_duration.setVisibility(View.GONE);
		} else {
			layout_geofence_sensitivity.setVisibility(View.VISIBLE);
			layout_geofence_duration.setVisibility(View.VISIBLE);
		}
		
		seekbar_geofence_sensitivity.setMax(10);
		seekbar_geofence_duration.setMax(20);
		
		nLayoutTitle.setText(context.getString(R.string.famy_string_0124) + "\n(" + deviceName + ")");
		
		final int BLE_GEOFENCE_SENSITIVITY = prefs.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		final int BLE_GEOFENCE_DURATION = prefs.getInt("SETTING_BLE_GEOFENCE_DURATION", 5);
		final int BLE_GEOFENCE_END_OPTION = prefs.getInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);
		
		// The seek bar listeners are not attached yet, so the labels are filled in by hand just
		// below.
		seekbar_geofence_sensitivity.setProgress(BLE_GEOFENCE_SENSITIVITY);
		seekbar_geofence_duration.setProgress(BLE_GEOFENCE_DURATION);

		text_geofence_sensitivity.setText("\uBBFC\uAC10\uB3C4 : " + BLE_GEOFENCE_SENSITIVITY + "\uB2E8\uACC4");
		text_geofence_duration.setText("\uC54C\uB9BC\uC8FC\uAE30 : " + BLE_GEOFENCE_DURATION + "\uCD08");
		
		final BeaconInfo beaconInfo = ServerApi.getBleDeviceInfo(context, deviceUsn);
		final GeofenceInfo geofenceInfo = ServerApi.getGeofenceInfo(context, 0, beaconInfo.ownerId, beaconInfo.address);
		
		check_in.setChecked(geofenceInfo.checkIn);
		check_out.setChecked(geofenceInfo.checkOut);
		
		// Alert-max is only allowed together with check-out. The loaded value is cleared and the
		// box is locked here, and the check_out listener keeps the same rule afterwards.
		if( !geofenceInfo.checkOut ) {
			geofenceInfo.alertMax = false;
			check_alert_max.setEnabled(false);
		}
		
		check_alert_max.setChecked(geofenceInfo.alertMax);
		
		String[] spinner_duration_items = {	context.getString(R.string.famy_string_0329),
											context.getString(R.string.famy_string_0330),
											context.getString(R.string.famy_string_0331),
											context.getString(R.string.famy_string_0332),
											context.getString(R.string.famy_string_0333),
											context.getString(R.string.famy_string_0334) };
		
		final Spinner spinner_geofence_duration = (Spinner)popupDialog.findViewById(R.id.spinner_geofence_duration);
		ArrayAdapter<String> adapter_geofence_duration = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinner_duration_items);
		adapter_geofence_duration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_geofence_duration.setAdapter(adapter_geofence_duration);
		// The spinner has six entries (positions 0 to 5). Default 3 matches the fallback option
		// used on save.
		spinner_geofence_duration.setSelection(BLE_GEOFENCE_END_OPTION);

		//---------------------------------------------
		// open attach dialog.
		//---------------------------------------------
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		//---------------------------------------------
		// setup button and event.
		//---------------------------------------------
        check_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			}
        });
        
        // Unticking check-out clears and disables alert-max. Ticking it only re-enables the box
        // and leaves it unticked.
        check_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if( check_out.isChecked() ) {
					check_alert_max.setEnabled(true);
				} else {
					check_alert_max.setChecked(false);
					check_alert_max.setEnabled(false);
				}
			}
        });
        
        seekbar_geofence_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progressValue, boolean fromUser) {
				text_geofence_sensitivity.setText("\uBBFC\uAC10\uB3C4 : " + seekbar_geofence_sensitivity.getProgress() + "\uB2E8\uACC4");
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
        });
        
        seekbar_geofence_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progressValue, boolean fromUser) {
				// A duration below 1 is pushed back to 1. That setProgress call fires this
				// listener again, and the else branch then updates the label, so the usable range
				// is 1 to 20.
				if( seekbar_geofence_duration.getProgress() < 1 ) {
					seekbar_geofence_duration.setProgress(1);
				} else {
					text_geofence_duration.setText("\uC54C\uB9BC\uC8FC\uAE30 : " + seekbar_geofence_duration.getProgress() + "\uCD08");
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
        });

        // register listener for cancel button.
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				popupDialog.dismiss();
            }
        });

        // register listener for save button.
        menu_save.setClickable(true);
        menu_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	// If the spinner position matches none of the branches below, the saved option
            	// stays 3 and endTime keeps the value loaded from the server.
            	int BLE_GEOFENCE_END_OPTION = 3;
            	
            	geofenceInfo.publicType = geofencePublicType;
            	geofenceInfo.deviceUsn = deviceUsn;
            	// groupPid 0 matches the group used in the lookup above and in the removal below,
            	// so the remove call targets the same record that is re-added.
            	geofenceInfo.groupPid = 0;
            	geofenceInfo.ownerId = beaconInfo.ownerId;
            	geofenceInfo.address = beaconInfo.address;
            	geofenceInfo.radius = 0;
            	geofenceInfo.deviceName = deviceName;
            	geofenceInfo.deviceUuid = deviceUuid;
            	geofenceInfo.checkIn = check_in.isChecked();
            	geofenceInfo.checkOut = check_out.isChecked();
            	geofenceInfo.alertMax = check_alert_max.isChecked();
            	
            	if( spinner_geofence_duration.getSelectedItemPosition() == 0 ) {
            		BLE_GEOFENCE_END_OPTION = 0;
            		Date nowDate = new Date();
            		// Each choice stores an absolute end time in epoch milliseconds: 3600000 ms is
            		// 1 hour. Positions 1 to 4 add 7200000 (2 h), 10800000 (3 h), 18000000 (5 h)
            		// and 36000000 (10 h). Position 5 stores 0 instead.
            		long ltimestamp = nowDate.getTime() + 3600000L;
            		geofenceInfo.endTime = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 1 ) {
					BLE_GEOFENCE_END_OPTION = 1;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 7200000L;
					geofenceInfo.endTime = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 2 ) {
					BLE_GEOFENCE_END_OPTION = 2;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 10800000L;
					geofenceInfo.endTime = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 3 ) {
					BLE_GEOFENCE_END_OPTION = 3;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 18000000L;
					geofenceInfo.endTime = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 4 ) {
					BLE_GEOFENCE_END_OPTION = 4;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 36000000L;
					geofenceInfo.endTime = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 5 ) {
					BLE_GEOFENCE_END_OPTION = 5;
					geofenceInfo.endTime = 0;
				}
            		
            	final int BLE_GEOFENCE_SENSITIVITY = seekbar_geofence_sensitivity.getProgress();
            	final int BLE_GEOFENCE_DURATION = seekbar_geofence_duration.getProgress();
            	
            	SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", BLE_GEOFENCE_SENSITIVITY);
				editor.putInt("SETTING_BLE_GEOFENCE_DURATION", BLE_GEOFENCE_DURATION);
				editor.putInt("SETTING_BLE_GEOFENCE_END_OPTION", BLE_GEOFENCE_END_OPTION);
				// commit() writes synchronously, so the preferences are stored before the server
				// calls below run.
				editor.commit();
            	
            	// The geofence is always removed first and only re-added when at least one of
            	// check-in and check-out is ticked. Saving with both unticked therefore deletes
            	// it.
            	ServerApi.removeGeofenceInfo(context, geofenceInfo.groupPid, geofenceInfo.ownerId, geofenceInfo.address);
            	
            	if( check_in.isChecked() || check_out.isChecked() ) {
            		ServerApi.addGeofenceInfo(context, geofenceInfo);
            	}
            	
            	PushMessage pushMessage = new PushMessage();
            	pushMessage.messageCode = 50015;
            	context.startService(new Intent(context, MyLocationService.class));
            	
            	AppUtil.sendPushMessage(context, pushMessage);
            	
            	AppUtil.setToastMessage(context, context.getString(R.string.famy_string_0127));
				popupDialog.dismiss();
            }
        });
	}

	public static void displayPopupBuyGeofenceItem(final Context context, final int shopType, final String itemAction, final int itemIndex, final int geofenceGid, final int geofenceMid) {

		// 선택된 아이템
		GoodsItem transactionItem = new GoodsItem();
		ArrayList<GoodsItem> goodsItems = ServerApi.getGoodsList(context, shopType, "SHOP");
		// With an empty goods list, transactionItem stays a new GoodsItem with its default field
		// values.
		if( goodsItems.size() > 0 ) {transactionItem = goodsItems.get(0);}
		
		// 남아있는 하트 개수 체크
		int heartCount = UserSession.getBalance(context);
		// Too few hearts only shows a toast here. The popup still opens, and the buy button checks
		// the balance again.
		if( heartCount < transactionItem.price ) {
			AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		}
		
		if( itemAction.equals("ADD") ) {
			
		}

		//---------------------------------------------
		// display popup window.
		//---------------------------------------------
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_buy_gper_ticket);
		popupDialog.setCanceledOnTouchOutside(false);

		final TextView menu_buy = (TextView)popupDialog.findViewById(R.id.menu_buy);
		final TextView menu_cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
		
		final TextView txt_title = (TextView)popupDialog.findViewById(R.id.txt_title);
		final TextView txt_desc = (TextView)popupDialog.findViewById(R.id.txt_desc);
		final TextView txt_heart = (TextView)popupDialog.findViewById(R.id.txt_heart);
		final TextView txt_price = (TextView)popupDialog.findViewById(R.id.txt_price);
		final CheckBox check_auto_rebuy = (CheckBox)popupDialog.findViewById(R.id.check_auto_rebuy);
		
		txt_heart.setText(Html.fromHtml(
			context.getString(R.string.item_shop_81) + " " +
			"<b><font color='blue'>" +
			context.getString(R.string.item_shop_82, UserSession.getBalance(context)) +
			"</font></b>"
		));
		
		txt_title.setText(transactionItem.name);
		
		final Spinner spinner_group = (Spinner)popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinner_member = (Spinner)popupDialog.findViewById(R.id.spinner_member);
		
		if( transactionItem != null ) {
			if( itemAction.equals("ADD") ) {
				menu_buy.setText(context.getString(R.string.item_shop_52));
				txt_desc.setText(transactionItem.description);
			} else {
				menu_buy.setText(context.getString(R.string.item_shop_73));
				txt_desc.setText(transactionItem.description + " - " + context.getString(R.string.item_shop_73));
				spinner_group.setEnabled(false);
				spinner_member.setEnabled(false);
			}
			txt_price.setText(Html.fromHtml(
				context.getString(R.string.item_shop_56) + " " +
				"<b><font color='blue'>" +
				context.getString(R.string.item_shop_64, transactionItem.price) +
				"</font></b>"
			));
			check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
		}
		check_auto_rebuy.setChecked(true);
		
		// GPER가 있는 그룹만 선택할 수 있도록 필터링한다.
		
		ArrayList<FamilyGroup> groups = ServerApi.cloneFamilyGroup(context);
		final ArrayList<FamilyGroup> filtered = new ArrayList<FamilyGroup>();
		
		if( groups.size() > 0 ) {
			int filteredCount = 0;
			for(int i=0; i < groups.size(); i++) {
				int gperCount = 0;
				for(int j=0; j < groups.get(i).members.size(); j++) {
					if( groups.get(i).members.get(j).Type.equals("GPER") ) { gperCount++; }
				}
				if( gperCount > 0 ) {
					filtered.add(groups.get(i));
					filteredCount++;
				}
			}
			
			// No group has a GPER member, so the method returns before the popup is shown.
			if( filteredCount == 0 ) {
				// alert error.
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(context.getString(R.string.famy_string_0408))
				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						popupDialog.dismiss();
					}
				})
				.show();
				return;
			} else {
				// group
				String[] spinner_group_items = new String[filtered.size()];
				int spinner_group_index = 0;
				for(int i=0; i < filtered.size(); i++) {
					spinner_group_items[i] = filtered.get(i).groupName;
					
					// gper only;
					ArrayList gperOnly = new ArrayList<>();
					for(int subidx=0; subidx < filtered.get(i).members.size(); subidx++) {
						if( filtered.get(i).members.get(subidx).Type.equals("GPER") ) {
							gperOnly.add(filtered.get(i).members.get(subidx));
						}
					}
					// The group matching geofenceGid is preselected, otherwise the first group.
					if( geofenceGid == filtered.get(i).groupId ) { spinner_group_index = i; }
					// Each kept group's member list is replaced with its GPER members only. The
					// member spinner positions and the buy handler index into this reduced list.
					filtered.get(i).members = gperOnly;
				}
				ArrayAdapter<String> adapter_group = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinner_group_items);
				adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_group.setAdapter(adapter_group);
				spinner_group.setSelection(spinner_group_index);
			}
		}

		// group event.
		spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				int groupPid = filtered.get(position).groupId;
				String[] spinner_member_items = new String[filtered.get(position).members.size()];
				int spinner_member_index = 0;
				for(int i=0; i < filtered.get(position).members.size(); i++) {
					spinner_member_items[i] = filtered.get(position).members.get(i).Name;
					// With geofenceMid 0 the current user is preselected, otherwise the given
					// member. If no member matches, position 0 is used.
					if( geofenceMid == 0 ) {
						if( filtered.get(position).groupId == groupPid ) {
							if( filtered.get(position).members.get(i).Usn == UserSession.getUsn(context) ) {
								spinner_member_index = i;
							}
						}
					} else {
						if( filtered.get(position).groupId == groupPid ) {
							if( filtered.get(position).members.get(i).Usn == geofenceMid ) {
								spinner_member_index = i;
							}
						}
					}
				}
				// members
				ArrayAdapter<String> adapter_member = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinner_member_items);
				adapter_member.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_member.setAdapter(adapter_member);
				spinner_member.setSelection(spinner_member_index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//---------------------------------------------
		// open attach dialog.
		//---------------------------------------------
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		//---------------------------------------------
		// setup button and event.
		//---------------------------------------------
        // register listener for cancel button.
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				popupDialog.dismiss();
            }
        });
        // transactionItem is reassigned above, so the anonymous listener cannot capture it
        // directly. Price and name are copied into finals instead.
        final int heartPoints = transactionItem.price;
        final String itemName = transactionItem.name;

        // register listener for buy button.
        menu_buy.setClickable(true);
        menu_buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				
				// Both spinner positions index filtered and its GPER-only members, which were
				// built in the same order as the adapters.
				int group_pid = filtered.get(spinner_group.getSelectedItemPosition()).groupId;
				int member_usn = filtered.get(spinner_group.getSelectedItemPosition()).members.get(spinner_member.getSelectedItemPosition()).Usn;
				
            	// subscription items skip the heart balance check.
            	if( shopType == GlobalConstant.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION ) {
            		;
            	} else {
            		// 선택된 구입수량에 해당되는 아이템 비용을 계산한다.
	            	int getPurchaseCount = 1;
		            int nPriceToPay = heartPoints * getPurchaseCount;
					if( UserSession.getBalance(context) < nPriceToPay ) {
						// alert error.
						new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.Common_Alert))
							.setMessage(context.getString(R.string.item_shop_58))
							.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
									// OK opens the heart charge for one item's price and closes
									// the buy popup. Cancel leaves the buy popup open.
									setHeartCharge(context, heartPoints * 1);		// using 1 items.
					            	popupDialog.dismiss();
					            }
					        })
							.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	;
					            }
					        })
							.show();
						return;
					}
            	}
				
				// A non-positive member usn is rejected before any purchase is confirmed.
				if( member_usn <= 0 ) {
					// alert error.
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_101))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
					return;
				}
				
				final int final_group_pid = group_pid;
				final int final_member_usn = member_usn;

				final String final_item_action = itemAction;
				final String final_item_name = itemName;
				final int final_item_id = itemIndex;
				
				// The server-side flag is sent as "Y" or "N".
				String final_auto_rebuy = check_auto_rebuy.isChecked() ? "Y" : "N";
				final String final_item_desc = context.getString(R.string.famy_string_0408);

				// confirm transaction.
				final PurchaseRequest parameter = new PurchaseRequest();
				// The request carries the context so the background task can use it.
				parameter.context = context;
				parameter.shopType = shopType;
				parameter.itemAction = final_item_action;
				parameter.itemId = final_item_id;
				parameter.itemCount = 1;
				parameter.autoRebuy = final_auto_rebuy;
				parameter.itemName = final_item_name;
				parameter.groupPid = final_group_pid;
				parameter.memberUsn = final_member_usn;
				parameter.itemDesc = final_item_desc;
				
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(context.getString(R.string.famy_string_0430))
				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	// The progress dialog goes into the static field, so code outside this
		            	// listener can reach it. It is cancelable, so the user can close it while
		            	// the task keeps running.
		            	progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemName));
		            	progressDialog.setCancelable(true);
		    			
		            	BuyGeofenceItemTask buyTask = new BuyGeofenceItemTask();
		    			buyTask.execute(new PurchaseRequest[]{ parameter });
					}
				})
				.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	;
		            }
		        })
				.show();
            }
        });
	}
	
}
