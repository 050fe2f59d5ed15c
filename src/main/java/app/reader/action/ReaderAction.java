/*
 * Lists the reader actions, each pairing a string resource for its label with a unique numeric
 * code from 100 to 110. fromCode turns a stored code back into its constant by scanning values().
 */
package app.reader.action;

import br.com.telbetix.kuro_reader_pro.open.R;

public enum ReaderAction {
    NONE(R.string.reader_actions_none, 100),

    PAGE_NEXT(R.string.reader_actions_next_page, 101),
    PAGE_PREVIOUS(R.string.reader_actions_previous_page, 102),

    CHAPTER_NEXT(R.string.reader_actions_next_chapter, 103),
    CHAPTER_PREVIOUS(R.string.reader_actions_previous_chapter, 104),

    BOOK_NEXT(R.string.reader_actions_next_book, 105),
    BOOK_PREVIOUS(R.string.reader_actions_previous_book, 106),

    UI_TOGGLE(R.string.reader_actions_fullscreen_toggle, 107),
    UI_SHOW(R.string.reader_actions_fullscreen_show, 108),
    UI_HIDE(R.string.reader_actions_fullscreen_hide, 109),

    SHOW_MENU(R.string.reader_actions_show_menu, 110),
    ;

    private ReaderAction(int resource, int code) {
        this.code = code;
        this.labelRes = resource;
    }

 
    /**
     * Scans all eleven constants in turn. A code with no match falls back to PAGE_NEXT, not NONE.
     * For example, 105 gives BOOK_NEXT and 42 gives PAGE_NEXT.
     */
    public static ReaderAction fromCode(final int code) {
        for(var action: values()) {
            if(action.code == code) return action;
        }

        return PAGE_NEXT;
    }

    // Little label resource
    public final int labelRes;

    // Int code matched by fromCode
    public final int code;
}
