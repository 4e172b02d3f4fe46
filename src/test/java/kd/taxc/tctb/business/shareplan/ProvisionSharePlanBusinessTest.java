/*
 * Checks the ProvisionSharePlanBusiness queries and ProvisionPlanBusiness.specifiedSharing against
 * the shared in-memory store. Each test uses org ids of its own, which keeps share plans saved by
 * other tests out of the org queries. sharePlan saves at once, so the record it returns already
 * carries its id.
 */
package kd.taxc.tctb.business.shareplan;

import static kd.taxc.tctb.example.ProvisionPlanExample.plan;
import static kd.taxc.tctb.example.ProvisionPlanExample.ref;
import static kd.taxc.tctb.example.ProvisionPlanExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import org.junit.jupiter.api.Test;

class ProvisionSharePlanBusinessTest {

    /**
     * Adds one org entry, then one rule entry per given plan holding the plan record itself. A
     * null argument adds an entry with no rule.
     */
    private static DynamicObject sharePlan(String number, long orgId, DynamicObject... rules) {
        DynamicObject sharePlan = new DynamicObject();
        sharePlan.set("number", number);
        sharePlan.getDynamicObjectCollection("orgentity").addNew().set("org", ref(orgId));
        for (DynamicObject rule : rules) {
            sharePlan.getDynamicObjectCollection("ruleentity").addNew().set("rule", rule);
        }
        save("tctb_jtfa_shareplan", sharePlan);
        return sharePlan;
    }

    private static List<String> numbers(DynamicObject... objs) {
        return Stream.of(objs).map(o -> o.getString("number")).collect(Collectors.toList());
    }

    /**
     * An entry with no seq reads as an empty string, which gives ":K".
     */
    private static List<String> rules(DynamicObject sharePlan) {
        return sharePlan.getDynamicObjectCollection("ruleentity").stream()
                .map(r -> r.getString("seq") + ":" + r.getDynamicObject("rule").getString("number")).collect(Collectors.toList());
    }

    @Test
    void specifiedSharingAppendsRulesAndSharePlansLoadByIdsRulesAndOrgs() {
        DynamicObject kept = plan("K", 1L, 10L, 100L, ",a,", "2026-01-01", "2026-12-31");
        DynamicObject first = plan("F", 1L, 10L, 100L, ",b,", "2026-01-01", "2026-12-31");
        DynamicObject second = plan("S", 1L, 10L, 100L, ",c,", "2026-01-01", "2026-12-31");
        save("itp_proviston_plan", kept, first, second);
        // K is the one rule of SP and has no seq. OTHER has org 502 and no rules, so none of the
        // queries below should return it.
        DynamicObject sharePlan = sharePlan("SP", 501L, kept);
        sharePlan("OTHER", 502L);
        List<Long> sharePlanIds = Collections.singletonList(sharePlan.getLong("id"));

        assertTrue(ProvisionPlanBusiness.specifiedSharing(sharePlanIds, Arrays.asList(first.getLong("id"), second.getLong("id"))).isSuccess());
        // F and S are appended after K, with seq 1 and 2.
        assertEquals(Arrays.asList(":K", "1:F", "2:S"), rules(ProvisionSharePlanBusiness.queryProvisionSharePlanById(sharePlanIds.get(0))));
        assertEquals(numbers(sharePlan), numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(sharePlanIds)));
        assertEquals(numbers(sharePlan), numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByRuleIds(Collections.singletonList(second.getLong("id")))));
        assertEquals(numbers(sharePlan), numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIds(Collections.singletonList(501L))));
    }

    @Test
    void dateRangeKeepsOnlySharePlansAndRulesInForce() {
        DynamicObject firstHalf = plan("H1", 2L, 20L, 100L, ",a,", "2026-01-01", "2026-06-30");
        DynamicObject secondHalf = plan("H2", 2L, 20L, 100L, ",a,", "2026-07-01", "2026-12-31");
        DynamicObject otherType = plan("T", 2L, 30L, 100L, ",a,", "2026-01-01", "2026-12-31");
        // BOTH holds both halves of the year plus an entry with no rule, EARLY only the first
        // half, and TYPE only tax type 30.
        DynamicObject both = sharePlan("BOTH", 601L, firstHalf, secondHalf, null);
        sharePlan("EARLY", 601L, firstHalf);
        sharePlan("TYPE", 601L, otherType);
        List<Long> orgs = Collections.singletonList(601L);

        // Without dates, TYPE is left out by its tax type. The order follows saving order, because
        // the store keeps each entity's records in insertion order.
        assertEquals(Arrays.asList("BOTH", "EARLY"), numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(orgs, 20L, 2L).toArray(new DynamicObject[0])));
        // For August, EARLY has no rule in force and drops out. BOTH stays with only H2, losing
        // both its H1 entry and its ruleless entry.
        DynamicObject[] inForce = ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(
                orgs, 20L, 2L, Date.valueOf("2026-08-01"), Date.valueOf("2026-08-31")).toArray(new DynamicObject[0]);
        assertEquals(numbers(both), numbers(inForce));
        assertEquals(Collections.singletonList(":H2"), rules(inForce[0]));
    }

    @Test
    void taxOrganisationsOfOrgsOrEmpty() {
        DynamicObject taxOrg = new DynamicObject();
        taxOrg.set("org", ref(701L));
        // No istaxpayer value is set on this record, and the test still expects it back for org
        // 701.
        save(TaxcOrgDataServiceHelper.ENTITY, taxOrg);
        assertEquals(Collections.singletonList(taxOrg.getLong("id")), ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(Arrays.asList(701L, 702L))
                .stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
        // TaxcOrgDataServiceHelper reports failure for a null list, while the business method is
        // expected to return an empty list instead.
        assertTrue(ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(null).isEmpty());
    }
}
