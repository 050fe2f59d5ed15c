package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Has no fields or methods beyond those of a_2.
 */
public abstract class SessionCommandBase extends a_2 {
}
