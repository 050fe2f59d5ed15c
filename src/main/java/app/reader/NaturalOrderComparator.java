package app.reader;

import android.content.SharedPreferences;
import android.icu.text.Collator;
import android.os.Build;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.library3.Chapter;
import app.library3.SerieData;
import app.comicinfo.Collection2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Compares strings, comics, chapters and series in human-friendly ("natural") order,
 * treating runs of digits as numbers and optionally using a regional collator.
 */
public class NaturalOrderComparator implements Comparator {

	public static final int TYPE_NATURAL = 0;
	public static final int TYPE_LIBRARY = 1;
	public final int mode;

	public final boolean useMetadataSort;
	public final boolean useFilename;
	public final Collator collator;


	/**
	 * Preferences and the collator are read once here; a comparator built earlier keeps the old
	 * settings.
	 */
	public NaturalOrderComparator(int type) {
		this.mode = type;

		useMetadataSort = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_col_sort_fixed", false);
		KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);
		useFilename = KuroReaderApp.getInstance().prefs.getBooleanPreference("adaptive_library_filename", true);

		// android.icu.text.Collator exists only from API 24 (N), so older devices always use the
		// lowercase char comparison.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String lang = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("regional_sorting", "system");

			if (lang.equals("off")) {
				collator = null;
			} else if (lang.equals("system")) {
				collator = Collator.getInstance(java.util.Locale.getDefault());
			} else {
				// Any value other than "off" or "system" is passed to the Locale constructor as a
				// language code.
				collator = Collator.getInstance(new java.util.Locale(lang));
			}
		} else {
			collator = null;
		}
	}

	// --- Helpers ---
	public static String extractChunk(String s, int end, int start) {
		// Returns the maximal run starting at start that is all digits or all non-digits, stopping
		// at end. Note the (end, start) parameter order. extractChunk("ab12c", 5, 0) gives "ab",
		// and start 2 gives "12". start must be below end.
		StringBuilder sb = new StringBuilder();
		int j = start;
		char first = s.charAt(j++);
		sb.append(first);
		if (isAsciiDigit(first)) {
			while (j < end) {
				char c = s.charAt(j);
				if (isAsciiDigit(c)) {
					sb.append(c);
					j++;
				} else break;
			}
		} else {
			while (j < end) {
				char c = s.charAt(j);
				if (!isAsciiDigit(c)) {
					sb.append(c);
					j++;
				} else break;
			}
		}
		return sb.toString();
	}

	/**
	 * Only ASCII '0'..'9' count, so other Unicode digits such as full-width ones are compared as
	 * text.
	 */
	public static boolean isAsciiDigit(char c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isDigitChar(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * A number starts at a digit or at a dot directly followed by a digit, so ".5" is numeric but
	 * "." and "a." are not. i must be less than s.length().
	 */
	public static boolean startsNumberAt(int i, String s) {
		char c = s.charAt(i);
		if (isAsciiDigit(c)) return true;
		if (c == '.' && (i + 1) < s.length() && isAsciiDigit(s.charAt(i + 1))) return true;
		return false;
	}

	public static boolean startsNumberAtAlt(int i, String s) {
		char c = s.charAt(i);
		if (isDigitChar(c)) return true;
		if (c == '.' && (i + 1) < s.length() && isDigitChar(s.charAt(i + 1))) return true;
		return false;
	}

	/**
	 * Returns the exclusive end of the number starting at i; i must be a valid index. "12.5x" from
	 * 0 gives 4, "12.x" gives 2 because a dot without a following digit is not consumed, and ".75"
	 * gives 3. "1.2.3" ends after "1.2", and ".3" then starts the next number.
	 */
	public static int numberEndAt(int i, String s) {
		int n = s.length();
		// If starts with dot, skip it and count following digits
		if (s.charAt(i) == '.') {
			i++;
			while (i < n && isAsciiDigit(s.charAt(i))) {
				i++;
			}
			return i;
		}

		// Count leading digits
		while (i < n && isAsciiDigit(s.charAt(i))) {
			// zeros are not skipped here; the caller determines the zero run
			i++;
		}

		// Check for fractional part: must have a dot and at least one following digit
		if (i < n && s.charAt(i) == '.') {
			if ((i + 1) < n && isAsciiDigit(s.charAt(i + 1))) {
				i++; // skip dot
				while (i < n && isAsciiDigit(s.charAt(i))) i++;
			}
		}
		return i;
	}

	public static int numberEndAtAlt(int i, String s) {
		int n = s.length();
		// If starts with dot, skip it and count following digits
		if (s.charAt(i) == '.') {
			i++;
			while (i < n && isDigitChar(s.charAt(i))) {
				i++;
			}
			return i;
		}

		// Count leading digits
		while (i < n && isDigitChar(s.charAt(i))) {
			// zeros are not skipped here; the caller determines the zero run
			i++;
		}

		// Check for fractional part: must have a dot and at least one following digit
		if (i < n && s.charAt(i) == '.') {
			if ((i + 1) < n && isDigitChar(s.charAt(i + 1))) {
				i++; // skip dot
				while (i < n && isDigitChar(s.charAt(i))) i++;
			}
		}
		return i;
	}

	public static void sortList(ArrayList list) {
		try {
			Collections.sort(list, new NaturalOrderComparator(TYPE_NATURAL));
		} catch (Exception ignore) {
		}
	}

	/**
	 * TYPE_NATURAL and the default branch run the same algorithm; the default uses the Alt
	 * helpers. Neither accepts null strings.
	 */
	public final int compareNatural(String a, String b) { // natural-order comparison of two strings
		switch (mode) {
			case TYPE_NATURAL:
				boolean startsWithDotA = (a.length() > 0 && a.charAt(0) == '.');
				boolean startsWithDotB = (b.length() > 0 && b.charAt(0) == '.');
				// strings beginning with a dot are always less than others
				if (startsWithDotA != startsWithDotB) {
					return (startsWithDotA) ? -1 : 1;
				}

				int alen = a.length();
				int blen = b.length();
				int ai = 0, bi = 0;

				while (ai < alen || bi < blen) {
					// When one string runs out first it is a prefix of the other (after numeric
					// equivalence), so the shorter sorts first.
					if (ai >= alen) return -1;
					if (bi >= blen) return 1;

					boolean aIsNum = startsNumberAt(ai, a);
					boolean bIsNum = startsNumberAt(bi, b);

					if (aIsNum && bIsNum) {
						// compare numeric runs grouped by decimal point
						int aStart = ai;
						int bStart = bi;
						int aEnd = numberEndAt(ai, a);
						int bEnd = numberEndAt(bi, b);

						// find first '.' index in each segment (or -1 if none)
						int aDot = -1;
						for (int k = aStart; k < aEnd; k++) {
							if (a.charAt(k) == '.') {
								aDot = k;
								break;
							}
						}
						int bDot = -1;
						for (int k = bStart; k < bEnd; k++) {
							if (b.charAt(k) == '.') {
								bDot = k;
								break;
							}
						}

						// integer part runs: if no dot, integer part ends at end of segment
						int aIntEnd = (aDot == -1) ? aEnd : aDot;
						int bIntEnd = (bDot == -1) ? bEnd : bDot;

						// determine zero-run starts within integer parts
						int aStartIdx = aStart;
						while (aStartIdx < aIntEnd && a.charAt(aStartIdx) == '0') aStartIdx++;
						int bStartIdx = bStart;
						while (bStartIdx < bIntEnd && b.charAt(bStartIdx) == '0') bStartIdx++;

						// Digit runs are compared by significant length and then digit by digit,
						// never parsed, so runs of any length cannot overflow. "2" vs "10":
						// lengths 1 and 2, so "2" sorts first.
						int aSigLen = aIntEnd - aStartIdx;
						int bSigLen = bIntEnd - bStartIdx;

						int diff = 0;
						if (aSigLen != bSigLen) {
							diff = (aSigLen < bSigLen) ? -1 : 1;
						} else {
							// same significant length: compare digit by digit
							for (int k = 0; k < aSigLen; k++) {
								char ca = a.charAt(aStartIdx + k);
								char cb = b.charAt(bStartIdx + k);
								if (ca != cb) {
									diff = (ca < cb) ? -1 : 1;
									break;
								}
							}
						}

						if (diff != 0) {
							return diff;
						}

						// integer parts equal; compare fractional parts char-by-char
						int aFrac = (aDot == -1) ? -1 : (aDot + 1); // index after dot or -1
						int bFrac = (bDot == -1) ? -1 : (bDot + 1);

						// compare fractional parts char by char until difference or end
						while (true) {
							// if both fractional indices valid and within their segment
							if (aFrac == -1 || aFrac >= aEnd || bFrac == -1 || bFrac >= bEnd) break;
							char ca = a.charAt(aFrac++);
							char cb = b.charAt(bFrac++);
							if (ca != cb) {
								diff = (ca < cb) ? -1 : 1;
								break;
							}
						}

						if (diff != 0) {
							return diff;
						}

						// if one has remaining fractional chars, it is greater
						int aRem = (aFrac == -1) ? 0 : (aEnd - aFrac);
						int bRem = (bFrac == -1) ? 0 : (bEnd - bFrac);
						if (aRem != bRem) {
							return (aRem < bRem) ? -1 : 1;
						}
						// equal values: the longer run (more leading zeros) sorts first
						diff = -((aEnd - aStart) - (bEnd - bStart));
						if (diff != 0) {
							return diff;
						}
						// otherwise equal -> continue with next token
						ai = aEnd;
						bi = bEnd;
					} else {
						// non-numeric segment: skip equal chars until end or numeric start
						int aStart = ai;
						while (ai < alen && bi < blen) {
							boolean aNextNum = startsNumberAt(ai, a);
							boolean bNextNum = startsNumberAt(bi, b);
							if (aNextNum && bNextNum) break;
							if (aNextNum || bNextNum) {
								// one starts numeric while the other doesn't -> stop
								break;
							}
							char ca = a.charAt(ai);
							char cb = b.charAt(bi);
							if (ca != cb) break;
							ai++;
							bi++;
						}
						// Nothing was consumed, so the current chars differ or only one side is
						// numeric; exactly one code point per side is compared before the outer
						// loop resumes.
						if (ai == aStart) {
							// no characters consumed -> compare the current code point of each string
							char ca = a.charAt(ai);
							char cb = b.charAt(bi);
							// handle surrogate code points
							int aCharLen = Character.isHighSurrogate(ca) && (ai + 1) < alen ? 2 : 1;
							int bCharLen = Character.isHighSurrogate(cb) && (bi + 1) < blen ? 2 : 1;
							int cmp;
							// The collator is non-null only on API 24+, and the version check
							// keeps the android.icu class out of older code paths.
							if (collator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								cmp = collator.compare(a.substring(ai, ai + aCharLen), b.substring(bi, bi + bCharLen));
							} else {
								// case-insensitive char comparison, then the shorter code point first
								cmp = aCharLen - bCharLen;
								int len = Math.min(aCharLen, bCharLen);
								for (int k = 0; k < len; k++) {
									char la = Character.toLowerCase(a.charAt(ai + k));
									char lb = Character.toLowerCase(b.charAt(bi + k));
									if (la != lb) {
										cmp = la - lb;
										break;
									}
								}
							}
							if (cmp != 0) return cmp;
							// advance past the compared code points
							ai += aCharLen;
							bi += bCharLen;
						}
					}
				}

				return 0;
			// Same steps as the TYPE_NATURAL branch, using startsNumberAtAlt and numberEndAtAlt.
			default:
				boolean startsWithDotA2 = (a.length() > 0 && a.charAt(0) == '.');
				boolean startsWithDotB2 = (b.length() > 0 && b.charAt(0) == '.');
				// strings beginning with a dot are always less than others
				if (startsWithDotA2 != startsWithDotB2) {
					return (startsWithDotA2) ? -1 : 1;
				}

				int alen2 = a.length();
				int blen2 = b.length();
				int ai2 = 0, bi2 = 0;

				while (ai2 < alen2 || bi2 < blen2) {
					if (ai2 >= alen2) return -1;
					if (bi2 >= blen2) return 1;

					boolean aIsNum2 = startsNumberAtAlt(ai2, a);
					boolean bIsNum2 = startsNumberAtAlt(bi2, b);

					if (aIsNum2 && bIsNum2) {
						// compare numeric runs grouped by decimal point
						int aStart2 = ai2;
						int bStart2 = bi2;
						int aEnd2 = numberEndAtAlt(ai2, a);
						int bEnd2 = numberEndAtAlt(bi2, b);

						// find first '.' index in each segment (or -1 if none)
						int aDot2 = -1;
						for (int k = aStart2; k < aEnd2; k++) {
							if (a.charAt(k) == '.') {
								aDot2 = k;
								break;
							}
						}
						int bDot2 = -1;
						for (int k = bStart2; k < bEnd2; k++) {
							if (b.charAt(k) == '.') {
								bDot2 = k;
								break;
							}
						}

						// integer part runs: if no dot, integer part ends at end of segment
						int aIntEnd2 = (aDot2 == -1) ? aEnd2 : aDot2;
						int bIntEnd2 = (bDot2 == -1) ? bEnd2 : bDot2;

						// determine zero-run starts within integer parts
						int aStartIdx2 = aStart2;
						while (aStartIdx2 < aIntEnd2 && a.charAt(aStartIdx2) == '0') aStartIdx2++;
						int bStartIdx2 = bStart2;
						while (bStartIdx2 < bIntEnd2 && b.charAt(bStartIdx2) == '0') bStartIdx2++;

						int aSigLen2 = aIntEnd2 - aStartIdx2;
						int bSigLen2 = bIntEnd2 - bStartIdx2;

						int diff2 = 0;
						if (aSigLen2 != bSigLen2) {
							diff2 = (aSigLen2 < bSigLen2) ? -1 : 1;
						} else {
							// same significant length: compare digit by digit
							for (int k = 0; k < aSigLen2; k++) {
								char ca = a.charAt(aStartIdx2 + k);
								char cb = b.charAt(bStartIdx2 + k);
								if (ca != cb) {
									diff2 = (ca < cb) ? -1 : 1;
									break;
								}
							}
						}

						if (diff2 != 0) {
							return diff2;
						}

						// integer parts equal; compare fractional parts char-by-char
						int aFrac2 = (aDot2 == -1) ? -1 : (aDot2 + 1); // index after dot or -1
						int bFrac2 = (bDot2 == -1) ? -1 : (bDot2 + 1);

						// compare fractional parts char by char until difference or end
						while (true) {
							// if both fractional indices valid and within their segment
							if (aFrac2 == -1 || aFrac2 >= aEnd2 || bFrac2 == -1 || bFrac2 >= bEnd2) break;
							char ca = a.charAt(aFrac2++);
							char cb = b.charAt(bFrac2++);
							if (ca != cb) {
								diff2 = (ca < cb) ? -1 : 1;
								break;
							}
						}

						if (diff2 != 0) {
							return diff2;
						}

						// if one has remaining fractional chars, it is greater
						int aRem2 = (aFrac2 == -1) ? 0 : (aEnd2 - aFrac2);
						int bRem2 = (bFrac2 == -1) ? 0 : (bEnd2 - bFrac2);
						if (aRem2 != bRem2) {
							return (aRem2 < bRem2) ? -1 : 1;
						}
						// equal values: the longer run (more leading zeros) sorts first
						diff2 = -((aEnd2 - aStart2) - (bEnd2 - bStart2));
						if (diff2 != 0) {
							return diff2;
						}
						// otherwise equal -> continue with next token
						ai2 = aEnd2;
						bi2 = bEnd2;
					} else {
						// non-numeric segment: skip equal chars until end or numeric start
						int aStart2 = ai2;
						while (ai2 < alen2 && bi2 < blen2) {
							boolean aNextNum2 = startsNumberAtAlt(ai2, a);
							boolean bNextNum2 = startsNumberAtAlt(bi2, b);
							if (aNextNum2 && bNextNum2) break;
							if (aNextNum2 || bNextNum2) {
								// one starts numeric while the other doesn't -> stop
								break;
							}
							char ca = a.charAt(ai2);
							char cb = b.charAt(bi2);
							if (ca != cb) break;
							ai2++;
							bi2++;
						}
						if (ai2 == aStart2) {
							// no characters consumed -> compare the current code point of each string
							char ca = a.charAt(ai2);
							char cb = b.charAt(bi2);
							// handle surrogate code points
							int aCharLen2 = Character.isHighSurrogate(ca) && (ai2 + 1) < alen2 ? 2 : 1;
							int bCharLen2 = Character.isHighSurrogate(cb) && (bi2 + 1) < blen2 ? 2 : 1;
							int cmp2;
							if (collator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								cmp2 = collator.compare(a.substring(ai2, ai2 + aCharLen2), b.substring(bi2, bi2 + bCharLen2));
							} else {
								// case-insensitive char comparison, then the shorter code point first
								cmp2 = aCharLen2 - bCharLen2;
								int len = Math.min(aCharLen2, bCharLen2);
								for (int k = 0; k < len; k++) {
									char la = Character.toLowerCase(a.charAt(ai2 + k));
									char lb = Character.toLowerCase(b.charAt(bi2 + k));
									if (la != lb) {
										cmp2 = la - lb;
										break;
									}
								}
							}
							if (cmp2 != 0) return cmp2;
							// advance past the compared code points
							ai2 += aCharLen2;
							bi2 += bCharLen2;
						}
					}
				}

				return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		int numresult;
		switch (mode) {
			case TYPE_NATURAL:

				// Nulls sort after all non-null values.
				if ((o1 == null) && (o2 == null))
					return 0;
				else if ((o1 == null))
					return 1;
				else if ((o2 == null))
					return -1;

				// o2 is cast to the same type as o1, so both arguments must share a type.
				if (o1 instanceof String) {
					String s1 = (String) o1;
					String s2 = (String) o2;
					// Strings are lowercased before comparing, so with a collator case also has no
					// effect.
					return compareNatural(s1.toLowerCase(), s2.toLowerCase());
				} else if (o1 instanceof ComicBookData) {
					ComicBookData book1 = (ComicBookData) o1;
					ComicBookData book2 = (ComicBookData) o2;
					// With the filename option off, only FILENAME is compared. Otherwise the order
					// is series, then volume, then CHAPTER, and a missing volume or chapter counts
					// as "0".
					if (!useFilename) {
						return compareNatural(book1.FILENAME, book2.FILENAME);
					} else if (useMetadataSort) {
						// Metadata series and number take precedence, and COMPILED_NAME and VOLUME
						// are used only when metadata or the field is null.
						String series1 = (((ComicBookData) o1).metadata != null && ((ComicBookData) o1).metadata.getSeries() != null) ? ((ComicBookData) o1).metadata.getSeries() : book1.COMPILED_NAME;
						String series2 = (((ComicBookData) o2).metadata != null && ((ComicBookData) o2).metadata.getSeries() != null) ? ((ComicBookData) o2).metadata.getSeries() : book2.COMPILED_NAME;
						numresult = compareNatural(series1, series2);
						if (numresult == 0) {
							String ve1 = (((ComicBookData) o1).metadata != null && ((ComicBookData) o1).metadata.getNumber() != null) ? ((ComicBookData) o1).metadata.getNumber() : book1.VOLUME;
							String ve2 = (((ComicBookData) o2).metadata != null && ((ComicBookData) o2).metadata.getNumber() != null) ? ((ComicBookData) o2).metadata.getNumber() : book2.VOLUME;
							if (ve1 == null) {
								ve1 = "0";
							}

							if (ve2 == null) {
								ve2 = "0";
							}

							numresult = compareNatural(ve1, ve2);

							if (numresult == 0) {

								String number1 = book1.CHAPTER;

								if (number1 == null) {
									number1 = "0";
								}

								String number2 = book2.CHAPTER;

								if (number2 == null) {
									number2 = "0";
								}

								numresult = compareNatural(number1, number2);

							}
						}
					} else {
						numresult = compareNatural(book1.COMPILED_NAME, book2.COMPILED_NAME);

						if (numresult == 0) {

							String volume1 = book1.VOLUME;

							if (volume1 == null) {
								volume1 = "0";
							}

							String volume2 = book2.VOLUME;

							if (volume2 == null) {
								volume2 = "0";
							}

							numresult = compareNatural(volume1, volume2);

							if (numresult == 0) {

								String number1 = book1.CHAPTER;

								if (number1 == null) {
									number1 = "0";
								}

								String number2 = book2.CHAPTER;

								if (number2 == null) {
									number2 = "0";
								}

								numresult = compareNatural(number1, number2);

							}
						}
					}
					return numresult;
				} else if (o1 instanceof Chapter) {
					//Downloaded First
					if (((Chapter) o1).downloaded && !((Chapter) o2).downloaded) {
						return -1;
					} else if (!((Chapter) o1).downloaded && ((Chapter) o2).downloaded) {
						return 1;
					}

					//Entries without a number first
					if (((Chapter) o1).number != 0 && ((Chapter) o2).number == 0) {
						return 1;
					} else if (((Chapter) o1).number == 0 && ((Chapter) o2).number != 0) {
						return -1;
					} else if (((Chapter) o1).number != 0 && ((Chapter) o2).number != 0) { //same group
						return compareNatural(((Chapter) o1).title, ((Chapter) o2).title);
					}

					return compareNatural(((Chapter) o1).title, ((Chapter) o2).title);
				} else if (o1 instanceof SerieData) {
					//Favorites First
					if (((SerieData) o1).favorite && !((SerieData) o2).favorite) {
						return -1;
					} else if (!((SerieData) o1).favorite && ((SerieData) o2).favorite) {
						return 1;
					}

					//Entries without an id first
					if (((SerieData) o1).id != 0 && ((SerieData) o2).id == 0) {
						return 1;
					} else if (((SerieData) o1).id == 0 && ((SerieData) o2).id != 0) {
						return -1;
					} else if (((SerieData) o1).id != 0 && ((SerieData) o2).id != 0) { //same group
						return compareNatural(((SerieData) o1).name.toLowerCase(), ((SerieData) o2).name.toLowerCase());

					}

					return compareNatural(((SerieData) o1).name, ((SerieData) o2).name);
				} else if (o1 instanceof Integer) {
					// Integers are compared through their decimal strings, which orders
					// non-negative values numerically.
					return compareNatural(String.valueOf(o1), String.valueOf(o2));
				} else if (o1 instanceof Collection2) {
					return compareNatural(o1.toString(), o2.toString());
				} else {
					return compareNatural(o1.toString(), o2.toString());
				}
			default:
				// In library mode every argument must be a ComicBookData or null, and nulls sort
				// last.
				ComicBookData data1 = (ComicBookData) o1;
				ComicBookData data2 = (ComicBookData) o2;
				if (data1 == null && data2 == null) {
					numresult = 0;
				} else if (data1 == null) {
					numresult = 1;
				} else if (data2 == null) {
					numresult = -1;
				} else if (!useFilename) {
					numresult = compareNatural(data1.FILENAME, data2.FILENAME);
				} else if (useMetadataSort) {
					String series1 = (data1.metadata != null && data1.metadata.getSeries() != null) ? data1.metadata.getSeries() : data1.COMPILED_NAME;
					String series2 = (data2.metadata != null && data2.metadata.getSeries() != null) ? data2.metadata.getSeries() : data2.COMPILED_NAME;
					numresult = compareNatural(series1, series2);
					if (numresult == 0) {
						String volume1 = (data1.metadata != null && data1.metadata.getNumber() != null) ? data1.metadata.getNumber() : data1.VOLUME;
						String volume2 = (data2.metadata != null && data2.metadata.getNumber() != null) ? data2.metadata.getNumber() : data2.VOLUME;
						if (volume1 == null) {
							volume1 = "0";
						}

						if (volume2 == null) {
							volume2 = "0";
						}

						numresult = compareNatural(volume1, volume2);

						if (numresult == 0) {

							String number1 = data1.CHAPTER;

							if (number1 == null) {
								number1 = "0";
							}

							String number2 = data2.CHAPTER;

							if (number2 == null) {
								number2 = "0";
							}

							numresult = compareNatural(number1, number2);

						}
					}
				} else {
					numresult = compareNatural(data1.COMPILED_NAME, data2.COMPILED_NAME);

					if (numresult == 0) {

						String volume1 = data1.VOLUME;

						if (volume1 == null) {
							volume1 = "0";
						}

						String volume2 = data2.VOLUME;

						if (volume2 == null) {
							volume2 = "0";
						}

						numresult = compareNatural(volume1, volume2);

						if (numresult == 0) {

							String number1 = data1.CHAPTER;

							if (number1 == null) {
								number1 = "0";
							}

							String number2 = data2.CHAPTER;

							if (number2 == null) {
								number2 = "0";
							}

							numresult = compareNatural(number1, number2);

						}
					}
				}
				return numresult;
		}
	}
}
