/*
 * The launcher activity adds a TracksFragment when first created, passing the search query when it
 * was started with ACTION_SEARCH. While started it binds to the playback service and publishes the
 * binder in MusicUtils.mService, which other screens and helpers read. onStop unbinds with the
 * token that onStart got.
 */
package net.evrelia.musicplayer.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import net.evrelia.musicplayer.IMPService;
import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.service.ServiceToken;
import net.evrelia.musicplayer.ui.fragments.list.TracksFragment;

/**
 * The launcher: lists the songs of the media store, or those that match a search.
 */
public class MusicLibrary extends Activity implements ServiceConnection {

    private ServiceToken mToken;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // A recreated activity gets its fragment back from the saved state, so adding one again
        // would stack a second list.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                // A missing extra stores null under "query"; any other kind of launch leaves the
                // bundle empty.
                args.putString("query", getIntent().getStringExtra(SearchManager.QUERY));
            }
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TracksFragment(args)).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindToService returns null when binding fails, and unbindFromService accepts that null
        // in onStop.
        mToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onStop() {
        MusicUtils.unbindFromService(mToken);
        mToken = null;
        super.onStop();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder obj) {
        // Publishing the interface in the shared static field makes the service reachable through
        // the MusicUtils helpers from every screen of the process.
        MusicUtils.mService = IMPService.Stub.asInterface(obj);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        MusicUtils.mService = null;
    }
}
