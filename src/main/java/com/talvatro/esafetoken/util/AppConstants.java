/*
 * Process-wide static values shared by the app: mutable strings for the open app and its last
 * code, SMS fee prefixes, and the preset ids paired with bundled keys.
 */
package com.talvatro.esafetoken.util;

public final class AppConstants
{
    // the app id now open, and the last Passpod code shown
    public static String cachedAppId;
    /**
     * Both are null until some code sets them.
     */
    public static String cachedOtp;

    // order and unsubscribe SMS codes: the default fee code is appCode*tdAppCode*jiaozhun
    public static String appCode = "DG";
    /**
     * Used as prefixes in fee codes, e.g. appCode plus an app's digits, then tdAppCode plus the
     * same digits.
     */
    public static String tdAppCode = "TD";

    // keys bundled for the preset apps (placeholders), keyPool[i] belongs to presetIds[i]
    public static String[] presetIds = new String[]{"ZP10001", "ZP10002",
            "ZP10003", "ZP10004", "ZP10005", "ZP10006", "ZP10007", "ZP10008",
            "ZP10009", "ZP10010", "ZP10011", "ZP10012", "ZP10013", "ZP10014",
            "ZP10015", "ZP10016", "ZP10017", "ZP10018", "ZP10019", "ZP10020"};

    /**
     * Must keep the same length and order as presetIds: FileDownloader.findKeyIndex returns a
     * position in presetIds, which by the pairing picks the entry here.
     */
    public static String[] keyPool = new String[]{
            "5A503130303031000000000000000000", "5A503130303032000000000000000000",
            "5A503130303033000000000000000000", "5A503130303034000000000000000000",
            "5A503130303035000000000000000000", "5A503130303036000000000000000000",
            "5A503130303037000000000000000000", "5A503130303038000000000000000000",
            "5A503130303039000000000000000000", "5A503130303130000000000000000000",
            "5A503130303131000000000000000000", "5A503130303132000000000000000000",
            "5A503130303133000000000000000000", "5A503130303134000000000000000000",
            "5A503130303135000000000000000000", "5A503130303136000000000000000000",
            "5A503130303137000000000000000000", "5A503130303138000000000000000000",
            "5A503130303139000000000000000000", "5A503130303230000000000000000000"};
}
