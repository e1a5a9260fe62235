/*
 * Shows audio tracks as two-line rows (title over artist) and starts playback when a row is
 * tapped. The fragment arguments pick the data source: the play queue, or the device's media
 * library, optionally narrowed by a search string. The adapter is created empty in
 * onActivityCreated and filled by reload, which onStart runs and which reruns on every
 * META_CHANGED broadcast while the fragment is started. A tap hands every row's id to
 * MusicUtils.playAll, so the whole list is queued and play begins at the tapped row.
 */
package net.evrelia.musicplayer.ui.fragments.list;

import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Collections;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.service.MPService;

/**
 * Lists tracks, title and artist a row. With the mimetype of a playlist and the id -3 it lists the
 * queue; otherwise the library, narrowed by the "query" argument when there is one. A tap plays
 * the list from the tapped track.
 */
public class TracksFragment extends ListFragment {

    /** The "_id" of the queue. */
    public static final long PLAYLIST_QUEUE = -3;

    /**
     * Column order matters: queryQueue and onListItemClick read the id at index 0, and queryQueue
     * reads title and artist at indexes 1 and 2.
     */
    private static final String[] COLUMNS = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST };

    private SimpleCursorAdapter mAdapter;

    public TracksFragment() {
    }

    public TracksFragment(final Bundle args) {
        setArguments(args);
    }

    /**
     * Both checks must pass. Without arguments, with another mimetype, or with an absent "_id"
     * (which getLong reads as 0), the fragment lists the library.
     */
    private boolean isQueue() {
        final Bundle args = getArguments();
        return args != null && Audio.Playlists.CONTENT_TYPE.equals(args.getString("mimetype"))
                && args.getLong("_id") == PLAYLIST_QUEUE;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor, so the list stays empty until onStart calls reload.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { Audio.Media.TITLE, Audio.Media.ARTIST },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so reloads happen only while
        // the fragment is started. Registering before reload means a change that arrives during
        // the first load still triggers another reload.
        getActivity().registerReceiver(mStatusListener, new IntentFilter(MPService.META_CHANGED));
        reload();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mStatusListener);
        super.onStop();
    }

    private void reload() {
        // swapCursor hands back the cursor it replaces, and it is closed here because nothing else
        // holds it. On the first call it is null.
        final Cursor old = mAdapter.swapCursor(isQueue() ? queryQueue() : queryLibrary());
        if (old != null) {
            old.close();
        }
    }

    private Cursor queryLibrary() {
        final String query = getArguments() == null ? null : getArguments().getString("query");
        String selection = null;
        String[] args = null;
        if (query != null) {
            // Each LIKE uses its own placeholder, so the pattern is bound three times. With query
            // "blue" the pattern is "%blue%", and a song matches through its title, artist or
            // album; results are ordered by title.
            selection = Audio.Media.TITLE + " LIKE ? OR " + Audio.Media.ARTIST + " LIKE ? OR "
                    + Audio.Media.ALBUM + " LIKE ?";
            final String like = "%" + query + "%";
            args = new String[] { like, like, like };
        }
        return getActivity().getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                selection, args, Audio.Media.TITLE);
    }

    /** The queue's tracks from the media store, in queue order. */
    private Cursor queryQueue() {
        final long[] queue = MusicUtils.getQueue();
        final MatrixCursor result = new MatrixCursor(COLUMNS, queue.length);
        // An empty queue returns the empty cursor at once, so no "IN ()" selection with zero
        // placeholders is ever built.
        if (queue.length == 0) {
            return result;
        }
        final String[] args = new String[queue.length];
        for (int i = 0; i < queue.length; i++) {
            args[i] = String.valueOf(queue[i]);
        }
        // The selection has one "?" per queue entry. For a queue of 7, 3 and 9 it reads "_id IN
        // (?,?,?)" with arguments "7", "3" and "9". The store returns the rows in its own order,
        // not queue order.
        final Cursor c = getActivity().getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, Audio.Media._ID + " IN (" + TextUtils.join(",", Collections.nCopies(queue.length, "?")) + ")", args, null);
        // Walking the queue and scanning the store rows for each id restores queue order. An id
        // missing from the store gets no row, and an id queued twice gets two rows. The scan costs
        // queue length times row count.
        for (final long id : queue) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                if (c.getLong(0) == id) {
                    result.addRow(new Object[] { id, c.getString(1), c.getString(2) });
                    break;
                }
            }
        }
        c.close();
        return result;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Cursor c = mAdapter.getCursor();
        // The ids are read in adapter order, so the row position passed to playAll is also the
        // tapped track's index in the new queue.
        final long[] list = new long[c.getCount()];
        for (int i = 0; i < list.length; i++) {
            c.moveToPosition(i);
            list[i] = c.getLong(0);
        }
        MusicUtils.playAll(list, position);
        // A tap in the queue only changes the track. From the library it also opens the
        // now-playing screen.
        if (!isQueue()) {
            startActivity(new Intent(getActivity(), AudioPlayerHolder.class));
        }
    }

    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            reload();
        }
    };
}
