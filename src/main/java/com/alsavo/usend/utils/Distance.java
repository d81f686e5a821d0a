/*
 * Computes the straight-line distance between two points with the haversine formula on a sphere of
 * the mean Earth radius, then formats it as whole metres below one kilometre and as kilometres to
 * one decimal otherwise.
 */
package com.alsavo.usend.utils;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;

/**
 * 两点间的直线距离，文字如 "350m" 或 "1.2km"
 */
public class Distance {

    //地球平均半径（米）
    private static final double EARTH_RADIUS = 6371000;

    public static String getLatLngDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        // a is the haversine of the central angle; the atan2 form below turns it into that angle
        // without losing precision for very close points.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Below 1000 m, metres are rounded to a whole number, so 349.6 gives "350m".
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        // One decimal, rounded half up: 1249 m gives 1.249 and so "1.2km", while 1250 m gives
        // "1.3km".
        return new BigDecimal(meters / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "km";
    }
}
