/*
 * Routes text changes from several widget kinds through one TextWatcher. Mode 0 pushes every edit
 * to a field's onValueChanged, and modes 2 and 3 filter a list as the user types. The default mode
 * turns comma-ended input into chips in a TagChipInputLayout. Only afterTextChanged and
 * onTextChanged do any work, and the mode and target are fixed at construction.
 */
package app.comic.editor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Filterable;

import app.adapter.CollectionFilter;
import app.dialogs.LanguageListAdapter;
import app.dialogs.LanguageSelectorFragment;
import app.reader.ui2.FilterResultListener;
import app.reader.ui2.LibraryFlexFragment;
import app.util.TextEditTextUtil;

import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

/**
 * One watcher for several widgets. The mode picks the behaviour and fixes the type target must
 * have: 0 TextEditTextUtil, 1 SearchView, 2 LibraryFlexFragment, 3 LanguageSelectorFragment, any other
 * TagChipInputLayout. A mismatch throws ClassCastException.
 */
public final class MultiTextWatcher implements TextWatcher {
    public final int mode;
    public final Object target;


    public MultiTextWatcher(int type, Object o) {
        mode = type;
        target = o;
    }

    @Override
    public final void afterTextChanged(Editable text) {
       switch (mode) {
            case 0: {
                // The whole text is passed on every change, so a field class sees each keystroke,
                // not only a final value.
                String e = text.toString();
                ((TextEditTextUtil) target).onValueChanged(e);
            };
           break;
           case 1: {
           };
           break;
            case 2: {
            };
           break;

            case 3: {
            };
            break;
            default: {
                TagChipInputLayout data = (TagChipInputLayout)target;
                // While suppressTextChange is set, the change is ignored completely: no chip is
                // made and no listener is told.
                if (!data.suppressTextChange) {
                    if (data.advancedMode) {
                        String tag = text.toString().trim();
                        // A chip is cut only when the trimmed text ends in a comma that is not the
                        // whole text and is not preceded by a backslash (char 92). For example,
                        // "foo," adds chip "foo" and "a\,b," adds "a&comma;b", while "foo\," and
                        // "," add nothing and stay in the box.
                        if (tag.endsWith(",") && tag.length() != 1 && tag.charAt(tag.length() - 2) != 92) {
                            String t = tag.substring(0, tag.length() - 1);
                            // An escaped comma inside the tag is stored as &comma;.
                            data.addChip(t.replace("\\,", "&comma;"));
                            if (data.tagChangeListener != null) {
                                data.tagChangeListener.onTagsChanged(data.getText());
                            }
                            // Clearing the box re-enters this watcher with empty text; that text
                            // does not end in a comma, so no second chip is made.
                            text.clear();
                        }
                    } else if (data.tagChangeListener != null) {
                        data.tagChangeListener.onTagsChanged(data.getText());
                    }
                }
            };
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
       // No mode reacts before a change.
       switch (mode) {
            case 0: {
            };
            break;
           case 1: {
           };
           break;
            case 2: {
            };
           break;

            case 3: {
            };
            break;
            default:  {
            };
        }

    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
       switch (mode) {
            case 0: {
            };
        break;
           // Mode 1 runs nothing here.
           case 1: {
               /* Left out: kind 1 was SearchView's own query watcher (library code); the app never creates it:
               boolean hasText;
               // 8 is View.GONE and 0 is View.VISIBLE.
               int visibility = 8;
               SearchView search = (SearchView)target;

               search.u2 = search.M.getText();
               hasText = !TextUtils.isEmpty(search.u2);
               search.v(hasText);
               if (search.t2 && !search.m2 && !hasText) {
                   search.V.setVisibility(8);
                   visibility = 0;
               }

               search.f0.setVisibility(visibility);
               search.r();
               search.u();
               text.toString();
           }
               */
           }
           break;
            case 2: {
                LibraryFlexFragment source = (LibraryFlexFragment)target;
               // With no adapter there is nothing to filter. The adapter must implement Filterable
               // or the cast throws, and the text length is handed to the result listener.
               if (source.adapter != null) {
                   int constraint = text.length();
                   ((Filterable) source.adapter).getFilter().filter(text, new FilterResultListener(this, constraint));
               }
                return;
            }

            case 3: {
                LanguageListAdapter adapter = ((LanguageSelectorFragment)target).languageAdapter;
                // A new CollectionFilter is built over the language adapter on every keystroke.
                new CollectionFilter(adapter, 8).filter(text);
            };
        break;
            default: {

            };
        }
    }
}
