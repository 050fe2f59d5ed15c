package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Abstract with an empty body; all members come from a_2.
 */
public abstract class SessionInfoBase extends a_2 {
}
