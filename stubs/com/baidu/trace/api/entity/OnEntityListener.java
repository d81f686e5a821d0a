// Stand-in for the Baidu Trace SDK's OnEntityListener: an abstract class whose callbacks do
// nothing unless overridden; LBSTraceClient calls them on the main thread.
package com.baidu.trace.api.entity;

public abstract class OnEntityListener {

    public void onAroundSearchCallback(AroundSearchResponse response) {
    }

    public void onEntityListCallback(EntityListResponse response) {
    }
}
