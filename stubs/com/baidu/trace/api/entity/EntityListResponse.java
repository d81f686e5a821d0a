// Stand-in for the Baidu Trace SDK's EntityListResponse: the entities found and their count
// (size 0 and an empty list when none was found).
package com.baidu.trace.api.entity;

import java.util.List;

public class EntityListResponse {
    private final List<EntityInfo> entities;

    EntityListResponse(List<EntityInfo> entities) {
        this.entities = entities;
    }

    public int getSize() {
        return entities.size();
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }
}
