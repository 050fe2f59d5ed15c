/*
 * Single-method callback receiving one untyped result, which implementers cast themselves.
 */
package app.reader;

public interface ResultCallback {
  void onResult(Object result);
}
