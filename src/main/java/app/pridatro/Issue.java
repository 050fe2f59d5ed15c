/*
 * Builds a comic-issue record from one JSON object, reading string fields through
 * ReaderUtils.optStringOrNull and handing nested parts to the image, credit, location and volume
 * parsers. The description is converted to plain text by stripHtml, which drops tags but turns
 * paragraphs, breaks, list items and bold or heading tags into line separators and asterisks. The
 * constructor also runs parseValidChaptersFromHtml on the raw description, which finds the first
 * heading naming a chapter list and returns the text of each item in the list after it; that
 * result is only written to the debug log.
 */
package app.pridatro;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.ReaderUtils;

public final class Issue {
	private static final String TAG = "TAG";

	public final String aliases;
	public final String apiDetailUrl;
	public final ArrayList<ItemRef> characterCredits;
	public final String coverDate;
	public final String dateAdded;
	public final String dateLastUpdated;
	public final String deck;
	public final String description;
	public final boolean hasStaffReview;
	public final Integer id;
	public final ImageUrls image;
	public final String issueNumber;
	public final ArrayList<Location> locationCredits;
	public final String name;
	public final ArrayList<PersonCredit> personCredits;
	public final String siteDetailUrl;
	public final String storeDate;
	public final ArrayList<ItemRef> teamCredits;
	public final Volume volume;

	/**
	 * Needs a non-null json, since optJSONArray is called on it directly. Missing keys take
	 * org.json defaults: optBoolean gives false, optInt gives 0 (boxed into id), and a missing
	 * array gives null, which the list parsers turn into an empty list.
	 */
	public Issue(JSONObject json) {
		this.aliases = ReaderUtils.optStringOrNull(json, "aliases");
		this.apiDetailUrl = ReaderUtils.optStringOrNull(json, "api_detail_url");
		this.characterCredits = ItemRef.parseList(json.optJSONArray("character_credits"));
		this.coverDate = ReaderUtils.optStringOrNull(json, "cover_date");
		this.dateAdded = ReaderUtils.optStringOrNull(json, "date_added");
		this.dateLastUpdated = ReaderUtils.optStringOrNull(json, "date_last_updated");
		this.deck = ReaderUtils.optStringOrNull(json, "deck");

		String rawDescription = ReaderUtils.optStringOrNull(json, "description");
		// A missing or empty description stays null; otherwise tags are converted and the text
		// trimmed, so a description made only of tags, such as "<p></p>", ends up as an empty
		// string rather than null.
		if (rawDescription != null && !rawDescription.isEmpty()) {
			this.description = stripHtml(rawDescription).trim();
		} else {
			this.description = null;
		}

		this.hasStaffReview = json.optBoolean("has_staff_review");
		this.id = json.optInt("id");
		this.image = ImageUrls.parse(json.optJSONObject("image"));
		this.issueNumber = ReaderUtils.optStringOrNull(json, "issue_number");
		this.locationCredits = parseLocations(json.optJSONArray("location_credits"));
		this.name = ReaderUtils.optStringOrNull(json, "name");

		// The description is read again untouched, because the chapter scan needs the original h2,
		// ul and li tags; a null value yields an empty list, logged as [].
		String html = ReaderUtils.optStringOrNull(json, "description");
		Log.d(TAG, "ComicBookData: "+Arrays.toString(parseValidChaptersFromHtml(html).toArray()));

		this.personCredits = PersonCredit.parseList(json.optJSONArray("person_credits"));
		this.siteDetailUrl = ReaderUtils.optStringOrNull(json, "site_detail_url");
		this.storeDate = ReaderUtils.optStringOrNull(json, "store_date");
		this.teamCredits = ItemRef.parseList(json.optJSONArray("team_credits"));

		this.volume = Volume.fromJson(json.optJSONObject("volume"));
	}

