/*
 * Subclass whose only constructor hands its binder, string and int straight to the superclass.
 */
package app.library;

import android.os.IBinder;

import com.google.android.gms.internal.auth.a_2;

public final class AuthStatusProxy extends a_2 {
    public AuthStatusProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
