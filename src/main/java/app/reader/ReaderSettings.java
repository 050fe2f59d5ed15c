package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.reader.action.ReaderAction;
import app.reader.action.TapZone;
/* Left out: imports used only by the library copies left out below.
import checks.StateChecks;
import completion.TaskCompletionException;
import failure.TaskFailedException;
import keys.PrivateKeyParams;
import keys.PublicKeyParams;
import keys.RandomParams;
import signing.SignatureEngine;
import tasks.ResultListener;
*/

import java.security.SecureRandom;
import java.util.HashMap;

/* Left out: imports used only by the library copies left out below.
import org.bouncycastle.crypto.l0_2;
*/
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;
import org.json.JSONArray;
import org.json.JSONException;

public final class ReaderSettings
{
    public final int mode;
    public Object data;
    public final Object state;
    public Object target;
    public Object extra;
    public boolean active;

    /**
     * Orientation 1 returns the zone unchanged and 2 mirrors it left to right. Any other value,
     * including 0, applies the rotation below.
     */
    public static TapZone remapZone(TapZone zone, int orientation)
    {
        if (orientation == 1)
        {
            return zone;
        }

        if (orientation == 2)
        {
            // mirror the zone horizontally
            switch (zone.ordinal())
            {
                case 0: return TapZone.TOP_RIGHT;
                case 2: return TapZone.TOP_LEFT;
                case 3: return TapZone.CENTER_RIGHT;
                case 5: return TapZone.CENTER_LEFT;
                case 6: return TapZone.BOTTOM_RIGHT;
                case 8: return TapZone.BOTTOM_LEFT;
                // Ordinals 1, 4 and 7 are returned unchanged.
                default: return zone;
            }
        }

        // rotate the zone grid
        switch (zone.ordinal())
        {
            case 0: return TapZone.BOTTOM_LEFT;
            case 1: return TapZone.CENTER_LEFT;
            case 2: return TapZone.TOP_LEFT;
            case 3: return TapZone.BOTTOM_CENTER;
            case 4: return TapZone.CENTER_CENTER;
            case 5: return TapZone.TOP_CENTER;
            case 6: return TapZone.BOTTOM_RIGHT;
            case 7: return TapZone.CENTER_RIGHT;
            case 8: return TapZone.TOP_RIGHT;
            default: return zone;
        }
    }

    /**
     * Base constructor.
     */
    public ReaderSettings(int mode)
    {
        this.mode = mode;
        switch (mode)
        {
            // Both arrays are indexed by tap zone code 0 to 8 and must hold nine entries, because
            // the default fill reads nine. target fills the map in state, and extra fills the map
            // in data.
            case 3:
                // default touch actions for the nine tap zones
                target = new ReaderAction[]{
                        ReaderAction.PAGE_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.PAGE_NEXT,
                        ReaderAction.PAGE_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.PAGE_NEXT,
                        ReaderAction.PAGE_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.PAGE_NEXT};
                extra = new ReaderAction[]{
                        ReaderAction.BOOK_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.BOOK_NEXT,
                        ReaderAction.CHAPTER_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.CHAPTER_NEXT,
                        ReaderAction.CHAPTER_PREVIOUS,
                        ReaderAction.UI_TOGGLE,
                        ReaderAction.CHAPTER_NEXT};
                active = true;
                state = new HashMap<>();
                data = new HashMap<>();
                // This must come after both arrays and both maps are assigned, because it casts
                // all four fields.
                loadTouchActions();
                return;

            // In this mode, state serves only as the lock for the completion fields, active marks
            // completion and target holds the result.
            default:
                state = new Object();
                /* Left out: the listener queue of the Play services task role left out below.
                data = new androidx.activity.o_2(1);
                */
                return;
        }
    }

    /**
     * Mode 0: state holds the Context, and loadFormatNames fills data, target and extra with
     * format patterns.
     */
    public ReaderSettings(Context context)
    {
        this.mode = 0;
        this.state = context;
        loadFormatNames();
    }

    public void loadFormatNames()
    {
        final Context context = (Context) state;

        // In this mode, active means metadata titles are preferred over the compiled name.
        active = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);

