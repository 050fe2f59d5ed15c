package app.codec;

import db.Buffer;
import db.BufferException;
import db.Endian;
import filetime.Timestamp;
import java.util.ArrayList;
import text.Charsets;
import app.util.PrivateKeyInfoUtil;

public final class RecordReader implements SourceDecoder {
    public RecordReader(int i) {
        this.type = i;
    }

    public final int type;

    @Override // app.codec.SourceDecoder
    public final InfoRecord decode(Buffer buffer) throws BufferException {
        switch (this.type) {
            case 0:
                buffer.endian.readLong(buffer);
                return new StyleLoader();
            case 1:
                buffer.endian.readLong(buffer);
                return new PathDecoder();
            case 2:
                return TypeRegistry.readFooter(buffer);
            case 3: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                endian.readUInt64(buffer);
                endian.readUInt64(buffer);
                endian.readUInt32(buffer);
                long nameLength = endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                byte shortNameLength = buffer.readByte();
                buffer.readByte();
                byte[] shortName = new byte[24];
                buffer.readRawBytes(24, shortName);
                // Decoded only to validate the short name length; the result is not kept.
                new String(shortName, 0, shortNameLength, Charsets.UTF_16);
                return new ShortNamedKey(index, buffer.readString(Charsets.UTF_16, (int) nameLength / 2));
            }
            case 4: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                endian.readUInt64(buffer);
                endian.readUInt64(buffer);
                endian.readUInt32(buffer);
                return new LongNamedKey(index, buffer.readString(Charsets.UTF_16, (int) endian.readUInt32(buffer) / 2));
            }
            case 5: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                endian.readUInt64(buffer);
                endian.readUInt64(buffer);
                endian.readUInt32(buffer);
                long nameLength = endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                return new PrefixNamedKey(index, buffer.readString(Charsets.UTF_16, (int) nameLength / 2));
            }
            case 6: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                Timestamp timestamp = PrivateKeyInfoUtil.readTimestamp(buffer);
                long size = endian.readUInt64(buffer);
                endian.readUInt64(buffer);
                long attributes = endian.readUInt32(buffer);
                long nameLength = endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                byte shortNameLength = buffer.readByte();
                buffer.readByte();
                byte[] shortName = new byte[24];
                buffer.readRawBytes(24, shortName);
                // Decoded only to validate the short name length; the result is not kept.
                new String(shortName, 0, shortNameLength, Charsets.UTF_16);
                buffer.readUInt16();
                endian.readLong(buffer);
                String name = buffer.readString(Charsets.UTF_16, (int) nameLength / 2);
                return new ComposedKey(index, name, timestamp, size, attributes);
            }
            case 7: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                endian.readUInt64(buffer);
                endian.readUInt64(buffer);
                endian.readUInt32(buffer);
                long nameLength = endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                buffer.skip(4);
                endian.readLong(buffer);
                return new TaggedNamedKey(index, buffer.readString(Charsets.UTF_16, (int) nameLength / 2));
            }
            case 8: {
                long index = buffer.endian.readUInt32(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                return new NamedRecord(index, buffer.readString(Charsets.UTF_16, (int) endian.readUInt32(buffer) / 2));
            }
            case 9:
                buffer.endian.readUInt32(buffer);
                return new EmojiEditHandler();
            case 10:
                buffer.endian.readUInt32(buffer);
                return new CryptoProviderFactory();
            case 11: {
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                PrivateKeyInfoUtil.readTimestamp(buffer);
                Endian endian = buffer.endian;
                endian.readUInt32(buffer);
                buffer.skip(4);
                TypeRegistry.readFooter(buffer);
                endian.readLong(buffer);
                endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                endian.readLong(buffer);
                endian.readUInt32(buffer);
                endian.readUInt32(buffer);
                buffer.readString(Charsets.UTF_16, (int) endian.readUInt32(buffer) / 2);
                return new PreferenceSummaries();
            }
            case 12:
                buffer.endian.readUInt32(buffer);
                return new ListSummaryProvider();
            default: {
                ArrayList list = new ArrayList();
                long offset = 0;
                long next = 0;
                // Entries are chained by their next-entry offset; zero ends the chain.
                do {
                    offset += next;
                    buffer.position = (int) offset;
                    Endian endian = buffer.endian;
                    next = endian.readUInt32(buffer);
                    long nameLength = endian.readUInt32(buffer);
                    endian.readLong(buffer);
                    endian.readLong(buffer);
                    buffer.readString(Charsets.UTF_16, (int) nameLength / 2);
                    list.add(new EmojiEditHandler());
                } while (next != 0);
                return new ProfileInstallerAdapter();
            }
        }
    }

    @Override // app.codec.SourceDecoder
    public final int size() {
        switch (this.type) {
            case 0:
                return 6;
            case 1:
                return 14;
            case 2:
                return 5;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 37;
            case 7:
                return 38;
            case 8:
                return 12;
            case 9:
                return 8;
            case 10:
                return 17;
            case 11:
                return 18;
            case 12:
                return 7;
            default:
                return 22;
        }
    }
}
