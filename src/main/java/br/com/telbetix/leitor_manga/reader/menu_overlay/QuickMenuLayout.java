/*
 * Swipes a menu overlay between two panels on narrow screens: with openedSide 0 the buttons
 * container and the quick toolbar show, and with 1 the book list, which on phones sits one view
 * width to the right of the buttons container. onInterceptTouchEvent claims a mostly horizontal
 * move unless canChildScroll finds a child under the finger that can still scroll that way, and
 * onTouchEvent then shifts both containers by each move's delta, damps travel past either end and
 * cross-fades the panels. On up or cancel, settle picks a side from a fling or from the drag
 * position and springs the panels there through animateTo, and cancelAnimations stops those
 * springs on the next down. onSizeChanged stores the width, decides tablet mode and on tablets
 * lays the panels side by side, where onTouchEvent moves nothing. The views are found in
 * onAttachedToWindow, which must run before touches arrive.
 */
package br.com.telbetix.leitor_manga.reader.menu_overlay;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import app.comic.browser.QuickMenuEntry;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import androidx.constraintlayout.widget.ConstraintSet;

import app.observer.GlobalLayoutListener;

public class QuickMenuLayout extends ConstraintLayout {

    public static final int INITIAL_STATE = 0;

    /**
     * Found by id in onAttachedToWindow and null until then, which is why onSizeChanged checks
     * each one before use.
     */
    public FlexboxLayout buttonsContainer;
    public LinearLayout quickToolbar;
    public FlexboxLayout bookListContainer;

    /**
     * Both are set in onSizeChanged, in pixels: width is how far a panel travels between its shown
     * and hidden spots, and twice quarterWidth is the halfway mark settle uses.
     */
    public float quarterWidth;
    public int width;

    public QuickMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set in onSizeChanged when the shorter side exceeds 600dp; onTouchEvent then consumes events
     * without moving anything.
     */
    public boolean isTablet = false;

    /**
     * Only compared with its old value in onSizeChanged, to decide whether the panels and
     * constraints must be redone.
     */
    public boolean isLandscape = false;

    /**
     * lastTouchX/Y is the reference for deciding whether a move starts a drag, startX/Y and
     * downX/downY hold the down position, and lastDragX is the x of the previous drag event, from
     * which each move's delta is taken.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * touchSlop and minFlingVelocity are 20dp and 650dp per second in pixels, set in
     * onAttachedToWindow; settle needs a swipe to beat both before it counts as a fling.
     */
    public float touchSlop;
    /**
     * -1 means no pointer is tracked, and the move branch of onInterceptTouchEvent does nothing
     * then.
     */
    public int activePointerId = -1;
    public float minFlingVelocity;
    /**
     * Wall-clock milliseconds at the down event; settle divides the swipe length by the seconds
     * since then.
     */
    public long touchDownTime;
    public float downX;
    public float downY;
    public float startX;
    public float startY;
    public float lastDragX;
    /**
     * Becomes true once a horizontal drag is claimed; while it is true, onInterceptTouchEvent
     * takes every event except a new down.
     */
    public boolean isDragging = false;

    /**
     * Hit-tests from the last child, drawn on top, to the first, shifting the point into each
     * child's coordinates plus the parent's scroll, and returns true as soon as any descendant
     * under the point can scroll; failing that, it asks the view itself. The direction is -dx: a
     * finger moving right by 12px gives canScrollHorizontally(-12), asking whether the content can
     * still scroll back toward its start.
     */
    public static boolean canChildScroll(View parent, int dx, int x, int y) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            final int scrollX = parent.getScrollX();
            final int scrollY = parent.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canChildScroll(child, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        return parent.canScrollHorizontally(-dx);
    }

