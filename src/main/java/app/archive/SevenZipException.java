package app.archive;

import java.io.IOException;

import app.metadata.util.ConnectionType;

public final class SevenZipException extends IOException {

    /**
     * Holds the ordinal used by getMessage; it equals the native code when that code is 1 to 14.
     */
    public final int errorCode;

    /**
     * Native codes 1 to 14 map to the same ordinal; any other code, such as 0 or 15, falls back to
     * 1, SZ_ERROR_DATA. Code 3 gives SZ_ERROR_CRC.
     */
    public SevenZipException(int i) {
        int i2;
        int[] ordinals = ConnectionType.ordinals(14);
        int length = ordinals.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length) {
                i2 = 1;
                break;
            }
            i2 = ordinals[i3];
            // Each case keeps its ordinal unchanged, so the match below compares the ordinal with
            // the native code directly.
            switch (i2) {
                case 1:
                    i2 = 1;
                    break;
                case 2:
                    i2 = 2;
                    break;
                case 3:
                    i2 = 3;
                    break;
                case 4:
                    i2 = 4;
                    break;
                case 5:
                    i2 = 5;
                    break;
                case 6:
                    i2 = 6;
                    break;
                case 7:
                    i2 = 7;
                    break;
                case 8:
                    i2 = 8;
                    break;
                case 9:
                    i2 = 9;
                    break;
                case 10:
                    i2 = 10;
                    break;
                case 11:
                    i2 = 11;
                    break;
                case 12:
                    i2 = 12;
                    break;
                case 13:
                    i2 = 13;
                    break;
                case 14:
                    i2 = 14;
                    break;
                default:
                    throw null;
            }
            if (i2 == i) {
                break;
            } else {
                i3++;
            }
        }
        this.errorCode = i2;
    }

    @Override
    public final String getMessage() {
        // Ordinals 1 to 14 each have a message; any other value throws NullPointerException.
        switch (this.errorCode) {
            case 1:
                return "SZ_ERROR_DATA";
            case 2:
                return "SZ_ERROR_MEM";
            case 3:
                return "SZ_ERROR_CRC";
            case 4:
                return "SZ_ERROR_UNSUPPORTED";
            case 5:
                return "SZ_ERROR_PARAM";
            case 6:
                return "SZ_ERROR_INPUT_EOF";
            case 7:
                return "SZ_ERROR_OUTPUT_EOF";
            case 8:
                return "SZ_ERROR_READ";
            case 9:
                return "SZ_ERROR_WRITE";
            case 10:
                return "SZ_ERROR_PROGRESS";
            case 11:
                return "SZ_ERROR_FAIL";
            case 12:
                return "SZ_ERROR_THREAD";
            case 13:
                return "SZ_ERROR_ARCHIVE";
            case 14:
                return "SZ_ERROR_NO_ARCHIVE";
            default:
                throw null;
        }
    }
}
