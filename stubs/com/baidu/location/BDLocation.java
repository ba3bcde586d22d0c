// Stand-in for the Baidu location SDK's position fix: latitude and longitude in degrees, the
// accuracy radius in metres and the city code, when known.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String cityCode;

    BDLocation(double latitude, double longitude, float radius, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCityCode() {
        return cityCode;
    }
}
