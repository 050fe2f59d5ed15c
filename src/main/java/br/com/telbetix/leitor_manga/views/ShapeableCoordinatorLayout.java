/*
 * Builds the background from a rounded-corner shape model and reapplies it whenever corners
 * change. The constructor reads one overall radius plus four optional per-corner radii from styled
 * attributes, falling back to 20dp. setCornerRadius rounds all corners alike, and setTopCorners
 * rounds only the top two. All three build a model with straight edges and hand it to
 * setShapeAppearanceModel, which stores it, wraps it in a new drawable and carries over the old
 * background's colour.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui4.StyleableIds;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

/**
 * A CoordinatorLayout whose background is a MaterialShapeDrawable with per-corner radii, tinted
 * with any plain background color and clipped to its outline.
 */
public class ShapeableCoordinatorLayout extends CoordinatorLayout implements Shapeable {


    /**
     * Field initializers run after the superclass constructor, so resources are available; 20dp
     * becomes 60 px at density 3.
     */
    public float cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    /**
     * Per-corner radii in pixels, as last set by the constructor or setTopCorners.
     */
    public float topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;
    /**
     * The model most recently passed to setShapeAppearanceModel, returned by
     * getShapeAppearanceModel.
     */
    public ShapeAppearanceModel shapeModel;

    public ShapeableCoordinatorLayout(Context context,
                                      AttributeSet attrs) {

        super(context, attrs);
        // Truncated to whole pixels because the attribute reader takes an int default.
        int defaultCornerSize = (int) cornerRadius;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.progressAttrs);
        // Index 0 is the overall radius, and each corner defaults to it. For example, with 16 px
        // overall and only index 3 set to 8, top-left is 8 and the other three are 16.
        cornerRadius = a.getDimensionPixelSize(0, defaultCornerSize);
        topLeftCorner = a.getDimensionPixelSize(3, (int) cornerRadius);
        topRightCorner = a.getDimensionPixelSize(4, (int) cornerRadius);
        bottomRightCorner = a.getDimensionPixelSize(2, (int) cornerRadius);
        bottomLeftCorner = a.getDimensionPixelSize(1, (int) cornerRadius);
        // The TypedArray must be recycled after use; every value was copied out above.
        a.recycle();

        // This model read from attributes is replaced by the one set at the end of the
        // constructor.
        this.shapeModel = ShapeAppearanceModel.builder(getContext(), attrs, 0, 0).build();
        // Children and drawing are clipped to the background's outline, so the rounded corners
        // also cut the content.
        this.setClipToOutline(true);

        // Default edge treatments draw straight edges, so only the corners change the shape.
        EdgeTreatment topEdge = new EdgeTreatment();
        EdgeTreatment rightEdge = new EdgeTreatment();
        EdgeTreatment bottomEdge = new EdgeTreatment();
        EdgeTreatment leftEdge = new EdgeTreatment();

        // one corner treatment and size per corner
        CornerTreatment topLeftTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize topLeftSize = new AbsoluteCornerSize(topLeftCorner);
        CornerTreatment topRightTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize topRightSize = new AbsoluteCornerSize(topRightCorner);
        CornerTreatment bottomRightTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize bottomRightSize = new AbsoluteCornerSize(bottomRightCorner);
        CornerTreatment bottomLeftTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize bottomLeftSize = new AbsoluteCornerSize(bottomLeftCorner);

