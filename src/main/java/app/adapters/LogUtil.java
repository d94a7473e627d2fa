package app.adapters;

import android.util.Log;

public final class LogUtil {
    /**
     * Logs the message under the tag and then prints the full trace. A null message may be
     * rejected by Log.e.
     */
    public static void logError(Exception e, String tag) {

        Log.e(tag, e.getMessage());
        e.printStackTrace();
    }
}
