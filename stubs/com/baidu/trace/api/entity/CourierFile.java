// Not part of the Baidu Trace SDK: the data and searches behind the LBSTraceClient stand-in (which
// stands in for Baidu's trace server). It reads the classpath resource
// /com/baidu/trace/couriers.csv (entity_name,lat,lng,seconds_before_start,service_id; bd09ll)
// once (with the place file's CSV reader and distance). Each courier's latest point was reported
// seconds_before_start seconds before the time the asking client was created.
package com.baidu.trace.api.entity;

import com.baidu.mapapi.search.core.PlaceFile;
import com.baidu.trace.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class CourierFile {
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
            for (String[] f : PlaceFile.readCsv("/com/baidu/trace/couriers.csv")) {
                list.add(new Courier(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                        Long.parseLong(f[3]), Long.parseLong(f[4])));
            }
            couriers = list;
        }
        return couriers;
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
            if (center != null && PlaceFile.distance(center.getLatitude(), center.getLongitude(), c.lat, c.lng) > radius) {
                continue;
            }
            found.add(new EntityInfo(new LatestLocation(new LatLng(c.lat, c.lng))));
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
        return new AroundSearchResponse(page);
    }

    public static EntityListResponse entityList(EntityListRequest request, long startSeconds) {
        List<EntityInfo> page = select(request.serviceId, request.filterCondition,
                null, 0, request.pageIndex, request.pageSize, startSeconds);
        return new EntityListResponse(page);
    }
}
