/*
 * Holds shared Charset constants, each looked up once by name when the class loads; forName throws
 * if the runtime lacks the named charset.
 */
package app.collect;

import java.nio.charset.Charset;

public abstract class Charsets {

  static {
    Charset.forName("US-ASCII");
  }

  public static final Charset UTF_16BE = Charset.forName("UTF-16BE");
  public static final Charset UTF_16LE = Charset.forName("UTF-16LE");
  public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
  public static final Charset WINDOWS_1252 = Charset.forName("Windows-1252");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

}
