/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.dortatia.ren;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dortatia.ren.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dortatia.ren.permission.MIPUSH_RECEIVE";
    }

}
