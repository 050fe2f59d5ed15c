package app.util;

/**
 * Told the whole tag list (", "-joined) each time the tags of a TagChipInputLayout change.
 */
public interface TagChangeListener {
    void onTagsChanged(String tags);
}
