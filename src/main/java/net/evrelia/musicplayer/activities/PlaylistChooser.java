/*
 * Builds two parallel lists, labels for the adapter and playlist ids in mIds, so a clicked
 * position maps straight to an id. Row 0 is always the new-playlist entry with id -1, and the
 * media store's playlists follow, sorted by name. Picking a row adds the tracks from the intent to
 * that playlist, shows a count and closes the screen.
 */
package net.evrelia.musicplayer.activities;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;

/**
 * Answers ADD_TO_PLAYLIST: lists a new playlist and the media store's playlists, and adds the
 * tracks in "playlistlist" to the one picked.
 */
public class PlaylistChooser extends ListActivity {

    /**
     * Same order and length as the adapter's labels; -1 marks the entry that creates a playlist.
     */
    private final List<Long> mIds = new ArrayList<Long>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> names = new ArrayList<String>();
        names.add(getString(R.string.new_playlist));
        mIds.add(-1L);
        final Cursor c = getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { Audio.Playlists._ID, Audio.Playlists.NAME }, null, null, Audio.Playlists.NAME);
        while (c != null && c.moveToNext()) {
            mIds.add(c.getLong(0));
            names.add(c.getString(1));
        }
        if (c != null) {
            c.close();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        long playlistId = mIds.get(position);
        if (playlistId == -1) {
            // Finds the first unused numbered name: if the names the template gives for 1 and 2
            // already exist, n stops at 3 and that playlist is created.
            int n = 1;
            while (MusicUtils.getPlaylistId(this, getString(R.string.new_playlist_name_template, n)) != -1) {
                n++;
            }
            playlistId = MusicUtils.createPlaylist(this, getString(R.string.new_playlist_name_template, n));
        }
        final int added = MusicUtils.addToPlaylist(this, getIntent().getLongArrayExtra("playlistlist"), playlistId);
        // The count both chooses the plural form and fills in the number in the message.
        Toast.makeText(this, getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, added, added),
                Toast.LENGTH_SHORT).show();
        finish();
    }
}
