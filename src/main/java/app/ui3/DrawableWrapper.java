/*
 * Drawable that forwards drawing, state, tint, sizing and outline calls to a replaceable delegate.
 * It ignores setBounds, so its size changes only by writing to the delegate, as BoundsProperty
 * does. As a Drawable.Callback, it relays the delegate's invalidation and scheduling requests
 * through its own callback whenever it is registered as the delegate's callback.
 */
package app.ui3;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public final class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Must be set before any call; every override dereferences it without a null check.
     */
    public Drawable delegate;

    public void draw(Canvas canvas) {
        delegate.draw(canvas);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The || short-circuits: when the wrapper's own visibility changes, the delegate's
        // setVisible is not called.
        return super.setVisible(visible, restart) || delegate.setVisible(visible, restart);
    }

    public void setAlpha(int i) {
        delegate.setAlpha(i);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        delegate.setColorFilter(colorFilter);
    }

    public int getOpacity() {
        return delegate.getOpacity();
    }

    public void setChangingConfigurations(int configs) {
        delegate.setChangingConfigurations(configs);
    }

    public int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }

    public void setHotspot(float x, float y) {
        delegate.setHotspot(x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        delegate.setHotspotBounds(left, top, right, bottom);
    }

    public void setFilterBitmap(boolean filter) {
        delegate.setFilterBitmap(filter);
    }

    public void setDither(boolean dither) {
        delegate.setDither(dither);
    }

    public void setTintList(ColorStateList tint) {
        delegate.setTintList(tint);
    }

    public void setTint(int tintColor) {
        delegate.setTint(tintColor);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        delegate.setTintMode(tintMode);
    }

    public boolean isStateful() {
        return delegate.isStateful();
    }

    public boolean setState(int[] state) {
        return delegate.setState(state);
    }

    public int[] getState() {
        return delegate.getState();
    }

    /**
     * Returns the delegate's current drawable, so a state-based delegate exposes its active child
     * rather than the wrapper.
     */
    public Drawable getCurrent() {
        return delegate.getCurrent();
    }

    /**
     * Both setBounds overloads do nothing, so layout code cannot resize the wrapper; bounds reach
     * the delegate only by writing to it directly.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        // no action
    }

    public void setBounds(Rect bounds) {
        // no action
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Passes any bounds change the framework reports on to the delegate.
        delegate.setBounds(bounds);
    }

    public int getIntrinsicWidth() {
        return delegate.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return delegate.getIntrinsicHeight();
    }

    public int getMinimumWidth() {
        return delegate.getMinimumWidth();
    }

    public int getMinimumHeight() {
        return delegate.getMinimumHeight();
    }

    public boolean getPadding(Rect padding) {
        return delegate.getPadding(padding);
    }

    public void getOutline(Outline outline) {
        delegate.getOutline(outline);
    }

    /**
     * Relays the delegate's redraw request, so the host sees it as coming from the wrapper.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    /**
     * Scheduling and unscheduling go through the wrapper's own callback for the same reason.
     */
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void unscheduleDrawable(Drawable Who, Runnable what) {
        unscheduleSelf(what);
    }

    /**
     * Applies the level to the delegate; the returned flag tells the framework whether a redraw is
     * needed.
     */
    public boolean onLevelChange(int level) {
        return delegate.setLevel(level);
    }

    public Region getTransparentRegion() {
        return delegate.getTransparentRegion();
    }

    public void jumpToCurrentState() {
        delegate.jumpToCurrentState();
    }

    public void setAutoMirrored(boolean mirrored) {
        delegate.setAutoMirrored(mirrored);
    }

    public boolean isAutoMirrored() {
        return delegate.isAutoMirrored();
    }
}
