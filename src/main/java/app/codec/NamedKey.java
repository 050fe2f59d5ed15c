/*
 * Base holding a final numeric id and name; only the name has a getter, and the shown subclasses
 * only forward both.
 */
package app.codec;

import com.hierynomus.msfscc.fileinformation.FileInformation;

public abstract class NamedKey implements FileInformation {
    public final String keyName;
    public final long keyId;

    public NamedKey(long keyId, String keyName) {
        this.keyId = keyId;
        this.keyName = keyName;
    }

    public final String getKeyName() {
        return keyName;
    }
}
