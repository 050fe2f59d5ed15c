/*
 * A LinearLayout that draws its background as a rounded shape built from styled attributes. One
 * overall radius, 20dp by default, is the fallback for each of four per-corner radii. The
 * constructor and setCornerRadius each build a straight-edged shape model and pass it to
 * setShapeAppearanceModel. That method stores the model, wraps it in a new drawable and keeps the
 * previous background's colour as the tint. The view is clipped to that outline.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import app.ui4.StyleableIds;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

public class ShapeableLinearLayout extends LinearLayout implements Shapeable {

    /**
     * Initialized after the superclass constructor returns, so resources can be read; 20dp is 40
     * px at density 2.
     */
    public float cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    public float topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;


    /**
     * Holds the model from the latest setShapeAppearanceModel call; getShapeAppearanceModel
     * returns it.
     */
    public ShapeAppearanceModel shapeModel;

    public ShapeableLinearLayout(Context context,
                                 AttributeSet attrs) {

        super(context, attrs);
        int defaultCornerSize = (int) cornerRadius;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.progressAltAttrs);
        // Index 0 is the overall radius; indices 3, 4, 2 and 1 are top-left, top-right,
        // bottom-right and bottom-left, each defaulting to it.
        cornerRadius = a.getDimensionPixelSize(0, defaultCornerSize);
        topLeftCorner = a.getDimensionPixelSize(3, (int) cornerRadius);
        topRightCorner = a.getDimensionPixelSize(4, (int) cornerRadius);
        bottomRightCorner = a.getDimensionPixelSize(2, (int) cornerRadius);
        bottomLeftCorner = a.getDimensionPixelSize(1, (int) cornerRadius);
        // Recycled only after all values have been copied into fields.
        a.recycle();
        // Replaced by the model built below before the constructor ends.
        this.shapeModel = ShapeAppearanceModel.builder(getContext(), attrs, 0, 0).build();
        this.setClipToOutline(true);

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
        // The background here is still the one from XML, so a plain colour set there becomes the
        // tint.
        this.setShapeAppearanceModel(shapeAppearanceModel.build());
    }

    public ShapeAppearanceModel getShapeAppearanceModel() {
        return this.shapeModel;
    }

    /**
     * Rounds all four corners by the same radius; the per-corner fields keep their older values.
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
     * A fresh drawable is made on every call, and the old background is read for its tint before
     * setBackground replaces it.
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
}
