package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.pdu.Action;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs
{
    static Context appContext;

    static IInAppBillingService billingService = null;
    static ServiceConnection billingConnection = null;
    private static Purchase billingClient;
    static b.a.a.a.a.a_2 billingHelper;
    static ArrayList<String> pendingItems = new ArrayList<String>();
    static SharedPreferences prefs;
    static String lastMessage = "";
    static String currentId;

    static Dialog popupDialog;
    static ProgressDialog progressDialog;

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

                            if (result.IsOk) {
                                PushMessage events = new PushMessage();
                                events.eventCode = 50015;
                                AppUtil.sendPushMessage(context, events);
                                AppUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_7));
                                popupDialog.dismiss();
                            } else {
                                AppUtil.setToastMessage(context, result.Message);
                            }
                        }
                    };

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        saveSettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        saveSettingTask.execute();
                    }
                }
            }
        });
    }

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

    public static void displaySendSMS(final Context context, String phone)
    {
        try {
            final Dialog popupDialog = new Dialog(context, R.style.FullDialog);
            popupDialog.setContentView(R.layout.popup_send_sms);
            popupDialog.setCanceledOnTouchOutside(false);

            final TextView tvInfo = (TextView) popupDialog.findViewById(R.id.message);
            final TextView cancel = (TextView) popupDialog.findViewById(R.id.menu_cancel);
            String sTitle = context.getString(R.string.famy_string_0570, phone.substring(0,3) + "-" + phone.substring(3,7) + "-" + phone.substring(7,11));

            SpannableStringBuilder mSpanText = new SpannableStringBuilder(sTitle);
            ForegroundColorSpan mSpanSuccess = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            mSpanText.setSpan(mSpanSuccess, 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    public static void setHeartCharge(final Context context, int cost)
    {
        if ("PLAY_STORE".equals("PLAY_STORE")) {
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

            billingHelper = new b.a.a.a.a.a_2((Activity) context, new b.a.a.a.a.a_2.a_3() {
                @Override
                public void onPurchasesUpdated(List<Purchase> purchases)
                {
                    SharedPreferences A = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = A.edit();

                    for(Purchase purchase:purchases){
                        SharedPreferences.Editor edit1 = prefs.edit();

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
                    prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                    String orderId = prefs.getString("ORDER_ID", billingClient.getOrderId());
                    String pToken =prefs.getString("TOKEN", billingClient.getPurchaseToken());

                    // Result 정상적으로 구매시, 구글에 정상적으로 CONSUME한 경우
                    if (result == 0) {
                        JSONObject json = new JSONObject();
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
                        events.eventCode = 40002;
                        AppUtil.sendPushMessage(context, events);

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

    static class BuyGeofenceItemTask extends AsyncTask<PurchaseRequest, Void, String[]>
    {
        PurchaseRequest params;
        ApiResult result;

        @Override
        protected String[] doInBackground(PurchaseRequest... paramsArr)
        {
            params = paramsArr[0];
            result = ServerApi.setBuyGeofenceItem(params.context, params.usn, params.itemCode, params.placeName,
                    params.latitude, params.longitude, params.radius, params.price, params.duration);
            ServerApi.resetMemberSettings(params.context, UserSession.getUsn(params.context));

            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            progressDialog.dismiss();

            if (this.result.IsOk) {
                AppUtil.setToastMessage(params.context, params.context.getString(R.string.item_shop_59, params.itemTitle));
                PushMessage events = new PushMessage();
                events.eventCode = 40001;
                AppUtil.sendPushMessage(params.context, events);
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
}
