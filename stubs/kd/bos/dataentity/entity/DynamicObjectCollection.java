/*
 * Stand-in for the platform's DynamicObjectCollection: a list of entries that can add a new one.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObject addNew() {
        DynamicObject entry = new DynamicObject();
        add(entry);
        return entry;
    }
}
