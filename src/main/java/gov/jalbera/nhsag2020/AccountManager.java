/*
 * Stores the member's details as strings in the app's shared preferences through Constants, one
 * key per field. Each getter returns null until its save has run. Flags and numbers are written as
 * text: the login flag as "1" or "0", and the point count in decimal. VerifyFragment saves the
 * name, phone, register time, invite code and login flag after a successful verification.
 */
package gov.jalbera.nhsag2020;

import android.content.Context;

/**
 * The member's stored data, kept through Constants.get and set.
 */
public class AccountManager {

    public static String getAccessTime(Context context) { return Constants.get(context, "access_time"); }
    public static void saveAccessTime(Context context, String value) { Constants.set(context, "access_time", value); }

    public static String getName(Context context) { return Constants.get(context, "name"); }
    public static void saveName(Context context, String value) { Constants.set(context, "name", value); }

    public static String getPhone(Context context) { return Constants.get(context, "phone"); }
    public static void savePhone(Context context, String value) { Constants.set(context, "phone", value); }

    public static String getRegisterTime(Context context) { return Constants.get(context, "register_time"); }
    public static void saveRegisterTime(Context context, String value) { Constants.set(context, "register_time", value); }

    public static String getInviteCode(Context context) { return Constants.get(context, "invite_code"); }
    public static void saveInviteCode(Context context, String value) { Constants.set(context, "invite_code", value); }

    /**
     * Only a stored "1" counts as signed in, so a flag that was never saved reads false.
     */
    public static boolean isActLogin(Context context) { return "1".equals(Constants.get(context, "login")); }
    public static void saveActLogin(Context context, boolean value) { Constants.set(context, "login", value ? "1" : "0"); }

    /**
     * Stored as decimal text, e.g. 120 becomes "120"; no getter for it appears here.
     */
    public static void savePoint(Context context, int value) { Constants.set(context, "point", String.valueOf(value)); }

    public static String getiOSURL(Context context) { return Constants.get(context, "ios_url"); }
    public static void saveiOSURL(Context context, String value) { Constants.set(context, "ios_url", value); }

    public static String getAndroidURL(Context context) { return Constants.get(context, "android_url"); }
    public static void saveAndroidURL(Context context, String value) { Constants.set(context, "android_url", value); }

    /**
     * The intro, with links, that the sign-in and register screens show.
     */
    public static String getIntro(Context context) { return context.getString(R.string.intro); }
}
