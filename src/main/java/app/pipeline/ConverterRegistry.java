package app.pipeline;

import java.util.HashMap;

import key.ClassPairKey;

public final class ConverterRegistry {
    public final HashMap<ClassPairKey, ConfigProvider> handlers = new HashMap<>();
    public static final ClassPairKey placeholderKey = new ClassPairKey();

    public <S, D> void register(
            Class<S> sourceType,
            Class<D> destType,
            ConfigProvider provider
    ) {
        // A second registration for the same source and destination pair replaces the earlier
        // provider.
        handlers.put(new ClassPairKey(sourceType, destType), provider);
    }

}
