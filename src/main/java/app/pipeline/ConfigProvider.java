package app.pipeline;

import config.SecondaryConfig;
import config.StageConfig;
import config.TertiaryConfig;

/**
 * Any of these getters may return null. EmptyConfigProvider returns null from all four.
 */
public interface ConfigProvider {
    StageConfig getPrimaryConfig();
    SecondaryConfig getSecondaryConfig();
    TertiaryConfig getTertiaryConfig();
    StageConfig getFallbackConfig();
}
