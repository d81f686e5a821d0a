// Not part of the Baidu SDK: the place data behind the geocoder and POI search stand-ins (which
// stand in for Baidu's search servers). It reads the classpath resource
// /com/baidu/mapapi/search/core/places.csv (name,address,city,phone,lat,lng; bd09ll) once and
// answers the three searches: geocode by city and address text, places nearest a point, and
// nearby places by keyword and radius, nearest first. Its CSV reading and distance also serve the
// trace stand-in's courier file (com.baidu.trace.api.entity.CourierFile).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceFile {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String phone;
        public final double lat;
        public final double lng;

        Place(String name, String address, String city, String phone, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.phone = phone;
            this.lat = lat;
            this.lng = lng;
        }

        public LatLng location() {
            return new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.phoneNum = phone;
            info.location = location();
            return info;
        }
    }

    private static List<Place> places;

    private PlaceFile() {
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            for (String[] f : readCsv("/com/baidu/mapapi/search/core/places.csv")) {
                list.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            }
            places = list;
        }
        return places;
    }

    /** The rows of a UTF-8 CSV classpath resource after its header line, blank lines left out, fields trimmed. */
    public static List<String[]> readCsv(String resource) {
        InputStream in = PlaceFile.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("data file " + resource + " not on the class path");
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split(",", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                rows.add(f);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the data file " + resource, e);
        }
        return rows;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String cityKey(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static boolean isSubsequence(String small, String big) {
        int j = 0;
        for (int i = 0; i < big.length() && j < small.length(); i++) {
            if (big.charAt(i) == small.charAt(j)) {
                j++;
            }
        }
        return j == small.length();
    }

    /**
     * The place in the city (any city when none is given) whose name or address matches the text:
     * equal first, then one containing the other (the text with its city prefix removed), then all
     * characters of the text in order ("上海市政府" finds "上海市人民政府"). Null when none.
     */
    public static Place geocode(String city, String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String key = cityKey(city);
        String q = text.trim();
        List<Place> candidates = new ArrayList<>();
        for (Place p : places()) {
            if (key.isEmpty() || cityKey(p.city).equals(key)) {
                candidates.add(p);
            }
        }
        String bare = q;
        if (!key.isEmpty()) {
            if (bare.startsWith(key + "市")) {
                bare = bare.substring(key.length() + 1);
            } else if (bare.startsWith(key)) {
                bare = bare.substring(key.length());
            }
        }
        for (Place p : candidates) {
            if (p.name.equals(q) || p.address.equals(q) || (p.city + p.address).equals(q)
                    || p.name.equals(bare) || p.address.equals(bare)) {
                return p;
            }
        }
        if (!bare.isEmpty()) {
            for (Place p : candidates) {
                if (p.name.contains(bare) || p.address.contains(bare) || bare.contains(p.name) || bare.contains(p.address)) {
                    return p;
                }
            }
        }
        for (Place p : candidates) {
            if (isSubsequence(q, p.city + p.name) || isSubsequence(q, p.city + p.address)) {
                return p;
            }
        }
        return null;
    }

    /** Places within radius metres of the point whose name or address contains the keyword (every place for a null keyword), nearest first. */
    public static List<Place> nearby(final double lat, final double lng, double radius, String keyword) {
        String k = keyword == null ? null : keyword.trim().toLowerCase();
        List<Place> found = new ArrayList<>();
        for (Place p : places()) {
            if (distance(lat, lng, p.lat, p.lng) > radius) {
                continue;
            }
            if (k != null && !p.name.toLowerCase().contains(k) && !p.address.toLowerCase().contains(k)) {
                continue;
            }
            found.add(p);
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return found;
    }
}