	/**
	 * Copies text through and removes each tag from its '<' to its '>'. Tag names are matched
	 * case-insensitively: p and br emit a line separator whether opening or closing, li only when
	 * opening, and b, h2 and h3 emit a separator plus '*' when opening and just '*' when closing.
	 * For example "<P>Hi<b>Bold</B>" becomes separator, "Hi", separator, "*Bold*". Null or empty
	 * input returns an empty string.
	 */
	public static String stripHtml(String html) {
		if (html == null || html.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder(html.length());
		int len = html.length();
		int i = 0;
		char[] data = html.toCharArray();

		while (i < len) {
			char c = data[i];
			if (c == '<') {
				// A '<' that is the last character cannot start a tag and is kept as text by the
				// else branch below.
				if (i + 1 < len) {
					int j = i + 1;
					boolean isClosing = false;
					if (data[j] == '/') {
						isClosing = true;
						j++;
					}

					while (j < len && Character.isWhitespace(data[j])) j++;

					// The name ends at '>', whitespace or '/', so "<br/>" and "<br class=x>" both
					// give "br"; everything after the name up to '>' is skipped. If no '>'
					// follows, j reaches len and the rest of the input is dropped.
					int tagNameStart = j;
					while (j < len && data[j] != '>' && !Character.isWhitespace(data[j]) && data[j] != '/') {
						j++;
					}

					// No tag name: keep the '<' as plain text
					if (tagNameStart >= j) {
						// For example "<>" keeps the '<' here and the '>' is then copied as an
						// ordinary character.
						builder.append(c);
						i++;
						continue;
					}

					StringBuilder tagNameBuilder = new StringBuilder(j - tagNameStart);
					for (int k = tagNameStart; k < j; k++) {
						tagNameBuilder.append(Character.toLowerCase(data[k]));
					}
					String tagName = tagNameBuilder.toString();

					while (j < len && data[j] != '>') j++;

					// Tags not listed, such as a or i, and closing li tags are removed without any
					// output.
					switch (tagName) {
						case "p":
							builder.append(System.lineSeparator());
							break;
						case "br":
							builder.append(System.lineSeparator());
							break;
						case "li":
							if (!isClosing) {
								builder.append(System.lineSeparator());
							}
							break;
						case "b":
						case "h2":
						case "h3":
							if (!isClosing) {
								builder.append(System.lineSeparator());
							}
							builder.append("*");
							break;
					}

					// Continue after the closing '>'
					i = j + 1;
				} else {
					builder.append(c);
					i++;
				}
			} else {
				builder.append(c);
				i++;
			}
		}

		return builder.toString();
	}

	/**
	 * Looks for an opening h2 whose own text, up to the next '<', trimmed and lowercased, is
	 * "chapter titles", "contents" or "chapters". From there it finds the next opening ul and
	 * collects one title per opening li until the closing ul. Only the first matching h2 is
	 * handled: after it the method returns what it collected, even if no ul followed. Null or
	 * empty input returns an empty list.
	 */
	private static ArrayList<String> parseValidChaptersFromHtml(String content) {
		ArrayList<String> chapters = new ArrayList<>();
		if (content == null || content.isEmpty()) return chapters;

		char[] data = content.toCharArray();
		int len = data.length;
		int i = 0;

		while (i < len) {
			if (data[i] == '<') {
				if (i + 1 < len) {
					int j = i + 1;
					boolean isClosing = false;
					if (data[j] == '/') {
						isClosing = true;
						j++;
					}

					// Skip whitespace after '<' or '</'
					while (j < len && Character.isWhitespace(data[j])) j++;

					int tagStart = j;
					while (j < len && data[j] != '>' && !Character.isWhitespace(data[j]) && data[j] != '/') {
						j++;
					}

					if (tagStart < j) {
						StringBuilder tagBuilder = new StringBuilder(j - tagStart);
						for (int k = tagStart; k < j; k++) {
							tagBuilder.append(Character.toLowerCase(data[k]));
						}
						String tagName = tagBuilder.toString();

						// Advance to end of tag '>'
						while (j < len && data[j] != '>') j++;

						// The heading text stops at the next '<', so "<h2><b>Chapters</b></h2>"
						// reads as empty text and does not match.
						if ("h2".equals(tagName) && !isClosing) {
							// Found opening h2 tag
							// Text inside h2 runs up to the next tag
							int h2TextStart = j + 1;
							int h2TextEnd = h2TextStart;

							while (h2TextEnd < len) {
								if (data[h2TextEnd] == '<') {
									break;
								}
								h2TextEnd++;
							}

							StringBuilder h2Buffer = new StringBuilder();
							for (int k = h2TextStart; k < h2TextEnd; k++) {
								h2Buffer.append(data[k]);
							}
							String h2Text = h2Buffer.toString();
							String h2Trimmed = h2Text.trim().toLowerCase(Locale.US);

							if (
									"chapter titles".equals(h2Trimmed) ||
											"contents".equals(h2Trimmed) ||
											"chapters".equals(h2Trimmed)
							) {
								// Skip the h2 and look for the following <ul>

								i = h2TextEnd;

								// Tags between the heading and the ul, such as the closing h2, are
								// stepped over whole; plain text is skipped one character at a
								// time.
								while (i < len) {

									if (data[i] == '<') {

										if (i + 1 < len) {
											int pos = i + 1;
											boolean isClosing2 = false;
											if (data[pos] == '/') {
												isClosing2 = true;
												pos++;
											}

											// Skip whitespace after '<' or '</'
											while (pos < len && Character.isWhitespace(data[pos])) pos++;

											int tagStart2 = pos;
											while (pos < len && data[pos] != '>' && !Character.isWhitespace(data[pos]) && data[pos] != '/') {
												pos++;
											}

											if (tagStart2 < pos) {
												StringBuilder tagBuilder2 = new StringBuilder(pos - tagStart2);
												for (int k = tagStart2; k < pos; k++) {
													tagBuilder2.append(Character.toLowerCase(data[k]));
												}
												String tagName2 = tagBuilder2.toString();

												// Advance to end of tag '>'
												while (pos < len && data[pos] != '>') pos++;

												if ("ul".equals(tagName2) && !isClosing2) {
													// Processing Chapters

													i = pos + 1;

													// Inside the list only an opening li or the closing
													// ul changes the flow; other tags are skipped whole
													// and text between items is ignored.
													while (i < len) {

														if (data[i] == '<') {

															if (i + 1 < len) {
																pos = i + 1;
																isClosing2 = false;
																if (data[pos] == '/') {
																	isClosing2 = true;
																	pos++;
																}

																// Skip whitespace after '<' or '</'
																while (pos < len && Character.isWhitespace(data[pos])) pos++;

																tagStart2 = pos;
																while (pos < len && data[pos] != '>' && !Character.isWhitespace(data[pos]) && data[pos] != '/') {
																	pos++;
																}

																if (tagStart2 < pos) {
																	tagBuilder2 = new StringBuilder(pos - tagStart2);
																	for (int k = tagStart2; k < pos; k++) {
																		tagBuilder2.append(Character.toLowerCase(data[k]));
																	}
																	tagName2 = tagBuilder2.toString();

																	// Advance to end of tag '>'
																	while (pos < len && data[pos] != '>') pos++;

																	if ("li".equals(tagName2) && !isClosing2) {

																		int liTextStart = pos + 1;

																		i = liTextStart;

																		StringBuilder chapterTitle = new StringBuilder();

																		// Collects the item verbatim, nested tags included,
																		// until its closing li; without one the item runs to
																		// the end of input. A nested opening li is copied
																		// into this title rather than starting a new item.
																		while (i < len) {

																			char c = data[i];
																			if (c == '<') {

																				// Only a closing tag named li ends the item; other
																				// closing tags such as </a> fall through and are
																				// copied like any tag.
																				if (i + 1 < len && data[i + 1] == '/') {

																					pos = i + 2;
																					while (pos < len && Character.isWhitespace(data[pos])) {
																						pos++;
																					}

																					int tagStart3 = pos;
																					while (pos < len && data[pos] != '>' && !Character.isWhitespace(data[pos]) && data[pos] != '/') {
																						pos++;
																					}

																					StringBuilder closingTagBuilder = new StringBuilder(pos - tagStart3);
																					for (int k = tagStart3; k < pos; k++) {
																						closingTagBuilder.append(Character.toLowerCase(data[k]));
																					}
																					String closingTagName = closingTagBuilder.toString();

																					if ("li".equals(closingTagName)) {
																						// Move past '</li>'
																						while (i < len && data[i] != '>') {
																							i++;
																						}
																						if (i < len) {
																							i++;
																						}
																						break;
																					}
																				}

																				// Any other tag is copied whole
																				int tagEnd = i;
																				// An unterminated tag copies everything to the end
																				// of input into the title.
																				while (tagEnd < len && data[tagEnd] != '>') {
																					tagEnd++;
																				}
																				if (tagEnd < len) {
																					tagEnd++;
																				}
																				chapterTitle.append(data, i, tagEnd - i);

																				i = tagEnd;
																				continue;
																			}

																			chapterTitle.append(c);
																			i++;

																		}

																		// Strip the markup copied into the title
																		String cleanedChapterTitle = stripHtml(chapterTitle.toString()).trim();
																		// Items that are empty after stripping, such as
																		// "<li> </li>", are not added. For
																		// "<h2>Chapters</h2><ul><li>One</li><li><b>Two</b></li></ul>"
																		// the list is ["One", "*Two*"], since the separator
																		// emitted for the opening b is trimmed away.
																		if (cleanedChapterTitle.length() > 0) {
																			chapters.add(cleanedChapterTitle);
																		}

																		continue;
																	}

																	if ("ul".equals(tagName2) && isClosing2) {
																		break;
																	}

																	i = pos + 1;
																	continue;
																}

															}

														}

														i++;

													}

													// Reached at the closing ul or at end of input;
													// control returns to the heading loop, which breaks
													// right after.
													break;

												}

												i = pos + 1;
												continue;
											}

										}

									}

									i++;

								}

								// Leaving here ends the outer scan as well, so headings later in
								// the text are never examined.
								break;

							}

							// A heading with other text resumes the scan at the '<' that ended its
							// text.
							i = h2TextEnd;
							continue;
						}

						// Any other tag, closing h2 included, is skipped whole.
						i = j + 1; // Continue scanning after tag end
						continue;
					}
				}
			}
			i++;
		}

		return chapters;
	}

	/**
	 * Builds one Location per array element, with id 0 when missing. An element that is not a JSON
	 * object makes getJSONObject throw; the trace is printed and the element skipped, so the list
	 * can be shorter than the array. A null array gives an empty list.
	 */
	private static ArrayList<Location> parseLocations(JSONArray array) {
		ArrayList<Location> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject locationJson = array.getJSONObject(i);
					Location loc = new Location();

					loc.apiDetailUrl = ReaderUtils.optStringOrNull(locationJson, "api_detail_url");
					loc.id = locationJson.optInt("id");
					loc.name = ReaderUtils.optStringOrNull(locationJson, "name");
					loc.siteDetailUrl = ReaderUtils.optStringOrNull(locationJson, "site_detail_url");

					list.add(loc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	@Override
	public String toString() {
		return "Issue{" +
				"aliases='" + aliases + '\'' +
				", apiDetailUrl='" + apiDetailUrl + '\'' +
				", coverDate='" + coverDate + '\'' +
				", dateAdded='" + dateAdded + '\'' +
				", dateLastUpdated='" + dateLastUpdated + '\'' +
				", deck='" + deck + '\'' +
				", description='" + description + '\'' +
				", hasStaffReview=" + hasStaffReview +
				", id=" + id +
				", image=" + image +
				", associatedImages=" + null +
				", issueNumber='" + issueNumber + '\'' +
				", name='" + name + '\'' +
				", siteDetailUrl='" + siteDetailUrl + '\'' +
				", storeDate='" + storeDate + '\'' +
				", volume=" + volume +
				'}';
	}
}
