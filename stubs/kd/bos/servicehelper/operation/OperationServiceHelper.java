/*
 * Stand-in for the platform's operation service: "save" stores copies of the records in
 * BusinessDataServiceHelper's in-memory store, giving records without an id a new one.
 */
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    private static long lastId = 100000L;

    public static synchronized OperationResult executeOperate(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, OperateOption option) {
        if (!"save".equals(operationKey)) {
            return new OperationResult(false);
        }
        Map<Long, DynamicObject> records = BusinessDataServiceHelper.STORE.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>());
        for (DynamicObject obj : dataEntities) {
            if (obj.getLong("id") == 0) {
                obj.set("id", ++lastId);
            }
            records.put(obj.getLong("id"), obj.copy());
        }
        return new OperationResult(true);
    }
}
