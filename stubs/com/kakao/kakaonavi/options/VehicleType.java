// Stand-in for the Kakao Navi SDK's VehicleType.
package com.kakao.kakaonavi.options;

/**
 * Only FIRST here; the SDK's VehicleType has several vehicle classes.
 */
public enum VehicleType { FIRST }
