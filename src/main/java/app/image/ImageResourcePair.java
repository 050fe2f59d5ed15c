package app.image;

import d6.k_2;

/**
 * Holds either a bitmap resource or a gif resource, never both.
 */
public final class ImageResourcePair {

  public final k_2 gifResource;
  public final k_2 bitmapResource;

  /**
   * The arguments come bitmap first, the reverse of the field order. Exactly one must be non-null
   * or construction throws.
   */
  public ImageResourcePair(k_2 bitmapResource,k_2 gifResource) {
    if (bitmapResource != null && gifResource != null) {
      throw new IllegalArgumentException(
          "Can only contain either a bitmap resource or a gif resource, not both");
    }
    if (bitmapResource == null && gifResource == null) {
      throw new IllegalArgumentException(
          "Must contain either a bitmap resource or a gif resource");
    }
    this.bitmapResource = bitmapResource;
    this.gifResource = gifResource;
  }

}
