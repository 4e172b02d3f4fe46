/*
 * Loads provision plans from itp_proviston_plan, checks a plan against other plans for clashes,
 * and links plans to share plans. checkGroupFieldUnique builds a filter from the plan's grouping
 * fields. It widens multi-value text fields with getPermutations and process, so the same values
 * stored in another order still match. It then hands the hits to the hasDateDuplicate overloads,
 * which report a clash when two date ranges intersect. getDimKey and getUniqueDimKeys turn a plan
 * into a string key, getSameDimPlans uses the short key to find stored plans with the same tax
 * system, tax type and area, and specifiedSharing appends plans as rules of share plans and saves
 * them.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class ProvisionPlanBusiness {

    /**
     * Returns one enabled plan for the tax system and tax type; when areaId is null the area is
     * left out of the filter, so a plan of any area can match.
     */
    public static DynamicObject queryOneProvisionPlan(Long taxationsysId, Long cateId, Long areaId) {
        QFilter q;
        if (areaId != null ) {
            q = new QFilter("taxsystem", "=", taxationsysId)
                    .and("taxtype", "=", cateId)
                    .and("taxarea", "=", areaId)
                    .and("enable", "=", "1");
        } else {
            q = new QFilter("taxsystem", "=", taxationsysId)
                    .and("taxtype", "=", cateId)
                    .and("enable", "=", "1");
        }

        return BusinessDataServiceHelper.loadSingle("itp_proviston_plan"
                , "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "taxsystem,taxtype,systemset,cycle,method,"
                        + "taxarea,booktype,isdimprovision,"
                        + "provisiondimension,businessdimension,"
                        + "startdate,enddate"
                , new QFilter[]{q});
    }

    /**
     * Uses the same filter as queryOneProvisionPlan but returns every matching plan instead of
     * one.
     */
    public static DynamicObject[] queryProvisionPlan(Long taxationsysId, Long cateId, Long areaId) {
        QFilter q;
        if (areaId != null ) {
            q = new QFilter("taxsystem", "=", taxationsysId)
                    .and("taxtype", "=", cateId)
                    .and("taxarea", "=", areaId)
                    .and("enable", "=", "1");
        } else {
            q = new QFilter("taxsystem", "=", taxationsysId)
                    .and("taxtype", "=", cateId)
                    .and("enable", "=", "1");
        }

        return BusinessDataServiceHelper.load("itp_proviston_plan"
                , "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "taxsystem,taxtype,systemset,cycle,method,"
                        + "taxarea,booktype,isdimprovision,"
                        + "provisiondimension,businessdimension,"
                        + "startdate,enddate"
                , new QFilter[]{q});
    }

    /**
     * Loads plans by id through ProvisionPlanDao with the same field list as the other queries
     * here, so callers can read dates, dimensions and book types from the result.
     */
    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids) {
        return ProvisionPlanDao.queryProvisionPlanByIds(ids, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "taxsystem,taxtype,systemset,cycle,method,"
                + "taxarea,booktype,isdimprovision,"
                + "provisiondimension,businessdimension,"
                + "startdate,enddate");
    }

    /**
     * Returns true when another enabled plan has the same tax system, tax type, area, cycle,
     * dimension flag, provision dimensions, business dimensions and book types, and its date range
     * intersects this plan's; false means no clash was found. The plan's own id is excluded, so
     * re-saving a stored plan does not match itself.
     */
    public static boolean checkGroupFieldUnique(DynamicObject plan) {
        QFilter q = new QFilter("taxsystem", "=", plan.getLong("taxsystem.id"));
        q.and("taxtype", "=", plan.getLong("taxtype.id"));
        q.and("taxarea", "=", plan.getLong("taxarea.id"));
        q.and("cycle", "=", plan.getString("cycle"));
        q.and("isdimprovision", "=", plan.getBoolean("isdimprovision"));
        // Values that split into more than two parts are matched against every ordering of the
        // parts; two parts or fewer are matched as stored. For example ',a,b,' splits into ['',
        // 'a', 'b'], so it is matched by ',a,b,' and ',b,a,', while ',a,' splits into two parts
        // and needs an exact match.
        if (StringUtils.isNotEmpty(plan.getString("provisiondimension"))) {
            String[] provisiondimensions = plan.getString("provisiondimension").split(",");
            if(provisiondimensions.length > 2){
                // 值相同，不同顺序的拼音后
                List<String> collect =getPermutations(provisiondimensions);
                q.and("provisiondimension", "in", collect);
            }else {
                q.and("provisiondimension", "=", plan.get("provisiondimension"));
            }
        } else {
            // An empty dimension matches only plans whose stored value is the empty string.
            q.and("provisiondimension", "=", "");
        }
        // Business dimension entries are compared by the id of their fbasedataid base data; a plan
        // with no entries is matched against plans whose entry id is null.
        if (CollectionUtils.isNotEmpty(plan.getDynamicObjectCollection("businessdimension"))) {
            List<Object> collect = plan.getDynamicObjectCollection("businessdimension").stream().map(o -> o.getDynamicObject("fbasedataid").get("id")).collect(Collectors.toList());
            q.and("businessdimension.fbasedataid.id", "in", collect);
        } else {
            q.and("businessdimension.fbasedataid.id", "=", null);
        }
        q.and("enable", "=", "1");
        // Book types follow the same ordering rule as provision dimensions.
        if (StringUtils.isNotEmpty(plan.getString("booktype"))) {
            String[] bookTypes = plan.getString("booktype").split(",");
            if(bookTypes.length > 2){
                // 值相同，不同顺序的拼音后
                List<String> collect =getPermutations(bookTypes);
                q.and("booktype", "in", collect);
            }else {
                q.and("booktype", "=", plan.getString("booktype"));
            }
        } else {
            q.and("booktype", "=", "");
        }
        q.and("id", "!=", plan.getLong("id"));
        DynamicObject[] objs = BusinessDataServiceHelper.load("itp_proviston_plan"
                , "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "taxsystem,taxtype,systemset,cycle,method,"
                        + "taxarea,booktype,isdimprovision,"
                        + "provisiondimension,businessdimension,"
                        + "startdate,enddate"
                , new QFilter[]{q});
        // The entry filter matches plans sharing any one id, so only loaded plans with the same set
        // of business dimension ids are kept. The enable filter is applied again to the loaded
        // list, and each loaded plan is tested for date overlap against this plan only.
        Function<DynamicObject, Set<Object>> businessDims = p -> p.getDynamicObjectCollection("businessdimension").stream().map(o -> o.getDynamicObject("fbasedataid").get("id")).collect(Collectors.toSet());
        if(hasDateDuplicate(plan, Stream.of(objs).filter(o -> businessDims.apply(o).equals(businessDims.apply(plan))).collect(Collectors.toList()),true)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns true when any two plans in the list have overlapping date ranges; with
     * filterDisable, only plans whose enable is '1' take part. Every plan is compared with every
     * other, so the cost grows with the square of the list size.
     */
    public static boolean hasDateDuplicate(List<DynamicObject> objs, boolean filterDisable) {
        List<DynamicObject> colls = objs;
        if(filterDisable){
            colls = objs.stream().filter(v ->"1".equals(v.getString("enable"))).collect(Collectors.toList());
        }
        for (DynamicObject obj : colls) {
            if(hasDateDuplicate(obj,colls, filterDisable)){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares currobj with each other plan in objs and skips entries with the same id; with
     * filterDisable it also skips plans that are not enabled. currobj itself is never checked for
     * being enabled.
     */
    public static boolean hasDateDuplicate(DynamicObject currobj, List<DynamicObject> objs, boolean filterDisable) {
        List<DynamicObject> colls = null;
        if(filterDisable){
            colls = objs.stream().filter(v -> v.getLong("id") != currobj.getLong("id")
                    && "1".equals(v.getString("enable"))).collect(Collectors.toList());
        }else {
            colls = objs.stream().filter(v -> v.getLong("id") != currobj.getLong("id")).collect(Collectors.toList());
        }

        for (DynamicObject obj : colls) {
            if(hasDateDuplicate(currobj,obj)){
                return true;
            }
        }
        return false;
    }

    /**
     * Two plans clash when DateUtils.getIntersectionDate returns a non-null, non-empty array for
     * o1's start and end dates together with o2's.
     */
    public static boolean hasDateDuplicate(DynamicObject o1, DynamicObject o2) {
        Date beginTime = o1.getDate("startdate");
        Date endTime = o1.getDate("enddate");
        Date startDate = o2.getDate("startdate");
        Date endDate = o2.getDate("enddate");

        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if(date!=null && date.length>0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Drops the first split part, builds every ordering of the rest with process, and joins each
     * ordering with commas between an empty first part and an empty last part, so each result
     * begins and ends with a comma. With ['', 'a', 'b', 'c'] this gives six strings, among them
     * ',a,b,c,' and ',c,b,a,'; the count is the factorial of the remaining parts.
     */
    private static List<String> getPermutations(String[] provisiondimensions) {
        // 值相同，不同顺序的拼音后
        List<String> provisiondimensionList = new ArrayList<>(Arrays.asList(provisiondimensions));
        // 获取到源字符串之减去最前段字符串
        provisiondimensionList.remove(0);
        // 存放排列组合
        List<String[]> result = new ArrayList<>();
        process(provisiondimensionList.toArray(new String[0]), result, 0, provisiondimensionList.size() - 1);
        // 通过排列组合和新生成的字符串数组，拼接成新的源字符串
        return result.stream().map(o -> {
            List<String> t = new ArrayList<>(Arrays.asList(o));
            //源字符串的第一位字符
            t.add(0, "");
            // Appending an empty last part makes the joined string end with a comma as well as
            // begin with one.
            t.add(t.size(), "");
            return StringUtils.join(t.toArray(), ",");
        }).collect(Collectors.toList());
    }

    /**
     * Builds an eight-part key, joined by underscores, from the grouping fields that
     * checkGroupFieldUnique checks. Business dimension ids are sorted and joined with a full-width
     * comma, so their entry order does not change the key. provisiondimension and booktype are
     * used as stored, so the same values in a different order give different keys.
     */
    public static String getUniqueDimKeys(DynamicObject plan) {
        String keyFormat = "%1$1s_%2$s_%3$s_%4$s_%5$s_%6$s_%7$s_%8$s";
        return String.format(keyFormat,
                plan.getLong("taxsystem.id"),
                plan.getLong("taxtype.id"),
                plan.getLong("taxarea.id"),
                plan.getString("cycle"),
                plan.getString("isdimprovision"),
                plan.getString("provisiondimension"),
                plan.getDynamicObjectCollection("businessdimension").stream().map(o -> o.getDynamicObject("fbasedataid").getString("id")).sorted().collect(Collectors.joining("，")),
                plan.getString("booktype"));
    }

    /**
     * Passes the three id sets to ProvisionPlanDao with the standard field list.
     */
    public static DynamicObject[] queryProvisionPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds) {
        return ProvisionPlanDao.queryProvisionPlanByDims(taxsystemIds,taxtypeIds,taxareaIds,"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                + "taxsystem,taxtype,systemset,cycle,method,"
                + "taxarea,booktype,isdimprovision,"
                + "provisiondimension,businessdimension,"
                + "startdate,enddate");
    }

    /**
     * Returns the ids of stored plans whose tax system, tax type and area equal those of at least
     * one plan in ids; the input plans themselves are included whenever the query returns them.
     */
    public static List<Long> getSameDimPlans(List<Long> ids) {
        DynamicObject[] plans = queryProvisionPlanByIds(ids);
        Set<Long> taxsystemIds = new HashSet<Long>(10);
        Set<Long> taxtypeIds = new HashSet<Long>(10);
        Set<Long> taxareaIds = new HashSet<Long>(10);
        Map<String,Object> dimMap = new HashMap<String, Object>(10);
        for (DynamicObject plan : plans) {
            taxsystemIds.add(plan.getLong("taxsystem.id"));
            taxtypeIds.add(plan.getLong("taxtype.id"));
            taxareaIds.add(plan.getLong("taxarea.id"));

            dimMap.put(getDimKey(plan),plan);
        }

        // Only the three separate id sets reach the query, so a returned plan may combine ids from
        // different input plans, and the key check below keeps only exact triples. For example,
        // inputs (1,10,100) and (2,20,200) give sets that also fit a plan (1,20,100), which the
        // key filter drops.
        DynamicObject[] dbPlans = queryProvisionPlanByDims(taxsystemIds, taxtypeIds, taxareaIds);
        return Stream.of(dbPlans).filter(v -> dimMap.containsKey(getDimKey(v))).map(v->v.getLong("id")).collect(Collectors.toList());
    }
    /**
     * Builds a short key from the tax system, tax type and area ids, which getSameDimPlans uses to
     * compare triples.
     */
    public static String getDimKey(DynamicObject plan) {
        String keyFormat = "%1$1s_%2$s_%3$s";
        return String.format(keyFormat,
                plan.getLong("taxsystem.id"),
                plan.getLong("taxtype.id"),
                plan.getLong("taxarea.id"));
    }

    /**
     * Adds every plan in ids as a new rule entry to every share plan in sharePlanIds, then saves
     * all share plans in one save operation on tctb_jtfa_shareplan and returns its result.
     * Existing rule entries are kept.
     */
    public static OperationResult specifiedSharing(List<Long> sharePlanIds, List<Long> ids) {
        DynamicObject[] sharePlans = ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(sharePlanIds);
        DynamicObject[] plans = ProvisionPlanBusiness.queryProvisionPlanByIds(ids);
        Stream.of(sharePlans).forEach(sharePlan -> {
            DynamicObjectCollection ruleCollection = sharePlan.getDynamicObjectCollection("ruleentity");
            Stream.of(plans).forEach(o -> {
                DynamicObject dynamicObject = ruleCollection.addNew();
                // After addNew the size already counts the new entry, so size minus one is its
                // zero-based seq; with two existing rules, the new one gets seq 2.
                dynamicObject.set("seq", ruleCollection.size() - 1);
                dynamicObject.set("rule", o);
            });
        });

        return OperationServiceHelper.executeOperate("save",
                "tctb_jtfa_shareplan", sharePlans, OperateOption.create());
    }

    //递归，递归结束条件是start和end相等
    private static void process(String[] array, List<String[]> ans, int start, int end)  {
        // A range of one element is a finished ordering; for three parts the recursion stores six
        // arrays.
        if (start == end) {
            //等于的时候，已经是一种数组的排列结果了，将一个全新的数组（内存不共享）放入ans集合中
            ans.add(Arrays.copyOf(array, array.length));
        }else {
            //不等于的时候，对数组中start及之后的字符遍历，
            // 对当前传进来的数组，每个位置与其后的字符都要交换位置一次
            //交换之后，数组的结果分别传进每一个递归的下一层继续递归
            for (int i = start; i <= end; i++) {
                swap(array,i,start);
                process(array, ans,start + 1,end);
                //递归结束后，还原原来的数组
                // 是因为当前递过来的数组，可能给外界调用，不能随意改变外界的元数据。
                //不用将一个数组重新定义出来的原因是——经过递归，数量级会暴增。所以只改变原数据，不另外进行深拷贝。
                swap(array,i,start);
            }
        }
    }

    //交换数组上i，start两个位置的字符
    private static void swap(String[] arr, int start, int index) {
        // Exchanges arr[start] and arr[index]; process calls it in pairs, so the second call
        // restores the array.
        String temp = arr[start];
        arr[start] = arr[index];
        arr[index] = temp;
    }
}
