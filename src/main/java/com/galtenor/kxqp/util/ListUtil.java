package com.galtenor.kxqp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ListUtil {

    /** The list itself, or a new empty (mutable) list for null. */
    public static <T> List<T> nonNullList(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    public static <T> List<T> copyList(List<T> list) {
        return list != null ? new ArrayList<T>(list) : new ArrayList<T>();
    }

    /** True when the lists do not hold equal elements in the same order. */
    public static <T> boolean isDifferent(List<T> a, List<T> b) {
        return a == null ? b != null : !a.equals(b);
    }

    /** The first element that matches, or null. */
    public static <T> T findFirst(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
