// Stand-in for the Kakao Navi SDK's RpOption (route preference).
package com.kakao.kakaonavi.options;

/**
 * Only SHORTEST here; the SDK offers several route preferences.
 */
public enum RpOption { SHORTEST }
