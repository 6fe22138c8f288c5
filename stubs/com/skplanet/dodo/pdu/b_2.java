// Stand-in for the ONE store IAP plugin's response (obfuscated class name kept).
package com.skplanet.dodo.pdu;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product = new ArrayList<Product>();
	}

	public static class Product {
		public String id;
		public String name;
		public double price;
	}

	public Result result = new Result();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("code=" + result.code + ", message=" + result.message + ", txid=" + result.txid
				+ ", receipt=" + result.receipt);
		for (Product p : result.product) {
			sb.append(", product=" + p.id + "/" + p.name + "/" + p.price);
		}
		return sb.toString();
	}
}
