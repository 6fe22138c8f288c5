package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

/**
 * 이 클래스는 팝업Dialog를 출력할 때 사용된다.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs
{
	static ProgressDialog progressDialog;
	// Every display method replaces this field, and all listeners read it only when they fire, so
	// they always act on the most recently opened popup.
	static Dialog popupDialog;
	static SharedPreferences prefs;

	static IInAppBillingService billingService = null;
	static ServiceConnection billingConnection = null;

	// Shows the customer centre popup. Confirming the save button uploads the last day's location
	// log as an error report.
	public static void displayPopupCustomerCenter(final Context context)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_customer_center);
		popupDialog.setCanceledOnTouchOutside(false);

		TextView customer_center_title = (TextView)popupDialog.findViewById(R.id.customer_center_title);
		TextView customer_center_desc = (TextView)popupDialog.findViewById(R.id.customer_center_desc);
		TextView customer_center_email = (TextView)popupDialog.findViewById(R.id.customer_center_email);
		TextView menu_save = (TextView)popupDialog.findViewById(R.id.menu_save);
		TextView menu_cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);

		String strCountry = UserSession.getCountryCode(context);
		// Only country code "kr" shows the title and description; every other country sees just
		// the email line, centred.
		if(strCountry.equals("kr"))
		{
			customer_center_title.setVisibility(View.VISIBLE);
			customer_center_desc.setVisibility(View.VISIBLE);
			customer_center_email.setVisibility(View.VISIBLE);			
		}
		else
		{
			customer_center_title.setVisibility(View.GONE);
			customer_center_desc.setVisibility(View.GONE);
			customer_center_email.setVisibility(View.VISIBLE);
			customer_center_email.setGravity(Gravity.CENTER);
		}

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
			}
		});

		menu_save.setClickable(true);
		menu_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				(new AlertDialog.Builder(context))
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0167))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
								// The progress dialog can be cancelled by the user, but the report
								// task keeps running.
								progressDialog.setCancelable(true);

								new AsyncTask<Void, Void, String[]>()
								{
									protected String[] doInBackground(Void... integers)
									{
										// Start of the log window, one day before now in epoch
										// milliseconds: 1*24*60*60*1000 = 86,400,000 ms.
										long nStartTime = (new java.util.Date()).getTime() - (1 * 24 * 60 * 60 * 1000);

										String strLog = ServerApi.getLocationLog(context, nStartTime);

										// The last day's location log is sent as a
										// "CUSTOMER_REPORT" entry for the current user; the result
										// is not checked, and the task always returns null.
										ServerApi.sendCustomerReport(context, UserSession.getUsn(context), "CUSTOMER_REPORT", "고객오류보고", strLog);

										return null;
									}
									protected void onPostExecute(String[] result)
									{
										// Runs on the UI thread after the report call returns. The
										// progress dialog, the success toast and closing the popup
										// follow whatever the server answered.
										if(progressDialog != null)
											progressDialog.dismiss();

										AppUtil.setToastMessage(context, context.getString(R.string.famy_string_0166));
										popupDialog.dismiss();
									}
								}.execute();
							}
						})
						.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								return;
							}
						})
						.show();
			}
		});
	}
	
	// Shows an event page from the server in a WebView, with an optional button that opens
	// strLink.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupEvent(final Activity activity, final Context context, String strEventName, final String strLink)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_event_page);
		popupDialog.setCanceledOnTouchOutside(false);
		
		WebView webview = (WebView)popupDialog.findViewById(R.id.content);
		WebSettings webSettings = webview.getSettings();
		// The bridge is registered as "webScript" and JavaScript enabled before loadUrl, so the
		// page can call it during its first load.
		webview.addJavascriptInterface(new JavaScriptBridge(activity, context, webview, ServerConfig.serverUrl), "webScript");
		webSettings.setJavaScriptEnabled(true);
		// The event name is appended to the query string as given.
		webview.loadUrl(ServerConfig.serverUrl + "/famy_popup_event.php?event_name=" + strEventName);

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		TextView menu_go = (TextView)popupDialog.findViewById(R.id.menu_go);
		// A null or empty link hides the go button; otherwise it opens the link with ACTION_VIEW
		// and closes the popup.
		if(strLink == null || strLink.equals(""))
		{
			menu_go.setVisibility(View.GONE);
		}
		else
		{
			menu_go.setVisibility(View.VISIBLE);
			menu_go.setClickable(true);
			menu_go.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(strLink);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

					popupDialog.dismiss();
				}
			});
		}
		
		TextView menu_cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
			}
		});
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupGeofence(final Context context)
	{
		// Both buttons only dismiss this popup.
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_geofence);
		popupDialog.setCanceledOnTouchOutside(false);

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		TextView btn_close = (TextView)popupDialog.findViewById(R.id.btn_close);
		TextView btn_regist = (TextView)popupDialog.findViewById(R.id.btn_regist);

		btn_close.setClickable(true);
		btn_regist.setClickable(true);

		btn_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
			}
		});

		btn_regist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
			}
		});
	}
	
	// Shows the holiday popup from the admin-configured link and records in "mypref" how it was
	// closed.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupHoliday(final Context context)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_holiday);
		popupDialog.setCanceledOnTouchOutside(false);
		
		WebView webview = (WebView)popupDialog.findViewById(R.id.content);
        final String url = ServerConfig.SERVER_SETTINGS.ADMIN_EVENT_POPUP_LINK;
        
        // Wide viewport plus overview mode scales the page to fit the dialog width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        
        webview.loadUrl(url);

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		TextView txt_3day = (TextView)popupDialog.findViewById(R.id.txt_3day);
		// Tapping the label toggles the checkbox, widening its touch target.
		txt_3day.setClickable(true);
		txt_3day.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox check_3day = (CheckBox)popupDialog.findViewById(R.id.check_3day);
				if(check_3day.isChecked())	check_3day.setChecked(false);
				else						check_3day.setChecked(true);
			}
		});
		
		TextView btn_close = (TextView)popupDialog.findViewById(R.id.btn_close);
		btn_close.setClickable(true);
		btn_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = prefs.edit();
				CheckBox check_3day = (CheckBox)popupDialog.findViewById(R.id.check_3day);
				// "HOLIDAY" is stored as 3 when the checkbox is ticked and 1 otherwise. The back
				// key also stores 1.
				if(check_3day.isChecked())
					e.putInt("HOLIDAY", 3);
				else
					e.putInt("HOLIDAY", 1);
				// commit() writes synchronously, so the value is saved before the popup closes.
				e.commit();

				popupDialog.dismiss();
			}
		});
		
		popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();
					e.putInt("HOLIDAY", 1);
					e.commit();

					popupDialog.dismiss();
				}
				
				// Returning false lets the default back handling run after the preference is
				// written and the popup is dismissed.
				return false;
			}
		});
	}

	// Shows the location interval chooser for memberInfo and sends the selected interval to the
	// server on save.
	public static void displayPopupLocationInterval(final Context context, final MemberInfo memberInfo)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_modify_location_interval);
		popupDialog.setCanceledOnTouchOutside(false);

		final RadioGroup group = (RadioGroup)popupDialog.findViewById(R.id.select_group);
		RadioButton select_0 = (RadioButton)popupDialog.findViewById(R.id.select_0);
		RadioButton select_1 = (RadioButton)popupDialog.findViewById(R.id.select_1);
		RadioButton select_2 = (RadioButton)popupDialog.findViewById(R.id.select_2);
		RadioButton select_3 = (RadioButton)popupDialog.findViewById(R.id.select_3);
		RadioButton select_4 = (RadioButton)popupDialog.findViewById(R.id.select_4);

		TextView text_title = (TextView)popupDialog.findViewById(R.id.text_title);
		TextView menu_cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
		TextView menu_save = (TextView)popupDialog.findViewById(R.id.menu_save);
		final TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);

		select_0.setText("Realtime");

		// Intervals 0, 1, 5, 10 and 30 map to select_0 through select_4. For non-"GPER" members
		// the alert message is shown only for 0 and 1. "GPER" members always get the
		// famy_string_0505 text instead.
		if(memberInfo.LocationInterval == 0)
		{
			select_0.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.VISIBLE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else if(memberInfo.LocationInterval == 1)
		{
			select_1.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.VISIBLE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else if(memberInfo.LocationInterval == 5)
		{
			select_2.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.GONE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else if(memberInfo.LocationInterval == 10)
		{
			select_3.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.GONE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else if(memberInfo.LocationInterval == 30)
		{
			select_4.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.GONE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else
		{
			// Any interval other than 0, 1, 5, 10 or 30 preselects select_3, the 10 option.
			select_3.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.GONE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		
		// The click listeners repeat the visibility rule above, so the message follows the current
		// selection.
		select_0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!memberInfo.Type.equals("GPER"))
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setVisibility(View.VISIBLE);
				}
				else
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setText(context.getString(R.string.famy_string_0505));
				}
			}
		});
		
		select_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!memberInfo.Type.equals("GPER"))
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setVisibility(View.VISIBLE);
				}
				else
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setText(context.getString(R.string.famy_string_0505));
				}
			}
		});
		
		select_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!memberInfo.Type.equals("GPER"))
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setVisibility(View.GONE);
				}
				else
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setText(context.getString(R.string.famy_string_0505));
				}
			}
		});
		
		select_3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!memberInfo.Type.equals("GPER"))
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setVisibility(View.GONE);
				}
				else
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setText(context.getString(R.string.famy_string_0505));
				}
			}
		});
		
		select_4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!memberInfo.Type.equals("GPER"))
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setVisibility(View.GONE);
				}
				else
				{
					TextView text_alert_message = (TextView)popupDialog.findViewById(R.id.text_alert_message);
					text_alert_message.setText(context.getString(R.string.famy_string_0505));
				}
			}
		});

		// "GPER" members cannot choose select_0. Other members always lose select_4, and also lose
		// select_0 when their own PartnerSn is 0 or less.
		if(memberInfo.Type.equals("GPER"))
		{
			text_title.setText(context.getString(R.string.famy_string_0428) + "(" + memberInfo.Name + ")");
			select_0.setVisibility(View.GONE);
			text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		else
		{
			MemberInfo me = UserSession.getMyInfo(context);
			if(me.PartnerSn > 0)
			{
				text_title.setText(context.getString(R.string.famy_string_0027) + "(" + memberInfo.Name + ")");
				select_4.setVisibility(View.GONE);
			}
			else
			{
				text_title.setText(context.getString(R.string.famy_string_0027) + "(" + memberInfo.Name + ")");
				select_0.setVisibility(View.GONE);
				select_4.setVisibility(View.GONE);
			}
		}

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
			}
		});

		menu_save.setClickable(true);
		menu_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
				progressDialog.setCancelable(true);

				// 위치정보 요청주기 변경
				int nInterval = 10;
				int nRadioId = group.getCheckedRadioButtonId();
				// A checked button maps to the same interval values used for the initial
				// selection; with no button checked the interval stays at 10.
				if(nRadioId == R.id.select_0)			nInterval = 0;
				else if(nRadioId == R.id.select_1)		nInterval = 1;
				else if(nRadioId == R.id.select_2)		nInterval = 5;
				else if(nRadioId == R.id.select_3)		nInterval = 10;
				else if(nRadioId == R.id.select_4)		nInterval = 30;
				
				// The chosen interval is passed through execute() and read back as integers[0] on
				// the background thread.
				new AsyncTask<Integer, Void, String[]>()
				{
					protected String[] doInBackground(Integer... integers)
					{
						ServerApi.setLocationInterval(context, memberInfo.Usn, integers[0]);
						
						return null;
					}

					protected void onPostExecute(String[] result)
					{
						// Non-"GPER" members get a refresh through the local push handler with
						// code 50017; "GPER" members get a toast instead.
						if(!memberInfo.Type.equals("GPER"))
						{
							PushMessage msgRefresh = new PushMessage();
							msgRefresh.code = 50017;
							AppUtil.handlePushMessage(context, msgRefresh);
						}
						else
						{
							Toast.makeText(context, context.getString(R.string.famy_string_0506), Toast.LENGTH_LONG).show();
						}
						
						if(progressDialog != null)
							progressDialog.dismiss();

						popupDialog.dismiss();
					}
				}.execute(nInterval);
			}
		});
	}
}
