package com.dortatia.ren.utils;

/**
 * The latest version as the server reported it (SplashActivity and the settings tab fill these),
 * and the version of the local contacts database.
 */
public class Constants {
    public static String UPDATEURL = "";
    public static String UPDATECONTENT = "";
    /**
     * MINVERSION and VERSION stay 0 until the server's answer is stored.
     */
    public static int MINVERSION;
    public static int VERSION;
    public static int DB_VERSION = 1;
}
