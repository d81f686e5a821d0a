package com.alsavo.cropproduct.alsavo_frame.util;

import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /**
     * True for null or for a map without entries.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }
}