    /**
     * All three ids must exist among the descendants, since book_list_container is dereferenced at
     * once to register the layout listener.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        touchSlop = Utils.dpToPixelsFor(getContext(), 20);
        minFlingVelocity = Utils.dpToPixelsFor(getContext(), 650);
        buttonsContainer = findViewById(R.id.buttons_container);
        quickToolbar = findViewById(R.id.quick_toolbar);
        bookListContainer = findViewById(R.id.book_list_container);

        bookListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(6, this));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        // On up or cancel nothing is intercepted, so children still get the release; a claimed
        // drag is settled, and a visible panel (chosen by openedSide) left off its rest spot is
        // settled back as well.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (isDragging) {
                settle(ev);
                return false;
            }
            float translationX = openedSide == 0
                    ? buttonsContainer.getTranslationX()
                    : bookListContainer.getTranslationX();
            if (translationX != 0) {
                settle(ev);
            }
            return false;
        }

        // Once dragging, every later event is taken so that onTouchEvent moves the panels.
        if (action != MotionEvent.ACTION_DOWN && isDragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The springs are stopped before the down position is recorded, so the panels stop
                // moving under the finger.
                cancelAnimations(buttonsContainer);
                cancelAnimations(bookListContainer);
                cancelAnimations(quickToolbar);

                lastTouchX = startX = ev.getX();
                lastTouchY = startY = ev.getY();
                activePointerId = ev.getPointerId(0);
                lastDragX = downX = ev.getX();
                downY = ev.getY();
                touchDownTime = System.currentTimeMillis();

                // A touch while the panels are still settling takes over the drag at once
                if (scrollState == SCROLL_STATE_SETTLING) {
                    isDragging = true;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    isDragging = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != -1) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float dx = x - lastTouchX;
                    final float xDiff = Math.abs(dx);
                    final float y = ev.getY(pointerIndex);
                    final float yDiff = Math.abs(y - startY);

                    // Leave the gesture to a child that can still scroll horizontally
                    if (dx != 0 && canChildScroll(this, (int) dx, (int) x, (int) y)) {
                        // lastTouchX follows the finger while a child scrolls, so the drag test
                        // later counts only the movement made after the child stops.
                        lastTouchX = x;
                        lastTouchY = y;
                        return false;
                    }

                    // With zero slop, any horizontal movement counts once it is more than twice
                    // the vertical drift from the down point: dx 10 with a drift of 4 claims the
                    // drag (5 > 4), while dx 10 with a drift of 6 does not.
                    final float slop = 0;
                    if (xDiff > slop && xDiff * 0.5f > yDiff) {
                        isDragging = true;
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        setScrollState(SCROLL_STATE_DRAGGING);
                        lastTouchX = dx > 0 ? startX + slop : startX - slop;
                        lastTouchY = y;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Once this returns true, the child gets a cancel and later events go to onTouchEvent.
        return isDragging;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        // A down that touches a screen edge is declined, so the rest of that gesture does not come
        // here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        if (!isTablet) {

            final int action = ev.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                // Reached when no child took the down; returning true keeps the rest of the
                // gesture coming here.
                case MotionEvent.ACTION_DOWN: {
                    cancelAnimations(buttonsContainer);
                    cancelAnimations(bookListContainer);
                    cancelAnimations(quickToolbar);


                    lastTouchX = startX = ev.getX();
                    lastTouchY = startY = ev.getY();
                    touchDownTime = System.currentTimeMillis();

                    buttonsContainer.getTranslationX();

                    downX = ev.getX();
                    downY = ev.getY();
                    lastDragX = downX;

                    activePointerId = ev.getPointerId(0);
                    return true;
                }

                // The new finger becomes the active pointer, and lastDragX restarts at its x so
                // the first delta does not jump by the gap between the fingers.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = ev.getActionIndex();
                    lastTouchX = ev.getX(index);
                    lastDragX = lastTouchX;
                    activePointerId = ev.getPointerId(index);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = ev.getX(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    // Whichever pointer went up, the reference restarts at the remaining active
                    // pointer's x so the next delta starts from zero.
                    final int pointerIndex2 = ev.findPointerIndex(activePointerId);

                    lastTouchX = ev.getX(pointerIndex2);
                    lastDragX = lastTouchX;

                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // Here a move is claimed as soon as horizontal travel exceeds vertical travel,
                    // a looser ratio than the two-to-one used in onInterceptTouchEvent.
                    if (!isDragging) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        // A move that lacks the active pointer is consumed and ignored.
                        if (pointerIndex == -1) return true;
                        final float x = ev.getX(pointerIndex);
                        final float xDiff = Math.abs(x - lastTouchX);
                        final float y = ev.getY(pointerIndex);
                        final float yDiff = Math.abs(y - lastTouchY);
                        final float slop = 0;
                        if (xDiff > slop && xDiff > yDiff) {
                            isDragging = true;


                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }


                            lastTouchX = x - startX > 0 ? startX + slop : startX - slop;
                            lastTouchY = y;

                            setScrollState(SCROLL_STATE_DRAGGING);
                            final ViewParent parent2 = getParent();
                            if (parent2 != null) {
                                parent2.requestDisallowInterceptTouchEvent(true);
                            }


                        }
                    }

                    if (isDragging) {
                        // Scroll to follow the motion event
                        final int activePointerIndex = ev.findPointerIndex(activePointerId);

                        float x = ev.getX(activePointerIndex);
                        float deltaX = x - lastDragX;

                        // If a child under the finger can scroll in this direction, the drag is
                        // dropped and this event is not consumed.
                        if (canChildScroll(
                                this,
                                (int) (x - lastDragX),
                                (int) x,
                                (int) ev.getY(activePointerIndex))) {
                            isDragging = false;
                            return false;
                        }

                        float y = ev.getY();

                        deltaX = x-lastDragX;
                        lastDragX = x;



                        float y1 = ev.getY();

                        // Beyond the range from -width to 0 the delta is damped by 0.5 / (1 +
                        // overshoot / width): with width 1000 and the buttons at 10, a delta of 20
                        // gives newOffset 30, a factor of 0.5 / 1.03 and a move of about 9.7.
                        float newOffset = buttonsContainer.getTranslationX() + deltaX;
                        if (newOffset < -width) {
                            final float overScrollLength = -width - newOffset;
                            final float overScrollFraction = overScrollLength / width;
                            final float overscrollDecay =
                                    0.5f / (1 + overScrollFraction);
                            deltaX *= overscrollDecay;
                        }
                        else if (newOffset > 0) {
                            final float overScrollLength = newOffset - 0;
                            final float overScrollFraction = overScrollLength / width;
                            final float overscrollDecay =
                                    0.5f / (1 + overScrollFraction);
                            deltaX *= overscrollDecay;
                        }

                        // The panels cross-fade only when swiping away from the open one; alpha is
                        // the buttons container's distance from 0 as a share of width, so at -250
                        // of 1000 the book list shows at 0.25 and the buttons and toolbar at 0.75.
                        if (openedSide == 0 && (downX - ev.getX()) > 0) {
                            final float offsetToScrollTo = deltaX + buttonsContainer.getTranslationX();
                            final float alpha = Math.abs(offsetToScrollTo) / width;
                            bookListContainer.setAlpha(alpha);
                            buttonsContainer.setAlpha(1 - alpha);
                            quickToolbar.setAlpha(1 - alpha);
                        } else if (openedSide == 1 && (downX - ev.getX()) < 0) {
                            final float offsetToScrollTo = deltaX + buttonsContainer.getTranslationX();
                            final float alpha = Math.abs(offsetToScrollTo) / width;
                            buttonsContainer.setAlpha(1 - alpha);
                            bookListContainer.setAlpha(alpha);
                            quickToolbar.setAlpha(1 - alpha);
                        }

                        // Both containers move by the same delta, which keeps the gap between them
                        // unchanged.
                        float translatedX = buttonsContainer.getTranslationX() + deltaX;
                        buttonsContainer.setTranslationX(translatedX);
                        bookListContainer.setTranslationX(bookListContainer.getTranslationX() + deltaX);

                        // The toolbar slides down by as much as the buttons container has moved
                        // left.
                        if (translatedX < 0) {
                            quickToolbar.setTranslationY(-translatedX);
                            return true;
                        }
                    }
                    break;

                // Same release handling as in onInterceptTouchEvent, for gestures that this view
                // owns.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (isDragging) {
                        settle(ev);
                        return true;
                    }
                    float translationX;
                    if (openedSide == 0) {
                        translationX = buttonsContainer.getTranslationX();
                    } else {
                        translationX = bookListContainer.getTranslationX();
                    }
                    Log.d("QuickMenuLayout", "onInterceptTouchEvent: " + translationX);
                    if (translationX != 0) {
                        settle(ev);
                    }
                    break;
                }
            }

        }

        return true;
    }

    /**
     * Only records the state; onInterceptTouchEvent reads it on a down to resume dragging while
     * the panels settle.
     */
    public void setScrollState(int state) {

        if (scrollState == state) {
            return;
        }

        scrollState = state;
    }

