package br.com.telbetix.leitor_manga.flex_layout;

import android.app.SharedElementCallback;
import android.view.View;

import app.reader.ui2.SharedElementMapper;

import java.util.List;
import java.util.Map;

/**
 * Installs a SharedElementMapper as the activity's exit shared-element callback: the returning
 * transition maps "cover_transit" to the cover of the file list row the mapper points at.
 */
public final class MapperSharedElementCallback extends SharedElementCallback {
    public final SharedElementMapper mapper;

    public MapperSharedElementCallback(SharedElementMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        this.mapper.setParams(sharedElements);
    }
}
