// Stand-in for the obfuscated hit builder of Google Analytics: a screen-view hit built by HitBuilders.ScreenViewBuilder.
package com.google.android.gms.analytics.f;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Map;

public class c {

	private final HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

	public c addProduct(Product product) {
		builder.addProduct(product);
		return this;
	}

	public c setProductAction(ProductAction action) {
		builder.setProductAction(action);
		return this;
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> build() {
		return builder.build();
	}
}
