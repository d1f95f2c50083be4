/*
 * Orders Comparable values with nulls first: two nulls are equal, a null is less than any
 * non-null, otherwise compareTo decides.
 */
package com.cyvelio.android.util;

import java.util.Comparator;

public final class SafeComparator<T extends Comparable<T>> implements Comparator<T> {
    @Override
    public int compare(T o1, T o2) {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }
            return -1;
        } else if (o2 == null) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }
}
