package app.extras;

import app.reader.DataHolder;
import app.util.Checks;

import java.util.LinkedHashMap;

public final class CopiedExtras extends DataHolder {

    /**
     * Creates a new extras instance with the entries from [initialExtras] copied into it.
     *
     * @param initialExtras Defines the keys and values which should be copied into this extras
     * object.
     */
    public CopiedExtras(DataHolder initialExtras) {
        super(4);
        // Fails before the copy, so a null source never reaches the payload.
        Checks.checkNotNullParameter("initialExtras", initialExtras);
        ((LinkedHashMap) payload).putAll((LinkedHashMap) initialExtras.payload);
    }

    public CopiedExtras() {
        // Starts from whatever the shared EMPTY instance holds.
        this(EmptyExtras.EMPTY);
    }
}
