/*
 * Stand-in for the device's media store (authority "media"), on SQLite: the audio rows, the
 * playlists and their members that are inserted into it. Tests and the start command register it
 * with Robolectric and insert their songs, as a device's media scanner would.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 0;
    private static final int AUDIO_ID = 1;
    private static final int PLAYLISTS = 2;
    private static final int MEMBERS = 3;

    private static final String[] TABLES = { "audio", "audio", "playlists", "members" };
    /** The column that the number in the uri names, per match. */
    private static final String[] KEYS = { null, "_id", null, "playlist_id" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Only external audio, playlists and members match; the real media provider also serves
        // the internal volume, images and video.
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows vanish when the provider is created
        // again; the device's store keeps them.
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static int match(final Uri uri) {
        final int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    /** Narrows the selection to the row or playlist that the uri names. */
    private static String where(final int match, final String selection) {
        if (KEYS[match] == null) {
            return selection;
        }
        return KEYS[match] + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(final int match, final Uri uri, final String[] selectionArgs) {
        if (KEYS[match] == null) {
            return selectionArgs;
        }
        final String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final int match = match(uri);
        return mDb.query(TABLES[match], projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null,
                sortOrder == null && match == MEMBERS ? "play_order" : sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final int match = match(uri);
        final ContentValues row = new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        // No content observers are notified, unlike the real media store after an insert, update
        // or delete.
        return ContentUris.withAppendedId(uri, mDb.insert(TABLES[match], null, row));
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final int match = match(uri);
        return mDb.delete(TABLES[match], where(match, selection), whereArgs(match, uri, selectionArgs));
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        final int match = match(uri);
        return mDb.update(TABLES[match], values, where(match, selection), whereArgs(match, uri, selectionArgs));
    }

    @Override
    public String getType(final Uri uri) {
        // Always null here; the real media store returns MIME types for its audio and playlist
        // uris.
        return null;
    }
}
