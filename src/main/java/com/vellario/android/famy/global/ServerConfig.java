/*
 * Holds the server endpoints and settings in static fields that any class reads directly. The
 * static initializer calls setServer once when the class loads, so the four URL fields are set
 * before their first use. A later setServer call repoints all four together. It leaves the
 * announced addresses, provisionEnabled and SERVER_SETTINGS as they were.
 */
package com.vellario.android.famy.global;

/**
 * Server addresses and the server's settings. Every address follows one host setting, the system
 * property "famy.server" (default http://127.0.0.1:8090); setServer points them elsewhere.
 */
public class ServerConfig {

	public static String serverUrl;
	public static String locationServerUrl;
	public static String imageServerUrl;
	public static String baseUrl;
	// Addresses the server announces in its settings.
	public static String apiServerAddr;
	public static String homeUrl;
	public static String locationServerAddr;
	public static String attachServerAddr;
	/**
	 * Starts true, and setServer never changes it.
	 */
	public static boolean provisionEnabled = true;
	// Defaults until resetServerSettings reads the server's.
	public static ServerSettings SERVER_SETTINGS = new ServerSettings();

	static {
		setServer(System.getProperty("famy.server", "http://127.0.0.1:8090"));
	}

	/**
	 * Stores the host exactly as given, with no validation or trailing-slash handling, so a null
	 * host sets all four fields to null at once.
	 */
	public static void setServer(String host) {
		baseUrl = host;
		serverUrl = host;
		locationServerUrl = host;
		imageServerUrl = host;
	}

	// Store subscription products, tried in order until one is not owned yet.
	public static String[] gperSubscriptionSkus = {"gper_using_fee", "gper_using_fee1", "gper_using_fee2", "gper_using_fee3", "gper_using_fee4", "gper_using_fee5"};
	public static String[] retainSubscriptionSkus = {"gper_provision_fee1", "gper_provision_fee2", "gper_provision_fee3", "gper_provision_fee4", "gper_provision_fee5"};
}
