/*
 * Callback that receives a chosen language and its list position.
 */
package app.dialogs;

public interface LanguageSelectionListener {
    void onLanguageSelected(int position, String selectedLanguage);
}
