/*
 * Stand-in for the ad SDK's log: it writes to the Android log.
 */
package com.veltenix;

import android.util.Log;

public class AdLog {

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
    }
}
