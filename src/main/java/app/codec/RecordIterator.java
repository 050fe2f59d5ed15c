package app.codec;

import db.BufferException;
import db.ByteArrayBuffer;
import db.Endian;
import java.util.Iterator;
import java.util.NoSuchElementException;
import runtime.UncheckedBufferException;

public final class RecordIterator implements Iterator {
    public RecordIterator(byte[] data, SourceDecoder sourceDecoder) {
        this.reader = new ByteArrayBuffer(data, true, Endian.LITTLE_ENDIAN);
        this.decoder = sourceDecoder;
        this.offset = 0;
        this.nextRecord = advance();
    }

    // Decodes the record at the current offset; a zero next-entry offset marks the last record.
    public final NamedKey advance() {
        NamedKey namedKey = null;
        while (true) {
            boolean hasMore = false;
            if (namedKey != null) {
                return namedKey;
            }
            try {
                if (this.offset != -1) {
                    hasMore = true;
                }
                if (!hasMore) {
                    return null;
                }
                this.reader.position = this.offset;
                NamedKey decoded = (NamedKey) this.decoder.decode(this.reader);
                int step = (int) decoded.nextOffset;
                if (step == 0) {
                    this.offset = -1;
                    namedKey = decoded;
                } else {
                    this.offset += step;
                    namedKey = decoded;
                }
            } catch (BufferException e) {
                throw new UncheckedBufferException(e);
            }
        }
    }

    public final ByteArrayBuffer reader;
    public final SourceDecoder decoder;
    public int offset;
    public NamedKey nextRecord;

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.nextRecord != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        NamedKey namedKey = this.nextRecord;
        if (namedKey == null) {
            throw new NoSuchElementException();
        }
        this.nextRecord = advance();
        return namedKey;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
