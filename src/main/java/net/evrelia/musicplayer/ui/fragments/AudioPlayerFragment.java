/*
 * Binds the track, artist and play views when the view is created. While started it listens for
 * the service's META_CHANGED and PLAYSTATE_CHANGED broadcasts and redraws all three on each one.
 * Button presses go straight to MusicUtils.mService, and the screen changes through the broadcasts
 * the service sends back, not in the click handler.
 */
package net.evrelia.musicplayer.ui.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.service.MPService;

/**
 * The player page: the current track and artist, and the transport buttons.
 */
public class AudioPlayerFragment extends Fragment implements View.OnClickListener {

    private TextView mTrackName;
    private TextView mArtistName;
    private ImageButton mPlay;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.audio_player, container, false);
        mTrackName = (TextView) root.findViewById(R.id.audio_player_track);
        mArtistName = (TextView) root.findViewById(R.id.audio_player_album_artist);
        mPlay = (ImageButton) root.findViewById(R.id.audio_player_play);
        // One listener serves all three buttons, and onClick tells them apart by view id.
        mPlay.setOnClickListener(this);
        root.findViewById(R.id.audio_player_prev).setOnClickListener(this);
        root.findViewById(R.id.audio_player_next).setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter(MPService.META_CHANGED);
        filter.addAction(MPService.PLAYSTATE_CHANGED);
        // Registered only while started and paired with the unregister in onStop; broadcasts sent
        // while stopped are missed, which is why the screen is redrawn right away.
        getActivity().registerReceiver(mStatusListener, filter);
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mStatusListener);
        super.onStop();
    }

    @Override
    public void onClick(final View v) {
        // Clicks before the activity has bound the service do nothing.
        if (MusicUtils.mService == null) {
            return;
        }
        try {
            if (v.getId() == R.id.audio_player_prev) {
                MusicUtils.mService.prev();
            } else if (v.getId() == R.id.audio_player_next) {
                MusicUtils.mService.next();
            } else if (MusicUtils.mService.isPlaying()) {
                MusicUtils.mService.pause();
            } else {
                MusicUtils.mService.play();
            }
        } catch (final RemoteException ignored) {
        }
    }

    private void updateNowPlaying() {
        // Null from MusicUtils, when no service is bound or a call fails, leaves the field empty.
        mTrackName.setText(MusicUtils.getTrackName());
        mArtistName.setText(MusicUtils.getArtistName());
        boolean playing = false;
        try {
            // A missing service or a failed call counts as not playing, so the play icon is shown.
            playing = MusicUtils.mService != null && MusicUtils.mService.isPlaying();
        } catch (final RemoteException ignored) {
        }
        mPlay.setImageResource(playing ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
    }

    /**
     * Every broadcast redraws everything, whichever of the two actions arrived.
     */
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateNowPlaying();
        }
    };
}
