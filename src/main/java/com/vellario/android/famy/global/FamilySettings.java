package com.vellario.android.famy.global;

/**
 * Limits that follow from the owned items.
 */
public class FamilySettings {
	public int maxGroupCount;
	public int maxMemberCount;
	public int protectDeviceLostCount;
}
