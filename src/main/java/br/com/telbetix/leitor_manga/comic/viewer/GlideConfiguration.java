package br.com.telbetix.leitor_manga.comic.viewer;

import android.content.Context;

import app.cover2.CoverLoaderFactory;
import app.cover2.CoverRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * The app's Glide module, named in the manifest: it registers the loader of CoverRequest pages
 * (CoverLoaderFactory kind 0) and leaves Glide's own options as they are.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(CoverRequest.class, InputStream.class, new CoverLoaderFactory(0));
    }
}
