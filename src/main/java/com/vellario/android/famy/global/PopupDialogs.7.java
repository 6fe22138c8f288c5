package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs
{
    static Context appContext;
    // Shared by every displayPopup method. Each call replaces it, so a later dismiss, including
    // one from a finished background task, closes whichever popup was opened last.
    static Dialog popupDialog;
    private static com.android.billingclient.a.g billingClient;
    static IInAppBillingService billingService = null;
    static ProgressDialog progressDialog;
    static ServiceConnection billingConnection = null;
    static billing.inapp.util.core.helper.BillingHelper billingHelper;
    static String lastMessage = "";
    static String currentId;

    public static void displayPopupMemberChangeRegister(final Context context)
    {
        // Replaces any earlier popup reference. Outside taps are ignored, so only the buttons
        // close it.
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
                // Only an empty entry is rejected. Whitespace counts as a code.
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
                            // This local dialog hides the static progressDialog field. The task
                            // dismisses this local instance, not the shared one.
                            final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
                            // Back cancels only the progress dialog. The task keeps running and
                            // its result is still shown.
                            progressDialog.setCancelable(true);

                            class RegisterCertCodeTask extends AsyncTask<Void, Void, String[]>
                            {
                                com.vellario.android.famy.global.ApiResult result = new com.vellario.android.famy.global.ApiResult();

                                protected String[] registerInBackground(Void... params)
                                {
                                    // The background step fills the shared result object rather
                                    // than returning a value, and showResult reads that object on
                                    // the UI thread.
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
                                                // Brings MyFamyActivity to the front with
                                                // ACTION=APPLICATION_EXIT. CLEAR_TOP finishes the
                                                // activities above it before finishApplication runs.
                                                Intent broadcastIntent = new Intent(context, MyFamyActivity.class);
                                                broadcastIntent.putExtra("ACTION", "APPLICATION_EXIT");
                                                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(broadcastIntent);

                                                AppUtil.finishApplication(context);
                                            }
                                        }).show();

                                        // Dismisses the shared popup, which is the one opened last
                                        // and may not be this one.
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

                            // From API 11, AsyncTask.execute runs tasks one at a time on a single
                            // thread. The thread pool executor lets this task run alongside other
                            // tasks.
                            if (android.os.Build.VERSION.SDK_INT >= 11)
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

    // Fetches a MEMBER_CHANGE token, shows it in dashed groups and lets the user share the raw
    // code through the system chooser.
    public static void displayPopupMemberChangeRequest(final Context context)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_member_change_request);
        popupDialog.setCanceledOnTouchOutside(false);

        final TextView cancelButton = (TextView)popupDialog.findViewById(R.id.btn_cancel);
        final TextView sendButton = (TextView)popupDialog.findViewById(R.id.btn_send);

        final TextView certCodeText = (TextView)popupDialog.findViewById(R.id.txt_cert_code);
        final String code = com.vellario.android.famy.global.ServerApi.getServerToken(context, "MEMBER_CHANGE", "").Code;
        // Assumes the server code is at least 16 characters; a shorter code throws
        // StringIndexOutOfBoundsException. Only the first 16 are shown, in groups of four, e.g.
        // "ABCD1234EFGH5678" becomes "ABCD-1234-EFGH-5678".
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
                // Shares the raw code without the dashes added for display.
                String msg = context.getString(R.string.famy_string_0229) + "\n\n" + code;

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.famy_string_0223)));
            }
        });
    }

    public static void displayPopupModifyFamilyName(final Context context, final int groupSn, final String currentFamilyName)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.add_family);
        popupDialog.setCanceledOnTouchOutside(false);

        // Only this method sets appContext.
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

                // The alert is built from the view found again through the shared popupDialog
                // field. This is the same view as familyNameEdit while this popup is still the
                // latest one.
                if (familyName.length() > 0)
                {
                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.ListAdapter_31))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Runs synchronously in the OK handler. On failure the toast shows the
                            // server message and the popup stays open so the user can retry.
                            com.vellario.android.famy.global.ApiResult result = com.vellario.android.famy.global.ServerApi.setFamilyName(context, groupSn, com.vellario.android.famy.global.UserInfo.getUsn(context), com.vellario.android.famy.global.UserInfo.getName(context), familyName.getText().toString(), currentFamilyName);
                            AppUtil.setToastMessage(context, result.Message);

                            if (result.IsOk)
                            {
                                PushMessage pushMessage = new PushMessage();
                                pushMessage.messageType = 12001;
                                // The push is sent only after the server accepts the new name.
                                AppUtil.sendPushMessage(context, pushMessage);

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

                    // A length is never negative, so in this branch the message is always set.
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

    public static void displayPopupModifyItemRebuy(final Context context, final InventoryItem item)
    {
        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_modify_item_rebuy);
        popupDialog.setCanceledOnTouchOutside(false);

        GoodsItem goodsInfo = new GoodsItem();
        // When the list is empty, goodsInfo stays a new GoodsItem. The title and price then come
        // from its default fields.
        ArrayList<GoodsItem> goodList = com.vellario.android.famy.global.ServerApi.getGoodsList(context, item.goodsType, "SHOP");

        final TextView save = (TextView)popupDialog.findViewById(R.id.menu_save);
        final TextView cancel = (TextView)popupDialog.findViewById(R.id.menu_cancel);
        final TextView title = (TextView)popupDialog.findViewById(R.id.txt_title);
        final TextView price = (TextView)popupDialog.findViewById(R.id.txt_price);
        final TextView validDay = (TextView)popupDialog.findViewById(R.id.txt_valid_day);
        final CheckBox autoRebuy = (CheckBox)popupDialog.findViewById(R.id.check_auto_rebuy);

        if (goodList.size() > 0)
            goodsInfo = goodList.get(0);

        price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, goodsInfo.price) + "</font></b>"));
        validDay.setText(Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_86, item.validDays) + "</font></b>"));
        autoRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));

        String name = "";

        // The title suffix names the member when usn > 0, otherwise the group when groupSn > 0,
        // otherwise it is empty. A failed lookup also leaves it empty.
        if (item.usn > 0)
        {
            MemberInfo memberInfo = com.vellario.android.famy.global.ServerApi.getMemberInfo(context, true, item.groupSn, item.usn);

            if (memberInfo != null)
                name = " (" + memberInfo.Name + ")";
        }
        else
        {
            if (item.groupSn > 0)
            {
                FamilyGroup groupInfo = com.vellario.android.famy.global.ServerApi.getGroupInfo(item.groupSn);

                if (groupInfo != null)
                    name = " (" + groupInfo.name + ")";
            }
        }

        title.setText(goodsInfo.title + name + " - " + context.getString(R.string.item_shop_85));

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
                // The server receives the auto-rebuy choice as "Y" or "N".
                String autoPurchase = "N";

                if (autoRebuy.isChecked())
                    autoPurchase = "Y";

                PurchaseRequest request = new PurchaseRequest();
                request.context = context;
                request.goodsSn = item.goodsSn;
                request.inventorySn = item.inventorySn;
                request.autoRebuy = autoPurchase;

                // Stored in the static field rather than a local, so it can be reached outside
                // this listener.
                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_88));
                progressDialog.setCancelable(true);
                new ModifyItemRebuyTask().execute(request);
            }
        });
    }

    // Loads the stored notification schedule for this inventory item, or a default one, and saves
    // the edited schedule with a MODIFY request.
    public static void displayPopupNotifyLocationItemModify(final Context context, final int inventorySn, final int groupSn, final int usn)
    {
        InventoryItem item = com.vellario.android.famy.global.ServerApi.getInventoryInfo(context, inventorySn, groupSn, usn);

        // No stored item yet: start from the default schedule
        if (item == null)
        {
            item = new InventoryItem();
            item.inventorySn = 0;
            item.timeStart = "8";
            item.timeEnd = "22";
            item.interval = "1";
            item.weekday = "0";
            item.notifyFlag = "Y";
        }

        popupDialog = new Dialog(context, R.style.FullDialog);
        popupDialog.setContentView(R.layout.popup_modify_item_notify_location);
        popupDialog.setCanceledOnTouchOutside(false);

        final InventoryItem i = item;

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

        // Both lookups must succeed. If either returns null, both labels keep their layout text.
        if (groupInfo != null && memberInfo != null)
        {
            groupName.setText(context.getString(R.string.item_shop_61) + " " + groupInfo.name);
            targetName.setText(context.getString(R.string.item_shop_91) + " " + memberInfo.Name);
        }

        // The flag must be non-null. Anything other than "Y" is treated as off.
        if (i.notifyFlag.equals("Y"))
            notifyLocation.setImageResource(R.drawable.btn_on);
        else
        {
            timeStart.setEnabled(false);
            timeEnd.setEnabled(false);
            sendInterval.setEnabled(false);
            sendWeekDay.setEnabled(false);

            notifyLocation.setImageResource(R.drawable.btn_off);
        }

        String[] time1 = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        ArrayAdapter<CharSequence> timeAdapter1 = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, time1);
        timeAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeStart.setAdapter(timeAdapter1);
        // The stored value is used directly as the spinner position, so "8" selects "08". A
        // non-numeric value throws NumberFormatException.
        timeStart.setSelection(Integer.parseInt(i.timeStart));

        // The end list has one more entry than the start list, so an end hour of 24 can be chosen
        // and stored.
        String[] time2 = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
        ArrayAdapter<CharSequence> timeAdapter2 = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, time2);
        timeAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeEnd.setAdapter(timeAdapter2);
        timeEnd.setSelection(Integer.parseInt(i.timeEnd));

        String[] interval = {context.getString(R.string.item_shop_93), context.getString(R.string.item_shop_94), context.getString(R.string.item_shop_95), context.getString(R.string.item_shop_96)};
        ArrayAdapter<CharSequence> intervalAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, interval);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendInterval.setAdapter(intervalAdapter);
        // The stored interval is a position 0 to 3 in this list, and the stored weekday below is a
        // position 0 to 2.
        sendInterval.setSelection(Integer.parseInt(i.interval));

        String[] weekDay = {context.getString(R.string.item_shop_97), context.getString(R.string.item_shop_98), context.getString(R.string.item_shop_99)};
        ArrayAdapter<CharSequence> weekDayAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, weekDay);
        weekDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendWeekDay.setAdapter(weekDayAdapter);
        sendWeekDay.setSelection(Integer.parseInt(i.weekday));

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        notifyLocation.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                // The listener returns true for every event, so the toggle happens in this handler
                // on ACTION_UP and not through a click listener. The view is tinted on press and
                // the tint is cleared on release.
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ImageView image = (ImageView)v;
                    image.setColorFilter(Color.parseColor("#30000000"));
                }
                else if (e.getAction() == MotionEvent.ACTION_UP)
                {
                    ImageView image = (ImageView)v;
                    image.setColorFilter(Color.parseColor("#00000000"));

                    // Only the local item's flag changes here. Nothing reaches the server until
                    // save copies it into the request.
                    if (i.notifyFlag.equals("Y"))
                    {
                        i.notifyFlag = "N";

                        timeStart.setEnabled(false);
                        timeEnd.setEnabled(false);
                        sendInterval.setEnabled(false);
                        sendWeekDay.setEnabled(false);

                        notifyLocation.setImageResource(R.drawable.btn_off);
                    }
                    else
                    {
                        i.notifyFlag = "Y";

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
                Intent intent = new Intent(context, NotifyMessageActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an existing NotifyMessageActivity in the
                // task is reused and gets the extras through onNewIntent instead of being
                // recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("GROUP_SN", groupSn);
                intent.putExtra("USN", usn);
                intent.putExtra("TYPE", "ALL");
                context.startActivity(intent);

                // The popup closes without saving, so toggles and spinner changes made here are
                // lost.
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
                // Uses the inventorySn argument even when the item was replaced by the default
                // above.
                request.inventorySn = inventorySn;
                request.quantity = 0;
                request.goodsSn = i.goodsSn;
                request.groupSn = groupSn;
                request.usn = usn;
                // Spinner positions are saved as decimal strings, e.g. position 22 becomes "22".
                // They are read back with Integer.parseInt when the popup is opened again, so the
                // list order must not change.
                request.timeStart = "" + timeStart.getSelectedItemPosition();
                request.timeEnd = "" + timeEnd.getSelectedItemPosition();
                request.interval = "" + sendInterval.getSelectedItemPosition();
                request.weekday = "" + sendWeekDay.getSelectedItemPosition();
                request.notifyFlag = i.notifyFlag;

                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
                progressDialog.setCancelable(true);
                new ModifyLocationNotifyTask().execute(request);
            }
        });
    }
}
