/*
 * Gives SheetDragCallback the side-dependent geometry of a side sheet: edge 0 works on the left
 * margin and left-side offsets, and every other edge value works on the right side. Each result is
 * computed on every call from fields of the shared SideSheetBehavior, so it follows later changes
 * to those fields. getExpandedOffset and getHiddenOffset feed shouldHideOnRelease,
 * getOffsetFraction and getOuterEdgeOffset, so changing either one moves all three.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.background.SheetDragCallback;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Handles left (edge 0) and right edge side sheet positioning for {@link SheetDragCallback}.
 */
public final class SideSheetDragCallback extends SheetDragCallback {

  public final SideSheetBehavior<?> behavior;
  /**
   * Only 0 is tested, so any other value, negative ones included, selects the right-edge branch in
   * every method.
   */
  public final int edge;

  public SideSheetDragCallback(SideSheetBehavior<?> behavior, int edge) {
    this.edge = edge;
    this.behavior = behavior;
  }

  @Override
  public boolean shouldDismiss(View child, float releasedVelocityXorY) {
    switch (edge) {
        case 0:
          // Projects the released position by adding velocity times behavior.k, then dismisses
          // when the result is more than 0.5 from zero. A sheet at left 0 released with no
          // velocity therefore stays.
          return (Math.abs(child.getLeft() + (releasedVelocityXorY * behavior.k)) > 0.5f);
        default:
    }
    return (Math.abs(child.getRight() + (releasedVelocityXorY * behavior.k)) > 0.5f);
  }

  @Override
  public void setMargin(MarginLayoutParams mlp, int val) {
    switch (edge) {
        case 0:
          mlp.leftMargin = val;
      break;
        default:
          mlp.rightMargin = val;
    }
  }

  @Override
  public void applyMarginWithOffset(MarginLayoutParams mlp, int offset, int startingMarginValue) {
    switch (edge) {
        case 0:
          // The left margin is reset to the caller's starting value only while offset is at most
          // behavior.m; a larger offset leaves it unchanged.
          if (offset <= behavior.m) {
            mlp.leftMargin = startingMarginValue;
          }
          return;
        default:
    }
    if (offset <= behavior.m) {
      // The margin is the distance from offset up to behavior.m, so m 1080 and offset 900 give
      // 180; the guard keeps it from going negative.
      mlp.rightMargin = behavior.m - offset;
    }
  }

  @Override
  public int getMarginValue(MarginLayoutParams mlp) {
    switch (edge) {
        case 0:
          return mlp.leftMargin;
        default:
    }
    return mlp.rightMargin;
  }

  @Override
  public int getExpandedOffset() {
    int expandedOffset = 0;
    switch (edge) {
        case 0:
          expandedOffset = behavior.n;
          // Clamped at 0, so a negative sum of n and o returns 0.
          return Math.max(0, expandedOffset + behavior.o);
        default:
    }
    // For example, m 1080, l 300 and o 16 give 1080 - 300 - 16 = 764 after the clamp below.
    expandedOffset = behavior.m - behavior.l;
    return Math.max(0, expandedOffset - behavior.o);
  }

  @Override
  public int getHiddenOffset() {
    int hiddenOffset = 0;
    switch (edge) {
        case 0:
          hiddenOffset = -behavior.l;
          return hiddenOffset - behavior.o;
        default:
    }
    return behavior.m;
  }

  @Override
  public int getInnerEdgeOffset() {
    switch (edge) {
        case 0:
          return behavior.o;
        default:
    }
    return behavior.m;
  }

  @Override
  public int getOuterEdgeOffset() {
    switch (edge) {
        case 0:
          return -behavior.l;
        default:
    }
    return getExpandedOffset();
  }

  @Override
  public int getViewOffset(View child) {
    switch (edge) {
        case 0:
          return child.getRight() + behavior.o;
        default:
    }
    return child.getLeft() - behavior.o;
  }

  @Override
  public int getParentEdge(CoordinatorLayout parent) {
    switch (edge) {
        case 0:
          return parent.getLeft();
        default:
    }
    return parent.getRight();
  }

  @Override
  public int getDragDirection() {
    switch (edge) {
        case 0:
          // The left edge reports 1 and every other edge reports 0.
          return 1;
        default:
    }
    return 0;
  }

  @Override
  public boolean isSwipingOut(float xVelocity) {
    switch (edge) {
        case 0:
          return xVelocity > 0;
        default:
    }
    return xVelocity < 0;
  }

  @Override
  public int getMargin(MarginLayoutParams params) {
    switch (edge) {
        case 0:
          return params.leftMargin;
        default:
    }
    return params.rightMargin;
  }

  @Override
  public boolean shouldHideOnRelease(View child) {
    switch (edge) {
        case 0:
          // Hides when the right edge lies left of half the difference between the expanded and
          // hidden offsets.
          return child.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
        default:
    }
    // With m 1080 and an expanded offset of 764, the threshold is 922, so a left edge at 930
    // hides.
    return child.getLeft() > (behavior.m + getExpandedOffset()) / 2;
  }

  @Override
  public float getOffsetFraction(int expectedOffset) {
    switch (edge) {
        case 0:
          float hiddenOffset = getHiddenOffset();
          return (expectedOffset - hiddenOffset) / (getExpandedOffset() - hiddenOffset);
        default:
    }
    // Gives 1.0 at the expanded offset and 0 at behavior.m; for example, expected 922 gives 158 /
    // 316 = 0.5.
    return ((float) behavior.m - expectedOffset) / ((float) behavior.m - getExpandedOffset());
  }

  @Override
  public boolean isHorizontalFling(float xVelocity, float yVelocity) {
    switch (edge) {
        case 0:
          return Math.abs(xVelocity) > Math.abs(yVelocity)
                  && Math.abs(xVelocity) > 500;
        default: { }
    }
    // Both edges use the same test: horizontal speed must exceed vertical speed and also exceed
    // 500 in magnitude.
    return Math.abs(xVelocity) > Math.abs(yVelocity)
            && Math.abs(xVelocity) > 500;
  }
}
