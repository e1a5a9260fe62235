/*
 * Stand-in for the ad SDK's AdWakeLock. The SDK hides its strings; decodeString decodes nothing.
 */
package com.veltenix;

public class AdWakeLock {

    public static String decodeString(final String encoded) {
        return encoded;
    }
}
