// Stand-in for Facebook SDK 3.x's AppEventsLogger: app events go to the log only.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private final String packageName;

	private AppEventsLogger(Context context) {
		packageName = context.getPackageName();
	}

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i("AppEventsLogger", "purchase " + packageName + " " + purchaseAmount + " " + currency.getCurrencyCode());
	}
}
