/*
 * Handles gestures for two kinds of image view, chosen by the constructor. Kind 0 serves a
 * PinchImageView and keeps a 3x3 TapZone grid in data. Single taps and long presses on it are
 * mapped to grid cells by thirds of the view and dispatched as reader actions, and flings start a
 * FlingAnimator. Kind 1 serves a TileImageView and keeps a Context in data for its double-tap
 * zoom, fling pan and click handling.
 */
package app.reader.scale;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.accessibility.HostDelegate;
import app.reader.ui.ViewerPageAdapter;
import app.reader.action.TapZone;
import app.reader.ui2.NewReaderFragment;
import app.viewer.TileImageView;
import app.viewer.ZoomAnimation;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import java.util.Objects;

public final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Decides which branch each callback takes and how data and target are cast, so the two must
     * always match the constructor used.
     */
    public final int kind;
    public final Object data;
    public final View target;

    public ReaderGestureListener(PinchImageView view) {
        this.kind = 0;
        // Indexed [row][column], that is [gridY][gridX], with row 0 at the top.
        this.data = new TapZone[][]{
                {TapZone.TOP_LEFT, TapZone.TOP_CENTER, TapZone.TOP_RIGHT},
                {TapZone.CENTER_LEFT, TapZone.CENTER_CENTER, TapZone.CENTER_RIGHT},
                {TapZone.BOTTOM_LEFT, TapZone.BOTTOM_CENTER, TapZone.BOTTOM_RIGHT}
        };
        this.target = view;
    }

    public ReaderGestureListener(TileImageView tileImageView, Context context) {
        this.kind = 1;
        this.data = context;
        this.target = tileImageView;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        switch (this.kind) {
            case 0:
                PinchImageView pinchImageView = (PinchImageView) this.target;
                int scaleState = pinchImageView.pinchMode;
                // In pinchMode 3 a long press does nothing at all, not even calling the long-click
                // listener.
                if (scaleState == 3) {
                    return;
                }

                View.OnLongClickListener longClickListener = pinchImageView.longClickListener;
                if (longClickListener != null) {
                    longClickListener.onLongClick(pinchImageView);
                }

                if (pinchImageView.pinchListener != null) {
                    float scale = PinchImageView.scaleOf(pinchImageView);
                    float minScale = pinchImageView.getMinScale();
                    float eventX = e.getX();
                    float eventY = e.getY();
                    // A coordinate below one third maps to 0 and one above two thirds maps to 2;
                    // anything else maps to 1. With width 900, x=250 gives 0, x=700 gives 2, and
                    // x=300 gives 1, because exact boundaries fall into the middle.
                    float widthThird = (float) pinchImageView.getWidth() / 3f;
                    float heightThird = (float) pinchImageView.getHeight() / 3f;
                    int gridX = 1;
                    if (eventX < widthThird) {
                        gridX = 0;
                    } else if (eventX > widthThird * 2f) {
                        gridX = 2;
                    }

                    int gridY = 1;
                    if (eventY < heightThird) {
                        gridY = 0;
                    } else if (eventY > heightThird * 2f) {
                        gridY = 2;
                    }

                    OnPinchListener listener = pinchImageView.pinchListener;
                    TapZone zone = ((TapZone[][]) data)[gridY][gridX];
                    // Walks the listener's chain by casts: a HostDelegate whose target is a
                    // ViewerPageAdapter whose host is a NewReaderFragment. Any other listener type
                    // throws ClassCastException.
                    ViewerPageAdapter manager = (ViewerPageAdapter) ((HostDelegate) listener).target;
                    NewReaderFragment readerActivity = (NewReaderFragment) manager.host;
                    int direction = readerActivity.readingDirection;
                    // Reading direction 4 suppresses the action; otherwise the settings map the
                    // zone and direction to the action to perform.
                    if (direction != 4) {
                        readerActivity.performAction(readerActivity.readerSettings.findAction(zone, direction));
                    }
                }
                return;
            default:
                super.onLongPress(e);
                return;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        switch (this.kind) {
            case 0:
                ((PinchImageView) this.target).scrolling = true;
                return false;
            default:
                boolean result = true;
                TileImageView tileImageView = (TileImageView) this.target;
                // Without double tap enabled, readiness and an image size, the event goes to
                // onDoubleTapEvent instead.
                if (tileImageView.doubleTapEnabled && tileImageView.ready && tileImageView.imageSize != null) {
                    TileImageView.prepare(tileImageView, (Context) this.data);
                    // When zoomed, the gesture start state is recorded (down point, current
                    // offset, scale, gesturing and zooming flags) so later move events can
                    // continue the zoom; the tap is not consumed.
                    if (tileImageView.zoomed) {
                        tileImageView.downPoint = new PointF(e.getX(), e.getY());
                        tileImageView.startOffset = new PointF(tileImageView.imageSize.x, tileImageView.imageSize.y);
                        tileImageView.startScale = tileImageView.scale;
                        tileImageView.gesturing = true;
                        tileImageView.zooming = true;
                        tileImageView.pivotScale = -1f;
                        PointF down = tileImageView.downPoint;
                        float vX = down.x;
                        float vY = down.y;
                        PointF res = new PointF();
                        if (tileImageView.imageSize != null) {
                            // Converts a view point to source coordinates as (view - offset) /
                            // scale. With offset x 100 and scale 2, a touch at x 300 maps to 100.
                            res.set((vX - tileImageView.imageSize.x) / tileImageView.scale, (vY - tileImageView.imageSize.y) / tileImageView.scale);
                        } else {
                            res = null;
                        }
                        tileImageView.lastDelta = res;
                        tileImageView.lastPoint = new PointF(e.getX(), e.getY());
                        tileImageView.lastOffset = new PointF(tileImageView.lastDelta.x, tileImageView.lastDelta.y);
                        result = false;
                        tileImageView.moved = false;
                    } else {
                        // When not zoomed, the tapped point is converted to source coordinates and
                        // passed with its view position to dragTo.
                        PointF center = new PointF(e.getX(), e.getY());
                        PointF result1 = new PointF();
                        float referenceX;
                        float referenceY;
                        if (tileImageView.imageSize != null) {
                            referenceX = (center.x - tileImageView.imageSize.x) / tileImageView.scale;
                            referenceY = (center.y - tileImageView.imageSize.y) / tileImageView.scale;
                            result1.set(referenceX, referenceY);
                        } else {
                            result1 = null;
                        }
                        tileImageView.dragTo(result1, new PointF(e.getX(), e.getY()));
                    }
                } else result = onDoubleTapEvent(e);
                return result;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (this.kind) {
            case 0:
                PinchImageView pinchImageView = (PinchImageView) this.target;
                // A fling is started only in pinchMode 0, when no matrix animation is running and
                // the view is ready.
                if (pinchImageView.pinchMode == 0) {
                    Animator anim = pinchImageView.matrixAnimator;
                    if ((anim == null || !anim.isRunning()) && pinchImageView.isReady()) {
                        // Running animations are cancelled before scaleAnimator is replaced, so
                        // two animations never move the view at once.
                        pinchImageView.cancelAnimations();
                        // Detector velocities are divided by 60 for the per-frame step; 1200
                        // becomes 20.
                        pinchImageView.scaleAnimator = new FlingAnimator(pinchImageView, velocityX / 60f, velocityY / 60f);
                        pinchImageView.scaleAnimator.start();
                    }
                }
                return true;
            default:
                boolean result = true;
                TileImageView tileImageView = (TileImageView) this.target;
                // The pan needs movement above 50 on at least one axis, speed above 500 on at
                // least one axis, and no zoom in progress; otherwise the default handler decides.
                if (tileImageView.flingEnabled && tileImageView.ready && tileImageView.imageSize != null && e1 != null && e2 != null && (Math.abs(e1.getX() - e2.getX()) > 50f || Math.abs(e1.getY() - e2.getY()) > 50f) && (Math.abs(velocityX) > 500f || Math.abs(velocityY) > 500f) && !tileImageView.zooming) {
                    // The target offset is the current offset plus a quarter of the velocity,
                    // converted to the source point that would then sit at the view centre. With
                    // velocityX 2000, offset x 0, width 1080 and scale 2, vector.x is 500 and the
                    // result is (540 - 500) / 2 = 20. getWidth() / 2 uses integer division before
                    // the subtraction.
                    PointF vector = new PointF(velocityX * 0.25F + tileImageView.imageSize.x, velocityY * 0.25F + tileImageView.imageSize.y);
                    float xFloat = tileImageView.getWidth() / 2 - vector.x;
                    float yFloat = tileImageView.getHeight() / 2 - vector.y;
                    float x = xFloat / tileImageView.scale;
                    float y = yFloat / tileImageView.scale;
                    ZoomAnimation animation = new ZoomAnimation(tileImageView, new PointF(x, y));
                    if (!TileImageView.easingTypes.contains(1)) {
                        throw new IllegalArgumentException("Unknown easing type: " + 1);
                    } else {
                        // Focus is not adjusted, so the animation pans to the computed point
                        // without re-centring on the gesture.
                        animation.easing = 1;
                        animation.adjustFocus = false;
                        animation.zoomStyle = 3;
                        animation.start();
                    }
                } else result = super.onFling(e1, e2, velocityX, velocityY);
                return result;
        }

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        switch (this.kind) {
            case 0:
                PinchImageView pinchImageView = (PinchImageView) this.target;
                // The click listener always runs first; tap-zone handling follows only if a pinch
                // listener exists.
                View.OnClickListener clk = pinchImageView.clickListener;
                if (clk != null) {
                    clk.onClick(pinchImageView);
                }

                if (pinchImageView.pinchListener != null) {
                    float eventX = e.getX();
                    float eventY = e.getY();
                    float scale = PinchImageView.scaleOf(pinchImageView);
                    float minScale = pinchImageView.getMinScale();
                    // Exact float equality with the minimum scale means the image is fully zoomed
                    // out; only then does the plain grid zone get dispatched.
                    if (scale == minScale) {
                        float width = (float) pinchImageView.getWidth() / 3f;
                        float height = (float) pinchImageView.getHeight() / 3f;
                        int gridX = eventX < width ? 0 : (eventX > width * 2f ? 2 : 1);
                        int gridY = eventY < height ? 0 : (eventY > height * 2f ? 2 : 1);

                        OnPinchListener listener = pinchImageView.pinchListener;
                        TapZone zone = ((TapZone[][]) data)[gridY][gridX];
                        ((HostDelegate) listener).dispatchAction(zone);
                    } else if (PinchImageView.scaleOf(pinchImageView) > pinchImageView.getMinScale() && pinchImageView.isReady()) {
                        int vw = pinchImageView.getWidth();
                        int vh = pinchImageView.getHeight();
                        float vwFloat = (float) vw;
                        float vwFloat3 = vwFloat / 3f;
                        float vhFloat = (float) vh;
                        float vhFloat3 = vhFloat / 3f;
                        RectF rect = pinchImageView.getDisplayRect(null);
                        // An empty display rect means nothing is shown, so the tap does nothing.
                        if (!rect.isEmpty()) {
                            // Any running animation is cancelled before flingAnimator is replaced.
                            pinchImageView.cancelAnimations();
                            if (eventX < vwFloat3) {
                                float startX = vwFloat;
                                float startY = 0f;
                                // A positive full-width offset is the pan for a left-side tap.
                                pinchImageView.flingAnimator = new OffsetAnimator(pinchImageView, startX, startY);
                                pinchImageView.flingAnimator.start();
                                if (rect.left >= -10.0f) {
                                    // On the left and right columns the row is taken by thirds of
                                    // the height, so all three side zones can be dispatched.
                                    if (eventY < (float) pinchImageView.getHeight() / 3f) {
                                        TapZone zone = TapZone.TOP_LEFT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    } else if (eventY > (float) pinchImageView.getHeight() / 3f * 2f) {
                                        TapZone zone = TapZone.BOTTOM_LEFT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    } else {
                                        TapZone zone = TapZone.CENTER_LEFT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    }
                                }
                            } else if (eventX > vwFloat3 * 2f) {
                                float startX = -vwFloat;
                                float startY = 0f;
                                pinchImageView.flingAnimator = new OffsetAnimator(pinchImageView, startX, startY);
                                pinchImageView.flingAnimator.start();
                                // Like the left side, this allows 10 px of slack on the right
                                // edge.
                                if (rect.right <= vwFloat + 10.0f) {
                                    if (eventY < (float) pinchImageView.getHeight() / 3f) {
                                        TapZone zone = TapZone.TOP_RIGHT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    } else if (eventY > (float) pinchImageView.getHeight() / 3f * 2f) {
                                        TapZone zone = TapZone.BOTTOM_RIGHT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    } else {
                                        TapZone zone = TapZone.CENTER_RIGHT;
                                        ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                    }
                                }
                            } else if (eventY < vhFloat3) {
                                float startX = 0f;
                                float startY = vhFloat;
                                pinchImageView.flingAnimator = new OffsetAnimator(pinchImageView, startX, startY);
                                pinchImageView.flingAnimator.start();
                                if (rect.top >= -10.0f) {
                                    TapZone zone = TapZone.TOP_CENTER;
                                    ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                }
                            } else if (eventY > vhFloat3 * 2f) {
                                float startX = 0f;
                                float startY = -vhFloat;
                                pinchImageView.flingAnimator = new OffsetAnimator(pinchImageView, startX, startY);
                                OffsetAnimator flingAnimator = pinchImageView.flingAnimator;
                                flingAnimator.start();
                                if (rect.bottom <= vhFloat + 10.0f) {
                                    TapZone zone = TapZone.BOTTOM_CENTER;
                                    ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                                }
                            } else {
                                // The centre cell never pans; it dispatches CENTER_CENTER straight
                                // away.
                                TapZone zone = TapZone.CENTER_CENTER;
                                ((HostDelegate) pinchImageView.pinchListener).dispatchAction(zone);
                            }
                        }
                    }
                    Objects.requireNonNull(pinchImageView.pinchListener);
                }
                return true;
            default:
                ((TileImageView) this.target).performClick();
                return true;
        }
    }
}
