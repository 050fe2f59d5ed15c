/*
 * SettingsCacheSizeThread posts this to the UI thread, where it formats the summed byte total and
 * writes it as the summary of that thread's preference.
 */
package br.com.telbetix.leitor_manga;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class SizeUpdateRunnable implements Runnable
{
    public final SettingsCacheSizeThread thread;
    public final long size;
    
    public SizeUpdateRunnable(final SettingsCacheSizeThread thread, final long size)
    {
        this.thread = thread;
        this.size = size;
    }
    
    @Override
    public final void run() {
        this.thread.preference.setSummary(Utils.formatFileSize(this.size));
    }
}
