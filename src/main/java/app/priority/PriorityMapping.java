/*
 * Holds two static lookup tables between Priority constants and the int codes 0, 1 and 2. Both are
 * built once from valueByPriority, so the two directions agree, and lookups throw rather than fall
 * back to a default.
 */
package app.priority;

import android.util.SparseArray;


import model.Priority;

import java.util.HashMap;

/**
 * Maps priorities to and from their int values.
 */
public final class PriorityMapping {
    public static final SparseArray<Priority> priorityByValue;
    public static final HashMap<Priority, Integer> valueByPriority;

    static {
        priorityByValue = new SparseArray<>();
        valueByPriority = new HashMap<>();
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        // HashMap order is unspecified, but SparseArray.append falls back to a sorted insert when
        // keys arrive out of order.
        for (Priority key : valueByPriority.keySet()) {
            priorityByValue.append(valueByPriority.get(key), key);
        }
    }

    /**
     * For example 2 gives HIGHEST, while 3 or -1 throws IllegalArgumentException.
     */
    public static Priority priorityFromValue(int value) {
        Priority priority = priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }

    public static int valueFromPriority(Priority priority) {
        Integer value = valueByPriority.get(priority);
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value.intValue();
    }
}