    /**
     * Ends a gesture by choosing a side and springing the panels to it: side 0 puts the buttons at
     * 0 with alpha 1, the book list at +width with alpha 0 and the toolbar at translationY 0; side
     * 1 moves the buttons to -width, the book list to 0 and the toolbar down by width, fading the
     * toolbar and buttons out.
     */
    private void settle(MotionEvent ev) {
        setScrollState(SCROLL_STATE_SETTLING);

        float distance = ev.getX() - downX;
        long time = System.currentTimeMillis();

        Math.abs(distance);

        if (buttonsContainer != null) {


            // dx and dy span the whole gesture from the down point, not just the last move.
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // velX holds the elapsed seconds, so velocity is in pixels per second; an up in the
            // same millisecond as the down makes velX 0 and velocity Infinity, which passes as a
            // fling.
            float velX = (float)(System.currentTimeMillis() - touchDownTime) / 1000f;
            float velocity = Math.abs(dx) / velX;
            float vey = Math.abs(dy);


            // A fling needs movement past touchSlop, more horizontal than vertical, and speed
            // above minFlingVelocity; if that is 1300 px/s, a swipe of -300px in 0.2s gives 1500
            // and opens side 1.
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                if (Math.abs(dx) > Math.abs(dy) && velocity > minFlingVelocity) {
                    if (dx > 0) {
                        openedSide = 0;
                        animateTo(buttonsContainer, 1f, 0, Float.MAX_VALUE);
                        animateTo(bookListContainer, 0, width, Float.MAX_VALUE);
                        animateTo(quickToolbar, 1f, Float.MAX_VALUE, 0f);
                    } else {
                        openedSide = 1;
                        animateTo(buttonsContainer, 0f, -width, Float.MAX_VALUE);
                        animateTo(bookListContainer, 1f, 0, Float.MAX_VALUE);
                        animateTo(quickToolbar, 0f, Float.MAX_VALUE, width);
                    }
                    // The fling path returns here, before the state is set to idle.
                    return;
                }
            }


            // Without a fling the side follows the buttons container: past -width/2 it opens side
            // 1, so with width 1000 a panel at -600 goes to the book list, while one at -400 or
            // exactly -500 goes back to the buttons.
            final int startX = (int) buttonsContainer.getTranslationX();

            if (-quarterWidth * 2 > startX) {
                openedSide = 1;
                animateTo(buttonsContainer, 0f, -width, Float.MAX_VALUE);
                animateTo(bookListContainer, 1f, 0, Float.MAX_VALUE);
                animateTo(quickToolbar, 0f, Float.MAX_VALUE, width);
            } else {
                openedSide = 0;
                animateTo(buttonsContainer, 1f, 0, Float.MAX_VALUE);
                animateTo(bookListContainer, 0, width, Float.MAX_VALUE);
                animateTo(quickToolbar, 1f, Float.MAX_VALUE, 0f);
            }

            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Float.MAX_VALUE for alpha, tx or ty leaves that property untouched; every other value gets
     * its own spring of stiffness 400, the x spring having the lowest damping ratio and so the
     * most bounce, stored in a view tag where cancelAnimations can find it.
     */
    public final void animateTo(View view, float alpha, float tx, float ty) {
        if (alpha != Float.MAX_VALUE) {
            SpringForce spring = new SpringForce(alpha);
            spring.setDampingRatio(0.85f);
            spring.setStiffness(400f);
            SpringAnimation dynamicAnimation = new SpringAnimation(view, SpringAnimation.ALPHA);
            dynamicAnimation.setSpring(spring);
            dynamicAnimation.animateToFinalPosition(alpha);
            view.setTag(R.id.view_animator_tag_alpha, dynamicAnimation);
        }
        if (ty != Float.MAX_VALUE) {
            SpringForce springY = new SpringForce(ty);
            springY.setDampingRatio(0.8f);
            springY.setStiffness(400f);
            SpringAnimation dynamicAnimationY = new SpringAnimation(view, SpringAnimation.TRANSLATION_Y);
            dynamicAnimationY.setSpring(springY);
            dynamicAnimationY.animateToFinalPosition(ty);
            // The end listeners are built with 0 for the Y spring and 1 for the X spring, and the
            // alpha spring gets none.
            QuickMenuEntry endListenerY = new QuickMenuEntry(this, 0);
            dynamicAnimationY.addEndListener(endListenerY);
            view.setTag(R.id.view_animator_tag_translate_y, dynamicAnimationY);
        }
        if (tx != Float.MAX_VALUE) {
            SpringForce spring = new SpringForce(tx);
            spring.setDampingRatio(0.6f);
            spring.setStiffness(400f);
            SpringAnimation dynamicAnimation = new SpringAnimation(view, SpringAnimation.TRANSLATION_X);
            dynamicAnimation.setSpring(spring);
            dynamicAnimation.animateToFinalPosition(tx);
            QuickMenuEntry endListener = new QuickMenuEntry(this, 1);
            dynamicAnimation.addEndListener(endListener);
            view.setTag(R.id.view_animator_tag_translate_x, dynamicAnimation);
        }
    }

    /**
     * A null view is ignored; otherwise the property animator and any spring stored under the
     * three tags are cancelled, and each tag is cleared so a later call skips it.
     */
    public static void cancelAnimations(View view) {
        if (view != null) {
            view.animate().cancel();
            int[] sTagIds = new int[]{
                    R.id.view_animator_tag_translate_x,
                    R.id.view_animator_tag_translate_y,
                    R.id.view_animator_tag_alpha
            };
            for (int animationId : sTagIds) {
                Object animator = view.getTag(animationId);
                if (animator instanceof SpringAnimation) {
                    final SpringAnimation dynamicAnimation = (SpringAnimation) animator;
                    // Throws off the animation handler's thread; a pending target position moves
                    // into the spring.
                    dynamicAnimation.cancel();
                    view.setTag(animationId, null);
                }
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        quarterWidth = w / 4f;
        width = w;

        boolean wasLandscape = isLandscape;
        boolean wasTablet = isTablet;
        // Tablet mode needs the shorter side to be strictly above 600dp: a 1200 by 1920 px screen
        // at density 2 is exactly 600dp and stays in phone mode.
        isLandscape = w > h;
        float density = Utils.getDensity(getContext());
        isTablet = Math.min(w, h) / density > 600;


        // Panels and constraints are redone only when orientation or tablet mode flips; on phones
        // the hidden panel is parked one width off-screen and faded out according to openedSide,
        // while on tablets all panels sit at rest at full opacity.
        if (wasLandscape != isLandscape || wasTablet != isTablet) {

            if (!isTablet) {
                if (bookListContainer != null) {
                    bookListContainer.setTranslationX(openedSide == 0 ? width : 0);
                    bookListContainer.setAlpha(openedSide == 0 ? 0 : 1);
                }
                if (buttonsContainer != null) {
                    buttonsContainer.setTranslationX(openedSide == 1 ? -width : 0);
                    buttonsContainer.setAlpha(openedSide == 1 ? 0 : 1);
                }
                if (quickToolbar != null) {
                    quickToolbar.setTranslationY(openedSide == 1 ? width : 0);
                    quickToolbar.setAlpha(openedSide == 1 ? 0 : 1);
                }

            } else {
                if (bookListContainer != null) {
                    bookListContainer.setTranslationX(0);
                    bookListContainer.setAlpha(1);
                }
                if (buttonsContainer != null) {
                    buttonsContainer.setTranslationX(0);
                    buttonsContainer.setAlpha(1);
                }
                if (quickToolbar != null) {
                    quickToolbar.setTranslationY(0);
                    quickToolbar.setTranslationX(0);
                    quickToolbar.setAlpha(1);
                }

            }

            // Sides: 6 is start, 7 is end; id 0 is the parent
            ConstraintSet builder = new ConstraintSet();
            builder.clone(this);
            // On tablets the buttons and toolbar end at the centre guideline and the book list
            // starts there, each 440dp wide, with a horizontal bias of 1 for the first two and 0
            // for the book list, which pushes each toward the guideline.
            if (isTablet) {
                builder.connect(R.id.buttons_container, 7, R.id.guideline_horizontal_50, 6);
                builder.connect(R.id.quick_toolbar, 7, R.id.guideline_horizontal_50, 6);
                builder.connect(R.id.book_list_container, 6, R.id.guideline_horizontal_50, 7);
                int size = Utils.dpToPixelsFor(getContext(), 440);
                builder.constrainWidth(R.id.buttons_container, size);
                builder.constrainWidth(R.id.quick_toolbar, size);
                builder.constrainWidth(R.id.book_list_container, size);
                builder.setHorizontalBias(R.id.buttons_container, 1f);
                builder.setHorizontalBias(R.id.quick_toolbar, 1f);
                builder.setHorizontalBias(R.id.book_list_container, 0f);


            } else {
                // On phones all three are tied back to the parent edges at full width with centred
                // bias, so the panels overlap and only their translation separates them.
                builder.connect(R.id.buttons_container, 7, 0, 7);
                builder.connect(R.id.quick_toolbar, 7, 0, 7);
                builder.connect(R.id.book_list_container, 6, 0, 6);
                builder.constrainWidth(R.id.buttons_container, -1);
                builder.constrainWidth(R.id.quick_toolbar, -1);
                builder.constrainWidth(R.id.book_list_container, -1);
                builder.setHorizontalBias(R.id.buttons_container, 0.5f);
                builder.setHorizontalBias(R.id.quick_toolbar, 0.5f);
                builder.setHorizontalBias(R.id.book_list_container, 0.5f);
            }
            builder.applyTo(this);
        }

        // After the base call the translations are applied again on every size change, so on a
        // phone the hidden panel moves to the new width even when the mode did not flip.
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isTablet) {
            if (bookListContainer != null) {
                bookListContainer.setTranslationX(openedSide == 0 ? width : 0);
                bookListContainer.setAlpha(openedSide == 0 ? 0 : 1);
            }
            if (buttonsContainer != null) {
                buttonsContainer.setTranslationX(openedSide == 1 ? -width : 0);
                buttonsContainer.setAlpha(openedSide == 1 ? 0 : 1);
            }

        } else {
            if (bookListContainer != null) {
                bookListContainer.setTranslationX(0);
                bookListContainer.setAlpha(1);
            }
            if (buttonsContainer != null) {
                buttonsContainer.setTranslationX(0);
                buttonsContainer.setAlpha(1);
            }

        }

    }


    /**
     * 0 while the buttons panel is shown and 1 while the book list is; settle sets it, and the
     * touch and size code read it.
     */
    public int openedSide;

    public int scrollState;

    private static final int SCROLL_STATE_IDLE = 0;

    private static final int SCROLL_STATE_DRAGGING = 1;

    private static final int SCROLL_STATE_SETTLING = 2;

}
