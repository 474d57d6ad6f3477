/*
 * Gives a tapped view a haptic tick plus a shrink to 92 % and a return to full size, together
 * about 160 ms.
 */
package feedback;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class ClickFeedback {

    /**
     * A short press feedback: a light haptic tick and a quick shrink and release of the view.
     */
    public static void play(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The return to full size is chained as the end action, so it starts only once the 80 ms
        // shrink has finished.
        view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(80).start())
                .start();
    }
}
