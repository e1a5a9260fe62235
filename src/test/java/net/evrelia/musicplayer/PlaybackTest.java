/*
 * Drives playback through the now-playing screen, the service and MusicUtils. Each test starts
 * with Blue Train playing from the title-sorted library queue. The tests cover the queue page's
 * order and taps, the player buttons, the favourite toggle, how the queue behaves at its ends and
 * at the end of a track, and results when no service is bound.
 */
package net.evrelia.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.service.MPService;

/** The queue page, the player page and the favourites, and the queue's rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private long[] ids;
    private AudioPlayerHolder holder;

    @Before
    public void setUp() {
        ids = Device.setUp(AppTest.SONGS);
        // Row 0 is Blue Train, so the queue is ids in title order and playback starts at ids[0].
        holder = Device.tap(Device.startLibrary(new Intent(Intent.ACTION_MAIN)), 0);
    }

    private String text(final int id) {
        return ((TextView) holder.findViewById(id)).getText().toString();
    }

    @Test
    public void queuePageListsTheQueueInOrderAndTapPlaysTheTrack() {
        // The queue is reordered to Take Five, Blue Train, So What. Idling delivers META_CHANGED,
        // so the queue page reloads.
        MusicUtils.playAll(new long[] { ids[2], ids[0], ids[1] }, 0);
        Device.idle();
        final ListView queue = (ListView) holder.findViewById(android.R.id.list);
        assertEquals(3, queue.getCount());
        final View row = queue.getAdapter().getView(1, null, queue);
        // Row 1 shows Blue Train because the page follows queue order, not title order.
        assertEquals("Blue Train", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Tapping a queue row only moves playback to that track, here ids[1], So What.
        queue.performItemClick(null, 2, queue.getItemIdAtPosition(2));
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
    }

    @Test
    public void playerPageShowsTheTrackAndItsButtonsWork() throws Exception {
        assertEquals("Blue Train", text(R.id.audio_player_track));
        assertEquals("John Coltrane", text(R.id.audio_player_album_artist));
        final ImageButton play = (ImageButton) holder.findViewById(R.id.audio_player_play);
        // While playing, a click pauses and the button switches to the play icon; a second click
        // resumes.
        play.performClick();
        Device.idle();
        assertFalse(MusicUtils.mService.isPlaying());
        assertEquals(R.drawable.apollo_holo_dark_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(MusicUtils.mService.isPlaying());
        // next moves from Blue Train to So What and prev moves back; each idle lets the title
        // refresh.
        holder.findViewById(R.id.audio_player_next).performClick();
        Device.idle();
        assertEquals("So What", text(R.id.audio_player_track));
        holder.findViewById(R.id.audio_player_prev).performClick();
        Device.idle();
        assertEquals("Blue Train", text(R.id.audio_player_track));
    }

    @Test
    public void favoriteTogglesAndTheIconFollows() {
        // Menu item 1 is the favourite toggle, and its icon must follow the stored state both
        // ways.
        shadowOf(holder).clickMenuItem(1);
        Device.idle();
        assertTrue(MusicUtils.isFavorite(holder, ids[0]));
        assertEquals(R.drawable.apollo_holo_light_favorite_selected,
                shadowOf(shadowOf(holder).getOptionsMenu().findItem(1).getIcon()).getCreatedFromResId());
        shadowOf(holder).clickMenuItem(1);
        Device.idle();
        assertFalse(MusicUtils.isFavorite(holder, ids[0]));
        assertEquals(R.drawable.apollo_holo_light_favorite_normal,
                shadowOf(shadowOf(holder).getOptionsMenu().findItem(1).getIcon()).getCreatedFromResId());
    }

    @Test
    public void queueStaysInBoundsAndGoesOnAtTheEndOfATrack() throws Exception {
        // prev at the first track stays on it.
        MusicUtils.mService.prev();
        assertEquals(ids[0], MusicUtils.getCurrentAudioId());
        // Idling 181 s passes the 180 s duration that Device gave each song, so playback moves on
        // to ids[1] and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.mService.isPlaying());
        MusicUtils.playAll(ids, 2);
        // next at the last track stays on it.
        MusicUtils.mService.next();
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
    }

    @Test
    public void nothingBoundOrQueuedGivesNoTrack() {
        // With the service reference cleared, the MusicUtils calls return -1, null and an empty
        // queue, and the toggle does nothing.
        MusicUtils.mService = null;
        assertEquals(-1, MusicUtils.getCurrentAudioId());
        assertNull(MusicUtils.getTrackName());
        MusicUtils.toggleFavorite();
        assertEquals(0, MusicUtils.getQueue().length);
        // A service created with an empty queue also accepts toggleFavorite and next, and reports
        // -1 as its track id.
        final MPService idle = Robolectric.buildService(MPService.class).create().get();
        idle.toggleFavorite();
        idle.next();
        assertEquals(-1, idle.getAudioId());
    }
}
