/*
 * Hosts the now-playing screen: a two-page pager holding the play queue and the player, plus an
 * action bar menu for YouTube search, favorites, search, sharing, equalizer, settings, going home
 * and adding to a playlist. While started, it binds to the music service and publishes the binder
 * in the shared static MusicUtils.mService, which the menu code checks before asking for track
 * details. It also listens for metadata and play-state broadcasts, which trigger a menu redraw.
 * Sharing goes through a dialog that sends a "now listening" text to Facebook on a background
 * thread, to Twitter or Google+ by package-targeted intents, or to any app through a chooser.
 * Analytics are gated by a preference: they start in onCreate and are dispatched and stopped in
 * onStop.
 */
package net.evrelia.musicplayer.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.youtube.player.YouTubeIntents;

import net.evrelia.facebookplugin.FacebookConnector;
import net.evrelia.facebookplugin.SessionEvents;
import net.evrelia.musicplayer.IMPService;
import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.helpers.utils.ApolloUtils;
import net.evrelia.musicplayer.helpers.utils.MusicUtils;
import net.evrelia.musicplayer.helpers.utils.ThemeUtils;
import net.evrelia.musicplayer.preferences.SettingsHolder;
import net.evrelia.musicplayer.service.ServiceToken;
import net.evrelia.musicplayer.ui.adapters.PagerAdapter;
import net.evrelia.musicplayer.ui.fragments.AudioPlayerFragment;
import net.evrelia.musicplayer.ui.fragments.list.TracksFragment;

public class AudioPlayerHolder extends Activity implements ServiceConnection {

	private PagerAdapter mPagerAdapter;
	private ServiceToken mToken;
	private FacebookConnector facebookConnector;
	private GoogleAnalyticsTracker mAnalytics;

	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";// Facebook
																		// app id
	private static final String FACEBOOK_PERMISSION = "publish_stream";// Facebook
																		// permission

	private static final String TAG = "FBShare";

	// Menu Items
	private static final int YOUTUBE = 0;
	private static final int FAVORITE = 1;
	private static final int SEARCH = 2;
	/**
	 * Request code shared by the effects panel and the settings screen; onActivityResult ignores
	 * it, so returning from either one restarts this activity.
	 */
	private static final int EFFECTS_PANEL = 0;

	/**
	 * Created during field initialisation on the thread that builds the activity, so runnables
	 * posted here from the Facebook worker thread run on that thread and can show a Toast.
	 */
	private final Handler mFacebookHandler = new Handler();

