package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Abstract and empty; subclasses take every member from a_2.
 */
public abstract class SessionTransportBase extends a_2 {
}
