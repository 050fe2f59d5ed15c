package app.reader.scale;

/**
 * Listener a PinchImageView reports its taps and pinches to. The reader's HostDelegate is the one
 * implementation, and the view and its gesture listener reach it through casts to HostDelegate.
 */
public interface OnPinchListener {
}
