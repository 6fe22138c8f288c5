/*
 * Handles the save button of the add-family popup by reading the name typed in the dialog; an
 * empty name shows an alert and keeps the dialog open. Otherwise it calls ServerApi.setFamilyName
 * for group 0 under the current user and toasts the server's message. Only on success does it
 * broadcast a PushMessage of type 12001 through AppUtil.sendBroadcastMessage and dismiss the
 * dialog.
 */
package com.vellario.android.famy.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/** Save button of the add-family popup: names the new family (group 0) after the text typed. */
class FamilyNameClickListener implements View.OnClickListener {

	private final Dialog dialog;
	private final Context context;

	public FamilyNameClickListener(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		String name = ((EditText) dialog.findViewById(R.id.family_name)).getText().toString();
		if (name.length() == 0) {
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_32)).setPositiveButton(context.getString(R.string.Common_OK), null).show();
			return;
		}
		ApiResult result = ServerApi.setFamilyName(context, 0, UserSession.getUsn(context), UserSession.getName(context), name, "");
		AppUtil.setToastMessage(context, result.Message);
		if (result.IsOk) {
			PushMessage pushMessage = new PushMessage();
			pushMessage.messageType = 12001;
			AppUtil.sendBroadcastMessage(context, pushMessage);
			dialog.dismiss();
		}
	}
}
