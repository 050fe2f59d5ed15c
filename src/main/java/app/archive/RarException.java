/*
 * Exception that carries a RAR status as an ordinal from 1 to 15. The constructor looks through
 * ConnectionType.ordinals(15) for the ordinal whose native code equals the argument; each
 * ordinal's code is the ordinal plus 9. getMessage maps the stored ordinal to an ERAR_ constant
 * name.
 */
package app.archive;

import java.io.IOException;

import app.metadata.util.ConnectionType;

public final class RarException extends IOException {

    public final int errorCode;

    // Maps the native error code to its ordinal; unknown codes fall back to ERAR_UNKNOWN
    public RarException(int code) {
        int[] ordinals = ConnectionType.ordinals(15);
        int length = ordinals.length;
        int index = 0;
        int ordinal;
        while (true) {
            if (index >= length) {
                // No match stores 12, the same ordinal that native code 21 yields. For example, 0
                // or 25 end up here.
                ordinal = 12;
                break;
            }
            ordinal = ordinals[index];
            int nativeCode;
            // Native codes 10 to 24 map one to one onto ordinals 1 to 15. For example, 22 gives
            // ordinal 13, which getMessage reports as ERAR_MISSING_PASSWORD.
            switch (ordinal) {
                case 1:
                    nativeCode = 10;
                    break;
                case 2:
                    nativeCode = 11;
                    break;
                case 3:
                    nativeCode = 12;
                    break;
                case 4:
                    nativeCode = 13;
                    break;
                case 5:
                    nativeCode = 14;
                    break;
                case 6:
                    nativeCode = 15;
                    break;
                case 7:
                    nativeCode = 16;
                    break;
                case 8:
                    nativeCode = 17;
                    break;
                case 9:
                    nativeCode = 18;
                    break;
                case 10:
                    nativeCode = 19;
                    break;
                case 11:
                    nativeCode = 20;
                    break;
                case 12:
                    nativeCode = 21;
                    break;
                case 13:
                    nativeCode = 22;
                    break;
                case 14:
                    nativeCode = 23;
                    break;
                case 15:
                    nativeCode = 24;
                    break;
                default:
                    // Any ordinal outside 1 to 15 makes throw null raise a NullPointerException.
                    throw null;
            }
            if (nativeCode == code) {
                break;
            } else {
                index++;
            }
        }
        this.errorCode = ordinal;
    }

    @Override
    public final String getMessage() {
        switch (this.errorCode) {
            case 1:
                return "ERAR_END_ARCHIVE";
            case 2:
                return "ERAR_NO_MEMORY";
            case 3:
                return "ERAR_BAD_DATA";
            case 4:
                return "ERAR_BAD_ARCHIVE";
            case 5:
                return "ERAR_UNKNOWN_FORMAT";
            case 6:
                return "ERAR_EOPEN";
            case 7:
                return "ERAR_ECREATE";
            case 8:
                return "ERAR_ECLOSE";
            case 9:
                return "ERAR_EREAD";
            case 10:
                return "ERAR_EWRITE";
            case 11:
                return "ERAR_SMALL_BUF";
            case 12:
                return "ERAR_UNKNOWN";
            case 13:
                return "ERAR_MISSING_PASSWORD";
            case 14:
                return "ERAR_EREFERENCE";
            case 15:
                return "ERAR_BAD_PASSWORD";
            default:
                // Only 1 to 15 have names; any other stored value raises a NullPointerException
                // through throw null.
                throw null;
        }
    }
}
