/*
 * Stand-in for the ad SDK's controller, an ad service that is not rebuilt here. The SDK hides its
 * strings; decodeString decodes nothing.
 */
package com.veltenix;

public class AdController {

    public void audioAdRetrieved(final int result) {
        AdLog.d("AdController", "audio ad result " + result);
    }

    public static String decodeString(final String encoded) {
        return encoded;
    }
}
