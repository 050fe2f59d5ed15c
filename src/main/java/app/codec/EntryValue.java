/*
 * Marker type adding nothing to FileInformation beyond a shared type.
 */
package app.codec;

import com.hierynomus.msfscc.fileinformation.FileInformation;

public interface EntryValue extends FileInformation {
}
