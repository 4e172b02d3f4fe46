/*
 * Stand-in for the platform's QFilter: conditions joined by and, with "=", "!=" and "in". A
 * reference compares by its id, and an empty reference (id 0) like an unset value. A path through
 * an entry collection matches when any entry does; with no entries it reads null.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /** Whether the record meets every condition; the stand-in store filters with it. */
    public boolean test(DynamicObject obj) {
        for (Object[] condition : conditions) {
            List<String> found = new ArrayList<>();
            collect(obj, ((String) condition[0]).split("\\."), 0, found);
            boolean met;
            if ("=".equals(condition[1])) {
                met = found.contains(key(condition[2]));
            } else if ("!=".equals(condition[1])) {
                met = !found.contains(key(condition[2]));
            } else if ("in".equals(condition[1])) {
                met = ((Collection<?>) condition[2]).stream().anyMatch(v -> found.contains(key(v)));
            } else {
                throw new IllegalArgumentException("Unsupported operator " + condition[1]);
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object value, String[] path, int i, List<String> found) {
        if (i == path.length || value == null) {
            found.add(key(value));
        } else if (value instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) value).isEmpty()) {
                found.add(key(null));
            }
            ((DynamicObjectCollection) value).forEach(entry -> collect(entry, path, i, found));
        } else {
            collect(((DynamicObject) value).get(path[i]), path, i + 1, found);
        }
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Number) {
            long id = ((Number) value).longValue();
            return id == 0 ? "" : String.valueOf(id);
        }
        return value == null ? "" : String.valueOf(value);
    }
}
