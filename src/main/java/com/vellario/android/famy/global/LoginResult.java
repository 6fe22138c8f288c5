/*
 * Plain holder of what a login gathers; MyInfo and every list start as empty objects, so readers
 * meet no null unless a caller replaces them.
 */
package com.vellario.android.famy.global;

import java.util.ArrayList;

/**
 * What LoginProcess learned: my info, groups, family, items and lost devices.
 */
public class LoginResult {
	public boolean IsSuccess;
	public MemberInfo MyInfo = new MemberInfo();
	public ArrayList<FamilyGroup> GroupList = new ArrayList<FamilyGroup>();
	public ArrayList<MemberInfo> FamilyList = new ArrayList<MemberInfo>();
	public ArrayList<InventoryItem> ItemHaveList = new ArrayList<InventoryItem>();
	public ArrayList<InventoryItem> ItemFunctionList = new ArrayList<InventoryItem>();
	public ArrayList<MemberInfo> LostDeviceList = new ArrayList<MemberInfo>();
}
