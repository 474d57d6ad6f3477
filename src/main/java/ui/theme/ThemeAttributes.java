/*
 * Holds a zero default index and a one-entry attribute array with orientation.
 */
package ui.theme;

public final class ThemeAttributes {
    public static final int defaultIndex = 0;
    public static final int[] themeAttrs = new int[]{android.R.attr.orientation};
}
