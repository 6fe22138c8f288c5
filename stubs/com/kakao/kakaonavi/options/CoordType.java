// Stand-in for the Kakao Navi SDK's CoordType.
package com.kakao.kakaonavi.options;

/**
 * Only WGS84 here; the SDK's CoordType also has KATEC.
 */
public enum CoordType { WGS84 }
