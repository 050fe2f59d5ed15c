package app.reader.ui;

import android.widget.SeekBar;

import androidx.preference.SeekBarPreference;

import app.library3.IdTimestamp;
import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.leitor_manga.views.preferences.AdvancedSeekBarPreference;

/**
 * mode picks the owner: 0 is ReaderFragment, 1 is SeekBarPreference, 2 is
 * AdvancedSeekBarPreference, and any other value is NewReaderFragment.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object owner;

    public SeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.owner = target;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            default://NewReaderFragment
                /*
                 * Logica do seekBar do Viewer. 
                 */
            	NewReaderFragment nrf = (NewReaderFragment) this.owner;
                // Only user drags change the page. Setting the bar from code does not navigate
                // again. Progress is 0-based and pages are 1-based, so progress 0 is page 1.
                if (fromUser){
                    int page = progress + 1;
                    nrf.showPage(page,false,false);
                    nrf.scrollToPage(page,false);
                }
            	return;
            /* Left out: mode 1 copied SeekBarPreference's own listener (private androidx.preference fields); no app code builds it.
            case 1://SeekBarPreference
            	SeekBarPreference spa = (SeekBarPreference) this.owner;
                // The value is committed right away when t2 is set or no drag is in progress.
                // Otherwise only the label shows min plus progress, for example 10 + 5 = 15.
                if (fromUser && (spa.t2 || !spa.o2)) {
                	spa.M(seekBar);
                    return;
                }
            	int i = spa.l2 + progress;
                if (spa.q2 != null) {
                	spa.q2.setText(String.valueOf(i));
                }
                return;
            */
            case 2://AdvancedSeekBarPreference
            	AdvancedSeekBarPreference asbp = (AdvancedSeekBarPreference) this.owner;
                // Same rule as mode 1: commit when resettable or not tracking, otherwise just
                // update the text.
                if ((fromUser) && (asbp.resettable || !asbp.tracking)) {
                	asbp.onUserProgressChanged(seekBar);
                    return;
                }
                int value = asbp.minValue + progress;
                if (asbp.valueText != null) {
                	asbp.valueText.setText(String.valueOf(value));
                }
                return;
            case 0://ReaderFragment
            	ReaderFragment rf = (ReaderFragment) this.owner;
                if (fromUser){
                    int page = progress + 1;
                    rf.setPage(page,false,false);
                    rf.updatePageIndicator(page,false);
                }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        	default: //NewReaderFragment
        		((NewReaderFragment) this.owner).fromFileIntent = true;
        		return;
            /* Left out: mode 1: see onProgressChanged.
            case 1: //SeekBarPreference
            	((SeekBarPreference) this.owner).o2 = true;
                return;
            */
            case 2: //AdvancedSeekBarPreference
            	((AdvancedSeekBarPreference) this.owner).tracking = true;
                return;
            case 0: //ReaderFragment
            	((ReaderFragment) this.owner).trackingTouch = true;
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            /* Left out: mode 1 copied SeekBarPreference's own listener (private androidx.preference fields); no app code builds it.
            case 1: //SeekBarPreference
                SeekBarPreference spa = (SeekBarPreference) this.owner;
                spa.o2 = false;
                int i = spa.l2 + seekBar.getProgress();
                // At the end of a drag the value is committed only if it differs from the stored
                // one.
                if (i != spa.k2) {
                	spa.M(seekBar);
                	return;
                }
                return;
            */
            case 2: //AdvancedSeekBarPreference
                AdvancedSeekBarPreference asbp = (AdvancedSeekBarPreference) this.owner;
                asbp.tracking = false;
                int value = asbp.minValue + seekBar.getProgress();
                if (value != asbp.currentValue) {
                	asbp.onUserProgressChanged(seekBar);
                	return;
                }
                return;
            case 0: //ReaderFragment
            	ReaderFragment rf = (ReaderFragment) this.owner;
            	rf.trackingTouch = false;

            	// The history entry holds the raw 0-based progress, not the 1-based page number.
            	IdTimestamp timestamp = new IdTimestamp(seekBar.getProgress(),System.currentTimeMillis());
            	if ( !rf.trackingTouch ) {
                    rf.pageHistory.push(timestamp);
            	}
                return;
            default: //NewReaderFragment
            	NewReaderFragment nrf = (NewReaderFragment) this.owner;
            	nrf.fromFileIntent = false;

            	IdTimestamp ts = new IdTimestamp(seekBar.getProgress(),System.currentTimeMillis());
            	if ( !nrf.fromFileIntent ) {
                    nrf.pageHistory.push(ts);
            	}
        }
    }
}
