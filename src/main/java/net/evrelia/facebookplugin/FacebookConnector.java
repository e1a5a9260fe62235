/*
 * Wraps one Facebook SDK instance built from the app id, and keeps the activity, context and
 * permission list it was given. login() starts the SDK's authorize dialog unless a session is
 * already valid, and hands the dialog's outcome to SessionEvents, so callers register an
 * AuthListener before calling it. postMessageOnWall() sends a blocking POST to the user's feed and
 * only logs what comes back.
 */
package net.evrelia.facebookplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

/**
 * Logs in to Facebook with the given permissions and posts on the user's wall.
 */
public class FacebookConnector {

    private static final String TAG = "FacebookConnector";

    private final Facebook facebook;
    private final Activity activity;
    private final Context context;
    private final String[] permissions;

    public FacebookConnector(final String appId, final Activity activity, final Context context,
            final String[] permissions) {
        this.facebook = new Facebook(appId);
        this.activity = activity;
        this.context = context;
        this.permissions = permissions;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /** Asks for a session; the result reaches the listeners of SessionEvents. */
    public void login() {
        // With a valid session nothing is asked and SessionEvents is not called, so a listener
        // added for this call stays registered until a later login ends.
        if (facebook.isSessionValid()) {
            return;
        }
        facebook.authorize(activity, permissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(final Bundle values) {
                SessionEvents.onLoginSuccess();
            }

            @Override
            public void onError(final String error) {
                SessionEvents.onLoginError(error);
            }
        });
    }

    public void postMessageOnWall(final String msg) {
        final Bundle parameters = new Bundle();
        parameters.putString("message", msg);
        try {
            // request() is a synchronous network call, so it blocks the calling thread until the
            // server answers.
            final String response = facebook.request("me/feed", parameters, "POST");
            Log.d(TAG, "Posted with " + context.getPackageName() + ": " + response);
        } catch (final Exception e) {
            Log.e(TAG, "Post failed", e);
        }
    }
}
