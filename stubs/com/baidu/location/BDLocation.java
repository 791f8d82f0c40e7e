/*
 * Stand-in for the Baidu location SDK (v6-era API, not served): one location answer, filled in by the
 * stand-in LocationClient from Android's own location and geocoder services.
 * locType: TypeGpsLocation (a GPS fix), TypeNetWorkLocation (a network fix), TypeNone (no fix).
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    String time;
    int locType = TypeNone;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;
    float direction;
    String addrStr;
    int operators;
    String province;
    String city;

    // "yyyy-MM-dd HH:mm:ss"
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // accuracy in metres
    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    // 运营商；stand-in has none (0)
    public int getOperators() {
        return operators;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
