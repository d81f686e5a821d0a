// Stand-in for the Baidu Trace SDK's AroundSearchResponse: status 0 and the entities found (an
// empty list when none is around).
package com.baidu.trace.api.entity;

import java.util.List;

public class AroundSearchResponse {
    private final int status;
    private final List<EntityInfo> entities;

    AroundSearchResponse(int status, List<EntityInfo> entities) {
        this.status = status;
        this.entities = entities;
    }

    public int getStatus() {
        return status;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }
}
