// Stand-in for the Baidu Trace SDK's CoordType: the coordinate type of returned points (the
// courier file holds bd09ll points).
package com.baidu.trace.model;

public enum CoordType {
    bd09ll
}
