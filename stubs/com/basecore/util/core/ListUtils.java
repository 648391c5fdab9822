// Small working replacement of the com.basecore base library (not served by any registry).
package com.basecore.util.core;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
