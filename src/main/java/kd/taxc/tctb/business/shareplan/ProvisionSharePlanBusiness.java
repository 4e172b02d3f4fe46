/*
 * Query helpers for share plans, each passing one shared field list to ProvisionSharePlanDao: the
 * share plan header, its rule entries with the fields of the linked provision plan, and its org
 * entries. The date-ranged overload of queryProvisionSharePlanByOrgIdsAndCategoryId runs the plain
 * query and then uses ProvisionSharePlanService.filterEffective to keep only rules whose plan
 * dates intersect the requested range. queryTaxcOrgByOrgIdAndIsTaxpayer reads tax organisation
 * records through TaxcOrgDataServiceHelper and turns a failed or missing result into an empty
 * list.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

public class ProvisionSharePlanBusiness {
    /**
     * Loads share plans by id; ProvisionPlanBusiness.specifiedSharing appends rule entries to the
     * returned objects before saving them.
     */
    public static DynamicObject[] queryProvisionSharePlanByIds(List<Long> ids) {
        return ProvisionSharePlanDao.queryProvisionSharePlanByIds(ids, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "ruleentity,orgentity,"
                + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
                + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,"
                + "ruleentity.rule.isdimprovision,ruleentity.rule.enable,"
                + "ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,"
                + "ruleentity.rule.startdate,ruleentity.rule.enddate,"
                + "orgentity.seq,orgentity.org");
    }

    /**
     * Single-record form of the id query, with the same field list.
     */
    public static DynamicObject queryProvisionSharePlanById(Long id) {
        return ProvisionSharePlanDao.queryProvisionSharePlanById(id, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "ruleentity,orgentity,"
                + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
                + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,"
                + "ruleentity.rule.isdimprovision,ruleentity.rule.enable,"
                + "ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,"
                + "ruleentity.rule.startdate,ruleentity.rule.enddate,"
                + "orgentity.seq,orgentity.org");
    }

    /**
     * Passes the rule ids to ProvisionSharePlanDao with the shared field list; the selection
     * itself is made there.
     */
    public static DynamicObject[] queryProvisionSharePlanByRuleIds(List<Long> ruleIds) {
        return ProvisionSharePlanDao.queryProvisionSharePlanByRuleIds(ruleIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "ruleentity,orgentity,"
                + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
                + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,"
                + "ruleentity.rule.isdimprovision,ruleentity.rule.enable,"
                + "ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,"
                + "ruleentity.rule.startdate,ruleentity.rule.enddate,"
                + "orgentity.seq,orgentity.org");
    }
    /**
     * Follows the same pattern, keyed by organisation ids.
     */
    public static DynamicObject[] queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
        return ProvisionSharePlanDao.queryProvisionSharePlanByOrgIds(orgIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "ruleentity,orgentity,"
                + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
                + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,"
                + "ruleentity.rule.isdimprovision,ruleentity.rule.enable,"
                + "ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,"
                + "ruleentity.rule.startdate,ruleentity.rule.enddate,"
                + "orgentity.seq,orgentity.org");
    }
    /**
     * Passes organisation ids, tax type id and tax system id to the DAO and returns a collection
     * instead of an array, which the date-ranged overload below filters.
     */
    public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        return ProvisionSharePlanDao.queryProvisionSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "ruleentity,orgentity,"
                + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
                + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,"
                + "ruleentity.rule.isdimprovision,ruleentity.rule.enable,"
                + "ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,"
                + "ruleentity.rule.startdate,ruleentity.rule.enddate,"
                + "orgentity.seq,orgentity.org");
    }
    /**
     * Narrows the plain query to rules in force between startDate and endDate. Share plans left
     * with no such rule are dropped, and the rule entries of the kept ones are replaced by the
     * filtered entries.
     */
    public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId, Date startDate, Date endDate) {
        DynamicObjectCollection colls = queryProvisionSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        return ProvisionSharePlanService.filterEffective(colls, startDate, endDate);
    }

    /**
     * Passes null as the second argument of queryTaxcOrgByOrgIdsAndIsTaxpayer.
     */
    public static List<DynamicObject> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndIsTaxpayer(orgIds, null);
        // A null or unsuccessful result yields Collections.emptyList(), which cannot be modified;
        // on success getData() is returned as is.
        if(result!=null && result.isSuccess()){
           return result.getData();
        }else {
            return Collections.emptyList();
        }
    }
}
