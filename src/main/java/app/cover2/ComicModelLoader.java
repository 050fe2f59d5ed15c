/*
 * Glide model loader whose kind picks the fetcher. Kind 0 wraps a CoverRequest model in a
 * DispatchingCallbacks fetcher, kind 1 refuses to fetch, kind 2 wraps a byte array, and any other
 * value treats the model as a GlideUrl.
 */
package app.cover2;

import app.multimode.DispatchingCallbacks;

import com.bumptech.glide.load.data.ByteArrayFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.data.DataFetcher;


/**
 * The fetcher that getResourceFetcher builds depends on kind; w and h are ignored.
 */
public final class ComicModelLoader implements ModelLoader {
    public final int kind;

    public ComicModelLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final DataFetcher getResourceFetcher(Object model, int w, int h) {
        switch (kind) {
            case 0:
                // The model is cast without a check, so a non-CoverRequest model throws
                // ClassCastException here.
                DispatchingCallbacks callbacks = new DispatchingCallbacks(4, false);
                callbacks.target = (CoverRequest) model;
                return callbacks;
            case 1:
                // Kind 1 throws an Error, not an exception, so ordinary exception handlers around
                // Glide will not catch it.
                throw new NoSuchMethodError("This should never be called!");
            case 2:
                return new ByteArrayFetcher((byte[]) model, "");
            default:
                return new HttpUrlFetcher((GlideUrl) model);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                return super.toString();
            case 1:
                // Only kind 1 gets its own name; all other kinds fall back to Object.toString.
                return "NULL_MODEL_LOADER";
            case 2:
            default:
                return super.toString();
        }
    }
}
