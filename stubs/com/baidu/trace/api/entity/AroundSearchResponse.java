// Stand-in for the Baidu Trace SDK's AroundSearchResponse: status 0 (the stand-in's searches do
// not fail) and the entities found (an empty list when none is around).
package com.baidu.trace.api.entity;

import java.util.List;

public class AroundSearchResponse {
    private final List<EntityInfo> entities;

    AroundSearchResponse(List<EntityInfo> entities) {
        this.entities = entities;
    }

    public int getStatus() {
        return 0;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }
}
