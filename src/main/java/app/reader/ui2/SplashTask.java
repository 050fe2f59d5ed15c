/*
 * Runs a step of the reader's splash screen. It reaches NewReaderFragment through the
 * ComicOpenTask held in host.opener. Mode 0 resets and hides the splash progress bar and text, and
 * any other mode hides the whole comic_splash view and reapplies fullscreen.
 */
package app.reader.ui2;

import android.view.View;
import android.widget.ProgressBar;

import app.prefs.ActivityLauncher;
import app.reader.ui.ComicOpenTask;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class SplashTask
    implements Runnable
{
    public final int mode;
    public final ActivityLauncher host;

    public SplashTask(ActivityLauncher activitylauncher, int mode)
    {
        this.mode = mode;
        host = activitylauncher;
    }

    @Override
    public final void run()
    {
        NewReaderFragment newreaderfragment = (NewReaderFragment)((ComicOpenTask)host.opener).owner;
        switch (mode)
        {
            case 0:
                // The bar is stored on host, then left at progress 0 and indeterminate while
                // hidden.
                host.progressBar = (ProgressBar)newreaderfragment.viewerActivity.findViewById(R.id.splash_task_progress);
                ((ProgressBar)host.progressBar).setProgress(0);
                ((ProgressBar)host.progressBar).setIndeterminate(true);
                ((ProgressBar)host.progressBar).setVisibility(View.GONE);
                // The null check keeps a layout without splash_task_text from throwing.
                if(newreaderfragment.viewerActivity.findViewById(R.id.splash_task_text) != null)
                    newreaderfragment.viewerActivity.findViewById(R.id.splash_task_text).setVisibility(View.GONE);
                break;
            default:
                newreaderfragment.viewerActivity.findViewById(R.id.comic_splash).setVisibility(View.GONE);
                // setFullscreen is called only when fullscreen is already true, and then always
                // with true.
                boolean pending = newreaderfragment.fullscreen;
                if (pending)
                    newreaderfragment.setFullscreen(pending);
                break;
        }
    }
}
