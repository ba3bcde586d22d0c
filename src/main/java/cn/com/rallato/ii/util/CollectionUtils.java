/*
 * Copies an array's elements into a new ArrayList; a null or empty array yields an empty list
 * rather than null.
 */
package cn.com.rallato.ii.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    private final static String TAG = CollectionUtils.class.getName();

    public static List toList(Object[] array) {
        List list = new ArrayList();

        if (array != null && array.length > 0) {
            for (Object item : array) {
                list.add(item);
            }

            return list;
        }

        return list;
    }
}
