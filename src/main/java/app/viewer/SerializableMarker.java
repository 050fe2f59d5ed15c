/*
 * Empty class that only implements Serializable and holds nothing.
 */
package app.viewer;

import java.io.Serializable;

public final class SerializableMarker implements Serializable {
}
