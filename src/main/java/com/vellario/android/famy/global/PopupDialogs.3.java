package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
	
	static Context appContext;
	static Dialog popupDialog;

	static ServiceConnection paymentConnection = null;
	static IInAppBillingService paymentService = null;
	
	static String lastMessage = "";

    public static void displayPopupBuyGperRetain(final Context context, final int retainType, final String action, final int itemSlot, final int groupId, final int memberId) {

        Intent serviceIntent;

        GoodsItem item = new GoodsItem();

        ArrayList<GoodsItem> list = ServerApi.getGoodsList(context, retainType, "SHOP");

        // Each call overwrites the shared connection. paymentService is filled in asynchronously
        // once the bind completes and reset to null on disconnect.
        paymentConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                paymentService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                paymentService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // Service intents must be explicit, so the Play Store package is set before binding.
        serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, paymentConnection, Context.BIND_AUTO_CREATE);

        prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

        // With an empty goods list the item stays a default GoodsItem, and its price and title are
        // shown and used as they are.
        if(list.size()>0)item = list.get(0);

        // An insufficient balance only shows a toast. The popup still opens and the buy button
        // stays active.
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

        txt_title.setText(item.title);

        final Spinner spinner_group = (Spinner) popupDialog.findViewById(R.id.spinner_group); //그룹
        final Spinner spinner_member = (Spinner) popupDialog.findViewById(R.id.spinner_member); //멤버

        if(item!=null){

            if(action.equals("ADD")){
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(item.description);
            }
            else{
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(item.description + " - " + context.getString(R.string.item_shop_73));
                spinner_group.setEnabled(false);
                spinner_member.setEnabled(false);
            }

            txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));

            check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
        }

        // Auto-rebuy starts ticked, so renew_flag is "Y" unless the user unticks it.
        check_auto_rebuy.setChecked(true);

        ArrayList<FamilyGroup> list_group = ServerApi.cloneFamilyGroup(context);

        final ArrayList<FamilyGroup> list_group_gper = new ArrayList<>();

        // Only groups with at least one GPER member are offered. Every group in list_group_gper
        // therefore has a non-empty member list, which the member lookup in onItemSelected depends
        // on.
        if(list_group.size()>0){

            int gper_group_count = 0;

            for(int i=0; i<list_group.size(); i++){
                int gper_count = 0;
                for(int r=0; r<list_group.get(i).members.size(); r++){
                    if(list_group.get(i).members.get(r).Type.equals("GPER")) gper_count += 1;
                }
                if(gper_count>0){
                    list_group_gper.add(list_group.get(i));
                    gper_group_count+=1;
                }
            }

            // No group has a GPER member, so this returns before the popup is shown. OK only
            // dismisses the unshown dialog.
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
            // groups[i] and list_group_gper.get(i) share an index, so a group spinner position
            // maps straight to list_group_gper.
            final String[] groups = new String[list_group_gper.size()];
            int groupIdx = 0;

            for(int i=0; i<list_group_gper.size(); i++){
                groups[i] = list_group_gper.get(i).groupName;

                //GPER Only
                ArrayList gperList = new ArrayList<>();
                for(int n=0; n<list_group_gper.get(i).members.size(); n++){
                    if(list_group_gper.get(i).members.get(n).Type.equals("GPER")) gperList.add(list_group_gper.get(i).members.get(n));
                }

                // If groupId matches no offered group, the first group is preselected.
                if (groupId == list_group_gper.get(i).groupId)
                    groupIdx = i;

                // Each group's members are narrowed to GPER members only. From here on, member
                // spinner positions index this filtered list, and the buy handler reads Usn by
                // those positions.
                list_group_gper.get(i).members = gperList;
            }

            ArrayAdapter<String> adapter_group = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, groups);
            adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_group.setAdapter(adapter_group);
            spinner_group.setSelection(groupIdx);
        }

        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        final int price = item.price;
        final String goods_name = item.title;

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int group_select_id = list_group_gper.get(position).groupId;

                String names[] = new String[list_group_gper.get(position).members.size()];
                int memberIdx = 0;

                for(int i=0; i<list_group_gper.get(position).members.size(); i++){
                    names[i] = list_group_gper.get(position).members.get(i).Name;
                    // With memberId 0 the current user is preselected, otherwise the member whose
                    // Usn equals memberId. If neither is found, index 0 is used.
                    if(memberId==0){
                        if (list_group_gper.get(position).groupId == group_select_id) {
                            if (list_group_gper.get(position).members.get(i).Usn == UserSession.getUsn(context))
                                memberIdx = i;
                        }
                    }else{
                        if (list_group_gper.get(position).groupId == group_select_id) {
                            if (list_group_gper.get(position).members.get(i).Usn == memberId)
                                memberIdx = i;
                        }
                    }
                }

                ArrayAdapter<String> adapter_member = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
                adapter_member.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_member.setAdapter(adapter_member);
                spinner_member.setSelection(memberIdx);

                // pendingCount is overwritten on every group selection with the BleSn of the
                // preselected member.
                pendingCount = list_group_gper.get(position).members.get(memberIdx).BleSn;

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

                // The groups are fetched again and matched by display name, not id. Any member
                // with that name and a cancel status blocks the purchase.
                ArrayList<FamilyGroup> list_group = ServerApi.getFamilyGroup(context);

                boolean is_canceled = false;

                for(int i=0; i<list_group.size(); i++){
                    if(list_group.get(i).groupName.equals(group_name)) {
                        for (int r = 0; r < list_group.get(i).members.size(); r++) {
                            AppUtil.setLog("ProvisionStatus : "+list_group.get(i).members.get(r).ProvisionStatus);
                            if ((""+member_name).equals(list_group.get(i).members.get(r).Name)){
                                if(list_group.get(i).members.get(r).ProvisionStatus.equals("CANCEL") ||
                                list_group.get(i).members.get(r).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") ||
                                list_group.get(i).members.get(r).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")){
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
                    // The spinner positions are resolved against list_group_gper and its GPER-only
                    // members, not against the freshly fetched list.
                    int select_group_id = list_group_gper.get(spinner_group.getSelectedItemPosition()).groupId;
                    int select_member_usn = list_group_gper.get(spinner_group.getSelectedItemPosition()).members.get(spinner_member.getSelectedItemPosition()).Usn;
                    String select_action = action;

                    // The billing service is unbound before the purchase goes ahead.
                    // paymentConnection is not cleared, so a repeated click unbinds again, and the
                    // exception Android throws for an unbound connection is swallowed.
                    if (paymentConnection != null) {
                        try {
                            context.unbindService(paymentConnection);
                        } catch (Exception e) {
                        }
                    }

                    // A Usn of zero or below is treated as no valid member. Only an alert is shown
                    // and the popup stays open.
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

                        // Passed as defaultMessage, the fallback text for the purchase task. It
                        // reuses the same string as the no-GPER-group alert.
                        final String purchaseError = context.getString(R.string.famy_string_0408);

                        final PurchaseRequest buyRequest = new PurchaseRequest();
                        buyRequest.context = context;
                        buyRequest.retainType = retainType;
                        buyRequest.action = select_action;
                        buyRequest.itemSlot = select_item_slot;
                        buyRequest.quantity = 1;
                        buyRequest.renewFlag = renew_flag;
                        buyRequest.goodsName = goods_name;
                        buyRequest.groupId = select_group_id;
                        buyRequest.memberUsn = select_member_usn;
                        buyRequest.defaultMessage = purchaseError;

                        // Nothing is bought until the user confirms. OK opens a cancelable
                        // progress dialog in the shared static and starts the task, while Cancel
                        // closes the whole popup.
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.famy_string_0541))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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

	static ProgressDialog progressDialog;
	static SharedPreferences prefs;

	private static com.android.billingclient.a.g mBillingClient ;

	static b.a.a.a.a.a_2 bp_outapp;
	static String currentId_outapp;

	static int pendingCount = 0;
}
