/*
 * State holding an int code. toString gives IN_PROGRESS for code 0 and SUCCESS for every other
 * code, negatives included.
 */
package app.background;

import androidx.annotation.NonNull;

public final class ResultState extends com.google.android.gms.internal.auth.p_2 {
    public final int code;

    public ResultState(int code) {
        this.code = code;
    }

    @Override
    @NonNull
    public String toString() {
        return switch(code) {
            case 0 -> "IN_PROGRESS";
            default -> "SUCCESS";
        };
    }
}
