/*
 * Starts the app from the command line the way the launcher would. Songs are read from a
 * tab-separated file (title, artist, album per line) and the library rows are printed. With a row
 * number, that row is tapped and the page and track that open are printed.
 */
package net.evrelia.musicplayer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.activities.MusicLibrary;

/**
 * Starts the app from its launcher: mvn -B -q test -Dtest=Start -Dsongs=FILE [-Drow=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final List<String[]> songs = new ArrayList<String[]>();
        // Without -Dsongs the file stubs/songs.tsv is read. Blank lines are skipped.
        for (final String line : Files.readAllLines(Paths.get(System.getProperty("songs", "stubs/songs.tsv")))) {
            if (!line.trim().isEmpty()) {
                // The two added tabs guarantee three fields even on short lines: "Intro" becomes
                // "Intro", "" and "". The limit of 3 keeps any further tabs inside the third
                // field.
                songs.add((line + "\t\t").split("\t", 3));
            }
        }
        Device.setUp(songs.toArray(new String[0][]));
        final MusicLibrary library = Device.startLibrary(new Intent(Intent.ACTION_MAIN));
        final ListView list = (ListView) library.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            // Rows print in list order as "index. title - artist". That index is the value to pass
            // as -Drow.
            System.out.println(i + ". " + ((TextView) row.findViewById(android.R.id.text1)).getText() + " - "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        if (System.getProperty("row") != null) {
            // Without -Drow the run ends after listing, so no playback starts.
            final AudioPlayerHolder holder = Device.tap(library, Integer.parseInt(System.getProperty("row")));
            final ViewPager pager = (ViewPager) holder.findViewById(R.id.viewPager);
            // Page 1 is the player and any other page is labelled the queue.
            System.out.println("Now playing, page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount()
                    + " (" + (pager.getCurrentItem() == 1 ? "player" : "queue") + ")");
            System.out.println("Title: " + ((TextView) holder.findViewById(R.id.audio_player_track)).getText());
            System.out.println("Artist: " + ((TextView) holder.findViewById(R.id.audio_player_album_artist)).getText());
        }
    }
}
