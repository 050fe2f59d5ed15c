/*
 * Runs the full save off the UI thread, passing the result of saveAll to startSave with the flag
 * set to false.
 */
package app.imagesave;

public final class SaveThread extends Thread {
	public final SaveImagePlugin.SaveImageDialog owner;

	public SaveThread(SaveImagePlugin.SaveImageDialog sid) {
		super();
		this.owner = sid;
	}

	@Override
	public final void run()
	{
		SaveImagePlugin.SaveImageDialog current = this.owner;
		current.startSave(SaveImagePlugin.SaveImageDialog.saveAll(current), false);
	}
}
