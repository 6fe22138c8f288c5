/*
 * Runs one purchase flow for an in-app store. onCreate reads the item from intent extras into
 * billingParams and shows a confirm popup. The buy button fetches a server token and requests
 * payment with it, and the inherited base class later calls back into the on* methods.
 * onPaymentCompleted checks the signature, registers the receipt with the app server, reports the
 * sale to analytics and shows a result dialog that finishes the activity. billingParams and
 * serverCode are the state shared between the click handler and the callbacks.
 */
package com.vellario.android.famy.global;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingNaverActivity extends com.nhn.android.appstore.iap.d.a_2{

	/**
	 * Token code returned by the server for this purchase; it is set only after getServerToken
	 * succeeds and is passed to requestPayment.
	 */
	String serverCode;
	/**
	 * Filled once in onCreate and read again in onPaymentCompleted for the server call, the
	 * analytics hits and the success message.
	 */
	BillingParams billingParams;
	
	private void logEvent(String msg, com.nhn.android.appstore.iap.e.a_2 response) {
	}
	
	/**
	 * Returns true only when the extra value parses as JSON with a non-empty "signature" field and
	 * the verify call on the result text, that signature and the license key returns true; every
	 * other path logs and returns false.
	 */
	private boolean isSignatureValid(com.nhn.android.appstore.iap.e.a_2 response) {

		boolean isValid = false;
		
		String base64LicenseKey = "YOUR_BASE64_LICENSE_PUBLIC_KEY";

		// The whole result string is the signed payload, so it is passed to verify exactly as
		// received.
		String signedData = response.getResult();
		
		String signature = "";
		try {
			JSONObject json = new JSONObject(response.getExtraValue());
			signature = json.getString("signature");
		} catch (JSONException e) {
			Log.e("NIAP_SAMPLE", "error has occred while parsing json!");
			return isValid;
		}
		
		if (TextUtils.isEmpty(signature)) {
			Log.e("NIAP_SAMPLE", "empty signature data");
			return isValid;
		}
		
		boolean result = com.nhn.android.appstore.iap.g.b.verify(base64LicenseKey, signedData, signature);

		if (result == true) {
			isValid = true;
		}
		
		return isValid;
	}

	/**
	 * Logs the request type, error code and message, and shows a toast only for a non-null
	 * response; a null one logs three empty strings. For example, a result of {"code":"X"} first
	 * sets errCode to X, then the missing message throws, so errCode becomes ERS999 and errMsg
	 * keeps the default text.
	 */
	private void showError(com.nhn.android.appstore.iap.e.a_2 response) {

		String reqType = "";
		String errCode = "";
		String errMsg = "";
		
		if(response != null) {
		
			reqType = response.getRequestType().getDesc();
			errMsg = "unknown error has occured";
			try {
				JSONObject json = new JSONObject(response.getResult());
				errCode = json.getString("code");
				errMsg = json.getString("message");
			} catch (Exception ex) {
				errCode = "ERS999";
			}
			
			AppUtil.setToastMessage(this, errMsg);
		}
		Log.i("NIAP_SAMPLE", "Request Type : " + reqType + ",\nError Code : " + errCode + ",\nError Description " + errMsg);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_buy_heart);
		
		String appCode = "YOUR_NAVER_IAP_APP_CODE";
	    String deviceId = "YOUR_NAVER_IAP_KEY";

		// Initialisation through the inherited method happens before any view listener exists that
		// could call requestPayment.
		initialize(appCode, deviceId);

		Intent intent = getIntent();
		billingParams = new BillingParams();
		billingParams.billingId = intent.getStringExtra("BILLING_ID");
		// Missing AMOUNT or DISPLAY_PRICE extras become 0, and missing BILLING_ID or PRICE become
		// null. The int displayPrice is what payment and analytics use, while the string price is
		// what the message and server call show.
		billingParams.amount = intent.getIntExtra("AMOUNT", 0);
		billingParams.price = intent.getStringExtra("PRICE");
		billingParams.displayPrice = intent.getIntExtra("DISPLAY_PRICE", 0);

		final TextView messageView = (TextView)findViewById(R.id.message);

		messageView.setText(
				getString(
						R.string.item_shop_70, 
						billingParams.amount,
						billingParams.price
				)
		);

		final TextView cancelButton = (TextView)findViewById(R.id.menu_cancel);
		cancelButton.setClickable(true);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final TextView buyButton = (TextView)findViewById(R.id.menu_buy);
		buyButton.setClickable(true);
		buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Hiding both buttons keeps a second tap from starting another token request while
				// this one runs.
				ProgressBar progress = (ProgressBar)findViewById(R.id.icon_progress);
				
				cancelButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				messageView.setText(getString(R.string.Common_Wait));
				progress.setVisibility(View.VISIBLE);

				final String packageName = "IAB_HEART_CHARGE";
				
				// This server call runs inside the click handler, and its result decides whether
				// payment is requested at all.
				ApiResult result = ServerApi.getServerToken(BillingNaverActivity.this, packageName, "");
				
				if(result.IsOk == false) {
					new AlertDialog.Builder(BillingNaverActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.item_shop_71))
							.setPositiveButton(getString(R.string.Common_OK), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}
					).show();
					return;
				}
				
				serverCode = result.Code;
				
				/*************************************************************************************************************
				 <!-- 네이버 인앱결제 상품 요청 -->
				 ***************************************************************************************************************/			
				requestPayment(billingParams.billingId, billingParams.displayPrice, serverCode);
			}
		});
	}

	@Override
	public void onReceivedProductInfos(com.nhn.android.appstore.iap.e.a_2 response) {
		// 상품 정보 수신 후 전송
		logEvent("call onReceivedProductInfos", response);
	}

	@Override
	public void onReceivedReceipt(com.nhn.android.appstore.iap.e.a_2 response) {
		// 구매이력 수신 후 전송
		logEvent("call onReceivedReceipt", response);
		isSignatureValid(response);
	}

	@Override
	public void onReceivedLicenses(com.nhn.android.appstore.iap.e.a_2 response) {
		logEvent("call onReceivedLicenses", response);
		isSignatureValid(response);
	}

	@Override
	public void onReceivedPaymentSeq(com.nhn.android.appstore.iap.e.a_2 response) {
		logEvent("call onReceivedPaymentSeq", response);
	}

	@Override
	public void onPaymentCompleted(com.nhn.android.appstore.iap.e.a_2 response) {
		// 상품 구매 완료 후 전송
		logEvent("call onPaymentCompleted", response);

		// A failed signature check finishes the activity without a message and without contacting
		// the app server.
		if(isSignatureValid(response) == false) {
			finish();
			return;
		}
		
		String data = response.getResult();

		try {
			
			// A missing productCode, paymentSeq or extra key throws JSONException, which skips the
			// server call and shows the failure dialog from the catch block.
			JSONObject jsonData = new JSONObject(data);
			
			JSONObject receipt = jsonData.getJSONObject("receipt");
			
			String productCode = receipt.getString("productCode");
			String paymentSeq = receipt.getString("paymentSeq");
			String extra = receipt.getString("extra");
			
			// 사용자 번호가 없으면 세션을 갱신한다.
			if(UserSession.getUsn(this) <= 0) {
				UserSession.RefreshSession(this, "UPDATE");
			}
			// paymentSeq and extra come from the verified receipt, while billingId, amount and
			// price come from the launching intent.
			ApiResult svrResult = ServerApi.setBuyHeartAddItem(this, billingParams.billingId, productCode, paymentSeq, extra, "", billingParams.amount, billingParams.price, "NAVER_PURCHASE", "0");
			
			// Analytics and the Facebook purchase event are sent only after the server accepts the
			// item, so a rejected purchase is never counted.
			if(svrResult.IsOk) {
				
				//아이템 구매 Event
		        Tracker buyTracker = ((FamyApplication)getApplication()).getTracker(FamyApplication.TrackerName.APP_TRACKER);
		        buyTracker.setScreenName("Naver IAP");

		        // Build and send an Item.
		        com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
		                .setId(productCode)
		                .setName(billingParams.billingId)
		                .setCategory("HEART")
		                .setBrand("NAVER")
		                .setPrice(billingParams.displayPrice)
		                .setQuantity(1);

		        // The payment sequence is reused as the analytics transaction id, so the hit
		        // carries the same id the server received.
		        com.google.android.gms.analytics.ecommerce.ProductAction action = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase")
		                .setTransactionId(paymentSeq)
		                .setTransactionAffiliation("Naver Store - IAP");

		        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
		                .addProduct(product)
		                .setProductAction(action);

		        buyTracker.send(builder.build());

		        //페이스북 INApp Event 
				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				// The int displayPrice is turned into text and back into a double, for example
				// 1100 to "1100" to 1100.0, and logged in Korean won.
				logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(billingParams.displayPrice+"")), Currency.getInstance("KRW"));

				/*******************************************************************************************************************
				 <!-- 구매 완료후 메시지 출력 -->
				 *******************************************************************************************************************/
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.item_shop_72, billingParams.amount))
						.setPositiveButton(getString(R.string.Common_OK),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								/******************************************************************************************************
								 <!-- 구매 완료 액션 전달 -->
								 ******************************************************************************************************/
								PushMessage action = new PushMessage();
								// The broadcast with type 40002 is sent only when the user
								// confirms the success dialog, and the activity closes right
								// after.
								action.messageType = 40002;
								AppUtil.sendBroadcastMessage(BillingNaverActivity.this, action);
								
								finish();
							}
						}).show();
			} else {
				/******************************************************************************************************************
				 <!-- 구매 실패 메시지 출력 -->
				 ******************************************************************************************************************/
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.item_shop_71))
						.setPositiveButton(getString(R.string.Common_OK),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
			
		} catch (JSONException e) {
			// A parse failure is shown to the user the same way as a server rejection.
			e.printStackTrace();
			/******************************************************************************************************************
			 <!-- 구매 실패 메시지 출력 -->
			 ******************************************************************************************************************/
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.item_shop_71))
					.setPositiveButton(getString(R.string.Common_OK),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * Cancelling only logs; nothing here finishes the activity.
	 */
	@Override
	public void onPaymentCanceled(com.nhn.android.appstore.iap.e.a_2 response) {
		// 결제창에서 결제 취소 시 전송
		logEvent("call onPaymentCanceled", response);
	}

	/**
	 * Errors are reported through showError, but this callback does not finish the activity.
	 */
	@Override
	public void onError(com.nhn.android.appstore.iap.e.a_2 response) {
		// 에러 발생시 전송
		showError(response);
	}
}
