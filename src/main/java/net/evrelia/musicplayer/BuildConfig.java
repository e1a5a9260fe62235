package net.evrelia.musicplayer;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
