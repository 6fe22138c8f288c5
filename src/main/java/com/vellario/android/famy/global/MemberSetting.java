/*
 * Plain record of one setting with public fields only; the two dates are held as long values and
 * the five values as strings.
 */
package com.vellario.android.famy.global;

/**
 * One member setting row (get_member_settings).
 */
public class MemberSetting {
	public int groupSn;
	public int groupUsn;
	public String settingType;
	public long validDate;
	public long regDate;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
	public String value5;
}