	final Runnable mUpdateFacebookNotification = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getBaseContext(), "Status updated!",
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(final Bundle icicle) {
		// The theme has to be set before setContentView inflates any views, or those views would
		// keep the default theme.
		if (ThemeUtils.overflowLight(this))
			setTheme(R.style.Apollo_Holo_Light);
		else
			setTheme(R.style.Apollo_Holo);
		// Phones are locked to portrait, while tablets keep free rotation.
		if (!ApolloUtils.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Layouts
		setContentView(R.layout.audio_player_browser);
		// Setup everything
		initColorstrip();
		// These setup steps look views up in the layout, so they must run after setContentView.
		initActionBar();
		initPager();
		// Google analytics start
		callAnalytics();
		super.onCreate(icicle);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// When the activity is reused for a new intent, the existing pages are refreshed rather
		// than rebuilt; the adapter is null only if initPager has not run yet.
		if (mPagerAdapter != null) {
			mPagerAdapter.refresh();
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder obj) {
		// Static and shared across the app; onPrepareOptionsMenu reads it to decide whether to
		// query the current track's favorite state.
		MusicUtils.mService = IMPService.Stub.asInterface(obj);

	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		MusicUtils.mService = null;

	}

	@Override
	protected void onStart() {
		// Binding and receiver registration here are undone in onStop, so each start and stop pair
		// stays balanced; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		mToken = MusicUtils.bindToService(this, this);
		final IntentFilter f = new IntentFilter();
		f.addAction("net.evrelia.musicplayer.metachanged");
		f.addAction("net.evrelia.musicplayer.playstatechanged");
		registerReceiver(mMediaStatusReceiver, f);

		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mToken != null) {
			MusicUtils.unbindFromService(mToken);
			mToken = null;
		}
		unregisterReceiver(mMediaStatusReceiver);
		// destroy analytics
		try {
			// Reads the same preference as callAnalytics, with a missing key counting as enabled;
			// any exception thrown while flushing the tracker is logged rather than allowed to
			// crash onStop.
			boolean boolAnalytics = PreferenceManager
					.getDefaultSharedPreferences(this).getBoolean(
							"checkboxPrefAnalytics", true);
			if (boolAnalytics) {
				mAnalytics.dispatch();
				mAnalytics.stop();
			}
		} catch (Exception e) {
			Log.e("AudioHolder", e.getMessage() + " destroyAnalytics()");
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Basic Menu
		menu.add(0, YOUTUBE, 0, R.string.cd_Youtube)
				.setIcon(R.drawable.youtube)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, FAVORITE, 0, R.string.cd_favorite)
				.setIcon(R.drawable.apollo_holo_light_favorite_normal)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, SEARCH, 0, R.string.cd_search)
				.setIcon(R.drawable.apollo_holo_light_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		getMenuInflater().inflate(R.menu.overflow_now_playing, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Finds the items added in onCreateOptionsMenu by the same IDs; the redraw from
		// mMediaStatusReceiver brings the code back here.
		final MenuItem favorite = menu.findItem(FAVORITE);
		final MenuItem search = menu.findItem(SEARCH);

		// With no service bound, or a current audio id of -1, the favorite icon is left as it is.
		if (MusicUtils.mService != null) {
			/* Favorite */
			if (MusicUtils.getCurrentAudioId() != -1) {
				if (MusicUtils.isFavorite(this, MusicUtils.getCurrentAudioId())) {

					favorite.setIcon(R.drawable.apollo_holo_light_favorite_selected);
				} else {
					favorite.setIcon(R.drawable.apollo_holo_light_favorite_normal);
					ThemeUtils.setActionBarItem(this, favorite,
							"apollo_favorite_normal");
				}
			}
		}

		ThemeUtils.setActionBarItem(this, search, "apollo_search");

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final Intent i = new Intent();
		// The IDs YOUTUBE (0), FAVORITE (1) and SEARCH (2) come from menu.add, while the other
		// cases are R.id values taken from the inflated overflow menu.
		switch (item.getItemId()) {
		case YOUTUBE:
			try {
				callYtube();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			invalidateOptionsMenu();
			break;
		case FAVORITE:
			// Toggling changes the stored state, and invalidateOptionsMenu makes
			// onPrepareOptionsMenu pick the matching icon again.
			MusicUtils.toggleFavorite();
			invalidateOptionsMenu();
			break;
		case SEARCH:
			onSearchRequested();
			break;
		case R.id.share:
			socialShare();
			break;
		case R.id.eq:
			try {
				// Passing the player's audio session id tells the system effects panel which audio
				// stream to adjust. If no activity can take this intent, the exception is caught
				// and logged.
				final Intent sIntent = new Intent(
						AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				sIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
						MusicUtils.getAudioSessionId());
				startActivityForResult(sIntent, EFFECTS_PANEL);
			} catch (final Exception e) {
				Log.e("Music Player ", e.getMessage() + " Action Eqalizer ");
			}
			break;
		case R.id.settings:

			startActivityForResult(new Intent(this, SettingsHolder.class),
					EFFECTS_PANEL);

			break;
		case android.R.id.home:
			// CLEAR_TOP removes the activities above an existing library instance, and finish()
			// drops this screen from the task.
			i.setClass(this, MusicLibrary.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		// Add the current track to a playlist
		case R.id.add_to_playlist:
			i.setAction("net.evrelia.musicplayer.ADD_TO_PLAYLIST");
			// A one-element array holding the current track id is sent as the "playlistlist" extra
			// with an action-only intent, so the system resolves the target by that action.
			final long[] list = new long[] { MusicUtils.getCurrentAudioId() };
			i.putExtra("playlistlist", list);
			startActivity(i);
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	// Activity Refresh
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever the request code, restarts the activity with its own intent.
		// FLAG_ACTIVITY_NO_ANIMATION hides the switch.
		Intent intent = getIntent();
		// Finishing and then starting the same intent recreates the activity, so onCreate runs
		// again and re-reads the theme and layout.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	private void initActionBar() {
		ApolloUtils.showUpTitleOnly(getActionBar());
		// The title and up views belong to the framework, not this app's R class, so their ids are
		// looked up at runtime by name in the "android" package.
		final int titleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		final int upId = Resources.getSystem().getIdentifier("up", "id",
				"android");
		final TextView actionBarTitle = (TextView) findViewById(titleId);
		final ImageView actionBarUp = (ImageView) findViewById(upId);
		// Sets the ActionBar background
		ThemeUtils.setActionBarBackground(this, getActionBar(),
				"action_bar_background");
		// Sets the ActionBar title color
		ThemeUtils.setTextColor(this, actionBarTitle, "action_bar_title_color");
		// Sets the ActionBar color filter
		ThemeUtils.initThemeChooser(this, actionBarUp, "action_bar_up", 0);
	}

	private String shareCurrentTrack() {
		if (MusicUtils.getTrackName() != null)
			MusicUtils.getArtistName();

		Intent shareIntent = new Intent();
		// For example, track "Intro" by artist "Band" gives the now_listening_to text, then "
		// Intro ", the by text, " Band", a "#MusicPlayer" line, a blank line and the via text.
		String message = getResources().getString(R.string.now_listening_to)
				+ " " + MusicUtils.getTrackName() + " " + getResources().getString(R.string.by)
				+ " " + MusicUtils.getArtistName() + "\n#MusicPlayer \n" + "\n"
				+ getResources().getString(R.string.via);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(shareIntent, getResources()
				.getString(R.string.share_track_using)));
		return message;
	}

	private void socialShare() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog);
			// Not cancelable, so the dialog closes only through a button, and each of the four
			// handlers below dismisses it.
			dialog.setCancelable(false);
			TextView text = (TextView) dialog.findViewById(R.id.shareTextDialog);
			text.setText(getString(R.string.now_listening_to) + " " + MusicUtils.getTrackName() + " " 
			+ getResources().getString(R.string.by) + " " + MusicUtils.getArtistName());

			Button dialogButtonFB = (Button) dialog.findViewById(R.id.dialogShare_FB);
			dialogButtonFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fbShare();
					dialog.dismiss();
				}
			});

