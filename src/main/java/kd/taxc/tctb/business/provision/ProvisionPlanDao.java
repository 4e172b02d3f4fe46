/*
 * Loads provision plans from itp_proviston_plan by id, or by tax system, tax type and area ids.
 */
package kd.taxc.tctb.business.provision;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProvisionPlanDao {

    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids, String fields) {
        return BusinessDataServiceHelper.load("itp_proviston_plan", fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * Each id set is matched on its own, so a plan may combine ids taken from different sets.
     */
    public static DynamicObject[] queryProvisionPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds, String fields) {
        QFilter q = new QFilter("taxsystem", "in", taxsystemIds)
                .and("taxtype", "in", taxtypeIds)
                .and("taxarea", "in", taxareaIds);
        return BusinessDataServiceHelper.load("itp_proviston_plan", fields, new QFilter[]{q});
    }
}
