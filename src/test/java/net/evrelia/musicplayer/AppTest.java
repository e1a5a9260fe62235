/*
 * Runs the app end to end against the fake device that Device builds. The tests cover the library
 * list, the now-playing screen's layout, binding to the playback service, and how a new intent
 * rebuilds the pages. setUp gives every test a fresh media store holding SONGS.
 */
package net.evrelia.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.activities.MusicLibrary;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.service.MPService;

/** The start, the now-playing screen, the service link and a new intent. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Each entry is title, artist, album. MenuTest, PlaybackTest and ShareTest reuse these songs,
     * and their expected rows and search hits depend on them.
     */
    static final String[][] SONGS = { { "Blue Train", "John Coltrane", "Blue Train" },
            { "So What", "Miles Davis", "Kind of Blue" }, { "Take Five", "Dave Brubeck", "Time Out" } };

    private long[] ids;

    @Before
    public void setUp() {
        ids = Device.setUp(SONGS);
    }

    @Test
    public void libraryListsSongsAndTapPlaysFromThatSong() throws Exception {
        final MusicLibrary library = Device.startLibrary(new Intent(Intent.ACTION_MAIN));
        assertEquals(3, ((ListView) library.findViewById(android.R.id.list)).getCount());
        // The library is sorted by title: Blue Train, So What, Take Five. Insertion order is the
        // same, so row 1 is ids[1] and the queue equals ids.
        final AudioPlayerHolder holder = Device.tap(library, 1);
        assertNotNull(holder);
        assertArrayEquals(ids, MusicUtils.getQueue());
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.mService.isPlaying());
    }

    @Test
    public void nowPlayingOpensOnThePlayerPage() {
        // Built with no intent and no tap, the screen must still open on page 1 of 2, which is the
        // player page; page 0 holds the queue.
        final AudioPlayerHolder holder = Robolectric.buildActivity(AudioPlayerHolder.class).setup().get();
        final ViewPager pager = (ViewPager) holder.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(holder.findViewById(R.id.audio_player_track));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, holder.getRequestedOrientation());
        assertTrue((holder.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void serviceIsBoundOnStartFollowedAndUnboundOnStop() throws Exception {
        final ActivityController<AudioPlayerHolder> controller = Robolectric.buildActivity(AudioPlayerHolder.class).setup();
        // Idling lets the queued bind complete, which sets MusicUtils.mService.
        Device.idle();
        assertNotNull(MusicUtils.mService);
        MusicUtils.playAll(ids, 0);
        MusicUtils.mService.toggleFavorite();
        // The favourite is toggled on the service directly. Only the META_CHANGED broadcast, once
        // delivered by idle, makes the menu icon show the selected state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MPService.META_CHANGED));
        Device.idle();
        assertEquals(R.drawable.apollo_holo_light_favorite_selected, shadowOf(
                shadowOf(controller.get()).getOptionsMenu().findItem(1).getIcon()).getCreatedFromResId());
        controller.stop();
        // The activity itself is the service connection, so stopping it must unbind it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(controller.get()));
    }

    @Test
    public void newIntentRefreshesBothPages() {
        final ActivityController<AudioPlayerHolder> controller = Robolectric.buildActivity(AudioPlayerHolder.class).setup();
        final View queue = controller.get().findViewById(android.R.id.list);
        final View player = controller.get().findViewById(R.id.audio_player_track);
        // After a new intent, both the queue list and the track title must be different view
        // instances, so both pages are rebuilt rather than kept.
        controller.newIntent(new Intent());
        assertNotSame(queue, controller.get().findViewById(android.R.id.list));
        assertNotSame(player, controller.get().findViewById(R.id.audio_player_track));
    }
}
