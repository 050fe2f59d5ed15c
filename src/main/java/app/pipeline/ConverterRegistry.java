/*
 * Maps a pair of source and destination classes to the ConfigProvider for that conversion.
 */
package app.pipeline;

import java.util.HashMap;

import com.bumptech.glide.util.MultiClassKey;

public final class ConverterRegistry {
    public final HashMap<MultiClassKey, ConfigProvider> handlers = new HashMap<>();
    public static final MultiClassKey placeholderKey = new MultiClassKey();

    public <S, D> void register(
            Class<S> sourceType,
            Class<D> destType,
            ConfigProvider provider
    ) {
        // MultiClassKey compares both classes in order, so registering the same pair again
        // replaces the earlier provider.
        handlers.put(new MultiClassKey(sourceType, destType), provider);
    }

}
