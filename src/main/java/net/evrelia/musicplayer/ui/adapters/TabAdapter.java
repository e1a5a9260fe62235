/*
 * Declares one method that implementers use to supply a View for a given integer position.
 */
package net.evrelia.musicplayer.ui.adapters;

import android.view.View;

public interface TabAdapter {

    public View getView(int position);
}
