// Stand-in for Facebook SDK 3.x's HttpMethod.
package com.facebook;

/**
 * There is no DELETE, unlike the SDK's HttpMethod.
 */
public enum HttpMethod { GET, POST }
