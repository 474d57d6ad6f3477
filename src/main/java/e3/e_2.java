package e3;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its intrinsic size.
 */
public class e_2 extends i_2 {
    private final Drawable drawable;

    public e_2(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, width(), height());
    }

    public void w(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    protected int width() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    protected int height() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}
