/*
 * Applies one of two bulk changes to the editing activity's shared ComicInfo when performAction
 * runs, then calls refreshSubFragments so the form shows the result. Mode 0 derives writer,
 * series, year, volume, number, title and alternate count from the file name, as parsed by
 * FileNameParser. Any other mode resets the metadata. In mode 0, writer, series, year, volume and
 * alternate count are written only when the parser found a value for them.
 */
package app.comic.editor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.comicinfo2.ComicInfo;
import app.library3.FileNameParser;
import app.metadata.toc.ReaderController;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.util.PathUtils;

import java.io.File;

public final class MetadataAutoFillTask extends ReaderController {
    public final int mode;
    /**
     * Needs fragment.activity to be set, since both modes read and write its comicMetadata.
     */
    public final EditMetadataFragment fragment;

    public MetadataAutoFillTask(EditMetadataFragment fragment, FragmentActivity hostActivity, View view, int mode) {
        super(hostActivity, view);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void performAction() {
        switch (mode) {
            case 0:
                // Fill the metadata from the parsed file name, falling back to the parent folder for the title
                FileNameParser parseFileName = FileNameParser.parse(Utils.removeExtension(this.fragment.activity.fileHeader.filename));
                // This check runs before the null tests below, so the parser must return a
                // non-null title. When the title is empty, the containing folder's name stands in:
                // a path of /comics/Saga/001.cbz gives Saga.
                if (parseFileName.title.isEmpty()) {
                    File parentFile = new File(this.fragment.activity.fileHeader.path).getParentFile();
                    if (parentFile != null) {
                        parseFileName.title = parentFile.getName();
                    }
                }
                // The parsed tag goes to writer only when it is non-empty, so an existing writer
                // survives a file name without one.
                if (parseFileName.tag != null && !parseFileName.tag.isEmpty()) {
                    this.fragment.activity.comicMetadata.writer = parseFileName.tag;
                }
                if (parseFileName.title != null && !parseFileName.title.isEmpty()) {
                    this.fragment.activity.comicMetadata.series = parseFileName.title;
                }
                // Both -1 and 0 count as no year found, and any other value replaces the year.
                if (parseFileName.year != -1 && parseFileName.year != 0) {
                    this.fragment.activity.comicMetadata.year = parseFileName.year;
                }
                if (parseFileName.volume != null && !parseFileName.volume.isEmpty()) {
                    // volume must be a plain decimal number for parseInt. The same text is also
                    // stored as the issue number, so "7" gives volume 7 and number "7".
                    this.fragment.activity.comicMetadata.volume = Integer.parseInt(parseFileName.volume);
                    this.fragment.activity.comicMetadata.number = parseFileName.volume;
                }
                // The title is joined by PathUtils.concat from the title, " v" and the volume
                // padded to two characters. For title Saga, volume "3" gives Saga v03 and volume
                // "12" gives Saga v12. With no volume, the bare title is used, even when it is
                // empty.
                if (parseFileName.title != null && parseFileName.volume != null) {
                    this.fragment.activity.comicMetadata.title = PathUtils.concat(parseFileName.title, " v", parseFileName.volume.length() == 1 ? "0" + parseFileName.volume : parseFileName.volume);
                } else if (parseFileName.title != null) {
                    this.fragment.activity.comicMetadata.title = parseFileName.title;
                }
                if (parseFileName.chapter != null) {
                    // Every non-digit character is stripped before parsing, so "ch 12" becomes 12.
                    // The chapter must contain at least one digit.
                    this.fragment.activity.comicMetadata.alternateCount = Integer.parseInt(parseFileName.chapter.replaceAll("[^0-9]", ""));
                }
                this.fragment.refreshSubFragments();
                break;
            default:
                // Reset every metadata field to its empty value
                ComicInfo comicInfo = this.fragment.activity.comicMetadata;
                comicInfo.root = null;
                comicInfo.title = null;
                comicInfo.series = null;
                comicInfo.number = null;
                comicInfo.count = -1;
                comicInfo.volume = -1;
                comicInfo.alternateSeries = null;
                comicInfo.alternateNumber = null;
                comicInfo.alternateCount = -1;
                comicInfo.summary = null;
                comicInfo.notes = null;
                comicInfo.year = -1;
                comicInfo.month = -1;
                comicInfo.day = -1;
                comicInfo.writer = null;
                comicInfo.penciller = null;
                comicInfo.inker = null;
                comicInfo.colorist = null;
                comicInfo.letterer = null;
                comicInfo.coverArtist = null;
                comicInfo.editor = null;
                comicInfo.translator = null;
                comicInfo.publisher = null;
                comicInfo.imprint = null;
                comicInfo.genre = null;
                comicInfo.tags = null;
                comicInfo.web = null;
                comicInfo.pageCount = 0;
                comicInfo.languageIso = null;
                comicInfo.format = null;
                comicInfo.blackAndWhite = 1;
                comicInfo.manga = 1;
                comicInfo.characters = null;
                comicInfo.teams = null;
                comicInfo.locations = null;
                comicInfo.scanInformation = null;
                comicInfo.storyArc = null;
                comicInfo.storyArcNumber = null;
                comicInfo.seriesGroup = null;
                comicInfo.ageRating = 1;
                comicInfo.communityRating = -1;
                comicInfo.mainCharacterOrTeam = null;
                comicInfo.review = null;
                comicInfo.gtin = null;
                // The form's sections are rebound only here, so they would otherwise keep showing
                // the old values.
                this.fragment.refreshSubFragments();
                break;
        }
    }
}
