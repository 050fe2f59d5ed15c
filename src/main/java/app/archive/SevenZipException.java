/*
 * Exception that carries a 7z status as a number from 1 to 14. The constructor searches
 * ConnectionType.ordinals(14) for an entry equal to the argument, and getMessage names the stored
 * value with the matching SZ_ERROR_ constant.
 */
package app.archive;

import java.io.IOException;

import app.metadata.util.ConnectionType;

public final class SevenZipException extends IOException {

    public final int errorCode;

    /**
     * Unlike the RAR and minizip exceptions, every case here maps an ordinal to itself, so the
     * argument and the stored value coincide. For example, 8 stores 8 and reports SZ_ERROR_READ.
     */
    public SevenZipException(int i) {
        int ordinal;
        int[] ordinals = ConnectionType.ordinals(14);
        int length = ordinals.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                // With no match the value becomes 1, so an unmatched argument such as 0 or 15 is
                // reported as SZ_ERROR_DATA, the same as a real data error.
                ordinal = 1;
                break;
            }
            ordinal = ordinals[index];
            switch (ordinal) {
                case 1:
                    ordinal = 1;
                    break;
                case 2:
                    ordinal = 2;
                    break;
                case 3:
                    ordinal = 3;
                    break;
                case 4:
                    ordinal = 4;
                    break;
                case 5:
                    ordinal = 5;
                    break;
                case 6:
                    ordinal = 6;
                    break;
                case 7:
                    ordinal = 7;
                    break;
                case 8:
                    ordinal = 8;
                    break;
                case 9:
                    ordinal = 9;
                    break;
                case 10:
                    ordinal = 10;
                    break;
                case 11:
                    ordinal = 11;
                    break;
                case 12:
                    ordinal = 12;
                    break;
                case 13:
                    ordinal = 13;
                    break;
                case 14:
                    ordinal = 14;
                    break;
                default:
                    // An array entry outside 1 to 14 makes throw null raise a
                    // NullPointerException.
                    throw null;
            }
            if (ordinal == i) {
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
                // Only 1 to 14 have names; any other value throws a NullPointerException through
                // throw null.
                throw null;
        }
    }
}
