/*
 * Builds and shows the app's modal popups for family names, provision stop notices, item and
 * subscription purchases, geofence, location and password settings, lost-device reports and heart
 * top-ups. Each display method inflates a layout into a Dialog, fills it from ServerApi and
 * UserSession on the calling thread, and wires button listeners. Most store the dialog in the
 * static popupDialog, and the nested AsyncTasks later dismiss whatever that field holds together
 * with the static progressDialog. Play purchases run through BillingHelper, whose asynchronous
 * callbacks read state left in the static fields by the call that started them.
 */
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
import android.text.Html;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.content.ComponentName;
import android.os.IBinder;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;
import app.billing.play.store.helper.BillingHelper;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.pdu.Action;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
    // Shared by every purchase and save flow. Callers assign it just before starting a task, and
    // each task's result handler dismisses whatever dialog this field holds at that moment. If a
    // second flow starts before the first finishes, only the newer progress dialog is reachable
    // through it.
    static ProgressDialog progressDialog;
    // Most display methods store their new dialog here and replace the previous reference.
    // Listeners and the nested tasks close popups through this field, so they act on the most
    // recently opened popup, which may not be the one that started them.
    static Dialog popupDialog;
    // Several methods point this at the "mypref" file, but setHeartCharge points it at a file
    // named after a purchase token. Any code that reads it afterwards sees whichever file was
    // assigned last, so methods that depend on "mypref" assign it again first.
    static SharedPreferences prefs;
    // Holds the BillingHelper of the latest purchase flow. Listener callbacks call consumeAsync
    // through this field rather than through a captured local, so a newer flow replaces the helper
    // that older callbacks use.
    static BillingHelper billingHelper;
    // The last Play purchase passed to an onPurchasesUpdated handler. The consume callbacks read
    // its SKU, order id and token as default arguments of preference lookups, so it must be set
    // before consumption finishes or those lookups throw.
    private static Purchase billingClient;
    // Filled in by the ServiceConnection when the bind to the Play billing service completes and
    // reset to null on disconnect. It is null until the connection callback arrives, so code that
    // runs immediately after binding cannot rely on it.
    static IInAppBillingService billingService = null;

    // Shows the add-family dialog as a local Dialog. Saving is handled entirely by
    // FamilyNameClickListener, which receives both the dialog and the context so it can read the
    // name field and close the dialog itself.
    public static void displayAddFamily(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.add_family);
        dialog.setCanceledOnTouchOutside(false);

        TextView btn_save = (TextView) dialog.findViewById(R.id.btn_save);

        // The runnable is posted to this thread's looper with a 500 ms delay, so it runs after
        // dialog.show() at the end of this method has put the window up; only then does asking for
        // the soft keyboard on the name field apply to a visible view.
        final Handler handler = new Handler();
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

    // Lists the given records through ExpireItemAdapter with the popup_expire_item_alert_list row
    // layout. The dialog is a local, not popupDialog, so only its own two buttons can close it.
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
                // CLEAR_TOP together with SINGLE_TOP brings an existing ShopActivity to the front
                // and delivers this intent to it instead of stacking a new copy. The MENU extra
                // "INVENTORY_LIST" is passed along so the shop receives which list was requested.
                Intent shopIntent = new Intent(context, ShopActivity.class);
                shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shopIntent.putExtra("MENU", "INVENTORY_LIST");
                context.startActivity(shopIntent);
                dialog.dismiss();
            }
        });
    }

    // Plain notice on a local dialog with a single button that closes it.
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

    // Does nothing when ServerConfig.provisionEnabled is false. Otherwise it shows the
    // cancellation explanation, whose invite button opens ShopActivity with MENU set to
    // "SHOP_LIST" in the same reuse mode as the expiring-item popup.
    public static void displayGperCancelExplain(final Context context) {

        if (ServerConfig.provisionEnabled) {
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

    // Summarises a device's service-stop history from ServerApi.getDeviceProvisionLog: how many
    // stops were used and their total length in days. It only runs when provisionEnabled is true,
    // and the log call runs on the calling thread.
    public static void displayGperCancelLog(final Context context, int provision_id) {

        if (ServerConfig.provisionEnabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_log);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = (TextView) dialog.findViewById(R.id.message);
            TextView stop_days = (TextView) dialog.findViewById(R.id.stop_days);
            TextView stop_log_1 = (TextView) dialog.findViewById(R.id.stop_log_1);
            TextView stop_log_2 = (TextView) dialog.findViewById(R.id.stop_log_2);
            TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);

            // Entries are read by index: 0 and 1 are the first stop's start and end, and 2 and 3
            // are the second stop's start and end. Each is a yyyyMMdd string or empty. The list
            // must hold at least four entries, or get() throws.
            ArrayList<String> logList = ServerApi.getDeviceProvisionLog(context, provision_id);
            int stopCount = 0;
            // The open end of a running stop is filled with this value and later parsed as
            // yyyyMMdd. That parse only succeeds if AppUtil.setDateToDisp with style 8 produces
            // the same digit pattern.
            String today = AppUtil.setDateToDisp(context, new Date().getTime(), 8);

            // Decides the stop count. An empty first start gives 0. A set first end together with
            // a set second start gives 2, and an open second stop is closed at today. Any other
            // case gives 1, and an open first stop is closed at today, so a running stop counts up
            // to now.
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

            // Parsing runs in order, and the first failure skips the rest. For example, with only
            // one stop the empty second-start entry fails. Dates that were not parsed keep the
            // current time from their new Date() initialisers, so their difference is about zero.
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
            // Whole days come from integer division of the millisecond gap by 86,400,000, so
            // partial days are dropped. A gap of 864,000,000 ms gives 10, and so does 900,000,000
            // ms. With a count of 1 the second line is hidden, and with 0 both are hidden.
            if (stopCount == 1) {
                stop_log_2.setVisibility(View.GONE);
                stopDays = (int) ((d1_end.getTime() - d1_start.getTime()) / (24 * 60 * 60 * 1000));
            } else if (stopCount == 0) {
                stop_log_1.setVisibility(View.GONE);
                stop_log_2.setVisibility(View.GONE);

                stopDays = 0;
            } else {
                // With two stops, each length is truncated to whole days separately before the two
                // are added, so two half-day remainders never add up to an extra day.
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

    // Notice on a local dialog with a close button and a shop button. The shop button closes the
    // dialog first and then opens ShopActivity without extras.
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

    // Sorts the member devices in list into four text lists and shows them in one popup at most
    // once per day key, and only if some list is non-empty. The lists are auto-rebuy due, stopped,
    // stop limit reached and cancelled. Balance, subscription and auto-rebuy lookups run on the
    // calling thread.
    public static void displayGperStopAtMainAlert(final Context context, ArrayList<MemberInfo> list) {
        if (ServerConfig.provisionEnabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_main_alert);
            dialog.setCanceledOnTouchOutside(false);

            // Each list grows by " " + BleSn per device, so a non-empty list starts with a space.
            // A separate count feeds each header and decides whether that section is visible.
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

            // Day key compared with LAST_STOP_ALERT: the year, the zero-based Calendar month and
            // the day of month joined without separators. The key is only written when a button is
            // pressed, so a popup that is never answered appears again on the next call.
            final String today = d.get(Calendar.YEAR) + "" + d.get(Calendar.MONTH) + "" + d.get(Calendar.DATE);

            // The static prefs; displayGperStopReadyAtHome assigns it the same way before
            // reading it.
            prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

            String lastStopString = prefs.getString("LAST_STOP_ALERT", "");
            if (!lastStopString.equals(today)) {

                int balance = UserSession.getBalance(context);
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");

                for (int m = 0; m < list.size(); m++) {
                    Date vDate = new Date();

                    // ProvisionValidDate holds epoch milliseconds as a string. When it is empty,
                    // ValidDate is used, and its string form is written back into the member
                    // object, which changes the caller's list entry.
                    if (!list.get(m).ProvisionValidDate.equals("")) {
                        vDate = new Date(Long.parseLong(list.get(m).ProvisionValidDate));
                    } else {
                        vDate = new Date(list.get(m).ValidDate);
                        list.get(m).ProvisionValidDate = list.get(m).ValidDate + "";
                    }

                    // 170 days in milliseconds
                    long maxStopPeriod = Long.parseLong("14688000000");

                    // Only the default branch uses vDate. The STOP1 and STOP2 branches measure
                    // time from the stored stop dates, which are parsed as yyyyMMdd.
                    switch (list.get(m).ProvisionStatus) {
                        case "STOP1":
                            Date d1 = new Date();

                            try {
                                // If ServiceStop fails to parse, d1 stays at the current time. The
                                // elapsed time is then about zero, so the device goes under
                                // stopped unless it has already been acknowledged.
                                d1 = format.parse(list.get(m).ServiceStop);
                            } catch (ParseException e) {
                            }

                            // The stop limit counts as reached once more than maxStopPeriod has
                            // passed since the first stop began. Otherwise the device is listed as
                            // stopped unless its BleSn preference holds "STOP_CHECK", which the
                            // close button writes.
                            if ((new Date()).getTime() - d1.getTime() > maxStopPeriod) {
                                stopReady += " " + list.get(m).BleSn;
                                stopReadyCount++;
                            } else {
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

                            // passoverTime is the length of the first stop, from its start to its
                            // cancellation. It is added to the time since the second stop began,
                            // so both stops count toward one limit. A first stop of 100 days plus
                            // 71 days into the second gives 171 days, which is past the limit.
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
                        case "CANCEL":
                            // Cancelled devices are listed until the close button stores
                            // "CANCEL_CHECK" under their BleSn key.
                            if (!prefs.getString(list.get(m).BleSn + "", "").equals("CANCEL_CHECK")) {
                                cancel += " " + list.get(m).BleSn;
                                cancelCount++;
                            }
                            break;
                        default:
                            // Devices with any other status are checked here. If both stop dates
                            // hold real values (neither "" nor the text "null") and validity ends
                            // within the next 10 days (864,000,000 ms) but has not ended yet, the
                            // device is listed as stop limit reached.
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

                                // The device is listed when the call fails or when the balance
                                // does not exceed the amount in Message. A balance of 30 against
                                // "30" is listed, and 31 is not. Because || short-circuits, a
                                // failed call never reaches parseInt. A successful call must carry
                                // a numeric Message.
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

                // Variables and view ids pair up as written here. The auto-rebuy text goes to the
                // view with id list_stop_ready and the stop-ready text to list_cancel_ready, and
                // the headers and layouts follow the same pairing.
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

                // A section whose count is zero hides its whole layout, header and list together.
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

                        // Closing stores today's key and marks every listed stopped and cancelled
                        // device so it is skipped on later days. Because each list starts with a
                        // space, split(" ") first yields an empty token, and that token is also
                        // written as a key.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LAST_STOP_ALERT", today);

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

                        // The shop shortcut stores only the day key. No device is marked, so
                        // stopped and cancelled devices are listed again once the day key changes.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LAST_STOP_ALERT", today);
                        editor.commit();
                    }
                });

                // The dialog is built and wired even when every count is zero, but it is only
                // shown when at least one section has entries.
                if (stopCount != 0 || autoRebuyCount != 0 || stopReadyCount != 0 || cancelCount != 0) {
                    dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                    dialog.show();
                }
            }

        }
    }

    // Reminds the user about a home's service start at most once per day key for each homeId. The
    // key is stored in "mypref" as "HOME_" + homeId.
    public static void displayGperStopReadyAtHome(final Context context, Date serviceStartDate, final int homeId) {

        // Day key from the deprecated Date getters: the zero-based month, "/", then the day of
        // month. Only the two buttons store it, so the popup appears again on the next call until
        // one of them is pressed.
        final String today = (new Date()).getMonth() + "/" + (new Date()).getDate();
        prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

        if (!prefs.getString("HOME_" + homeId, "").equals(today)) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_home_stop_ready);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = (TextView) dialog.findViewById(R.id.message);
            TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
            TextView go_shop = (TextView) dialog.findViewById(R.id.go_shop);

            // getMonth() is zero-based, which is why 1 is added before the start month is
            // displayed.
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

    // Warns about a possibly lost device, naming the member fetched for deviceId with group 0. It
    // offers two server actions: a request, which starts RequestLostDeviceTask directly, and an
    // operator report, which starts ReportLostDeviceTask after a confirmation. Both tasks end the
    // app process once their success alert is confirmed.
    public static void displayLostDeviceAlert(final Context context, int deviceId) {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_lost_device_alert);
        popupDialog.setCanceledOnTouchOutside(false);

        TextView menu_request = (TextView) popupDialog.findViewById(R.id.menu_request);
        TextView menu_report = (TextView) popupDialog.findViewById(R.id.menu_report);
        TextView text_alert = (TextView) popupDialog.findViewById(R.id.text_alert);

        // The member lookup runs on the calling thread. Its Name is formatted into the
        // item_shop_149 alert text.
        MemberInfo mi = ServerApi.getMemberInfo(context, 0, deviceId);
        text_alert.setText(context.getString(R.string.item_shop_149, mi.Name));

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        menu_request.setClickable(true);
        menu_request.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The static progressDialog is assigned before the task starts because the task's
                // showResult dismisses it through that field, not through a reference passed to
                // the task.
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

	static Context appContext;

	// Edits a BLE device's safe-zone geofence: enter and exit alerts, a maximum-volume option, an
	// end time, and sensitivity and duration values kept only in preferences. Saving replaces the
	// server-side geofence for the beacon, starts MyLocationService and broadcasts message 50015.
	public static void displayPopupBleSafeZoneSetting(Context context, int geofencePublicType, int deviceUsn, String deviceName, String deviceUuid) {
		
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
		
		// This local prefs hides the static field of the same name. Both the stored defaults below
		// and the save listener therefore use "mypref", whatever file the static field currently
		// points to.
		SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		
		// The sensitivity and duration controls are shown only when the user's AppInfo is not
		// "DEFAULT". Their values are still read, displayed in hidden views and saved in either
		// case.
		if( UserSession.getMyInfo(context).AppInfo.equals("DEFAULT") ) {
			layout_geofence_sensitivity.setVisibility(View.GONE);
			layout_geofence_duration.setVisibility(View.GONE);
		} else {
			layout_geofence_sensitivity.setVisibility(View.VISIBLE);
			layout_geofence_duration.setVisibility(View.VISIBLE);
		}
		
		// Sensitivity runs from 0 to 10. Duration runs from 0 to 20 on the bar, but its listener
		// pushes 0 back to 1.
		seekbar_geofence_sensitivity.setMax(10);
		seekbar_geofence_duration.setMax(20);
		
		nLayoutTitle.setText(context.getString(R.string.famy_string_0124) + "\n(" + deviceName + ")");
		
		// Defaults when nothing is stored are sensitivity 0, duration 5 and end option 3, which is
		// the fourth spinner entry.
		final int BLE_GEOFENCE_SENSITIVITY = prefs.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		final int BLE_GEOFENCE_DURATION = prefs.getInt("SETTING_BLE_GEOFENCE_DURATION", 5);
		final int BLE_GEOFENCE_END_OPTION = prefs.getInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);
		
		seekbar_geofence_sensitivity.setProgress(BLE_GEOFENCE_SENSITIVITY);
		seekbar_geofence_duration.setProgress(BLE_GEOFENCE_DURATION);

		// The same label prefix and suffix are built here and again in the two seek bar listeners,
		// so any change to the label text must be made in all three places.
		text_geofence_sensitivity.setText("\uBBFC\uAC10\uB3C4 : " + BLE_GEOFENCE_SENSITIVITY + "\uB2E8\uACC4");
		text_geofence_duration.setText("\uC54C\uB9BC\uC8FC\uAE30 : " + BLE_GEOFENCE_DURATION + "\uCD08");
		
		// Both lookups run on the calling thread. The geofence is identified by policy 0, the
		// beacon's owner usn and its MAC address, and the save step reuses those same three
		// values.
		final BeaconInfo beaconInfo = ServerApi.getBleDeviceInfo(context, deviceUsn);
		final GeofenceInfo geofenceInfo = ServerApi.getGeofenceInfo(context, 0, beaconInfo.ownUsn, beaconInfo.macAddress);
		
		check_in.setChecked(geofenceInfo.checkIn);
		check_out.setChecked(geofenceInfo.checkOut);
		
		// With exit alerts off, maximum volume is forced off and locked, in both the model and the
		// checkbox. The check_out listener keeps the same rule when the user toggles it.
		if( !geofenceInfo.checkOut ) {
			geofenceInfo.alertVolume = false;
			check_alert_max.setEnabled(false);
		}
		
		check_alert_max.setChecked(geofenceInfo.alertVolume);
		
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
		// Restores the last saved end option as the spinner position, so the stored value must
		// stay within 0 to 5, the indexes of the six entries.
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
        
        check_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Turning exit alerts off also clears and disables maximum volume, so a saved
				// geofence never has alertVolume set while checkOut is off.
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
				// Setting the progress to 1 triggers this listener again, and that second call
				// updates the label, so the label never shows 0.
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
            	
            	// Reset to 3 on every click. Each spinner position from 0 to 5 overwrites it
            	// below, so the stored end option matches what was saved to the server.
            	int BLE_GEOFENCE_END_OPTION = 3;
            	
            	geofenceInfo.publicType = geofencePublicType;
            	geofenceInfo.usn = deviceUsn;
            	geofenceInfo.policySn = 0;
            	geofenceInfo.bsn = beaconInfo.ownUsn;
            	geofenceInfo.type = beaconInfo.macAddress;
            	geofenceInfo.radius = 0;
            	geofenceInfo.deviceName = deviceName;
            	geofenceInfo.deviceUuid = deviceUuid;
            	geofenceInfo.checkIn = check_in.isChecked();
            	geofenceInfo.checkOut = check_out.isChecked();
            	geofenceInfo.alertVolume = check_alert_max.isChecked();
            	
            	// The end time is now plus 1, 2, 3, 5 or 10 hours for positions 0 to 4, at
            	// 3,600,000 ms per hour. For example, 18,000,000 ms is 5 hours. Position 5 stores
            	// 0 as endDate.
            	if( spinner_geofence_duration.getSelectedItemPosition() == 0 ) {
            		BLE_GEOFENCE_END_OPTION = 0;
            		Date nowDate = new Date();
            		long ltimestamp = nowDate.getTime() + 3600000L;
            		geofenceInfo.endDate = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 1 ) {
					BLE_GEOFENCE_END_OPTION = 1;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 7200000L;
					geofenceInfo.endDate = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 2 ) {
					BLE_GEOFENCE_END_OPTION = 2;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 10800000L;
					geofenceInfo.endDate = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 3 ) {
					BLE_GEOFENCE_END_OPTION = 3;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 18000000L;
					geofenceInfo.endDate = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 4 ) {
					BLE_GEOFENCE_END_OPTION = 4;
					Date nowDate = new Date();
					long ltimestamp = nowDate.getTime() + 36000000L;
					geofenceInfo.endDate = ltimestamp;
				} else if( spinner_geofence_duration.getSelectedItemPosition() == 5 ) {
					BLE_GEOFENCE_END_OPTION = 5;
					geofenceInfo.endDate = 0;
				}
            		
            	// These local values hide the defaults read when the popup opened and are the
            	// values written back to preferences.
            	final int BLE_GEOFENCE_SENSITIVITY = seekbar_geofence_sensitivity.getProgress();
            	final int BLE_GEOFENCE_DURATION = seekbar_geofence_duration.getProgress();
            	
            	SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", BLE_GEOFENCE_SENSITIVITY);
				editor.putInt("SETTING_BLE_GEOFENCE_DURATION", BLE_GEOFENCE_DURATION);
				editor.putInt("SETTING_BLE_GEOFENCE_END_OPTION", BLE_GEOFENCE_END_OPTION);
				editor.commit();
            	
            	// The old geofence is removed first, using policy 0, the beacon usn and its MAC
            	// address. A new one is added only if enter or exit is checked, so unchecking both
            	// deletes it. Both server calls run on the UI thread, and their results are not
            	// read.
            	ServerApi.removeGeofenceInfo(context, geofenceInfo.policySn, geofenceInfo.bsn, geofenceInfo.type);
            	
            	if( check_in.isChecked() || check_out.isChecked() ) {
            		ServerApi.addGeofenceInfo(context, geofenceInfo);
            	}
            	
            	PushMessage pushMessage = new PushMessage();
            	pushMessage.messageType = 50015;
            	// MyLocationService is started before message 50015 is broadcast. The toast and
            	// the close follow whether or not the server calls succeeded.
            	context.startService(new Intent(context, MyLocationService.class));
            	
            	AppUtil.sendBroadcastMessage(context, pushMessage);
            	
            	AppUtil.setToastMessage(context, context.getString(R.string.famy_string_0127));
				popupDialog.dismiss();
            }
        });
	}

	// Purchase popup for a geofence-type item aimed at a GPER member. Only family groups with at
	// least one GPER member are offered, and the target is chosen with the group and member
	// spinners. Purchase runs in BuyGeofenceItemTask after a confirmation.
	public static void displayPopupBuyGeofenceItem(final Context context, final int shopType, final String itemAction, final int itemIndex, final int geofenceGid, final int geofenceMid) {

		// 선택된 아이템
		GoodsItem transactionItem = new GoodsItem();
		// Only the first goods entry for shopType is used. With none, a freshly constructed
		// GoodsItem supplies the name and price.
		ArrayList<GoodsItem> goodsItems = ServerApi.getGoodsList(context, shopType, "SHOP");
		if( goodsItems.size() > 0 ) {transactionItem = goodsItems.get(0);}
		
		// 남아있는 하트 개수 체크
		int heartCount = UserSession.getBalance(context);
		// A low balance only shows a toast here. The popup still opens, and the buy button checks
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
		
		txt_title.setText(transactionItem.itemName);
		
		final Spinner spinner_group = (Spinner)popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinner_member = (Spinner)popupDialog.findViewById(R.id.spinner_member);
		
		if( transactionItem != null ) {
			// Any action other than "ADD" is handled as an extension of an existing item. The
			// button text and description change, and both spinners are locked to their
			// preselected values.
			if( itemAction.equals("ADD") ) {
				menu_buy.setText(context.getString(R.string.item_shop_52));
				txt_desc.setText(transactionItem.itemDesc);
			} else {
				menu_buy.setText(context.getString(R.string.item_shop_73));
				txt_desc.setText(transactionItem.itemDesc + " - " + context.getString(R.string.item_shop_73));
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
		
		if( groups != null ) {
			int filteredCount = 0;
			for(int i=0; i < groups.size(); i++) {
				int gperCount = 0;
				for(int j=0; j < groups.get(i).memberList.size(); j++) {
					if( groups.get(i).memberList.get(j).Type.equals("GPER") ) { gperCount++; }
				}
				if( gperCount > 0 ) {
					filtered.add(groups.get(i));
					filteredCount++;
				}
			}
			
			// With no GPER group, the alert ends the method before the popup is shown. Its OK
			// dismisses the popup that was created but never displayed.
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
					for(int subidx=0; subidx < filtered.get(i).memberList.size(); subidx++) {
						if( filtered.get(i).memberList.get(subidx).Type.equals("GPER") ) {
							gperOnly.add(filtered.get(i).memberList.get(subidx));
						}
					}
					// Preselects the group whose groupSn equals geofenceGid. Without a match, the
					// first group stays selected.
					if( geofenceGid == filtered.get(i).groupSn ) { spinner_group_index = i; }
					filtered.get(i).memberList = gperOnly;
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
				
				// Fills the member spinner for the chosen group. Android also calls this for the
				// initial selection once the spinner is laid out. It preselects geofenceMid, or
				// the current user when geofenceMid is 0, and falls back to the first member when
				// nothing matches.
				int groupPid = filtered.get(position).groupSn;
				String[] spinner_member_items = new String[filtered.get(position).memberList.size()];
				int spinner_member_index = 0;
				for(int i=0; i < filtered.get(position).memberList.size(); i++) {
					spinner_member_items[i] = filtered.get(position).memberList.get(i).Name;
					if( geofenceMid == 0 ) {
						if( filtered.get(position).groupSn == groupPid ) {
							if( filtered.get(position).memberList.get(i).Usn == UserSession.getUsn(context) ) {
								spinner_member_index = i;
							}
						}
					} else {
						if( filtered.get(position).groupSn == groupPid ) {
							if( filtered.get(position).memberList.get(i).Usn == geofenceMid ) {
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
        // The price and name are copied into final locals so the button listeners below can use
        // them after this method returns.
        final int heartPoints = transactionItem.price;
        final String itemName = transactionItem.itemName;

        // register listener for buy button.
        menu_buy.setClickable(true);
        menu_buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				
				// Both positions index the filtered group list and its GPER-only member list,
				// which is why memberList was replaced when the spinner was filled.
				int group_pid = filtered.get(spinner_group.getSelectedItemPosition()).groupSn;
				int member_usn = filtered.get(spinner_group.getSelectedItemPosition()).memberList.get(spinner_member.getSelectedItemPosition()).Usn;
				
            	// subscription items skip the heart balance check.
            	if( shopType == ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION ) {
            		;
            	} else {
            		// 선택된 구입수량에 해당되는 아이템 비용을 계산한다.
	            	int getPurchaseCount = 1;
		            // One unit is bought, so the cost is the item price. When the balance is
		            // short, OK opens a heart top-up for that amount and closes the popup, and
		            // Cancel leaves the popup open.
		            int nPriceToPay = heartPoints * getPurchaseCount;
					if( UserSession.getBalance(context) < nPriceToPay ) {
						// alert error.
						new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.Common_Alert))
							.setMessage(context.getString(R.string.item_shop_58))
							.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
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
				
				// A member without a positive usn cannot be a purchase target. The alert stops
				// this click before any request is built.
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
				
				String final_auto_rebuy = check_auto_rebuy.isChecked() ? "Y" : "N";
				final String final_item_desc = context.getString(R.string.famy_string_0408);

				// confirm transaction.
				final PurchaseRequest parameter = new PurchaseRequest();
				parameter.context = context;
				parameter.goodsSn = shopType;
				parameter.action = final_item_action;
				parameter.inventorySn = final_item_id;
				parameter.quantity = 1;
				parameter.autoRebuy = final_auto_rebuy;
				parameter.itemName = final_item_name;
				parameter.groupSn = final_group_pid;
				parameter.groupUsn = final_member_usn;
				parameter.message = final_item_desc;
				
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(context.getString(R.string.famy_string_0430))
				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	// progressDialog is assigned just before the task starts, and the task
		            	// dismisses it in onPostExecute.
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

	

	// Connection of the latest retain or ticket popup. Each of those popups replaces it before
	// binding, and their buy handlers unbind whatever connection it holds at that time.
	static ServiceConnection billingConnection = null;
	
	// The SKU chosen for the next subscription purchase flow. The same value is later sent as the
	// SKU when the consume callbacks report the purchase to the server.
	static String lastMessage = "";

    // Purchase popup for a retain item on a GPER member. It binds the Play billing service, offers
    // only groups with GPER members, refuses members whose provision was cancelled, and confirms
    // before running BuyGperTicketTask.
    public static void displayPopupBuyGperRetain(final Context context, final int retainType, final String action, final int itemSlot, final int groupId, final int memberId) {

        Intent serviceIntent;

        GoodsItem item = new GoodsItem();

        ArrayList<GoodsItem> list = ServerApi.getGoodsList(context, retainType, "SHOP");

        // Each call overwrites the shared connection. billingService is filled in asynchronously
        // once the bind completes and reset to null on disconnect.
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if needed. billingService is only set later,
        // when onServiceConnected arrives.
        context.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

        // Only the first goods entry is used. Without one, the default GoodsItem's price drives
        // the balance toast and the price text.
        if(list.size()>0)item = list.get(0);

        if(UserSession.getBalance(context) < item.price){
            AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_buy_gper_retain);
        popupDialog.setCanceledOnTouchOutside(false);

        LinearLayout layout_auto_rebuy = (LinearLayout) popupDialog.findViewById(R.id.layout_auto_rebuy);

        TextView menu_buy = (TextView) popupDialog.findViewById(R.id.menu_buy);
        TextView menu_cancel = (TextView) popupDialog.findViewById(R.id.menu_cancel);

        TextView txt_title = (TextView) popupDialog.findViewById(R.id.txt_title);
        TextView txt_desc = (TextView) popupDialog.findViewById(R.id.txt_desc);
        TextView txt_heart = (TextView) popupDialog.findViewById(R.id.txt_heart);
        TextView txt_price = (TextView) popupDialog.findViewById(R.id.txt_price);
        final CheckBox check_auto_rebuy = (CheckBox) popupDialog.findViewById(R.id.check_auto_rebuy);

        txt_heart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));

        txt_title.setText(item.itemName);

        final Spinner spinner_group = (Spinner) popupDialog.findViewById(R.id.spinner_group); //그룹
        final Spinner spinner_member = (Spinner) popupDialog.findViewById(R.id.spinner_member); //멤버

        if(item!=null){

            // Any action other than "ADD" is treated as an extension. The button and description
            // change, and both spinners are locked.
            if(action.equals("ADD")){
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(item.itemDesc);
            }
            else{
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(item.itemDesc + " - " + context.getString(R.string.item_shop_73));
                spinner_group.setEnabled(false);
                spinner_member.setEnabled(false);
            }

            txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));

            check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
        }

        check_auto_rebuy.setChecked(true);

        ArrayList<FamilyGroup> list_group = ServerApi.cloneFamilyGroup(context);

        final ArrayList<FamilyGroup> list_group_gper = new ArrayList<>();

        if(list_group != null){

            int gper_group_count = 0;

            // Keeps only groups that contain at least one member of Type "GPER". Each kept group's
            // memberList is replaced with those members further down.
            for(int i=0; i<list_group.size(); i++){
                int gper_count = 0;
                for(int r=0; r<list_group.get(i).memberList.size(); r++){
                    if(list_group.get(i).memberList.get(r).Type.equals("GPER")) gper_count += 1;
                }
                if(gper_count>0){
                    list_group_gper.add(list_group.get(i));
                    gper_group_count+=1;
                }
            }

            // With no qualifying group, the alert returns before the popup is shown. Its OK
            // dismisses the unshown popup.
            if(gper_group_count==0){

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
            }
            final String[] groups = new String[list_group_gper.size()];
            int groupIdx = 0;

            for(int i=0; i<list_group_gper.size(); i++){
                groups[i] = list_group_gper.get(i).groupName;

                //GPER Only
                ArrayList gperList = new ArrayList<>();
                for(int n=0; n<list_group_gper.get(i).memberList.size(); n++){
                    if(list_group_gper.get(i).memberList.get(n).Type.equals("GPER")) gperList.add(list_group_gper.get(i).memberList.get(n));
                }

                // Preselects the group whose groupSn equals groupId. Without a match, the first
                // group stays selected.
                if (groupId == list_group_gper.get(i).groupSn)
                    groupIdx = i;

                list_group_gper.get(i).memberList = gperList;
            }

            ArrayAdapter<String> adapter_group = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, groups);
            adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_group.setAdapter(adapter_group);
            spinner_group.setSelection(groupIdx);
        }

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        final int price = item.price;
        final String goods_name = item.itemName;

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int group_select_id = list_group_gper.get(position).groupSn;

                String names[] = new String[list_group_gper.get(position).memberList.size()];
                int memberIdx = 0;

                for(int i=0; i<list_group_gper.get(position).memberList.size(); i++){
                    names[i] = list_group_gper.get(position).memberList.get(i).Name;
                    // memberId 0 preselects the current user, and any other value preselects that
                    // usn. Without a match, the first member is used.
                    if(memberId==0){
                        if (list_group_gper.get(position).groupSn == group_select_id) {
                            if (list_group_gper.get(position).memberList.get(i).Usn == UserSession.getUsn(context))
                                memberIdx = i;
                        }
                    }else{
                        if (list_group_gper.get(position).groupSn == group_select_id) {
                            if (list_group_gper.get(position).memberList.get(i).Usn == memberId)
                                memberIdx = i;
                        }
                    }
                }

                ArrayAdapter<String> adapter_member = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
                adapter_member.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_member.setAdapter(adapter_member);
                spinner_member.setSelection(memberIdx);

                // pendingCount takes the BleSn of the member preselected here, not a member picked
                // later in the member spinner. Kept groups have at least one GPER member, so
                // memberIdx is a valid index.
                pendingCount = list_group_gper.get(position).memberList.get(memberIdx).BleSn;

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {     }
        });

        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        menu_buy.setClickable(true);
        menu_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String member_name = spinner_member.getSelectedItem().toString();
                String group_name = spinner_group.getSelectedItem().toString();

                // The group list is read again with getFamilyGroup, and the chosen group and
                // member are matched by display name. A member with that name whose
                // ProvisionStatus is one of the three CANCEL values blocks the purchase. The break
                // only leaves the member loop.
                ArrayList<FamilyGroup> list_group = ServerApi.getFamilyGroup(context);

                boolean is_canceled = false;

                for(int i=0; i<list_group.size(); i++){
                    if(list_group.get(i).groupName.equals(group_name)) {
                        for (int r = 0; r < list_group.get(i).memberList.size(); r++) {
                            AppUtil.setLog("ProvisionStatus : "+list_group.get(i).memberList.get(r).ProvisionStatus);
                            if ((""+member_name).equals(list_group.get(i).memberList.get(r).Name)){
                                if(list_group.get(i).memberList.get(r).ProvisionStatus.equals("CANCEL") ||
                                list_group.get(i).memberList.get(r).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") ||
                                list_group.get(i).memberList.get(r).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")){
                                    is_canceled = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                AppUtil.setLog("is_canceled : "+is_canceled);

                if(is_canceled){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.famy_string_0560))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            })
                            .show();
                }else {
                    int select_item_slot = itemSlot;
                    // The purchase target comes from the filtered lists by spinner position, not
                    // from the name match above.
                    int select_group_id = list_group_gper.get(spinner_group.getSelectedItemPosition()).groupSn;
                    int select_member_usn = list_group_gper.get(spinner_group.getSelectedItemPosition()).memberList.get(spinner_member.getSelectedItemPosition()).Usn;
                    String select_action = action;

                    // The billing service is unbound before the purchase goes ahead.
                    // billingConnection is not cleared, so a repeated click unbinds again, and the
                    // exception Android throws for an unbound connection is swallowed.
                    if (billingConnection != null) {
                        try {
                            context.unbindService(billingConnection);
                        } catch (Exception e) {
                        }
                    }

                    // A member without a positive usn cannot be a target. The alert leaves the
                    // popup open for another choice.
                    if (select_member_usn <= 0) {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.item_shop_101))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {

                        String renew_flag;
                        if (check_auto_rebuy.isChecked()) renew_flag = "Y";
                        else renew_flag = "N";

                        // An auto-renewing retain purchase is refused while the member already has a subscription
                        if(renew_flag.equals("Y") && (retainType == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30 || retainType ==ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_365)){
                            // This subscription check runs on the UI thread. An answer of "C"
                            // stops the flow and the alert's OK closes the popup.
                            String subscription_yn = ServerApi.getIsSubscription(context, select_member_usn).Message;
                            if(subscription_yn.equals("C")) {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.Common_Alert))
                                        .setMessage(context.getString(R.string.famy_string_0495))
                                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                popupDialog.dismiss();
                                            }
                                        })
                                        .show();
                                return;
                            }
                        }

                        // The famy_string_0408 text is sent as the request message, the same text
                        // used in the no-group alert.
                        final String purchaseError = context.getString(R.string.famy_string_0408);

                        final PurchaseRequest buyRequest = new PurchaseRequest();
                        buyRequest.context = context;
                        buyRequest.goodsSn = retainType;
                        buyRequest.action = select_action;
                        buyRequest.inventorySn = select_item_slot;
                        buyRequest.quantity = 1;
                        buyRequest.autoRebuy = renew_flag;
                        buyRequest.itemName = goods_name;
                        buyRequest.groupSn = select_group_id;
                        buyRequest.groupUsn = select_member_usn;
                        buyRequest.message = purchaseError;

                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.famy_string_0541))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The static progressDialog is set just before the task
                                        // starts, and BuyGperTicketTask dismisses it together with
                                        // the popup when it finishes.
                                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, goods_name));
                                        progressDialog.setCancelable(true);
                                        new BuyGperTicketTask().execute(buyRequest);
                                    }
                                }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        popupDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

	}//displayPopupBuyGperRetain

	// Set by setHeartCharge from the Code of its "IAB_HEART_CHARGE" server token. It is sent as an
	// id with the heart and subscription purchase reports.
	static String currentId;

	// Written by the retain popup's group listener with the preselected member's BleSn.
	static int pendingCount = 0;

 
 	// Purchase tokens of subscriptions that were already owned when a subscription purchase
 	// started. The consume callbacks compare every token against this list.
 	static ArrayList<String>pendingItems = new ArrayList<>();
 	// Price text of the "gper_provision_fee1" subscription, as returned by the SKU-details query.
 	// The retain-subscription consume callbacks send it as priceText, and it is empty until a
 	// query has answered.
 	static String lastError = "";
 
	// Purchase popup for GPER tickets, retain items and the two subscription types. Heart-priced
	// types go to BuyGperTicketAltTask after a confirmation. The subscription types pick an SKU
	// the user does not own yet and start a Play subscription flow, whose callbacks report the
	// consumed purchase to the server.
	public static void displayPopupBuyGperTicket(final Context context, final int type, String kind, final int itemsn, final int groupsn, final int usn) {

		GoodsItem item = new GoodsItem();

		ArrayList<GoodsItem> goodsItemList = com.vellario.android.famy.global.ServerApi.getGoodsList(context,type,"SHOP");

		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) { billingService = null; }
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service); }
			};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The bind only supplies billingService for the owned-purchase query in the buy handler.
		// The handler unbinds right after that query.
		context.bindService(serviceIntent, billingConnection,   Context.BIND_AUTO_CREATE);
		prefs = context.getSharedPreferences("mypref", 0);

		if (goodsItemList.size() > 0)
			item = goodsItemList.get((0));

		// Subscriptions are not paid with hearts, so the low-balance toast is skipped for both
		// subscription types.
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

		txtTitle.setText(item.itemName);

		final LinearLayout layout_subscription = (LinearLayout)popupDialog.findViewById(R.id.layout_subscription);
		final Spinner spinnerGroup = (Spinner)popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinnerMember = (Spinner)popupDialog.findViewById(R.id.spinner_member);

		if (item != null) {

			// Any kind other than "ADD" is treated as an extension. The button and description
			// change, and both spinners are locked.
			if (!kind.equals("ADD")) {
				btnBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(item.itemDesc +" - " +context.getString(R.string.item_shop_73));
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			} else {
				btnBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(item.itemDesc);
			}

			txtPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));
			checkRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));

		}

		checkRebuy.setChecked(true);

		ArrayList<FamilyGroup> familyGroups = com.vellario.android.famy.global.ServerApi.cloneFamilyGroup(context);
		final ArrayList<FamilyGroup> spinnerGroups = new ArrayList<FamilyGroup>();

		String groupSpiner[];

		// An empty group list offers no group, so the alert below ends the popup.
		if (familyGroups != null) {

			// only groups that have at least one GPER member are offered
			int cntGroup = 0;
			for (int i = 0; i < familyGroups.size(); i++) {
				int cntGper = 0;
				for (int j = 0; j < familyGroups.get(i).memberList.size(); j++) {
					if (familyGroups.get(i).memberList.get(j).Type.equals("GPER")) {
						cntGper++;
					}
				}
				if(cntGper>0){
					spinnerGroups.add(familyGroups.get(i));
					cntGroup++;
				}
			}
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

				for (int j = 0; j < spinnerGroups.get(i).memberList.size(); j++) {
					if (spinnerGroups.get(i).memberList.get(j).Type.equals("GPER")) {
						groupMembers.add(spinnerGroups.get(i).memberList.get(j));
					}
				}

				// Preselects the group whose groupSn equals groupsn. Without a match, the first
				// group stays selected.
				if (groupsn == spinnerGroups.get(i).groupSn) {
					spinnerSelected = i;
				}

				spinnerGroups.get(i).memberList = groupMembers;
			}

			ArrayAdapter<String> adapGroupSp = new ArrayAdapter<String>(
					context, android.R.layout.simple_spinner_item,
					groupSpiner);
			adapGroupSp
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerGroup.setAdapter(adapGroupSp);
			spinnerGroup.setSelection(spinnerSelected);
		}

		// The subscription types hide the heart balance, the auto-rebuy row and the price, and
		// show the subscription layout instead.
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

		// Values captured for the listeners. usnX 0 means the current user is preselected in the
		// member spinner.
		final int dialogType = type;

		final GoodsItem _item2 = item;
		final String _type = kind;
		final int usnX = usn;
		final int itemsnX = itemsn;

		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {

				final int groupsnX = spinnerGroups.get(position).groupSn;

				String[] spinnerBleMan =new String[spinnerGroups.get(position).memberList.size()];

				int spinnerSelected = 0;

				// preselect the given member, or the current user when none was given
				for (int j = 0; j < spinnerGroups.get(position).memberList.size(); j++) {
					spinnerBleMan[j]= spinnerGroups.get(position).memberList.get(j).Name;
					if(usnX==0){
						if(spinnerGroups.get(position).groupSn == groupsnX && spinnerGroups.get(position).memberList.get(j).Usn == com.vellario.android.famy.global.UserSession.getUsn(context)) {
							spinnerSelected = j;
						}
					}else{
						if(spinnerGroups.get(position).groupSn == groupsnX && spinnerGroups.get(position).memberList.get(j).Usn == usnX){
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
				final String title = _item2.itemName;

				final String manS = spinnerMember.getSelectedItem().toString();
 				final String groupS = spinnerGroup.getSelectedItem().toString();

				ArrayList<FamilyGroup> familyGroupList = com.vellario.android.famy.global.ServerApi.getFamilyGroup(context);
				// BleSn keeps the device of the last member whose name matches before any break.
				// The subscription checks further down look it up by this device number.
				int BleSn = 0;
				boolean bFlag = false;

				// find the selected member's device and check whether its provision was cancelled
				for (int i = 0; i < familyGroupList.size(); i++) {

					if(familyGroupList.get(i).groupName.equals(groupS)){

						for(int j = 0; j < familyGroupList.get(i).memberList.size(); j++){
							if(manS.equals(familyGroupList.get(i).memberList.get(j).Name)){
								BleSn = familyGroupList.get(i).memberList.get(j).BleSn;
							}

							if(manS.equals(familyGroupList.get(i).memberList.get(j).Name)&&
									(familyGroupList.get(i).memberList.get(j).ProvisionStatus.equals("CANCEL")
											|| familyGroupList.get(i).memberList.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")
											|| familyGroupList.get(i).memberList.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT"))){
								bFlag = true;
								break;
							}

						}
					}
				}
				// A cancelled provision shows famy_string_0560 and stops the click, leaving the
				// popup open.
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
					// The purchase target is taken by spinner position from the filtered lists,
					// not from the name match above.
					final int _groupsn2 = spinnerGroups.get(spinnerGroup.getSelectedItemPosition()).groupSn;
					final int _usn = spinnerGroups.get(spinnerGroup.getSelectedItemPosition()).memberList.get(spinnerMember.getSelectedItemPosition()).Usn;
					final String _type2 = _type;

					Bundle ownedItems = null;

					try {
						// Asks the bound service, at billing API version 3, for owned "subs"
						// purchases. If the connection has not arrived yet, billingService is
						// null. The handler below then only logs, and lastMessage keeps its
						// previous value.
						ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);
						// The subscription status is looked up by the device number found above
						// and is used by both subscription branches.
						ApiResult result_sub = com.vellario.android.famy.global.ServerApi.getIsSubscription(context, BleSn);

						if(type==ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION){

							// An answer of "C" stops the flow with a toast. This return leaves
							// onClick before the unbind below runs.
							if (result_sub.Message.equals("C")) {
								Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
								return;
							}

							// RESPONSE_CODE 0 means success in this billing API. Any other code
							// leaves lastMessage unchanged from an earlier attempt.
							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response == 0) {
								ArrayList<String> ownedSkus =
										ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								// remember the tokens of subscriptions that are already owned
								for (int i = 0; i < ownedSkus.size(); ++i) {
									JSONObject object = new JSONObject(ownedSkus.get(i));
									// Storing these tokens lets the consume callback skip events
									// for subscriptions bought earlier and register only the new
									// purchase.
									pendingItems.add(object.getString("purchaseToken"));
								}

								// take the first SKU of the list that is not owned yet
								if(ownedSkus.size() > 0){
									JSONObject object = new JSONObject(ownedSkus.get(0));
									// lastMessage is set to each candidate in turn, and the loop
									// stops at the first one with no owned match. For SKUs a, b
									// and c with a owned, b is chosen. If all are owned, it ends
									// on c.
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
									// With nothing owned, the first SKU of the list is chosen.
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
									// Same selection as the GPER case but over
									// retainSubscriptionSkus. For example, with the first retain
									// SKU owned, the second is chosen.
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

					if (billingConnection != null)
					{
						try {
							// The service was only needed for the owned-purchase query, so it is
							// unbound here whatever that query did. The exception thrown for a
							// connection that is already unbound is ignored.
							context.unbindService(billingConnection);
						} catch(Exception e) {}
					}

					final String reqnotiTitle = context.getString(R.string.famy_string_0408);
					final boolean reqrebuyYn = checkRebuy.isChecked();
					String _rebuyYn = "N";
					if(reqrebuyYn){
						_rebuyYn = "Y";
					} else {
						_rebuyYn = "N";
					}

					// A ticket or retain purchase with auto-rebuy checked is refused while the
					// device's subscription check answers "C". The check runs on the UI thread.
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
						// This request is used only by the heart-priced path. The subscription
						// paths build their own request inside each callback.
						final PurchaseRequest request = new PurchaseRequest();
						request.context = context;
						request.goodsSn = type;
						request.action = _type2;
						request.inventorySn = _itemsn2;
						request.quantity = 1;
						request.autoRebuy = _rebuyYn;
						request.itemName = title;
						request.groupSn = _groupsn2;
						request.groupUsn = _usn;
						request.message = reqnotiTitle;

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
														info.listPrice = 50;

														PurchaseRequest _request = new PurchaseRequest();
														_request.goodsSn = type;
														_request.groupSn = _groupsn2;
														_request.groupUsn = _usn;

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

 								// onPurchasesUpdated consumes every purchase whose SKU is one of
 								// the listed fee SKUs and saves its SKU and order id to the static
 								// prefs. The consume result then arrives in onConsumeFinished,
 								// which reports to the server.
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
										for ( int j=0; j<pendingItems.size(); j++)
										{
											if (pendingItems.get(j).equals(purchaseToken)) {
												bFlag = false;
												break;
											}
										}

										if(!bFlag)
											return;

										// Result codes 0 and 5 take the reporting path. Any other
										// code only sends an ITEM_PURCHASE_SUB_CONSUME_FAIL report
										// with the error code, SKU, order id and token.
										if (result != 0 && result != 5)
										{

											JSONObject object = new JSONObject();

											try
											{
												// Java evaluates the default argument before the
												// lookup, so billingClient must already be set by
												// onPurchasesUpdated. A null there is caught, and
												// only the exception text is reported.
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
											info.listPrice = 50;

											final PurchaseRequest _request = new PurchaseRequest();
											_request.goodsSn = type;
											_request.groupSn = _groupsn2;
											_request.groupUsn = _usn;

										} else {

											JSONObject object = new JSONObject();
											Exception exception = null;

											try
											{
												// Here a failure while building the JSON puts the
												// token under "exception". exception stays null
												// unless that second put also fails, so normally the
												// LOG report is sent and the ERROR report only in
												// that rare case.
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
											info.listPrice = 50;

											final PurchaseRequest _request = new PurchaseRequest();
											_request.goodsSn = type;
											_request.groupSn = _groupsn2;
											_request.groupUsn = _usn;

											// Registers the subscription with the server using
											// lastMessage as the SKU, the saved order id,
											// currentId, the purchase token and the consume result
											// code.
											com.vellario.android.famy.global.ServerApi.setBuyGperSubscriptionItem(
													context, lastMessage,
													orderId, currentId, purchaseToken, info, _request,"GOOGLE_PURCHASE",""+result);
										}
 										// After any consume event that was not skipped, including
 										// failed ones, auto-rebuy is switched off for this
 										// member's inventory items named famy_string_0449. Message
 										// 40001 is then broadcast.
 										ArrayList<InventoryItem> items = com.vellario.android.famy.global.UserSession.getInventoryInfo(context);
										items = com.vellario.android.famy.global.ServerApi.setAddDescItemInfo(context, items);

										// turn off auto rebuy of the member's ticket
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).itemName.equals(context.getString(R.string.famy_string_0449))) {
												if (items.get(i).groupUsn == _usn  && items.get(i).rebuy) {
													com.vellario.android.famy.global.ServerApi.setModifyItemRebuy(context, items.get(i).bsn, "N");
												}
											}
										}
										final PushMessage message = new PushMessage();
										message.messageType = 40001;
										AppUtil.sendBroadcastMessage(context, message);
									}

									@Override
									public void onPurchasesUpdated(List<Purchase> purchases) {

										for (Purchase tempItem : purchases) {
											SharedPreferences.Editor editor = prefs.edit();
											// Purchases with other SKUs are left untouched. Each
											// match becomes billingClient before consumeAsync, so
											// the consume callback can fall back on its values.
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
								}
								);

 								// Starts the Play subscription flow for the SKU chosen earlier.
 								// The popup closes right away, and the outcome only arrives
 								// through the listener above.
 								billingHelper.initiatePurchaseFlow(lastMessage, null, "subs");

								popupDialog.dismiss();
							}

						} else if (type == ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
							 // Retain subscription. The listener mirrors the GPER one but
							 // registers through setBuyProvisionSubscriptionItem, uses PROVISION
							 // report names and sends lastError as the price text.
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

									// Codes other than 0 and 5 only send the
									// ITEM_PURCHASE_PROVISION_SUB_CONSUME_FAIL report.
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
										// lastError is filled asynchronously by the SKU-details
										// query below. If no answer has arrived by consume time,
										// it holds an earlier query's value or "".
										info.priceText = lastError; // 가격을 문자열로 적어야함 유니코드꼴...
										info.listPrice = 50;

										final PurchaseRequest _request = new PurchaseRequest();
										_request.goodsSn = type;
										_request.groupSn = _groupsn2;
										_request.groupUsn = _usn;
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
										info.listPrice = 50;

										final PurchaseRequest _request = new PurchaseRequest();
										_request.goodsSn = type;
										_request.groupSn = _groupsn2;
										_request.groupUsn = _usn;

										// Registers the provision subscription with lastMessage,
										// the order id, currentId, the token and the result code.
										com.vellario.android.famy.global.ServerApi.setBuyProvisionSubscriptionItem(
												context, lastMessage,
												orderId, currentId, purchaseToken, info, _request, "GOOGLE_PURCHASE", "" + result);
									}
										// As in the GPER flow, auto-rebuy is switched off for this
										// member's famy_string_0449 items before 40001 is
										// broadcast.
										ArrayList<InventoryItem> items = com.vellario.android.famy.global.UserSession.getInventoryInfo(context);
										items = com.vellario.android.famy.global.ServerApi.setAddDescItemInfo(context, items);

										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).itemName.equals(context.getString(R.string.famy_string_0449))) {
												if (items.get(i).groupUsn == _usn  && items.get(i).rebuy) {
													com.vellario.android.famy.global.ServerApi.setModifyItemRebuy(context, items.get(i).bsn, "N");
												}
											}
										}
										final PushMessage message = new PushMessage();
										message.messageType = 40001;
										AppUtil.sendBroadcastMessage(context, message);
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

							 // Buys the SKU chosen in lastMessage and closes the popup without
							 // waiting for the result.
							 billingHelper.initiatePurchaseFlow(lastMessage, null, "subs");

							popupDialog.dismiss();
						}else {

							// Heart-priced ticket and retain types confirm with famy_string_0407
							// and then run BuyGperTicketAltTask with the request built above.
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

    // Purchase popup for the location fake-detect item aimed at another family member. Groups are
    // not filtered. The target must be another Android member of type "NORMAL". An item the member
    // already holds is extended after a confirmation, and otherwise it is bought directly.
    public static void displayPopupBuyLocationFakeDetectItem(final Context context, final int selectedListSn,
                                                             final String requestAction, final int requestInventorySn,
                                                             final int groupIndex, final int memberUsn) {

        GoodsItem info = new GoodsItem();
        ArrayList<GoodsItem> goodsInfolist = ServerApi.getGoodsList(context, selectedListSn, "SHOP");
        if(goodsInfolist.size() > 0){
            info = goodsInfolist.get(0);
        }

        if(UserSession.getBalance(context) < info.price){
            AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if(requestAction.equals("ADD")){

        }

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_buy_location_fake_detect);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView buy = popupDialog.findViewById(R.id.menu_buy);
        final TextView cancel = popupDialog.findViewById(R.id.menu_cancel);
        final TextView title = popupDialog.findViewById(R.id.txt_title);
        final TextView desc = popupDialog.findViewById(R.id.txt_desc);
        final TextView balance = popupDialog.findViewById(R.id.txt_heart);
        final TextView price = popupDialog.findViewById(R.id.txt_price);
        final CheckBox checkBox = popupDialog.findViewById(R.id.check_auto_rebuy);

        balance.setText(Html.fromHtml(
                context.getString(R.string.item_shop_81)
                        + " <b><font color='blue'>"
                        + context.getString(R.string.item_shop_82, UserSession.getBalance(context))
                        + "</font></b>")
        );

        title.setText(info.itemName);
        final Spinner spinnerGroup = popupDialog.findViewById(R.id.spinner_group);
        final Spinner spinnerMember = popupDialog.findViewById(R.id.spinner_member);

        if(info != null){
            if(requestAction.equals("ADD")){
                buy.setText(context.getString(R.string.item_shop_52));
                desc.setText(info.itemDesc);
            }
            else{
                buy.setText(context.getString(R.string.item_shop_73));
                desc.setText(info.itemDesc + " - " + context.getString(R.string.item_shop_73));
                spinnerGroup.setEnabled(false);
                spinnerMember.setEnabled(false);
            }

            price.setText(Html.fromHtml(
                    context.getString(R.string.item_shop_56)
                            + " <b><font color='blue'>"
                            + context.getString(R.string.item_shop_64, info.price)
                            + "</font></b>")
            );

            checkBox.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
        }

        checkBox.setChecked(true);

        // When this list is empty, neither spinner gets an adapter, so the group listener never
        // fills the member spinner.
        final ArrayList<FamilyGroup> familyGroups = ServerApi.getFamilyGroup(context);
        if(familyGroups.size() > 0){
            String[] groups = new String[familyGroups.size()];
            for(int i=0; i < familyGroups.size(); i++){
                groups[i] = familyGroups.get(i).groupName;
            }
            ArrayAdapter<String> spinnerGroupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, groups);
            spinnerGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerGroup.setAdapter(spinnerGroupAdapter);

            // groupIndex is mapped to a spinner position through ServerApi.getGroupIndex. Values
            // of 0 or less select the first group.
            if(groupIndex > 0){
                spinnerGroup.setSelection(ServerApi.getGroupIndex(groupIndex));
            }
            else {
                spinnerGroup.setSelection(0);
            }
        }

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        final int itemCost = info.price;
        final String itemName = info.itemName;
        final String itemId = info.itemName;

        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Members are listed from familyGroups by position, while groupSn comes from
                // ServerApi.getGroupSn(i). A member is preselected only when the two agree on the
                // group. memberUsn 0 means the current user.
                int groupSn = ServerApi.getGroupSn(i);

                String[] members = new String[familyGroups.get(i).memberList.size()];
                int index = 0;
                int selectedIndex = 0;

                for(int m=0; m < familyGroups.get(i).memberList.size(); m++){
                    members[index] = familyGroups.get(i).memberList.get(m).Name;

                    if(memberUsn == 0){
                        if(familyGroups.get(i).groupSn == groupSn
                                && familyGroups.get(i).memberList.get(m).Usn == UserSession.getUsn(context)){
                            selectedIndex = index;
                        }
                    }
                    else{
                        if(familyGroups.get(i).groupSn == groupSn
                                && familyGroups.get(i).memberList.get(m).Usn == memberUsn){
                            selectedIndex = index;
                        }
                    }
                    index++;
                }

                ArrayAdapter<String> memberAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, members);
                memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMember.setAdapter(memberAdapter);

                // index ends as the member count, so the selection is skipped for a group without
                // members.
                if(index > 0){
                    spinnerMember.setSelection(selectedIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        buy.setClickable(true);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemSn = requestInventorySn;
                int groupSn = ServerApi.getGroupSn(spinnerGroup.getSelectedItemPosition());
                // The target member is resolved again through ServerApi by group serial and member
                // position instead of being read from familyGroups.
                MemberInfo memberInfo = ServerApi.getGroupMemberInfo(context, groupSn, spinnerMember.getSelectedItemPosition(), true);
                int memberId = memberInfo.Usn;
                String action = requestAction;

                // The checks run in order: self, member type, platform, balance, then usn. Each
                // shows an alert and stops the click.
                if(UserSession.getUsn(context) == memberInfo.Usn){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.famy_string_0342))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    return;
                }

                if(!memberInfo.Type.equals("NORMAL")){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.famy_string_0343))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    return;
                }
                if(memberInfo.Platform.equals("IOS")){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.famy_string_0360))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    return;
                }

                // One unit costs the item price. OK opens a heart top-up for that amount and
                // closes the popup.
                if(UserSession.getBalance(context) < (itemCost * 1)){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_58))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setHeartCharge(context, (itemCost * 1));
                                    popupDialog.dismiss();
                                    return;
                                }
                            })
                            .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            })
                            .show();
                    return;
                }

                if(memberId <= 0){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_101))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            })
                            .show();
                    return;
                }

                String autoRenewalFlag = "N";
                if(checkBox.isChecked()) autoRenewalFlag = "Y";

                // Looks up the member's inventory item by name, since itemId holds itemName,
                // within this group and for this member.
                InventoryItem inventoryInfo = ServerApi.getInventoryInfo(context, itemId, groupSn, memberId);
                // An item the member already owns is extended instead of bought again
                if(requestAction.equals("ADD")
                        && inventoryInfo != null){
                    itemSn = inventoryInfo.bsn;

                    final PurchaseRequest data = new PurchaseRequest();
                    data.context = context;
                    data.action = "EXTEND";
                    data.goodsSn = selectedListSn;
                    data.inventorySn = itemSn;
                    data.quantity = 1;
                    data.autoRebuy = autoRenewalFlag;
                    data.itemName = itemName;
                    data.groupSn = groupSn;
                    data.groupUsn = memberId;

                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_118))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemName));
                                    progressDialog.setCancelable(true);
                                    new BuyLocationFakeDetectTask().execute(data);
                                }
                            })
                            .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            })
                            .show();
                }
                else{
                    // A first purchase needs no confirmation. The progress dialog and the task
                    // start at once.
                    final PurchaseRequest data = new PurchaseRequest();
                    data.context = context;
                    data.action = action;
                    data.goodsSn = selectedListSn;
                    data.inventorySn = itemSn;
                    data.quantity = 1;
                    data.autoRebuy = autoRenewalFlag;
                    data.itemName = itemName;
                    data.groupSn = groupSn;
                    data.groupUsn = memberId;

                    progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemName));
                    progressDialog.setCancelable(true);
                    new BuyLocationFakeDetectTask().execute(data);
                }
            }
        });
    }

    // Purchase popup for the location-save item, which belongs to the user rather than to a
    // member. Group and member are sent as 0, auto-rebuy as "N", and the popup shows the item's
    // valid days.
    public static void displayPopupBuyLocationSaveItem(final Context context, final int selectedListSn,
                                                       final String requestAction, final int requestInventorySn) {

        GoodsItem info = new GoodsItem();
        ArrayList<GoodsItem> goodsInfolist = ServerApi.getGoodsList(context, selectedListSn, "SHOP");
        if(goodsInfolist.size() > 0){
            info = goodsInfolist.get(0);
        }

        if(UserSession.getBalance(context) < info.price){
            AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if(requestAction.equals("ADD")){

        }

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_buy_location_save_item);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView buy = popupDialog.findViewById(R.id.menu_buy);
        final TextView cancel = popupDialog.findViewById(R.id.menu_cancel);
        final TextView title = popupDialog.findViewById(R.id.txt_title);
        final TextView desc = popupDialog.findViewById(R.id.txt_desc);
        final TextView balance = popupDialog.findViewById(R.id.txt_heart);
        final TextView price = popupDialog.findViewById(R.id.txt_price);
        final TextView validDay = popupDialog.findViewById(R.id.txt_valid_day);

        title.setText(info.itemName);
        balance.setText(Html.fromHtml(
                context.getString(R.string.item_shop_81)
                        + " <b><font color='blue'>"
                        + context.getString(R.string.item_shop_82, UserSession.getBalance(context))
                        + "</font></b>")
        );

        if(info != null){
            if(requestAction.equals("ADD")){
                buy.setText(context.getString(R.string.item_shop_52));
                desc.setText(info.itemDesc);
            }
            else{
                buy.setText(context.getString(R.string.item_shop_73));
                desc.setText(info.itemDesc + " - " + context.getString(R.string.item_shop_73));
            }

            price.setText(Html.fromHtml(
                    context.getString(R.string.item_shop_56)
                            + " <b><font color='blue'>"
                            + context.getString(R.string.item_shop_64, info.price)
                            + "</font></b>")
            );

            validDay.setText(Html.fromHtml(
                    context.getString(R.string.item_shop_57)
                            + " <b><font color='blue'>"
                            + context.getString(R.string.item_shop_65, info.validDay)
                            + "</font></b>")
            );
        }

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        final int itemCost = info.price;
        final String itemName = info.itemName;
        final String id = info.itemName;

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        buy.setClickable(true);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemSn = requestInventorySn;
                String action = requestAction;

                // One unit costs the item price. A short balance offers a top-up through
                // setHeartCharge and does not buy.
                if(UserSession.getBalance(context) < (itemCost * 1)){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_58))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setHeartCharge(context, (itemCost * 1));
                                    popupDialog.dismiss();
                                    return;
                                }
                            })
                            .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            })
                            .show();
                }
                else{
                    String autoRenewalFlag = "N";
                    // Looks up the user's own item by name with group and member 0, so an owned
                    // item is extended rather than bought twice.
                    InventoryItem inventoryInfo = ServerApi.getInventoryInfo(context, id, 0, 0);
                    // An item the user already owns is extended instead of bought again
                    if(requestAction.equals("ADD")
                            && inventoryInfo != null){
                        itemSn = inventoryInfo.bsn;

                        final PurchaseRequest data = new PurchaseRequest();
                        data.context = context;
                        data.action = "EXTEND";
                        data.goodsSn = selectedListSn;
                        data.inventorySn = itemSn;
                        data.quantity = 1;
                        data.autoRebuy = autoRenewalFlag;
                        data.itemName = itemName;
                        data.groupSn = 0;
                        data.groupUsn = 0;

                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.famy_string_0184))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
                                        progressDialog.setCancelable(true);
                                        new BuyLocationSaveTask().execute(data);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        return;
                                    }
                                })
                                .show();
                    }
                    else{
                        final PurchaseRequest data = new PurchaseRequest();
                        data.context = context;
                        data.action = action;
                        data.goodsSn = selectedListSn;
                        data.inventorySn = itemSn;
                        data.quantity = 1;
                        data.autoRebuy = autoRenewalFlag;
                        data.itemName = itemName;
                        data.groupSn = 0;
                        data.groupUsn = 0;

                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
                        progressDialog.setCancelable(true);
                        new BuyLocationSaveTask().execute(data);
                    }
                }
            }
        });
    }

	// Customer-center popup. For country code "kr" the title, description and email show, and
	// elsewhere only the email, centred. Sending uploads the last day's location log as a customer
	// report after a confirmation.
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
								progressDialog.setCancelable(true);

								// The task copies progressDialog and popupDialog into fields when
								// it is created. It therefore dismisses these two dialogs even if
								// another popup replaces the static fields meanwhile.
								new AsyncTask<Void, Void, String[]>()
								{
									ProgressDialog progress = progressDialog;
									Dialog popup = popupDialog;
									ApiResult report;

									protected String[] doInBackground(Void... integers)
									{
										// One day back is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms
										// before now. The location log is read from that point.
										long nStartTime = (new java.util.Date()).getTime() - (1 * 24 * 60 * 60 * 1000);

										String strLog = ServerApi.getLocationLog(context, nStartTime);

										// The last day's location log is sent as a
										// "CUSTOMER_REPORT" entry for the current user.
										report = ServerApi.sendCustomerReport(context, UserSession.getUsn(context), "CUSTOMER_REPORT", "고객오류보고", strLog);

										return null;
									}
									protected void onPostExecute(String[] result)
									{
										// Runs on the UI thread after the report call returns. A
										// failed send shows a failure toast and keeps the popup open.
										if(progress != null)
											progress.dismiss();

										if(!report.IsOk) {
											AppUtil.setToastMessage(context, context.getString(R.string.item_shop_60));
											return;
										}

										AppUtil.setToastMessage(context, context.getString(R.string.famy_string_0166));
										popup.dismiss();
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
	
	// Event popup: loads the server's event page for strEventName into a WebView with JavaScript
	// enabled and exposes a JavaScriptBridge to the page as "webScript". An optional link button
	// opens strLink.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupEvent(final Activity activity, final Context context, String strEventName, final String strLink)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_event_page);
		popupDialog.setCanceledOnTouchOutside(false);
		
		WebView webview = (WebView)popupDialog.findViewById(R.id.content);
		WebSettings webSettings = webview.getSettings();
		webview.addJavascriptInterface(new JavaScriptBridge(activity, context, webview, ServerConfig.serverUrl), "webScript");
		webSettings.setJavaScriptEnabled(true);
		// The event name is appended to the query string as given.
		webview.loadUrl(ServerConfig.serverUrl + "/famy_popup_event.php?event_name=" + strEventName);

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		TextView menu_go = (TextView)popupDialog.findViewById(R.id.menu_go);
		// Without a link, the go button is hidden. With one, it opens the link through ACTION_VIEW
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
	
	// Geofence notice whose two buttons both only close the popup.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupGeofence(final Context context)
	{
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
	
	// Shows the admin event page and stores a suppression value in "mypref" under HOLIDAY: 3 when
	// the three-day box is checked at close, otherwise 1.
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void displayPopupHoliday(final Context context)
	{
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_holiday);
		popupDialog.setCanceledOnTouchOutside(false);
		
		WebView webview = (WebView)popupDialog.findViewById(R.id.content);
        final String url = ServerConfig.SERVER_SETTINGS.ADMIN_EVENT_POPUP_LINK;
        
        // Wide viewport with overview mode makes the page fit the WebView's width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        
        webview.loadUrl(url);

		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();

		// Tapping the label toggles the checkbox, so the text acts as part of the control.
		TextView txt_3day = (TextView)popupDialog.findViewById(R.id.txt_3day);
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
				if(check_3day.isChecked())
					e.putInt("HOLIDAY", 3);
				else
					e.putInt("HOLIDAY", 1);
				e.commit();

				popupDialog.dismiss();
			}
		});
		
		// The back key stores 1 and closes the popup. This runs for both the press and the release
		// event, and returning false still lets the dialog handle the key itself.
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
				
				return false;
			}
		});
	}

	// Lets the user choose how often a member's location is requested. The values 0, 1, 5, 10 and
	// 30 map to the radio buttons select_0 through select_4, and select_0 is labelled "Realtime".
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

		// Any other stored interval preselects 10. For non-GPER members the warning shows for 0
		// and 1 and hides for 5, 10 and 30. For GPER members it carries famy_string_0505 and its
		// visibility is left as set in the layout.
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
			select_3.setChecked(true);
			if(!memberInfo.Type.equals("GPER"))
				text_alert_message.setVisibility(View.GONE);
			else
				text_alert_message.setText(context.getString(R.string.famy_string_0505));
		}
		
		// The click listeners repeat the preselection rule, so the warning follows the user's
		// choice.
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

		// GPER members lose the first option. Other members lose option 30, and also option 0 when
		// the current user's PartnerSn is not above 0.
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
				// Maps the checked radio id back to its interval. With nothing checked, 10 is
				// used.
				int nRadioId = group.getCheckedRadioButtonId();
				if(nRadioId == R.id.select_0)			nInterval = 0;
				else if(nRadioId == R.id.select_1)		nInterval = 1;
				else if(nRadioId == R.id.select_2)		nInterval = 5;
				else if(nRadioId == R.id.select_3)		nInterval = 10;
				else if(nRadioId == R.id.select_4)		nInterval = 30;
				
				// The task keeps its own references to both dialogs. After the server call,
				// non-GPER members trigger broadcast 50017 and GPER members get a toast, and the
				// popup then closes.
				new AsyncTask<Integer, Void, String[]>()
				{
					ProgressDialog progress = progressDialog;
					Dialog popup = popupDialog;

					protected String[] doInBackground(Integer... integers)
					{
						ServerApi.setLocationInterval(context, memberInfo.Usn, integers[0]);
						
						return null;
					}

					protected void onPostExecute(String[] result)
					{
						if(!memberInfo.Type.equals("GPER"))
						{
							PushMessage msgRefresh = new PushMessage();
							msgRefresh.messageType = 50017;
							AppUtil.sendBroadcastMessage(context, msgRefresh);
						}
						else
						{
							Toast.makeText(context, context.getString(R.string.famy_string_0506), Toast.LENGTH_LONG).show();
						}
						
						if(progress != null)
							progress.dismiss();

						popup.dismiss();
					}
				}.execute(nInterval);
			}
		});
	}

    // Member-change registration. An empty certificate code shows an alert. Otherwise a
    // confirmation runs RegisterCertCodeTask, and on success the alert's OK restarts
    // MyFamyActivity with ACTION "APPLICATION_EXIT" and finishes the application.
    public static void displayPopupMemberChangeRegister(final Context context)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_member_change_register);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView cancelButton = (TextView)popupDialog.findViewById(R.id.btn_cancel);
        final TextView saveButton = (TextView)popupDialog.findViewById(R.id.btn_save);
        final TextView certCodeEdit = (TextView)popupDialog.findViewById(R.id.edit_cert_code);

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                popupDialog.dismiss();
            }
        });

        saveButton.setClickable(true);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String alertMessage = "";
                if (certCodeEdit.getText().toString().equals(""))
                {
                    alertMessage = context.getString(R.string.famy_string_0231);

                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(alertMessage)
                    .setNegativeButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).show();
                }
                else
                {
                    alertMessage = context.getString(R.string.famy_string_0232);

                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(alertMessage)
                    .setPositiveButton(context.getString(R.string.famy_string_0228), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
                            progressDialog.setCancelable(true);

                            // doInBackground and onPostExecute delegate to registerInBackground
                            // and showResult. result is a field, so the value set in the
                            // background step is the one read afterwards.
                            class RegisterCertCodeTask extends AsyncTask<Void, Void, String[]>
                            {
                                com.vellario.android.famy.global.ApiResult result = new com.vellario.android.famy.global.ApiResult();

                                protected String[] registerInBackground(Void... params)
                                {
                                    result.IsOk = true;
                                    result.Message = context.getString(R.string.famy_string_0233);
                                    return null;
                                }

                                protected void showResult(String[] messages)
                                {
                                    super.onPostExecute(messages);

                                    if (progressDialog != null)
                                        progressDialog.dismiss();

                                    if (result.IsOk)
                                    {
                                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(result.Message)
                                        .setNegativeButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                Intent broadcastIntent = new Intent(context, MyFamyActivity.class);
                                                broadcastIntent.putExtra("ACTION", "APPLICATION_EXIT");
                                                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(broadcastIntent);

                                                AppUtil.finishApplication(context);
                                            }
                                        }).show();

                                        popupDialog.dismiss();
                                    }
                                    else
                                        AppUtil.setToastMessage(context, result.Message);
                                }

                                @Override
                                protected String[] doInBackground(Void... arg0)
                                {
                                    return registerInBackground(arg0);
                                }

                                @Override
                                protected void onPostExecute(String[] result)
                                {
                                    showResult(result);
                                }
                            }

                            RegisterCertCodeTask registerTask = new RegisterCertCodeTask();

                            // On Honeycomb and later the task runs on the thread-pool executor, so
                            // it does not wait behind other AsyncTasks on the serial executor.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                registerTask.execute();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            popupDialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    // Shows a member-change token fetched from the server in grouped form and shares the raw token
    // as plain text through the system chooser.
    public static void displayPopupMemberChangeRequest(final Context context)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_member_change_request);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView cancelButton = (TextView)popupDialog.findViewById(R.id.btn_cancel);
        final TextView sendButton = (TextView)popupDialog.findViewById(R.id.btn_send);

        final TextView certCodeText = (TextView)popupDialog.findViewById(R.id.txt_cert_code);
        final String code = com.vellario.android.famy.global.ServerApi.getServerToken(context, "MEMBER_CHANGE", "").Code;
        // Splits the first 16 characters into four groups, so "ABCDEFGHIJKLMNOP" becomes
        // "ABCD-EFGH-IJKL-MNOP". The code must be at least 16 characters long, or substring
        // throws.
        certCodeText.setText(code.substring(0, 4) + "-" + code.substring(4, 8) + "-" + code.substring(8, 12) + "-" + code.substring(12, 16));

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                popupDialog.dismiss();
            }
        });

        sendButton.setClickable(true);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The shared text carries the ungrouped token after famy_string_0229 and a blank
                // line.
                String msg = context.getString(R.string.famy_string_0229) + "\n\n" + code;

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.famy_string_0223)));
            }
        });
    }

    // Rename popup that reuses the add_family layout with a new title and the current name
    // prefilled.
    public static void displayPopupModifyFamilyName(final Context context, final int groupSn, final String currentFamilyName)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.add_family);
        popupDialog.setCanceledOnTouchOutside(false);

        appContext = context;

        final TextView titleText = (TextView)popupDialog.findViewById(R.id.title);
        final EditText familyNameEdit = (EditText)popupDialog.findViewById(R.id.family_name);
        final TextView saveButton = (TextView)popupDialog.findViewById(R.id.btn_save);

        titleText.setText(context.getString(R.string.ListAdapter_30));
        familyNameEdit.setText(currentFamilyName);

        saveButton.setClickable(true);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                final EditText familyName = (EditText)popupDialog.findViewById(R.id.family_name);

                if (familyName.length() > 0)
                {
                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.ListAdapter_31))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // setFamilyName runs on the UI thread with the user's usn and name and
                            // the new and old family names. Its message is toasted either way. On
                            // success, 12001 is broadcast and the popup closes.
                            com.vellario.android.famy.global.ApiResult result = com.vellario.android.famy.global.ServerApi.setFamilyName(context, groupSn, com.vellario.android.famy.global.UserSession.getUsn(context), com.vellario.android.famy.global.UserSession.getName(context), familyName.getText().toString(), currentFamilyName);
                            AppUtil.setToastMessage(context, result.Message);

                            if (result.IsOk)
                            {
                                PushMessage pushMessage = new PushMessage();
                                pushMessage.messageType = 12001;
                                AppUtil.sendBroadcastMessage(context, pushMessage);

                                popupDialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).show();
                }
                else
                {
                    String message = "";

                    // This branch runs only when the length is 0, so the message is
                    // ListAdapter_32.
                    if (familyName.length() == 0)
                        message = context.getString(R.string.ListAdapter_32);

                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(message)
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).show();
                }
            }
        });

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();
    }

    // Edits the auto-rebuy flag of an owned inventory item. The title names the goods item plus
    // its member, or its group when the item has no member.
    public static void displayPopupModifyItemRebuy(final Context context, final InventoryItem item)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_modify_item_rebuy);
        popupDialog.setCanceledOnTouchOutside(false);

        GoodsItem goodsInfo = new GoodsItem();
        ArrayList<GoodsItem> goodList = com.vellario.android.famy.global.ServerApi.getGoodsList(context, item.goodsSn, "SHOP");

        final TextView save = (TextView)popupDialog.findViewById(R.id.menu_save);
        final TextView cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
        final TextView title = (TextView)popupDialog.findViewById(R.id.txt_title);
        final TextView price = (TextView)popupDialog.findViewById(R.id.txt_price);
        final TextView validDay = (TextView)popupDialog.findViewById(R.id.txt_valid_day);
        final CheckBox autoRebuy = (CheckBox)popupDialog.findViewById(R.id.check_auto_rebuy);

        if (goodList.size() > 0)
            goodsInfo = goodList.get(0);

        price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, goodsInfo.price) + "</font></b>"));
        validDay.setText(Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_86, item.validDay) + "</font></b>"));
        autoRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));

        String name = "";

        // A member item (groupUsn above 0) shows the member's name, otherwise a group item
        // (groupSn above 0) shows the group's name, and otherwise nothing is added.
        if (item.groupUsn > 0)
        {
            MemberInfo memberInfo = com.vellario.android.famy.global.ServerApi.getMemberInfo(context, true, item.groupSn, item.groupUsn);

            if (memberInfo != null)
                name = " (" + memberInfo.Name + ")";
        }
        else
        {
            if (item.groupSn > 0)
            {
                FamilyGroup groupInfo = com.vellario.android.famy.global.ServerApi.getGroupInfo(item.groupSn);

                if (groupInfo != null)
                    name = " (" + groupInfo.groupName + ")";
            }
        }

        title.setText(goodsInfo.itemName + name + " - " + context.getString(R.string.item_shop_85));

        if (item.autoRebuy)
            autoRebuy.setChecked(true);
        else
            autoRebuy.setChecked(false);

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                popupDialog.dismiss();
            }
        });

        save.setClickable(true);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String autoPurchase = "N";

                if (autoRebuy.isChecked())
                    autoPurchase = "Y";

                // Only the goods, the inventory bsn and the flag are set. ModifyItemRebuyTask
                // sends the inventorySn and autoRebuy values.
                PurchaseRequest request = new PurchaseRequest();
                request.context = context;
                request.goodsSn = item.goodsSn;
                request.inventorySn = item.bsn;
                request.autoRebuy = autoPurchase;

                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_88));
                progressDialog.setCancelable(true);
                new ModifyItemRebuyTask().execute(request);
            }
        });
    }

    // Edits the location-notification schedule of a member's item: an on/off flag, start and end
    // hours, an interval choice and a weekday choice. They are kept in the item's extraVar2
    // through extraVar6 strings and saved through ModifyLocationNotifyTask.
    public static void displayPopupNotifyLocationItemModify(final Context context, final int inventorySn, final int groupSn, final int usn)
    {
        InventoryItem item = com.vellario.android.famy.global.ServerApi.getInventoryInfo(context, inventorySn, groupSn, usn);

        // No stored item yet: start from the default schedule
        if (item == null)
        {
            // Default schedule: start 8, end 22, interval position 1, weekday position 0, and
            // notifications on ("Y").
            item = new InventoryItem();
            item.bsn = 0;
            item.extraVar2 = "8";
            item.extraVar3 = "22";
            item.extraVar4 = "1";
            item.extraVar5 = "0";
            item.extraVar6 = "Y";
        }

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_modify_item_notify_location);
        popupDialog.setCanceledOnTouchOutside(false);

        final InventoryItem inventoryItem = item;

        final ImageView notifyLocation = (ImageView)popupDialog.findViewById(R.id.setting_notify_location);
        final TextView notifyMessage = (TextView)popupDialog.findViewById(R.id.menu_message);
        final TextView save = (TextView)popupDialog.findViewById(R.id.menu_save);
        final TextView groupName = (TextView)popupDialog.findViewById(R.id.txt_group);
        final TextView targetName = (TextView)popupDialog.findViewById(R.id.txt_member);
        final Spinner timeStart = (Spinner)popupDialog.findViewById(R.id.spinner_time_start);
        final Spinner timeEnd = (Spinner)popupDialog.findViewById(R.id.spinner_time_end);
        final Spinner sendInterval = (Spinner)popupDialog.findViewById(R.id.spinner_interval);
        final Spinner sendWeekDay = (Spinner)popupDialog.findViewById(R.id.spinner_weekday);

        FamilyGroup groupInfo = com.vellario.android.famy.global.ServerApi.getGroupInfo(groupSn);
        MemberInfo memberInfo = com.vellario.android.famy.global.ServerApi.getMemberInfo(context, true, groupSn, usn);

        if (groupInfo != null && memberInfo != null)
        {
            groupName.setText(context.getString(R.string.item_shop_61) + " " + groupInfo.groupName);
            targetName.setText(context.getString(R.string.item_shop_91) + " " + memberInfo.Name);
        }

        if (inventoryItem.extraVar6.equals("Y"))
            notifyLocation.setImageResource(R.drawable.btn_on);
        else
        {
            timeStart.setEnabled(false);
            timeEnd.setEnabled(false);
            sendInterval.setEnabled(false);
            sendWeekDay.setEnabled(false);

            notifyLocation.setImageResource(R.drawable.btn_off);
        }

        // Spinner positions equal hours, so the stored hour parsed as an integer is the position.
        // Start offers 0 to 23 and end 0 to 24, which allows 24 as an end. Stored values must be
        // integers in those ranges.
        String[] time1 = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        ArrayAdapter<CharSequence> timeAdapter1 = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, time1);
        timeAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeStart.setAdapter(timeAdapter1);
        timeStart.setSelection(Integer.parseInt(inventoryItem.extraVar2));

        String[] time2 = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
        ArrayAdapter<CharSequence> timeAdapter2 = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, time2);
        timeAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeEnd.setAdapter(timeAdapter2);
        timeEnd.setSelection(Integer.parseInt(inventoryItem.extraVar3));

        String[] interval = {context.getString(R.string.item_shop_93), context.getString(R.string.item_shop_94), context.getString(R.string.item_shop_95), context.getString(R.string.item_shop_96)};
        ArrayAdapter<CharSequence> intervalAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, interval);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendInterval.setAdapter(intervalAdapter);
        // Interval and weekday are stored as spinner positions, not as values, so reordering these
        // entries changes what saved data means.
        sendInterval.setSelection(Integer.parseInt(inventoryItem.extraVar4));

        String[] weekDay = {context.getString(R.string.item_shop_97), context.getString(R.string.item_shop_98), context.getString(R.string.item_shop_99)};
        ArrayAdapter<CharSequence> weekDayAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, weekDay);
        weekDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendWeekDay.setAdapter(weekDayAdapter);
        sendWeekDay.setSelection(Integer.parseInt(inventoryItem.extraVar5));

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        // Touching the toggle tints it until release. The release flips extraVar6 and enables or
        // disables the four spinners to match. Returning true consumes the touch, so no click is
        // generated.
        notifyLocation.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ImageView image = (ImageView)v;
                    image.setColorFilter(Color.parseColor("#30000000"));
                }
                else if (e.getAction() == MotionEvent.ACTION_UP)
                {
                    ImageView image = (ImageView)v;
                    image.setColorFilter(Color.parseColor("#00000000"));

                    if (inventoryItem.extraVar6.equals("Y"))
                    {
                        inventoryItem.extraVar6 = "N";

                        timeStart.setEnabled(false);
                        timeEnd.setEnabled(false);
                        sendInterval.setEnabled(false);
                        sendWeekDay.setEnabled(false);

                        notifyLocation.setImageResource(R.drawable.btn_off);
                    }
                    else
                    {
                        inventoryItem.extraVar6 = "Y";

                        timeStart.setEnabled(true);
                        timeEnd.setEnabled(true);
                        sendInterval.setEnabled(true);
                        sendWeekDay.setEnabled(true);

                        notifyLocation.setImageResource(R.drawable.btn_on);
                    }
                }

                return true;
            }
        });

        notifyMessage.setClickable(true);
        notifyMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Opens NotifyMessageActivity for this group and member with TYPE "ALL". The popup
                // closes without saving.
                Intent intent = new Intent(context, NotifyMessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("GROUP_SN", groupSn);
                intent.putExtra("USN", usn);
                intent.putExtra("TYPE", "ALL");
                context.startActivity(intent);

                popupDialog.dismiss();
            }
        });

        save.setClickable(true);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PurchaseRequest request = new PurchaseRequest();
                request.context = context;
                request.action = "MODIFY";
                // Sends the found item's bsn; 0 when the item was replaced by the default
                // above.
                request.inventorySn = inventoryItem.bsn;
                request.quantity = 0;
                request.goodsSn = inventoryItem.goodsSn;
                request.groupSn = groupSn;
                request.groupUsn = usn;
                // Spinner positions are sent as strings, so start position 8 becomes "8". They go
                // with the toggled flag, quantity 0 and action "MODIFY".
                request.timeStart = "" + timeStart.getSelectedItemPosition();
                request.timeEnd = "" + timeEnd.getSelectedItemPosition();
                request.interval = "" + sendInterval.getSelectedItemPosition();
                request.weekday = "" + sendWeekDay.getSelectedItemPosition();
                request.notifyFlag = inventoryItem.extraVar6;

                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
                progressDialog.setCancelable(true);
                new ModifyLocationNotifyTask().execute(request);
            }
        });
    }


    // Password popup. It shows the decrypted current password when one is stored, checks the new
    // password against its confirmation, and saves it encrypted in a background task.
    public static void displayPopupPassword(final Context context, final MemberInfo model)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_password_change);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView textPassword = (TextView) popupDialog.findViewById(R.id.text_password);
        final TextView menuSave = (TextView) popupDialog.findViewById(R.id.menu_save);
        final TextView menuCancel = (TextView) popupDialog.findViewById(R.id.menu_cancel);
        final EditText editNewPassword = (EditText) popupDialog.findViewById(R.id.password_new);
        final EditText editConfirmPassword = (EditText) popupDialog.findViewById(R.id.password_confirm);

        if (model.Password.equals("")) {
            textPassword.setVisibility(View.GONE);
        } else {
            textPassword.setVisibility(View.VISIBLE);
            textPassword.setText(Crypto.decrypt("PASSWORD_CRYPTO_KEY", model.Password));
        }

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        menuCancel.setClickable(true);
        menuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupDialog.dismiss();
            }
        });

        menuSave.setClickable(true);
        menuSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final String newPassword = editNewPassword.getText().toString();
                final String confirmPassword = editConfirmPassword.getText().toString();

                // The checks run in order: new password empty, confirmation empty, mismatch. The
                // first failure shows a toast and nothing is sent.
                if (newPassword.equals("")) {
                    AppUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_3));
                } else if (confirmPassword.equals("")) {
                    AppUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_4));
                } else if (!newPassword.equals(confirmPassword)) {
                    AppUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_5));
                } else {
                    final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
                    progressDialog.setCancelable(true);
                    AsyncTask<Void, Void, String[]> saveSettingTask = new AsyncTask<Void, Void, String[]>()
                    {
                        ApiResult result = new ApiResult();

                        @Override
                        protected String[] doInBackground(Void... params)
                        {
                            // Changes the password for model.Usn with type "BLE". The new password
                            // is encrypted by Crypto under the same key name used to decrypt the
                            // stored one above.
                            result = ServerApi.changeMemberPassword(context, model.Usn, "BLE", "", Crypto.encrypt("PASSWORD_CRYPTO_KEY", newPassword));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String[] values)
                        {
                            super.onPostExecute(values);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // Success broadcasts 50015, shows a toast and closes the popup.
                            // Failure shows the server's message and keeps the popup open for
                            // another try.
                            if (result.IsOk) {
                                PushMessage events = new PushMessage();
                                events.messageType = 50015;
                                AppUtil.sendBroadcastMessage(context, events);
                                AppUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_7));
                                popupDialog.dismiss();
                            } else {
                                AppUtil.setToastMessage(context, result.Message);
                            }
                        }
                    };

                    // On Honeycomb and later the save runs on the thread-pool executor instead of
                    // the serial one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        saveSettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        saveSettingTask.execute();
                    }
                }
            }
        });
    }

    // SOS completion popup. It shows a memo field, raises the keyboard 500 ms after showing, and
    // hands confirmation to SosClickListener with the memo field, context and type.
    public static void displayPopupSocialSOSComplete(final Context context, final int type)
    {
        Handler mHandler = new Handler();

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_social_sos_complete);
        popupDialog.setCanceledOnTouchOutside(false);
        final TextView confirm = (TextView) popupDialog.findViewById(R.id.btn_confirm);
        final TextView cancel = (TextView) popupDialog.findViewById(R.id.btn_cancel);
        final EditText editMemo = (EditText) popupDialog.findViewById(R.id.edit_message);

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                EditText editMessage = (EditText) popupDialog.findViewById(R.id.edit_message);
                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editMessage, 0);
            }
        }, 500);

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupDialog.dismiss();
            }
        });

        confirm.setClickable(true);
        confirm.setOnClickListener(new SosClickListener(editMemo, context, type));
    }

    // Confirmation for cancelling a subscription, built on the popup_buy_heart layout. The dialog
    // is a local that hides the static popupDialog. The confirm button sends a background-only
    // cancel_subscription command through the dodo payment plugin.
    public static void displayPopupSubscriptionCancle(final Context context, final int count, final TextView view)
    {
        final Dialog popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_buy_heart);
        popupDialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) popupDialog.findViewById(R.id.txt_title);
        title.setText("구독 취소");

        TextView message = (TextView) popupDialog.findViewById(R.id.message);
        message.setText("구독을 취소하시겠습니까?");

        final TextView cancel = (TextView) popupDialog.findViewById(R.id.menu_cancel);
        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                popupDialog.dismiss();
            }
        });

        TextView buy = (TextView) popupDialog.findViewById((R.id.menu_buy));
        buy.setClickable(true);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                com.skplanet.dodo.a_2 iapPlugin = com.skplanet.dodo.a_2.getPlugin(context, "release");
                iapPlugin.sendCommandChangeProductProperties(new com.skplanet.dodo.a_2.a_3() {
                    @Override
                    protected void a(com.skplanet.dodo.pdu.b_2 response)
                    {
                        Toast.makeText(context, response.result.message, Toast.LENGTH_LONG).show();
                        // Response code "0000" counts as success: the server records the status
                        // with count and the given view is hidden. The popup closes after any
                        // response, and onError leaves it open.
                        if (response.result.code.equals("0000") == true) {
                            ServerApi.setSubscriptionStatus(context, count);
                            view.setVisibility(View.INVISIBLE);
                        }
                        popupDialog.dismiss();
                    }

                    @Override
                    public void onError(String code, String msg, String detail)
                    {
                    }
                },
                        ProcessType.BACKGROUND_ONLY,
                        "ONE_STORE_APP_ID",
                        Action.cancel_subscription.action(),
                        "0910099664"
                );
            }
        });

        popupDialog.show();
    }

    // SMS notice. A number shorter than 11 characters is shown as typed. Otherwise its first 11
    // characters are shown in 3-4-4 groups, so "12345678901" becomes "123-4567-8901". The first 13
    // characters of the message are red. Exceptions while building it are discarded.
    public static void displaySendSMS(final Context context, String phone)
    {
        try {
            final Dialog popupDialog = new Dialog(context, R.style.FullDialog);
            popupDialog.setContentView(R.layout.popup_send_sms);
            popupDialog.setCanceledOnTouchOutside(false);

            final TextView tvInfo = (TextView) popupDialog.findViewById(R.id.message);
            final TextView cancel = (TextView) popupDialog.findViewById(R.id.menu_cancel);
            String sTitle = context.getString(R.string.famy_string_0570, phone.length() < 11 ? phone : phone.substring(0,3) + "-" + phone.substring(3,7) + "-" + phone.substring(7,11));

            SpannableStringBuilder mSpanText = new SpannableStringBuilder(sTitle);
            ForegroundColorSpan mSpanSuccess = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            mSpanText.setSpan(mSpanSuccess, 0, Math.min(13, sTitle.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInfo.setText(mSpanText);
            popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            popupDialog.show();

            cancel.setClickable(true);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Buys a heart pack through Play sized to the shortfall between cost and balance. The consumed
    // purchase is reported to the server with setBuyHeartAddItem, and message 40002 is broadcast
    // after a successful consume.
    public static void setHeartCharge(final Context context, int cost)
    {
        if ("PLAY_STORE".equals("PLAY_STORE")) {
            // A failed token request shows an alert but does not stop the flow. currentId then
            // takes whatever Code the failed result carries.
            ApiResult apiResult = ServerApi.getServerToken(context, "IAB_HEART_CHARGE", "");
            currentId = "";
            if (!apiResult.IsOk) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.item_shop_71))
                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
            }
            currentId = apiResult.Code;

            billingHelper = new BillingHelper((Activity) context, new BillingHelper.BillingListener() {
                @Override
                public void onPurchasesUpdated(List<Purchase> purchases)
                {
                    SharedPreferences A = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = A.edit();

                    for(Purchase purchase:purchases){
                        // For each purchase, the static prefs is switched to a preference file
                        // named after its token. That file keeps the SKU, amount and price for the
                        // consume callback, and the token and order id also go to "mypref".
                        prefs = context.getSharedPreferences(purchase.getPurchaseToken(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = prefs.edit();

                        // Only heart_100, heart_500 and heart_1000 are recorded and consumed, each
                        // with its fixed amount and price text. Other SKUs are ignored.
                        switch (purchase.getSku()) {
                            case "heart_100":
                                ed.putString("ORDER_ID", purchase.getOrderId());
                                ed.putString("TOKEN", purchase.getPurchaseToken());
                                ed.commit();

                                billingClient = purchase;
                                edit1.putString("SKU", purchase.getSku());
                                edit1.putInt("AMOUNT", 100);
                                edit1.putString("PRICE", "₩10,000");
                                edit1.putString("TOKEN", purchase.getPurchaseToken());
                                edit1.putString("ORDER_ID", purchase.getOrderId());
                                edit1.commit();

                                billingHelper.consumeAsync(purchase.getPurchaseToken());
                                break;
                            case "heart_500":
                                ed.putString("ORDER_ID", purchase.getOrderId());
                                ed.putString("TOKEN", purchase.getPurchaseToken());
                                ed.commit();

                                billingClient = purchase;
                                edit1.putString("SKU", purchase.getSku());
                                edit1.putInt("AMOUNT", 500);
                                edit1.putString("PRICE", "₩45,000");
                                edit1.putString("TOKEN", purchase.getPurchaseToken());
                                edit1.putString("ORDER_ID", purchase.getOrderId());
                                edit1.commit();

                                billingHelper.consumeAsync(purchase.getPurchaseToken());
                                break;
                            case "heart_1000":
                                ed.putString("ORDER_ID", purchase.getOrderId());
                                ed.putString("TOKEN", purchase.getPurchaseToken());
                                ed.commit();

                                billingClient = purchase;
                                edit1.putString("SKU", purchase.getSku());
                                edit1.putInt("AMOUNT", 1000);
                                edit1.putString("PRICE", "₩90,000");
                                edit1.putString("TOKEN", purchase.getPurchaseToken());
                                edit1.putString("ORDER_ID", purchase.getOrderId());
                                edit1.commit();

                                billingHelper.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
                @Override
                public void onConsumeFinished(String token, int result)
                {
                    // Reads the file that onPurchasesUpdated stored under this token. The defaults
                    // come from billingClient, and Java evaluates them before the lookup, so
                    // billingClient must be set.
                    prefs = context.getSharedPreferences(token, Context.MODE_PRIVATE);
                    String orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());
                    String pToken =prefs.getString("TOKEN", billingClient.getPurchaseToken());

                    // Result 정상적으로 구매시, 구글에 정상적으로 CONSUME한 경우
                    if (result == 0) {
                        JSONObject json = new JSONObject();
                        // 1 marks an exception other than a JSON error while filling the log. It
                        // adds an ERROR report, and the LOG report is sent in every case.
                        int exception = 0;
                        try {
                            json.put("version", UserSession.getVersionCode(context) + "");
                            json.put("code", result);
                            json.put("sku", billingClient.getSku());
                            json.put("getOrderId", orderId);
                            json.put("purchaseToken", pToken);
                            json.put("amount", prefs.getInt("AMOUNT", 100));
                            json.put("price", prefs.getString("PRICE", "₩10,000"));
                        } catch (JSONException e) {
                            exception = 0;
                            e.printStackTrace();
                        } catch (Exception e) {
                            exception = 1;
                            try {
                                json.put("Exception", e.getMessage());
                            } catch (JSONException f) {
                                e.printStackTrace();
                            }
                        }

                        // The server is credited with the stored amount and price. Missing values
                        // fall back to 100 and "₩10,000", the heart_100 values.
                        ApiResult apiResult = ServerApi.setBuyHeartAddItem(
                                context,
                                billingClient.getSku(),
                                billingClient.getSku(),
                                orderId,
                                currentId,
                                pToken,
                                prefs.getInt("AMOUNT", 100),
                                prefs.getString("PRICE", "₩10,000"),
                                "GOOGLE_PURCHASE",
                                result + "");

                        if (exception > 0) {
                            // Exception 로그 남기기
                            ServerApi.setReportServer(
                                    context,
                                    UserSession.getUsn(context),
                                    "ITEM_PURCHASE_POP_CONSUME_ERROR",
                                    json.toString() + ", IsOk : " + apiResult.IsOk + ", Message : " + apiResult.Message);
                        }

                        // 정상적인 경우 로그 남기기
                        ServerApi.setReportServer(
                                context,
                                UserSession.getUsn(context),
                                "ITEM_PURCHASE_POP_CONSUME_LOG",
                                json.toString() + ", IsOk : " + apiResult.IsOk + ", Message : " + apiResult.Message);

                        PushMessage events = new PushMessage();
                        events.messageType = 40002;
                        AppUtil.sendBroadcastMessage(context, events);

                    }

                    // Result 정상적으로 구매시, 구글에 비 정상적으로 CONSUME한 경우
                    else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("version", UserSession.getVersionCode(context) + "");
                            json.put("code", result);
                            json.put("sku", billingClient.getSku());
                            json.put("getOrderId", orderId);
                            json.put("purchaseToken", pToken);
                            json.put("amount", prefs.getInt("AMOUNT", 100));
                            json.put("price", prefs.getString("PRICE", "₩10,000"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            try {
                                json.put("Exception", e.getMessage());
                            } catch (JSONException f) {
                            }
                        }

                        // A failed consume still calls setBuyHeartAddItem with its result code and
                        // then sends a FAIL report that includes the server's answer.
                        ApiResult apiResult = ServerApi.setBuyHeartAddItem(
                                context,
                                billingClient.getSku(),
                                billingClient.getSku(),
                                orderId,
                                currentId,
                                pToken,
                                prefs.getInt("AMOUNT", 100),
                                prefs.getString("PRICE", "₩10,000"),
                                "GOOGLE_PURCHASE",
                                result + "");

                        ServerApi.setReportServer(
                                context,
                                UserSession.getUsn(context),
                                "ITEM_PURCHASE_POP_CONSUME_FAIL",
                                json.toString() + ", IsOk : " + apiResult.IsOk + ", Message : " + apiResult.Message);
                    }
                }
                @Override
                public void onBillingClientSetupFinished()
                {
                }
            });

            // The pack depends on the shortfall, cost minus balance: above 500 buys heart_1000,
            // 101 to 500 buys heart_500, and anything else buys heart_100. Cost 600 with balance
            // 50 gives 550 and heart_1000. Cost 300 with balance 100 gives 200 and heart_500.
            if ((cost - UserSession.getBalance(context)) > 500) {
                billingHelper.initiatePurchaseFlow("heart_1000", "inapp");
            } else if (((cost - UserSession.getBalance(context)) > 100) &&
                    ((cost - UserSession.getBalance(context)) <= 500)) {
                billingHelper.initiatePurchaseFlow("heart_500", "inapp");
            } else {
                billingHelper.initiatePurchaseFlow("heart_100", "inapp");
            }
        } else if ("PLAY_STORE".equals("ONE_STORE")) {
            com.skplanet.dodo.a_2 iapPlugin = com.skplanet.dodo.a_2.getPlugin(context, "release");
            prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit1 = prefs.edit();
            String sku = (cost - UserSession.getBalance(context)) > 500 ? "0910099663" :
                    ((cost - UserSession.getBalance(context)) > 100 && (cost - UserSession.getBalance(context)) <= 500 ? "0910099662" : "0910099660");
            edit1.commit();

            iapPlugin.sendPaymentRequest(new com.skplanet.dodo.a_2.a_3() {
                @Override
                protected void a(com.skplanet.dodo.pdu.b_2 response)
                {
                    int itemAmount = 100;
                    if (response.result.code.equals("0000") == true) {
                        String productName = response.result.product.get(0).name;
                        switch (productName) {
                            case "heart_100":
                                itemAmount = 100;
                                break;
                            case "heart_500":
                                itemAmount = 500;
                                break;
                            case "heart_1000":
                                itemAmount = 1000;
                                break;
                        }

                        // 정상적인 경우 로그 남기기
                        ServerApi.setReportServer(
                                context,
                                UserSession.getUsn(context),
                                "ITEM_PURCHASE_CONSUME_LOG",
                                response.toString());
                        ServerApi.setBuyHeartAddItem(
                                context,
                                response.result.product.get(0).name,
                                response.result.product.get(0).name,
                                "",
                                "",
                                response.result.receipt,
                                itemAmount,
                                response.result.product.get(0).price + "",
                                "ONE_PURCHASE",
                                response.result.code + "");
                    } else {
                        ServerApi.setReportServer(
                                context,
                                UserSession.getUsn(context),
                                "ITEM_PURCHASE_CONSUME_LOG",
                                response.toString());
                    }
                }

                @Override
                public void onError(String code, String msg, String detail)
                {
                }
            }, new com.skplanet.dodo.a.d.a_2("ONE_STORE_APP_ID", sku).build());
        }
    }

    // Buys a geofence item with the request's fields, then resets the user's member settings, both
    // on the background thread. The result handler reports the outcome.
    static class BuyGeofenceItemTask extends AsyncTask<PurchaseRequest, Void, String[]>
    {
        PurchaseRequest params;
        ApiResult result;

        @Override
        protected String[] doInBackground(PurchaseRequest... paramsArr)
        {
            params = paramsArr[0];
            result = ServerApi.setBuyGeofenceItem(params.context, params.goodsSn, params.action, params.inventorySn,
                    params.quantity, params.autoRebuy, params.groupSn, params.groupUsn, params.message);
            ServerApi.resetMemberSettings(params.context, UserSession.getUsn(params.context));

            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            // The static progressDialog must be assigned before execute. Success closes the static
            // popup and broadcasts 40001. Failure code "LOW_HEART" gets the low-balance toast, and
            // any other failure gets the generic one.
            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(params.context, params.context.getString(R.string.item_shop_59, params.itemName));
                PushMessage events = new PushMessage();
                events.messageType = 40001;
                AppUtil.sendBroadcastMessage(params.context, events);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(params.context, params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(params.context, params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Runs setBuyGperTicketItem for the retain popup. params and result are written in the
    // background step and read in showResult.
    static class BuyGperTicketTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            result = ServerApi.setBuyGperTicketItem (
                    params.context, params.goodsSn, params.action,
                    params.inventorySn, params.quantity, params.autoRebuy,
                    params.groupSn, params.groupUsn, params.message
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            // Same result handling as the geofence task: it closes the progress dialog first, then
            // the popup on success, or shows the matching failure toast.
            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Same call and result handling as BuyGperTicketTask. It is started from the heart-priced path
    // of the ticket popup.
    static class BuyGperTicketAltTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            result = ServerApi.setBuyGperTicketItem (
                    params.context, params.goodsSn, params.action,
                    params.inventorySn, params.quantity, params.autoRebuy,
                    params.groupSn, params.groupUsn, params.message
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Unlike the ticket tasks, this sends no message to the server.
    static class BuyLocationFakeDetectTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        /**
         * params and result are written on the background thread and read in onPostExecute, which
         * AsyncTask runs on the UI thread after doInBackground returns.
         */
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            result = ServerApi.setBuyLocationFakeDetectItem (
                    params.context, params.goodsSn, params.action,
                    params.inventorySn, params.quantity, params.autoRebuy,
                    params.groupSn, params.groupUsn
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Sends no group or member. On success the session is
    // refreshed as well.
    static class BuyLocationSaveTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            result = ServerApi.setBuyLocationSaveItem (
                    params.context, params.goodsSn, params.action,
                    params.inventorySn, params.quantity, params.autoRebuy
            );

            // The session is refreshed on the background thread, so it is already updated when
            // onPostExecute broadcasts 40001.
            if (result.IsOk) UserSession.RefreshSession(params.context, "UPDATE");

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Remove-ad purchase. Like BuyLocationSaveTask it sends no group or member and refreshes the
    // session on success before the broadcast.
    static class BuyRemoveAdTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            result = ServerApi.setBuyRemoveAdItem (
                    params.context, params.goodsSn, params.action,
                    params.inventorySn, params.quantity, params.autoRebuy
            );

            if (result.IsOk) UserSession.RefreshSession(params.context, "UPDATE");

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Sends a lost-device report and then ends the app. A failed send shows a failure toast and
    // keeps the popup open.
    static class ReportLostDeviceTask extends AsyncTask<Context, Void, String[]> {
        Context context;
        ApiResult result;

        @Override protected String[] doInBackground(Context... args) {
            context = args[0];

            String mailTitle = "[분실폰] 운영자 신고 접수";
            // The report body is the title followed by the user's name and usn in parentheses,
            // sent as a "LOST_DEVICE" customer report.
            String mailBody = mailTitle + "<br>- " + UserSession.getName(context) + "(" + UserSession.getUsn(context) + ")";

            result = ServerApi.sendCustomerReport(context, UserSession.getUsn(context), "LOST_DEVICE", mailTitle, mailBody);
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (!this.result.IsOk) {
                AppUtil.setToastMessage(context, context.getString(R.string.item_shop_60));
                return;
            }

            new android.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.Common_Alert))
                    .setMessage(context.getString(R.string.item_shop_156))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            popupDialog.dismiss();

                            // After the user confirms, the app ends by killing its own process, so
                            // nothing after the alert runs in this process.
                            int pid = android.os.Process.myPid();
                            android.os.Process.killProcess(pid);
                        }
                    }).show();

            super.onPostExecute(result);
        }
    }

    // Same flow as ReportLostDeviceTask, using a different server call and message.
    static class RequestLostDeviceTask extends AsyncTask<Context, Void, String[]> {
        Context context;
        ApiResult result;

        @Override protected String[] doInBackground(Context... args) {
            context = args[0];

            // The request carries the item_shop_158 text formatted with the user's name.
            result = ServerApi.sendRequestLostDevice(context, context.getString(R.string.item_shop_158, UserSession.getName(context)));
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            if (!this.result.IsOk) {
                AppUtil.setToastMessage(context, context.getString(R.string.item_shop_60));
                return;
            }

            new android.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.Common_Alert))
                    .setMessage(context.getString(R.string.item_shop_155))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            popupDialog.dismiss();

                            int pid = android.os.Process.myPid();
                            android.os.Process.killProcess(pid);
                        }
                    }).show();

            super.onPostExecute(result);
        }
    }

    // This call takes no goodsSn, unlike the other buy calls.
    static class BuyProtectDeviceLostTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            // The argument order here differs from setBuyGperTicketItem: action comes first, and
            // there is no goodsSn.
            result = ServerApi.setBuyProtectDeviceLostItem (
                    params.context, params.action, params.inventorySn,
                    params.quantity, params.autoRebuy, params.groupSn,
                    params.groupUsn, params.message
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            // Same handling as the other purchase tasks. "LOW_HEART" gets the low-balance toast.
            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);
                popupDialog.dismiss();
            } else {
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    /*
     * 알람 설정 데이터 변경
     */
    static class ModifyLocationNotifyTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            // Sends the edited notify schedule for an existing inventorySn.
            result = ServerApi.setModifyLocationNotifyItem (
                    params.context, params.inventorySn, params.autoRebuy,
                    params.groupSn, params.groupUsn, params.notifyFlag,
                    params.timeStart, params.timeEnd, params.interval,
                    params.weekday
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            if (this.result.IsOk) {

                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_105));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);

                // Unlike the purchase tasks, the progress dialog is closed after the toast and
                // broadcast, in both branches.
                progressDialog.dismiss();
                popupDialog.dismiss();
            } else {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));

                progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }

    /*
     * 아이템 구매기간 자동 갱신 설정 변경
     */
    static class ModifyItemRebuyTask extends AsyncTask<PurchaseRequest, Void, String[]> {
        PurchaseRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(PurchaseRequest... args) {
            params = args[0];

            // Sends the chosen auto-rebuy flag for the inventory item.
            result = ServerApi.setModifyItemRebuy(params.context, params.inventorySn, params.autoRebuy);
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {
            // Both closes are wrapped because the static dialogs may be null by now. A null is
            // skipped instead of crashing the result handler.
            try {
                progressDialog.dismiss();
            } catch (NullPointerException ne) {}

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_89));

                PushMessage bm = new PushMessage();
                bm.messageType = 40001;

                AppUtil.sendBroadcastMessage(this.params.context, bm);

                try {
                    popupDialog.dismiss();
                } catch (NullPointerException ne) {}
            } else {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
            }

            super.onPostExecute(result);
        }
    }

	//----------------------------------------------------------------------------------------------------------------------------------
	// Func : BUY PROTECT DEVICE LOST DIALOG
	//----------------------------------------------------------------------------------------------------------------------------------
	public static void displayPopupBuyProtectDeviceLostItemConfirm(final Context context, final String mode, final int inventorySn, int fgsn, int usn) {
		//----------------------------------------------------------------------------------------------------------------------------------
		// Buy_Protect...
		//----------------------------------------------------------------------------------------------------------------------------------
		int groupSn = fgsn;
		// Purchase popup for device-loss protection lasting one or more days chosen in
		// spinnerValidDay, where position p means p + 1 days. userKey preselects a member, and 0
		// means the current user.
		int userKey = usn;
		GoodsItem shopItem = new GoodsItem();
		ArrayList<GoodsItem> myShop = ServerApi.getGoodsList(context, ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM, "SHOP");
		// When the server returns no goods, a freshly constructed GoodsItem is used and its price
		// becomes the base price.
		if (myShop.size() > 0) shopItem = myShop.get(0);
		int device_lost_price = shopItem.price;
		int my_balance = UserSession.getBalance(context);
		if (my_balance < device_lost_price) AppUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		if (mode.equals("ADD")) {
		}
		//----------------------------------------------------------------------------------------------------------------------------------
		// Start Buy_Protect...
		//----------------------------------------------------------------------------------------------------------------------------------
		popupDialog = new Dialog(context, R.style.FullDialog);
		popupDialog.setContentView(R.layout.popup_buy_protect_device_lost_confirm);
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
		final GoodsItem selectedItem = shopItem;
		txtTitle.setText(selectedItem.itemName);
		final int selectedItemSn = inventorySn;
		final Spinner spinnerValidDay = popupDialog.findViewById(R.id.spinner_valid_day);
		final Spinner spinnerGroup = popupDialog.findViewById(R.id.spinner_group);
		final Spinner spinnerMember = popupDialog.findViewById(R.id.spinner_member);
		if (selectedItem != null) {
			if (mode.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(selectedItem.itemDesc);
			} else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(selectedItem.itemDesc + " - " + context.getString(R.string.item_shop_73));
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}
			String txtPriceFmt =  context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, device_lost_price) + "</font></b>";
			txtPrice.setText(Html.fromHtml(txtPriceFmt));
			txtValidDay.setText(context.getString(R.string.item_shop_57));
			String txtAutoRebuy = "<u>" + context.getString(R.string.item_shop_54) + "<u>";
			chkAutoRebuy.setText(Html.fromHtml(txtAutoRebuy));
		}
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
			// A positive groupSn is mapped to a spinner position through ServerApi.getGroupIndex.
			// Otherwise the first group is selected.
			if (groupSn > 0) {
				int gruopIndex = ServerApi.getGroupIndex(groupSn);
				spinnerGroup.setSelection(gruopIndex);
			} else {
				spinnerGroup.setSelection(0);
			}
		}
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();
		final int fPrice = device_lost_price;
		final String fItemName = selectedItem.itemName;
		//----------------------------------------------------------------------------------------------------------------------------------
		// CALC.
		//----------------------------------------------------------------------------------------------------------------------------------
		spinnerValidDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The shown price is days times the daily price. Position 2 means 3 days, and at
				// 10 per day that shows 30.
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
				// groupSn comes from ServerApi.getGroupSn(position). A member is preselected only
				// when it agrees with the listed group's groupSn.
				int groupSn = ServerApi.getGroupSn(position);
				int mbr = 0;
				int selectedMember = 0;
				String[] memberList = new String[familyGroup.get(position).memberList.size()];
				for (int i = 0; i < familyGroup.get(position).memberList.size(); i++) {
					memberList[mbr] = familyGroup.get(position).memberList.get(i).Name;
					if (userKey == 0) {
						if (familyGroup.get(position).groupSn == groupSn && familyGroup.get(position).memberList.get(i).Usn == UserSession.getUsn(context)) {
							selectedMember = mbr;
						}
					} else {
						if (familyGroup.get(position).groupSn == groupSn && userKey == familyGroup.get(position).memberList.get(i).Usn) {
							selectedMember = mbr;
						}
					}
					mbr++;
				}
				ArrayAdapter<String> memberAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberList);
				memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerMember.setAdapter(memberAdapter);
				// mbr ends as the member count, so the selection is skipped for a group without
				// members.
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
				int selDay = (selValidDay + 1);
				int selInventorySn = selectedItemSn;
				int selGroupSn = spinnerGroup.getSelectedItemPosition();
				int selMemberKey = spinnerMember.getSelectedItemPosition();
				int goodsGroupSn = ServerApi.getGroupSn(selGroupSn);
				// The target is resolved through ServerApi by group serial and member position
				// rather than from familyGroup.
				MemberInfo memInfo = ServerApi.getGroupMemberInfo(context, goodsGroupSn, selMemberKey, true);
				int selUsn = memInfo.Usn;
				String selPurchaseType = mode;
				int itemPrice = fPrice;
				// Members whose VersionCode is below 108 get item_shop_148 and no purchase. iOS
				// members get famy_string_0360 next.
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
						// The total cost is the daily price times the days. A short balance offers
						// a top-up for that total and closes the popup.
						if (UserSession.getBalance(context) < (itemPrice * selDay)) {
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
								// Finds the member's current protection in the group's device-lost
								// list. The loop keeps the last entry whose Usn matches.
								ArrayList<MemberInfo> protecteDeviceLost = ServerApi.getDeviceLostInfo(context, "" + goodsGroupSn);
								MemberInfo protect = null;
								if (protecteDeviceLost != null) {
									for (int i = 0; i < protecteDeviceLost.size(); i++) {
										protect = (protecteDeviceLost.get(i).Usn == selUsn) ? protecteDeviceLost.get(i) : protect;
									}
								}
								// An existing protection is extended by the chosen number of days
								// using its ItemBuySn, after a confirmation.
								if (mode.equals("ADD") && protect != null) {
									int buySn = protect.ItemBuySn;
									String serviceName =  context.getString(R.string.item_shop_162, UserSession.getName(context), memInfo.Name);
									final PurchaseRequest sendData = new PurchaseRequest();
									sendData.context = context;
									sendData.action = "EXTEND";
									sendData.inventorySn = buySn;
									sendData.quantity = selDay;
									sendData.autoRebuy = autoRebuy;
									sendData.itemName = fItemName;
									sendData.groupSn = goodsGroupSn;
									sendData.groupUsn = selUsn;
									sendData.message = serviceName;
									AlertDialog.Builder failedDialog = new AlertDialog.Builder(context);
									failedDialog.setTitle(context.getString(R.string.Common_Alert));
									failedDialog.setMessage(context.getString(R.string.item_shop_118));
									failedDialog.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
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
									// A new purchase, or a non-"ADD" mode, sends the given
									// inventorySn with quantity set to the days and starts without
									// confirmation.
									String serviceName =  context.getString(R.string.item_shop_162, UserSession.getName(context), memInfo.Name);
									final PurchaseRequest sendData = new PurchaseRequest();
									sendData.context = context;
									sendData.action = selPurchaseType;
									sendData.inventorySn = selInventorySn;
									sendData.quantity = selDay;
									sendData.autoRebuy = autoRebuy;
									sendData.itemName = fItemName;
									sendData.groupSn = goodsGroupSn;
									sendData.groupUsn = selUsn;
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
		GoodsItem shopItem = new GoodsItem();
		// Purchase popup for the remove-ad item of goods type _it. It always buys one unit for no
		// group or member, with auto-rebuy "N". An item that is already owned is extended after a
		// confirmation.
		int goodsSn = _it;
		ArrayList<GoodsItem> myShop = ServerApi.getGoodsList(context, goodsSn, "SHOP");
		if (myShop.size() > 0) shopItem = myShop.get(0);
		int device_lost_price = shopItem.price;
		int my_balance = UserSession.getBalance(context);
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
		txtTitle.setText(shopItem.itemName);
		String txtMyHeart =  context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, my_balance) + "</font></b>";
		txtHeart.setText(Html.fromHtml(txtMyHeart));
		final GoodsItem selectedItem = shopItem;
		final int selectedItemSn = inventorySn;
		if (selectedItem != null) {
			if (mode.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(selectedItem.itemDesc);
			} else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(selectedItem.itemDesc + " - " + context.getString(R.string.item_shop_73));
			}
			String txtPriceFmt =  context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, device_lost_price) + "</font></b>";
			txtPrice.setText(Html.fromHtml(txtPriceFmt));
			String txtValidDayFmt =  context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_65, selectedItem.validDay) + "</font></b>";
			txtValidDay.setText(Html.fromHtml(txtValidDayFmt));
		}
		popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		popupDialog.show();
		final int fPrice = device_lost_price;
		final String fItemName = shopItem.itemName;
		final String fItemKey = shopItem.itemName;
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
				// Fixed at one day, so selDay is 1 and the cost is the item price.
				int selValidDay = 0;
				int selDay = (selValidDay + 1);
				int selInventorySn = selectedItemSn;
				int goodsGroupSn = 0;
				int selUsn = 0;
				String selPurchaseType = mode;
				int itemPrice = fPrice;
				String itemName = fItemName;
				String itemKey = fItemKey;
				if (UserSession.getBalance(context) < (itemPrice * selDay)) {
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
					// Looks up the user's own item by name with group and member 0 to decide
					// between extending and buying.
					myInventory = ServerApi.getInventoryInfo(context, itemKey, 0, 0);
					if (mode.equals("ADD") && myInventory != null) {
						selInventorySn = myInventory.bsn;
						final PurchaseRequest sendData = new PurchaseRequest();
						sendData.context = context;
						sendData.action = "EXTEND";
						sendData.goodsSn = goodsSn;
						sendData.inventorySn = selInventorySn;
						sendData.quantity = 1;
						sendData.autoRebuy = "N";
						sendData.itemName = itemName;
						sendData.groupSn = goodsGroupSn;
						sendData.groupUsn = selUsn;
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
						sendData.action = selPurchaseType;
						sendData.goodsSn = goodsSn;
						sendData.inventorySn = selInventorySn;
						sendData.quantity = 1;
						sendData.autoRebuy = "N";
						sendData.itemName = itemName;
						sendData.groupSn = goodsGroupSn;
						sendData.groupUsn = selUsn;
						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
						progressDialog.setCancelable(true);
						new BuyRemoveAdTask().execute(sendData);
					}
				}
			}
		});
	}
}
