/*
 * Splits a file name into tag, year, volume, chapter and title by running successive regex passes
 * over one working string. Each pass records what it finds and removes its match, with volume and
 * chapter matches replaced by %KVOL% and %KCH% markers, so later passes see a smaller name. After
 * the ends are trimmed, the title is the text before the first marker, or the whole remainder when
 * no marker is left.
 */
package app.library3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileNameParser {

   public static final Pattern BRACKET_TAG = Pattern.compile("^\\[.*?\\]");
   public static final Pattern YEAR_PATTERN = Pattern.compile("\\(((19|20)\\d{2}).*\\)");
   public static final Pattern VOLUME_PATTERN;
   public static final Pattern VOLUME_OF_PATTERN;
   public static final Pattern PARENTHESES_PATTERN;
   public static final Pattern BRACKETS_PATTERN;
   public static final Pattern CHAPTER_PATTERN;
   public static final Pattern TRAILING_NUMBER_PATTERN;
   public static final Pattern LEADING_ZEROS_PATTERN;
   public int year;
   public String title;
   public String chapter;
   public String volume;
   public String tag;

   static {
      Pattern.compile("\\(x\\d+\\)");
      VOLUME_PATTERN = Pattern.compile("\\b(?:V|Vol\\.?|Volume\\.?|\u7b2c)\\s*(\\d+)(-\\d+)?(\u5dfb)?([ ]?\u96d1\u8a8c\u96c6\u3081)?", 2);
      VOLUME_OF_PATTERN = Pattern.compile("(?:V|Vol\\.?|Volume\\.?)(\\()?(\\s+)?(\\d+)(\\s+)?(?:of|von|de)(\\s+)?(\\d+)(\\s+)?(\\))?", 2);
      PARENTHESES_PATTERN = Pattern.compile("\\(.*?\\)");
      BRACKETS_PATTERN = Pattern.compile("\\[.*?]");
      CHAPTER_PATTERN = Pattern.compile(" (#|#Tomo|c|cap|ch|chap|chapter|chapitre|pt|issue)(\\.)?(\\s+)?(\\d+(?:[.,]\\d+)?)(\\s+vf)?", 2);
      TRAILING_NUMBER_PATTERN = Pattern.compile("(?!^)(\\s)(\\d+(?:[.,]\\d+)?)$", 2);
      LEADING_ZEROS_PATTERN = Pattern.compile("\\b0+(?!(\\b|\\.|[a-z]))");
   }

   public static FileNameParser parse(String fileName) {
      FileNameParser r = new FileNameParser();
      // The year stays -1 unless a parenthesised group starting with 19 or 20 and two more digits
      // is found.
      r.year = -1;

      // Only the last extension is dropped: a.b.cbz becomes a.b, and a name with no dot is kept
      // whole.
      int dotIndex = fileName.lastIndexOf(".");
      String fname;
      if(dotIndex != -1) {
         fname = fileName.substring(0, dotIndex);
      } else {
         fname = fileName;
      }

      // Underscores become spaces, which lets the space-prefixed chapter pattern match a name like
      // Title_c12.
      fname = fname.replace('_', ' ');
      Matcher tagMatcher = BRACKET_TAG.matcher(fname);
      if(tagMatcher.find()) {
         String tag = tagMatcher.group(0);
         // Only a bracket group at the very start counts as the tag: [Group] Title v01 gives the
         // tag Group.
         r.tag = tag.substring(1, tag.length() - 1).trim();
         fname = tagMatcher.replaceAll("");
      }

      Matcher yearMatcher = YEAR_PATTERN.matcher(fname);
      if(yearMatcher.find()) {
         // Group 1 holds only the four digits, so (2019 Digital) gives 2019; the greedy .* reaches
         // the last closing parenthesis, and that whole span is removed.
         r.year = Integer.parseInt(yearMatcher.group(1));
         fname = yearMatcher.replaceAll("");
      }

      Matcher volumeMatcher = VOLUME_PATTERN.matcher(fname);
      if(volumeMatcher.find()) {
         // Group 2 keeps a range suffix, so Vol.3-4 gives volume 3-4. Flag 2 makes the match
         // case-insensitive.
         r.volume = volumeMatcher.group(1);
         if(volumeMatcher.group(2) != null) {
            r.volume = volumeMatcher.group(1) + volumeMatcher.group(2);
         }

         fname = volumeMatcher.replaceAll("%KVOL%");
      }

      Matcher volumeOfMatcher = VOLUME_OF_PATTERN.matcher(fname);
      if(volumeOfMatcher.find()) {
         // When this form matches, its first number (group 3) replaces any volume found by the
         // earlier pass.
         r.volume = volumeOfMatcher.group(3).trim();
         if(volumeOfMatcher.group(6) != null) {
            Integer.parseInt(volumeOfMatcher.group(6));
         }

         fname = volumeOfMatcher.replaceAll("%KVOL%");
      }

      fname = PARENTHESES_PATTERN.matcher(fname).replaceAll("");
      fname = BRACKETS_PATTERN.matcher(fname).replaceAll("");
      // The match and its replaceAll both work on a trimmed copy, so fname also becomes trimmed
      // here. A space must come before the marker: Title ch.012 gives chapter 12.
      Matcher chapterMatcher = CHAPTER_PATTERN.matcher(fname.trim());
      if(chapterMatcher.find()) {
         // Leading zeros are removed unless they are all that is left or come before a decimal
         // point: 007 gives 7, 0 stays 0, and 0.5 stays 0.5.
         r.chapter = LEADING_ZEROS_PATTERN.matcher(chapterMatcher.group(4)).replaceAll("");
         fname = chapterMatcher.replaceAll("%KCH%");
      }

      if(r.chapter == null) {
         // This is used only when no chapter marker was found: a number after whitespace that ends
         // the trimmed name, so Title 45 gives chapter 45.
         Matcher trailingMatcher = TRAILING_NUMBER_PATTERN.matcher(fname.trim());
         if(trailingMatcher.find()) {
            r.chapter = LEADING_ZEROS_PATTERN.matcher(trailingMatcher.group(2)).replaceAll("");
            fname = trailingMatcher.replaceAll("%KCH%");
         }
      }

      // Strip spaces and dashes from both ends
      char[] trimChars = new char[]{' ', '-'};
      if(fname != null && fname.length() != 0) {
         char[] chars = fname.toCharArray();
         int end = chars.length - 1;
         int start = 0;

         leading:
         while(start < chars.length) {
            char c = chars[start];

            for(int k = 0; k < trimChars.length; ++k) {
               if(c == trimChars[k]) {
                  ++start;
                  continue leading;
               }
            }
            break;
         }

         trailing:
         while(end >= start) {
            char c = chars[end];

            for(int k = 0; k < trimChars.length; ++k) {
               if(c == trimChars[k]) {
                  --end;
                  continue trailing;
               }
            }
            break;
         }

         // A name made only of spaces and dashes trims to an empty string, because start then
         // passes end.
         fname = fname.substring(start, end + 1);
      }

      // The title ends at the first chapter or volume placeholder; 9999999 stands for "not found"
      int chapterIndex = fname.indexOf("%KCH%");
      int volumeIndex = fname.indexOf("%KVOL%");
      int titleEnd = Math.min(chapterIndex == -1 ? 9999999 : chapterIndex, volumeIndex == -1 ? 9999999 : volumeIndex);
      String title;
      if(titleEnd != 9999999) {
         title = fname.substring(0, titleEnd).trim();
      } else {
         title = fname.trim();
      }

      // One dash left before a marker is dropped: Title - %KCH% gives the title Title.
      r.title = title.endsWith("-") ? title.substring(0, title.length() - 1).trim() : title;
      return r;
   }
}
