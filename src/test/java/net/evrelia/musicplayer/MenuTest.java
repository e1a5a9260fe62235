package net.evrelia.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import net.evrelia.musicplayer.activities.AudioPlayerHolder;
import net.evrelia.musicplayer.activities.MusicLibrary;
import net.evrelia.musicplayer.activities.PlaylistChooser;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.helpers.utils.ThemeUtils;
import net.evrelia.musicplayer.preferences.SettingsHolder;

/** The now-playing menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * ids are the stored songs' ids in SONGS order. holder is the now-playing screen opened by
     * tapping row 1, So What.
     */
    private long[] ids;
    private AudioPlayerHolder holder;

    @Before
    public void setUp() {
        // Every test starts with So What playing, so the expected track text and playlist
        // membership refer to ids[1].
        ids = Device.setUp(AppTest.SONGS);
        holder = Device.tap(Device.startLibrary(new Intent(Intent.ACTION_MAIN)), 1);
    }

    @Test
    public void youTubeSearchesTheTrackOrSaysItIsMissing() {
        // Menu item 0 searches YouTube. With no YouTube package installed it shows a toast instead
        // of starting anything.
        shadowOf(holder).clickMenuItem(0);
        assertEquals(holder.getString(R.string.youtube_not_installed), ShadowToast.getTextOfLatestToast());
        final PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.versionName = "18.0";
        shadowOf(holder.getPackageManager()).installPackage(youTube);
        // Clearing the toasts lets the final count prove the second click showed none.
        ShadowToast.reset();
        shadowOf(holder).clickMenuItem(0);
        final Intent search = shadowOf(holder).getNextStartedActivity();
        // The search query is built as "title - artist" of the current track.
        assertEquals("So What - Miles Davis", search.getStringExtra("query"));
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void searchListsOnlyTheMatchingSongs() throws Exception {
        shadowOf(holder).clickMenuItem(2);
        final PackageManager pm = holder.getPackageManager();
        // The manifest's default searchable meta-data and the ACTION_SEARCH intent filter must
        // both point to MusicLibrary, or system search would not reach the list.
        assertEquals(".activities.MusicLibrary", pm.getApplicationInfo(holder.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
        assertEquals(MusicLibrary.class.getName(), pm.queryIntentActivities(
                new Intent(Intent.ACTION_SEARCH).setPackage(holder.getPackageName()), 0).get(0).activityInfo.name);
        final Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "blue");
        final ListView list = (ListView) Device.startLibrary(search).findViewById(android.R.id.list);
        // "blue" matches Blue Train by title and So What by its album, Kind of Blue. Sorted by
        // title, So What is row 1.
        assertEquals(2, list.getCount());
        final View row = list.getAdapter().getView(1, null, list);
        assertEquals("So What", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        search.putExtra(SearchManager.QUERY, "brubeck");
        // "brubeck" matches only through an artist name.
        assertEquals(1, ((ListView) Device.startLibrary(search).findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void equalizerOpensTheEffectsPanelAndComingBackRestarts() throws Exception {
        shadowOf(holder).clickMenuItem(R.id.eq);
        final Intent eq = shadowOf(holder).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, eq.getAction());
        // The panel gets the service's audio session id, so effects apply to that player.
        assertEquals(MusicUtils.mService.getAudioSessionId(), eq.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        // A cancelled result finishes the screen and starts it again.
        shadowOf(holder).receiveResult(eq, Activity.RESULT_CANCELED, null);
        assertTrue(holder.isFinishing());
        assertEquals(AudioPlayerHolder.class.getName(),
                shadowOf(holder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsHoldAnalyticsAndTheThemeWhoseValuesApply() {
        shadowOf(holder).clickMenuItem(R.id.settings);
        final Intent intent = shadowOf(holder).getNextStartedActivityForResult().intent;
        // A fake theme package with one activity answering ThemeUtils.ACTION_THEME, which the
        // settings screen offers as a theme choice.
        final ComponentName theme = new ComponentName("org.example.theme", "org.example.theme.Theme");
        final ShadowPackageManager pm = shadowOf(holder.getPackageManager());
        pm.addActivityIfNotPresent(theme);
        pm.addIntentFilterForActivity(theme, new IntentFilter(ThemeUtils.ACTION_THEME));
        final SettingsHolder settings = Robolectric.buildActivity(SettingsHolder.class, intent).setup().get();
        assertTrue(((CheckBoxPreference) settings.findPreference("checkboxPrefAnalytics")).isChecked());
        final ListPreference themes = (ListPreference) settings.findPreference(ThemeUtils.THEME_PACKAGE_NAME);
        // The theme list offers the app's own package first, then each package found by the theme
        // action.
        assertArrayEquals(new CharSequence[] { holder.getPackageName(), "org.example.theme" }, themes.getEntryValues());

        final Resources own = holder.getResources();
        // The theme's resources resolve only "colorstrip" in its own package, to a colour of this
        // app; any other lookup returns 0, meaning not found.
        ShadowPackageManager.resources.put("org.example.theme",
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public int getIdentifier(final String name, final String type, final String pkg) {
                        return name.equals("colorstrip") && pkg.equals("org.example.theme") ? R.color.holo_blue_dark : 0;
                    }
                });
        PreferenceManager.getDefaultSharedPreferences(holder).edit()
                .putString(ThemeUtils.THEME_PACKAGE_NAME, "org.example.theme").commit();
        final TextView view = new TextView(holder);
        ThemeUtils.setBackgroundColor(holder, view, "colorstrip");
        // The background is a ColorDrawable with the colour the theme package resolved, so the
        // chosen theme's resources were used.
        assertEquals(0xff0099cc, ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
        // A name the theme does not define leaves the text colour at a new TextView's default.
        ThemeUtils.setTextColor(holder, view, "action_bar_title_color");
        assertEquals(new TextView(holder).getCurrentTextColor(), view.getCurrentTextColor());
        // A null view must be accepted without throwing.
        ThemeUtils.setTextColor(holder, null, "colorstrip");
    }

    @Test
    public void upGoesBackToTheLibrary() {
        shadowOf(holder).clickMenuItem(android.R.id.home);
        final Intent up = shadowOf(holder).getNextStartedActivity();
        assertEquals(MusicLibrary.class.getName(), up.getComponent().getClassName());
        // The flags must be exactly these two, so the existing library screen is reused and
        // everything above it is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
        assertTrue(holder.isFinishing());
    }

    @Test
    public void addToPlaylistAddsTheTrackToThePickedOrANewPlaylist() {
        final long road = MusicUtils.createPlaylist(holder, "Road");
        shadowOf(holder).clickMenuItem(R.id.add_to_playlist);
        final Intent add = shadowOf(holder).getNextStartedActivity();
        assertEquals("net.evrelia.musicplayer.ADD_TO_PLAYLIST", add.getAction());
        // The activity is named explicitly because Robolectric does not route custom actions to an
        // activity.
        add.setClass(holder, PlaylistChooser.class);
        PlaylistChooser chooser = Robolectric.buildActivity(PlaylistChooser.class, add).setup().get();
        // New playlist, Favorites (made by the menu's icon), Road.
        assertEquals(3, chooser.getListView().getCount());
        // Position 2 is Road, after New playlist and Favorites.
        chooser.getListView().performItemClick(null, 2, 2);
        // With So What as the current track, the message counts one track added.
        assertEquals("1 track added to playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(isMember(road));
        chooser = Robolectric.buildActivity(PlaylistChooser.class, add).setup().get();
        // Row 0 creates a new playlist. The assertions show it is named "Playlist 1", gets the
        // track, and closes the chooser.
        chooser.getListView().performItemClick(null, 0, 0);
        assertTrue(isMember(MusicUtils.getPlaylistId(holder, "Playlist 1")));
        assertTrue(chooser.isFinishing());
    }

    /**
     * The playlist holds So What when exactly one of its member rows has that audio id.
     */
    private boolean isMember(final long playlist) {
        try (Cursor c = holder.getContentResolver().query(Audio.Playlists.Members.getContentUri("external", playlist),
                null, Audio.Playlists.Members.AUDIO_ID + "=?", new String[] { String.valueOf(ids[1]) }, null)) {
            return c.getCount() == 1;
        }
    }
}
