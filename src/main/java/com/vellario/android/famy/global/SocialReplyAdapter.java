/*
 * Renders a post's replies and wires their actions. Each row is drawn as a deleted placeholder, a
 * top-level reply or an indented child reply, with the author's name and picture and a delete
 * button only on the current user's own replies. The reply button sets the row's replyMode to
 * WRITE and refreshes SocialViewActivity.replyAdapter so the inline input box appears; send and
 * delete start SendReplyTask and DeleteReplyTask, which update these rows and the static state of
 * the social screens after the server call.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SocialReplyAdapter extends ArrayAdapter<SocialReply> {

    Context context;
    Activity activity;
    int layoutResId;
    ArrayList<SocialReply> items;

    public SocialReplyAdapter(Activity act, Context ctx, int layoutResourceId, ArrayList<SocialReply> data) {
        super(ctx, layoutResourceId, data);

        this.activity = act;
        this.context = ctx;
        this.items = data;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View replyView = convertView;

        // Rows are recycled, so both branches below set every visibility they depend on instead of
        // trusting the inflated defaults.
        if(replyView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            replyView = inflater.inflate(layoutResId, null);
        }

        LinearLayout linear_list = replyView.findViewById(R.id.layout_reply);
        LinearLayout linear_space = replyView.findViewById(R.id.layout_space);
        LinearLayout linear_line_space = replyView.findViewById(R.id.layout_line_space);

        ImageView img_member = replyView.findViewById(R.id.image_member);

        TextView txt_name = replyView.findViewById(R.id.text_name);
        TextView txt_reg_date = replyView.findViewById(R.id.text_reg_date);
        TextView txt_msg = replyView.findViewById(R.id.text_message);
        TextView btn_reply = replyView.findViewById(R.id.text_reply);
        TextView btn_delete = replyView.findViewById(R.id.text_delete);
        TextView btn_send = replyView.findViewById(R.id.text_send);

        final EditText edit_msg = replyView.findViewById(R.id.edit_message);


        /* 댓글 삭제인 경우 내용 및 버튼 설정 */
        if(items.get(position).state.equals("D")){

            // A deleted reply hides spacers, input box, name, date and both buttons, leaving only
            // the placeholder text and default picture.
            linear_space.setVisibility(View.GONE);
            linear_line_space.setVisibility(View.GONE);
            linear_list.setVisibility(View.GONE);
            txt_name.setVisibility(View.GONE);
            txt_reg_date.setVisibility(View.GONE);
            btn_reply.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);

            txt_msg.setText(context.getString(R.string.famy_string_0295));
            // The default member picture is decoded and scaled to 150x150 each time such a row is
            // drawn.
            img_member.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), AppUtil.getMemberImageResId(0, "NORMAL")), 150, 150, true));
        }
        else{

            txt_name.setVisibility(View.VISIBLE);
            txt_reg_date.setVisibility(View.VISIBLE);
            txt_reg_date.setText(AppUtil.setDateToDisp(context, items.get(position).regTime, 19));
            txt_msg.setText(items.get(position).message);

            /* 부모글인 경우에만 답글쓰기 버튼 표시 */
            if(items.get(position).replySn == items.get(position).parentSn) {

                // Top-level replies get no indent spacers and show the reply button.
                linear_space.setVisibility(View.GONE);
                linear_line_space.setVisibility(View.GONE);
                linear_list.setVisibility(View.GONE);
                btn_reply.setVisibility(View.VISIBLE);

                // The input box opens only while replyMode is WRITE, which the reply button sets
                // and SendReplyTask clears after a successful send.
                if(items.get(position).replyMode.equals("WRITE")){
                    linear_list.setVisibility(View.VISIBLE);
                }
                else
                    linear_list.setVisibility(View.GONE);
            }
            else{

                // Child replies get the indent spacers and no reply button, so replies nest only
                // one level deep.
                linear_space.setVisibility(View.VISIBLE);
                linear_line_space.setVisibility(View.VISIBLE);
                linear_list.setVisibility(View.GONE);
                btn_reply.setVisibility(View.GONE);
            }


            /* 운영자일 경우 이름과 아이콘 설정 */
            if(items.get(position).role.equals("ADMIN")){
                txt_name.setText(context.getString(R.string.app_name));
                img_member.setImageResource(R.drawable.famy_icon);
            }
            else{
                // An empty image name falls back to the default picture; otherwise the picture
                // comes from the image server.
                if(items.get(position).imgName.equals("")) {
                    txt_name.setText(items.get(position).name);
                    img_member.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), AppUtil.getMemberImageResId(0, "NORMAL")), 150, 150, true));
                }
                else{
                    txt_name.setText(items.get(position).name);
                    // E.g. path "member" and name "a.jpg" give imageServerUrl + "/member/a.jpg".
                    String url = ServerConfig.imageServerUrl + "/" + items.get(position).imgPath + "/" + items.get(position).imgName;

                    ImageLoader.INSTANCE.setImageBitmap(url, img_member);
                }
            }

            /* 자신의 답글의 경우에만 삭제 버튼 추가 */
            if(items.get(position).usn == UserSession.getUsn(context))
                btn_delete.setVisibility(View.VISIBLE);
            else
                btn_delete.setVisibility(View.GONE);
        }


        // Listeners are set on every draw, even for hidden buttons, so the captured position
        // always matches the row now shown.
        btn_delete.setClickable(true);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion runs only after the user confirms; DeleteReplyTask closes the progress
                // dialog shown next.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.famy_string_0293))
                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                /* 처리중 다이얼로그 */
                                ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));

                                new DeleteReplyTask(SocialReplyAdapter.this, position, progressDialog).execute();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });


        btn_reply.setClickable(true);
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only this row's replyMode changes; other rows keep theirs, so several input
                // boxes can be open at once.
                if(SocialViewActivity.replyAdapter != null) {

                    SocialViewActivity.replyAdapter.getItem(position).replyMode = "WRITE";
                    SocialViewActivity.replyAdapter.notifyDataSetChanged();
                }
            }
        });

        btn_send.setClickable(true);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* 입력창의 텍스트를 읽는다 */
                String msg = edit_msg.getText().toString().replace("\'", "\u2032");

                // The field is cleared and made unclickable before the empty check; an empty text
                // makes it clickable again at once, else SendReplyTask does in onPostExecute.
                edit_msg.setClickable(false);
                // The box is emptied before the check, so an empty send just shows the alert with
                // nothing left to restore.
                edit_msg.setText("");

                // Each apostrophe has already been swapped for a prime (U+2032); whitespace-only
                // text passes this check and is sent.
                if(msg.equals("")){

                    edit_msg.setClickable(true);
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.Common_Alert))
                            .setMessage(context.getString(R.string.famy_string_0290))
                            .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();

                }
                else{

                    /* 처리중 다이얼로그 */
                    ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));

                    // The field is passed along so SendReplyTask can make it clickable again and
                    // hide the keyboard.
                    new SendReplyTask(SocialReplyAdapter.this, edit_msg, position, msg, progressDialog).execute();
                }
            }
        });

        return replyView;
    }
}
