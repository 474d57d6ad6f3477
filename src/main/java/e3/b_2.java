package e3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A picture sticker. The tint replaces the colour of every visible pixel (SRC_IN), keeping its
 * transparency.
 */
public class b_2 extends i_2 {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String uri;

    public b_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Remembers the uri the picture was loaded from. */
    public void y(String uri) {
        this.uri = uri;
    }

    public void w(int alpha) {
        paint.setAlpha(alpha);
    }

    public void x(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected int width() {
        return bitmap.getWidth();
    }

    @Override
    protected int height() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
