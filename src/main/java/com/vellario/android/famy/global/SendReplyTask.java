/*
 * Posts a reply under a parent reply on the server in the background. On success it hides the
 * keyboard, raises the reply count on both social screens, inserts a locally built SocialReply
 * right after the parent row and closes the parent's input box; on failure it shows an error
 * alert. The input field, made unclickable by the caller, is made clickable again in either case.
 */
package com.vellario.android.famy.global;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Date;

class SendReplyTask extends AsyncTask<Void, Void, String[]> {

    /**
     * Overwritten by doInBackground and read in onPostExecute; the String[] result is always null.
     */
    ApiResult result = new ApiResult();
    final SocialReplyAdapter adapter;
    final EditText inputField;
    final int position;
    final String message;
    final ProgressDialog progressDialog;


    SendReplyTask(SocialReplyAdapter adapter, EditText inputField, int position, String message, ProgressDialog progressDialog){

        this.adapter = adapter;
        this.inputField = inputField;
        this.position = position;
        this.message = message;
        this.progressDialog = progressDialog;
    }


    protected void onPostExecute(String results[]) {

        // The dialog is null-checked here, so a caller may pass null.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        /* 입력창 활성화 */
        inputField.setClickable(true);

        if(result.IsOk){

            /* 키보드를 감춤 */
            InputMethodManager inputMethodManager = (InputMethodManager)adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

            // The detail count is raised first, then the list screen's row at
            // SocialViewActivity.postPosition when that adapter exists.
            SocialViewActivity.post.replyCount++;

            /* 소셜 목록 화면의 댓글 갯수 업데이트 */
            if(SocialActivity.postAdapter != null){

                SocialActivity.postAdapter.getItem(SocialViewActivity.postPosition).replyCount++;
                SocialActivity.postAdapter.notifyDataSetChanged();
            }

            // Built locally rather than reloaded: replySn is the server's new CodeSn and parentSn
            // is the parent's replySn, so the two differ and SocialReplyAdapter draws it as an
            // indented child.
            SocialReply post = new SocialReply();
            post.postSn = adapter.items.get(position).postSn;
            post.replySn = result.CodeSn;
            post.parentSn = adapter.items.get(position).replySn;
            post.ownerKey = adapter.items.get(position).ownerKey;
            // "C" rather than "D" makes SocialReplyAdapter draw it as a live reply.
            post.state = "C";
            post.usn = UserSession.getUsn(adapter.context);
            post.name = UserSession.getName(adapter.context);
            post.imgName = UserSession.getMyInfo(adapter.context).ImgName;
            post.imgPath = UserSession.getMyInfo(adapter.context).Path;
            post.role = UserSession.getAppInfo(adapter.context);
            post.message = message;
            // Uses the device clock, not a server time.
            post.regTime = (new Date()).getTime();
            post.replyMode = "";

            if(SocialViewActivity.replyAdapter != null) {

                // Insert right after the parent when a row follows it, else append; e.g. with 5
                // rows and parent at 4, 5 > 5 fails and add puts it at index 5 anyway. The newest
                // child therefore sits first under its parent.
                if(SocialViewActivity.replyAdapter.getCount() > position + 1){
                    SocialViewActivity.replyAdapter.insert(post, position + 1);
                }
                else{
                    SocialViewActivity.replyAdapter.add(post);
                }

                // The insert was after position, so this row is still the parent; clearing WRITE
                // hides its input box.
                SocialViewActivity.replyAdapter.getItem(position).replyMode = "";
                SocialViewActivity.replyAdapter.notifyDataSetChanged();

                SocialViewActivity.textReplyCount.setText("" + SocialViewActivity.post.replyCount);
            }

        }
        else{

            new AlertDialog.Builder(adapter.context)
                    .setTitle(adapter.context.getString(R.string.Common_Alert))
                    .setMessage(adapter.context.getString(R.string.Common_Error_1))
                    .setPositiveButton(adapter.context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }


    @Override
    protected String[] doInBackground(Void... params) {

        // Sends the parent's postSn and replySn with type "REPLY" and the current user's usn.
        result = ServerApi.sendSocialReply(adapter.context, UserSession.getUsn(adapter.context), adapter.items.get(position).postSn, adapter.items.get(position).replySn, "REPLY", message);
        return null;
    }
}
