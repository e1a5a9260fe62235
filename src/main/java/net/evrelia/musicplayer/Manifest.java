/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package net.evrelia.musicplayer;

public final class Manifest {

	public final static class permission {

		public static final java.lang.String C2D_MESSAGE = "net.evrelia.musicplayer.permission.C2D_MESSAGE";

	}
}
