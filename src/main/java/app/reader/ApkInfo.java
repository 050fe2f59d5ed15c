/*
 * One apk entry from the update XML: target, url and size.
 */
package app.reader;

public final class ApkInfo {
    public String target, url;
    public long size;
}
