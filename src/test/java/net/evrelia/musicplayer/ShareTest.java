/*
 * Checks the share dialog and analytics on the now-playing screen, with So What playing. share
 * opens the dialog from the menu. Each test checks what one dialog button sends, either an intent
 * or a Facebook post seen in the log. The analytics test reads the tracker's log output and shows
 * whether the setting allows a page view.
 */
package net.evrelia.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;

/** Sharing the track, and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The full text that Facebook, Twitter and the chooser must all carry, with the same opening
     * the dialog shows.
     */
    private static final String MESSAGE = "Now listening to So What by Miles Davis\n#MusicPlayer \n\nvia Music Player";

    private AudioPlayerHolder holder;

    @Before
    public void setUp() {
        Device.setUp(AppTest.SONGS);
        holder = Device.tap(Device.startLibrary(new Intent(Intent.ACTION_MAIN)), 1);
    }

    private Dialog share() {
        shadowOf(holder).clickMenuItem(R.id.share);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogNamesTheTrackAndArtist() {
        assertEquals("Now listening to So What by Miles Davis",
                ((TextView) share().findViewById(R.id.shareTextDialog)).getText().toString());
    }

    @Test
    public void facebookLogsInPostsAndSaysSo() throws Exception {
        share().findViewById(R.id.dialogShare_FB).performClick();
        // The post runs off the main thread. The loop polls for up to 2 s (100 times 20 ms) until
        // its log appears, then waits 100 ms more and idles so the toast posted back to the main
        // thread is shown.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Facebook").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        Device.idle();
        assertEquals("POST me/feed: " + MESSAGE, ShadowLog.getLogsForTag("Facebook").get(0).msg);
        assertEquals("Status updated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterAndMoreSendTheMessage() {
        share().findViewById(R.id.dialogShareTwitter).performClick();
        // Twitter gets a direct intent to its package. More wraps the same text in a chooser
        // intent.
        Intent sent = shadowOf(holder).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(MESSAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
        share().findViewById(R.id.dialogShareMore).performClick();
        sent = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals(MESSAGE, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void analyticsTracksThePageWhenOnAndNothingWhenOff() {
        Robolectric.buildActivity(AudioPlayerHolder.class).setup().stop();
        // A screen that is set up and then stopped logs one page view for the now-playing page.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg
                .endsWith("page view /J-Music Player/AudioHolder v1.0"));
        ShadowLog.clear();
        // Analytics is off when the screen starts and back on before it stops. No log appears, so
        // the setting read at start decides.
        PreferenceManager.getDefaultSharedPreferences(holder).edit().putBoolean("checkboxPrefAnalytics", false).commit();
        final ActivityController<AudioPlayerHolder> off = Robolectric.buildActivity(AudioPlayerHolder.class).setup();
        PreferenceManager.getDefaultSharedPreferences(holder).edit().putBoolean("checkboxPrefAnalytics", true).commit();
        off.stop();
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").isEmpty());
    }
}
