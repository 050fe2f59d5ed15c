package app.accessibility;

import android.support.v4.media.session.a_2;

/**
 * Empty abstract type; everything it offers comes from a_2.
 */
public abstract class SessionRatingBase extends a_2 {
}
