/*
 * Stand-in for the platform's DynamicObject: a record of named values. Dotted names such as
 * "taxsystem.id" read through referenced records; an empty reference reads as id 0 and an unset
 * text as "". An entry collection exists empty until entries are added.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A deep copy, as the stand-in store hands out and keeps. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(entry.copy()));
                value = entries;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            }
            copy.values.put(name, value);
        });
        return copy;
    }
}
