// Not part of the Baidu Trace SDK: the data and searches behind the LBSTraceClient stand-in (which
// stands in for Baidu's trace server). It reads the classpath resource
// /com/baidu/trace/couriers.csv (entity_name,lat,lng,seconds_before_start,service_id; bd09ll)
// once. Each courier's latest point was reported seconds_before_start seconds before the time
// the asking client was created.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CourierFile {
    /** Status of a successful request. */
    private static final int OK = 0;
    /** Status when a list request names no known entity of the service. */
    private static final int NOT_FOUND = 3003;

    private static final class Courier {
        final String name;
        final double lat;
        final double lng;
        final long secondsBefore;
        final long serviceId;

        Courier(String name, double lat, double lng, long secondsBefore, long serviceId) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.secondsBefore = secondsBefore;
            this.serviceId = serviceId;
        }
    }

    private static List<Courier> couriers;

    private CourierFile() {
    }

    private static synchronized List<Courier> couriers() {
        if (couriers == null) {
            List<Courier> list = new ArrayList<>();
            InputStream in = CourierFile.class.getResourceAsStream("/com/baidu/trace/couriers.csv");
            if (in == null) {
                throw new IllegalStateException("courier file /com/baidu/trace/couriers.csv not on the class path");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line = reader.readLine(); // header
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    String[] f = line.split(",", -1);
                    list.add(new Courier(f[0].trim(), Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim()),
                            Long.parseLong(f[3].trim()), Long.parseLong(f[4].trim())));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the courier file", e);
            }
            couriers = list;
        }
        return couriers;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The service's couriers that pass the filter (active time, names), as entities; one page. */
    private static List<EntityInfo> select(long serviceId, FilterCondition filter, LatLng center, double radius,
                                           int pageIndex, int pageSize, long startSeconds) {
        List<EntityInfo> found = new ArrayList<>();
        for (Courier c : couriers()) {
            long locTime = startSeconds - c.secondsBefore;
            if (c.serviceId != serviceId) {
                continue;
            }
            if (filter != null && locTime < filter.activeTime) {
                continue;
            }
            if (filter != null && filter.entityNames != null && !filter.entityNames.isEmpty()
                    && !filter.entityNames.contains(c.name)) {
                continue;
            }
            if (center != null && distance(center.getLatitude(), center.getLongitude(), c.lat, c.lng) > radius) {
                continue;
            }
            found.add(new EntityInfo(c.name, new LatestLocation(new LatLng(c.lat, c.lng), locTime)));
        }
        int index = pageIndex < 1 ? 1 : pageIndex;
        int size = pageSize < 1 ? found.size() : pageSize;
        List<EntityInfo> page = new ArrayList<>();
        for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    public static AroundSearchResponse aroundSearch(AroundSearchRequest request, long startSeconds) {
        List<EntityInfo> page = select(request.serviceId, request.filterCondition,
                request.center, request.radius, request.pageIndex, request.pageSize, startSeconds);
        return new AroundSearchResponse(OK, page);
    }

    public static EntityListResponse entityList(EntityListRequest request, long startSeconds) {
        List<EntityInfo> page = select(request.serviceId, request.filterCondition,
                null, 0, request.pageIndex, request.pageSize, startSeconds);
        return new EntityListResponse(page.isEmpty() ? NOT_FOUND : OK, page);
    }
}
