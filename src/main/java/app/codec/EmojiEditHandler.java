package app.codec;

import android.text.Editable;
import android.text.Selection;

import androidx.emoji2.text.EmojiSpan;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/* Left out: used only with the library parts below:
import app.http.EmptyContent;
import app.http.FormContent;
import app.http.FormEncoding;
import app.http.HttpRequest;
import app.http.RequestInitializer;
import app.http.RequestInterceptor;
import app.http.RequestUrl;
import app.input.ActionRunnable;
import app.nethttp.NetTransport;
import app.padding.BlockPadding;
import app.progress.ProgressListener;
import app.status.StatusChecker;
*/

import java.security.SecureRandom;
import java.util.Arrays;

public final class EmojiEditHandler implements BaseTransientBottomBar.ContentViewCallback {
    /**
     * Deletes around a collapsed cursor, but only when a EmojiSpan span lies in the range; keyCode and
     * event are the counts before and after the cursor. Returns false and leaves the text
     * untouched otherwise.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    public static boolean deleteEmojiAtCursor(ActionRunnable handler, Editable text, int keyCode, int event, boolean fromKeyEvent) {
        if (text == null || keyCode < 0 || event < 0) {
            return false;
        }

        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);

        // A missing selection or a non-empty one returns false.
        if (start == -1 || end == -1 || start != end) {
            return false;
        }

        int newStart;
        int newEnd;

        if (fromKeyEvent) {
            // Move by whole code points, giving up on broken surrogate pairs
            newStart = findDeleteStart(text, start, Math.max(keyCode, 0));
            newEnd = findDeleteEnd(text, end, Math.max(event, 0));

            if (newStart == -1 || newEnd == -1) {
                return false;
            }
        } else {
            // Calculate the new range
            newStart = Math.max(start - keyCode, 0);
            newEnd = Math.min(end + event, text.length());
        }

        EmojiSpan[] existingDeletions = text.getSpans(newStart, newEnd, EmojiSpan.class);

        if (existingDeletions != null && existingDeletions.length > 0) {
            // The range is widened to cover every overlapping span, so no span is left partly
            // deleted.
            for (EmojiSpan existing : existingDeletions) {
                int start2 = text.getSpanStart(existing);
                int end2 = text.getSpanEnd(existing);

                // Expand the new range
                newStart = Math.min(start2, newStart);
                newEnd = Math.max(end2, newEnd);
            }

            newStart = Math.max(newStart, 0);
            newEnd = Math.min(newEnd, text.length());

            // The delete runs inside one batch edit on handler.
            handler.beginBatchEdit();

            text.delete(newStart, newEnd);

            handler.endBatchEdit();
            return true;
        }
        return false;
    }
    */

    /**
     * Walks back count code points from start. Returns -1 on an unpaired surrogate, or 0 if the
     * text begins before count is used up. Example: "a" then a surrogate pair, start 3, count 1
     * gives 1.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    private static int findDeleteStart(Editable text, int start, int count) {
        if (start < 0 || text.length() < start || count < 0) {
            return -1;
        }

        boolean pendingLowSurrogate = false;
        while (count != 0) {
            start--;
            if (start < 0) {
                return pendingLowSurrogate ? -1 : 0;
            }

            char c = text.charAt(start);
            if (pendingLowSurrogate) {
                if (!Character.isHighSurrogate(c)) {
                    return -1;
                }
                count--;
                pendingLowSurrogate = false;
            } else if (!Character.isSurrogate(c)) {
                count--;
            } else if (Character.isHighSurrogate(c)) {
                return -1;
            } else {
                pendingLowSurrogate = true;
            }
        }
        return start;
    }
    */

    /**
     * Forward counterpart of findDeleteStart. Returns length when the text ends early and -1 on a
     * broken pair. Example: "ab", end 0, count 5 gives 2.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    private static int findDeleteEnd(Editable text, int end, int count) {
        int length = text.length();
        if (end < 0 || length < end || count < 0) {
            return -1;
        }

        boolean pendingHighSurrogate = false;
        while (count != 0) {
            if (end >= length) {
                return pendingHighSurrogate ? -1 : length;
            }

            char c = text.charAt(end);
            if (pendingHighSurrogate) {
                if (!Character.isLowSurrogate(c)) {
                    return -1;
                }
                count--;
                end++;
                pendingHighSurrogate = false;
            } else if (!Character.isSurrogate(c)) {
                count--;
                end++;
            } else if (Character.isLowSurrogate(c)) {
                return -1;
            } else {
                end++;
                pendingHighSurrogate = true;
            }
        }
        return end;
    }
    */

    /**
     * POST passes through unchanged. A GET whose built URL is longer than 2048 chars, or any
     * method not in SUPPORTED_METHODS, is sent as POST with the real method in
     * X-HTTP-Method-Override.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public final void intercept(HttpRequest request) {
        final String method = request.requestMethod;

        boolean override = false;
        if (!method.equals("POST")) {
            if (method.equals("GET") && request.url.build().length() > 2048) {
                override = true;
            } else {
                // binarySearch needs SUPPORTED_METHODS sorted in ascending order.
                override = Arrays.binarySearch(NetTransport.SUPPORTED_METHODS, method) < 0;
            }
        }

        if (override) {
            request.setRequestMethod("POST");
            request.headers.set("X-HTTP-Method-Override", method);
            if (method.equals("GET")) {
                // Move the query parameters into a form-encoded body
                RequestUrl qs = request.url.clone();
                FormContent content = new FormContent(FormEncoding.CONTENT_TYPE);
                content.data = qs;
                request.content = content;
                request.url.clear();
            } else if (request.content == null) {
                // Set an empty content
                request.content = new EmptyContent();
            }
        }
    }
    */

    /**
     * Only this one code counts as success; zero does not.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public boolean isSuccess(long errorCode) {
        return errorCode == 3221225558L;
    }
    */

    /**
     * Counts trailing zero bytes. isNotValid stays -1 while bytes are zero and turns 0 for good at
     * the first nonzero byte. Example: {5, 0, 0} gives 2; an all-zero array gives its full length.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public int padCount(byte[] out) {
        int code = 0;
        int isNotValid = -1;

        for ( int i = out.length - 1; i >= 0; i-- )
        {
            isNotValid &= ( out[i] & 0xFF ) - 1 >>31;
            code -= isNotValid;
        }

        return code;
    }
    */

    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public void onProgress(int value) {
    }
    */

    /**
     * Every initialized request gets this object as its interceptor, replacing any earlier one.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public void initialize(HttpRequest request) {
        request.interceptor = (this);
    }
    */

    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public void onRangeChanged(int fragmentSize, int unappliedFragments) {
    }
    */

    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public void init(SecureRandom random)
    {
    }
    */

    /**
     * Zero-fills from in to the end and returns how many bytes that was: length 8, in 5 gives 3.
     */
    /* Left out: library part (emoji2 input-connection delete, google-http-client method override, BouncyCastle zero-byte padding, smbj status check); the app uses this class only as a snackbar content callback.
    @Override
    public int addPadding(int in, byte[] out)
    {
        int len = out.length - in;

        while (in < out.length)
        {
            out[in] = 0;
            in++;
        }

        return len;
    }
    */

    // TipSnackbar's content callback: the snackbar's content is not animated.
    @Override
    public void animateContentIn(int delay, int duration) {
    }

    @Override
    public void animateContentOut(int delay, int duration) {
    }
}
