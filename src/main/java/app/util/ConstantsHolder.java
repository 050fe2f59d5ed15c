package app.util;

import dispatch.Dispatcher;

/**
 * One Dispatcher, built when the class loads and shared by every user of this field.
 */
public abstract class ConstantsHolder {
    public static final Dispatcher SHARED_DISPATCHER =
            new Dispatcher(2);
}
