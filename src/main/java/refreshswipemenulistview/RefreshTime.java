package refreshswipemenulistview;

import android.content.Context;

/**
 * Keeps the text of the last refresh time in SharedPreferences, so it outlives the screen.
 */
public class RefreshTime {
    private static final String PREFS = "refresh_time";
    private static final String KEY = "refresh_time";

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
    }
}
