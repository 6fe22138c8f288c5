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
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
    static ProgressDialog progressDialog;
    static Dialog popupDialog;
    static SharedPreferences prefs;
    static lib.billing.store.util.helper.BillingHelper billingHelper;
    static String pendingItemId;
    static Context savedContext;
    private static com.android.billingclient.a.g billingClient;
    static IInAppBillingService billingService = null;
    static ServiceConnection billingServiceConnection = null;
    static ArrayList<String> itemIdList = new ArrayList<>();
    static String selectedItemId = "";
    static String purchaseToken = "";
    static int selectedIndex = 0;

    // Opens the add-family dialog. Touching outside does not close it, and saving is handled by
    // FamilyNameClickListener.
    public static void displayAddFamily(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.add_family);
        dialog.setCanceledOnTouchOutside(false);

        TextView btn_save = (TextView) dialog.findViewById(R.id.btn_save);

        final Handler handler = new Handler();
        // The keyboard is requested 500 ms later so that the dialog shown below is attached and
        // its field can take input.
        handler.postDelayed(new Runnable() {
            public void run() {
                EditText input_name = (EditText) dialog.findViewById(R.id.family_name);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input_name, 0);
            }
        }, 500);

        btn_save.setClickable(true);
        btn_save.setOnClickListener(new FamilyNameClickListener(dialog, context));

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();
    }

    // Lists the items in itemList and offers a shortcut to the shop inventory.
    public static void displayExprieItemAlert(final Context context, ArrayList<ServerRecord> itemList) {

        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_expire_item_alert);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView menu_go_shop = (TextView) dialog.findViewById(R.id.menu_go_shop);
        ListView list = (ListView) dialog.findViewById(R.id.item_list);

        ExpireItemAdapter adapter = new ExpireItemAdapter(context, R.layout.popup_expire_item_alert_list, itemList);
        list.setAdapter(adapter);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        menu_go_shop.setClickable(true);
        menu_go_shop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shopIntent = new Intent(context, ShopActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing ShopActivity on the stack is reused
                // and receives this intent through onNewIntent instead of being created again.
                shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shopIntent.putExtra("MENU", "INVENTORY_LIST");
                context.startActivity(shopIntent);
                dialog.dismiss();
            }
        });
    }

    public static void displayGperCancelAtHome(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_home_cancel);
        dialog.setCanceledOnTouchOutside(false);
        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void displayGperCancelExplain(final Context context) {

        // When provision is off, this method shows nothing.
        if (ServerConfig.useProvision) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_explain);
            dialog.setCanceledOnTouchOutside(false);

            TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
            TextView menu_invite = (TextView) dialog.findViewById(R.id.menu_invite);

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            menu_cancel.setClickable(true);
            menu_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            menu_invite.setClickable(true);
            menu_invite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent shopIntent = new Intent(context, ShopActivity.class);
                    shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    shopIntent.putExtra("MENU", "SHOP_LIST");
                    context.startActivity(shopIntent);
                    dialog.dismiss();

                }
            });
        }
    }

    // Shows the stop periods fetched for provision_id, with the number of stops used and the total
    // days stopped.
    public static void displayGperCancelLog(final Context context, int provision_id) {

        // When provision is off, this method shows nothing.
        if (ServerConfig.useProvision) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_log);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = (TextView) dialog.findViewById(R.id.message);
            TextView stop_days = (TextView) dialog.findViewById(R.id.stop_days);
            TextView stop_log_1 = (TextView) dialog.findViewById(R.id.stop_log_1);
            TextView stop_log_2 = (TextView) dialog.findViewById(R.id.stop_log_2);
            TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);

            ArrayList<String> logList = ServerApi.getDeviceProvisionLog(context, provision_id);
            int stopCount = 0;
            String today = AppUtil.setDateToDisp(context, new Date().getTime(), 8);

            // logList holds at least four yyyyMMdd entries: first stop start, first stop end,
            // second stop start, second stop end. An empty first start means no stop was taken.
            // Filled entries 1 and 2 mean two stops, and an open second stop is closed at today
            // for display. Any other case is one stop, with an open end also filled with today.
            if (logList.get(0).equals("")) {
                stopCount = 0;
            } else if (!logList.get(1).equals("") && !logList.get(2).equals("")) {
                if (logList.get(3).equals("")) {
                    stopCount = 2;
                    logList.set(3, today);
                } else if (!logList.get(3).equals("")) {
                    stopCount = 2;
                }
            } else {
                stopCount = 1;

                if (logList.get(1).equals("")) {
                    logList.set(1, today);
                    stopCount = 1;
                }
            }

            message.setText(context.getString(R.string.famy_string_0533, stopCount));

            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
            Date d1_start = new Date();
            Date d1_end = new Date();
            Date d2_start = new Date();
            Date d2_end = new Date();

            // Parsing stops at the first entry that fails. That entry and any later ones keep the
            // current time they were initialised with.
            try {
                d1_start = format.parse(logList.get(0));
                d1_end = format.parse(logList.get(1));
                d2_start = format.parse(logList.get(2));
                d2_end = format.parse(logList.get(3));
            } catch (ParseException e) {

            }

            stop_log_1.setText(AppUtil.setDateToDisp(context, d1_start.getTime(), 8) + " ~ "
                    + AppUtil.setDateToDisp(context, d1_end.getTime(), 8));
            stop_log_2.setText(AppUtil.setDateToDisp(context, d2_start.getTime(), 8) + " ~ "
                    + AppUtil.setDateToDisp(context, d2_end.getTime(), 8));

            int stopDays;
            if (stopCount == 1) {
                stop_log_2.setVisibility(View.GONE);
                // Whole days come from integer division by 86,400,000 ms, so partial days are
                // dropped. For example, 259,200,000 ms gives 3.
                stopDays = (int) ((d1_end.getTime() - d1_start.getTime()) / (24 * 60 * 60 * 1000));
            } else if (stopCount == 0) {
                stop_log_1.setVisibility(View.GONE);
                stop_log_2.setVisibility(View.GONE);

                stopDays = 0;
            } else {
                stopDays = (int) ((d1_end.getTime() - d1_start.getTime()) / (24 * 60 * 60 * 1000))
                        + (int) ((d2_end.getTime() - d2_start.getTime()) / (24 * 60 * 60 * 1000));
            }

            stop_days.setText(context.getString(R.string.famy_string_0545, stopDays));

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            menu_cancel.setClickable(true);
            menu_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void displayGperStopAtHome(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_home_stop);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView go_shop = (TextView) dialog.findViewById(R.id.go_shop);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        go_shop.setClickable(true);
        go_shop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, ShopActivity.class));
            }
        });
    }

    // Sorts each member's device into auto-rebuy, stop, stop-ready or cancel lists and shows them
    // in one alert.
    public static void displayGperStopAtMainAlert(final Context context, ArrayList<MemberInfo> list) {
        // When provision is off, this method shows nothing. After that, it runs at most once per
        // day key, tracked in prefs.
        if (ServerConfig.useProvision) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_main_alert);
            dialog.setCanceledOnTouchOutside(false);

            String autoRebuy = "";
            String stop = "";
            String stopReady = "";
            String cancel = "";

            int autoRebuyCount = 0;
            int stopCount = 0;
            int stopReadyCount = 0;
            int cancelCount = 0;

            Date now = new Date();
            final Calendar d = Calendar.getInstance();
            d.setTimeInMillis(now.getTime());

            // Calendar.MONTH is zero-based. The key is only compared for equality with
            // LAST_STOP_ALERT, so it just needs to change from one day to the next.
            final String today = d.get(Calendar.YEAR) + "" + d.get(Calendar.MONTH) + "" + d.get(Calendar.DATE);

            // Only this method assigns the static prefs. displayGperStopReadyAtHome reads it, so
            // this method must run first.
            prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

            String lastStopString = prefs.getString("LAST_STOP_ALERT", "");
            if (!lastStopString.equals(today)) {

                int balance = SessionManager.getBalance(context);
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");

                for (int m = 0; m < list.size(); m++) {
                    Date vDate = new Date();

                    // ProvisionValidDate is parsed as epoch milliseconds. When it is empty,
                    // ValidDate is used and written back into the caller's MemberInfo, so the list
                    // passed in is modified.
                    if (!list.get(m).ProvisionValidDate.equals("")) {
                        vDate = new Date(Long.parseLong(list.get(m).ProvisionValidDate));
                    } else {
                        vDate = new Date(list.get(m).ValidDate);
                        list.get(m).ProvisionValidDate = list.get(m).ValidDate + "";
                    }

                    // 170 days in milliseconds
                    long maxStopPeriod = Long.parseLong("14688000000");

                    switch (list.get(m).ProvisionStatus) {
                        case "STOP1":
                            Date d1 = new Date();

                            try {
                                d1 = format.parse(list.get(m).ServiceStop);
                            } catch (ParseException e) {
                            }

                            // A single stop becomes stop-ready once the time since ServiceStop
                            // exceeds the 170-day limit.
                            if ((new Date()).getTime() - d1.getTime() > maxStopPeriod) {
                                stopReady += " " + list.get(m).BleSn;
                                stopReadyCount++;
                            } else {
                                // A serial stored with the value STOP_CHECK was already
                                // acknowledged through the cancel button, so it is left off the
                                // stop list. Stop-ready devices are never suppressed this way.
                                if (!prefs.getString(list.get(m).BleSn + "", "").equals("STOP_CHECK")) {
                                    stop += " " + list.get(m).BleSn;
                                    stopCount++;
                                }
                            }
                            break;
                        case "STOP2":
                            Date stop1 = new Date();
                            Date stop_cancel = new Date();
                            Date stop2 = new Date();

                            try {
                                stop1 = format.parse(list.get(m).ServiceStop);
                                stop_cancel = format.parse(list.get(m).ServiceStopCancel);
                                stop2 = format.parse(list.get(m).ServiceStop2);
                            } catch (ParseException e) {
                            }

                            // A device in STOP2 has been stopped twice. Total stopped time is the
                            // first stop's length (cancel date minus first stop date) plus the
                            // time since the second stop began. For example, a first stop of 100
                            // days and a second that began 71 days ago give 171 days, which is
                            // over the 170-day limit, so the device counts as stop-ready.
                            long passoverTime = stop_cancel.getTime() - stop1.getTime();

                            if ((new Date()).getTime() - stop2.getTime() + passoverTime > maxStopPeriod) {
                                stopReady += " " + list.get(m).BleSn;
                                stopReadyCount++;
                            } else {
                                if (!prefs.getString(list.get(m).BleSn + "", "").equals("STOP_CHECK")) {
                                    stop += " " + list.get(m).BleSn;
                                    stopCount++;
                                }
                            }
                            break;
                        // A serial stored with the value CANCEL_CHECK was already acknowledged, so
                        // a cancelled device is listed only until then.
                        case "CANCEL":
                            if (!prefs.getString(list.get(m).BleSn + "", "").equals("CANCEL_CHECK")) {
                                cancel += " " + list.get(m).BleSn;
                                cancelCount++;
                            }
                            break;
                        default:
                            // Devices with no stop status count as stop-ready when both stops are
                            // already recorded and validity ends within the next 10 days
                            // (864,000,000 ms, which still fits in an int). Otherwise, within 5
                            // days of expiry and when the subscription message is not "C", they
                            // are checked for auto-rebuy.
                            if (!list.get(m).ServiceStop.equals("") && !list.get(m).ServiceStop.equals("null")
                                    && !list.get(m).ServiceStop2.equals("") && !list.get(m).ServiceStop2.equals("null")
                                    && (new Date()).getTime() + (10 * 24 * 60 * 60 * 1000) > vDate.getTime()
                                    && (new Date()).getTime() < vDate.getTime()) {
                                stopReady += " " + list.get(m).BleSn;
                                stopReadyCount++;
                            } else if ((new Date()).getTime() + (5 * 24 * 60 * 60 * 1000) > vDate.getTime()
                                    && (new Date()).getTime() < vDate.getTime()
                                    && !ServerApi.getIsSubscription(context, list.get(m).BleSn).Message.equals("C")) {
                                ApiResult getAutoRebuy = ServerApi.getAutoRebuy(context, list.get(m).BleSn);

                                // Short-circuiting means the Message is parsed as an integer only
                                // when the auto-rebuy call succeeded. A failed call, or a balance
                                // at or below that amount, lists the device for auto-rebuy.
                                if (!getAutoRebuy.IsOk || balance <= Integer.parseInt(getAutoRebuy.Message)) {
                                    autoRebuy += " " + list.get(m).BleSn;
                                    autoRebuyCount++;
                                }
                            }
                            break;
                    }
                }

                TextView message = (TextView) dialog.findViewById(R.id.message);
                TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
                TextView menu_invite = (TextView) dialog.findViewById(R.id.menu_invite);

                // Auto-rebuy serials go into the views whose ids are stop_ready, and stop-ready
                // serials go into the cancel_ready views. The headers and layouts below follow the
                // same pairing, so the three must stay matched.
                TextView list_auto = (TextView) dialog.findViewById(R.id.list_stop_ready);
                final TextView list_stop = (TextView) dialog.findViewById(R.id.list_stop);
                TextView list_stop_ready = (TextView) dialog.findViewById(R.id.list_cancel_ready);
                final TextView list_cancel = (TextView) dialog.findViewById(R.id.list_cancel);

                TextView header_auto = (TextView) dialog.findViewById(R.id.header_stop_ready);
                TextView header_stop = (TextView) dialog.findViewById(R.id.header_stop);
                TextView header_stop_ready = (TextView) dialog.findViewById(R.id.header_cancel_ready);
                TextView header_cancel = (TextView) dialog.findViewById(R.id.header_cancel);

                LinearLayout layout_auto = (LinearLayout) dialog.findViewById(R.id.layout_stop_ready);
                LinearLayout layout_stop = (LinearLayout) dialog.findViewById(R.id.layout_stop);
                LinearLayout layout_stop_ready = (LinearLayout) dialog.findViewById(R.id.layout_cancel_ready);
                LinearLayout layout_cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);

                if (autoRebuyCount == 0)
                    layout_auto.setVisibility(View.GONE);
                if (stopCount == 0)
                    layout_stop.setVisibility(View.GONE);
                if (stopReadyCount == 0)
                    layout_stop_ready.setVisibility(View.GONE);
                if (cancelCount == 0)
                    layout_cancel.setVisibility(View.GONE);

                header_auto.setText(context.getString(R.string.famy_string_0518, autoRebuyCount));
                header_stop.setText(context.getString(R.string.famy_string_0519, stopCount));
                header_stop_ready.setText(context.getString(R.string.famy_string_0520, stopReadyCount));
                header_cancel.setText(context.getString(R.string.famy_string_0521, cancelCount));

                list_auto.setText(autoRebuy);
                list_stop.setText(stop);
                list_stop_ready.setText(stopReady);
                list_cancel.setText(cancel);

                menu_cancel.setClickable(true);
                menu_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        SharedPreferences.Editor editor = prefs.edit();
                        // Either button records today's key, so the alert appears at most once per
                        // day key. Dismissing with the back key writes nothing, so the alert can
                        // come back the same day.
                        editor.putString("LAST_STOP_ALERT", today);

                        // The acknowledged serials are read back from the visible lists. Each list
                        // is built as " serial serial ...", so splitting on spaces recovers the
                        // serials that were shown.
                        String[] stopArray = list_stop.getText().toString().split(" ");
                        for (int s = 0; s < stopArray.length; s++) {
                            editor.putString(stopArray[s], "STOP_CHECK");
                        }

                        String[] cancelArray = list_cancel.getText().toString().split(" ");
                        for (int c = 0; c < cancelArray.length; c++) {
                            editor.putString(cancelArray[c], "CANCEL_CHECK");
                        }

                        editor.commit();
                    }
                });

                menu_invite.setClickable(true);
                menu_invite.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent shopIntent = new Intent(context, ShopActivity.class);
                        shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        shopIntent.putExtra("MENU", "SHOP_LIST");
                        context.startActivity(shopIntent);
                        dialog.dismiss();

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LAST_STOP_ALERT", today);
                        editor.commit();
                    }
                });

                // The dialog is built either way but shown only when some category is non-empty.
                // In that empty case LAST_STOP_ALERT is not written, so the whole check runs again
                // on every call that day.
                if (stopCount != 0 || autoRebuyCount != 0 || stopReadyCount != 0 || cancelCount != 0) {
                    dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                    dialog.show();
                }
            }

        }
    }

    // Reminds about the service stop for homeId and shows serviceStartDate's month and day in the
    // message.
    public static void displayGperStopReadyAtHome(final Context context, Date serviceStartDate, final int homeId) {

        // This per-home key is zero-based month and day of month. Once either button stores it
        // under HOME_<homeId>, the popup stays hidden for the rest of that day.
        final String today = (new Date()).getMonth() + "/" + (new Date()).getDate();

        if (!prefs.getString("HOME_" + homeId, "").equals(today)) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_home_stop_ready);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = (TextView) dialog.findViewById(R.id.message);
            TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
            TextView go_shop = (TextView) dialog.findViewById(R.id.go_shop);

            // getMonth() is zero-based, so 1 is added to show the calendar month.
            message.setText(context.getString(R.string.famy_string_0561, (serviceStartDate.getMonth() + 1) + "",
                    serviceStartDate.getDate() + "")
                    + "\n" + context.getString(R.string.famy_string_0563));

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            menu_cancel.setClickable(true);
            menu_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("HOME_" + homeId, today);
                    editor.commit();

                    dialog.dismiss();
                }
            });

            go_shop.setClickable(true);
            go_shop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("HOME_" + homeId, today);
                    editor.commit();

                    dialog.dismiss();
                    context.startActivity(new Intent(context, ShopActivity.class));
                }
            });
        }

    }

    public static void displayLostDeviceAlert(final Context context, int deviceId) {
        // The dialog is kept in a static field rather than a local, so it stays reachable after
        // this method returns.
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_lost_device_alert);
        popupDialog.setCanceledOnTouchOutside(false);

        TextView menu_request = (TextView) popupDialog.findViewById(R.id.menu_request);
        TextView menu_report = (TextView) popupDialog.findViewById(R.id.menu_report);
        TextView text_alert = (TextView) popupDialog.findViewById(R.id.text_alert);

        MemberInfo mi = ServerApi.getMemberInfo(context, 0, deviceId);
        text_alert.setText(context.getString(R.string.item_shop_149, mi.Name));

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        menu_request.setClickable(true);
        menu_request.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // progressDialog is static and replaced on every tap. It is cancelable so the user
                // can leave while the request runs.
                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert),
                        context.getString(R.string.item_shop_153));
                progressDialog.setCancelable(true);
                new PopupDialogs.RequestLostDeviceTask().execute(context);
            }
        });

        menu_report.setClickable(true);
        menu_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.item_shop_157))
                        .setPositiveButton(context.getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert),
                                                context.getString(R.string.item_shop_154));
                                        progressDialog.setCancelable(true);
                                        new PopupDialogs.ReportLostDeviceTask().execute(context);
                                    }
                                }).setNegativeButton(context.getString(R.string.Common_Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            }
        });
    }

}
