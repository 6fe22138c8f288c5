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

import billing.helper.BillingHelper;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {

    // DIALOG
    static Dialog popupDialog;
    // The buy flows reassign this before each purchase task starts.
    static ProgressDialog progressDialog;

    static Context appContext;
    static IInAppBillingService billingService = null;
    static ServiceConnection billingConnection = null;
    static BillingHelper billingHelper;
    static String currentId;
    static String lastMessage = "";
    private static com.android.billingclient.a.g billingClient;

    // Shows the purchase dialog for the location fake detect item, which targets a member of one
    // of the user's groups. A requestAction of "ADD" buys the item. Any other action keeps the
    // target fixed by disabling both spinners. A groupIndex of 0 or less starts on the first
    // group, and a memberUsn of 0 preselects the signed-in user.
    public static void displayPopupBuyLocationFakeDetectItem(final Context context, final int selectedListSn,
                                                             final String requestAction, final int requestInventorySn,
                                                             final int groupIndex, final int memberUsn) {

        // When no goods match selectedListSn, this default instance supplies name, price and id.
        // Otherwise only the first match is used.
        GoodsInfo info = new GoodsInfo();
        ArrayList<GoodsInfo> goodsInfolist = DataHelper.getGoodsList(context, selectedListSn, "SHOP");
        if(goodsInfolist.size() > 0){
            info = goodsInfolist.get(0);
        }

        // This only warns. The dialog still opens, and the buy handler checks the balance again
        // before any purchase.
        if(SessionManager.getBalance(context) < info.price){
            CommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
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
                        + context.getString(R.string.item_shop_82, SessionManager.getBalance(context))
                        + "</font></b>")
        );

        title.setText(info.name);
        final Spinner spinnerGroup = popupDialog.findViewById(R.id.spinner_group);
        final Spinner spinnerMember = popupDialog.findViewById(R.id.spinner_member);

        if(info != null){
            if(requestAction.equals("ADD")){
                buy.setText(context.getString(R.string.item_shop_52));
                desc.setText(info.description);
            }
            else{
                buy.setText(context.getString(R.string.item_shop_73));
                desc.setText(info.description + " - " + context.getString(R.string.item_shop_73));
                // With the spinners disabled, the target stays at the group and member chosen from
                // groupIndex and memberUsn.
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

        // Auto-rebuy is on by default. The buy handler turns it into the "Y"/"N" flag.
        checkBox.setChecked(true);

        final ArrayList<FamilyGroup> familyGroups = DataHelper.getFamilyGroup(context);
        // If the user belongs to no group, neither spinner gets an adapter.
        if(familyGroups.size() > 0){
            String[] groups = new String[familyGroups.size()];
            for(int i=0; i < familyGroups.size(); i++){
                groups[i] = familyGroups.get(i).name;
            }
            ArrayAdapter<String> spinnerGroupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, groups);
            spinnerGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerGroup.setAdapter(spinnerGroupAdapter);

            // groupIndex is mapped to a spinner position through DataHelper.getGroupIndex. Values
            // of 0 or less select the first group.
            if(groupIndex > 0){
                spinnerGroup.setSelection(DataHelper.getGroupIndex(groupIndex));
            }
            else {
                spinnerGroup.setSelection(0);
            }
        }



        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        // These are copied into finals because the listeners run after this method returns and
        // 'info' is reassigned above, so it cannot be captured directly.
        final int itemCost = info.price;
        final String itemName = info.name;
        final String itemId = info.itemId;



        // The member spinner is filled only here, so its contents always follow the currently
        // selected group.
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This position-to-groupSn mapping has to list groups in the same order as
                // familyGroups. Otherwise the groupSn comparison below never matches, and the
                // member selection falls back to the first entry.
                int groupSn = DataHelper.getGroupSn(i);

                // index advances together with m, so members fills exactly one slot per group
                // member.
                String[] members = new String[familyGroups.get(i).members.size()];
                int index = 0;
                int selectedIndex = 0;

                for(int m=0; m < familyGroups.get(i).members.size(); m++){
                    members[index] = familyGroups.get(i).members.get(m).Name;

                    // A memberUsn of 0 preselects the signed-in user in the chosen group. Any
                    // other value preselects that member. With no match, selectedIndex stays 0 and
                    // the first member is shown.
                    if(memberUsn == 0){
                        if(familyGroups.get(i).groupSn == groupSn
                                && familyGroups.get(i).members.get(m).Usn == SessionManager.getUsn(context)){
                            selectedIndex = index;
                        }
                    }
                    else{
                        if(familyGroups.get(i).groupSn == groupSn
                                && familyGroups.get(i).members.get(m).Usn == memberUsn){
                            selectedIndex = index;
                        }
                    }
                    index++;
                }

                ArrayAdapter<String> memberAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, members);
                memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMember.setAdapter(memberAdapter);

                // A group with no members gets an empty adapter and no selection.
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
                // This starts as the caller's inventory number. It is replaced by the existing
                // inventory number when the purchase turns into an extension.
                int itemSn = requestInventorySn;
                int groupSn = DataHelper.getGroupSn(spinnerGroup.getSelectedItemPosition());
                MemberInfo memberInfo = DataHelper.getGroupMemberInfo(context, groupSn, spinnerMember.getSelectedItemPosition(), true);
                int memberId = memberInfo.Usn;
                String action = requestAction;

                // The checks run in a fixed order, and each one shows an alert and returns: self
                // as target, non-NORMAL member, IOS member, short balance, then unresolved member
                // id. A purchase request is built only when all of them pass.
                if(SessionManager.getUsn(context) == memberInfo.Usn){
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

                // Only members whose Type is "NORMAL" can be targets.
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
                // Members on the "IOS" platform cannot be targets.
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

                // The cost is for one unit, matching the quantity of 1 sent in every request.
                if(SessionManager.getBalance(context) < (itemCost * 1)){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_58))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The charge flow gets the full item price, not the shortfall.
                                    // With a balance of 30 and a price of 50 it receives 50.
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


                // This runs after the balance check, so a user who is short on balance sees the
                // balance alert even when the member id is also invalid.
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

                // The flag mirrors the checkbox at the moment buy is pressed, not when the dialog
                // opened.
                String autoRenewalFlag = "N";
                if(checkBox.isChecked()) autoRenewalFlag = "Y";

                // The existing inventory is looked up per item id, group and member, so the same
                // item held for another member does not cause an extension.
                InventoryItem inventoryInfo = DataHelper.getInventoryInfo(context, itemId, groupSn, memberId);
                // An item the member already owns is extended instead of bought again
                if(requestAction.equals("ADD")
                        && inventoryInfo != null){
                    itemSn = inventoryInfo.inventorySn;

                    final PurchaseRequest data = new PurchaseRequest();
                    data.context = context;
                    data.action = "EXTEND";
                    data.goodsSn = selectedListSn;
                    data.inventorySn = itemSn;
                    data.quantity = 1;
                    data.autoRebuyFlag = autoRenewalFlag;
                    data.itemName = itemName;
                    data.groupSn = groupSn;
                    data.targetUsn = memberId;


                    // Extending asks for confirmation first. A first-time purchase in the else
                    // branch starts the task immediately.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.item_shop_118))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The progress dialog can be cancelled, but no cancel listener
                                    // is set, so cancelling only hides it while the started task
                                    // keeps running.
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
                    final PurchaseRequest data = new PurchaseRequest();
                    data.context = context;
                    data.action = action;
                    data.goodsSn = selectedListSn;
                    data.inventorySn = itemSn;
                    data.quantity = 1;
                    data.autoRebuyFlag = autoRenewalFlag;
                    data.itemName = itemName;
                    data.groupSn = groupSn;
                    data.targetUsn = memberId;

                    progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemName));
                    progressDialog.setCancelable(true);
                    new BuyLocationFakeDetectTask().execute(data);
                }
            }
        });
    }

    // Shows the purchase dialog for the location save item, which belongs to the user and has no
    // group or member target. A requestAction of "ADD" buys the item. Any other action only
    // changes the button and description labels.
    public static void displayPopupBuyLocationSaveItem(final Context context, final int selectedListSn,
                                                       final String requestAction, final int requestInventorySn) {

        GoodsInfo info = new GoodsInfo();
        ArrayList<GoodsInfo> goodsInfolist = DataHelper.getGoodsList(context, selectedListSn, "SHOP");
        if(goodsInfolist.size() > 0){
            info = goodsInfolist.get(0);
        }

        // This only warns. The buy handler checks the balance again.
        if(SessionManager.getBalance(context) < info.price){
            CommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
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


        title.setText(info.name);
        balance.setText(Html.fromHtml(
                context.getString(R.string.item_shop_81)
                        + " <b><font color='blue'>"
                        + context.getString(R.string.item_shop_82, SessionManager.getBalance(context))
                        + "</font></b>")
        );

        if(info != null){
            if(requestAction.equals("ADD")){
                buy.setText(context.getString(R.string.item_shop_52));
                desc.setText(info.description);
            }
            else{
                buy.setText(context.getString(R.string.item_shop_73));
                desc.setText(info.description + " - " + context.getString(R.string.item_shop_73));
            }

            price.setText(Html.fromHtml(
                    context.getString(R.string.item_shop_56)
                            + " <b><font color='blue'>"
                            + context.getString(R.string.item_shop_64, info.price)
                            + "</font></b>")
            );

            // The validity period is shown only on this dialog. The fake detect dialog shows no
            // day count.
            validDay.setText(Html.fromHtml(
                    context.getString(R.string.item_shop_57)
                            + " <b><font color='blue'>"
                            + context.getString(R.string.item_shop_65, info.validDays)
                            + "</font></b>")
            );
        }


        popupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        popupDialog.show();

        final int itemCost = info.price;
        final String itemName = info.name;
        final String id = info.itemId;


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

                // Balance is the only check here, because there is no target member to validate.
                if(SessionManager.getBalance(context) < (itemCost * 1)){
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
                    // This dialog has no auto-rebuy checkbox, so the flag here is always "N".
                    String autoRenewalFlag = "N";
                    // Group and member 0 look up the user's own inventory, since this item has no
                    // target member. The request below also sends 0 for both.
                    InventoryItem inventoryInfo = DataHelper.getInventoryInfo(context, id, 0, 0);
                    // An item the user already owns is extended instead of bought again
                    if(requestAction.equals("ADD")
                            && inventoryInfo != null){
                        itemSn = inventoryInfo.inventorySn;

                        final PurchaseRequest data = new PurchaseRequest();
                        data.context = context;
                        data.action = "EXTEND";
                        data.goodsSn = selectedListSn;
                        data.inventorySn = itemSn;
                        data.quantity = 1;
                        data.autoRebuyFlag = autoRenewalFlag;
                        data.itemName = itemName;
                        data.groupSn = 0;
                        data.targetUsn = 0;


                        // Extending asks for confirmation first. A first-time purchase in the else
                        // branch starts the task immediately.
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
                        data.autoRebuyFlag = autoRenewalFlag;
                        data.itemName = itemName;
                        data.groupSn = 0;
                        data.targetUsn = 0;

                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
                        progressDialog.setCancelable(true);
                        new BuyLocationSaveTask().execute(data);
                    }
                }
            }
        });
    }
}
