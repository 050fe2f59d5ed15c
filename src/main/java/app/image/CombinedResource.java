/*
 * Wraps an ImageResourcePair as a Glide Resource, sending size and recycling to whichever of its
 * two inner resources is set and handing out the pair itself from get().
 */
package app.image;

import com.bumptech.glide.load.engine.Resource;

public final class CombinedResource implements Resource {

  public final ImageResourcePair pair;

  public CombinedResource(ImageResourcePair pair) {
    this.pair = pair;
  }

  @Override
  public int getSize() {
    final ImageResourcePair pair = this.pair;
    // A null bitmapResource means gifResource is set, because the ImageResourcePair constructor
    // rejects a pair where both are null.
    return pair.bitmapResource != null ? pair.bitmapResource.getSize() : pair.gifResource.getSize();
  }

  @Override
  public void recycle() {
    final ImageResourcePair pair = this.pair;
    // Both fields are checked, but the pair holds exactly one resource, so exactly one recycle
    // call runs.
    if (pair.bitmapResource != null) {
      pair.bitmapResource.recycle();
    }
    if (pair.gifResource != null) {
      pair.gifResource.recycle();
    }
  }

  @Override
  public Object get() {
    // Callers receive the pair rather than an inner resource and must check which field is set.
    return pair;
  }
}
