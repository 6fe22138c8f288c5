// Stand-in for the Naver IAP SDK's exception (obfuscated class name kept).
package com.nhn.a.a.a.b;

import com.nhn.a.a.e;

public class b extends a_2 {

	public b(e code, String message) {
		super(code, message);
	}
}