        ShapeAppearanceModel.Builder shapeAppearanceModel = ShapeAppearanceModel.builder();
        shapeAppearanceModel.setTopLeftCorner(topLeftTreatment);
        shapeAppearanceModel.setTopRightCorner(topRightTreatment);
        shapeAppearanceModel.setBottomRightCorner(bottomRightTreatment);
        shapeAppearanceModel.setBottomLeftCorner(bottomLeftTreatment);
        shapeAppearanceModel.setTopLeftCornerSize(topLeftSize);
        shapeAppearanceModel.setTopRightCornerSize(topRightSize);
        shapeAppearanceModel.setBottomRightCornerSize(bottomRightSize);
        shapeAppearanceModel.setBottomLeftCornerSize(bottomLeftSize);
        shapeAppearanceModel.setTopEdge(topEdge);
        shapeAppearanceModel.setRightEdge(rightEdge);
        shapeAppearanceModel.setBottomEdge(bottomEdge);
        shapeAppearanceModel.setLeftEdge(leftEdge);
        // At this point the background is whatever the layout XML gave, so a colour background
        // there becomes the shape's tint.
        this.setShapeAppearanceModel(shapeAppearanceModel.build());


    }

    public ShapeAppearanceModel getShapeAppearanceModel() {
        return this.shapeModel;
    }

    /**
     * Stores the new radius and rounds all four corners by it. The four per-corner fields are left
     * as they were.
     */
    public void setCornerRadius(float dimension) {
        cornerRadius = dimension;
        EdgeTreatment topEdge = new EdgeTreatment();
        EdgeTreatment rightEdge = new EdgeTreatment();
        EdgeTreatment bottomEdge = new EdgeTreatment();
        EdgeTreatment leftEdge = new EdgeTreatment();
        // the same corner treatment is shared by all four corners
        CornerTreatment cornerTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize topLeftSize = new AbsoluteCornerSize(dimension);
        AbsoluteCornerSize topRightSize = new AbsoluteCornerSize(dimension);
        AbsoluteCornerSize bottomRightSize = new AbsoluteCornerSize(dimension);
        AbsoluteCornerSize bottomLeftSize = new AbsoluteCornerSize(dimension);

        ShapeAppearanceModel.Builder shapeAppearanceModel = ShapeAppearanceModel.builder();
        shapeAppearanceModel.setTopLeftCorner(cornerTreatment);
        shapeAppearanceModel.setTopRightCorner(cornerTreatment);
        shapeAppearanceModel.setBottomRightCorner(cornerTreatment);
        shapeAppearanceModel.setBottomLeftCorner(cornerTreatment);
        shapeAppearanceModel.setTopLeftCornerSize(topLeftSize);
        shapeAppearanceModel.setTopRightCornerSize(topRightSize);
        shapeAppearanceModel.setBottomRightCornerSize(bottomRightSize);
        shapeAppearanceModel.setBottomLeftCornerSize(bottomLeftSize);
        shapeAppearanceModel.setTopEdge(topEdge);
        shapeAppearanceModel.setRightEdge(rightEdge);
        shapeAppearanceModel.setBottomEdge(bottomEdge);
        shapeAppearanceModel.setLeftEdge(leftEdge);
        this.setShapeAppearanceModel(shapeAppearanceModel.build());
    }


    /**
     * Each call replaces the background with a new drawable. For example, the constructor turns an
     * XML colour into the tint; a later setTopCorners then finds a MaterialShapeDrawable and
     * copies its tint list, so the colour survives every reshape.
     */
    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        shapeModel = shapeAppearanceModel;
        MaterialShapeDrawable shape = new MaterialShapeDrawable(shapeModel);
        // A plain color background becomes the tint; an earlier shape background passes on its
        // tint; any other background gives a transparent tint.
        if (this.getBackground() instanceof ColorDrawable) {
            final ColorDrawable cd = (ColorDrawable) this.getBackground();
            shape.setTint(cd.getColor());
        } else if (this.getBackground() instanceof MaterialShapeDrawable) {
            shape.setTintList(((MaterialShapeDrawable) this.getBackground()).getTintList());
        } else {
            shape.setTint(Color.TRANSPARENT);
        }
        this.setBackground(shape);
    }

    /**
     * The top-left and top-right corners take the two given radii and the bottom corners become
     * square (0). The per-corner fields are updated, while cornerRadius is not.
     */
    public final void setTopCorners(final float cornerRadius1, final float cornerRadius2) {


        topLeftCorner = cornerRadius1;
        topRightCorner = cornerRadius2;

        bottomRightCorner = 0f;
        bottomLeftCorner = 0f;

        EdgeTreatment topEdge = new EdgeTreatment();
        EdgeTreatment rightEdge = new EdgeTreatment();
        EdgeTreatment bottomEdge = new EdgeTreatment();
        EdgeTreatment leftEdge = new EdgeTreatment();

        CornerTreatment topLeftTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize topLeftSize = new AbsoluteCornerSize(cornerRadius1);
        CornerTreatment topRightTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize topRightSize = new AbsoluteCornerSize(cornerRadius2);
        CornerTreatment bottomRightTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize bottomRightSize = new AbsoluteCornerSize(0f);
        CornerTreatment bottomLeftTreatment = new RoundedCornerTreatment();
        AbsoluteCornerSize bottomLeftSize = new AbsoluteCornerSize(0f);

        ShapeAppearanceModel.Builder shapeAppearanceModel = ShapeAppearanceModel.builder();
        shapeAppearanceModel.setTopLeftCorner(topLeftTreatment);
        shapeAppearanceModel.setTopRightCorner(topRightTreatment);
        shapeAppearanceModel.setBottomRightCorner(bottomRightTreatment);
        shapeAppearanceModel.setBottomLeftCorner(bottomLeftTreatment);
        shapeAppearanceModel.setTopLeftCornerSize(topLeftSize);
        shapeAppearanceModel.setTopRightCornerSize(topRightSize);
        shapeAppearanceModel.setBottomRightCornerSize(bottomRightSize);
        shapeAppearanceModel.setBottomLeftCornerSize(bottomLeftSize);
        shapeAppearanceModel.setTopEdge(topEdge);
        shapeAppearanceModel.setRightEdge(rightEdge);
        shapeAppearanceModel.setBottomEdge(bottomEdge);
        shapeAppearanceModel.setLeftEdge(leftEdge);
        this.setShapeAppearanceModel(shapeAppearanceModel.build());
    }


}
