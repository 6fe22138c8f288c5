// Stand-in for the Naver IAP SDK's CPA configuration (obfuscated class name kept).
package com.nhn.android.appstore.iap.cpa;

public class a_2 {
}
