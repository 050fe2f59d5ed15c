/*
 * Background thread that builds a region decoder for one page of the host's comic archive and
 * attaches it to a TiledDrawable. The drawable is sized to the preview view's current width and
 * height. pageIndex is zero-based. Any exception from decoding or attaching is caught, and the
 * thread then ends without further action.
 */
package app.metadata.toc;

import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.view.View;

import app.reader.region.RegionImageSource;
import app.reader.region.TiledDrawable;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

public final class RegionDecodeThread extends Thread {
    public final TocItemEditFragment host;
    public final int pageIndex;
    public final TiledDrawable drawable;
    public final PinchImageView previewView;

    public RegionDecodeThread(TocItemEditFragment host, int pageIndex, TiledDrawable drawable, PinchImageView previewView) {
        this.host = host;
        this.pageIndex = pageIndex;
        this.drawable = drawable;
        this.previewView = previewView;
    }

    @Override
    public final void run() {
        final View imageView = previewView;
        try {
            BitmapRegionDecoder decoder = host.activity.comicArchive.decodeRegion(pageIndex);
            drawable.attach(new RegionImageSource(decoder), new Point(imageView.getWidth(), imageView.getHeight()));
        } catch (Exception e) {
        }
    }
}
