package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Declares no members; all behaviour is inherited from a_2.
 */
public abstract class SessionControllerBase extends a_2 {
}
