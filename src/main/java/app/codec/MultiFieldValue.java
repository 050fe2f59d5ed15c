/*
 * Immutable holder of four FileTime values and a long. It implements FileInformation both directly
 * and through EntryValue, so it can be passed wherever either type is expected.
 */
package app.codec;

import com.hierynomus.msfscc.fileinformation.FileInformation;
import com.hierynomus.msdtyp.FileTime;

public final class MultiFieldValue implements FileInformation, EntryValue {
    public final FileTime firstPart;
    public final FileTime secondPart;
    public final FileTime thirdPart;
    public final FileTime fourthPart;
    public final long timeoutMillis;

    public MultiFieldValue(FileTime firstPart, FileTime secondPart, FileTime thirdPart, FileTime fourthPart, long timeoutMillis) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.fourthPart = fourthPart;
        this.timeoutMillis = timeoutMillis;
    }
}
