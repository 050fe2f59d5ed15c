/*
 * Static helpers for a comic reader. They cover view animations that fade, expand or collapse a
 * view on the main thread, window-inset wiring, color and XML/JSON/DOM attribute helpers,
 * leading-byte checks for archives and images, storage-volume lookup with Uri-to-path mapping,
 * white-margin trimming and two-page spread rendering. getStorageVolumes is the common base for
 * findVolumeForPath, getPrimaryVolume, getTreePathFromUri and resolveFilePath, which match tree
 * ids or Uri paths against the volume paths it returns. renderSpreadPage reads two pages from a
 * BaseArchive, can pass each through trimBitmapMargins, and joins them side by side into one JPEG.
 */
package app.reader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.archive.BaseArchive;
import app.ui2.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import app.util.PathUtils;

public abstract class ReaderUtils {

    /**
     * Leading-byte patterns are kept as ints from 0 to 255 so each element compares directly with
     * the value InputStream.read returns in matchesBytesAt and fileMatchesSignature.
     */
    public static final int[] PDF_SIGNATURE = new int[] { 0x25, 0x50, 0x44, 0x46, 0x2D };
    public static final int[] RAR4_SIGNATURE = new int[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 };
    public static final int[] RAR5_SIGNATURE = new int[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x01, 0x00 };
    public static final int[] ZIP_SIGNATURE = new int[] { 0x50, 0x4b };
    public static final int[] TAR_SIGNATURE = new int[] { 0x75, 0x73, 0x74, 0x61, 0x72 };
    public static final int[] SEVEN_ZIP_SIGNATURE = new int[] { 0x37, 0x7A, 0xBC, 0xAF, 0x27, 0x1C };

