/*
 * Static geometry helpers built around two MatrixRectPool instances, kind 0 for Matrix and kind 1
 * for RectF. Obtain methods take objects from a pool through next(). Recycle methods push objects
 * back into the pool's payload list, capped at 16 entries.
 */
package app.reader.scale;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.LinkedList;

/**
 * Pools of reusable Matrix and RectF instances.
 */
public abstract class GeometryPools {
    public static final MatrixRectPool matrixPool = new MatrixRectPool(0);
    public static final MatrixRectPool rectPool = new MatrixRectPool(1);


    public static float[] midpoint(float x1, float y1, float x2, float y2) {
        return new float[]{(x1 + x2) / 2.0F, (y1 + y2) / 2.0F};
    }

    public static float[] getMatrixScale(Matrix paramMatrix) {
        if (paramMatrix != null) {
            float[] values = new float[9];
            paramMatrix.getValues(values);
            // Indices 0 and 4 of Android's 3x3 matrix values are the x and y scale entries.
            return new float[]{values[0], values[4]};
        }
        // A null matrix yields {0, 0}.
        return new float[2];
    }

    public static void recycleMatrix(Matrix matrix) {
        LinkedList list = (LinkedList) matrixPool.payload;
        // Null matrices are ignored, and once 16 are held, extra ones are not kept.
        if (matrix != null && list.size() < 16) {
            list.offer(matrix);
        }
    }

    public static Matrix obtainMatrix() {
        return (Matrix) matrixPool.next();
    }

    public static Matrix copyMatrix(Matrix matrix1) {
        Matrix l = (Matrix) matrixPool.next();
        if (matrix1 != null) {
            // With a null source, the matrix is returned as next() produced it.
            l.set(matrix1);
        }

        return l;
    }

    public static void recycleRect(RectF rect1) {
        LinkedList list = (LinkedList) rectPool.payload;
        if (list.size() < 16) {
            list.offer(rect1);
        }
    }

    public static RectF obtainRect(float width, float height) {
        RectF rect = (RectF) rectPool.next();
        // The rect is anchored at the origin, so it describes only a width and height.
        rect.set(0.0f, 0.0f, width, height);
        return rect;
    }
}
