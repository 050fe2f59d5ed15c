/*
 * Popup window base that gives each subclass the shared PopupAnimation style for its enter and
 * exit animations.
 */
package app.ui2;

import android.content.Context;
import android.widget.PopupWindow;

import br.com.telbetix.kuro_reader_pro.open.R;

public abstract class BasePopupWindow extends PopupWindow
{
	public BasePopupWindow(Context context)
	{
		super(context);
		setAnimationStyle(R.style.PopupAnimation);
	}
}
