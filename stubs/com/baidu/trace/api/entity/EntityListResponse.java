// Stand-in for the Baidu Trace SDK's EntityListResponse: the entities found and their count
// (status 0 when some were found; otherwise a non-zero status, size 0 and an empty list).
package com.baidu.trace.api.entity;

import java.util.List;

public class EntityListResponse {
    private final int status;
    private final List<EntityInfo> entities;

    EntityListResponse(int status, List<EntityInfo> entities) {
        this.status = status;
        this.entities = entities;
    }

    public int getSize() {
        return entities.size();
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }
}