			Button dialogButtonTwitter = (Button) dialog
					.findViewById(R.id.dialogShareTwitter);
			dialogButtonTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						Intent Twitter_share = new Intent(
								android.content.Intent.ACTION_SEND);
						Twitter_share.setType("text/plain");
						// setPackage limits ACTION_SEND to the Twitter app, so no chooser appears;
						// if the app is missing, startActivity throws and the exception is logged.
						Twitter_share.setPackage("com.twitter.android");
						final String tweet = getString(R.string.now_listening_to) + " " + MusicUtils.getTrackName() + " " 
								+ getResources().getString(R.string.by) + " " + MusicUtils.getArtistName() 
								+ "\n#MusicPlayer \n" + "\n" + getResources().getString(R.string.via);
						Twitter_share.putExtra(Intent.EXTRA_TEXT, tweet);
						startActivity(Twitter_share);
					} catch (Exception e) {
						Log.e("Music Player", e.getMessage() + "Share");
					}

					dialog.dismiss();
				}
			});

			Button dialogButtonGooglePlus = (Button) dialog
					.findViewById(R.id.dialogShareGPlus);
			dialogButtonGooglePlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent gplus_share = new Intent(
							android.content.Intent.ACTION_SEND);
					gplus_share.setType("text/plain");
					// The Google+ share uses the same message, targeted by package name.
					gplus_share.setPackage("com.google.android.apps.plus");
					final String gplusMsg = getString(R.string.now_listening_to) + " " + MusicUtils.getTrackName() + " " + 
							getResources().getString(R.string.by) + " " + MusicUtils.getArtistName()
							+ "\n#MusicPlayer \n" + "\n" + getResources().getString(R.string.via);
					gplus_share.putExtra(Intent.EXTRA_TEXT, gplusMsg);
					startActivity(gplus_share);

					dialog.dismiss();
				}
			});

			Button dialogButtonMore = (Button) dialog.findViewById(R.id.dialogShareMore);
			dialogButtonMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "More" button falls back to the system chooser with the full message.
					shareCurrentTrack();
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (Exception e) {
			Log.e("Music Player ", e.getMessage() + " Social Share ");
		}
	}

	/**
	 * Builds two pages in order: index 0 is the queue, a TracksFragment with the playlist mimetype
	 * and the PLAYLIST_QUEUE id, and index 1 is the player.
	 */
	public void initPager() {

		// Initiate the PagerAdapter
		mPagerAdapter = new PagerAdapter(getFragmentManager());

		// Initiate the Queue
		final Bundle bundle = new Bundle(1);
		bundle.putString("mimetype", Audio.Playlists.CONTENT_TYPE);
		bundle.putLong("_id", TracksFragment.PLAYLIST_QUEUE);
		mPagerAdapter.addFragment(new TracksFragment(bundle));

		mPagerAdapter.addFragment(new AudioPlayerFragment());

		// Initiate ViewPager
		final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);

		mViewPager.setPageMargin(getResources()
				.getInteger(R.integer.viewpager_margin_width));
		mViewPager
				.setPageMarginDrawable(R.drawable.viewpager_margin);

		// The offscreen limit equals the page count (2), so neither fragment is destroyed while
		// the user swipes.
		mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
		mViewPager.setAdapter(mPagerAdapter);
		// Opens on the player page, not the queue.
		mViewPager.setCurrentItem(1);

		// Theme the Pager
		ThemeUtils.initThemeChooser(this, mViewPager, "viewpager", 0);
		ThemeUtils.setMarginDrawable(this, mViewPager, "viewpager_margin");
	}

	private void initColorstrip() {
		final FrameLayout mColorstrip = (FrameLayout) findViewById(R.id.colorstrip);
		mColorstrip.setBackgroundColor(getResources().getColor(
				R.color.holo_blue_dark));
		ThemeUtils.setBackgroundColor(this, mColorstrip, "colorstrip");

	}

	/**
	 * This broadcastReceiver receives changes such as playstate, meta data and
	 * more from the service
	 */
	private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any metadata or play-state change only invalidates the menu, so the favorite icon
			// follows the current track.
			invalidateOptionsMenu();
		}
	};

	// Facebook sharing

	private void fbShare() {
		// A new connector is built on every share with the app id and the publish permission.
		facebookConnector = new FacebookConnector(FACEBOOK_APPID, this,
				getApplicationContext(), new String[] { FACEBOOK_PERMISSION });

		postMessage();

	}

	public void postMessage() {

		// If the session is already valid, the post goes out at once; otherwise a listener is
		// registered and login starts, and the post is sent only in onAuthSucceed, while a failed
		// login posts nothing.
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {

				@Override
				public void onAuthSucceed() {
					postMessageInThread();
				}

				@Override
				public void onAuthFail(String error) {
				}
			};
			SessionEvents.addAuthListener(listener);
			facebookConnector.login();
		}
	}

	private void postMessageInThread() {

		// The wall post is a network call, so it runs on a worker thread; the success Toast is
		// sent back through mFacebookHandler, and errors are only logged.
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					String fbMsg = getString(R.string.now_listening_to) + " " 
							+ MusicUtils.getTrackName() + " " 
							+ getResources().getString(R.string.by) + " " 
							+ MusicUtils.getArtistName()+ "\n#MusicPlayer \n"
							+ "\n" + getResources().getString(R.string.via);
					facebookConnector.postMessageOnWall(fbMsg);
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};

		t.start();

	}

	/**
	 * Call Youtube search intent
	 * @throws RemoteException
	 * 
	 */
	
	public void callYtube() throws RemoteException {
		// For example, track "Intro" by artist "Band" gives the query "Intro - Band".
		final String query = MusicUtils.getTrackName() + " - " + MusicUtils.getArtistName();
		String version = YouTubeIntents.getInstalledYouTubeVersionName(this);
		// When no YouTube version is found, a toast is shown but the search intent is still
		// attempted; a failed start is caught and logged.
		if (version == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
		}
		try {
			Intent intent = YouTubeIntents.createSearchIntent(this, query);
			startActivity(intent);

		} catch (Exception e) {
			Log.e("MyRadio", e.getMessage() + "on yTube");
		}

	}

	public void callAnalytics() {
		// get analytics
		try {
			// The preference defaults to true, so analytics run unless the user has turned them
			// off; mAnalytics stays null when they are off.
			boolean boolAnalytics = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkboxPrefAnalytics", true);
			if (boolAnalytics) {
				mAnalytics = GoogleAnalyticsTracker.getInstance();
				mAnalytics.start("UA-XXXXXXXX-X", this);
				// The page path ends with the app's version name, e.g. "AudioHolder v1.2" for
				// version name 1.2.
				mAnalytics.trackPageView("/J-Music Player" + "/AudioHolder v" + getApplicationVersionName());
			}
		} catch (Exception e) {
			Log.e("Music Player", e.getMessage() + " callAnalytics()");
		}
	}

	public String getApplicationVersionName() {
		if (this != null) {
			Application app = this.getApplication();
			String pkgName = app.getPackageName();
			try {
				// Flag 0 asks PackageManager for basic package info only; if the package cannot be
				// found, the method falls through to return an empty string.
				PackageInfo pi = app.getPackageManager().getPackageInfo(pkgName, 0);
				return pi.versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
			}
		}
		return "";
	}

}
