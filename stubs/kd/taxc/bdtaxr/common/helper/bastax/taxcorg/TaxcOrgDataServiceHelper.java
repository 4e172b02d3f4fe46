/*
 * Stand-in for the platform's tax organisation service: reads tax organisation records (entity
 * ENTITY, fields "org" and "istaxpayer") from the in-memory store. A null list of org ids fails.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcOrgDataServiceHelper {
    public static final String ENTITY = "taxcorg";

    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndIsTaxpayer(List<Long> orgIds, Boolean isTaxpayer) {
        if (orgIds == null) {
            return new TaxResult<>(false, null);
        }
        QFilter q = new QFilter("org", "in", orgIds);
        if (isTaxpayer != null) {
            q.and("istaxpayer", "=", isTaxpayer);
        }
        DynamicObject[] orgs = BusinessDataServiceHelper.load(ENTITY, "id,org,istaxpayer", new QFilter[]{q});
        return new TaxResult<>(true, new ArrayList<>(Arrays.asList(orgs)));
    }
}
