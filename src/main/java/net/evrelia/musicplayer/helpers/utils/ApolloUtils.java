/*
 * Two small static helpers: one classifies the device as a tablet from its screen layout size, the
 * other sets an action bar's display options.
 */
package net.evrelia.musicplayer.helpers.utils;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;

public class ApolloUtils {

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(final Context context) {
        // Masking keeps only the size bits of screenLayout, so other flags packed into the same
        // field cannot affect the comparison.
        final int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Shows the Up affordance and the title, and nothing else. */
    public static void showUpTitleOnly(final ActionBar actionBar) {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }
}
