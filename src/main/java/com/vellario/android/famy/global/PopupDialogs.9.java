package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {

    // Every task dismisses these shared dialogs on completion. Set both before starting a task;
    // most showResult methods throw if either is null. Only ModifyItemRebuyTask guards against
    // that.
    static Dialog popupDialog;
    static ProgressDialog progressDialog;

    static SharedPreferences prefs;
    static b.a.a.a.a.a_2 billingHelper;
    private static com.android.billingclient.a.g billingClient;
    static IInAppBillingService billingService = null;

    static Context appContext;
    static String currentId;

    static ServiceConnection billingConnection = null;


    static ArrayList<String> pendingItems = new ArrayList<>();
    static String lastMessage = "", lastError = "";

    // Shared by every purchase task below: doInBackground stores the request and ApiResult in
    // fields, and showResult reads them back on the main thread. The String[] it returns is always
    // null, so the result argument is never used.
    static class BuyGperTicketTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            result = ServerApi.setBuyGperTicketItem (
                    params.context, params.orderId, params.itemCode,
                    params.itemSeq, params.price, params.targetUsn,
                    params.startDate, params.endDate, params.autoRebuy
            );

            return null;
        }

        /**
         * Runs on the main thread, which makes it safe to touch the dialogs and show toasts from
         * showResult.
         */
        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            // The progress dialog closes before any branch. So it goes away on failure too, while
            // popupDialog stays open for another try.
            progressDialog.dismiss();

            // result is assigned in doInBackground, so it is non-null here unless that call threw.
            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59, this.params.itemName));

                // Every successful purchase or modify task sends this same broadcast type.
                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
                // The purchase popup closes only on success, after the broadcast has gone out.
                popupDialog.dismiss();
            } else {
                // LOW_HEART gets its own message; every other failure code shares item_shop_60. A
                // null Code would throw here.
                if (this.result.Code.equals("LOW_HEART")) {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_58));
                } else {
                    AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
                }
            }

            super.onPostExecute(result);
        }
    }

    // Same server call and result handling as BuyGperTicketTask; the two classes differ only in
    // name.
    static class BuyGperTicketAltTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            result = ServerApi.setBuyGperTicketItem (
                    params.context, params.orderId, params.itemCode,
                    params.itemSeq, params.price, params.targetUsn,
                    params.startDate, params.endDate, params.autoRebuy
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

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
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

    // Unlike the ticket tasks, this sends no autoRebuy flag to the server.
    static class BuyLocationFakeDetectTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            result = ServerApi.setBuyLocationFakeDetectItem (
                    params.context, params.orderId, params.itemCode,
                    params.itemSeq, params.price, params.targetUsn,
                    params.startDate, params.endDate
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

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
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

    // Sends only order, item and price data, with no date range. On success the session is
    // refreshed as well.
    static class BuyLocationSaveTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            result = ServerApi.setBuyLocationSaveItem (
                    params.context, params.orderId, params.itemCode,
                    params.itemSeq, params.price, params.targetUsn
            );

            // The session refresh runs on the worker thread and finishes before showResult sends
            // its broadcast. Receivers of that broadcast therefore see the updated session.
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

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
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

    static class BuyRemoveAdTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            result = ServerApi.setBuyRemoveAdItem (
                    params.context, params.orderId, params.itemCode,
                    params.itemSeq, params.price, params.targetUsn
            );

            // Same ordering as BuyLocationSaveTask: the session is refreshed before the success
            // broadcast.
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

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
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

    // Sends a lost-device report and then ends the app. The confirmation dialog is shown whether
    // or not result.IsOk, so a failed send looks the same to the user.
    static class ReportLostDeviceTask extends AsyncTask<Context, Void, String[]> {
        Context context;
        ApiResult result;

        @Override protected String[] doInBackground(Context... args) {
            context = args[0];

            // The same text is used as the report subject and the first line of the HTML body,
            // followed by "<br>- name(usn)".
            String mailTitle = "[분실폰] 운영자 신고 접수";
            String mailBody = mailTitle + "<br>- " + UserSession.getName(context) + "(" + UserSession.getUsn(context) + ")";

            result = ServerApi.sendCustomerReport(context, UserSession.getUsn(context), "LOST_DEVICE", mailTitle, mailBody);
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

            new android.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.Common_Alert))
                    .setMessage(context.getString(R.string.item_shop_156))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            popupDialog.dismiss();

                            // Pressing OK kills the whole process right after the popup closes.
                            // Nothing queued after this click runs.
                            int pid = android.os.Process.myPid();
                            android.os.Process.killProcess(pid);
                        }
                    }).show();

            super.onPostExecute(result);
        }
    }

    // Same flow as ReportLostDeviceTask, using a different server call and message. The result is
    // also ignored here.
    static class RequestLostDeviceTask extends AsyncTask<Context, Void, String[]> {
        Context context;
        ApiResult result;

        @Override protected String[] doInBackground(Context... args) {
            context = args[0];

            // The request text is a string resource filled with the current user's name.
            result = ServerApi.sendRequestLostDevice(context, context.getString(R.string.item_shop_158, UserSession.getName(context)));
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            progressDialog.dismiss();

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

    // This call takes no orderId, unlike the other buy calls.
    static class BuyProtectDeviceLostTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            // The argument order here differs from setBuyGperTicketItem: itemCode comes first, and
            // there is no orderId.
            result = ServerApi.setBuyProtectDeviceLostItem (
                    params.context, params.itemCode, params.itemSeq,
                    params.price, params.targetUsn, params.startDate,
                    params.endDate, params.autoRebuy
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

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);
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
    static class ModifyLocationNotifyTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            // Sends the edited alarm zone: coordinates, radius, address and date range for an
            // existing itemSeq.
            result = ServerApi.setModifyLocationNotifyItem (
                    params.context, params.itemSeq, params.targetUsn,
                    params.startDate, params.endDate, params.notifyType,
                    params.latitude, params.longitude, params.radius,
                    params.address
            );

            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {

            // There is no LOW_HEART branch, because this only modifies settings.
            if (this.result.IsOk) {

                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_105));

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);

                // On success both dialogs close; on failure only the progress dialog closes, so
                // the user can edit and retry.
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
    static class ModifyItemRebuyTask extends AsyncTask<ItemRequest, Void, String[]> {
        ItemRequest params;
        ApiResult result;

        @Override protected String[] doInBackground(ItemRequest... args) {
            params = args[0];

            // Only itemSeq and targetUsn are sent, so the server decides the new auto-rebuy state.
            result = ServerApi.setModifyItemRebuy(params.context, params.itemSeq, params.targetUsn);
            return null;
        }

        @Override protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {
            // Here an unset progress or popup dialog is tolerated. The NullPointerException is
            // swallowed so the toast and broadcast still happen.
            try {
                progressDialog.dismiss();
            } catch (NullPointerException ne) {}

            if (this.result.IsOk) {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_89));

                BroadcastMessage bm = new BroadcastMessage();
                bm.type = 40001;

                AppUtil.sendBroadcast(this.params.context, bm);

                try {
                    popupDialog.dismiss();
                } catch (NullPointerException ne) {}
            } else {
                AppUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_60));
            }

            super.onPostExecute(result);
        }
    }
}
