package com.vellario.android.famy.global;

import java.util.ArrayList;

/**
 * A family group with its members.
 */
public class FamilyGroup implements Cloneable {
	public int groupSn;
	public String groupName;
	public int mode;
	public String status;
	public int inviteUsn;
	public int masterUsn;
	public String masterPhone;
	public String masterName;
	public String masterImage;
	public int maxMemberCount;
	public String description;
	public int newMessage;
	public int buySn;
	public int buyCount;
	public ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
	public ArrayList<ServerRecord> serverRecords = new ArrayList<ServerRecord>();

	/** A copy of the group; its lists are still shared until the copy is given its own. */
	@Override
	public FamilyGroup clone() {
		try {
			return (FamilyGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
