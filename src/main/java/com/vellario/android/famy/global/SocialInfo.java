package com.vellario.android.famy.global;

/**
 * One social post (get_social_info / get_social_list).
 */
public class SocialInfo {
	public int a;
	public double b;
	public double c;
	public int d;
	public String e;
	public String f;
	public String g;
	public String h;
	public String i;
	public int j;
	public String k;
	public String l;
	public String m;
	public String n;
	public String o;
	public String p;
	public String q;
	public String r;
	public String s;
	public String[] t;
	public boolean u;
	public int v;
	public int w;
	public long x;
}
