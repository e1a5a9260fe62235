/*
 * Checks that AdAudioTask reports the result code of its download to
 * AdController.audioAdRetrieved. retrieve runs the task with an address and returns the reported
 * code. The test compares a malformed address with an address whose connection always answers 500.
 */
package com.veltenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio ad's result reaches the controller. */
@RunWith(RobolectricTestRunner.class)
public class AdAudioTaskTest {

    /**
     * get() waits for the background work, and idling the main looper then delivers the callback
     * posted there. If the controller is never called, the result stays -1.
     */
    private static int retrieve(final String url) throws Exception {
        final int[] result = { -1 };
        final AdController controller = new AdController() {
            @Override
            public void audioAdRetrieved(final int code) {
                result[0] = code;
            }
        };
        new AdAudioTask(controller, RuntimeEnvironment.getApplication()).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void malformedAddressOrServerErrorIsNoSuccess() throws Exception {
        // An address with no protocol is expected to report 2.
        assertEquals(2, retrieve("no address"));
        // A server at "status:" answers every request with a server error.
        URL.setURLStreamHandlerFactory(protocol -> !"status".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(final URL u) {
                return new HttpURLConnection(u) {
                    @Override
                    public void setRequestMethod(final String method) {
                    }

                    @Override
                    public int getResponseCode() {
                        // Every request on this connection gets status 500, and no network is
                        // used.
                        return 500;
                    }

                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
        // A server error is expected to report 3, a different code from the malformed address.
        assertEquals(3, retrieve("status://ads/audio.mp3"));
    }
}
