/*
 * Holds a title, subtitle, button and callback for a CoverSelectorFragment; when run, it fills
 * both text views from their resource ids, attaches a click handler to the button and reveals the
 * owner's error view.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class ButtonBinder implements Runnable
{

	public final MaterialButton Button;
	public final TextView Title;
	public final CoverSelectorFragment Owner;
	public final View.OnClickListener Callback;
	public final int TitleRes;
	public final int SubtitleRes;
	public final TextView Subtitle;

	public ButtonBinder(CoverSelectorFragment owner, TextView title, int titleRes, TextView subtitle, int subtitleRes, MaterialButton button, View.OnClickListener callback)
	{
		this.Owner = owner;
		this.Title = title;
		this.TitleRes = titleRes;
		this.Subtitle = subtitle;
		this.SubtitleRes = subtitleRes;
		this.Button = button;
		this.Callback = callback;
	}

	@Override
	public void run()
	{
		this.Title.setText(this.TitleRes);
		this.Subtitle.setText(this.SubtitleRes);
		// The click goes through ActionClickListener with code 12, which carries this binder and
		// the stored callback instead of attaching the callback directly.
		this.Button.setOnClickListener(new ActionClickListener(this, 12, this.Callback));
		this.Owner.errorView.setVisibility(View.VISIBLE);
	}
}
