/*
 * Sends the memo text and its type through ServerApi.sendSocialComplete and always toasts the
 * message that comes back. It dismisses the shared PopupDialogs.popupDialog only when the result
 * is OK, so a failed send leaves the memo open and the user can try again.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/** Confirm button of the SOS-complete popup: sends the memo as the completion of SOS social item type. */
class SosClickListener implements View.OnClickListener {

	private final EditText editMemo;
	private final Context context;
	private final int type;

	public SosClickListener(EditText editMemo, Context context, int type) {
		this.editMemo = editMemo;
		this.context = context;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		ApiResult result = ServerApi.sendSocialComplete(context, type, editMemo.getText().toString());
		AppUtil.setToastMessage(context, result.Message);
		if (result.IsOk)
			PopupDialogs.popupDialog.dismiss();
	}
}
