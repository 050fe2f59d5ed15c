package app.settings;

/**
 * Values of the settings that need an app restart, taken when the settings screen opens, so a
 * later change can be told from the stored state: the SMB backend, the forced notch space, the
 * thumbnail engine, adaptive library file names and the sorting order. preferences is the
 * SharedPreferences they were read from.
 */
public final class SettingsState {
    public Object preferences;
    public Object smbBackend;
    public boolean forceNotchSpace;
    public boolean thumbnailEngineV2;
    public boolean adaptiveLibraryFilename;
    public Object sortingOrder;
}
