/*
 * Checks ProvisionPlanBusiness against the in-memory store: the clash check, date overlap,
 * dimension keys and the plan queries. The store is static and shared by all tests, so tests that
 * query it give their plans a tax system id from lastSystem that no other test uses. clash saves
 * every plan but the last, then asks whether the last one, still unsaved with id 0, clashes with
 * the stored ones. plan2 builds plans that differ only in dimension values and dates.
 */
package kd.taxc.tctb.business.provision;

import static kd.taxc.tctb.example.ProvisionPlanExample.plan;
import static kd.taxc.tctb.example.ProvisionPlanExample.ref;
import static kd.taxc.tctb.example.ProvisionPlanExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import org.junit.jupiter.api.Test;

class ProvisionPlanBusinessTest {
    private static final String PLAN = "itp_proviston_plan";
    /**
     * Incremented before each use, so the first system id handed out is 1001.
     */
    private static long lastSystem = 1000;

    /** Plans of a tax system no other test uses, each saved but the last, which is checked. */
    private static boolean clash(DynamicObject... plans) {
        // One reference object is set on every plan. Save copies it, so the stored plans do not
        // share it.
        DynamicObject system = ref(++lastSystem);
        Stream.of(plans).forEach(p -> p.set("taxsystem", system));
        // Needs at least one plan, because Arrays.copyOf throws on a negative length. With a
        // single plan nothing is saved.
        save(PLAN, Arrays.copyOf(plans, plans.length - 1));
        return ProvisionPlanBusiness.checkGroupFieldUnique(plans[plans.length - 1]);
    }

    private static DynamicObject plan2(String provisiondimension, String startdate, String enddate) {
        // Tax system 0 reads as no reference. clash replaces it, and the date test passes these
        // plans only as a list.
        return plan("P", 0L, 10L, 100L, provisiondimension, startdate, enddate);
    }

    private static DynamicObject withBusinessDims(DynamicObject plan, long... ids) {
        for (long id : ids) {
            // Each id becomes one businessdimension entry, in the order given.
            plan.getDynamicObjectCollection("businessdimension").addNew().set("fbasedataid", ref(id));
        }
        return plan;
    }

