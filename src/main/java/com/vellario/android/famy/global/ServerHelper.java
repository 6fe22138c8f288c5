/*
 * Plain mutable holder of counts and version numbers; every field starts at zero until a caller
 * assigns it.
 */
package com.vellario.android.famy.global;

/**
 * News counters from get_news_info.
 */
public class ServerHelper {
	public int NoticeCount;
	public int HelpCount;
	public int EventCount;
	public int SocialCount;
	public int LoginPopupCount;
	public int LastVersion;
	public int MinimalVersion;
}
