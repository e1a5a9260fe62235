/*
 * Holds a queue of media store audio ids with a position in it, and one MediaPlayer for the track
 * at that position. Every track change goes through openCurrent, which releases the old player,
 * reads title and artist, prepares a new player and broadcasts META_CHANGED; play and pause
 * broadcast PLAYSTATE_CHANGED. Bound clients reach all of this through mBinder, and the end of
 * each track moves on through the queue until it reaches the last one.
 */
package net.evrelia.musicplayer.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore.Audio;
import android.util.Log;

import net.evrelia.musicplayer.IMPService;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;

/**
 * Plays the queue from the media store and tells the screens of each change by broadcast.
 */
public class MPService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String META_CHANGED = "net.evrelia.musicplayer.metachanged";
    public static final String PLAYSTATE_CHANGED = "net.evrelia.musicplayer.playstatechanged";

    private static final String TAG = "MPService";

    /**
     * Starts empty, so getAudioId, prev and next stay in bounds before the first open.
     */
    private long[] mQueue = new long[0];
    private int mPos;
    private MediaPlayer mPlayer;
    private String mTrackName;
    private String mArtistName;

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    public void open(final long[] list, final int position) {
        // Cloned, so later changes to the caller's array do not alter the queue.
        mQueue = list.clone();
        // position is not checked here; openCurrent indexes mQueue with it, so it must lie inside
        // the list.
        mPos = position;
        openCurrent();
        play();
    }

    /** Prepares the track at the queue position and reads its title and artist. */
    private void openCurrent() {
        // The old player is released before the new one is made, so a failed open below leaves
        // mPlayer null and play() does nothing.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        final Uri uri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, mQueue[mPos]);
        final Cursor c = getContentResolver().query(uri,
                new String[] { Audio.Media.TITLE, Audio.Media.ARTIST }, null, null, null);
        if (c != null && c.moveToFirst()) {
            mTrackName = c.getString(0);
            mArtistName = c.getString(1);
        } else {
            mTrackName = null;
            mArtistName = null;
        }
        if (c != null) {
            c.close();
        }
        try {
            final MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, uri);
            // prepare() is synchronous, so opening blocks the calling thread until the data source
            // is ready.
            player.prepare();
            player.setOnCompletionListener(this);
            mPlayer = player;
        } catch (final Exception e) {
            Log.e(TAG, "Cannot open " + uri, e);
        }
        // Sent even when preparing failed, so screens refresh and show whatever title and artist
        // were read.
        sendBroadcast(new Intent(META_CHANGED));
    }

    public void play() {
        if (mPlayer != null) {
            mPlayer.start();
            sendBroadcast(new Intent(PLAYSTATE_CHANGED));
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            sendBroadcast(new Intent(PLAYSTATE_CHANGED));
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** Goes back one track; the first track starts again. */
    public void prev() {
        if (mQueue.length > 0) {
            // Clamped at 0: on the first track, prev reopens it and plays it from the start.
            mPos = Math.max(mPos - 1, 0);
            openCurrent();
            play();
        }
    }

    /** Goes on one track; the last track starts again. */
    public void next() {
        if (mQueue.length > 0) {
            // Example: with 3 tracks and position 2, next keeps position 2 and plays the last
            // track again.
            mPos = Math.min(mPos + 1, mQueue.length - 1);
            openCurrent();
            play();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // After the last track there is no next, only a play-state broadcast, so screens can show
        // that playback stopped.
        if (mPos < mQueue.length - 1) {
            next();
        } else {
            sendBroadcast(new Intent(PLAYSTATE_CHANGED));
        }
    }

    public long getAudioId() {
        return mQueue.length == 0 ? -1 : mQueue[mPos];
    }

    /** Adds the current track to the favourites, or takes it out when it is in. */
    public void toggleFavorite() {
        final long id = getAudioId();
        if (id == -1) {
            return;
        }
        // The favourites playlist is found, or created, before membership is checked.
        final long favorites = MusicUtils.getFavoritesId(this);
        if (MusicUtils.isFavorite(this, id)) {
            MusicUtils.removeFromPlaylist(this, id, favorites);
        } else {
            MusicUtils.addToPlaylist(this, new long[] { id }, favorites);
        }
    }

    private final IMPService.Stub mBinder = new IMPService.Stub() {
        @Override
        public void open(final long[] list, final int position) {
            MPService.this.open(list, position);
        }

        @Override
        public long[] getQueue() {
            // A copy, so the caller gets a snapshot and not the live array.
            return mQueue.clone();
        }

        @Override
        public void play() {
            MPService.this.play();
        }

        @Override
        public void pause() {
            MPService.this.pause();
        }

        @Override
        public boolean isPlaying() {
            return MPService.this.isPlaying();
        }

        @Override
        public void prev() {
            MPService.this.prev();
        }

        @Override
        public void next() {
            MPService.this.next();
        }

        @Override
        public long getAudioId() {
            return MPService.this.getAudioId();
        }

        @Override
        public int getAudioSessionId() {
            // 0 when no track is prepared; MusicUtils gives -1 instead when there is no service.
            return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
        }

        @Override
        public String getTrackName() {
            return mTrackName;
        }

        @Override
        public String getArtistName() {
            return mArtistName;
        }

        @Override
        public void toggleFavorite() {
            MPService.this.toggleFavorite();
        }
    };
}
