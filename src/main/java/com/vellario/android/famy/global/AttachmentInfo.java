/*
 * Holds a message's thumbnail and original files; both start as null.
 */
package com.vellario.android.famy.global;

/**
 * Files attached to a message.
 */
public class AttachmentInfo {
	public java.io.File thumbFile;
	public java.io.File originFile;
}
