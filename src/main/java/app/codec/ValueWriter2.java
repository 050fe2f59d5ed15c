package app.codec;

import packet.PacketWriter;

public final class ValueWriter2 implements ValueWriter {
    public ValueWriter2(int i) {
        this.type = i;
    }

    public final int type;

    @Override // app.codec.ValueWriter
    public final void writeValue(EntryValue entryValue, PacketWriter writer) {
        switch (this.type) {
            case 0:
                TypeRegistry.writeHeader((LengthedString) entryValue, writer);
                return;
            case 1:
                throw new ClassCastException();
            case 2:
                EmptyValue emptyValue = (EmptyValue) entryValue;
                writer.putByte((byte) 1);
                return;
            default:
                throw new ClassCastException();
        }
    }

    @Override // app.codec.ValueWriter
    public final int size() {
        switch (this.type) {
            case 0:
                return 10;
            case 1:
                return 11;
            case 2:
                return 13;
            default:
                return 20;
        }
    }
}
