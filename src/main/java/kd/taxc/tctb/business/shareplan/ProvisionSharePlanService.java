/*
 * Filters share plans down to the rules whose linked provision plan is in force during a date
 * range.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.common.util.DateUtils;

import org.apache.commons.lang3.ObjectUtils;

public class ProvisionSharePlanService {
    /**
     * Builds a new collection of the share plans that keep at least one rule with a non-empty
     * linked plan whose dates intersect the range. Kept share plans are changed in place: their
     * ruleentity is replaced with the filtered entries.
     */
    public static DynamicObjectCollection filterEffective(DynamicObjectCollection docs, Date startDate, Date endDate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        DynamicObject rule = null;
        DynamicObjectCollection entries = null;
        for (DynamicObject doc : docs) {
            entries = new DynamicObjectCollection();
            for (DynamicObject ruleEntry : doc.getDynamicObjectCollection("ruleentity")) {
                rule = ruleEntry.getDynamicObject("rule");
                if(ObjectUtils.isNotEmpty(rule) && isEffectiveForCollection(rule, startDate, endDate)){
                    entries.add(ruleEntry);
                }
            }
            if(entries.size()>0){
                doc.set("ruleentity",entries);
                objs.add(doc);
            }
        }
        return objs;
    }
    public static boolean isEffectiveForCollection(DynamicObject entry, Date startDate, Date endDate) {
        // Both plan dates are truncated to the day before comparison, so their time of day does
        // not affect the result; startDate and endDate are passed as given.
        Date beginTime = DateUtils.trunc(entry.getDate("startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if(date!=null && date.length>0){
            return true;
        }else {
            return false;
        }
    }
}
