package app.reader.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.reader2.ReaderBaseFragment;

public class ReaderFragment extends ReaderBaseFragment {
    public boolean handleKey(KeyEvent event) { return false; }
    public boolean handleTouch(MotionEvent event) { return false; }
    public boolean handleBack() { return false; }
    public void onReady() {}
}
