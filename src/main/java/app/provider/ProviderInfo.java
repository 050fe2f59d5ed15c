package app.provider;

/**
 * What a StorageProvider shows of itself and is looked up by: its connection type (an enum value,
 * see ConnectionType), the title and icon resources of its home entry, and the key that stored
 * paths name it by ("LOCAL", "SAF", "SMB").
 */
public final class ProviderInfo {
    public final int kind;
    public int type;
    public int titleRes;
    public int iconRes;
    public String key;

    public ProviderInfo(int kind) {
        this.kind = kind;
    }
}
