package app.gms;

import com.google.android.gms.internal.auth.c_2;

public final class WrappedObjectStub extends c_2 {
        public final Object wrapped;

        public WrappedObjectStub(Object wrapped) {
            // The descriptor string names the interface this stub stands for. The wrapped object
            // is stored as the same reference.
            super("com.google.android.gms.dynamic.IObjectWrapper", 3);
            this.wrapped = wrapped;
        }
  }
