/*
 * Exception that carries a minizip status as an ordinal from 1 to 25. The constructor scans the
 * array from ConnectionType.ordinals(25) and turns each ordinal into its native code through a
 * fixed switch. It keeps the first ordinal whose code equals the argument. getMessage then turns
 * the stored ordinal into the matching MZ_ constant name, so the two switches must stay aligned
 * ordinal for ordinal.
 */
package app.archive;

import java.io.IOException;

import app.metadata.util.ConnectionType;

public final class MinizipException extends IOException {

    /**
     * Holds the ordinal, not the raw native code; getMessage accepts only 1 through 25.
     */
    public final int errorCode;

    // Maps the native error code to its ordinal; unknown codes fall back to MZ_UNKNOWN_ERROR
    public MinizipException(int code) {
        int ordinal;
        int[] ordinals = ConnectionType.ordinals(25);
        int length = ordinals.length;
        int index = 0;
        while (true) {
            // Running out of the array without a match stores 1, the same ordinal that native code
            // -911 maps to. For example, -2, which no case produces, ends here.
            if (index >= length) {
                ordinal = 1;
                break;
            }
            ordinal = ordinals[index];
            int nativeCode;
            // Ordinal 1 pairs with -911, ordinals 2 to 6 with -1 and -3 to -6, and ordinals 7 to
            // 25 with the run -100 down to -118.
            switch (ordinal) {
                case 1:
                    nativeCode = -911;
                    break;
                case 2:
                    nativeCode = -1;
                    break;
                case 3:
                    nativeCode = -3;
                    break;
                case 4:
                    nativeCode = -4;
                    break;
                case 5:
                    nativeCode = -5;
                    break;
                case 6:
                    nativeCode = -6;
                    break;
                case 7:
                    nativeCode = -100;
                    break;
                case 8:
                    nativeCode = -101;
                    break;
                case 9:
                    nativeCode = -102;
                    break;
                case 10:
                    nativeCode = -103;
                    break;
                case 11:
                    nativeCode = -104;
                    break;
                case 12:
                    nativeCode = -105;
                    break;
                case 13:
                    nativeCode = -106;
                    break;
                case 14:
                    nativeCode = -107;
                    break;
                case 15:
                    nativeCode = -108;
                    break;
                case 16:
                    nativeCode = -109;
                    break;
                case 17:
                    nativeCode = -110;
                    break;
                case 18:
                    nativeCode = -111;
                    break;
                case 19:
                    nativeCode = -112;
                    break;
                case 20:
                    nativeCode = -113;
                    break;
                case 21:
                    nativeCode = -114;
                    break;
                case 22:
                    nativeCode = -115;
                    break;
                case 23:
                    nativeCode = -116;
                    break;
                case 24:
                    nativeCode = -117;
                    break;
                case 25:
                    nativeCode = -118;
                    break;
                default:
                    // An ordinal outside 1 to 25 in the array makes throw null raise a
                    // NullPointerException out of the constructor.
                    throw null;
            }
            // The first match wins. For example, -105 selects ordinal 12, which getMessage reports
            // as MZ_CRC_ERROR.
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
                return "MZ_UNKNOWN_ERROR";
            case 2:
                return "MZ_STREAM_ERROR";
            case 3:
                return "MZ_DATA_ERROR";
            case 4:
                return "MZ_MEM_ERROR";
            case 5:
                return "MZ_BUF_ERROR";
            case 6:
                return "MZ_VERSION_ERROR";
            case 7:
                return "MZ_END_OF_LIST";
            case 8:
                return "MZ_END_OF_STREAM";
            case 9:
                return "MZ_PARAM_ERROR";
            case 10:
                return "MZ_FORMAT_ERROR";
            case 11:
                return "MZ_INTERNAL_ERROR";
            case 12:
                return "MZ_CRC_ERROR";
            case 13:
                return "MZ_CRYPT_ERROR";
            case 14:
                return "MZ_EXIST_ERROR";
            case 15:
                return "MZ_PASSWORD_ERROR";
            case 16:
                return "MZ_SUPPORT_ERROR";
            case 17:
                return "MZ_HASH_ERROR";
            case 18:
                return "MZ_OPEN_ERROR";
            case 19:
                return "MZ_CLOSE_ERROR";
            case 20:
                return "MZ_SEEK_ERROR";
            case 21:
                return "MZ_TELL_ERROR";
            case 22:
                return "MZ_READ_ERROR";
            case 23:
                return "MZ_WRITE_ERROR";
            case 24:
                return "MZ_SIGN_ERROR";
            case 25:
                return "MZ_SYMLINK_ERROR";
            default:
                // A stored value outside 1 to 25 raises a NullPointerException here, since throw
                // null throws one.
                throw null;
        }
    }
}
