package app.adapters;

import android.util.Log;

public final class LogUtil {
    /**
     * Logs the message under the tag and then prints the full trace. A null message is logged as
     * "null", since Log.e rejects null.
     */
    public static void logError(Exception e, String tag) {

        Log.e(tag, String.valueOf(e.getMessage()));
        e.printStackTrace();
    }
}
