/*
 * Verifies a phone number by SMS code and returns RESULT_OK with an "ACTION" extra of
 * "SMS_CERTIFICATION" once the code matches. Either send button normalizes the typed number, asks
 * for confirmation, then calls sendCertKey. sendCertKey either generates a six-digit code and
 * texts it from the device (LOCAL) or asks ServerApi to send it (SERVER), then reveals the code
 * entry. Completion can come from the user typing the code into cert_number or from mReceiver
 * finding the code in an incoming SMS. certKey, certMode and sendCount are shared instance state
 * that these paths read and update in that order.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

@SuppressLint("SimpleDateFormat")
public class SmsCertificationActivity extends Activity {
	
	/**
	 * Starts as LOCAL; sendCertKey switches it to SERVER once sendCount reaches 3, and nothing
	 * sets it back.
	 */
	String certMode = "LOCAL";
	/**
	 * The expected code, written only by sendCertKey; both the confirm button and mReceiver
	 * compare against it.
	 */
	String certKey = "";
	String certType = "";
	
	/**
	 * Static, so the value is shared by every instance and survives after the activity finishes;
	 * it holds the "+"-prefixed number used in SERVER mode.
	 */
	static String targetNumber;
	/**
	 * Static; the number exactly as typed, which LOCAL mode texts the code to.
	 */
	static String inputNumber;
	
	/**
	 * Counts send attempts, including failed local sends, and drives the switch to SERVER mode.
	 */
	int sendCount = 0;
	boolean isCertified;
	boolean hasPhoneNumber = false;
	
	ProgressDialog progressDialog;
	EditText phoneInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppUtil.setStrictMode();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_certification);
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When the line number is null or blank, targetNumber keeps whatever value the static
		// field already held.
		String sourceNumber = telephonyManager.getLine1Number();
		if(sourceNumber != null && !sourceNumber.trim().equals("")){
			targetNumber = sourceNumber;
			hasPhoneNumber = true;
		}else{
			hasPhoneNumber = false;
		}
		
		Intent intent = getIntent();
		
		certType = intent.getStringExtra("CERT_TYPE");
		String certDesc = intent.getStringExtra("CERT_DESC");
		
		((TextView)findViewById(R.id.text_cert_desc)).setText(certDesc);
		
		isCertified = false;
		
		phoneInput = (EditText)findViewById(R.id.phone_global) ;
		phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		phoneInput.setText(UserSession.getPhone(SmsCertificationActivity.this));
		
		//로컬방식을 사용할 경우 해당 메시지 수신 리시버에 추가
		//서버방식을 사용할 경우 불필요
		registerReceiver(mReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
				"android.permission.BROADCAST_SMS", null);
		
		final TextView btnVerify = (TextView)findViewById(R.id.btn_verify);
		btnVerify.setClickable(true);
		btnVerify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String inputPhone = phoneInput.getText().toString();
				if (inputPhone.equals("")){
					new AlertDialog.Builder(SmsCertificationActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.JoinActivity_16))
					.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					}).show();
				}else{
					inputNumber = inputPhone;
					// The substring calls are safe because empty input was rejected above. For
					// example, input "01012345678" with GlobalNumber "82" gives "+821012345678",
					// while "1012345678" gives the same result. If GlobalNumber is missing, the
					// result is "+" followed by the digits alone.
					if(inputPhone.substring(0, 1).equals("+")){
						targetNumber = inputPhone;
					}else{
						String globalNumber = "";
						if(UserSession.getMyInfo(SmsCertificationActivity.this) != null && UserSession.getMyInfo(SmsCertificationActivity.this).GlobalNumber != null){
							globalNumber = UserSession.getMyInfo(SmsCertificationActivity.this).GlobalNumber;
						}
						if(inputPhone.substring(0, 1).equals("0")){
							targetNumber = "+"+globalNumber + inputPhone.substring(1);
						}else{
							targetNumber = "+"+globalNumber + inputPhone;
						}
					}
					new AlertDialog.Builder(SmsCertificationActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.JoinActivity_18, inputNumber))
					.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Nothing is sent until the user presses OK, so cancelling leaves
							// sendCount and certKey untouched.
							sendCertKey(targetNumber, inputNumber);
						}
					}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).show();
				}
			}
		});
		
		// Uses the same normalization and confirmation flow as btn_verify; only this button stays
		// visible after a send, so it serves as the resend path.
		Button btnCertKey = (Button)findViewById(R.id.btn_cert_key);
		btnCertKey.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String inputPhone = phoneInput.getText().toString();
				if (inputPhone.equals("")){
					new AlertDialog.Builder(SmsCertificationActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.JoinActivity_16))
					.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					}).show();
				}else{
					inputNumber = inputPhone;
					if(inputPhone.substring(0, 1).equals("+")){
						targetNumber = inputPhone;
					}else{
						String globalNumber = "";
						if(UserSession.getMyInfo(SmsCertificationActivity.this) != null && UserSession.getMyInfo(SmsCertificationActivity.this).GlobalNumber != null){
							globalNumber = UserSession.getMyInfo(SmsCertificationActivity.this).GlobalNumber;
						}
						if(inputPhone.substring(0, 1).equals("0")){
							targetNumber = "+"+globalNumber + inputPhone.substring(1);
						}else{
							targetNumber = "+"+globalNumber + inputPhone;
						}
					}
					new AlertDialog.Builder(SmsCertificationActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.JoinActivity_18, inputNumber))
					.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							sendCertKey(targetNumber, inputNumber);
						}
					}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).show();
				}
			}
		});
		
		TextView btnConfirm = (TextView)findViewById(R.id.btn_confirm);
		// Hidden until sendCertKey succeeds, so a code cannot be confirmed before one exists.
		btnConfirm.setVisibility(View.GONE);
		btnConfirm.setClickable(true);
		btnConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String inputCode = ((EditText)findViewById(R.id.cert_number)).getText().toString();
				
				if(inputCode.equals("")){
					new AlertDialog.Builder(SmsCertificationActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.JoinActivity_19))
					.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							
						}
					}).show();
				}else{
					// An exact string match is required, so leading zeros or spaces in the typed
					// code matter.
					if(!certKey.equals(inputCode)){
						new AlertDialog.Builder(SmsCertificationActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.JoinActivity_20))
						.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								
							}
						}).show();
					}else{
						new AlertDialog.Builder(SmsCertificationActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0012))
						.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								setCompleatCertification(true);
							}
						}).show();
					}
				}
			}
		});
		
		TextView btnCancel = (TextView)findViewById(R.id.btn_cancel);
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 리시버를 이용해 인증키 수신
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				if (progressDialog != null)
					progressDialog.dismiss();

				Bundle bundle = intent.getExtras();
				
				if (bundle != null) {
					// Parts of a multipart SMS arrive as separate PDUs, so their bodies are joined
					// in order before searching, and parts with no body are skipped.
					Object[] messages = (Object[]) bundle.get("pdus");

					if (messages != null) {
						String messageBody = "";
						SmsMessage[] message = new SmsMessage[messages.length];
						for (int j = 0; j < messages.length; j++) {
							message[j] = SmsMessage.createFromPdu((byte[]) messages[j]);
							if( message[j].getMessageBody() == null){
								continue;
							} else {
								String temp = message[j].getMessageBody().toString();
								messageBody += temp;
							}
						}

						// The match must begin after the first character of the joined body, so a
						// message consisting of the bare code alone does not auto-complete.
						if (messageBody.indexOf(certKey) > 0) {
							new AlertDialog.Builder(SmsCertificationActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0012))
							.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									setCompleatCertification(true);
								}
							}).show();
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 인증키 전송
	 */
	public void sendCertKey(String targetNumber, String inputNumber){
		// Calls made while sendCount is 0, 1 or 2 use LOCAL mode; from the fourth call on, every
		// send goes through the server.
		if(sendCount >= 3){
			certMode = "SERVER";
		}
		
		if(certMode.equals("LOCAL")){
			String randomKey = "";
			SecureRandom random = new SecureRandom();
			// Builds the code by string concatenation, so it is always six characters and leading
			// zeros are kept, for example "038251".
			for(int i=0; i<6; i++){
				int digit = random.nextInt(10);
				randomKey += digit;
			}
			certKey = randomKey;
			
			SmsManager smsManager = SmsManager.getDefault();
			
			try{
				// The SMS goes to the number as typed, not to targetNumber, so when that is this
				// device's own number the message reaches mReceiver.
				smsManager.sendTextMessage(inputNumber, null, getString(R.string.JoinActivity_15, certKey), null, null);
			}catch(Exception ex){
				ServerApi.setReportServer(SmsCertificationActivity.this, UserSession.getUsn(SmsCertificationActivity.this),
					"JOIN_CERT_SMS_SEND", ex.getMessage());
				ex.printStackTrace();
				// The try still counts, so the server sends the code from the fourth try on.
				AppUtil.setToastMessage(SmsCertificationActivity.this, getString(R.string.item_shop_60));
				sendCount += 1;
				return;
			}
		}else{
			// A blocking call whose response Message becomes the expected code, so the server must
			// return the same code it sent to targetNumber.
			certKey = ServerApi.VerifyPhoneNumber(SmsCertificationActivity.this, targetNumber, getString(R.string.JoinActivity_15)).Message;
		}

		//인증입력창 활성화
		((LinearLayout)findViewById(R.id.layout_cert_number)).setVisibility(View.VISIBLE);
		
		TextView btnVerify = (TextView)findViewById(R.id.btn_verify);
		TextView btnConfirm = (TextView)findViewById(R.id.btn_confirm);
		
		btnVerify.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.VISIBLE);
		
		// Reached only after a send attempt that did not throw; a failed local send counts in the
		// catch block and returns before the entry field is shown.
		sendCount += 1;
	}
	
	/**
	 * Passing false does nothing: no result is set and the activity stays open.
	 */
	public void setCompleatCertification(boolean isCertification){
		if(isCertification){
			Intent returnIntent = new Intent();
			returnIntent.putExtra("ACTION", "SMS_CERTIFICATION");
			setResult(Activity.RESULT_OK, returnIntent);
	
			finish();
		}
	}

}
