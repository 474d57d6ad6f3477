/*
 * Supplies the shared dark background as a fixed opaque colour drawable, so the screens and the
 * navigation bar match.
 */
package background;

import android.graphics.drawable.ColorDrawable;

/**
 * The plain dark background of the home, recent works and preview screens; the same colour as
 * R.color.home_background, which the screens give the navigation bar.
 */
public class BackgroundDrawable extends ColorDrawable {
    public BackgroundDrawable() {
        super(0xFF121216);
    }
}
