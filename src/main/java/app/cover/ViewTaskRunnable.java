package app.cover;

import app.reader.IdleTimer;
import app.reader.NaturalOrderComparator;
import app.reader.TaskRunnable;


import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;


import app.pridatro.ItemAdapter;


import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;



import app.ui4.DriveSyncDeleteFragment;
import app.ui4.DeletionThread;
import app.ui4.MainStartupCallback;

import app.util.PathUtils;

import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.TaskHandle;



import app.adapter.RelatedComicAdapter;
import app.adapter.ThumbnailTarget;

import app.reader.ui.ReaderTask;

import app.reader2.DownloadTask;

import app.database.LibraryDatabase;

import app.database.ComicColumns;

import app.decode.DismissHandler;


import app.parser.ComicParserFactory;

/* Left out: imports used only by the library parts left out below.
import app.events.ChangeListener;
*/

import app.ui2.BaseDialogFragment;




/**
 * Runs one deferred action chosen by kind on the object in target. Each case casts target to its
 * own type, so pairing a kind with the wrong object fails with ClassCastException only when run.
 * Any kind outside 0 to 28 takes the default branch, which loads the related series list.
 */
public final class ViewTaskRunnable implements Runnable
{
	public final int kind;
	public final Object target;

	public ViewTaskRunnable(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch(kind)
		{
			// Kinds 0, 1, 13, 27 and 28 all show the broken image placeholder. They differ only in
			// the target type they accept.
			case 0:
				((ImageView)(View)((ImageTarget)target).scratch).setImageResource(R.drawable.ic_broken_image);
				return;
			case 1:
				((ImageView)(View)((ImageTarget)target).scratch).setImageResource(R.drawable.ic_broken_image);
				return;
			case 2:
			{
				TaskHandle task = (TaskHandle)target;
				task.waiter = new IdleTimer(task, task.priority, task.daemon);
				task.waiter.run();
				return;
			}
			// Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
			/*
			case 3:
			{
				SettleRunnable state = (SettleRunnable)target;
				// Cleared first so that postSettle can schedule this runnable again.
				state.posted = false;
				DragHelper dragHelper = ((SideSheetBehavior)state.owner).i;
				// While settling continues, the same pending state is posted again. When it stops,
				// w is applied with that state only if the owner's h is 2.
				if (dragHelper != null && dragHelper.continueSettling()) {
					state.postSettle(state.pendingState);
				} else {
					if (((SideSheetBehavior)state.owner).h == 2) {
						((SideSheetBehavior)state.owner).w(state.pendingState);
					}
				}
				return;
			}
			*/
			case 4:
				((FragmentActivity)target).invalidateOptionsMenu();
				return;
			// Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
			/*
			case 5:
			{
				k_2 holder = (k_2)target;
				Runnable r = holder.b;
				// The stored runnable runs at most once. It is cleared after running, so a second
				// post finds null and does nothing.
				if(r != null) { r.run(); holder.b = null; }
				return;
			}
			case 6:
				n_2.b((n_2)target);
				return;
			case 7:
			{
				t_2 loader = (t_2)target;
				// When loader.h is null nothing is loaded. The check holds loader.d, the same lock
				// used when the result is delivered.
				synchronized (loader.d) {
					if (loader.h == null) {
						return;
					}
				}
				try {
					FontResult result = loader.d();
					final int resultCode = result.statusCode;
					if (resultCode == 2) {
						synchronized (loader.d) {
						}
					}

					// Any status other than 0 becomes an exception, so it reaches the error path
					// in the catch below, the same as a failure to open the file.
					if (resultCode != 0) {
						throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
					}

					// Build the typeface from the fetched font, then read the emoji metadata from the font file
					EmojiMetadata metadata;
					try {
						Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
						Context context = loader.a;
						FontResult[] fonts = new FontResult[]{result};
						// The trace sections are nested. Each beginSection is closed by its own
						// finally, so the sections stay balanced on every exit path.
						Trace.beginSection("TypefaceCompat.createFromFontInfo");
						Typeface typeface;
						try {
							typeface = TypefaceCompatImpl.impl.createFromFontInfo(context, fonts, 0);
						} finally {
							Trace.endSection();
						}
						MappedByteBuffer buffer = ComicParserFactory.mapFile(loader.a, result.uri);
						// Both the typeface and the mapped file are required. Either one being
						// null is reported as a failure.
						if (buffer == null || typeface == null) {
							throw new RuntimeException("Unable to open file.");
						}
						try {
							Trace.beginSection("EmojiCompat.MetadataRepo.create");
							metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
						} finally {
							Trace.endSection();
						}
					} finally {
						Trace.endSection();
					}
					// loader.h is read again under the lock because it may have been cleared while
					// the font was built. With no callback the result is dropped.
					synchronized (loader.d) {
						p_2 callback = loader.h;
						if (callback != null) {
							callback.T(metadata);
						}
					}
					// loader.b() runs after delivery on both the success and the failure path.
					loader.b();
					return;
				} catch(Throwable t) {
					synchronized (loader.d) {
						p_2 callback = loader.h;
						if (callback != null) {
							callback.S(t);
						}
					}
					loader.b();
				}
				return;
			}
			case 8:
			{
				e0_2 counter = (e0_2)target;
				u_2 registry = counter.m;
				// ON_PAUSE is dispatched only when counter.b is 0. ON_STOP is dispatched only when
				// counter.a is 0 and that pause was recorded in counter.c.
				if (counter.b == 0) {
					counter.c = true;
					registry.d(m_2.ON_PAUSE);
				}

				if (counter.a == 0 && counter.c) {
					registry.d(m_2.ON_STOP);
					counter.d = true;
				}
				return;
			}
			*/
			// Left out: WorkManager internals merged in by the shrinker (no app code creates kind 9: only ToggleHandler.startWork, itself left out); the coroutine worker's cancellation listener.
			/*
			case 9:
			{
				ChangeListener listener = (ChangeListener)target;
				// A null listener is skipped. onChanged always receives null.
				if(listener != null)
					listener.onChanged(null);
				return;
			}
			*/
			// Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
			/*
			case 10:
			{
				ThumbSlider slider = (ThumbSlider)target;
				// Index -1 leaves no thumb active, and invalidate redraws the slider.
				slider.setActiveThumbIndex(-1);
				slider.invalidate();
				return;
			}
			*/
			case 11:
				((ModularReaderActivity)((DownloadTask)target).target).taskTextView.setText(R.string.reader_copy_temporary);
				return;
			// Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
			/*
			case 12:
			{
				final Activity activity = (Activity)target;

				// A finishing activity is left alone.
				if (!activity.isFinishing()) {
					final Handler handler = ActivityRecreateHelper.mainHandler;
					final Method relaunchMethod = ActivityRecreateHelper.relaunchMethod;
					int sdk = Build.VERSION.SDK_INT;

					// From API 28 the platform recreate is used directly, with no reflection.
					if (sdk >= 28) {
						activity.recreate();
					} else {
						// On API 26/27 the relaunch method is required; otherwise either reflective method is enough
						if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
								&& (ActivityRecreateHelper.performMethod != null || ActivityRecreateHelper.fallbackMethod != null)) {
							try {
								// A null token or thread, or any reflective failure, falls through
								// to the plain recreate below, so the activity is still recreated.
								final Object activityToken = ActivityRecreateHelper.tokenField.get(activity);
								if (activityToken != null) {
									final Object mainThread = ActivityRecreateHelper.threadField.get(activity);
									if (mainThread != null) {
										final Application applicationContext = activity.getApplication();
										ActivityCallbacks callbacks = new ActivityCallbacks(activity);
										applicationContext.registerActivityLifecycleCallbacks(callbacks);
										// The callbacks are registered before the relaunch starts
										// and removed only by a later post on the same handler.
										handler.post(new TaskRunnable(6, callbacks, activityToken, false));

										boolean useRelaunch = sdk == 26 || sdk == 27;
										try {
											if (useRelaunch) {
												// The arguments are positional and must match the
												// reflected method's parameter list. If invoke
												// throws, the finally still posts the unregister
												// task, and the outer catch then falls back to
												// recreate.
												relaunchMethod.invoke(mainThread, activityToken, null, null, 0,
														Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
											} else {
												activity.recreate();
											}
										} finally {
											// Unregister the callbacks once the relaunch has been scheduled
											handler.post(new TaskRunnable(7, applicationContext, callbacks, false));
										}
										// Returning here skips the unconditional recreate below,
										// so the activity is recreated only once.
										return;
									}
								}
							} catch (Throwable e) {
							}
						}
						activity.recreate();
					}
				}
				return;
			}
			*/
			case 13:
				((ImageView)(View)((ImageTarget)target).scratch).setImageResource(R.drawable.ic_broken_image);
				return;
			case 17:
			{
				BaseDialogFragment fragment = (BaseDialogFragment)target;
				fragment.decorView.removeView(fragment.scrim);
				return;
			}
			// Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
			/*
			case 18:
				MaterialButton.a((MaterialButton)target);
				return;
			case 19:
				((CarouselLayoutManager)target).B0();
				return;
			*/
			case 20:
				((ItemAdapter)target).notifyDataSetChanged();
				return;
			case 21:
			{
				ComicEditorNewActivity activity0 = (ComicEditorNewActivity)target;
				activity0.hideFinishSavingView();
				return;
			}
			case 22:
				((FlexMainActivity)((app.tasks.TaskRunnable)target).target).checkAppLock();
				return;
			case 23:
				((MainStartupCallback)target).activity.initViews();
				return;
			case 24:
			{
				DriveSyncDeleteFragment fragment0 = ((DeletionThread)target).fragment;

				// Switches the fragment to its finished state: delete view, done title, then the
				// action buttons.
				fragment0.showDeleteView(true);

				TextView renderTextView = (TextView)fragment0.rootView.findViewById(R.id.running_action_title);
				renderTextView.setText(R.string.delete_sync_deletion_done);

				View buttons = fragment0.rootView.findViewById(R.id.delete_running_buttons);
				buttons.setVisibility(View.VISIBLE);
				return;
			}
			case 25:
			{
				PermissionManagerActivity activity1 = (PermissionManagerActivity)target;
				// The storage mode flag is stored before the activity finishes with RESULT_OK.
				KuroReaderApp.getInstance().prefs.saveBoolean("storage_mode_defined", true);
				activity1.setResult(Activity.RESULT_OK);
				activity1.finish();
				return;
			}
			// Shows the task panel and clears any earlier progress text before setting the copy
			// message.
			case 26:
				((ViewerActivity)((DownloadTask)target).target).progressBar.setVisibility(View.VISIBLE);
				((ViewerActivity)((DownloadTask)target).target).taskTextSub.setVisibility(View.VISIBLE);
				((ViewerActivity)((DownloadTask)target).target).taskTextSub.setText("");
				((ViewerActivity)((DownloadTask)target).target).taskText.setText(R.string.reader_copy_temporary);
				return;
			case 27:
				((ImageView)(View)((ThumbnailTarget)target).scratch).setImageResource(R.drawable.ic_broken_image);
				return;
			case 28:
				((ImageView)(View)((ThumbnailTarget)target).scratch).setImageResource(R.drawable.ic_broken_image);
				return;
			default:
			{
				ComicInfoFragment fragment0 = (ComicInfoFragment)((ReaderTask)target).target;

				final ArrayList serieList = fragment0.tagList;
				// A serieId of 0 means the comic has no series, and the related section is left as
				// it is.
				if(fragment0.comic.serieId != 0)
				{
					ArrayList arrayList = new ArrayList();

					LibraryDatabase db = KuroReaderApp.getInstance().database;
					ComicBookData comicBookData = fragment0.comic;

					// Other comics of the same series, excluding this one
					ArrayList serieList_inner = new ArrayList();
					// Excludes the current comic. It is added back to the series list further
					// down.
					String whereClause = "serie="+comicBookData.serieId+" AND _id!="+comicBookData.id;
					String orderBy = "_id ASC";

					Cursor cursor = ((SQLiteDatabase)db.mainReadDb).query("comic", ComicColumns.PROJECTION, whereClause, null, null, null, orderBy);
					try {
					if(cursor.moveToFirst())
					{
						int dbType = cursor.getColumnIndex("type"), dbComicPath = cursor.getColumnIndex("path"), dbFilename = cursor.getColumnIndex("filename"), dbId = cursor.getColumnIndex("_id");
						int dbName = cursor.getColumnIndex("name"), dbAuthor = cursor.getColumnIndex("author"), dbAuthorId = cursor.getColumnIndex("author_id");
						int dbCover = cursor.getColumnIndex("cover"), dbCoverIndex = cursor.getColumnIndex("cover_page"), dbFavorite = cursor.getColumnIndex("favorite"), dbUri = cursor.getColumnIndex("uri"), dbSource = cursor.getColumnIndex("source");
						int dbPages = cursor.getColumnIndex("num_pages"), dbSavedPage = cursor.getColumnIndex("saved_page"), dbMaxSavedPage = cursor.getColumnIndex("max_saved_page"), dbSerie = cursor.getColumnIndex("serie"), dbReadingDirection = cursor.getColumnIndex("readingDirection"), dbAddDate = cursor.getColumnIndex("add_date"), dbFileDate = cursor.getColumnIndex("file_date"), dbLastRead = cursor.getColumnIndex("last_read"), dbFileSize = cursor.getColumnIndex("filesize"), dbYear = cursor.getColumnIndex("year"), dbChapter = cursor.getColumnIndex("chapter"), dbVolume = cursor.getColumnIndex("volume"), dbIsHD = cursor.getColumnIndex("is_hd"), dbTags = cursor.getColumnIndex("tags"), dbXml = cursor.getColumnIndex("cf_xml");
						int dbSerie2 = cursor.getColumnIndex("cf_serie"), dbVolume2 = cursor.getColumnIndex("cf_volume"), dbVolumeN2 = cursor.getColumnIndex("cf_volumeNumber"), dbVolumeM2 = cursor.getColumnIndex("cf_volumeCount"), dbTitle2 = cursor.getColumnIndex("cf_title"), dbReleaseDay2 = cursor.getColumnIndex("cf_releaseDay"), dbReleaseMonth2 = cursor.getColumnIndex("cf_releaseMonth"), dbReleaseYear2 = cursor.getColumnIndex("cf_releaseYear"), dbSummary2 = cursor.getColumnIndex("cf_storyline"), dbAlternateNumber2 = cursor.getColumnIndex("cf_alternateNumber"), dbAlternateMax2 = cursor.getColumnIndex("cf_maxNumber"), dbStoryArc2 = cursor.getColumnIndex("cf_storyArc"), dbSerieGroup2 = cursor.getColumnIndex("cf_serieGroup");
						int dbAuthor2 = cursor.getColumnIndex("cf_author"), dbPencillers2 = cursor.getColumnIndex("cf_penciller"), dbInkers2 = cursor.getColumnIndex("cf_inker"), dbColorists2 = cursor.getColumnIndex("cf_colorist"), dbLetterers2 = cursor.getColumnIndex("cf_letterer"), dbCoverArtists2 = cursor.getColumnIndex("cf_coverArtist"), dbEditors2 = cursor.getColumnIndex("cf_editor"), dbFormat2 = cursor.getColumnIndex("cf_format"), dbPublisher2 = cursor.getColumnIndex("cf_publisher"), dbImprint2 = cursor.getColumnIndex("cf_imprint"), dbRating2 = cursor.getColumnIndex("cf_rating"), dbMangaString2 = cursor.getColumnIndex("cf_manga"), dbLanguage2 = cursor.getColumnIndex("cf_lang"), dbBlackAndWhite2 = cursor.getColumnIndex("cf_blackAndWhite");
						int dbGenres2 = cursor.getColumnIndex("cf_genre"), dbMainSummary2 = cursor.getColumnIndex("cf_summary"), dbNotes2 = cursor.getColumnIndex("cf_notes"), dbCharacters2 = cursor.getColumnIndex("cf_characters"), dbMcOrTeam2 = cursor.getColumnIndex("cf_mc_or_team"), dbTeams2 = cursor.getColumnIndex("cf_teams"), dbLocations2 = cursor.getColumnIndex("cf_locales"), dbCommunityRating2 = cursor.getColumnIndex("cf_communityRating"), dbReview2 = cursor.getColumnIndex("cf_review"), dbScanInformation2 = cursor.getColumnIndex("cf_scanInfo"), dbWeb2 = cursor.getColumnIndex("cf_web");
						do
						{
							ComicBookData comicBookData0 = new ComicBookData();
							comicBookData0.id = cursor.getInt(dbId);
							comicBookData0.COMPILED_NAME = cursor.getString(dbName);
							comicBookData0.author = cursor.getString(dbAuthor);
							comicBookData0.authorId = cursor.getInt(dbAuthorId);
							comicBookData0.cover = cursor.getString(dbCover);
							comicBookData0.coverPage = cursor.getInt(dbCoverIndex);
							String favorite = cursor.getString(dbFavorite);
							// Favorite is true only when the stored text is non-empty and starts
							// with 't'.
							comicBookData0.favorite = favorite != null && !favorite.isEmpty() && favorite.charAt(0) == 't';
							comicBookData0.filepath = cursor.getString(dbComicPath);
							comicBookData0.uri = cursor.getString(dbUri);
							comicBookData0.fileSource = cursor.getInt(dbSource);
							comicBookData0.FILENAME = cursor.getString(dbFilename);
							comicBookData0.numPages = cursor.getInt(dbPages);
							comicBookData0.savedPage = cursor.getInt(dbSavedPage);
							comicBookData0.maxPage = cursor.getInt(dbMaxSavedPage);
							comicBookData0.serieId = cursor.getInt(dbSerie);
							comicBookData0.readingDirection = cursor.getInt(dbReadingDirection);
							comicBookData0.type = cursor.getString(dbType);
							comicBookData0.addDate = cursor.getLong(dbAddDate);
							comicBookData0.fileDate = cursor.getLong(dbFileDate);
							comicBookData0.lastRead = cursor.getLong(dbLastRead);
							comicBookData0.fileSize = cursor.getLong(dbFileSize);
							comicBookData0.year = cursor.getInt(dbYear);
							comicBookData0.CHAPTER = cursor.getString(dbChapter);
							comicBookData0.VOLUME = cursor.getString(dbVolume);
							comicBookData0.isHD = cursor.getString(dbIsHD).equals("1");
							comicBookData0.tags = cursor.getString(dbTags);
							comicBookData0.xml = cursor.getString(dbXml);
							// The cf_ columns are read only when the comic has non-empty XML
							// metadata. Otherwise metadata keeps its defaults.
							if(comicBookData0.xml != null && !comicBookData0.xml.isEmpty())
							{
								comicBookData0.metadata.series = cursor.getString(dbSerie2);
								comicBookData0.metadata.volume = cursor.getInt(dbVolume2);
								comicBookData0.metadata.number = cursor.getString(dbVolumeN2);
								comicBookData0.metadata.count = cursor.getInt(dbVolumeM2);
								comicBookData0.metadata.title = cursor.getString(dbTitle2);
								comicBookData0.metadata.day = cursor.getInt(dbReleaseDay2);
								comicBookData0.metadata.month = cursor.getInt(dbReleaseMonth2);
								comicBookData0.metadata.year = cursor.getInt(dbReleaseYear2);
								comicBookData0.metadata.alternateSeries = cursor.getString(dbSummary2);
								comicBookData0.metadata.alternateNumber = cursor.getString(dbAlternateNumber2);
								comicBookData0.metadata.alternateCount = cursor.getInt(dbAlternateMax2);
								comicBookData0.metadata.storyArc = cursor.getString(dbStoryArc2);
								comicBookData0.metadata.seriesGroup = cursor.getString(dbSerieGroup2);
								comicBookData0.metadata.writer = cursor.getString(dbAuthor2);
								comicBookData0.metadata.penciller = cursor.getString(dbPencillers2);
								comicBookData0.metadata.inker = cursor.getString(dbInkers2);
								comicBookData0.metadata.colorist = cursor.getString(dbColorists2);
								comicBookData0.metadata.letterer = cursor.getString(dbLetterers2);
								comicBookData0.metadata.coverArtist = cursor.getString(dbCoverArtists2);
								comicBookData0.metadata.editor = cursor.getString(dbEditors2);
								comicBookData0.metadata.format = cursor.getString(dbFormat2);
								comicBookData0.metadata.publisher = cursor.getString(dbPublisher2);
								comicBookData0.metadata.imprint = cursor.getString(dbImprint2);
								comicBookData0.metadata.ageRating = PathUtils.parseAgeRating(cursor.getString(dbRating2));
								comicBookData0.metadata.manga = PathUtils.parseManga(cursor.getString(dbMangaString2));
								comicBookData0.metadata.languageIso = cursor.getString(dbLanguage2);
								comicBookData0.metadata.blackAndWhite = PathUtils.parseBlackAndWhite(cursor.getString(dbBlackAndWhite2));
								comicBookData0.metadata.genre = cursor.getString(dbGenres2);
								comicBookData0.metadata.summary = cursor.getString(dbMainSummary2);
								comicBookData0.metadata.notes = cursor.getString(dbNotes2);
								comicBookData0.metadata.characters = cursor.getString(dbCharacters2);
								comicBookData0.metadata.mainCharacterOrTeam = cursor.getString(dbMcOrTeam2);
								comicBookData0.metadata.teams = cursor.getString(dbTeams2);
								comicBookData0.metadata.locations = cursor.getString(dbLocations2);
								comicBookData0.metadata.communityRating = cursor.getInt(dbCommunityRating2);
								comicBookData0.metadata.review = cursor.getString(dbReview2);
								comicBookData0.metadata.scanInformation = cursor.getString(dbScanInformation2);
								comicBookData0.metadata.web = cursor.getString(dbWeb2);
							}
							serieList_inner.add(comicBookData0);
						} while(cursor.moveToNext());
					}
					} finally { cursor.close(); }
					// Only comics whose file still exists are shown.
					for(Object item : serieList_inner) { ComicBookData serieItem = (ComicBookData)item; if(serieItem.getFile().exists()) { arrayList.add(serieItem); } }
					if(!arrayList.isEmpty()) {
						// Natural sorting sets the display order, replacing the _id order of the
						// query.
						NaturalOrderComparator.sortList(arrayList);

						final String textFinal;
						final String comicSerieTL = KuroReaderApp.getInstance().database.getSerie(fragment0.comic.serieId).name;
						// Uses the series name from the database. Otherwise it uses the name of
						// the comic's parent folder, or empty text when that lookup throws or
						// gives null.
						if (comicSerieTL != null && !comicSerieTL.isEmpty()) {
							textFinal = comicSerieTL;
						} else {
							// Fall back to the name of the folder holding the comic
							String fileName;
							try {
								fileName = fragment0.comic.getFile().getParentFile().getName();
							} catch (Exception e) {
								fileName = "";
							}
							textFinal = fileName!=null?fileName:"";
						}

						// With three other existing comics in a series named Series, the label
						// reads "Series (+3)". The count leaves out the current comic.
						fragment0.setTextIfPresent(R.id.comic_related_name, textFinal+" (+"+arrayList.size()+")");

						fragment0.predictiveLayout.findViewById(R.id.serie_loading_progress).setVisibility(View.GONE);
						RecyclerView recyclerView = fragment0.predictiveLayout.findViewById(R.id.comic_serie_recycler);
						recyclerView.setVisibility(View.VISIBLE);
						recyclerView.setHasFixedSize(false);
						recyclerView.setLayoutManager(new LinearLayoutManager(fragment0.requireContext(), LinearLayoutManager.HORIZONTAL, false));

						RelatedComicAdapter adapter = new RelatedComicAdapter(arrayList, fragment0.requireActivity());
						ArrayList all = (ArrayList) arrayList.clone();
						all.add(fragment0.comic);
						NaturalOrderComparator.sortList(all);

						adapter.host = new DismissHandler(6, fragment0);

						recyclerView.setAdapter(adapter);

						// tagList is refilled in place with the related comics plus the current
						// one, naturally sorted, so every holder of that list sees the new
						// contents.
						serieList.clear();
						serieList.addAll(arrayList);
						serieList.add(fragment0.comic);
						NaturalOrderComparator.sortList(serieList);
					} else {
						// When no related comic file exists, the whole related section is hidden.
						fragment0.predictiveLayout.findViewById(R.id.comic_serie_related).setVisibility(View.GONE);
					}
				}
				return;
			}
		}
	}
}
