/*
 * Builds the fake phone that the tests run on, using Robolectric. setUp must come first: it
 * installs the media store, adds the songs, gives each one a playable duration, and makes binding
 * to MPService return a real binder. startLibrary and tap then open screens, and idle runs pending
 * main-thread work so broadcasts, binding and callbacks take effect.
 */
package net.evrelia.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore.Audio;
import android.widget.ListView;

import com.android.providers.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.activities.MusicLibrary;
import net.evrelia.musicplayer.service.MPService;

/** What the phone gives the app: the media store with its songs, the player and the service binding. */
public final class Device {

    /** Inserts the songs (title, artist, album) and returns their ids. */
    public static long[] setUp(final String[]... songs) {
        final Application app = RuntimeEnvironment.getApplication();
        // Registers the media store provider under the "media" authority, which is the one the
        // Audio URIs use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        final long[] ids = new long[songs.length];
        for (int i = 0; i < songs.length; i++) {
            final ContentValues values = new ContentValues();
            values.put(Audio.Media.TITLE, songs[i][0]);
            values.put(Audio.Media.ARTIST, songs[i][1]);
            values.put(Audio.Media.ALBUM, songs[i][2]);
            final Uri uri = app.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The returned ids follow the order of the songs argument, and the tests index them
            // that way.
            ids[i] = ContentUris.parseId(uri);
            // Each song gets a 180000 ms (three minute) duration and no preparation delay, so
            // playback can be started and can run to the end of a track.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // The service is created once, and bindService calls for MPService get its binder.
        final IBinder binder = Robolectric.buildService(MPService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MPService.class), binder);
        return ids;
    }

    public static MusicLibrary startLibrary(final Intent intent) {
        final MusicLibrary library = Robolectric.buildActivity(MusicLibrary.class, intent).setup().get();
        idle();
        return library;
    }

    /** Taps the row of the list and opens the screen that the tap starts. */
    public static AudioPlayerHolder tap(final MusicLibrary library, final int row) {
        final ListView list = (ListView) library.findViewById(android.R.id.list);
        // The click uses no row view, with the row's id taken from the adapter, as a real tap
        // would give.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        // Robolectric only records started activities, so the player screen is built by hand from
        // the recorded intent.
        final Intent next = shadowOf(library).getNextStartedActivity();
        final AudioPlayerHolder holder = Robolectric.buildActivity(AudioPlayerHolder.class, next).setup().get();
        idle();
        return holder;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
