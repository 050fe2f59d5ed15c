/*
 * Custom bottom bar that shows a tip or a confirmation inflated from its own layout and restyled
 * to the theme. Each factory inflates the content, wraps it in a bar with the shared callback,
 * fills in the icon, message and any detail or action views, and wires the dismiss control. The
 * setters look views up by id and do nothing when the id is missing or has another type, so a
 * layout may omit any of them.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import app.codec.ListSummaryProvider;
import app.reader.ActionClickListener;
import app.reader.ReaderUtils;

public final class TipSnackbar extends BaseTransientBottomBar<TipSnackbar>
{
	/**
	 * A single ContentViewCallback instance shared by every bar the factories build.
	 */
	public static final ListSummaryProvider DEFAULT_CALLBACK = new ListSummaryProvider();
	
	public TipSnackbar(ViewGroup binding, View content, ContentViewCallback callback)
	{
		super(binding.getContext(), binding, content, callback);
		
		Context context = binding.getContext();
		// The root view gets the no-stroke dialog background tinted with the theme's
		// window_backgroundSecondary colour, zero padding and an elevation of 8 px.
		View view = this.view;
		view.setBackgroundResource(R.drawable.custom_dialog_background_nostroke);
		view.setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.window_backgroundSecondary)));
		view.setPadding(0, 0, 0, 0);
		view.setElevation(8);
	}
	
	public static TipSnackbar makeTip(ViewGroup view, int messageRes, int messageDetailsRes, int action1Res, ActionClickListener listener)
	{
		View content = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_dismissable_tip, null, false);
		TipSnackbar bar = new TipSnackbar(view, content, DEFAULT_CALLBACK);
		bar.setMessageRes(messageRes);
		bar.setIconRes(R.drawable.ic_save_warning);
		
		if (bar.view.findViewById(R.id.snackbar_message) instanceof TextView)
		{
			// A zero detail resource hides the detail line instead of setting empty text.
			if (messageDetailsRes == 0)
				bar.view.findViewById(R.id.snackbar_message).setVisibility(View.GONE);
			else
				((TextView) bar.view.findViewById(R.id.snackbar_message)).setText(messageDetailsRes);
		}
		
		if (bar.view.findViewById(R.id.snackbar_action_plus) instanceof MaterialButton)
		{
			// The extra action button shows only when both a label resource and a listener are
			// given; otherwise it is hidden.
			if (action1Res == 0 || listener == null)
			{
				bar.view.findViewById(R.id.snackbar_action_plus).setVisibility(View.GONE);
			}
			else
			{
				((MaterialButton) bar.view.findViewById(R.id.snackbar_action_plus)).setText(action1Res);
				bar.view.findViewById(R.id.snackbar_action_plus).setOnClickListener(listener);
			}
		}
		
		// The dismiss control closes the bar; SnackbarClickListener dismisses for whatever mode it
		// gets.
		content.findViewById(R.id.snackbar_action).setOnClickListener(new SnackbarClickListener(bar, 4));
		
		return bar;
	}
	
	public static TipSnackbar makeConfirmation(ViewGroup view, int messageRes)
	{
		// Unlike makeTip, this inflates against the parent without attaching, so the root's layout
		// attributes are resolved against it.
		View content = LayoutInflater.from(view.getContext()).inflate(R.layout.simple_snackbar_confirmation, view, false);
		TipSnackbar bar = new TipSnackbar(view, content, DEFAULT_CALLBACK);
		
		content.findViewById(R.id.snackbar_action).setOnClickListener(new SnackbarClickListener(bar, 3));
		
		bar.setIconRes(R.drawable.ic_error_outline);
		bar.setMessageRes(messageRes);
		
		return bar;
	}
	
	public void setIconRes(int res)
	{
		// A dedicated icon view is preferred; a layout without one gets the icon as a left
		// compound drawable on the message text.
		if (view.findViewById(R.id.snackbar_icon) instanceof ImageView)
		{
			((ImageView) view.findViewById(R.id.snackbar_icon)).setImageResource(res);
		}
		else if (view.findViewById(R.id.snackbar_text) instanceof TextView)
		{
			((TextView) view.findViewById(R.id.snackbar_text)).setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		}
	}
	
	public void setMessageRes(int res)
	{
		if (view.findViewById(R.id.snackbar_text) instanceof TextView)
		{
			// A zero resource hides the message view.
			if (res == 0)
				view.findViewById(R.id.snackbar_text).setVisibility(View.GONE);
			else
				((TextView) view.findViewById(R.id.snackbar_text)).setText(res);
		}
	}
	
	public void setMessage(String message)
	{
		// Unlike setMessageRes, this never hides the view.
		if (view.findViewById(R.id.snackbar_text) instanceof TextView)
		{
			((TextView) view.findViewById(R.id.snackbar_text)).setText(message);
		}
	}
}
