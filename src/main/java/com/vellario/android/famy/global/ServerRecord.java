package com.vellario.android.famy.global;

/**
 * Plain holder with no logic. Unset fields stay zero or null.
 */
class ServerRecord {
	int kind;
	int count;
	String label;
	long timestamp;
	int buyCount;
	
} // end class ServerRecord
