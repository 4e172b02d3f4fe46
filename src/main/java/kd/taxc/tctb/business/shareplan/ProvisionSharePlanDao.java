/*
 * Loads share plans from tctb_jtfa_shareplan by id, by the provision plans of their rule entries
 * or by the organisations of their org entries.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProvisionSharePlanDao {

    public static DynamicObject[] queryProvisionSharePlanByIds(List<Long> ids, String fields) {
        return BusinessDataServiceHelper.load("tctb_jtfa_shareplan", fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject queryProvisionSharePlanById(Long id, String fields) {
        return BusinessDataServiceHelper.loadSingle("tctb_jtfa_shareplan", fields, new QFilter[]{new QFilter("id", "=", id)});
    }

    public static DynamicObject[] queryProvisionSharePlanByRuleIds(List<Long> ruleIds, String fields) {
        return BusinessDataServiceHelper.load("tctb_jtfa_shareplan", fields, new QFilter[]{new QFilter("ruleentity.rule", "in", ruleIds)});
    }

    public static DynamicObject[] queryProvisionSharePlanByOrgIds(List<Long> orgIds, String fields) {
        return BusinessDataServiceHelper.load("tctb_jtfa_shareplan", fields, new QFilter[]{new QFilter("orgentity.org", "in", orgIds)});
    }

    /**
     * Returns whole share plans: a plan with one rule of the tax type and tax system keeps all its
     * rules.
     */
    public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId, String fields) {
        QFilter q = new QFilter("orgentity.org", "in", orgIds)
                .and("ruleentity.rule.taxtype", "=", categoryId)
                .and("ruleentity.rule.taxsystem", "=", taxationsysId);
        DynamicObjectCollection sharePlans = new DynamicObjectCollection();
        sharePlans.addAll(Arrays.asList(BusinessDataServiceHelper.load("tctb_jtfa_shareplan", fields, new QFilter[]{q})));
        return sharePlans;
    }
}
