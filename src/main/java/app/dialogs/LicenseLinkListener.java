/*
 * Opens the license manager web page through an ACTION_VIEW intent started from the
 * ActivationDialog, letting the system pick the viewer. Mode 0 and every other mode open the same
 * address, so the mode does not change the result.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LicenseLinkListener implements View.OnClickListener
{

	public final int mode;
	public final ActivationDialog owner;

	public LicenseLinkListener(ActivationDialog owner, int value)
	{
		this.mode = value;
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		switch (this.mode)
		{
			case 0:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://reader.example/license_manager/"));
				this.owner.startActivity(intent, null);
				break;
			}

			default:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://reader.example/license_manager/"));
				this.owner.startActivity(intent, null);
				break;
			}
		}
	}

}
