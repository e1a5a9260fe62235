/*
 * Replacement for YouTube's app API, with the two members this app calls: it asks the package
 * manager for the YouTube app and builds the search intent for it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /** The installed YouTube app's version name, or null when it is not installed. */
    public static String getInstalledYouTubeVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent createSearchIntent(final Context context, final String query) {
        return new Intent(Intent.ACTION_SEARCH).setPackage(YOUTUBE_PACKAGE).putExtra("query", query)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
