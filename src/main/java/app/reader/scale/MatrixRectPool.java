package app.reader.scale;

import app.reader.DataHolder;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Pool of reusable {@link Matrix} (kind 0) or {@link RectF} (other kinds) instances.
 * <p>
 * {@link #transform(Object)} resets a {@link Matrix} to identity and sets a
 * {@link RectF} to the empty state.
 */
public final class MatrixRectPool extends DataHolder {
    /**
     * A value of 0 means Matrix, and any other value means RectF. Objects passed in must match,
     * because transform casts them.
     */
    public final int kind3;


    public MatrixRectPool(int type) {
        super(6);
        this.kind3 = type;
    }

    @Override
    public final Object transform(Object o) {
        switch (this.kind3) {
            case 0:
                Matrix matrix = (Matrix) o;
                matrix.reset();
                return matrix;
            default:
                RectF rect = (RectF) o;
                rect.setEmpty();
                return rect;
        }
    }

    @Override
    public final Object create() {
        switch (this.kind3) {
            case 0:
                return new Matrix();
            default:
                return new RectF();
        }
    }
}
