// Stand-in for the Kakao SDK's ISessionConfig.
package com.kakao.auth;

public interface ISessionConfig {
	AuthType[] getAuthTypes();
	boolean isUsingWebviewTimer();
	boolean isSecureMode();
	ApprovalType getApprovalType();
	boolean isSaveFormData();
}
