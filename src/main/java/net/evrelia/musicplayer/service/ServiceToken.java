/*
 * Holds the ContextWrapper passed to its constructor in a single public field that callers can
 * read or reassign.
 */
package net.evrelia.musicplayer.service;

import android.content.ContextWrapper;

public class ServiceToken {
    public ContextWrapper mWrappedContext;

    public ServiceToken(ContextWrapper context) {
        mWrappedContext = context;
    }
}
