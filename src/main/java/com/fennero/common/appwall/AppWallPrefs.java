/*
 * Saves when the app wall was last shown, as a long in this library's private preferences.
 */
package com.fennero.common.appwall;

import android.content.Context;

public class AppWallPrefs {
    static final String PREFS_NAME = "com.fennero.common.appwall";
    static final String LAST_SHOWN_TIME = "last_shown_time";

    public static void setLastShownTime(Context context, long time) {
        // apply() writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_SHOWN_TIME, time).apply();
    }
}
