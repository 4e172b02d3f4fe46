/*
 * Stand-in for the platform's data service: loads from an in-memory store, entity name to
 * records by id, that OperationServiceHelper's save fills. Loads return copies of whole records;
 * the field list is not applied.
 */
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(obj -> Stream.of(filters).allMatch(filter -> filter.test(obj)))
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }
}
