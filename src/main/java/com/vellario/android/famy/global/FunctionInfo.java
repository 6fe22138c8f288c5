package com.vellario.android.famy.global;

/**
 * One function item of the family function list.
 */
public class FunctionInfo {
	public String category;
	public String groupType;
	public int groupSn;
	public int functionSn;
	public int itemType;
	public String title;
	public String description;
}
