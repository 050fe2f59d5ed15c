package app.codec;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;

import asn1.Asn1InputStream;
import asn1.Asn1ParseException;
import bytes.ByteReader;
import common.Capability;
import db.BufferException;
import errors.InvalidDataException;
import factory.PacketFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import packet.Packet;
import protocol.DialectMatcher;
import res.Styleables;
import responses.ResponsePacket;
import styling.Sources;
import tags.Asn1Tag;
import tags.Encoding;
import tags.TagClass;
import ui.CursorUtils;

public class StyleLoader implements InfoRecord, DialectMatcher, Capability, PacketFactory {
    public static Asn1Tag readTag(Asn1InputStream input) {
        int first;
        try {
            first = input.read();
            byte b = (byte) first;
            int classBits = b & 192;
            for (TagClass tagClass : TagClass.values()) {
                if (tagClass.value == classBits) {
                    Encoding encoding = (b & 32) == 0 ? Encoding.PRIMITIVE : Encoding.CONSTRUCTED;
                    int number = first & 31;
                    if (number <= 30) {
                        return Asn1Tag.create(tagClass, number).withEncoding(encoding);
                    }
                    // High tag numbers follow in base-128 groups, high bit set on all but the last.
                    int next = input.read();
                    if ((next & 127) == 0) {
                        throw new Asn1ParseException("corrupted stream - invalid high tag number found");
                    }
                    int highNumber = 0;
                    while (next >= 0 && (next & 128) != 0) {
                        highNumber = (highNumber + (next & 127)) << 7;
                        next = input.read();
                    }
                    if (next < 0) {
                        throw new Asn1ParseException("EOF found inside tag value.");
                    }
                    return Asn1Tag.create(tagClass, highNumber + (next & 127)).withEncoding(encoding);
                }
            }
            throw new IllegalStateException("Could not parse ASN.1 Tag Class (should be impossible)");
        } catch (IOException e) {
            throw new Asn1ParseException("Unable to parse ASN.1 tag", e);
        }
    }

    public static int readLength(Asn1InputStream input) {
        try {
            int first = input.read();
            if (first <= 127) {
                return first;
            }
            int count = first & 127;
            if (count > 4) {
                throw new Asn1ParseException("ASN.1 length field too long: " + count + " bytes");
            }
            int length = 0;
            for (int k = 0; k < count; k++) {
                int next = input.read();
                if (next < 0) {
                    throw new Asn1ParseException("EOF found inside length value.");
                }
                length = (length << 8) + next;
            }
            if (length < 0) {
                throw new Asn1ParseException("Invalid ASN.1 length: " + length);
            }
            if (count != 0) {
                return length;
            }
            throw new Asn1ParseException("The indefinite length form is not (yet) supported!");
        } catch (IOException e) {
            throw new Asn1ParseException("Unable to read the length of the ASN.1 object.", e);
        }
    }

    public static byte[] readValueBytes(int i, Asn1InputStream input) {
        if (i < 0) {
            throw new Asn1ParseException("Invalid ASN.1 length: " + i);
        }
        try {
            // Read in bounded chunks so the buffer only grows with data actually present.
            int chunkSize = Math.min(i, 8192);
            ByteArrayOutputStream value = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int remaining = i;
            while (remaining > 0) {
                int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
                if (read == -1) {
                    throw new Asn1ParseException("EOF found inside value.");
                }
                value.write(chunk, 0, read);
                remaining -= read;
            }
            return value.toByteArray();
        } catch (IOException e) {
            throw new Asn1ParseException("Unable to read the value of the ASN.1 object", e);
        }
    }

    public static StyleLoader loadStyle(Context context, int i) {
        androidx.core.util.Preconditions.checkArgument(i != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray typedArray = context.obtainStyledAttributes(i, Styleables.CALENDAR_ITEM_STYLE);
        Rect rect = new Rect(typedArray.getDimensionPixelOffset(0, 0), typedArray.getDimensionPixelOffset(2, 0), typedArray.getDimensionPixelOffset(1, 0), typedArray.getDimensionPixelOffset(3, 0));
        CursorUtils.getColorStateList(context, typedArray, 4);
        CursorUtils.getColorStateList(context, typedArray, 9);
        CursorUtils.getColorStateList(context, typedArray, 7);
        typedArray.getDimensionPixelSize(8, 0);
        Sources.create(context, typedArray.getResourceId(5, 0), typedArray.getResourceId(6, 0)).build();
        typedArray.recycle();
        StyleLoader styleLoader = new StyleLoader();
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.left);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.top);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.right);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.bottom);
        return styleLoader;
    }

    // Checks for the 0xFE 'S' 'M' 'B' header bytes.
    @Override // protocol.DialectMatcher
    public boolean matchesMagic(byte[] data) {
        return data.length >= 4 && data[0] == -2 && data[1] == 83 && data[2] == 77 && data[3] == 66;
    }

    @Override // protocol.DialectMatcher
    public boolean isSentinel(long j) {
        return j == 0 || j == 3221225768L;
    }

    @Override // protocol.DialectMatcher
    public int parseResumeKey(int i, byte[] data, int i2) throws InvalidDataException {
        if (i2 < 28) {
            throw new InvalidDataException("Invalid resume key");
        }
        byte[] resumeKey = new byte[24];
        System.arraycopy(data, i, resumeKey, 0, 24);
        ByteReader.readUInt32(i + 24, data);
        return i + 28 - i;
    }

    @Override // factory.PacketFactory
    public Packet read(byte[] data) throws BufferException {
        return new ResponsePacket(data);
    }
}
