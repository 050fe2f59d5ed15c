package app.pipeline;

import config.SecondaryConfig;
import config.StageConfig;
import config.TertiaryConfig;

public final class EmptyConfigProvider implements ConfigProvider {
    /**
     * Holds no state, so one instance is shared. Every getter returns null, and callers must
     * accept null configs.
     */
    public static final EmptyConfigProvider EMPTY = new EmptyConfigProvider();

    @Override public StageConfig getPrimaryConfig()   { return null; }
    @Override public SecondaryConfig getSecondaryConfig() { return null; }
    @Override public TertiaryConfig getTertiaryConfig()  { return null; }
    @Override public StageConfig getFallbackConfig()  { return null; }
}
