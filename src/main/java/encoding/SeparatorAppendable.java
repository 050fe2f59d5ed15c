/*
 * Counts characters passed to the delegate and writes a newline before the 65th, the 129th and so
 * on, so the output never ends with a newline. Only single-character append is supported, and the
 * shown encoders append one character at a time.
 */
package encoding;

import java.io.IOException;

/**
 * An {@link Appendable} that inserts a newline after every 64 appended characters.
 */
public final class SeparatorAppendable implements Appendable {
    /**
     * Characters still allowed before the next newline; it starts at 64 and is reset to 64 after
     * each newline.
     */
    public int remaining;

    public final Appendable delegate;

    @Override
    public final Appendable append(char c) throws IOException {
        if (remaining == 0) {
            delegate.append("\n");
            remaining = 64;
        }
        delegate.append(c);
        remaining--;
        return this;
    }

    @Override
    public final Appendable append(CharSequence chars) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Appendable append(CharSequence chars, int off, int len) {
        throw new UnsupportedOperationException();
    }

    public SeparatorAppendable(Appendable delegate) {
        this.delegate = delegate;
        this.remaining = (64);
    }
}
