/*
 * Stand-in for Facebook's sign-in service and Graph API, which can't be reached here. It grants
 * every session it is asked for and takes wall posts by writing them to the log.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(String error);
    }

    private final String mAppId;
    private String mAccessToken;

    public Facebook(final String appId) {
        mAppId = appId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {
        mAccessToken = mAppId + ":" + String.join(",", permissions);
        final Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    public String request(final String graphPath, final Bundle parameters, final String httpMethod)
            throws IOException {
        if (!isSessionValid()) {
            throw new IOException("No session");
        }
        Log.i("Facebook", httpMethod + " " + graphPath + ": " + parameters.getString("message"));
        // Returns a made-up id built from the path's hash; the real request returns Facebook's
        // JSON response body.
        return "{\"id\":\"" + graphPath.hashCode() + "\"}";
    }
}