    /**
     * These names are stored as character bytes and turned into strings with new String inside
     * getDeviceId, where they drive the reflective lookup of the installer name.
     */
    public static final byte[] packageManagerClassName = {'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'c', 'o', 'n', 't', 'e', 'n', 't', '.', 'p', 'm', '.', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'M', 'a', 'n', 'a', 'g', 'e', 'r'};
    public static final byte[] getPackageManagerMethodName = {'g', 'e', 't', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'M', 'a', 'n', 'a', 'g', 'e', 'r'};
    public static final byte[] getInstallerPackageNameMethodName = {'g', 'e', 't', 'I', 'n', 's', 't', 'a', 'l', 'l', 'e', 'r', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'N', 'a', 'm', 'e'};

    /**
     * The callback pair is left to subclasses; none of the static helpers in this class calls
     * either one.
     */
    public abstract void onSuccess(final String i);
    public abstract void onError(final String s);

    /**
     * optString with a null fallback returns null for a missing key, and the extra equals check
     * also maps the text "null" to null, so callers get one null for both cases.
     */
    public static String optStringOrNull(final JSONObject o, final String key) {
        final String s = o.optString(key, null);
        return (s == null || s.equals("null")) ? null : s;
    }

    /**
     * The low 24 bits of the color are kept and the alpha goes into the top byte, e.g. color
     * 0xFF112233 with alpha 128 gives 0x80112233; an alpha outside 0 to 255 throws instead of
     * spilling into other bits.
     */
    public static int withAlpha(final int color, final int alpha) {
        if (alpha < 0 || alpha > 255)
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        return color & 0x00ffffff | alpha << 24;
    }

    /**
     * Writes the attribute in the empty namespace; the long variant below does the same, and the
     * boolean variant writes the text true or false.
     */
    public static void attributeInt(final XmlSerializer s, final String name, final int i) throws IOException {
        s.attribute("", name, String.valueOf(i));
    }

    public static void attributeLong(final XmlSerializer s, final String name, final long i) throws IOException {
        s.attribute("", name, String.valueOf(i));
    }

    /**
     * A null value leaves the attribute out entirely instead of writing an empty or "null"
     * attribute.
     */
    public static void attributeString(final XmlSerializer s, final String name, final String i) throws IOException {
        if (i != null) {
            s.attribute("", name, i);
        }
    }

    public static void attributeBoolean(final XmlSerializer s, final String name, final boolean i) throws IOException {
        s.attribute("", name, i ? "true" : "false");
    }

    /**
     * The pattern is compared as US-ASCII bytes; a negative offset or a pattern running past the
     * end of data gives false before any byte is read.
     */
    public static boolean matchesAt(String pattern, byte[] data, int offset) {
        byte[] patternBytes = pattern.getBytes(StandardCharsets.US_ASCII);

        if (offset < 0 || patternBytes.length + offset > data.length) {
            return false;
        }

        for (int i = 0; i < patternBytes.length; i++) {
            if (data[offset + i] != patternBytes[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a "#AARRGGBB" string, e.g. color 0xFF336699 with transparency 50 gives hex "336699",
     * alpha "7f" and the result "#7f336699".
     */
    public static String colorWithTransparency(int color, int transparency) {
        // Values above 99 become 99, so a request of 100 yields alpha fc rather than ff.
        int transparencyInternal = Math.min(99, transparency);
        String hexColor = "000000";
        String alpha;
        String tranparentColor;
        try {
            // substring(2) drops the first two hex characters, which are the alpha byte of an
            // opaque color; for color 0 the hex string is "0", substring throws, and the default
            // "000000" stays.
            hexColor = Integer.toHexString(color).toLowerCase().substring(2);
        } catch (Exception ignored) {
        }
        if (!hexColor.isEmpty() && transparencyInternal < 100) {
            // When the stripped hex is not six characters long, e.g. color 0x00336699 gives
            // "336699" and then "6699", the alpha is prepended without a leading "#".
            if (hexColor.trim().length() == 6) {
                alpha = toAlphaHex(transparencyInternal);
                tranparentColor = "#" + alpha + hexColor;
            } else {
                Log.d("ColorTransparentUtils", "Color is already with transparency");
                alpha = toAlphaHex(transparencyInternal);
                tranparentColor = alpha + hexColor;
            }
        } else {
            tranparentColor = "#" + Integer.toHexString(android.R.color.black).toUpperCase().substring(2);
        }
        return tranparentColor;
    }

    /**
     * Animates alpha from 1 to 0 over 200 ms, and VisibilityAnimListener with code 0 handles the
     * end of the animation; views that are null or already GONE are left alone.
     */
    public static void fadeOut(View view) {

        // Views and animators must be driven from the main thread, so calls from other threads
        // post a StatusRunnable to the main looper instead of animating directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.GONE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                animator.setDuration(200);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.addListener(new VisibilityAnimListener(view, 0));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new StatusRunnable(view, 1));
        }
    }

    /**
     * Differs from fadeOut by also skipping INVISIBLE views and by the listener and runnable codes
     * it passes.
     */
    public static void fadeOutHide(View view) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                animator.setDuration(200);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.addListener(new VisibilityAnimListener(view, 1));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new StatusRunnable(view, 0));
        }
    }

    /**
     * Runs only for views that are not yet VISIBLE; alpha is forced to 0 first so the fade always
     * starts from transparent, even if the view kept an alpha from an earlier animation.
     */
    public static void fadeIn(View view, float toAlpha) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0.0f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, toAlpha);
                animator.setDuration(200);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.addListener(new VisibilityAnimListener(view, 2));
                set.start();
            }
        } else {
            // Off the main thread the same call is re-posted unchanged, so the visibility check
            // runs again on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> fadeIn(view, toAlpha));
        }
    }

    /**
     * Fills the given applier objects with the view's original margins and padding, then installs
     * an InsetsMarginApplier as the view's insets listener; nothing happens without a view or
     * without at least one applier.
     */
    public static void applyInsets(View referencedView, InsetsPaddingApplier marginApplier, InterpolatorFactory paddingApplier, boolean consumeInsets) {
        if (referencedView == null || marginApplier == null && paddingApplier == null)
            return;

        if (marginApplier != null) {
            marginApplier.view = referencedView;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) referencedView.getLayoutParams();
            // The first call records the original margins in a view tag, and later calls read them
            // back, so insets are applied from the original values each time instead of piling
            // onto margins that already include earlier insets.
            int[] initialMargins = (int[]) referencedView.getTag(R.id.margin_insets_applied);

            if (initialMargins != null) {
                marginApplier.height = initialMargins[0];
                marginApplier.paddingLeft = initialMargins[1];
                marginApplier.paddingTop = initialMargins[2];
                marginApplier.paddingRight = initialMargins[3];
            } else {
                // Left, top, right and bottom margins go into the height, paddingLeft, paddingTop
                // and paddingRight fields in that order, and the tagged array is read back in the
                // same order above.
                marginApplier.height = marginLayoutParams.leftMargin;
                marginApplier.paddingLeft = marginLayoutParams.topMargin;
                marginApplier.paddingTop = marginLayoutParams.rightMargin;
                marginApplier.paddingRight = marginLayoutParams.bottomMargin;
                referencedView.setTag(R.id.margin_insets_applied, new int[]{marginApplier.height, marginApplier.paddingLeft, marginApplier.paddingTop, marginApplier.paddingRight});
            }
        }

        if (paddingApplier != null) {
            paddingApplier.view = referencedView;
            int[] initialPadding = (int[]) referencedView.getTag(R.id.padding_insets_applied);

            if (initialPadding != null) {
                paddingApplier.paddingLeft = initialPadding[0];
                paddingApplier.paddingTop = initialPadding[1];
                paddingApplier.paddingRight = initialPadding[2];
                paddingApplier.paddingBottom = initialPadding[3];
                paddingApplier.layoutWidth = initialPadding[4];
                paddingApplier.layoutHeight = initialPadding[5];
            } else {
                paddingApplier.paddingLeft = referencedView.getPaddingLeft();
                paddingApplier.paddingTop = referencedView.getPaddingTop();
                paddingApplier.paddingRight = referencedView.getPaddingRight();
                paddingApplier.paddingBottom = referencedView.getPaddingBottom();
                paddingApplier.layoutWidth = referencedView.getLayoutParams().width;
                paddingApplier.layoutHeight = referencedView.getLayoutParams().height;
                // adjustHeight becomes false for WRAP_CONTENT or MATCH_PARENT, and for a height of
                // 0 inside a ConstraintLayout with both a top and a bottom constraint; e.g. a
                // fixed 56px height keeps it true.
                boolean anchorHeight = true;
                if (referencedView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && referencedView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    if (referencedView.getParent() instanceof ConstraintLayout) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) referencedView.getLayoutParams();
                        // -1 means that constraint is unset, so an anchor exists when either of
                        // the two top constraints is set.
                        boolean haveTopAnchor = !(layoutParams.topToTop == -1 && layoutParams.topToBottom == -1);
                        boolean haveBottomAnchor = !(layoutParams.bottomToBottom == -1 && layoutParams.bottomToTop == -1);
                        if (referencedView.getLayoutParams().height == 0 && haveTopAnchor && haveBottomAnchor) {
                            anchorHeight = false;
                        }
                    }
                } else {
                    anchorHeight = false;
                }

                paddingApplier.adjustHeight = anchorHeight;

                boolean anchorWidth = true;
                if (referencedView.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT && referencedView.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    if (referencedView.getParent() instanceof ConstraintLayout) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) referencedView.getLayoutParams();
                        boolean haveStartAnchor = !(layoutParams.leftToLeft == -1 && layoutParams.leftToRight == -1);
                        boolean haveEndAnchor = !(layoutParams.rightToRight == -1 && layoutParams.rightToLeft == -1);
                        if (referencedView.getLayoutParams().width == 0 && haveStartAnchor && haveEndAnchor) {
                            anchorWidth = false;
                        }
                    }
                } else {
                    anchorWidth = false;
                }

                paddingApplier.adjustWidth = anchorWidth;

                // The six recorded values (four paddings plus layout width and height) are what
                // the branch above restores on later calls; the adjust flags are computed only on
                // this first call.
                referencedView.setTag(R.id.padding_insets_applied, new int[]{paddingApplier.paddingLeft, paddingApplier.paddingTop, paddingApplier.paddingRight, paddingApplier.paddingBottom, paddingApplier.layoutWidth, paddingApplier.layoutHeight});
            }
        }

        // Either applier may be null here; the listener receives both along with the consumeInsets
        // choice.
        InsetsMarginApplier insetsMarginApplier = new InsetsMarginApplier(marginApplier, paddingApplier, consumeInsets);

        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(referencedView, insetsMarginApplier);
    }

    /**
     * Limits value to the range from min to max; if min is greater than max the result is always
     * max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Animates the height from its measured value down to 0 through HeightAnimatorUpdater with
     * code 1, with the end handled by VisibilityAnimListener code 6.
     */
    public static void expandHeight(View view) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.GONE) {
                int measuredHeight = view.getMeasuredHeight();

                ValueAnimator animator = ValueAnimator.ofInt(measuredHeight, 0);
                animator.addUpdateListener(new HeightAnimatorUpdater(view, 1));

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                // Duration is the height in dp taken as milliseconds, e.g. 300px at density 2.0
                // gives 150 ms, so taller views move at the same speed rather than in the same
                // time.
                set.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
                set.addListener(new VisibilityAnimListener(view, 6));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new StatusRunnable(view, 2));
        }
    }

    /**
     * Same height animation down to 0 as expandHeight but with a caller-chosen duration; off the
     * main thread the duration travels in a PositionRunnable.
     */
    public static void collapseHeight(View view, int duration) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.GONE) {
                int measuredHeight = view.getMeasuredHeight();

                ValueAnimator animator = ValueAnimator.ofInt(measuredHeight, 0);
                animator.addUpdateListener(new HeightAnimatorUpdater(view, 3));

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                set.addListener(new VisibilityAnimListener(view, 5));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new PositionRunnable(view, duration, 1));
        }
    }

    /**
     * Masks out red, green and blue with 0xFF0000, 0xFF00 and 0xFF and passes only when every
     * channel is at or below its threshold; alpha is ignored.
     */
    public static boolean isWithinThreshold(int[] threshold, int pixel) {
        return ((pixel & 16711680) >>> 16 <= threshold[0]) && ((pixel & 65280) >>> 8 <= threshold[1]) && ((pixel & 255) <= threshold[2]);

    }

    /**
     * 255 * transparency / 100 is integer division before Math.round, so 50 gives 127 ("7f") and 2
     * gives 5, which is left-padded to "05".
     */
    public static String toAlphaHex(int transparency) {
        String hexValue = Integer.toHexString(Math.round(255 * transparency / 100));
        return ((hexValue.length() < 2) ? "0" : "") + hexValue;
    }

    /**
     * On O_MR1 and later the native wrapper does the work; otherwise the bitmap is scanned in Java
     * for the first and last columns and rows that hold page content.
     */
    public static Bitmap trimBitmapMargins(Bitmap source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return BitmapJniWrapper.removeWhiteBorders(source);
        } else {
            try {
                int imageHeight = source.getHeight();
                int imageWidth = source.getWidth();
                // A pixel counts as content when all three channels are at most 251, so only
                // near-white pixels count as margin.
                int[] threshold = {251, 251, 251};
                int leftCrop = 0;
                int rightCrop = 0;
                int topCrop = 0;
                int bottomCrop = 0;
                // A line counts as content once an eleventh qualifying pixel is reached in it, so
                // specks of up to ten pixels do not stop the scan.
                int ignorePixels = 10;
                int[] pixelArray = new int[imageHeight];
                int[] pixelRow = new int[imageWidth];
                int marginWidth;
                int marginHeight;
                // Scans columns left to right, reading one column per getPixels call into
                // pixelArray.
                for (int x = 0; x < imageWidth; ++x) {
                    source.getPixels(pixelArray, 0, 1, x, 0, 1, imageHeight);
                    marginWidth = 0;

                    for (int y = 0; y < imageHeight; ++y) {
                        if (isWithinThreshold(threshold, pixelArray[y])) {
                            if (marginWidth >= ignorePixels) {
                                leftCrop = x;
                                // Setting x past the end together with the break leaves both loops
                                // at once.
                                x = imageWidth;
                                break;
                            }

                            ++marginWidth;
                        }
                    }
                }

                // Scans columns from the right edge inward; xReverse is the actual column index.
                for (int x = 0; x < imageWidth; ++x) {
                    int xReverse = imageWidth - x - 1;
                    source.getPixels(pixelArray, 0, 1, xReverse, 0, 1, imageHeight);
                    int sameCount = 0;
                    for (int y = 0; y < imageHeight; ++y) {
                        if (isWithinThreshold(threshold, pixelArray[y])) {
                            if (sameCount >= ignorePixels) {
                                rightCrop = xReverse;
                                x = imageWidth;
                                break;
                            }

                            ++sameCount;
                        }
                    }
                }

                // Scans rows top to bottom, reading one full row into pixelRow per call.
                for (int y = 0; y < imageHeight; ++y) {
                    source.getPixels(pixelRow, 0, imageWidth, 0, y, imageWidth, 1);
                    marginHeight = 0;
                    for (int x = 0; x < imageWidth; ++x) {
                        if (isWithinThreshold(threshold, pixelRow[x])) {
                            if (marginHeight >= ignorePixels) {
                                topCrop = y;
                                y = imageHeight;
                                break;
                            }
                            ++marginHeight;
                        }
                    }
                }

                // Here x only counts rows from the bottom; y is the real row index, and setting x
                // past the end stops the outer loop.
                for (int x = 0; x < imageHeight; ++x) {
                    int y = imageHeight - x - 1;
                    source.getPixels(pixelRow, 0, imageWidth, 0, y, imageWidth, 1);

                    marginHeight = 0;
                    for (int i = 0; i < imageWidth; ++i) {
                        if (isWithinThreshold(threshold, pixelRow[i])) {
                            if (marginHeight >= ignorePixels) {
                                bottomCrop = y;
                                x = imageHeight;
                                break;
                            }
                            ++marginHeight;
                        }
                    }
                }

                // Sizes are the plain differences, e.g. leftCrop 20 and rightCrop 579 give width
                // 559, so the crop covers columns 20 to 578.
                marginWidth = rightCrop - leftCrop;
                marginHeight = bottomCrop - topCrop;
                // If no content column or row was found the crops stay 0 and a size is 0, so the
                // source comes back unchanged; the same happens when the crop would span the whole
                // image, e.g. crops 0, 599, 0, 799 on a 600x800 page.
                if (marginWidth == 0 || marginHeight == 0 || marginWidth + 1 == imageWidth && marginHeight + 1 == imageHeight) {
                    return source;
                }
                Bitmap cropped = Bitmap.createBitmap(source, leftCrop, topCrop, marginWidth, marginHeight);
                // The source is recycled after copying, so callers must use only the returned
                // bitmap.
                source.recycle();
                return cropped;

            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Exception e) {
                // Non-error exceptions are rethrown as a new Exception carrying only the message,
                // thrown unchecked through sneakyThrow.
                throw sneakyThrow(new Exception(e.getMessage()));
            }
        }

    }

    /**
     * Returns a code from the leading bytes, testing signatures in this order with the first match
     * winning; fewer than 3 bytes or no match gives 1.
     */
    public static int detectImageType(byte[] data) {
        int len = data.length;

        if (len < 3) {
            return 1;
        }

        int b0 = data[0] & 0xFF;
        int b1 = data[1] & 0xFF;
        int b2 = data[2] & 0xFF;

        if (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF) {
            return 2;
        }

        // b0 is masked, and the next three bytes are below 0x80, so comparing them as signed bytes
        // gives the same result.
        if (len >= 8 &&
                b0 == 0x89 &&
                data[1] == 0x50 &&
                data[2] == 0x4E &&
                data[3] == 0x47 &&
                (data[4] & 0xFF) == 0x0D &&
                (data[5] & 0xFF) == 0x0A &&
                (data[6] & 0xFF) == 0x1A &&
                (data[7] & 0xFF) == 0x0A) {
            return 3;
        }

        if (len >= 6) {
            String gifHeader = new String(data, 0, 6, StandardCharsets.US_ASCII);
            if ("GIF87a".equals(gifHeader) || "GIF89a".equals(gifHeader)) {
                return 4;
            }
        }

        if (len >= 12) {
            if (matchesAt("RIFF", data, 0) && matchesAt("WEBP", data, 8)) {
                return 5;
            }
        }

        // Both this check and the last two-byte check return 6, so two different headers map to
        // the same code.
        if (len >= 7 && matchesAt("JXL", data, 4)) {
            return 6;
        }
        if (len >= 12 && matchesAt("ftypavif", data, 4)) {
            return 7;
        }

        // Runs only after all longer checks fail; len is at least 3 here, so data[1] exists.
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0x0A) {
            return 6;
        }

        return 1;
    }


    /**
     * Grows a hidden view from 1px to its natural height, with HeightAnimatorUpdater code 2 and
     * VisibilityAnimListener code 3.
     */
    public static void expandView(View view) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                // Measures at the parent's exact width with unbounded height to get the natural
                // height; the view must already sit in a parent View, since the parent is cast and
                // its width read.
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                int targetHeight = view.getMeasuredHeight();
                int anchorHeight = 1;

                // Height is set to 1 before the view becomes VISIBLE so it does not appear at full
                // size for a frame before the animation starts.
                view.getLayoutParams().height = 1;
                view.setVisibility(View.VISIBLE);

                ValueAnimator animator = ValueAnimator.ofInt(anchorHeight, targetHeight);
                animator.addUpdateListener(new HeightAnimatorUpdater(view, 2));

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                // Same dp-per-millisecond rule as expandHeight, e.g. 400px at density 2.0 runs 200
                // ms.
                set.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
                set.addListener(new VisibilityAnimListener(view, 3));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new StatusRunnable(view, 3));
        }
    }

    /**
     * Same as expandView but with a caller-chosen duration and its own updater and listener codes;
     * off the main thread the duration travels in a PositionRunnable.
     */
    public static void expandViewWithDuration(View view, int duration) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                int targetHeight = view.getMeasuredHeight();
                int anchorHeight = 1;

                view.getLayoutParams().height = 1;
                view.setVisibility(View.VISIBLE);

                ValueAnimator animator = ValueAnimator.ofInt(anchorHeight, targetHeight);
                animator.addUpdateListener(new HeightAnimatorUpdater(view, 0));

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                set.addListener(new VisibilityAnimListener(view, 4));
                set.start();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new PositionRunnable(view, duration, 0));
        }
    }

    /**
     * Returns the first volume, in getStorageVolumes order, whose path is a string prefix of the
     * given path, or null when none matches.
     */
    public static StorageInfo findVolumeForPath(Context context, String path) {
        ArrayList<StorageInfo> volumes = getStorageVolumes(context);
        for (StorageInfo volume : volumes) {
            if (path.startsWith(volume.path)) {
                return volume;
            }
        }
        return null;
    }

    /**
     * Builds twelve digits, one per Build field, followed by the hashed installer name.
     */
    public static String getDeviceId(Context context) {

        StringBuilder m_szDevIDShort = new StringBuilder();

        // Each digit is the field's length mod 10, e.g. a brand string of 6 characters adds "6".
        m_szDevIDShort.append(Build.BOARD.length() % 10);
        m_szDevIDShort.append(Build.BRAND.length() % 10);
        m_szDevIDShort.append(Build.DEVICE.length() % 10);
        m_szDevIDShort.append(Build.DISPLAY.length() % 10);
        m_szDevIDShort.append(Build.HOST.length() % 10);
        m_szDevIDShort.append(Build.ID.length() % 10);
        m_szDevIDShort.append(Build.MANUFACTURER.length() % 10);
        m_szDevIDShort.append(Build.MODEL.length() % 10);
        m_szDevIDShort.append(Build.PRODUCT.length() % 10);
        m_szDevIDShort.append(Build.TAGS.length() % 10);
        m_szDevIDShort.append(Build.TYPE.length() % 10);
        m_szDevIDShort.append(Build.USER.length() % 10);
        String installer = null;

        try {
            // The package manager and getInstallerPackageName are looked up reflectively from the
            // stored byte names and then invoked on this app's package name.
            Class<?> packageManagerClass = Class.forName(new String(packageManagerClassName));

            Method getPackageManagerMethod = context.getClass().getMethod(new String(getPackageManagerMethodName));

            Object packageManager = getPackageManagerMethod.invoke(context);

            Method getInstallerPackageNameMethod = packageManagerClass.getMethod(new String(getInstallerPackageNameMethodName), String.class);

            installer = (String) getInstallerPackageNameMethod.invoke(packageManager, context.getPackageName());
            // With no recorded installer, the word INVALID is hashed instead, so the suffix always
            // comes from Utils.MD5 when reflection succeeds.
            installer = Utils.MD5(installer == null ? new String(new byte[]{'I', 'N', 'V', 'A', 'L', 'I', 'D'}) : installer);

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // If reflection failed, installer is still null and StringBuilder appends the text "null".
        m_szDevIDShort.append(installer);
        return m_szDevIDShort.toString();
    }

    /**
     * Returns the resolved attribute's raw data, or 0 if resolving throws.
     */
    public static int resolveThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        try {
            context.getTheme().resolveAttribute(attr, value, true);
            return value.data;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * A tree id such as "primary:Comics/Series" is split into volume id "primary" and inner path
     * "Comics/Series", and the inner path is joined onto the matching volume's path.
     */
    public static String getTreePathFromUri(Context context, Uri treeUri) {
        if (treeUri == null) return null;

        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] docParts = treeDocId.split(":");
        String volumeId = docParts.length > 0 ? docParts[0] : null;


        ArrayList<StorageInfo> volumes = getStorageVolumes(context);
        String storagePath = null;

        for (StorageInfo volume : volumes) {
            // "primary" matches the first volume flagged emulated; any other id is compared with
            // the volume's state field, which holds its UUID.
            if (volume.emulated && "primary".equals(volumeId)) {
                storagePath = volume.path;
                break;
            }

            if (volume.state != null && volume.state.equals(volumeId)) {
                storagePath = volume.path;
                break;
            }
        }

        // With no matching volume the result is just the separator, not null.
        if (storagePath == null) return File.separator;

        if (storagePath.endsWith(File.separator)) {
            storagePath = storagePath.substring(0, storagePath.length() - 1);
        }

        treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = treeDocId.split(":");

        String innerPath = File.separator;
        if (split.length >= 2) {
            innerPath = split[1];

            if (innerPath == null) {
                innerPath = File.separator;
            }
        }

        // Trailing separators are removed from both parts so concat does not produce doubled
        // separators; an empty inner path returns the volume path itself.
        if (innerPath.endsWith(File.separator)) {
            innerPath = innerPath.substring(0, innerPath.length() - 1);
        }

        return innerPath.isEmpty()
                ? storagePath
                : innerPath.startsWith(File.separator)
                ? PathUtils.concat(storagePath, innerPath)
                : PathUtils.concat(storagePath, File.separator, innerPath);
    }

    /**
     * Takes the first entry of getStorageVolumes; an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static StorageInfo getPrimaryVolume(Context context) {
        ArrayList<StorageInfo> volumes = getStorageVolumes(context);
        return volumes.get(0);
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, which maps to 0;
     * non-numeric text throws NumberFormatException.
     */
    public static int getIntAttribute(Element e, String name) {
        final String a = e.getAttribute(name);
        return a.isEmpty() ? 0 : Integer.parseInt(a);
    }

    /**
     * Missing or empty attributes both come back as null.
     */
    public static String getStringAttribute(Element e, String name) {
        final String a = e.getAttribute(name);
        return a.isEmpty() ? null : a;
    }

    /**
     * Maps a content Uri to a file path for a few known provider authorities and returns null for
     * every other authority, in minimal mode, or when no rule applies.
     */
    public static String resolveFilePath(BaseActivity mContext, Uri file, String displayName) {
        if (KuroReaderApp.getInstance().isMinimalMode())
            return null;
        if (file.getAuthority() == null) {
            return null;
        }

        String filePath = file.getPath();
        String pathid;
        File path = null;

        switch (file.getAuthority()) {
            case "com.android.chrome.FileProvider":
                ArrayList<StorageInfo> volumes = getStorageVolumes(mContext);
                for (StorageInfo volume : volumes) {
                    // Looks for displayName in each volume's Download folder first, then in the
                    // browser's app-specific Download folder, and returns a path only if the file
                    // found can be read.
                    File target = new File(volume.path + "/" + "Download" + "/" + displayName);
                    if (target.exists()) {
                        path = new File(volume.path + "/" + "Download" + "/" + displayName);
                        break;
                    }
                    target = new File(volume.path + "/" + "Android" + "/" + "data" + "/" + "com.android.chrome" + "/" + "files" + "/" + "Download" + "/" + displayName);

                    if (target.exists()) {
                        path = new File(volume.path + "/" + "Android" + "/" + "data" + "/" + "com.android.chrome" + "/" + "files" + "/" + "Download" + "/" + displayName);
                        break;
                    }
                }

                if (path != null && path.canRead()) {
                    return path.getAbsolutePath();
                }
                break;
            case "com.rarlab.rar.provider":
                if (filePath == null) {
                    break;
                }

                // "/files/x.cbz" becomes "/x.cbz", and "/external_files/Comics/x.cbz" becomes the
                // primary volume path followed by "/Comics/x.cbz".
                if (filePath.startsWith("/files")) {
                    return filePath.substring("/files".length());
                } else if (filePath.startsWith("/external_files")) {
                    return getPrimaryVolume(mContext).path + filePath.substring("/external_files".length());
                }
                break;

            case "com.android.externalstorage.documents": {

                ArrayList<StorageInfo> volumes2 = getStorageVolumes(mContext);
                if (filePath == null) {
                    break;
                }

                // "/document/primary:Comics/x.cbz" becomes the first volume path plus
                // "/Comics/x.cbz"; with no volumes, the external storage directory is used
                // instead.
                if (filePath.startsWith("/document/primary:")) {

                    if (!volumes2.isEmpty()) {
                        return filePath.replace("/document/primary:", volumes2.get(0).path + "/");
                    } else {
                        return filePath.replace("/document/primary:", Environment.getExternalStorageDirectory().toString() + "/");
                    }
                }

                for (StorageInfo volume : volumes2) {
                    // Other volumes are matched by the last segment of their path, e.g. a volume
                    // at "/storage/ABCD-1234" turns "/document/ABCD-1234:x.cbz" into
                    // "/storage/ABCD-1234/x.cbz".
                    pathid = "/document/" + volume.path.substring(volume.path.lastIndexOf("/") + 1) + ":";

                    if (filePath.startsWith(pathid)) {
                        return filePath.replace(pathid, volume.path + "/");
                    }
                }

                break;
            }

            // The Uri path is returned as is for this authority.
            case "pl.solidexplorer2.files":
                return file.getPath();

        }
        return null;
    }

    /**
     * Lists storage volumes in the order the StorageManager reports them, copying path,
     * description, removable flag, isPrimary as emulated, and UUID as state.
     */
    public static ArrayList<StorageInfo> getStorageVolumes(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ArrayList<StorageInfo> volumes = new ArrayList<>();
            StorageManager sm = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
            try {
                // Before Android R, getVolumeList and StorageVolume.getPath are called
                // reflectively; any failure returns the list built so far, possibly empty.
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");

                Object result = getVolumeList.invoke(sm);
                if (result != null) {
                    for (Object object : (Object[]) result) {
                        StorageVolume storageVolume = (StorageVolume) object;
                        String path = (String) getPath.invoke(storageVolume);
                        StorageInfo volume = new StorageInfo();
                        volume.path = path;
                        volume.description = storageVolume.getDescription(c);
                        volume.removable = storageVolume.isRemovable();
                        volume.emulated = storageVolume.isPrimary();
                        volume.state = storageVolume.getUuid();
                        volume.volume = storageVolume;
                        volumes.add(volume);
                    }
                }

            } catch (Exception ignored) {
            }

            return volumes;

        } else {
            ArrayList<StorageInfo> volumes = new ArrayList<>();

            StorageManager sm = c.getSystemService(StorageManager.class);
            try {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    StorageInfo vol = new StorageInfo();
                    // requireNonNull throws for a volume without a directory, and the catch then
                    // ends the loop, returning only the volumes collected before it.
                    vol.path = Objects.requireNonNull(volume.getDirectory()).getAbsolutePath();
                    vol.description = volume.getDescription(c);
                    vol.removable = volume.isRemovable();
                    vol.emulated = volume.isPrimary();
                    vol.state = volume.getUuid();
                    vol.volume = volume;
                    volumes.add(vol);
                }
            } catch (Exception ignored) {
            }

            return volumes;
        }
    }


    /**
     * For content Uris, reads the DISPLAY_NAME column of the first row; otherwise, or when that
     * gives nothing, the last path segment is used, and null is possible when the Uri has no path.
     */
    public static String getDisplayName(BaseActivity ctx, Uri uri) {
        String result = null;

        if ("content".equals(uri.getScheme())) {
            // try-with-resources closes the cursor even when reading the column throws.
            try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        result = cursor.getString(nameIndex);
                    }
                }
            }
        }
        if (result == null) {
            String path = uri.getPath();
            int cut = path != null ? path.lastIndexOf('/') : -1;
            if (cut != -1) {
                result = path.substring(cut + 1);
            } else {
                result = path;
            }
        }
        return result;
    }

    /**
     * Returns null unless the archive is in spread mode, or when a page's data is empty or fails
     * to decode; a spread whose two indices are equal returns that page's raw data.
     */
    public static byte[] renderSpreadPage(int spreadIndex, BaseArchive archive) throws Exception {
        if (!archive.spreadMode) return null;
        boolean ltrComic = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getBoolean("ltr_comic", false);
        androidx.core.util.Pair pair = (androidx.core.util.Pair) archive.pageSpreads.get(spreadIndex);

        Object pageLeftIndex = pair.first;
        Object pageRightIndex = pair.second;

        if (Objects.equals(pageLeftIndex, pageRightIndex)) {
            return archive.readPageData((Integer) pageLeftIndex);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // With ltr_comic set, the second index of the pair is drawn on the left and the first on
        // the right.
        byte[] leftData = archive.readPageData(ltrComic ? (Integer) pageRightIndex : (Integer) pageLeftIndex);
        if (leftData.length == 0) return null;
        Bitmap leftBmp = BitmapFactory.decodeByteArray(leftData, 0, leftData.length, opts);
        if (leftBmp == null) return null;
        boolean trimMargins = KuroReaderApp.getInstance().prefs.isAutoCropEnabled();
        if (trimMargins) {
            leftBmp = trimBitmapMargins(leftBmp);
        }
        int lwidth = leftBmp.getWidth();
        int lheight = leftBmp.getHeight();

        byte[] rightData = archive.readPageData(ltrComic ? (Integer) pageLeftIndex : (Integer) pageRightIndex);
        if (rightData.length == 0) {
            return null;
        }
        Bitmap rightBmp = BitmapFactory.decodeByteArray(rightData, 0, rightData.length, opts);
        if (rightBmp == null) {
            leftBmp.recycle();
            return null;
        }
        if (trimMargins) {
            rightBmp = trimBitmapMargins(rightBmp);
        }
        int rwidth = rightBmp.getWidth();
        int rheight = rightBmp.getHeight();

        // Scale the lower page up to the taller page's height, keeping its aspect ratio
        boolean needScale = false;
        // E.g. left 800x1200 and right 1000x1000: the right page becomes 1200x1200, and the result
        // is 2000x1200.
        if (lheight != rheight) {
            needScale = true;
            if (lheight > rheight) {
                rwidth = (int) (lheight * ((float) rwidth / rheight));
                rheight = lheight;
            } else {
                lwidth = (int) (rheight * ((float) lwidth / lheight));
                lheight = rheight;
            }
        }

        Bitmap result = Bitmap.createBitmap(lwidth + rwidth, lheight, opts.inPreferredConfig);
        Canvas canvas = new Canvas(result);

        // Without scaling, leftScaled is leftBmp itself; it is recycled once drawn, since its
        // pixels are already on the result canvas.
        Bitmap leftScaled = needScale ? Bitmap.createScaledBitmap(leftBmp, lwidth, lheight, true) : leftBmp;
        canvas.drawBitmap(leftScaled, 0, 0, null);
        leftScaled.recycle();

        Bitmap rightScaled = needScale ? Bitmap.createScaledBitmap(rightBmp, rwidth, rheight, true) : rightBmp;
        canvas.drawBitmap(rightScaled, lwidth, 0, null);
        rightScaled.recycle();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The joined page is re-encoded as JPEG at quality 100, whatever the format of the source
        // pages.
        result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        result.recycle();

        return out.toByteArray();
    }


    /**
     * read returns -1 past the end of the data, which never equals a pattern value from 0 to 255,
     * so data that is too short gives false.
     */
    public static boolean matchesBytesAt(byte[] data, int offset, int[] pattern) throws IOException {
        try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            in.skip(offset);
            for (int expected : pattern) {
                int value = in.read();
                if (value != expected) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same byte-by-byte check against a file; a missing file throws FileNotFoundException, and a
     * file too short to hold the signature returns false.
     */
    public static boolean fileMatchesSignature(int[] signature, String path, int offset) throws IOException {
        try (FileInputStream in = new FileInputStream(new File(path))) {
            in.skip(offset);
            for (int expected : signature) {
                int value = in.read();
                if (value != expected) {
                    return false;
                }
            }
        }
        return true;
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
