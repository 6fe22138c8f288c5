// Stand-in for the Kakao SDK's ApprovalType.
package com.kakao.auth;

public enum ApprovalType { INDIVIDUAL }
