package adrt;

import android.content.Context;

/**
 * Stand-in for the bridge that an Android IDE injects to stream the app's logcat to itself. That
 * IDE is a host program that is not here, so this does nothing.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackageName) {
    }
}
