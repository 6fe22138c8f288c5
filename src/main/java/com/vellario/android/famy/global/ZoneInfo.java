/*
 * Plain record of a zone: name, code, radius, coordinates, address and descriptive strings, all
 * starting unset.
 */
package com.vellario.android.famy.global;

class ZoneInfo {

    int id;
    String name;
    String code;
    float radius;
    double latitude;
    double longitude;
    String address;
    String type;
    String memo;
    String regDate;
    String provider;
    float accuracy;
    String floorInfo;
    String poiName;
}
