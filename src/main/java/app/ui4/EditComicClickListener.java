/*
 * Handles clicks on EditComicActivity's metadata editor, and the mode fixed at construction picks
 * the action. Every path reads or changes state held on the activity: its metadata field lookups,
 * comicInfoXml, comicSaver, saveTask, fileSaveSelector and dialogs opened on its fragment manager.
 * The XML path parses the activity's ComicInfo text, merges the form values into it tag by tag and
 * writes the result to ComicInfo.xml in the app's files directory. The save path stores the
 * running ComicTask on the activity, and a later cancel click reads it from there.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.reader.ui3.AlertDialogFragment;
import app.callbacks.ActionCallback;
import app.dialogs.LanguageSelectorFragment;
import app.dialogs.ScrapingEditorFragment;
import app.library3.FileNameParser;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class EditComicClickListener implements View.OnClickListener {
    /**
     * 0 opens the scraping dialog, 1 writes the XML, 2 toggles the review list, 3 saves, 4 cancels
     * a save, 5 opens the language picker, 6 fills fields from the file name, 7 clears text
     * fields; any other value finishes the activity.
     */
    public final int mode;
    public final EditComicActivity activity;
    public EditComicClickListener(EditComicActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        EditComicActivity activity = this.activity;
        switch (mode) {
            case 0:
                int flags = EditComicActivity.DEFAULT_FLAGS;
                ScrapingEditorFragment dialogFragment = new ScrapingEditorFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                // This dialog is shown under the tag language_dialog, the same tag the language
                // picker in mode 5 uses.
                dialogFragment.show(activity.getSupportFragmentManager(), "language_dialog");
                return;
            case 1:
                int revealFlags = EditComicActivity.DEFAULT_FLAGS;
                View saveDisplay = activity.findViewById(R.id.save_display);
                int viewWidth = saveDisplay.getWidth();
                int height = saveDisplay.getHeight();
                // The radius is the diagonal of save_display, so the circle grows to cover the
                // whole panel; a 300 by 400 panel gives a radius of 500. The centre is the clicked
                // view's middle, taken from its left and top.
                float sqrt = (float) Math.sqrt((viewWidth * viewWidth) + (height * height));
                int left = view.getLeft();
                int width = view.getWidth() / 2;
                int top = view.getTop();
                Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(saveDisplay, width + left, view.getHeight() / 2 + top, 0.0f, sqrt);
                // The panel is made visible just before the animator starts so the reveal is drawn
                // as it grows.
                saveDisplay.setVisibility(View.VISIBLE);
                createCircularReveal.start();
                try {
                    // Every click parses activity.comicInfoXml again from the start; the document
                    // built here lives only for this call and is written out at the end.
                    DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(activity.comicInfoXml));
                    Document parse = newDocumentBuilder.parse(inputSource);
                    // New tags are appended under the first ComicInfo element; when the text has
                    // no such element, element is null and no new tag can be appended.
                    Element element = (Element) parse.getElementsByTagName("ComicInfo").item(0);
                    // Each field's name is used as its XML tag name. Text fields are written only
                    // when non-empty, so an emptied field keeps its old value in the document,
                    // while checkboxes always write Yes or No.
                    for (ViewLookup field : activity.getMetadataFields()) {
                        if (field.findView() instanceof TextInputEditText) {
                            TextInputEditText textInputEditText = (TextInputEditText) field.findView();
                            if (textInputEditText.getText().toString().isEmpty()) {
                                continue;
                            } else if (parse.getElementsByTagName(field.name).item(0) != null) {
                                Element element2 = (Element) parse.getElementsByTagName(field.name).item(0);
                                if (element2.getFirstChild() != null) {
                                    // Only the first child is removed before the new text is
                                    // appended; for a tag holding one text node this replaces the
                                    // value, so Series holding Old becomes Series holding New.
                                    element2.removeChild(element2.getFirstChild());
                                }
                                element2.appendChild(parse.createTextNode(textInputEditText.getText().toString()));
                            } else {
                                Element createElement = parse.createElement(field.name);
                                createElement.appendChild(parse.createTextNode(textInputEditText.getText().toString()));
                                element.appendChild(createElement);
                            }
                        } else if (field.findView() instanceof CheckBox) {
                            String checkboxValue = ((CheckBox) field.findView()).isChecked() ? "Yes" : "No";
                            if (parse.getElementsByTagName(field.name).item(0) != null) {
                                Element element3 = (Element) parse.getElementsByTagName(field.name).item(0);
                                if (element3.getFirstChild() != null) {
                                    element3.removeChild(element3.getFirstChild());
                                }
                                element3.appendChild(parse.createTextNode(checkboxValue));
                            } else {
                                Element createElement2 = parse.createElement(field.name);
                                createElement2.appendChild(parse.createTextNode(checkboxValue));
                                element.appendChild(createElement2);
                            }
                        }
                    }
                    String[] stringArray = activity.getResources().getStringArray(R.array.age_ratings_values);
                    // Spinner position 0 writes nothing and leaves any existing AgeRating as it
                    // was; position n writes entry n of age_ratings_values, so the spinner and the
                    // array must list ratings in the same order.
                    if (activity.ageRatingSpinner.getSelectedItemPosition() != 0) {
                        if (parse.getElementsByTagName("AgeRating").item(0) != null) {
                            Element element4 = (Element) parse.getElementsByTagName("AgeRating").item(0);
                            if (element4.getFirstChild() != null) {
                                element4.removeChild(element4.getFirstChild());
                            }
                            element4.appendChild(parse.createTextNode(stringArray[activity.ageRatingSpinner.getSelectedItemPosition()]));
                        } else {
                            Element createElement3 = parse.createElement("AgeRating");
                            createElement3.appendChild(parse.createTextNode(stringArray[activity.ageRatingSpinner.getSelectedItemPosition()]));
                            element.appendChild(createElement3);
                        }
                    }
                    // PageCount is always rewritten from comicSaver.getPageCount(), whatever the
                    // source XML held.
                    if (parse.getElementsByTagName("PageCount").item(0) != null) {
                        Element element5 = (Element) parse.getElementsByTagName("PageCount").item(0);
                        if (element5.getFirstChild() != null) {
                            element5.removeChild(element5.getFirstChild());
                        }
                        element5.appendChild(parse.createTextNode(String.valueOf(activity.comicSaver.getPageCount())));
                    } else {
                        Element createElement4 = parse.createElement("PageCount");
                        createElement4.appendChild(parse.createTextNode(String.valueOf(activity.comicSaver.getPageCount())));
                        element.appendChild(createElement4);
                    }
                    TextView textView = (TextView) activity.findViewById(R.id.edit_comic_language_value);
                    // The language label's tag holds the code to write; when the tag is null,
                    // LanguageISO is left unchanged.
                    if (textView.getTag() != null) {
                        if (parse.getElementsByTagName("LanguageISO").item(0) != null) {
                            Element element6 = (Element) parse.getElementsByTagName("LanguageISO").item(0);
                            if (element6.getFirstChild() != null) {
                                element6.removeChild(element6.getFirstChild());
                            }
                            element6.appendChild(parse.createTextNode((String) textView.getTag()));
                        } else {
                            Element createElement5 = parse.createElement("LanguageISO");
                            createElement5.appendChild(parse.createTextNode((String) textView.getTag()));
                            element.appendChild(createElement5);
                        }
                    }
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    DOMSource domSource = new DOMSource(parse);
                    // The output always goes to the same file name in the app's files directory;
                    // an existing file is deleted first, and the result of the delete is not
                    // checked.
                    File file = new File(activity.getFilesDir().getAbsolutePath(), "ComicInfo.xml");
                    if (file.exists()) {
                        file.delete();
                    }
                    StreamResult streamResult = new StreamResult(file);
                    transformer.setOutputProperty("indent", "yes");
                    // With the Apache xslt indent-amount key, the indented output steps two spaces
                    // per level.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                    transformer.transform(domSource, streamResult);
                    return;
                } catch (ParserConfigurationException | TransformerException | IOException | SAXException e) {
                    KuroReaderApp.getInstance().broadcastLog("EditComicActivity -> generateFinalXML() : " + e.getMessage());
                    e.printStackTrace();
                    return;
                }
            case 2:
                int reviewFlags = EditComicActivity.DEFAULT_FLAGS;
                LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.comic_review);
                // This toggles between GONE and VISIBLE. The rows are rebuilt on every
                // click, including the click that hides them.
                linearLayout.setVisibility(linearLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                linearLayout.removeAllViews();
                // Rows are added only for non-empty text fields, labelled with each field's hint;
                // checkboxes, the age rating and the language get no row.
                for (ViewLookup field : activity.getMetadataFields()) {
                    if (field.findView() instanceof TextInputEditText) {
                        TextInputEditText textInputEditText2 = (TextInputEditText) field.findView();
                        if (!textInputEditText2.getText().toString().isEmpty()) {
                            String charSequence = textInputEditText2.getHint().toString();
                            String fieldValue = textInputEditText2.getText().toString();
                            if (fieldValue != null) {
                                LinearLayout linearLayout2 = (LinearLayout) View.inflate(activity, R.layout.detail_row, null);
                                // The row's icon is hidden, so only the label and the value show.
                                linearLayout2.findViewById(R.id.det_icon).setVisibility(View.GONE);
                                ((TextView) linearLayout2.findViewById(R.id.det_label)).setText(charSequence);
                                ((TextView) linearLayout2.findViewById(R.id.det_value)).setText(fieldValue);
                                linearLayout.addView(linearLayout2);
                            }
                        }
                    }
                }
                return;
            case 3:
                saveComic(view);
                return;
            case 4:
                // saveTask is set by saveComic; cancelling with true allows a running background
                // step to be interrupted, and a click with no task does nothing.
                AsyncTask asyncTask = activity.saveTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                    return;
                }
                return;
            case 5:
                int languageFlags = EditComicActivity.DEFAULT_FLAGS;
                LanguageSelectorFragment languageSelectorFragment = new LanguageSelectorFragment();
                languageSelectorFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                // The picker's languageFilter is an EditComicListener bound to this activity.
                languageSelectorFragment.languageFilter = new EditComicListener(activity);
                languageSelectorFragment.show(activity.getSupportFragmentManager(), "language_dialog");
                return;
            case 6:
                fillComicInfo(view);
                return;
            case 7:
                int clearFlags = EditComicActivity.DEFAULT_FLAGS;
                // Only text fields are cleared; checkboxes, the age rating spinner and the
                // language tag keep their values.
                for (ViewLookup field : activity.getMetadataFields()) {
                    if (field.findView() instanceof TextInputEditText) {
                        ((TextInputEditText) field.findView()).setText("");
                    }
                }
                return;
            default:
                int finishFlags = EditComicActivity.DEFAULT_FLAGS;
                activity.finish();
                return;
        }
    }

    /**
     * Parses the file name, with .cbz appended, through FileNameParser and copies tag, title,
     * year, volume and chapter into the metadata fields by tag name, overwriting what the form
     * held.
     */
    private final void fillComicInfo(View view) {
        EditComicActivity activity = this.activity;
        FileNameParser parse = FileNameParser.parse(activity.fileHeader.filename + ".cbz");
        // An empty parsed title falls back to the name of the folder holding the file, so a file
        // in a folder named Series gets Series as its title.
        if (parse.title.length() == 0 && new File(activity.fileHeader.path).getParentFile() != null) {
            parse.title = new File(activity.fileHeader.path).getParentFile().getName();
        }
        activity.setMetadataField("Writer", parse.tag);
        activity.setMetadataField("Series", parse.title);
        activity.setMetadataField("Year", String.valueOf(parse.year));
        // String.valueOf on a null String gives the text null, so a missing volume or chapter is
        // written into the field as the word null.
        activity.setMetadataField("Volume", String.valueOf(parse.volume));
        activity.setMetadataField("Number", String.valueOf(parse.chapter));
        String title = parse.title;
        if (title != null && parse.volume != null) {
            // A one-character volume is zero padded, so title Series with volume 3 gives Series
            // v03, while volume 12 gives Series v12.
            activity.setMetadataField("Title", title + " v" + (parse.volume.length() == 1 ? "0" + parse.volume : parse.volume));
        } else if (title != null) {
            activity.setMetadataField("Title", title);
        }
        String str2 = parse.chapter;
        if (str2 != null) {
            // Only the digits of the chapter are kept, so 12.5 becomes 125 and a chapter with no
            // digits becomes an empty string.
            activity.setMetadataField("AlternateCount", str2.replaceAll("[^0-9]", ""));
        }
    }

    /**
     * Picks the save route from fileSaveSelector: index 0 saves in the background with ComicTask,
     * 1 opens the system document picker for a .cbz destination, and 2 shows a replace
     * confirmation dialog. Any other index does nothing.
     */
    private final void saveComic(View view) {
        EditComicActivity activity = this.activity;
        if (activity.fileSaveSelector.getSelectedIndex() == 0) {
            View finishSaving = activity.findViewById(R.id.finish_saving);
            int viewWidth = finishSaving.getWidth();
            int height = finishSaving.getHeight();
            // Unlike mode 1, this reveal is centred on finish_saving itself rather than on the
            // clicked view; the radius is again the panel's diagonal.
            float sqrt = (float) Math.sqrt((viewWidth * viewWidth) + (height * height));
            int left = finishSaving.getLeft();
            int width = finishSaving.getWidth() / 2;
            int top = finishSaving.getTop();
            Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(finishSaving, width + left, finishSaving.getHeight() / 2 + top, 0.0f, sqrt);
            finishSaving.setVisibility(View.VISIBLE);
            createCircularReveal.start();
            ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.save_task_progress);
            ComicTask comicTask = new ComicTask(activity, activity.comicSaver, ((TextInputEditText) activity.findViewById(R.id.edit_comic_save_name)).getText().toString());
            // The task is stored on the activity before it runs so that mode 4 can find it and
            // cancel it.
            activity.saveTask = comicTask;
            ProgressCallback progressCallback = new ProgressCallback();
            progressCallback.activity = activity;
            progressCallback.progressBar = progressBar;
            // The listener is attached before execute so that progress from the very start of the
            // task reaches the ProgressCallback and its progress bar.
            comicTask.listener = progressCallback;
            comicTask.execute(new Boolean[0]);
        } else if (activity.fileSaveSelector.getSelectedIndex() == 1) {
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("application/x-cbz");
            intent.putExtra("android.intent.extra.TITLE", activity.fileHeader.filename + ".cbz");
            // The request code 1231 marks this picker's result when it returns to the activity.
            activity.startActivityForResult(intent, 1231);
        } else if (activity.fileSaveSelector.getSelectedIndex() == 2) {
            AlertDialogFragment newInstance = AlertDialogFragment.newInstance();
            newInstance.iconRes = R.drawable.ic_info;
            newInstance.setContent(R.string.edit_comic_save_replace, R.string.edit_comic_save_replace_disclaimer, true, true, new ActionCallback(29, activity));
            newInstance.show(activity.getSupportFragmentManager(), "replace_file_alert");
        }
    }
}
