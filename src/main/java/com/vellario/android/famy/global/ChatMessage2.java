package com.vellario.android.famy.global;

class ChatMessage2 {

	int productType;
	String productName;
	String productCode;
	String productGroup;
	String productNote;
	String productImage;
	int productPrice;
	String productDate;
	int productCount;
	int productLimit;
	int productOrder;
	String productTag;
	String productDesc;
	String productLink;
	String productExtra;
	String productStatus;
	long productTime;
	boolean productEnabled;
	float productRatio;
	double productWeight;
	double productScore;
	String productSku;
	long productExpiry;
	String productCategory;

	/**
	 * Copies every argument as given, except desc, link and extra.
	 */
	ChatMessage2(int _productType, String _productName, String _productCode, String _productGroup,
				 String _productNote, String _productImage, int _productPrice, String _productDate,
				 int _productCount, int _productLimit, int _productOrder, String _productTag,
				 String _productDesc, String _productLink, String _productExtra, String _productStatus,
				 long _productTime, boolean _productEnabled, float _productRatio, double _productWeight,
				 double _productScore, String _productSku, long _productExpiry, String _productCategory) {

		productType = _productType;
		productName = _productName;
		productCode = _productCode;
		productGroup = _productGroup;
		productNote = _productNote;
		productImage = _productImage;
		productPrice = _productPrice;
		productDate = _productDate;
		productCount = _productCount;
		productLimit = _productLimit;
		productOrder = _productOrder;
		productTag = _productTag;

		// Only the literal text "null" becomes an empty string. A real null stays null, and other
		// fields keep "null" text unchanged.
		if ("null".equals(_productDesc))
			productDesc = "";
		else
			productDesc = _productDesc;

		if ("null".equals(_productLink))
			productLink = "";
		else
			productLink = _productLink;

		if ("null".equals(_productExtra))
			productExtra = "";
		else
			productExtra = _productExtra;

		productStatus = _productStatus;
		productTime = _productTime;
		productEnabled = _productEnabled;
		productRatio = _productRatio;
		productWeight = _productWeight;
		productScore = _productScore;
		productSku = _productSku;
		productExpiry = _productExpiry;
		productCategory = _productCategory;
	}
}
