package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Only a named abstract subtype of a_2, adding nothing.
 */
public abstract class SessionPlaybackBase extends a_2 {
}
