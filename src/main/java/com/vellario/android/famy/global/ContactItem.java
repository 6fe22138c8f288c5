/*
 * Mutable holder of one contact row for inviting: the phone contact's ids, name and number, the
 * member fields (usn, isMember, imgName), display path and title, and the row's checked and phone
 * flags. The constructor sets every field.
 */
package com.vellario.android.famy.global;

/**
 * A phone contact offered for invitation.
 */
public class ContactItem {
	public int contactId;
	public int photoId;
	public String name;
	public String number;
	public int usn;
	public boolean isMember;
	public String imgName;
	public String path;
	public String title;
	public boolean isChecked;
	public boolean isPhone;

	public ContactItem(int contactId, int photoId, String name, String number, int usn, boolean isMember, String imgName,
			String path, String title, boolean isChecked, boolean isPhone) {
		this.contactId = contactId; this.photoId = photoId; this.name = name; this.number = number; this.usn = usn;
		this.isMember = isMember; this.imgName = imgName; this.path = path; this.title = title; this.isChecked = isChecked;
		this.isPhone = isPhone;
	}
}
