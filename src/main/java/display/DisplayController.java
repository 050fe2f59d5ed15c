package display;

import app.reader.action.TapZone;

/**
 * Told which of the nine screen zones a single tap on the webtoon view landed in
 * (WebtoonScalableView.displayZoneTouchListener; the reader's BookSelection kind 10).
 */
public interface DisplayController {
    void onZoneTap(TapZone zone);

    /** A long press in a zone (WebtoonGestureListener.onLongPress). */
    void onZoneLongPress(TapZone zone);
}
