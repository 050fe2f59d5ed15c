/*
 * Holds a mutable width and height pair, with four preset sizes whose heights are about 1.5 times
 * their widths.
 */
package app.cover;

public final class ImageSize {
  public static final ImageSize THUMBNAIL = new ImageSize(200, 300);
  public static final ImageSize SMALL = new ImageSize(266, 400);
  public static final ImageSize MEDIUM = new ImageSize(400, 600);
  public static final ImageSize LARGE = new ImageSize(533, 800);
  public int width;
  public int height;

  public ImageSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Leaves both dimensions at zero.
   */
  public ImageSize() {}
}
