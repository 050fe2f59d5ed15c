/*
 * CacheSizeThread posts this to the UI thread, where it writes the formatted total into that
 * thread's preference summary. Any exception is swallowed, so a failed update is dropped.
 */
package br.com.telbetix.leitor_manga;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class SafeSizeUpdateRunnable implements Runnable
{
    public final CacheSizeThread thread;
    public final long size;
    
    public SafeSizeUpdateRunnable(final CacheSizeThread thread, final long size)
    {
        this.thread = thread;
        this.size = size;
    }
    
    @Override
    public final void run() {
        try {
            this.thread.preference.setSummary(Utils.formatFileSize(this.size));
        }
        catch (Exception ex) {}
    }
}
