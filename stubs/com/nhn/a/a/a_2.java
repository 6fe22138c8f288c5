// Stand-in for the Naver IAP SDK's CPA event listener (obfuscated class name kept).
package com.nhn.a.a;

public interface a_2 {
	void onError(String errorResult);
}
