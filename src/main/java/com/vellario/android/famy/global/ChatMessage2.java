/*
 * Value object for one chat message row: display styling, group and user numbers, sender name,
 * attachment, text, timestamps, and a reported position with accuracy, address and GPS time.
 */
package com.vellario.android.famy.global;

class ChatMessage2 {

	int messageType;
	String msgAlign;
	String msgDiv;
	String timeTextColor;
	String accuTextColor;
	String textColor;
	/**
	 * bgColor is an int while the other colors are kept as strings.
	 */
	int bgColor;
	String divDate;
	int groupSn;
	int ownerUsn;
	int targetUsn;
	String name;
	String imgName;
	String attachName;
	String path;
	String message;
	long regDate;
	boolean productEnabled;
	float accuracy;
	double latitude;
	double longitude;
	String address;
	long gpsTime;
	String status;

	/**
	 * Copies every argument as given, except imgName, attachName and path.
	 */
	ChatMessage2(int _messageType, String _msgAlign, String _msgDiv, String _timeTextColor,
				 String _accuTextColor, String _textColor, int _bgColor, String _divDate,
				 int _groupSn, int _ownerUsn, int _targetUsn, String _name,
				 String _imgName, String _attachName, String _path, String _message,
				 long _regDate, boolean _productEnabled, float _accuracy, double _latitude,
				 double _longitude, String _address, long _gpsTime, String _status) {

		messageType = _messageType;
		msgAlign = _msgAlign;
		msgDiv = _msgDiv;
		timeTextColor = _timeTextColor;
		accuTextColor = _accuTextColor;
		textColor = _textColor;
		bgColor = _bgColor;
		divDate = _divDate;
		groupSn = _groupSn;
		ownerUsn = _ownerUsn;
		targetUsn = _targetUsn;
		name = _name;

		// Only the literal text "null" becomes an empty string; a null reference stays null.
		// attachName and path follow the same rule.
		if ("null".equals(_imgName))
			imgName = "";
		else
			imgName = _imgName;

		if ("null".equals(_attachName))
			attachName = "";
		else
			attachName = _attachName;

		if ("null".equals(_path))
			path = "";
		else
			path = _path;

		message = _message;
		regDate = _regDate;
		productEnabled = _productEnabled;
		accuracy = _accuracy;
		latitude = _latitude;
		longitude = _longitude;
		address = _address;
		gpsTime = _gpsTime;
		status = _status;
	}
}
