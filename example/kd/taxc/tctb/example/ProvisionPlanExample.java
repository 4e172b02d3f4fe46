/*
 * A short run of the library over the stand-in store: it saves tax organisations, provision plans
 * and a share plan as the host would, then calls each job once and prints what comes back.
 */
package kd.taxc.tctb.example;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

/**
 * Builds a small set of tax organisations, provision plans and a share plan, then prints one
 * result of each query. The test classes import its plan, ref and save helpers.
 */
public class ProvisionPlanExample {

    /**
     * Records are saved before their ids are read, because save gives a record with id 0 its new
     * id in place. N1 and N2 are never saved, so they are only checked against P1 and P2.
     */
    public static void main(String[] args) {
        DynamicObject taxOrg = new DynamicObject();
        taxOrg.set("org", ref(1L));
        taxOrg.set("istaxpayer", true);
        save(TaxcOrgDataServiceHelper.ENTITY, taxOrg);

        // P1 and P2 share tax system 1 and tax type 10. They differ in area (100 against 200),
        // dimension values and end date.
        DynamicObject stored = plan("P1", 1L, 10L, 100L, ",a,b,c,", "2026-01-01", "2026-06-30");
        DynamicObject other = plan("P2", 1L, 10L, 200L, ",a,", "2026-01-01", "2026-12-31");
        save("itp_proviston_plan", stored, other);
        List<Long> planIds = Arrays.asList(stored.getLong("id"), other.getLong("id"));

        // N1 holds P1's values in another order and starts on the day P1 ends, while N2 starts the
        // day after. The tests expect a clash only for the first of these.
        System.out.println("clash of ,b,a,c, meeting P1 on 2026-06-30: "
                + ProvisionPlanBusiness.checkGroupFieldUnique(plan("N1", 1L, 10L, 100L, ",b,a,c,", "2026-06-30", "2026-12-31")));
        System.out.println("clash of ,b,a,c, from 2026-07-01: "
                + ProvisionPlanBusiness.checkGroupFieldUnique(plan("N2", 1L, 10L, 100L, ",b,a,c,", "2026-07-01", "2026-12-31")));
        System.out.println("date overlap in P1, P2: " + ProvisionPlanBusiness.hasDateDuplicate(Arrays.asList(stored, other), true));
        System.out.println("unique key of P1: " + ProvisionPlanBusiness.getUniqueDimKeys(stored));
        // P2 matches P1 in tax system and type but not in area, so it does not share P1's triple.
        System.out.println("same tax system, type and area as P1: " + ProvisionPlanBusiness.getSameDimPlans(Collections.singletonList(stored.getLong("id"))));
        // Only P2 has area 200. The tests show null when no enabled plan matches, so this line
        // relies on P2 being enabled.
        System.out.println("one plan of area 200: " + ProvisionPlanBusiness.queryOneProvisionPlan(1L, 10L, 200L).getString("number"));
        // A null area is passed here; with it, the tests show queryOneProvisionPlan finding a plan
        // of area 100.
        System.out.println("plans of any area: " + numbers(ProvisionPlanBusiness.queryProvisionPlan(1L, 10L, null)));
        System.out.println("plans by ids: " + numbers(ProvisionPlanBusiness.queryProvisionPlanByIds(planIds)));

        DynamicObject sharePlan = new DynamicObject();
        sharePlan.set("number", "S1");
        // This org entry with org 1 is what lets the later queries find the share plan by org id
        // 1.
        sharePlan.getDynamicObjectCollection("orgentity").addNew().set("org", ref(1L));
        save("tctb_jtfa_shareplan", sharePlan);
        List<Long> sharePlanIds = Collections.singletonList(sharePlan.getLong("id"));
        // The share-plan test expects each given plan to be appended as a rule entry after any
        // existing ones, with seq 1, 2 and so on.
        System.out.println("specifiedSharing saved: " + ProvisionPlanBusiness.specifiedSharing(sharePlanIds, planIds).isSuccess());
        System.out.println("share plans by ids, with rules: " + rules(ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(sharePlanIds)));
        System.out.println("share plan by id: " + ProvisionSharePlanBusiness.queryProvisionSharePlanById(sharePlanIds.get(0)).getString("number"));
        System.out.println("share plans by rule ids: " + numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByRuleIds(planIds)));
        System.out.println("share plans by org ids: " + numbers(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIds(Collections.singletonList(1L))));
        // The arguments run org ids, tax type 10, tax system 1, then the dates. Type comes before
        // system, because categoryId is matched on ruleentity.rule.taxtype. P1 ends on 2026-06-30,
        // before this range starts.
        System.out.println("share plans in force 2026-07-01..2026-12-31: " + rules(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(
                Collections.singletonList(1L), 10L, 1L, Date.valueOf("2026-07-01"), Date.valueOf("2026-12-31")).toArray(new DynamicObject[0])));
        // Only org 1 has a tax organisation record; org 2 has none.
        System.out.println("tax organisations of orgs 1, 2: " + ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(Arrays.asList(1L, 2L)).size());
    }

    /** An enabled plan with the given grouping values, a monthly cycle, book type ",b1," and no business dimension. */
    public static DynamicObject plan(String number, long taxsystemId, long taxtypeId, long taxareaId, String provisiondimension, String startdate, String enddate) {
        DynamicObject plan = new DynamicObject();
        plan.set("number", number);
        plan.set("taxsystem", ref(taxsystemId));
        plan.set("taxtype", ref(taxtypeId));
        plan.set("taxarea", ref(taxareaId));
        plan.set("cycle", "month");
        plan.set("isdimprovision", true);
        plan.set("provisiondimension", provisiondimension);
        plan.set("booktype", ",b1,");
        // enable is text, with "1" for enabled; the tests disable a plan by setting "0".
        plan.set("enable", "1");
        // Date.valueOf takes yyyy-[m]m-[d]d text and throws IllegalArgumentException on anything
        // else.
        plan.set("startdate", Date.valueOf(startdate));
        plan.set("enddate", Date.valueOf(enddate));
        return plan;
    }

    /** A reference to base data by its id. */
    public static DynamicObject ref(long id) {
        // Only the id is set, since filters compare a reference by its id and treat id 0 as no
        // value.
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        return ref;
    }

    /**
     * A record with id 0 gets a new id set on the passed object. The store keeps copies, so
     * changes made after saving reach it only through another save.
     */
    public static void save(String entity, DynamicObject... objs) {
        OperationServiceHelper.executeOperate("save", entity, objs, OperateOption.create());
    }

    /**
     * Gives the numbers in array order, joined by ", "; an empty array gives an empty string.
     */
    private static String numbers(DynamicObject[] objs) {
        return Stream.of(objs).map(o -> o.getString("number")).collect(Collectors.joining(", "));
    }

    /**
     * Writes each share plan as its number followed by a bracketed list of seq:rule-number pairs.
     * An unset seq prints as nothing, and an entry without a rule would throw
     * NullPointerException.
     */
    private static String rules(DynamicObject[] sharePlans) {
        return Stream.of(sharePlans).map(s -> s.getString("number") + " " + s.getDynamicObjectCollection("ruleentity").stream()
                .map(r -> r.getString("seq") + ":" + r.getDynamicObject("rule").getString("number")).collect(Collectors.toList()))
                .collect(Collectors.joining("; "));
    }
}
