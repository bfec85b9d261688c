/*
 * Gathers the API endpoints, which are built from the api.base setting in Configure. It also holds
 * the dialog builders the screens share and a get and set pair over one private shared-preferences
 * file. The endpoint strings are fixed when the class is first loaded, so Configure is read at
 * that moment. AccountManager keeps all member data through get and set.
 */
package gov.jalbera.nhsag2020;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrevan.android.framework.Configure;

import java.util.List;

/**
 * The API's addresses, the app's dialogs and its stored strings.
 */
public class Constants {
    /**
     * Paths are appended with no separator, so the base must itself end with the slash.
     */
    private static final String API_BASE = Configure.instance().getString("api.base");
    public static final String API_POST_SIGNIN = API_BASE + "signin";
    public static final String API_POST_REGISTER = API_BASE + "register";
    public static final String API_POST_VERIFY = API_BASE + "verify";
    public static final String API_POST_PROFILE = API_BASE + "profile";
    public static final String API_POST_REDEEM = API_BASE + "redeem";
    public static final String API_GET_PLACE = API_BASE + "place";

    public static final String URL_RULE = "https://www.example.org/nhsag2020/rule.html";
    public static final String URL_PRIVACY = "https://www.example.org/nhsag2020/privacy.html";

    /**
     * Both get and set open this file; renaming it would hide every value stored earlier.
     */
    private static final String PREFERENCES = "nhsag2020";

    /**
     * A button for each text that is not null: text1 with listener1, text2 with listener2.
     */
    public static AlertDialog ErrorAlertDialog(Context context, String title, String message, String text1, String text2,
                                               DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        // text1 becomes the negative button and text2 the positive one; e.g. a null text1 with a
        // text2 shows only a positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (text1 != null)
            builder.setNegativeButton(text1, listener1);
        if (text2 != null)
            builder.setPositiveButton(text2, listener2);
        return builder.create();
    }

    public static ProgressDialog ProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable, so the back key cannot close it; callers must call cancel themselves.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A list dialog; a tap reports the item's index to listener.
     */
    public static AlertDialog AlertWithMultipleSelect(Context context, String title, List<String> items,
                                                      DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setItems(items.toArray(new String[0]), listener)
                .setOnCancelListener(cancelListener).create();
    }

    public static String get(Context context, String key) {
        // Returns null for a key that was never set.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void set(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
