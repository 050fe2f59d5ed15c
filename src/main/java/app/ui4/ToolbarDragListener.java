/*
 * Drag listener for rearranging control bar buttons on the split viewer setup screen, within one
 * container or between containers. The dragged view travels as the drag's local state. While the
 * pointer moves, a button in its own container is reordered live. A button from another container
 * is stood in for by the float_button placeholder at the pointer's index. LinearLayout targets are
 * tinted while hovered. On drop the button is inserted at the index from
 * SplitViewerSetupActivity.findChildIndexAt, and the placeholder goes back to the parent of
 * allButtonsLayout, hidden.
 */
package app.ui4;

import android.graphics.Color;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;

public final class ToolbarDragListener implements View.OnDragListener {
    public final SplitViewerSetupActivity activity;

    public ToolbarDragListener(SplitViewerSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDrag(View v, DragEvent event) {
        // Each view this listener is set on must be a ViewGroup, and the local state must be the
        // dragged View; otherwise these casts throw.
        ViewGroup targetGroup = (ViewGroup) v;
        View draggedView = (View) event.getLocalState();
        SplitViewerSetupActivity a = activity;
        View floatButtonClone = a.findViewById(R.id.float_button);
        int action = event.getAction();
        // isScroll only decides whether the target gets the hover tint.
        boolean isScroll = v instanceof LinearLayout;
        int[] locationOfView = new int[2];
        // Event X and Y are relative to v, so adding v's screen position gives screen coordinates;
        // a container at (40, 300) with an event at (25, 10) gives (65, 310).
        v.getLocationOnScreen(locationOfView);
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED -> {
                // Returning true here registers this view for the rest of the drag's events.
                return true;
            }
            case DragEvent.ACTION_DRAG_ENTERED -> {
                if (isScroll) {
                    // A translucent grey tint shows while the drag hovers; exit and drop reset it
                    // to the same colour with zero alpha.
                    v.setBackgroundColor(Color.parseColor("#55aaaaaa"));
                }
                return true;
            }
            case DragEvent.ACTION_DRAG_LOCATION -> {
                int rawX = (int) (locationOfView[0] + event.getX());
                int rawY = (int) (locationOfView[1] + event.getY());
                int targetIndex = SplitViewerSetupActivity.findChildIndexAt(a, targetGroup, rawX, rawY);
                // Same container with a child under the pointer: the button itself moves as the
                // pointer moves.
                if (draggedView.getParent() == targetGroup && targetIndex != -1) {
                    int draggedIndex = targetGroup.indexOfChild(draggedView);
                    int adjustedTarget = targetIndex;

                    // Removing the button shifts later children down by one, so a forward move
                    // targets one less; from index 1 with target 4, the button is re-added at 3.
                    // An adjusted target equal to the current index means no move.
                    if (draggedIndex < targetIndex) {
                        adjustedTarget = targetIndex - 1;
                    }

                    if (adjustedTarget != draggedIndex) {
                        targetGroup.removeView(draggedView);
                        // Clamped to 0..childCount, the range addView accepts after the removal.
                        int finalIndex = Math.max(0, Math.min(adjustedTarget, targetGroup.getChildCount()));
                        targetGroup.addView(draggedView, finalIndex);
                    }

                } else if (targetIndex != -1) {
                    // Different container with a child under the pointer: the button stays in its
                    // old parent, and the visible placeholder is inserted at the pointer's index
                    // instead.
                    floatButtonClone.setVisibility(draggedView.getParent() == targetGroup ? View.GONE : View.VISIBLE);
                    ViewGroup floatParent = (ViewGroup) floatButtonClone.getParent();
                    if (floatParent != null) {
                        // A view can have only one parent, so the placeholder is detached first;
                        // addView would otherwise throw IllegalStateException.
                        floatParent.removeView(floatButtonClone);
                    }

                    int finalIndex = Math.max(0, Math.min(targetIndex, targetGroup.getChildCount()));
                    targetGroup.addView(floatButtonClone, finalIndex);

                } else {
                    // No child under the pointer: the placeholder goes to the end, hidden when the
                    // button already belongs to this container.
                    floatButtonClone.setVisibility(draggedView.getParent() == targetGroup ? View.GONE : View.VISIBLE);
                    ViewGroup floatParent = (ViewGroup) floatButtonClone.getParent();
                    if (floatParent != null) {
                        floatParent.removeView(floatButtonClone);
                    }

                    targetGroup.addView(floatButtonClone, targetGroup.getChildCount());
                }

                return true;
            }
            case DragEvent.ACTION_DRAG_EXITED -> {
                if (isScroll) {
                    v.setBackgroundColor(Color.parseColor("#00aaaaaa"));
                }
                // Leaving a container sends the placeholder back under the parent of
                // allButtonsLayout, hidden, so it does not stay in the container that was left.
                ViewGroup floatParent = (ViewGroup) floatButtonClone.getParent();
                if (floatParent != null) {
                    floatParent.removeView(floatButtonClone);
                }

                ViewGroup mainParent = (ViewGroup) a.allButtonsLayout.getParent();
                if (mainParent != null) {
                    mainParent.addView(floatButtonClone);
                }

                floatButtonClone.setVisibility(View.GONE);
                return true;
            }
            case DragEvent.ACTION_DROP -> {
                int rawX = (int) (locationOfView[0] + event.getX());
                int rawY = (int) (locationOfView[1] + event.getY());
                int targetIndex = SplitViewerSetupActivity.findChildIndexAt(a, targetGroup, rawX, rawY);
                // The old parent decides between reordering within this container and moving the
                // button in from elsewhere.
                ViewGroup oldParent = (ViewGroup) draggedView.getParent();
                if (oldParent == targetGroup) {
                    int oldIndex = targetGroup.indexOfChild(draggedView);
                    if (targetIndex == -1) {
                        // A drop over empty space sends the button to the end; if it is already
                        // last, nothing changes.
                        if (oldIndex != targetGroup.getChildCount() - 1) {
                            targetGroup.removeView(draggedView);
                            targetGroup.addView(draggedView, targetGroup.getChildCount());
                        }
                    } else {
                        // The same off-by-one adjustment as during the drag applies here.
                        int adjustedTarget = targetIndex;
                        if (oldIndex < targetIndex) {
                            adjustedTarget = targetIndex - 1;
                        }
                        if (adjustedTarget != oldIndex) {
                            targetGroup.removeView(draggedView);
                            int finalIndex = Math.max(0, Math.min(adjustedTarget, targetGroup.getChildCount()));
                            targetGroup.addView(draggedView, finalIndex);
                        }
                    }
                } else {
                    // The button is detached from its old container first, because addView rejects
                    // a view that still has a parent.
                    if (oldParent != null) {
                        oldParent.removeView(draggedView);
                    }

                    if (targetIndex != -1) {
                        int finalIndex = Math.max(0, Math.min(targetIndex, targetGroup.getChildCount()));
                        targetGroup.addView(draggedView, finalIndex);
                    } else {
                        targetGroup.addView(draggedView, targetGroup.getChildCount());
                    }
                }

                // The same cleanup as on exit: the placeholder returns to the main parent and is
                // hidden.
                ViewGroup floatParent = (ViewGroup) floatButtonClone.getParent();
                if (floatParent != null) {
                    floatParent.removeView(floatButtonClone);
                }

                ViewGroup mainParent = (ViewGroup) a.allButtonsLayout.getParent();
                if (mainParent != null) {
                    mainParent.addView(floatButtonClone);
                }
                floatButtonClone.setVisibility(View.GONE);
                draggedView.setVisibility(View.VISIBLE);
                if (isScroll) {
                    v.setBackgroundColor(Color.parseColor("#00aaaaaa"));
                }
                return true;
            }
            // Drag end reaches every view that accepted the start. Its coordinates are not a
            // position (the drop and the moves placed the button already), so the button is only
            // made visible, even when the drop landed elsewhere.
            case DragEvent.ACTION_DRAG_ENDED -> {
                draggedView.setVisibility(View.VISIBLE);
                return true;
            }
            default -> {
                // Any other action is reported as not handled.
                return false;
            }
        }
    }
}
