/*
 * Stand-in for Google Analytics' tracker: it keeps the page views until dispatch() and then logs
 * what it would send, instead of sending it.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> mPending = new ArrayList<String>();
    private String mAccountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(final String accountId, final Context context) {
        // The context is ignored here; the real tracker uses it to keep pending hits in a database
        // across restarts.
        mAccountId = accountId;
    }

    public void trackPageView(final String page) {
        mPending.add(page);
    }

    public boolean dispatch() {
        for (final String page : mPending) {
            Log.i("GoogleAnalyticsTracker", mAccountId + " page view " + page);
        }
        mPending.clear();
        return true;
    }

    public void stop() {
        mAccountId = null;
    }
}
