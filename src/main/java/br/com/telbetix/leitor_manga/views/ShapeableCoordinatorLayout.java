package br.com.telbetix.leitor_manga.views;

import helpers.CursorUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui4.StyleableIds;

import corners.ComicFiles;

import shapes.FloatSetting;
import shapes.Gauge;
import shapes.ShapeAppearanceDrawable;
import shapes.Shapeable;
import shapes.Sources;

/**
 * A CoordinatorLayout whose background is a ShapeAppearanceDrawable with per-corner radii, tinted
 * with any plain background color and clipped to its outline.
 */
public class ShapeableCoordinatorLayout extends CoordinatorLayout implements Shapeable {


    /**
     * This initializer runs after the superclass constructor and before the body below. 20 dp is
     * 40 px at density 2.0.
     */
    public float cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    public float topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;
    public Sources shapeModel;

    public ShapeableCoordinatorLayout(Context context,
                                      AttributeSet attrs) {

        super(context, attrs);
        // The value is truncated because getDimensionPixelSize takes an int default.
        int defaultCornerSize = (int) cornerRadius;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.progressAttrs);
        // Index 0 is the shared radius. Each corner (3 top-left, 4 top-right, 2 bottom-right, 1
        // bottom-left) falls back to it.
        cornerRadius = a.getDimensionPixelSize(0, defaultCornerSize);
        topLeftCorner = a.getDimensionPixelSize(3, (int) cornerRadius);
        topRightCorner = a.getDimensionPixelSize(4, (int) cornerRadius);
        bottomRightCorner = a.getDimensionPixelSize(2, (int) cornerRadius);
        bottomLeftCorner = a.getDimensionPixelSize(1, (int) cornerRadius);
        // Recycle only after every value is read, because the TypedArray cannot be used
        // afterwards.
        a.recycle();

        this.shapeModel = Sources.builder(getContext(), attrs, 0, 0).build();
        // Children are clipped to the outline of the shaped background.
        this.setClipToOutline(true);

        Gauge topEdge = new Gauge();
        Gauge rightEdge = new Gauge();
        Gauge bottomEdge = new Gauge();
        Gauge leftEdge = new Gauge();

        // one corner treatment and size per corner
        ComicFiles topLeftTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting topLeftSize = new FloatSetting(topLeftCorner);
        ComicFiles topRightTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting topRightSize = new FloatSetting(topRightCorner);
        ComicFiles bottomRightTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting bottomRightSize = new FloatSetting(bottomRightCorner);
        ComicFiles bottomLeftTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting bottomLeftSize = new FloatSetting(bottomLeftCorner);

