/*
 * Formats a byte total and sets it as the summary of the calculator's sizePreference. Any
 * exception from the lookup or the update is caught and silently ignored.
 */
package br.com.telbetix.leitor_manga;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class SafeNavSizeUpdateRunnable implements Runnable
{
    public final CacheSizeCalculator calculator;
    public final long size;
    
    public SafeNavSizeUpdateRunnable(final CacheSizeCalculator calculator, final long size)
    {
        this.calculator = calculator;
        this.size = size;
    }
    
    @Override
    public final void run() {
        try {
            this.calculator.sizePreference.setSummary(Utils.formatFileSize(this.size));
        }
        catch (Exception ex) {}
    }
}
