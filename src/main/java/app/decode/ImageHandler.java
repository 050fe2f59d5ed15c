package app.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.archive.BaseArchive;
import app.reader.ReaderUtils;

/**
 * Decodes reader pages on a WorkerHandlerThread. Message 2 carries a DecodeRequest: its page (or,
 * while the archive shows spreads, its spread) is decoded to a Bitmap for a bitmapListener or to a
 * BitmapRegionDecoder for a regionListener, then the listener is told it is complete. A page that
 * cannot be read is delivered as null. The request's loaded flag asks for ARGB_8888 bitmaps (the
 * readers set it from the 32-bit setting).
 */
public final class ImageHandler extends Handler {
    public final WorkerHandlerThread thread;

    public ImageHandler(WorkerHandlerThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 2) {
            return;
        }
        DecodeRequest request = (DecodeRequest) msg.obj;
        BaseArchive source = request.source;
        request.state = 2;
        if (request.bitmapListener != null) {
            Bitmap bitmap = null;
            try {
                if (source.spreadMode) {
                    byte[] data = ReaderUtils.renderSpreadPage(request.index, source);
                    if (data != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = request.loaded ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                } else {
                    bitmap = source.decodePage(request.index, request.loaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.state = 6;
            request.bitmapListener.onBitmapReady(bitmap);
            request.bitmapListener.onComplete();
        } else if (request.regionListener != null) {
            BitmapRegionDecoder decoder = null;
            try {
                if (source.spreadMode) {
                    byte[] data = ReaderUtils.renderSpreadPage(request.index, source);
                    if (data != null) {
                        decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                    }
                } else {
                    decoder = source.decodeRegion(request.index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.state = 6;
            request.regionListener.onRegionDecoderReady(decoder);
            request.regionListener.onComplete();
        } else {
            request.state = 6;
        }
    }
}
