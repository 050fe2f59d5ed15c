package app.codec;

import db.Buffer;
import db.BufferException;
import db.Endian;
import java.util.HashMap;
import packet.PacketWriter;
import text.Charsets;

public abstract class TypeRegistry {
    public static final HashMap encoders;
    public static final HashMap decoders;

    public static BusHandlerFactory readFooter(Buffer buffer) throws BufferException {
        buffer.endian.readLong(buffer);
        Endian endian = buffer.endian;
        endian.readUInt64(buffer);
        endian.readUInt32(buffer);
        buffer.readByte();
        buffer.readByte();
        buffer.skip(2);
        return new BusHandlerFactory();
    }

    public static void writeHeader(LengthedString lengthedString, PacketWriter writer) {
        lengthedString.getClass();
        writer.putByte((byte) 0);
        writer.putRawBytes(7, new byte[]{0, 0, 0, 0, 0, 0, 0});
        writer.putUInt64(0L);
        writer.putUInt32(lengthedString.length * 2L);
        byte[] bytes = lengthedString.name.getBytes(Charsets.UTF_16);
        writer.putRawBytes(bytes.length, bytes);
    }

    static {
        HashMap encoderMap = new HashMap();
        encoders = encoderMap;
        HashMap decoderMap = new HashMap();
        decoders = decoderMap;
        decoderMap.put(EmojiEditHandler.class, new RecordReader(9));
        decoderMap.put(CryptoProviderFactory.class, new RecordReader(10));
        decoderMap.put(PreferenceSummaries.class, new RecordReader(11));
        ValueCodec longCodec = new ValueCodec(1);
        decoderMap.put(LongValue.class, longCodec);
        encoderMap.put(LongValue.class, longCodec);
        ValueCodec multiFieldCodec = new ValueCodec(2);
        decoderMap.put(MultiFieldValue.class, multiFieldCodec);
        encoderMap.put(MultiFieldValue.class, multiFieldCodec);
        encoderMap.put(EmptyValue.class, new ValueWriter2(2));
        decoderMap.put(ListSummaryProvider.class, new RecordReader(12));
        decoderMap.put(ProfileInstallerAdapter.class, new RecordReader(13));
        encoderMap.put(AccountUtil.class, new ValueWriter2(3));
        decoderMap.put(StyleLoader.class, new RecordReader(0));
        ValueCodec countCodec = new ValueCodec(0);
        decoderMap.put(CountRecord.class, countCodec);
        encoderMap.put(CountRecord.class, countCodec);
        decoderMap.put(PathDecoder.class, new RecordReader(1));
        decoderMap.put(BusHandlerFactory.class, new RecordReader(2));
        decoderMap.put(ShortNamedKey.class, new RecordReader(3));
        decoderMap.put(LongNamedKey.class, new RecordReader(4));
        decoderMap.put(PrefixNamedKey.class, new RecordReader(5));
        decoderMap.put(ComposedKey.class, new RecordReader(6));
        decoderMap.put(TaggedNamedKey.class, new RecordReader(7));
        decoderMap.put(NamedRecord.class, new RecordReader(8));
        encoderMap.put(LengthedString.class, new ValueWriter2(0));
        encoderMap.put(DefaultRecord.class, new ValueWriter2(1));
    }
}
