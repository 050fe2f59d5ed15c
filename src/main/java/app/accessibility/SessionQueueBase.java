package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Carries no state or methods of its own beyond a_2.
 */
public abstract class SessionQueueBase extends a_2 {
}
