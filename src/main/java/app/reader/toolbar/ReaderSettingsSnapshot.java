package app.reader.toolbar;

import app.prefs.AppSettings;

/**
 * The reader settings as they were when the quick settings dialog opened. When the dialog closes,
 * QuickReaderSettingsFragment compares each one with the stored preference and re-applies to the
 * reader only what changed. The control-bar defaults are kept too, so that an unset preference
 * reads back with the same default it was read with here.
 */
public final class ReaderSettingsSnapshot {
    public final QuickSettingsAction host;
    public final String pageTransition;
    public final AppSettings prefs;
    public final boolean blackBackground;
    public final boolean webtoonSpacing;
    public final boolean systemDisplayOption;
    public final boolean readerDisplayOption;
    public final boolean antialias;
    public final boolean imageDisplayOption;
    public final boolean dynamicBackground;
    public final boolean pageDisplayOption;
    public final boolean imageFilteringAa;
    public final int controlBarPosition;
    public final int controlBarWidth;
    public final int defaultControlBarWidth;
    public final int controlBarRound;
    public final int defaultControlBarSpacing;
    public final int controlBarPaddingVertical;
    public final int defaultControlBarPaddingVertical;
    public final int controlBarPaddingHorizontal;
    public final int controlBarMargin;
    public final int pluginBarVisibility;
    public final int selectionSliderVisibility;
    public final int navBarVisibility;
    public final int scrollPreviewVisibility;

    public ReaderSettingsSnapshot(QuickSettingsAction host, String pageTransition, AppSettings prefs,
                                  boolean blackBackground, boolean webtoonSpacing, boolean systemDisplayOption,
                                  boolean readerDisplayOption, boolean antialias, boolean imageDisplayOption,
                                  boolean dynamicBackground, boolean pageDisplayOption, boolean imageFilteringAa,
                                  int controlBarPosition, int controlBarWidth, int defaultControlBarWidth,
                                  int controlBarRound, int defaultControlBarSpacing, int controlBarPaddingVertical,
                                  int defaultControlBarPaddingVertical, int controlBarPaddingHorizontal,
                                  int controlBarMargin, int pluginBarVisibility, int selectionSliderVisibility,
                                  int navBarVisibility, int scrollPreviewVisibility) {
        this.host = host;
        this.pageTransition = pageTransition;
        this.prefs = prefs;
        this.blackBackground = blackBackground;
        this.webtoonSpacing = webtoonSpacing;
        this.systemDisplayOption = systemDisplayOption;
        this.readerDisplayOption = readerDisplayOption;
        this.antialias = antialias;
        this.imageDisplayOption = imageDisplayOption;
        this.dynamicBackground = dynamicBackground;
        this.pageDisplayOption = pageDisplayOption;
        this.imageFilteringAa = imageFilteringAa;
        this.controlBarPosition = controlBarPosition;
        this.controlBarWidth = controlBarWidth;
        this.defaultControlBarWidth = defaultControlBarWidth;
        this.controlBarRound = controlBarRound;
        this.defaultControlBarSpacing = defaultControlBarSpacing;
        this.controlBarPaddingVertical = controlBarPaddingVertical;
        this.defaultControlBarPaddingVertical = defaultControlBarPaddingVertical;
        this.controlBarPaddingHorizontal = controlBarPaddingHorizontal;
        this.controlBarMargin = controlBarMargin;
        this.pluginBarVisibility = pluginBarVisibility;
        this.selectionSliderVisibility = selectionSliderVisibility;
        this.navBarVisibility = navBarVisibility;
        this.scrollPreviewVisibility = scrollPreviewVisibility;
    }
}