        data = switch (((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getString("volume_name_format", "short"))
        {
            case "short2" -> context.getString(R.string.comic_format_volume_short2);
            case "long" -> context.getString(R.string.comic_format_volume_long);
            default -> context.getString(R.string.comic_format_volume_short);
        };

        target = switch (((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getString("chapter_name_format", "short"))
        {
            case "short2" -> context.getString(R.string.comic_format_chapter_short2);
            case "short3" -> context.getString(R.string.comic_format_chapter_short3);
            case "long" -> context.getString(R.string.comic_format_chapter_long);
            default -> context.getString(R.string.comic_format_chapter_short);
        };

        extra = context.getString(R.string.ci_collection_count);
    }

    /**
     * Replaces the first %s or %S in the volume pattern with value, so "Vol. %s" and "3" give
     * "Vol. 3". A pattern without that placeholder, or a null or empty value, yields an empty
     * string.
     */
    public String formatVolume(final String value)
    {
        if (value == null || value.isEmpty())
            return "";

        final var chars = ((String) data).toCharArray();
        char tmp = '\0';

        for (int i = 0; i < chars.length; i++)
        {
            var ch = chars[i];

            if (tmp == '%')
            {
                if (ch == 's' || ch == 'S')
                    return ((String) data).substring(0, i - 1).concat(value)
                            .concat(((String) data).substring(i + 1));
            }

            tmp = ch;
        }

        return "";
    }

    /**
     * Performs the same substitution using the chapter pattern in target.
     */
    public String formatChapter(final String value)
    {
        if (value == null || value.isEmpty())
            return "";

        final var chars = ((String) target).toCharArray();
        char tmp = '\0';

        for (int i = 0; i < chars.length; i++)
        {
            var ch = chars[i];

            if (tmp == '%')
            {
                if (ch == 's' || ch == 'S')
                    return ((String) target).substring(0, i - 1).concat(value)
                            .concat(((String) target).substring(i + 1));
            }

            tmp = ch;
        }

        return "";
    }

    /**
     * Substitutes the first %d or %D in the pattern in extra. Unlike the other two, it has no
     * empty-input check.
     */
    public String formatNumber(final int number)
    {
        final var chars = ((String) extra).toCharArray();
        char tmp = '\0';

        for (int i = 0; i < chars.length; i++)
        {
            var ch = chars[i];

            if (tmp == '%')
            {
                if (ch == 'd' || ch == 'D')
                    return ((String) extra).substring(0, i - 1).concat(String.valueOf(number))
                            .concat(((String) extra).substring(i + 1));
            }

            tmp = ch;
        }

        return "";
    }

    /**
     * Uses metadata only when it is present and active is set. If the metadata yields nothing,
     * this falls back to the compiled name plus the formatted volume and chapter.
     */
    public String buildTitle(final ComicBookData book)
    {
        final var builder = new StringBuilder();

        if (book.metadata != null && active)
        {
            final var series = book.metadata.getSeries();

            if (series != null && !series.isEmpty())
            {
                builder.append(series);
            }

            final var volume = book.metadata.getVolume();
            final var number = book.metadata.getNumber();

            // Volume 0 is shown here; only negative volumes are skipped.
            if (volume > -1)
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append(formatVolume(String.valueOf(volume)));
            }

            // The issue number is skipped when it equals the volume's decimal text, so "3" is not
            // shown twice.
            if (number != null && !number.isEmpty() && !Integer.toString(volume).equals(number))
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append("#");
                builder.append(number);
            }

            final var count = book.metadata.getCount();

            if (count != -1 && count != 0)
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append(formatNumber(count));
            }

            final var title = book.metadata.getTitle();

            if (title != null && !title.isEmpty())
            {
                if (builder.length() != 0)
                    builder.append(" - ");

                builder.append(title);
            }

            if (builder.length() != 0)
                return builder.toString();
        }

        builder.append(book.COMPILED_NAME);

        if (book.VOLUME != null && !book.VOLUME.isEmpty())
        {
            builder.append(' ');
            builder.append(formatVolume(book.VOLUME));
        }

        if (book.CHAPTER != null && !book.CHAPTER.isEmpty())
        {
            builder.append(' ');
            builder.append(formatChapter(book.CHAPTER));
        }

        return builder.toString();
    }

