/*
 * Deletes one reply on the server in the background, then on the UI thread updates reply counts
 * and lists held in static fields of SocialViewActivity and SocialActivity and shows a result
 * alert. The server's result code picks between removing the reply from the list and only marking
 * it deleted in place.
 */
package com.vellario.android.famy.global;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

class DeleteReplyTask extends AsyncTask<Void, Void, String[]> {

    /**
     * Replaced by doInBackground; onPostExecute reads this field, not the always-null String[]
     * result.
     */
    ApiResult result = new ApiResult();
    final SocialReplyAdapter adapter;
    final int position;
    final ProgressDialog progressDialog;


    DeleteReplyTask(SocialReplyAdapter adapter, int position, ProgressDialog progressDialog){

        this.adapter = adapter;
        this.position = position;
        this.progressDialog = progressDialog;
    }


    protected void onPostExecute(String results[]) {

        // The caller's progress dialog is closed before the result is read, on success and failure
        // alike.
        progressDialog.dismiss();

        String msg = "";

        if(result.IsOk){

            // On DELETE the count drops on the detail screen and, when it exists, on the list
            // screen's row at SocialViewActivity.postPosition.
            if(result.Code.equals("DELETE")){

                SocialViewActivity.post.replyCount--;

                /* 소셜 목록 화면의 댓글 갯수 업데이트 */
                if(SocialActivity.postAdapter != null){

                    SocialActivity.postAdapter.getItem(SocialViewActivity.postPosition).replyCount--;
                    SocialActivity.postAdapter.notifyDataSetChanged();
                }

                if(SocialViewActivity.replyAdapter != null) {

                    // Removes the object at position in adapter.items, so position must still
                    // point at the same reply when the task finishes.
                    SocialViewActivity.replyAdapter.remove(adapter.items.get(position));
                    SocialViewActivity.replyAdapter.notifyDataSetChanged();

                    SocialViewActivity.textReplyCount.setText("" + SocialViewActivity.post.replyCount);
                }
            }
            else if(result.Code.equals("STATUS_UPDATE")){

                /* 목록에서 제거하지 않고 삭제 상태로만 표시 */
                SocialViewActivity.replyAdapter.getItem(position).state = "D";
                SocialViewActivity.replyAdapter.notifyDataSetChanged();
            }

            // Any successful result shows this message, including codes other than the two handled
            // above.
            msg = adapter.context.getString(R.string.famy_string_0294);
        }
        else{
            msg = adapter.context.getString(R.string.Common_Error_1);
        }

        /* 결과 메시지 표시 */
        new AlertDialog.Builder(adapter.context)
                .setTitle(adapter.context.getString(R.string.Common_Alert))
                .setMessage(msg)
                .setPositiveButton(adapter.context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }


    @Override
    protected String[] doInBackground(Void... params) {

        // The reply is read by position on the background thread; the list must not shift before
        // this runs.
        result = ServerApi.removeSocialReply(adapter.context, adapter.items.get(position).postSn, adapter.items.get(position).replySn);
        return null;
    }
}
