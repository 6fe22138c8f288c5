/*
 * Supplies fixed settings to the Kakao SDK through its adapter: the application context comes from
 * FamyApplication, and the session config offers all Kakao login types with individual approval
 * and saved form data, without the webview timer or secure mode.
 */
package com.vellario.android.famy.global;

import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

/**
 * The type Kakao config adapter.
 */
public class KakaoConfigAdapter extends KakaoAdapter {

	@Override
	public IApplicationConfig getApplicationConfig() {
		// A new config object is built on each call, and the context is read from FamyApplication
		// only when it is asked for.
		return new IApplicationConfig() {

			@Override
			public Context getApplicationContext() {
				return FamyApplication.getFamyApplicationContext();
			}
		};
	}

	@Override
	public ISessionConfig getSessionConfig() {
		return new ISessionConfig() {

			@Override
			public AuthType[] getAuthTypes() {
				return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
			} // end getAuthTypes

			@Override
			public boolean isUsingWebviewTimer() {
				return false;
			} // end isUsingWebviewTimer

			@Override
			public boolean isSecureMode() {
				return false;
			} // end isSecureMode

			@Override
			public ApprovalType getApprovalType() {
				return ApprovalType.INDIVIDUAL;
			} // end getApprovalType

			@Override
			public boolean isSaveFormData() {
				return true;
			} // end isSaveFormData

		};
	}


}