    /**
     * Unlike buildTitle, this omits the title, skips volume 0, and shows the number even when it
     * equals the volume.
     */
    public String buildPlainTitle(final ComicBookData book)
    {
        final var builder = new StringBuilder();

        if (book.metadata != null && active)
        {
            final var series = book.metadata.getSeries();

            if (series != null && !series.isEmpty())
            {
                builder.append(series);
            }

            final var volume = book.metadata.getVolume();

            if (volume != -1 && volume != 0)
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append(formatVolume(String.valueOf(volume)));
            }

            final var number = book.metadata.getNumber();

            if (number != null && !number.isEmpty())
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append("#");
                builder.append(number);
            }

            final var count = book.metadata.getCount();

            if (count != -1 && count != 0)
            {
                if (builder.length() != 0)
                    builder.append(" ");

                builder.append(formatNumber(count));
            }

            if (builder.length() != 0)
                return builder.toString();
        }

        builder.append(book.COMPILED_NAME);

        if (book.VOLUME != null && !book.VOLUME.isEmpty())
        {
            builder.append(' ');
            builder.append(formatVolume(book.VOLUME));
        }

        if (book.CHAPTER != null && !book.CHAPTER.isEmpty())
        {
            builder.append(' ');
            builder.append(formatChapter(book.CHAPTER));
        }

        return builder.toString();
    }

    /**
     * Series, volume, number and count use the normal control colour. The title and its " - "
     * separator use the same colour at alpha 180.
     */
    public SpannableStringBuilder buildSpannableTitle(final Context context, final ComicBookData book)
    {
        final var builder = new SpannableStringBuilder();
        final var color1 = new ForegroundColorSpan(ReaderUtils
                .resolveThemeAttribute(context, R.attr.colorControlNormal));
        final var color2 = new ForegroundColorSpan(ReaderUtils
                .withAlpha(ReaderUtils.resolveThemeAttribute(context, R.attr.colorControlNormal), 180));

        if (book.metadata != null && active)
        {
            final var mBuilder = new StringBuilder();
            final var series = book.metadata.getSeries();

            if (series != null && !series.isEmpty())
            {
                mBuilder.append(series);
            }

            final var volume = book.metadata.getVolume();
            final var number = book.metadata.getNumber();

            if (volume > -1)
            {
                if (mBuilder.length() != 0)
                    mBuilder.append(" ");

                mBuilder.append(formatVolume(String.valueOf(volume)));
            }

            if (number != null && !number.isEmpty() && !Integer.toString(volume).equals(number))
            {
                if (mBuilder.length() != 0)
                    mBuilder.append(" ");

                mBuilder.append("#");
                mBuilder.append(number);
            }

            final var count = book.metadata.getCount();

            if (count != -1 && count != 0)
            {
                if (mBuilder.length() != 0)
                    mBuilder.append(" ");

                mBuilder.append(formatNumber(count));
            }

            if (mBuilder.length() != 0)
            {
                var ss = new SpannableString(mBuilder.toString());
                ss.setSpan(color1, 0, ss.length(), 0);
                builder.append(ss);
            }

            final var title = book.metadata.getTitle();

            if (title != null && !title.isEmpty())
            {
                if (mBuilder.length() != 0)
                {
                    // mBuilder is reused for the title span, so it is cleared first. The separator
                    // is added only when a prefix span was appended.
                    mBuilder.setLength(0);
                    mBuilder.append(" - ");
                }
                else
                {
                    mBuilder.setLength(0);
                }

                mBuilder.append(title);

                var ss = new SpannableString(mBuilder.toString());
                ss.setSpan(color2, 0, ss.length(), 0);
                builder.append(ss);
            }

            if (builder.length() != 0)
                return builder;
        }

        // Only the fallback path returns null, and only when there is no compiled name.
        if (book.COMPILED_NAME == null)
            return null;

        var builder2 = new StringBuilder(book.COMPILED_NAME);

        if (book.VOLUME != null && !book.VOLUME.isEmpty())
        {
            builder2.append(' ');
            builder2.append(formatVolume(book.VOLUME));
        }

        if (book.CHAPTER != null && !book.CHAPTER.isEmpty())
        {
            builder2.append(' ');
            builder2.append(formatChapter(book.CHAPTER));
        }

        if (builder2.length() != 0)
        {
            var ss = new SpannableString(builder2.toString());
            ss.setSpan(color1, 0, ss.length(), 0);
            builder.append(ss);
        }

        return builder;
    }

    /* Left out: mode 1 copied Play services' Task implementation (not served) and the rest below copies BouncyCastle's OAEP encoding and Ed448 signer; no app code builds them.
    public Exception getException()
    {
        synchronized (state)
        {
            return (Exception) extra;
        }
    }
    */

    public ReaderAction findAction(TapZone zone, int orientation)
    {
        final var astors = (HashMap<TapZone, ReaderAction>) data;

        // Actions are reloaded from preferences on every lookup, so edits to the setting apply
        // without rebuilding this object. This lookup reads the map in data, which is filled from
        // extra or from columns 3 and 4.
        loadTouchActions();

        if (active)
            zone = remapZone(zone, orientation);

        for (var ev: astors.keySet())
        {
            if (ev.equals(zone))
                return astors.get(ev);
        }

        return ReaderAction.NONE;
    }

    /* Left out: Play services Task member (library copy).
    public Object getResult()
    {
        synchronized (state)
        {
            StateChecks.checkState("Task is not yet complete", active);

            if (extra != null)
            {
                throw new TaskFailedException((Exception) extra);
            }

            return target;
        }
    }
    */

    public ReaderAction findActionForZone(final TapZone zone, int orientation)
    {
        final var aktors = (HashMap<TapZone, ReaderAction>) state;
        TapZone mZone = zone;

        // This lookup reads the map in state, which is filled from target or from columns 1 and 2.
        loadTouchActions();

        if (active)
            mZone = remapZone(mZone, orientation);

        for (var ev: aktors.keySet())
        {
            if (ev.equals(mZone))
            {
                aktors.get(ev);
                return aktors.get(ev);
            }
        }

        return ReaderAction.NONE;
    }

    public void loadTouchActions()
    {
        final var lkp = (ReaderAction[]) extra;
        final var rkp = (ReaderAction[]) target;
        final var astors = (HashMap<TapZone, ReaderAction>) state;
        astors.clear();
        final var astors2 = (HashMap<TapZone, ReaderAction>) data;
        astors2.clear();

        // active is reread from preferences on every load, so zone remapping in the lookups
        // follows the current setting.
        active = KuroReaderApp.getInstance().prefs.getBooleanPreference("touch_actions_auto_adjust", true);

        final String pr = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getString("touch_reader_touch_actions", null);

        if (pr != null && !pr.isEmpty())
        {
            try
            {
                // Each entry is an array of five ints: zone code, first action code, its enabled
                // flag, second action code, its enabled flag. A flag other than 1 stores NONE for
                // that zone.
                final JSONArray ja = new JSONArray(pr);
                JSONArray pair;

                for (int i = 0; i < ja.length(); i ++)
                {
                    pair = ja.getJSONArray(i);

                    var key = TapZone.fromCode(pair.getInt(0));
                    var value = ReaderAction.NONE;

                    if (pair.getInt(2) == 1)
                        value = ReaderAction.fromCode(pair.getInt(1));

                    astors.put(key, value);

                    key = TapZone.fromCode(pair.getInt(0));
                    value = ReaderAction.NONE;

                    if (pair.getInt(4) == 1)
                        value = ReaderAction.fromCode(pair.getInt(3));

                    astors2.put(key, value);
                }
                // A parsed setting replaces the defaults entirely. Zones missing from it have no
                // entry, so lookups return NONE for them.
                return;
            }
            catch(JSONException exc)
            {
                // malformed setting, fall back to the defaults
            }
        }

        //Load default
        for (int i = 0; i < 9; i ++)
        {
            // This runs when the setting is absent, empty or malformed, and it overwrites any
            // entries put before a parse failure.
            astors.put(TapZone.fromCode(i), rkp[i]);
            astors2.put(TapZone.fromCode(i), lkp[i]);
        }
    }

    /* Left out: Play services Task members (library copy).
    public boolean isSuccessful()
    {
        synchronized (state)
        {
            return active && (Exception) extra == null;
        }
    }

    public void setListener(final ResultListener listener)
    {
        synchronized (state)
        {
            checkNotComplete();
            active = true;
            extra = listener;
        }

        ((androidx.activity.o_2) data).h(this);
    }

    public void setResultValue(final Object value)
    {
        synchronized (state)
        {
            checkNotComplete();
            active = true;
            target = value;
        }

        ((androidx.activity.o_2) data).h(this);
    }
    */

    /**
     * Throws whenever active is already set, so a second completion is refused. The setters call
     * this inside the lock before setting active.
     */
    /* Left out: Play services Task member (library copy).
    public void checkNotComplete()
    {
        if (active)
        {
            boolean completed;

            synchronized (state)
            {
                completed = active;
            }

            if (completed)
            {
                var exception = getException();

                throw new TaskCompletionException("Complete with: " +
                        (exception != null ? "failure"
                        : isSuccessful() ? "result " + getResult()
                        : "unknown issue"), exception);
            }
            else
            {
                throw new IllegalStateException(
                        "DuplicateTaskCompletionException can only be created from completed Task.");
            }
        }
    }
    */

    /**
     * Returns without notifying until the task is complete.
     */
    /* Left out: Play services Task member (library copy).
    public void notifyListener()
    {
        synchronized (state)
        {
            if (!active)
            {
                return;
            }
        }

        ((androidx.activity.o_2) data).h(this);
    }
    */

    /**************** Standard cryptography ****************/

    /**
     * Base constructor, one of the standard parameters providing the basis for the
     * OAEP transform.
     *
     * @param cipher          the cipher to be used for encryption/decryption.
     * @param baseDigest      the digest to use in the message for calculating the hash of L.
     * @param mgf1Digest      the digest to use in the MFG function.
     * @param encodingParams  source data to be used in calculating the hash of L.
     */
    /* Left out: BouncyCastle OAEPEncoding copy.
    public ReaderSettings(
            org.bouncycastle.crypto.a_2 cipher,
            org.bouncycastle.crypto.v_2  baseDigest,
            org.bouncycastle.crypto.v_2  mgf1Digest,
            byte[]      encodingParams)
    {
        this.mode = 4;
        this.target = cipher;
        this.data = mgf1Digest;

        // The hash of the encoding params is computed once here and reused by every encode and
        // decode. With null params, nothing is fed to the digest before doFinal.
        this.state = new byte[baseDigest.getDigestSize()];

        baseDigest.reset();

        if (encodingParams != null)
        {
            baseDigest.update(encodingParams, 0, encodingParams.length);
        }

        baseDigest.doFinal((byte[]) state, 0);
    }

    @Override
    public int a()
    {
        int baseBlockSize = ((org.bouncycastle.crypto.a_2) target).a();

        if (active)
        {
            // When encrypting, room for the seed, the encoding-params hash and the 0x01 sentinel
            // is taken from the input limit. Example with a 32-byte hash: 255 - 1 - 2 * 32 = 190
            // bytes.
            return baseBlockSize - 1 - 2 * ((byte[]) state).length;
        }
        else
        {
            return baseBlockSize;
        }
    }

    @Override
    public int b()
    {
        int baseBlockSize = ((org.bouncycastle.crypto.a_2) target).b();

        if (active)
        {
            return baseBlockSize;
        }
        else
        {
            // When decrypting, the same overhead is taken from the output size, and the input
            // block keeps the full size.
            return baseBlockSize - 1 - 2 * ((byte[]) state).length;
        }
    }
    */

    /**
     * Initialise the signer (mode 2) or the OAEP encryptor.
     *
     * @param forEncryption whether this is signing/encryption or verification/decryption.
     * @param param         the necessary key parameters.
     */
    /* Left out: BouncyCastle OAEPEncoding copy.
    @Override
    public void init(
            boolean forEncryption,
            org.bouncycastle.crypto.g param)
    {
        switch (mode)
        {
            case 2:
                // In signer mode, true means signing with a private key and false means verifying
                // with a public key. e() and d() each check that the matching key was set.
                active = forEncryption;

                if (forEncryption)
                {
                    target = (PrivateKeyParams) param;
                    extra = null;
                }
                else
                {
                    target = null;
                    extra = (PublicKeyParams) param;
                }

                if ((Object) param instanceof org.bouncycastle.crypto.j_2)
                {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }

                org.bouncycastle.crypto.CryptoServicesRegistrar.a();
                ((SignatureEngine) state).reset();
                return;

            default:
                // The randomness is used only to generate the seed when encrypting. Decoding never
                // reads it.
                if (param instanceof RandomParams)
                {
                    extra = ((RandomParams) param).random;
                }
                else
                {
                    extra = org.bouncycastle.crypto.CryptoServicesRegistrar.b();
                }

                ((org.bouncycastle.crypto.a_2) target).init(forEncryption, param);

                // This is set only after the wrapped init returns, so a failing init leaves the
                // previous direction in place.
                active = forEncryption;
                return;
        }
    }
    */

    /**
     * Process the input block.
     *
     * @param inOff the start offset into the input data to be processed.
     * @param in    the input data.
     * @param inLen the number of bytes to process.
     * @return the resulting byte array of the encryption/decryption process.
     * @exception org.bouncycastle.crypto.InvalidCipherTextException if the decoded block is malformed.
     * @exception org.bouncycastle.crypto.q_2 if the input data is too large for the cipher.
     */
    /* Left out: BouncyCastle OAEPEncoding copy.
    @Override
    public byte[] c(
            int inOff,
            byte[] in,
            int inLen)
            throws org.bouncycastle.crypto.InvalidCipherTextException
    {
        org.bouncycastle.crypto.a_2 engine = (org.bouncycastle.crypto.a_2) target;
        byte[] baseLhash = (byte[]) state;

        if (active)
        {
            // a() already subtracts room for the seed, the hash and the sentinel, so any longer
            // input would not fit the block.
            if (inLen > a())
            {
                throw new org.bouncycastle.crypto.q_2("input data too long");
            }

            // The block is the full input block of the wrapped cipher: a() + 1 + 2 * hash length.
            // Example with a base input block of 255 and a 32-byte hash: 255 bytes, seed at 0..31,
            // hash at 32..63, zero padding, then the sentinel and the right-aligned message. A
            // 10-byte message sits at 245..254 with the sentinel at 244.
            byte[] block = new byte[a() + 1 + 2 * baseLhash.length];

            //
            // copy in the message
            //
            System.arraycopy(in, inOff, block, block.length - inLen, inLen);

            //
            // add sentinel
            //
            block[block.length - inLen - 1] = 0x01;

            //
            // as the block is already zeroed - there's no need to add PS (the >= 0 pad of 0)
            //

            //
            // add the hash of the encoding params.
            //
            System.arraycopy(baseLhash, 0, block, baseLhash.length, baseLhash.length);

            int off = baseLhash.length;

            byte[] seed = new byte[baseLhash.length];

            ((SecureRandom) extra).nextBytes(seed);

            //
            // mask the message
            //
            byte[] mask = generateMask(seed, 0, seed.length, block.length - off);

            for (int i = off; i != block.length; i++)
            {
                block[i] ^= mask[i - off];
            }

            //
            // add in the seed
            //
            System.arraycopy(seed, 0, block, 0, baseLhash.length);

            //
            // mask the seed
            //
            mask = generateMask(block, off, block.length - off, baseLhash.length);

            for (int i = 0; i != off; i++)
            {
                block[i] ^= mask[i];
            }

            return engine.c(0, block, block.length);
        }
        else
        {
            byte[] block = engine.c(inOff, in, inLen);
            int blockSize = engine.b();
            byte[] zn = new byte[blockSize];

            //
            // a block too short for both hashes and the sentinel is always wrong.
            //
            int wrongData = (blockSize - (2 * baseLhash.length + 1)) >> 31;

            // A shorter engine output is right-aligned into zn behind leading zero bytes. A longer
            // one is truncated and marked wrong, so it fails in the combined check below.
            if (block.length <= blockSize)
            {
                System.arraycopy(block, 0, zn, blockSize - block.length, block.length);
            }
            else
            {
                System.arraycopy(block, 0, zn, 0, blockSize);
                wrongData |= 1;
            }

            int off = baseLhash.length;

            //
            // unmask the seed.
            //
            byte[] mask = generateMask(zn, off, blockSize - off, off);

            for (int i = 0; i != off; i++)
            {
                zn[i] ^= mask[i];
            }

            //
            // unmask the message.
            //
            mask = generateMask(zn, 0, off, blockSize - off);

            for (int i = off; i != blockSize; i++)
            {
                zn[i] ^= mask[i - off];
            }

            //
            // check the hash of the encoding params.
            // long check to try to avoid this been a source of a timing attack.
            //
            for (int i = 0; i != off; i++)
            {
                // Every byte is compared and the differences are ORed together, so the loop runs
                // the same length whether the hash matches or not.
                wrongData |= baseLhash[i] ^ zn[off + i];
            }

            //
            // find the data block: start ends one before the first non-zero byte
            // after the hash, without branching on the data.
            //
            int start = -1;

            for (int index = 2 * off; index != blockSize; index++)
            {
                // Branch-free scan: while start is still -1, a non-zero byte makes the added term
                // equal to index, so start becomes index - 1. Once start is non-negative the term
                // is always 0, so later bytes cannot move it. Example with off 32: if zn[64..99]
                // are zero and zn[100] is 1, start ends at 99.
                start += ((-(zn[index] & 0xff) & start) >> 31) & index;
            }

            // Rejects the block when no non-zero byte was found (start stays -1), when any earlier
            // check set wrongData, or when the byte after the zero run is not the 0x01 sentinel.
            // With start at -1 the index read is 0, so it stays in bounds.
            if (((start >> 31) | wrongData | (zn[start + 1] ^ 1)) != 0)
            {
                // The decoded block is zeroed before throwing and again after copying out, so no
                // unmasked bytes stay in zn.
                Arrays.fill(zn, (byte) 0);

                throw new org.bouncycastle.crypto.InvalidCipherTextException("data wrong");
            }

            // skip the sentinel
            start += 2;

            //
            // extract the data block
            //
            byte[] output = new byte[blockSize - start];

            System.arraycopy(zn, start, output, 0, output.length);

            Arrays.fill(zn, (byte) 0);

            return output;
        }
    }

    // Mask generator function, as described in PKCS1v2
    public byte[] generateMask(
            byte[] zed,
            int zedOff,
            int zedLen,
            int length)
    {
        byte[] mask = new byte[length];
        org.bouncycastle.crypto.v_2 baseDigest = (org.bouncycastle.crypto.v_2) data;
        byte[] hashBuf = new byte[baseDigest.getDigestSize()];
        byte[] cBytes = new byte[4];

        int counter = 0;

        baseDigest.reset();

        // Produces one full digest per counter value, counting from 0, with the counter appended
        // big-endian after the input. Example: length 70 and a 32-byte digest give full blocks for
        // counters 0 and 1, then counter 2 supplies the last 6 bytes.
        while (counter < (length / hashBuf.length))
        {
            Pack.intToBigEndian(counter, cBytes, 0);

            baseDigest.update(zed, zedOff, zedLen);
            baseDigest.update(cBytes, 0, cBytes.length);
            baseDigest.doFinal(hashBuf, 0);

            System.arraycopy(hashBuf, 0, mask, counter * hashBuf.length,
                    hashBuf.length);

            counter++;
        }

        // A truncated last block is needed only when length is not a multiple of the digest size.
        if ((counter * hashBuf.length) < length)
        {
            Pack.intToBigEndian(counter, cBytes, 0);

            baseDigest.update(zed, zedOff, zedLen);
            baseDigest.update(cBytes, 0, cBytes.length);
            baseDigest.doFinal(hashBuf, 0);

            System.arraycopy(hashBuf, 0, mask, counter * hashBuf.length,
                    mask.length - (counter * hashBuf.length));
        }

        return mask;
    }
    */

    /**************** Signatures ****************/

    /**
     * Constructor for an Ed448 signer.
     *
     * @param context the signing context, must not be null.
     */
    /* Left out: BouncyCastle Ed448 signer copy.
    public ReaderSettings(byte[] context)
    {
        this.mode = 2;
        this.state = new SignatureEngine(5);

        if (context == null)
        {
            throw new NullPointerException("'context' cannot be null");
        }

        // The context is copied, so later changes to the caller's array do not affect signatures.
        this.data = Arrays.clone(context);
    }

    @Override
    public void update(byte b)
    {
        ((SignatureEngine) state).write(b);
    }

    @Override
    public void update(byte[] bytes, int off, int len)
    {
        ((SignatureEngine) state).write(bytes, off, len);
    }

    @Override
    public byte[] e()
    {
        // This works only after init(true, ...) with a private key.
        if (active && target != null)
            return ((SignatureEngine) state).sign((PrivateKeyParams) target,
                    (byte[]) data);

        throw new IllegalStateException("Ed448Signer not initialised for signature generation.");
    }

    @Override
    public boolean d(byte[] signature)
    {
        // This works only after init(false, ...) with a public key.
        if (!active && extra != null)
            return ((SignatureEngine) state).verify((PublicKeyParams) extra,
                    (byte[]) data, signature);

        throw new IllegalStateException("Ed448Signer not initialised for verification");
    }
    */

}
