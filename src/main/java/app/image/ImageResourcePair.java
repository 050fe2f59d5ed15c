/*
 * Carries the result of one image decode as either a still bitmap resource or an animated gif
 * resource.
 */
package app.image;

import com.bumptech.glide.load.engine.Resource;

/**
 * Holds either a bitmap resource or a gif resource, never both.
 */
public final class ImageResourcePair {

  public final Resource gifResource;
  public final Resource bitmapResource;

  /**
   * Either argument may be null, but not both: passing two non-null resources or two nulls throws
   * IllegalArgumentException.
   */
  public ImageResourcePair(Resource bitmapResource,Resource gifResource) {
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
