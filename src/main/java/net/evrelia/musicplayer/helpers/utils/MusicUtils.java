/*
 * Holds the process-wide handle to the playback service and wraps each remote call, so a missing
 * service or a RemoteException gives a fallback value (-1, null or an empty array) instead of an
 * exception. Binding records one ServiceConnection per wrapped context in sConnectionMap, and the
 * handle is cleared once the last binding is gone. The playlist helpers query and write the
 * external media store directly and use -1 for a playlist that does not exist.
 */
package net.evrelia.musicplayer.helpers.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;

import java.util.HashMap;

import net.evrelia.musicplayer.IMPService;
import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.service.MPService;
import net.evrelia.musicplayer.service.ServiceToken;

/**
 * Static access to the playback service and to the media store's playlists.
 */
public class MusicUtils {

    /** The bound service, or null while nothing is bound. */
    public static IMPService mService = null;

    /**
     * Keyed by the ContextWrapper made in bindToService. The token carries that same wrapper back,
     * and ContextWrapper keeps Object's equality, so the lookup matches by identity.
     */
    private static final HashMap<Context, ServiceConnection> sConnectionMap = new HashMap<Context, ServiceConnection>();

    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        // A fresh wrapper on each call gives each binding its own map key, even when one activity
        // binds twice.
        final ContextWrapper cw = new ContextWrapper(context);
        final Intent intent = new Intent(cw, MPService.class);
        // Started as well as bound, so playback goes on when every screen has unbound.
        cw.startService(intent);
        // Flags 0 mean bindService does not create the service itself; the startService call just
        // before is what brings it up.
        if (cw.bindService(intent, callback, 0)) {
            sConnectionMap.put(cw, callback);
            return new ServiceToken(cw);
        }
        // On failure nothing is recorded and the caller gets null, which unbindFromService
        // ignores.
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper cw = token.mWrappedContext;
        final ServiceConnection callback = sConnectionMap.remove(cw);
        // A token whose connection was already removed is ignored, so unbinding twice with the
        // same token does nothing the second time.
        if (callback == null) {
            return;
        }
        cw.unbindService(callback);
        // The handle is cleared only when no other context is still bound, because all of them
        // share mService.
        if (sConnectionMap.isEmpty()) {
            mService = null;
        }
    }

    public static long getCurrentAudioId() {
        try {
            if (mService != null) {
                return mService.getAudioId();
            }
        } catch (final RemoteException ignored) {
        }
        // -1 covers both a missing service and a failed call, and matches the value the service
        // itself reports for an empty queue.
        return -1;
    }

    public static int getAudioSessionId() {
        try {
            if (mService != null) {
                return mService.getAudioSessionId();
            }
        } catch (final RemoteException ignored) {
        }
        // -1 here means unknown; the service itself reports 0 when it has no player.
        return -1;
    }

    public static String getTrackName() {
        try {
            return mService == null ? null : mService.getTrackName();
        } catch (final RemoteException e) {
            return null;
        }
    }

    public static String getArtistName() {
        try {
            return mService == null ? null : mService.getArtistName();
        } catch (final RemoteException e) {
            return null;
        }
    }

    public static long[] getQueue() {
        try {
            // An empty array, never null, whether the service is missing or the call fails.
            return mService == null ? new long[0] : mService.getQueue();
        } catch (final RemoteException e) {
            return new long[0];
        }
    }

    /** Plays the list from the given position. */
    public static void playAll(final long[] list, final int position) {
        try {
            if (mService != null) {
                mService.open(list, position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void toggleFavorite() {
        try {
            if (mService != null) {
                mService.toggleFavorite();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static boolean isFavorite(final Context context, final long id) {
        // Looking up the favourites id can create that playlist as a side effect of this read.
        final Cursor c = context.getContentResolver().query(
                Audio.Playlists.Members.getContentUri("external", getFavoritesId(context)),
                new String[] { Audio.Playlists.Members.AUDIO_ID }, Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[] { String.valueOf(id) }, null);
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The id of the favourites playlist, which is made when first needed. */
    public static long getFavoritesId(final Context context) {
        final String name = context.getString(R.string.favorite);
        final long id = getPlaylistId(context, name);
        // The first call creates an empty playlist named by R.string.favorite; later calls find it
        // by that name.
        return id != -1 ? id : createPlaylist(context, name);
    }

    public static long getPlaylistId(final Context context, final String name) {
        final Cursor c = context.getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { Audio.Playlists._ID }, Audio.Playlists.NAME + "=?", new String[] { name }, null);
        try {
            // If several playlists share the name, whichever row the query returns first wins.
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static long createPlaylist(final Context context, final String name) {
        final ContentValues values = new ContentValues(1);
        values.put(Audio.Playlists.NAME, name);
        final Uri uri = context.getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // parseId takes the last path segment of the inserted row's Uri as the new playlist id.
        return ContentUris.parseId(uri);
    }

    /** Appends the tracks to the playlist and returns how many were added. */
    public static int addToPlaylist(final Context context, final long[] ids, final long playlistId) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Audio.Playlists.Members.getContentUri("external", playlistId);
        final Cursor c = resolver.query(uri, new String[] { Audio.Playlists.Members.AUDIO_ID }, null, null, null);
        // New tracks go after the current members: with 4 members, three ids get play orders 4, 5
        // and 6.
        int order = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        for (final long id : ids) {
            final ContentValues values = new ContentValues(2);
            values.put(Audio.Playlists.Members.AUDIO_ID, id);
            values.put(Audio.Playlists.Members.PLAY_ORDER, order++);
            resolver.insert(uri, values);
        }
        // The count is ids.length, taken without checking what each insert returned.
        return ids.length;
    }

    public static void removeFromPlaylist(final Context context, final long id, final long playlistId) {
        // Deletes every row with that audio id, so a track listed twice leaves the playlist
        // entirely.
        context.getContentResolver().delete(Audio.Playlists.Members.getContentUri("external", playlistId),
                Audio.Playlists.Members.AUDIO_ID + "=?", new String[] { String.valueOf(id) });
    }
}
