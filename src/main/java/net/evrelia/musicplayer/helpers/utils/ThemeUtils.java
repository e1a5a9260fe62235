/*
 * Every lookup first reads the chosen theme package from the default preferences, and when that is
 * this app's own package nothing is themed. Otherwise getId loads that package's Resources into
 * the shared sResources and resolves a name and type to an id, where 0 means not found. The public
 * setters call getId and read the value from sResources straight away, so the id and the resources
 * come from the same lookup. A null view, item, action bar or pager skips the lookup.
 */
package net.evrelia.musicplayer.helpers.utils;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the named values of the theme package chosen in Settings. When no theme is chosen, the
 * package is missing or it has no value of that name, the view keeps its default.
 */
public class ThemeUtils {

    /** Preference that holds the chosen theme's package name. */
    public static final String THEME_PACKAGE_NAME = "themePackageName";

    /** Intent action that theme packages answer, so Settings can list them. */
    public static final String ACTION_THEME = "net.evrelia.musicplayer.THEMES";

    /** The chosen theme's resources, as the last lookup found them. */
    private static Resources sResources;

    /** Returns the id of the named value in the chosen theme, or 0. */
    private static int getId(final Context context, final String name, final String type) {
        // Defaulting to this app's package makes "no theme chosen" take the same early return as
        // choosing the app itself.
        final String pkg = PreferenceManager.getDefaultSharedPreferences(context).getString(
                THEME_PACKAGE_NAME, context.getPackageName());
        if (pkg.equals(context.getPackageName())) {
            return 0;
        }
        try {
            // The resources are loaded again on every lookup, so a theme change in Settings
            // applies at the next call.
            sResources = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (final PackageManager.NameNotFoundException e) {
            return 0;
        }
        // getIdentifier returns 0 when the package has no value of that name and type, which every
        // caller takes as keep the default.
        return sResources.getIdentifier(name, type, pkg);
    }

    private static Drawable getDrawable(final Context context, final String name) {
        final int id = getId(context, name, "drawable");
        // The drawable is read without a theme; an id of 0 gives null, and the caller then leaves
        // its view as it is.
        return id == 0 ? null : sResources.getDrawable(id, null);
    }

    /** Returns the named colour of the theme, or the given default. */
    private static int getColor(final Context context, final String name, final int defaultColor) {
        final int id = getId(context, name, "color");
        // Example: a theme without the named colour makes getId return 0, so defaultColor comes
        // back unchanged.
        return id == 0 ? defaultColor : sResources.getColor(id, null);
    }

    public static boolean overflowLight(final Context context) {
        final int id = getId(context, "overflow_light", "bool");
        // A missing value, or no theme at all, reads as false.
        return id != 0 && sResources.getBoolean(id);
    }

    public static void setActionBarItem(final Context context, final MenuItem item, final String name) {
        // A null item skips the lookup, so setIcon is only reached with a non-null item.
        final Drawable drawable = item == null ? null : getDrawable(context, name);
        if (drawable != null) {
            item.setIcon(drawable);
        }
    }

    public static void setActionBarBackground(final Context context, final ActionBar actionBar,
            final String name) {
        final Drawable drawable = actionBar == null ? null : getDrawable(context, name);
        if (drawable != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    public static void setTextColor(final Context context, final TextView view, final String name) {
        // Unlike initThemeChooser, a missing colour leaves the text colour as it is instead of
        // falling back to a given default.
        final int id = view == null ? 0 : getId(context, name, "color");
        if (id != 0) {
            view.setTextColor(sResources.getColor(id, null));
        }
    }

    /**
     * Tints an image, or colours any other view's background, with the named colour; the given
     * colour is used when the theme has none, and 0 leaves the view as it is.
     */
    public static void initThemeChooser(final Context context, final View view, final String name,
            final int color) {
        // A colour of 0, whether it comes from a null view, from the theme or from the default,
        // returns early.
        final int themeColor = view == null ? 0 : getColor(context, name, color);
        if (themeColor == 0) {
            return;
        }
        // setColorFilter(int) tints the image's drawable in SRC_ATOP mode and leaves the
        // background alone.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(themeColor);
        } else {
            view.setBackgroundColor(themeColor);
        }
    }

    public static void setMarginDrawable(final Context context, final ViewPager pager, final String name) {
        final Drawable drawable = pager == null ? null : getDrawable(context, name);
        if (drawable != null) {
            pager.setPageMarginDrawable(drawable);
        }
    }

    public static void setBackgroundColor(final Context context, final View view, final String name) {
        // Same pattern as setTextColor: no theme value means no change.
        final int id = view == null ? 0 : getId(context, name, "color");
        if (id != 0) {
            view.setBackgroundColor(sResources.getColor(id, null));
        }
    }
}
