/*
 * Binder that carries one object and is created with the IObjectWrapper interface descriptor
 * string.
 */
package app.gms;

import android.os.Binder;

public final class WrappedObjectStub extends Binder {
        public final Object wrapped;

        public WrappedObjectStub(Object wrapped) {
            super("com.google.android.gms.dynamic.IObjectWrapper");
            this.wrapped = wrapped;
        }
  }
