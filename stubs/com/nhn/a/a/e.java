// Stand-in for the Naver IAP SDK's error codes (obfuscated class name kept).
package com.nhn.a.a;

public enum e { INVALID_PARAMETERS, SDK_PROCESSING_ERROR }
