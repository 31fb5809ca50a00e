/*
 * Stand-in for Crashlytics (not served and not rebuilt here): keeps the user values it is given
 * and reports nothing.
 */
package com.crashlytics.android;

public final class Crashlytics {
    private static String userEmail;
    private static String userName;
    private static String userIdentifier;

    private Crashlytics() {
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
