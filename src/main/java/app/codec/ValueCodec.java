package app.codec;

import db.Buffer;
import db.BufferException;
import filetime.Timestamp;
import packet.PacketWriter;
import app.util.PrivateKeyInfoUtil;

public final class ValueCodec implements ValueWriter, SourceDecoder {
    public ValueCodec(int i) {
        this.type = i;
    }

    public final int type;

    @Override // app.codec.SourceDecoder
    public final InfoRecord decode(Buffer buffer) throws BufferException {
        switch (this.type) {
            case 0:
                int value = (int) buffer.endian.readUInt32(buffer);
                CountRecord countRecord = new CountRecord();
                countRecord.value = value;
                return countRecord;
            case 1:
                LongValue longValue = new LongValue();
                longValue.value = buffer.endian.readLong(buffer);
                return longValue;
            default:
                Timestamp creationTime = PrivateKeyInfoUtil.readTimestamp(buffer);
                Timestamp lastAccessTime = PrivateKeyInfoUtil.readTimestamp(buffer);
                Timestamp lastWriteTime = PrivateKeyInfoUtil.readTimestamp(buffer);
                Timestamp changeTime = PrivateKeyInfoUtil.readTimestamp(buffer);
                long attributes = buffer.endian.readUInt32(buffer);
                buffer.skip(4);
                return new MultiFieldValue(creationTime, lastAccessTime, lastWriteTime, changeTime, attributes);
        }
    }

    @Override // app.codec.ValueWriter
    public final void writeValue(EntryValue entryValue, PacketWriter writer) {
        switch (this.type) {
            case 0:
                writer.putUInt32(((CountRecord) entryValue).value & 4294967295L);
                break;
            case 1:
                writer.putLong(((LongValue) entryValue).value);
                break;
            default:
                MultiFieldValue multiFieldValue = (MultiFieldValue) entryValue;
                PrivateKeyInfoUtil.writeTimestamp(multiFieldValue.creationTime, writer);
                PrivateKeyInfoUtil.writeTimestamp(multiFieldValue.lastAccessTime, writer);
                PrivateKeyInfoUtil.writeTimestamp(multiFieldValue.lastWriteTime, writer);
                PrivateKeyInfoUtil.writeTimestamp(multiFieldValue.changeTime, writer);
                writer.putUInt32(multiFieldValue.attributes);
                writer.putUInt32(0L);
                break;
        }
    }

    @Override // app.codec.SourceDecoder
    public final int size() {
        switch (this.type) {
            case 0:
                return 16;
            case 1:
                return 19;
            default:
                return 4;
        }
    }
}
