// Stand-in for the Baidu Location SDK's BDLocation: one position fix (bd09ll latitude and
// longitude, city name), as LocationClient reports it. The setting it comes from is exact, so
// its accuracy radius is 0 m.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 0f;
    }

    public String getCity() {
        return city;
    }
}