    private static List<Long> ids(DynamicObject[] plans) {
        // Sorted so that comparisons do not depend on load order.
        return Stream.of(plans).map(p -> p.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void clashMatchesReorderedValuesAndDatesMeetingOnOneDay() {
        // Values compare regardless of their order. A range that ends on the day the next one
        // starts still overlaps, but one starting the day after does not.
        assertTrue(clash(plan2(",a,b,c,", "2026-01-01", "2026-06-30"), plan2(",c,a,b,", "2026-06-30", "2026-12-31")));
        assertFalse(clash(plan2(",a,b,c,", "2026-01-01", "2026-06-30"), plan2(",c,a,b,", "2026-07-01", "2026-12-31")));
        assertTrue(clash(plan2(",a,b,", "2026-01-01", "2026-06-30"), plan2(",b,a,", "2026-01-01", "2026-06-30")));
        // One value set lying inside another is not a match.
        assertFalse(clash(plan2(",a,b,", "2026-01-01", "2026-06-30"), plan2(",a,", "2026-01-01", "2026-06-30")));
    }

    @Test
    void emptyValuesMatchOnlyEmptyValues() {
        // An empty dimension matches an empty one but not ,a,.
        assertTrue(clash(plan2("", "2026-01-01", "2026-06-30"), plan2("", "2026-01-01", "2026-06-30")));
        assertFalse(clash(plan2(",a,", "2026-01-01", "2026-06-30"), plan2("", "2026-01-01", "2026-06-30")));
        DynamicObject noBookType = plan2(",a,", "2026-01-01", "2026-06-30");
        noBookType.set("booktype", "");
        // An empty book type does not match ,b1,.
        assertFalse(clash(plan2(",a,", "2026-01-01", "2026-06-30"), noBookType));
        // Business dimensions compare as whole sets: {5} against none and {5, 6} against {6} do
        // not clash, but {5, 6} against {6, 5} does.
        assertFalse(clash(withBusinessDims(plan2(",a,", "2026-01-01", "2026-06-30"), 5L), plan2(",a,", "2026-01-01", "2026-06-30")));
        assertFalse(clash(withBusinessDims(plan2(",a,", "2026-01-01", "2026-06-30"), 5L, 6L),
                withBusinessDims(plan2(",a,", "2026-01-01", "2026-06-30"), 6L)));
        assertTrue(clash(withBusinessDims(plan2(",a,", "2026-01-01", "2026-06-30"), 5L, 6L),
                withBusinessDims(plan2(",a,", "2026-01-01", "2026-06-30"), 6L, 5L)));
    }

    @Test
    void disabledPlansAndThePlanItselfNeverClash() {
        DynamicObject disabled = plan2(",a,", "2026-01-01", "2026-06-30");
        disabled.set("enable", "0");
        assertFalse(clash(disabled, plan2(",a,", "2026-01-01", "2026-06-30")));
        DynamicObject stored = plan2(",a,", "2026-01-01", "2026-06-30");
        // Saving sets the id on stored itself, so the checked plan carries the stored plan's id
        // and is compared with its own record.
        assertFalse(clash(stored, stored));
    }

    @Test
    void hasDateDuplicateSkipsDisabledPlansOnlyWhenAsked() {
        DynamicObject first = plan2(",a,", "2026-01-01", "2026-03-31");
        // The disabled plan overlaps first through March. last starts in May, so it overlaps
        // neither of them.
        DynamicObject disabled = plan2(",a,", "2026-03-01", "2026-04-30");
        DynamicObject last = plan2(",a,", "2026-05-01", "2026-12-31");
        disabled.set("enable", "0");
        save(PLAN, first, disabled, last);
        assertFalse(ProvisionPlanBusiness.hasDateDuplicate(Arrays.asList(first, disabled, last), true));
        assertTrue(ProvisionPlanBusiness.hasDateDuplicate(Arrays.asList(first, disabled, last), false));
    }

    @Test
    void dimensionKeysSortBusinessDimensions() {
        DynamicObject plan = withBusinessDims(plan("P", 1L, 10L, 100L, ",a,", "2026-01-01", "2026-12-31"), 7L, 3L);
        // The parts are tax system, type, area, cycle, the dimension flag, dimension values,
        // business dimension ids sorted as 3，7 with a full-width comma, and book type, all joined
        // by underscores. getDimKey keeps only the first three.
        assertEquals("1_10_100_month_true_,a,_3，7_,b1,", ProvisionPlanBusiness.getUniqueDimKeys(plan));
        assertEquals("1_10_100", ProvisionPlanBusiness.getDimKey(plan));
    }

    @Test
    void queriesFindEnabledPlansByDimensionsAndIds() {
        long system = ++lastSystem;
        DynamicObject area100 = plan("A100", system, 10L, 100L, ",a,", "2026-01-01", "2026-12-31");
        DynamicObject area200 = plan("A200", system, 10L, 200L, ",a,", "2026-01-01", "2026-12-31");
        area200.set("enable", "0");
        save(PLAN, area100, area200);
        // area200 is disabled, so the null-area query can only find A100 and the area-200 query
        // finds nothing. Loading by ids still returns both.
        assertEquals("A100", ProvisionPlanBusiness.queryOneProvisionPlan(system, 10L, null).getString("number"));
        assertNull(ProvisionPlanBusiness.queryOneProvisionPlan(system, 10L, 200L));
        assertEquals(1, ProvisionPlanBusiness.queryProvisionPlan(system, 10L, 100L).length);
        assertEquals(Arrays.asList(area100.getLong("id"), area200.getLong("id")),
                ids(ProvisionPlanBusiness.queryProvisionPlanByIds(Arrays.asList(area100.getLong("id"), area200.getLong("id")))));
    }

    @Test
    void sameDimPlansKeepExactTriplesOnly() {
        long system = ++lastSystem;
        DynamicObject first = plan("1", system, 10L, 100L, ",a,", "2026-01-01", "2026-12-31");
        DynamicObject second = plan("2", system + 1000, 20L, 200L, ",a,", "2026-01-01", "2026-12-31");
        // mixed takes its system and area from first and its type from second. Matching each id
        // set on its own, as ProvisionPlanDao.queryProvisionPlanByDims does, would admit it, but
        // the test expects only plans whose whole triple equals a given plan's.
        DynamicObject mixed = plan("3", system, 20L, 100L, ",a,", "2026-01-01", "2026-12-31");
        // twin has first's triple with other dimension values, so it counts.
        DynamicObject twin = plan("4", system, 10L, 100L, ",b,", "2026-01-01", "2026-12-31");
        save(PLAN, first, second, mixed, twin);
        List<Long> same = ProvisionPlanBusiness.getSameDimPlans(Arrays.asList(first.getLong("id"), second.getLong("id")));
        assertEquals(ids(new DynamicObject[]{first, second, twin}), same.stream().sorted().collect(Collectors.toList()));
    }
}
