/*
 * Groups small implementations. They build a one-segment Path, wrap throwables as SmbException,
 * check a four-byte packet signature with a matching reader, and accept only status zero. Decoding
 * stream input is refused, and the scroll and value callbacks do nothing.
 */
package app.codec;

import android.graphics.Path;

import app.buffer.BufferException;
import app.engine.Resource;
import app.imaging.ResourceDecoder;
import app.packet.PacketData;
import app.packetdata.SmbPacketData;
import app.scroll.ScrollListener;
import app.status.StatusChecker;
import app.transport.PacketReader;
import app.transport.SmbException;
import app.view.ValueListener;

import java.io.InputStream;

public final class PathDecoder implements ScrollDeltaCalculator, ScrollListener, ResourceDecoder, ValueListener, PacketReader, StatusChecker {
    public static Path createLine(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    @Override
    public void onValueChanged(int index, float value) {
    }

    public Throwable wrapException(Throwable throwable) {
        // An SmbException is returned as is, so repeated calls never nest it; any other throwable,
        // null included, becomes the cause of a new SmbException.
        if (throwable instanceof SmbException) {
            return (SmbException) throwable;
        }
        return new SmbException(throwable);
    }

    @Override
    public boolean canHandle(byte[] data) {
        // Same four-byte signature layout as BusHandlerFactory.canHandle but with a different
        // first byte, so each accepts arrays the other rejects.
        return (data.length < 4 || data[0] != -4 || data[1] != 83 || data[2] != 77
                || data[3] != 66) ? false : true;
    }

    @Override
    public boolean isSuccess(long errorCode) {
        return errorCode == 0;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Resource decode(int width, int height, Object input) {
        InputStream is = (InputStream) input;
        // Always throws an Error, without reading or closing the stream.
        throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
    }

    @Override
    public void onScrollLimit(int offset, int visibleCount, int totalCount, boolean scrollingUp) {

    }

    @Override
    public void onScrollProgress(int firstIdx, int viewHeight, int scrollAmount, int direction) {

    }

    @Override
    public PacketData read(byte[] data) throws BufferException
    {
        return new SmbPacketData(data);
    }
}
