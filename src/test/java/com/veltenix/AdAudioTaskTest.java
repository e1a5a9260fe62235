package com.veltenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the audio ad's result reaches the controller. */
@RunWith(RobolectricTestRunner.class)
public class AdAudioTaskTest {

    @Test
    public void malformedAddressReachesTheControllerAsMalformed() throws Exception {
        final int[] result = { -1 };
        final AdController controller = new AdController() {
            @Override
            public void audioAdRetrieved(final int code) {
                result[0] = code;
            }
        };
        new AdAudioTask(controller, RuntimeEnvironment.getApplication()).execute("no address").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, result[0]);
    }
}