        // Every corner, size and edge is filled in before the model is applied.
        Sources shapeAppearanceModel = new Sources(0);
        shapeAppearanceModel.topLeftCorner = topLeftTreatment;
        shapeAppearanceModel.topRightCorner = topRightTreatment;
        shapeAppearanceModel.bottomRightCorner = bottomRightTreatment;
        shapeAppearanceModel.bottomLeftCorner = bottomLeftTreatment;
        shapeAppearanceModel.topLeftCornerSize = topLeftSize;
        shapeAppearanceModel.topRightCornerSize = topRightSize;
        shapeAppearanceModel.bottomRightCornerSize = bottomRightSize;
        shapeAppearanceModel.bottomLeftCornerSize = bottomLeftSize;
        shapeAppearanceModel.topEdge = topEdge;
        shapeAppearanceModel.rightEdge = rightEdge;
        shapeAppearanceModel.bottomEdge = bottomEdge;
        shapeAppearanceModel.leftEdge = leftEdge;
        this.setShapeAppearanceModel(shapeAppearanceModel);


    }

    public Sources getShapeAppearanceModel() {
        return this.shapeModel;
    }

    /**
     * Sets all four corners to one radius. topLeftCorner and the other per-corner fields keep
     * their old values.
     */
    public void setCornerRadius(float dimension) {
        cornerRadius = dimension;
        Gauge topEdge = new Gauge();
        Gauge rightEdge = new Gauge();
        Gauge bottomEdge = new Gauge();
        Gauge leftEdge = new Gauge();
        // the same corner treatment is shared by all four corners
        ComicFiles cornerTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting topLeftSize = new FloatSetting(dimension);
        FloatSetting topRightSize = new FloatSetting(dimension);
        FloatSetting bottomRightSize = new FloatSetting(dimension);
        FloatSetting bottomLeftSize = new FloatSetting(dimension);

        Sources shapeAppearanceModel = new Sources(0);
        shapeAppearanceModel.topLeftCorner = cornerTreatment;
        shapeAppearanceModel.topRightCorner = cornerTreatment;
        shapeAppearanceModel.bottomRightCorner = cornerTreatment;
        shapeAppearanceModel.bottomLeftCorner = cornerTreatment;
        shapeAppearanceModel.topLeftCornerSize = topLeftSize;
        shapeAppearanceModel.topRightCornerSize = topRightSize;
        shapeAppearanceModel.bottomRightCornerSize = bottomRightSize;
        shapeAppearanceModel.bottomLeftCornerSize = bottomLeftSize;
        shapeAppearanceModel.topEdge = topEdge;
        shapeAppearanceModel.rightEdge = rightEdge;
        shapeAppearanceModel.bottomEdge = bottomEdge;
        shapeAppearanceModel.leftEdge = leftEdge;
        this.setShapeAppearanceModel(shapeAppearanceModel);
    }


    @Override
    public void setShapeAppearanceModel(Sources shapeAppearanceModel) {
        shapeModel = shapeAppearanceModel;
        ShapeAppearanceDrawable shape = new ShapeAppearanceDrawable(shapeModel);
        // A plain color background becomes the tint; any other background gives a transparent
        // tint.
        if (this.getBackground() instanceof ColorDrawable) {
            final ColorDrawable cd = (ColorDrawable) this.getBackground();
            shape.setTint(cd.getColor());
        } else {
            shape.setTint(Color.TRANSPARENT);
        }
        // The shaped drawable replaces the current background.
        this.setBackground(shape);
    }

    /**
     * Rounds only the top corners and forces the bottom ones to 0. For example, setTopCorners(24f,
     * 24f) gives square bottom corners.
     */
    public final void setTopCorners(final float cornerRadius1, final float cornerRadius2) {


        topLeftCorner = cornerRadius1;
        topRightCorner = cornerRadius2;

        bottomRightCorner = 0f;
        bottomLeftCorner = 0f;

        Gauge topEdge = new Gauge();
        Gauge rightEdge = new Gauge();
        Gauge bottomEdge = new Gauge();
        Gauge leftEdge = new Gauge();

        ComicFiles topLeftTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting topLeftSize = new FloatSetting(cornerRadius1);
        ComicFiles topRightTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting topRightSize = new FloatSetting(cornerRadius2);
        ComicFiles bottomRightTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting bottomRightSize = new FloatSetting(0f);
        ComicFiles bottomLeftTreatment = CursorUtils.createCornerTreatment(0);
        FloatSetting bottomLeftSize = new FloatSetting(0f);

        Sources shapeAppearanceModel = new Sources(0);
        shapeAppearanceModel.topLeftCorner = topLeftTreatment;
        shapeAppearanceModel.topRightCorner = topRightTreatment;
        shapeAppearanceModel.bottomRightCorner = bottomRightTreatment;
        shapeAppearanceModel.bottomLeftCorner = bottomLeftTreatment;
        shapeAppearanceModel.topLeftCornerSize = topLeftSize;
        shapeAppearanceModel.topRightCornerSize = topRightSize;
        shapeAppearanceModel.bottomRightCornerSize = bottomRightSize;
        shapeAppearanceModel.bottomLeftCornerSize = bottomLeftSize;
        shapeAppearanceModel.topEdge = topEdge;
        shapeAppearanceModel.rightEdge = rightEdge;
        shapeAppearanceModel.bottomEdge = bottomEdge;
        shapeAppearanceModel.leftEdge = leftEdge;
        this.setShapeAppearanceModel(shapeAppearanceModel);
    }


}
