package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-size view laid over a window or a container: it shows a blurred copy of what the target
 * view draws beneath it, tinted with an overlay colour. The copy is drawn at a scale of
 * 1 / radius and stretched back with filtering, which smooths it out.
 */
public final class ScrimView extends View {
    public ScrimBuilder builder;
    private Bitmap snapshot;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ScrimView(Context context) {
        super(context);
    }

    /**
     * Blurs what target draws; the returned builder takes the radius, the backdrop and the colour.
     */
    public final ScrimBuilder attachTo(ViewGroup target) {
        this.builder = new ScrimBuilder(this, target);
        invalidate();
        return this.builder;
    }

    @Override
    public void draw(Canvas canvas) {
        // While the target is drawn into the snapshot, this view draws nothing into it.
        if (capturing) return;
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScrimBuilder b = this.builder;
        if (b == null) return;
        int width = getWidth(), height = getHeight();
        if (width > 0 && height > 0 && b.target != null) {
            float scale = 1.0f / Math.max(1.0f, b.radius);
            int w = Math.max(1, (int) (width * scale));
            int h = Math.max(1, (int) (height * scale));
            if (snapshot == null || snapshot.getWidth() != w || snapshot.getHeight() != h) {
                snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            snapshot.eraseColor(0);
            Canvas copy = new Canvas(snapshot);
            copy.scale(scale, scale);
            int[] here = new int[2];
            int[] there = new int[2];
            getLocationInWindow(here);
            b.target.getLocationInWindow(there);
            copy.translate(there[0] - here[0], there[1] - here[1]);
            capturing = true;
            try {
                if (b.frameBackground != null) {
                    b.frameBackground.setBounds(0, 0, b.target.getWidth(), b.target.getHeight());
                    b.frameBackground.draw(copy);
                }
                b.target.draw(copy);
            } finally {
                capturing = false;
            }
            canvas.drawBitmap(snapshot, new Rect(0, 0, w, h), new Rect(0, 0, width, height), paint);
        }
        canvas.drawColor(b.overlayColor);
    }
}
