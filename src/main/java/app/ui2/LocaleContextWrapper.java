/*
 * Plain ContextWrapper that BaseActivity places around its locale-configured base context; it adds
 * no behaviour of its own.
 */
package app.ui2;

import android.content.Context;
import android.content.ContextWrapper;

public final class LocaleContextWrapper extends ContextWrapper
{
	public LocaleContextWrapper(Context base)
	{
		super(base);
	}
}
