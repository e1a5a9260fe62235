/*
 * Keeps a static list of one-shot AuthListeners. Each login outcome takes the whole list, empties
 * it, and calls every listener it took with either success or the error.
 */
package net.evrelia.facebookplugin;

import java.util.LinkedList;

/**
 * Tells the registered listeners how a login ended. Each listener waits for one login, so it is
 * told once and then dropped.
 */
public class SessionEvents {

    private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

    public static void addAuthListener(final AuthListener listener) {
        mAuthListeners.add(listener);
    }

    private static LinkedList<AuthListener> takeListeners() {
        // Copying before clearing lets a listener register again from inside its callback; the new
        // registration waits for the next login instead of being called now or changing the list
        // mid-loop.
        final LinkedList<AuthListener> listeners = new LinkedList<AuthListener>(mAuthListeners);
        mAuthListeners.clear();
        return listeners;
    }

    public static void onLoginSuccess() {
        for (final AuthListener listener : takeListeners()) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(final String error) {
        for (final AuthListener listener : takeListeners()) {
            listener.onAuthFail(error);
        }
    }

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }
}
