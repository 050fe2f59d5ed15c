package app.codec;

import com.hierynomus.msfscc.fileinformation.FileQueryableInformation;

public final class CountRecord implements FileQueryableInformation, EntryValue {
    public int value;
}
