package scale;

/** State holder for scale operations */
public final class ScaleState {
  /** Current scale */
  public float scale;

  /** Scale direction: 0 scales down, any other value scales up */
  public final int direction;

  /** Constructor of a new scale state */
  public ScaleState(int direction) {
    this.direction = direction;
  }

  /** Get delta scale */
  public final float delta() {
    // The result is positive when scale moved the chosen way from 1. Scaling down to 0.8 gives
    // 0.2, and scaling up to 1.5 gives 0.5.
    float minuend = direction == 0 ? 1f : scale;
    float subtrahend = direction == 0 ? scale : 1f;
    return minuend - subtrahend;
  }

  @Override
  public final String toString() {
    return direction == 0
            ? "{ scale: down, scale: " + scale + " }"
            : "{ scale: up, scale: " + scale + " }";
  }
}
