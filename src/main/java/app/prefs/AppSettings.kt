package app.prefs

import android.accounts.AccountManager
import android.app.Dialog
import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.telbetix.leitor_manga.KuroReaderApp
import br.com.telbetix.leitor_manga.utils.Utils
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import app.ui2.BaseDialogFragment
import androidx.preference.PreferenceManager
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import app.library2.AuthorFilter as AuthorRole
import org.bouncycastle.util.BigIntegers
import app.reader.scale.ReaderMode as ImageFitMode
import theme.ColorScheme as ThemeColor
import theme.InterfaceTheme as ThemeMode
import app.metadata.util.ConnectionType

/**
 * Helper class used to get settings and preferences.
 * The three slots below hold different values depending on the constructor used.
 */
class AppSettings
{
    @JvmField
    var context: Any? = null

    @JvmField
    var preferences: Any? = null

    @JvmField
    var editor: Any? = null

    // The code below calls the three slots first, second and third; the fields above hold them, under
    // the names the rest of the app reads (context, preferences, editor).
    private var first: Any? get() = context; set(value) { context = value }
    private var second: Any? get() = preferences; set(value) { preferences = value }
    private var third: Any? get() = editor; set(value) { editor = value }

    // Mode 7 stores only a kh.j_2 in first. Every other mode fills all three slots with 10-element
    // int arrays.
    constructor(mode: Int)
    {
        when (mode)
        {
            7 -> first = org.bouncycastle.crypto.signers.RandomDSAKCalculator()
            else ->
            {
                first = IntArray(10)
                second = IntArray(10)
                third = IntArray(10)
            }
        }
    }

    constructor(third: Any?, first: Any?, second: Any?)
    {
        this.third = third
        this.first = first
        this.second = second
    }

    constructor(kCalculator: org.bouncycastle.crypto.signers.DSAKCalculator)
    {
        first = kCalculator
    }

    /* Left out: library classes that the shrinker merged into this one (two worker threads, a WorkManager DAO and its statements, a
     * RecyclerView helper, ViewModelProvider). No code of the app builds them and they need members the libraries keep to
     * themselves; the libraries run their own copies.
    // Both worker threads are started here, but neither is kept in a field.
    constructor(repository: Repository, source: MetadataSource)
    {
        val firstWorker: Thread = WorkerThread(1)
        val secondWorker: Thread = WorkerThread(0)
        first = repository
        second = source
        if (!firstWorker.isAlive)
        {
            firstWorker.start()
        }
        if (!secondWorker.isAlive)
        {
            secondWorker.start()
        }
    }

    constructor(database: WorkDatabase_Impl)
    {
        first = database
        k2.b_2(database, false, 4)
        second = k2.h_2(database, 2)
        third = k2.h_2(database, 3)
    }

    constructor(recyclerView: RecyclerView, listHandler: ListHandler)
    {
        third = Rect()
        first = recyclerView
        second = listHandler
    }

    constructor(store: u0_2, factory: androidx.lifecycle.ViewModelProvider.Factory, defaultCreationExtras: a5.v_2)
    {
        first = store
        second = factory
        third = defaultCreationExtras
    }

    // When no creation extras are given, f1.a_2.c is used for them.
    constructor(store: u0_2, factory: androidx.lifecycle.ViewModelProvider.Factory) : this(store, factory, f1.a_2.c)
    */

    constructor(invalidateCallback: Runnable)
    {
        second = CopyOnWriteArrayList<Any?>()
        third = HashMap<Any?, Any?>()
        first = invalidateCallback
    }

    /* Left out: androidx.core's NotificationCompatBuilder, merged in by the shrinker. It reads the package-private fields of
     * NotificationCompat.Builder, so it cannot compile outside androidx.core; NotificationCompat.Builder.build() uses the real one.
    /**
     * Builds a platform notification builder from the given compat builder.
     */
    constructor(compatBuilder: d0.i_2)
    {
        ArrayList<Any>()
        val extras = Bundle()
        third = extras
        second = compatBuilder
        val context = compatBuilder.a
        var people: ArrayList<*>? = compatBuilder.p
        val persons = compatBuilder.c
        val invisibleActions = compatBuilder.d
        // From API 26 the platform builder is created through d0.k_2 with the channel id in
        // compatBuilder.m. Older versions use the plain constructor.
        if (Build.VERSION.SDK_INT >= 26)
        {
            first = d0.k_2.a(context, compatBuilder.m)
        }
        else
        {
            first = Notification.Builder(context)
        }
        val notificationBuilder = first as Notification.Builder
        val notification = compatBuilder.o
        // The flag bits are the standard Notification constants. 2 is FLAG_ONGOING_EVENT, 8
        // FLAG_ONLY_ALERT_ONCE, 0x10 FLAG_AUTO_CANCEL and 0x80 FLAG_HIGH_PRIORITY, which is passed
        // as the full-screen "high priority" argument.
        notificationBuilder.setWhen(notification.`when`).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView)
            .setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags and 2) != 0).setOnlyAlertOnce((notification.flags and 8) != 0)
            .setAutoCancel((notification.flags and 0x10) != 0).setDefaults(notification.defaults).setContentTitle(compatBuilder.e).setContentText(compatBuilder.f)
            .setContentInfo(null).setContentIntent(compatBuilder.g).setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags and 0x80) != 0).setNumber(0).setProgress(0, 0, false)
        notificationBuilder.setLargeIcon(null as Icon?)
        notificationBuilder.setSubText(null).setUsesChronometer(false).setPriority(compatBuilder.h)

        val actions = compatBuilder.b
        val actionCount = actions.size
        var index = 0
        while (index < actionCount)
        {
            val action = actions[index] as d0.h_2
            index++
            val sdk = Build.VERSION.SDK_INT
            // The action icon is created lazily from resource id e and cached back into the
            // action. An id of 0 leaves the action without an icon.
            if (action.b == null)
            {
                val iconRes = action.e
                if (iconRes != 0)
                {
                    action.b = IconCompat.a(iconRes)
                }
            }
            val iconCompat = action.b
            val allowGeneratedReplies = action.c
            val actionExtras = action.a
            val icon: Icon?
            if (iconCompat != null)
            {
                val type = iconCompat.a
                // Type −1 means b already holds a platform Icon, which is used as is, without
                // tint.
                if (type == -1)
                {
                    icon = iconCompat.b as Icon
                }
                else
                {
                    val created: Icon = when (type)
                    {
                        1 -> Icon.createWithBitmap(iconCompat.b as Bitmap)
                        2 ->
                        {
                            val resPackage: String?
                            if (type == -1)
                            {
                                val iconObject = iconCompat.b
                                if (sdk >= 28)
                                {
                                    resPackage = e0.b_2.h(iconObject)
                                }
                                else
                                {
                                    resPackage = try
                                    {
                                        iconObject.javaClass.getMethod("getResPackage").invoke(iconObject) as String
                                    }
                                    catch (e: IllegalAccessException)
                                    {
                                        Log.e("IconCompat", "Unable to get icon package", e)
                                        null
                                    }
                                    catch (e: InvocationTargetException)
                                    {
                                        Log.e("IconCompat", "Unable to get icon package", e)
                                        null
                                    }
                                    catch (e: NoSuchMethodException)
                                    {
                                        Log.e("IconCompat", "Unable to get icon package", e)
                                        null
                                    }
                                }
                            }
                            else
                            {
                                if (type != 2)
                                {
                                    throw IllegalStateException("called getResPackage() on $iconCompat")
                                }
                                val resPackageName = iconCompat.j
                                // The package comes from j when it is non-empty. Otherwise it is
                                // the text before the first ':' in b, so "pkg:drawable/x" gives
                                // "pkg".
                                resPackage = if (resPackageName != null && !TextUtils.isEmpty(resPackageName)) iconCompat.j else (iconCompat.b as String).split(":")[0]
                            }
                            Icon.createWithResource(resPackage, iconCompat.e)
                        }
                        3 -> Icon.createWithData(iconCompat.b as ByteArray, iconCompat.e, iconCompat.f)
                        4 -> Icon.createWithContentUri(iconCompat.b as String)
                        5 ->
                        {
                            if (sdk >= 26)
                            {
                                e0.a_2.a(iconCompat.b as Bitmap)
                            }
                            else
                            {
                                val source = iconCompat.b as Bitmap
                                // Below API 26 the bitmap is cropped to a centered circle by hand.
                                // A 300×200 source gives size 133 and translates by (−83.5,
                                // −33.5). The circle has radius 66.5 × 0.9166667 ≈ 61 around
                                // (66.5, 66.5).
                                val size = (Math.min(source.width, source.height) * 0.6666667f).toInt()
                                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                                val canvas = Canvas(bitmap)
                                // 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG. The color is opaque
                                // black, and only its alpha matters once the shader is set.
                                val paint = Paint(3)
                                val radius = size * 0.5f
                                paint.color = -16777216
                                val mode = Shader.TileMode.CLAMP
                                val shader = BitmapShader(source, mode, mode)
                                val matrix = Matrix()
                                matrix.setTranslate(-(source.width - size) / 2.0f, -(source.height - size) / 2.0f)
                                shader.setLocalMatrix(matrix)
                                paint.shader = shader
                                canvas.drawCircle(radius, radius, radius * 0.9166667f, paint)
                                canvas.setBitmap(null)
                                Icon.createWithBitmap(bitmap)
                            }
                        }
                        6 ->
                        {
                            // Type 6 is resolved without a Context, which is possible only from
                            // API 30. Earlier versions throw.
                            if (sdk < 30)
                            {
                                throw IllegalArgumentException("Context is required to resolve the file uri of the icon: " + iconCompat.c())
                            }
                            h0.a_2.a(iconCompat.c())
                        }
                        else -> throw IllegalArgumentException("Unknown type")
                    }
                    val tintList = iconCompat.g
                    if (tintList != null)
                    {
                        created.setTintList(tintList)
                    }
                    val tintMode = iconCompat.h
                    // The tint mode is applied only when it differs from IconCompat.k, so an
                    // untouched icon keeps the platform default.
                    if (tintMode != IconCompat.k)
                    {
                        created.setTintMode(tintMode)
                    }
                    icon = created
                }
            }
            else
            {
                icon = null
            }
            val title = action.f
            val intent = action.g
            val actionBuilder = Notification.Action.Builder(icon, title, intent)
            // The action extras are copied, so the flags added below never change the caller's
            // bundle.
            val bundle = if (actionExtras != null) Bundle(actionExtras) else Bundle()
            bundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
            if (sdk >= 24)
            {
                d0.j_2.b(actionBuilder, allowGeneratedReplies)
            }
            bundle.putInt("android.support.action.semanticAction", 0)
            if (sdk >= 28)
            {
                d0.l_2.a(actionBuilder)
            }
            if (sdk >= 29)
            {
                d0.e_2.d(actionBuilder)
            }
            if (sdk >= 31)
            {
                d0.m_2.a(actionBuilder)
            }
            bundle.putBoolean("android.support.action.showsUserInterface", action.d)
            actionBuilder.addExtras(bundle)
            notificationBuilder.addAction(actionBuilder.build())
        }

        // third receives the builder's extras as they stand now. The car extensions added below
        // are put into this copy separately.
        val builderExtras = compatBuilder.l
        if (builderExtras != null)
        {
            extras.putAll(builderExtras)
        }
        val sdkInt = Build.VERSION.SDK_INT
        notificationBuilder.setShowWhen(compatBuilder.i)
        notificationBuilder.setLocalOnly(compatBuilder.k)
        notificationBuilder.setGroup(null)
        notificationBuilder.setSortKey(null)
        notificationBuilder.setGroupSummary(false)
        notificationBuilder.setCategory(null)
        notificationBuilder.setColor(0)
        notificationBuilder.setVisibility(0)
        notificationBuilder.setPublicVersion(null)
        notificationBuilder.setSound(notification.sound, notification.audioAttributes)
        // Below API 28, persons are merged into the people list ahead of the existing entries.
        // From API 28 this list is not built; the persons are read again further down.
        if (sdkInt < 28)
        {
            var list: ArrayList<Any?>?
            if (persons == null)
            {
                list = null
            }
            else
            {
                list = ArrayList(persons.size)
                val iterator = persons.iterator()
                if (iterator.hasNext())
                {
                    throw qg.v_2.m(iterator)
                }
            }
            if (list != null)
            {
                if (people != null)
                {
                    val merged = q.f_2<Any?>(people.size + list.size)
                    merged.addAll(list)
                    merged.addAll(people)
                    list = ArrayList(merged)
                }
                people = list
            }
        }
        if (people != null && !people.isEmpty())
        {
            val peopleCount = people.size
            var personIndex = 0
            while (personIndex < peopleCount)
            {
                val person = people[personIndex]
                personIndex++
                notificationBuilder.addPerson(person as String)
            }
        }
        // Actions hidden from the phone UI are serialized under "android.car.EXTENSIONS" →
        // "invisible_actions", keyed "0", "1", …. compatBuilder.l is modified in place, so the
        // caller's builder sees the change too.
        if (invisibleActions.size > 0)
        {
            if (compatBuilder.l == null)
            {
                compatBuilder.l = Bundle()
            }
            var carExtensions = compatBuilder.l.getBundle("android.car.EXTENSIONS")
            if (carExtensions == null)
            {
                carExtensions = Bundle()
            }
            val carExtensionsCopy = Bundle(carExtensions)
            val actionsBundle = Bundle()
            for (i in 0 until invisibleActions.size)
            {
                val key = Integer.toString(i)
                val action = invisibleActions[i] as d0.h_2
                val actionBundle = Bundle()
                if (action.b == null)
                {
                    val iconRes = action.e
                    if (iconRes != 0)
                    {
                        action.b = IconCompat.a(iconRes)
                    }
                }
                val iconCompat = action.b
                val actionExtras = action.a
                // The icon is stored as the int from iconCompat.b(), or 0 when the action has no
                // icon.
                actionBundle.putInt("icon", if (iconCompat != null) iconCompat.b() else 0)
                actionBundle.putCharSequence("title", action.f)
                actionBundle.putParcelable("actionIntent", action.g)
                val extrasCopy = if (actionExtras != null) Bundle(actionExtras) else Bundle()
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.c)
                actionBundle.putBundle("extras", extrasCopy)
                actionBundle.putParcelableArray("remoteInputs", null)
                actionBundle.putBoolean("showsUserInterface", action.d)
                actionBundle.putInt("semanticAction", 0)
                actionsBundle.putBundle(key, actionBundle)
            }
            carExtensions.putBundle("invisible_actions", actionsBundle)
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle)
            if (compatBuilder.l == null)
            {
                compatBuilder.l = Bundle()
            }
            compatBuilder.l.putBundle("android.car.EXTENSIONS", carExtensions)
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy)
        }
        // This must run after the car extensions are written, because from API 24 compatBuilder.l
        // becomes the notification's extras.
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= 24)
        {
            notificationBuilder.setExtras(compatBuilder.l)
            d0.j_2.c(notificationBuilder)
        }
        if (sdkVersion >= 26)
        {
            d0.k_2.b(notificationBuilder)
            d0.k_2.d(notificationBuilder)
            d0.k_2.e(notificationBuilder)
            d0.k_2.f(notificationBuilder)
            d0.k_2.c(notificationBuilder)
            // When a channel id is set, sound, defaults, lights and vibration are cleared here so
            // that the channel settings apply.
            if (!TextUtils.isEmpty(compatBuilder.m))
            {
                notificationBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        if (sdkVersion >= 28)
        {
            val iterator = persons.iterator()
            if (iterator.hasNext())
            {
                throw qg.v_2.m(iterator)
            }
        }
        if (sdkVersion >= 29)
        {
            d0.e_2.b(notificationBuilder, compatBuilder.n)
            d0.e_2.c(notificationBuilder)
        }
        if (sdkVersion >= 36)
        {
            d0.n_2.a(notificationBuilder)
        }
    }
    */

    /* Left out: constructors of constraint-layout's BasicMeasure, of GoogleAccountCredential and of ViewModelProvider, merged in
     * by the shrinker; the app uses the real library classes (sync builds a GoogleAccountCredential).
    constructor(layout: v.f_2)
    {
        first = ArrayList<v.e_2>()
        second = w.b_2()
        third = layout
    }

    constructor(context: Context, scope: String)
    {
        AccountManager.get(context)
        first = context
        second = scope
    }

    // The target constructor takes (third, first, second), so owner.g() lands in third, owner.c()
    // in first and owner.d() in second.
    constructor(owner: androidx.fragment.app.FragmentActivity) : this(owner.g(), owner.c(), owner.d())
    */

    // This is the preferences form used by the settings getters and savers. second holds the
    // SharedPreferences and third one shared Editor for the file named by x_2.c(context). Mode 0
    // is private.
    constructor(context: Context)
    {
        first = context
        second = PreferenceManager.getDefaultSharedPreferences(context)
        third = (second as SharedPreferences).edit()
    }

    companion object
    {
        /**
         * Get the default value of the hide status bar option.
         * @param context the current context.
         * @return "0" on large screens, "2" otherwise.
         */
        @JvmStatic
        fun getDefaultHideStatusBar(context: Context): String
        {
            return if (Utils.isLargeScreen(context))
            {
                "0"
            }
            else
            {
                "2"
            }
        }

        /**
         * Get the current rendering mode (1 = classic reader).
         * @return The current mode.
         */
        @JvmStatic
        fun getRenderingMode(): Int
        {
            // −1 means no rendering mode was ever stored. The older "classic_reader" flag then
            // decides between 1 and 0.
            val mode = (KuroReaderApp.getInstance().prefs.second as SharedPreferences).getInt("rendering_mode", -1)

            if (mode == -1)
            {
                return if (KuroReaderApp.getInstance().prefs.getBooleanPreference("classic_reader", false)) 1 else 0
            }

            return mode
        }

        /**
         * Check if the current reading mode is classic.
         * @return TRUE if classic reading mode.
         */
        @JvmStatic
        fun isClassicReader(): Boolean
        {
            return getRenderingMode() == 1
        }

        @JvmStatic
        fun isDarkThemeActive(context: Context): Boolean
        {
            val pref = KuroReaderApp.getInstance().prefs.second as SharedPreferences
            return isDarkTheme(context, ThemeMode.fromValue(pref.getInt("theme_mode", 1)))
        }

        @JvmStatic
        fun isDarkTheme(context: Context, theme: ThemeMode): Boolean
        {
            // AUTO follows the system night mode only on API 29 and later. Below that it always
            // counts as light.
            return theme == ThemeMode.DARK || theme != ThemeMode.LIGHT &&
                    theme == ThemeMode.AUTO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    (context.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        /* Left out: GoogleAccountCredential.usingOAuth2, merged in by the shrinker; sync uses the real class.
        /**
         * Creates a new settings object from OAuth scopes
         * @param context the current context
         * @param scopes the OAuth2 scopes
         * @return the settings object
         */
        @JvmStatic
        fun forOAuthScopes(context: Context, scopes: Set<*>?): AppSettings
        {
            // The scopes must be non-null and non-empty for this check by xj.g.m.
            xj.g.m(scopes != null && scopes.iterator().hasNext())
            // The scope string is "oauth2: " followed by what ug.a_2(" ").a builds from the
            // scopes.
            val scope = "oauth2: " + ug.a_2(' '.toString()).a(scopes)
            return AppSettings(context, scope)
        }
        */

        @JvmStatic
        fun getCategoryListMode(): Int
        {
            // The stored int is matched against t.e_2.e of each of the three modes. A value that
            // matches none, including the default 0 when it matches none, falls back to 1.
            val mode = (KuroReaderApp.getInstance().prefs.second as SharedPreferences).getInt("category_list_mode", 0)
            for (viewMode in ConnectionType.values(3))
            {
                if (ConnectionType.ordinal(viewMode) == mode)
                {
                    return viewMode
                }
            }

            return 1
        }

        @JvmStatic
        fun getMainBookListMode(): Int
        {
            val mode = (KuroReaderApp.getInstance().prefs.second as SharedPreferences).getInt("main_book_list_mode", 0)
            for (viewMode in ConnectionType.values(3))
            {
                if (ConnectionType.ordinal(viewMode) == mode)
                {
                    return viewMode
                }
            }

            return 1
        }
    }

    /**
     * Apply required theme to the context.
     * @param context the application's context.
     */
    fun applyTheme(context: Context)
    {
        val preferences = second as SharedPreferences
        val theme = ThemeMode.fromValue(preferences.getInt("theme_mode", 1))
        val color = ThemeColor.fromKey(preferences.getString("interface_theme_color", "default"))
        if (isDarkTheme(context, theme))
        {
            if (preferences.getBoolean("theme_amoled_dark", false))
            {
                context.setTheme(color.amoledTheme)
            }
            else
            {
                context.setTheme(color.darkTheme)
            }
        }
        else
        {
            context.setTheme(color.lightTheme)
        }
    }

    fun getSortingMode(): Int
    {
        // "name" maps to 1, "date" to 3 and "size" to 2. Any other string falls back to 1, the
        // same as "name".
        val mode = (second as SharedPreferences).getString("sorting_mode", "name")
        return when (mode)
        {
            "name" -> 1
            "date" -> 3
            "size" -> 2
            else -> 1
        }
    }

    /* Left out: GoogleAccountCredential.getToken, a RecyclerView helper and google-api-client's response check, merged in by
     * the shrinker; the libraries use their own.
    /**
     * Get an OAuth token for the configured account and scope.
     * @return the token.
     */
    fun getToken(): String
    {
        // The loop never repeats. The first pass either returns the token or rethrows the
        // IOException.
        while (true)
        {
            try
            {
                return f7.b_2.b(first as Context, third as String?, second as String?)
            }
            catch (e: IOException)
            {
                throw e
            }
        }
    }

    /**
     * Get the layout manager of the recycler view if it is a vertical linear one.
     * @return the layout manager, or NULL.
     */
    fun getLinearLayoutManager(): LinearLayoutManager?
    {
        val layoutManager = (first as RecyclerView).getLayoutManager()
        if (layoutManager !is LinearLayoutManager)
        {
            return null
        }
        val linearLayoutManager = layoutManager
        // 1 is LinearLayoutManager.VERTICAL. Horizontal managers yield null.
        if (linearLayoutManager.M != 1)
        {
            return null
        }
        return linearLayoutManager
    }

    /**
     * Pass the response to the chained handler, then throw if it was not successful.
     * @param response the received response.
     */
    @Throws(k9.b_2::class)
    fun checkResponse(response: v_2)
    {
        // The chained handler checks first, so an inner failure is thrown before this handler's
        // own check.
        val next = first as AppSettings?
        next?.checkResponse(response)
        // Throws only when p_2.J rejects the response code and t_3 is set on second. Otherwise a
        // failed response passes silently.
        if (!com.google.android.gms.internal.auth.p_2.J(response.a) && (second as o9.m_2).t_3)
        {
            throw (third as u9.g).e(response)
        }
    }
    */

    /**
     * Check if current library document file sort should be natural.
     * @return TRUE if documents files should be sorted by natural sort.
     */
    val isNaturalFilesSort: Boolean
        get()
        {
            return (second as SharedPreferences).getBoolean("natural_files_sort", true)
        }


    val isAutoCropEnabled: Boolean
        get()
        {
            return (second as SharedPreferences).getBoolean("auto_crop_image", false)
        }

    val is32BitsEnabled: Boolean
        get()
        {
            return (second as SharedPreferences).getBoolean("32bits", false)
        }

    val isPagePreRenderEnabled: Boolean
        get()
        {
            return (second as SharedPreferences).getBoolean("page_pre_render", true)
        }

    val isSortingReversed: Boolean
        get()
        {
            return (second as SharedPreferences).getBoolean("sorting_reverse", false)
        }

    /**
     * Check if is duplex landscape is enabled.
     * @return TRUE if duplex is enabled.
     */
    fun isDoublePageLandscape(): Boolean
    {
        return (second as SharedPreferences).getBoolean("double_page_landscape", false)
    }

    /**
     * Save authors filters list, joined by ';'.
     * @param authorsFilters the authors filters to save.
     */
    fun saveAuthorFilters(authorsFilters: ArrayList<AuthorRole>)
    {
        val editor = third as SharedPreferences.Editor
        val authorFiltersString = StringBuilder()
        for (i in authorsFilters.indices)
        {
            val f = authorsFilters[i]
            // Dedup is by substring of the text built so far, so type 1 is skipped once 12 has
            // been added. A skipped last item leaves a trailing ';', which getAuthorFilters drops.
            if ("" + f.code !in authorFiltersString.toString())
            {
                authorFiltersString.append(f.code)
                if (i != authorsFilters.size - 1)
                {
                    authorFiltersString.append(";")
                }
            }
        }
        editor.putString("author_filters", authorFiltersString.toString())
        editor.apply()
        editor.commit()
    }

    /**
     * Find the persisted prefix matching the given value.
     * @param val the value to search.
     * @return the matching prefix, if not found NULL.
     */
    fun findGrantedUriPrefix(`val`: String): String?
    {
        val grantedUriContent = (second as SharedPreferences).getString("granted_uri", null) ?: return null
        // Entries are "prefix?uri" joined by '|', and the first prefix that `val` starts with
        // wins. If nothing was ever saved, null is returned, as in findGrantedUri.
        val fragments = grantedUriContent.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for (fragment in fragments)
        {
            val uri = fragment.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (`val`.startsWith(uri[0]))
            {
                return uri[0]
            }
        }

        return null
    }

    /**
     *  Get a persisted granted Uri whose prefix matches the given value.
     *  @param context the current context.
     *  @param val the value to search.
     *  @return the persisted granted Uri, if not found or no longer granted NULL.
     */
    fun findGrantedUri(context: Context, `val`: String): Uri?
    {
        val grantedUriContent = (second as SharedPreferences).getString("granted_uri", null) ?: return null

        val fragments = grantedUriContent.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var uri: Uri? = null
        for (fragment in fragments)
        {
            // Each entry needs a '?' for index 1 to exist. saveGrantedUri always writes one.
            val uriFragments = fragment.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (`val`.startsWith(uriFragments[0]))
            {
                uri = Uri.parse(uriFragments[1])
                break
            }
        }

        // A match counts only while the platform still lists the URI among persisted permissions,
        // compared as strings.
        val per = context.getContentResolver().getPersistedUriPermissions()

        if (uri != null)
        {
            for (p in per)
            {
                if (p.getUri().toString() == uri.toString())
                {
                    return uri
                }
            }
        }

        return null
    }

    /**
     * Save granted Uri to keep access to storage (using grant Uri access write).
     * @param raw the prefix to match.
     * @param uri the granted Uri.
     */
    fun saveGrantedUri(raw: String, uri: String)
    {
        val editor = third as SharedPreferences.Editor
        val grantedUriContent = (second as SharedPreferences).getString("granted_uri", null)

        // Blank arguments save nothing. Both parts are trimmed before storing.
        if (raw.trim() == "" || uri.trim() == "")
        {
            return
        }

        val valToSave = raw.trim() + "?" + uri.trim()

        var key = ""
        if (grantedUriContent != null && grantedUriContent.trim() != "")
        {
            key = grantedUriContent + "|"
        }

        // Entries are appended, so "a?x" followed by saving "b?y" gives "a?x|b?y". An entry
        // already present as a substring is not added again.
        if (valToSave !in key)
        {
            editor.putString("granted_uri", key + valToSave)
            editor.apply()
            editor.commit()
        }
    }

    /**
     * Get the saved authors filters list.
     * @return the authors filters.
     */
    fun getAuthorFilters(): ArrayList<AuthorRole>
    {
        val authorsList = ArrayList<AuthorRole>()
        val author = (second as SharedPreferences).getString("author_filters", null)
        // If nothing is saved, all eight roles are returned. An empty string gives only UNKNOWN. A
        // single type is stored without ';'. Non-numeric parts throw NumberFormatException.
        if (author == null)
        {
            authorsList.addAll(
                    listOf(AuthorRole.WRITER, AuthorRole.PENCILLER, AuthorRole.INKER, AuthorRole.COLORIST, AuthorRole.LETTERER, AuthorRole.COVER_ARTIST, AuthorRole.EDITOR, AuthorRole.UNKNOWN))
        }
        else if (author.contains(";"))
        {
            val authorsArray = author.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            for (aauthor in authorsArray)
            {
                authorsList.add(AuthorRole.fromCode(Integer.parseInt(aauthor)))
            }
        }
        else if (author.isEmpty())
        {
            authorsList.add(AuthorRole.UNKNOWN)
        }
        else
        {
            authorsList.add(AuthorRole.fromCode(Integer.parseInt(author)))
        }
        return authorsList
    }

    /**
     * Get the authors filter query.
     * @return the authors filter query.
     */
    fun buildAuthorFilterQuery(): String?
    {
        val type = (second as SharedPreferences).getString("author_filters", null) ?: return null
        if (type.contains(";"))
        {
            val typeArray = type.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val sb = StringBuilder("(")
            for (i in typeArray.indices)
            {
                // "1;3" becomes "(type LIKE '%1%' OR type LIKE '%3%')". A single stored value of
                // "7" yields no filter.
                sb.append("type LIKE '%").append(typeArray[i]).append("%'")
                if (i != typeArray.size - 1)
                {
                    sb.append(" OR ")
                }
            }
            sb.append(")")
            return sb.toString()
        }
        else if (type.isEmpty())
        {
            return null
        }
        else if (type == "7")
        {
            return null
        }
        return "type LIKE '%$type%'"
    }

    /**
     * Save sorting reverse order option.
     * @param rev reverse or not.
     */
    fun saveSortingReverse(rev: Boolean)
    {
        val editor = third as SharedPreferences.Editor
        editor.putBoolean("sorting_reverse", rev)
        editor.apply()
        editor.commit()
    }

    /**
     * Get the documents list mode for file browser.
     * @return the chosen files list mode.
     */
    val fileListMode: Int
        get()
        {
            val mode = (second as SharedPreferences).getInt("file_list_mode", 0)
            for (viewMode in ConnectionType.values(3))
            {
                if (ConnectionType.ordinal(viewMode) == mode)
                {
                    return viewMode
                }
            }
            return 1
        }

    /**
     * Save library mode.
     * @param mode the library mode requested.
     */
    fun saveLibMode(mode: Int)
    {
        val editor = third as SharedPreferences.Editor
        editor.putInt("lib_mode", ConnectionType.ordinal(mode))
        editor.apply()
        editor.commit()
    }

    fun saveImageFitMode(mode: ImageFitMode)
    {
        val editor = third as SharedPreferences.Editor
        editor.putInt("image_fit_mode", mode.value)
        editor.apply()
        editor.commit()
    }

    val imageFitMode: ImageFitMode
        get()
        {
            val mode = (second as SharedPreferences).getInt("image_fit_mode", 0)
            for (i in ImageFitMode.values())
            {
                if (i.value == mode)
                {
                    return i
                }
            }
            return ImageFitMode.CENTER_INSIDE
        }


    /**
     * Save page display mode.
     * @param mode the page display mode requested.
     */
    fun savePageDisplayMode(mode: Int)
    {
        val editor = third as SharedPreferences.Editor
        editor.putInt("page_display_mode", ConnectionType.ordinal(mode))
        editor.apply()
        editor.commit()
    }

    /**
     * Get page preferred display mode.
     * @return the page display mode requested.
     */
    fun getPageDisplayMode(): Int
    {
        val mode = (second as SharedPreferences).getInt("page_display_mode", 0)

        for (viewMode in ConnectionType.values(4))
        {
            if (ConnectionType.ordinal(viewMode) == mode)
            {
                return viewMode
            }
        }

        return 1
    }

    /**
     * Get maximum allowed resolution.
     * @return the maximum allowed resolution.
     */
    fun getMaxResolution(): Int
    {
        // The stored value must be a numeric string, or parseInt throws NumberFormatException.
        return Integer.parseInt((second as SharedPreferences).getString("max_res", "0"))
    }

    /**
     * Get the default grid display size of the library.
     * @return the grid display size.
     */
    fun getLibraryGridDisplaySize(): Int
    {
        return (second as SharedPreferences).getInt("library_def_grid_display_size", 100)
    }

    /**
     * Set int preference value.
     * @param pref the preference name.
     * @param i the new preference value.
     */
    fun saveInt(i: Int, pref: String?)
    {
        val editor = third as SharedPreferences.Editor
        editor.putInt(pref, i)
        editor.apply()
        editor.commit()
    }

    /**
     * Set long preference value.
     * @param l the new preference value.
     * @param pref the preference name.
     */
    fun saveLong(l: Long, pref: String?)
    {
        val editor = third as SharedPreferences.Editor
        editor.putLong(pref, l)
        editor.apply()
        editor.commit()
    }

    /**
     * Set boolean preference value.
     * @param pref the preference name.
     * @param bool the new preference value.
     */
    fun saveBoolean(pref: String?, bool: Boolean)
    {
        val editor = third as SharedPreferences.Editor
        editor.putBoolean(pref, bool)
        editor.apply()
        editor.commit()
    }

    /**
     * Set string preference value.
     * @param pref the preference name.
     * @param str the new preference value.
     */
    fun saveString(pref: String?, str: String?)
    {
        val editor = third as SharedPreferences.Editor
        editor.putString(pref, str)
        editor.apply()
        editor.commit()
    }

    /**
     * Get boolean preference value.
     * @param pref the preference name.
     * @param def the default value.
     */
    fun getBooleanPreference(pref: String, def: Boolean): Boolean
    {
        return (second as SharedPreferences?)?.getBoolean(pref, def) ?: def
    }

    /**
     * Get the preferred language locale.
     * @return Return language locale.
     */
    val locale: Locale
        get()
        {
            val lang = (second as SharedPreferences).getString("language", "system")
            if (lang != null && lang != "system")
            {
                // Codes of up to three characters become a language-only Locale. Longer ones use
                // characters 0–1 as the language and everything from index 3 as the region, so
                // "pt-BR" gives Locale("pt", "br").
                if (lang.lowercase(Locale.getDefault()).length <= 3)
                {
                    return Locale(lang.lowercase(Locale.getDefault()))
                }
                return Locale(lang.lowercase(Locale.getDefault()).substring(0, 2), lang.lowercase(Locale.getDefault()).substring(3))
            }
            return Locale.getDefault()
        }

    /* Left out: a RecyclerView helper and constraint-layout's BasicMeasure, merged in by the shrinker; they need members that
     * the libraries keep to themselves.
    /**
     * Get first child height of the recycler view.
     * @return height first child or 0 if recycler is empty.
     */
    fun getFirstChildHeight(): Int
    {
        val rvRect = third as Rect
        val rv: ViewGroup = first as RecyclerView
        if (rv.getChildCount() == 0)
        {
            return 0
        }
        val child = rv.getChildAt(0)
        // The same Rect in third is reused and filled by RecyclerView.P for the first child.
        RecyclerView.P(rvRect, child)
        return rvRect.height()
    }

    /**
     * Resize the layout, keeping its minimum sizes, then lay out the container for the given pass.
     * @param layout the layout to resize.
     * @param pass the pass to lay out.
     * @param maxWidth the new width.
     * @param maxHeight the new height.
     */
    fun applyWidgetBounds(layout: v.f_2, pass: Int, maxWidth: Int, maxHeight: Int)
    {
        val minWidth = layout.c0
        val minHeight = layout.d0

        // The minimums are zeroed before P and M so the new size is not clamped by them. They are
        // restored afterwards, with negatives raised to 0.
        layout.c0 = 0
        layout.d0 = 0
        layout.P(maxWidth)
        layout.M(maxHeight)
        layout.c0 = if (minWidth < 0) 0 else minWidth
        layout.d0 = if (minHeight < 0) 0 else minHeight

        val container = third as v.f_2
        container.w0 = pass
        container.V()
    }

    fun collectMatchConstraintWidgets(layout: v.f_2)
    {
        @Suppress("UNCHECKED_CAST")
        val matchConstraintWidgets = first as ArrayList<Any?>
        matchConstraintWidgets.clear()
        val size = layout.t0.size
        for (i in 0 until size)
        {
            val child = layout.t0[i] as v.e_2
            val behaviours = child.T
            val matchConstraint = v.d_2.MATCH_CONSTRAINT
            // A child is collected when either dimension is MATCH_CONSTRAINT. The list in first is
            // cleared on every call.
            if (behaviours[0] == matchConstraint || behaviours[1] == matchConstraint)
            {
                matchConstraintWidgets.add(child)
            }
        }

        layout.v0.b = true
    }
    */

    fun applyFragmentStatusBarVisibility(fragment: androidx.fragment.app.DialogFragment)
    {
        applyStatusBarVisibility(fragment.dialog)
    }

    fun applyDialogStatusBarVisibility(fragment: BaseDialogFragment)
    {
        applyStatusBarVisibility(fragment.dialog)
    }

    fun applyStatusBarVisibility(dialog: Dialog?)
    {
        if (dialog == null)
        {
            return
        }
        // With no stored value, large screens get "0" (show) and others get "2".
        val hide = (second as SharedPreferences).getString("hide_status_bar", getDefaultHideStatusBar(first as Context))!!
        // "1": always hide, "2": hide in landscape, "3": hide in portrait, anything else: show
        if (hide == "1"
                || hide == "2" && Utils.getDialogOrientation(dialog) == Configuration.ORIENTATION_LANDSCAPE
                || hide == "3" && Utils.getDialogOrientation(dialog) == Configuration.ORIENTATION_PORTRAIT)
        {
            // A dialog without a window makes !! throw. The catch swallows that, leaving the flags
            // unchanged.
            try
            {
                dialog.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            catch (ignored: Exception)
            {
            }
        }
        else
        {
            try
            {
                dialog.getWindow()!!.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            catch (ignored: Exception)
            {
            }
        }
    }

    /* Left out: constraint-layout's BasicMeasure.measure, ViewModelProvider.get, material's ExtendedFloatingActionButton size,
     * GoogleAccountCredential.initialize and BouncyCastle's ECDSASigner, merged in by the shrinker. They need non-public library
     * members and nothing of the app calls them; the real library classes are used.
    fun measureConstraintWidget(measureStrategy: Int, constraintWidget: v.e_2, constraintLayout: z.e_2): Boolean
    {
        val measure = second as w.b_2
        val behaviours = constraintWidget.T
        val resolvedDefaults = constraintWidget.t_3
        measure.a = behaviours[0]
        measure.b = behaviours[1]
        measure.c = constraintWidget.r()
        measure.d = constraintWidget.l()
        measure.i = false
        measure.j = measureStrategy
        val matchConstraint = v.d_2.MATCH_CONSTRAINT
        val horizontalBehavior = measure.a == matchConstraint
        val verticalBehavior = measure.b == matchConstraint
        val horizontalDimensionFixed = horizontalBehavior && constraintWidget.X > 0f
        val verticalDimensionFixed = verticalBehavior && constraintWidget.X > 0f
        val fixed = v.d_2.FIXED

        // A MATCH_CONSTRAINT side with a positive X and a resolved default of 4 is measured as
        // FIXED.
        if (horizontalDimensionFixed && resolvedDefaults[0] == 4)
        {
            measure.a = fixed
        }
        if (verticalDimensionFixed && resolvedDefaults[1] == 4)
        {
            measure.b = fixed
        }

        constraintLayout.b(constraintWidget, measure)
        constraintWidget.P(measure.e)
        constraintWidget.M(measure.f)
        constraintWidget.E = measure.h
        constraintWidget.J(measure.g)
        // The strategy is reset to 0 after each measurement. The return value is the flag that
        // constraintLayout.b set.
        measure.j = 0

        return measure.i
    }

    /**
     * Get the view model of the given class, creating it if it is not present.
     * @param clazz the class of the ViewModel.
     * @return the view model.
     */
    fun <T : ViewModel> obtainViewModel(clazz: Class<T>): ViewModel
    {
        // Local and anonymous classes have no canonical name, so they cannot form the default key.
        val keyName = clazz.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

        return obtainViewModelForKey(clazz, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + keyName)
    }

    fun <T : ViewModel> obtainViewModelForKey(clazz: Class<T>, key: String): ViewModel
    {
        val mFactory = second as androidx.lifecycle.ViewModelProvider.Factory
        val mViewModelStore = first as u0_2
        val viewModels = mViewModelStore.a
        val existing = viewModels.get(key) as ViewModel?
        if (clazz.isInstance(existing))
        {
            val requeryFactory: o0_2?
            if (mFactory is o0_2)
            {
                requeryFactory = mFactory
            }
            else
            {
                requeryFactory = null
            }
            if (requeryFactory != null)
            {
                val lifecycle = requeryFactory.d
                if (lifecycle != null)
                {
                    val registry = requeryFactory.h
                    k0.a(existing, registry, lifecycle)
                }
            }
            return existing as ViewModel
        }
        val extras = f1.b_2(third as a5.v_2)
        @Suppress("UNCHECKED_CAST")
        (extras.b as LinkedHashMap<Any?, Any?>).put(r0_2.b, key)
        val viewModel: ViewModel = try
        {
            mFactory.n(clazz, extras)
        }
        catch (e: AbstractMethodError)
        {
            mFactory.e(clazz)
        }

        // An instance stored under the same key, possibly of another class, is replaced and has
        // b() called on it.
        val previousViewModel = viewModels.put(key, viewModel) as ViewModel?
        previousViewModel?.b()

        return viewModel
    }

    override fun b(): Int
    {
        val height = (third as ExtendedFloatingActionButton).w2
        // −1 defers to the size from first. 0 and −2 fall back to the measured size. Any other
        // value is an explicit size.
        if (height == -1)
        {
            return (first as k2.c_2).b()
        }
        if (height != 0 && height != -2)
        {
            return height
        }
        return ((second as q0.f_2).a as ExtendedFloatingActionButton).getMeasuredHeight()
    }

    override fun d(): Int
    {
        val width = (third as ExtendedFloatingActionButton).v2
        if (width == -1)
        {
            return (first as k2.c_2).d()
        }
        if (width != 0 && width != -2)
        {
            return width
        }
        return (second as q0.f_2).d()
    }

    override fun getPaddingEnd(): Int
    {
        return (third as ExtendedFloatingActionButton).p2
    }

    override fun getPaddingStart(): Int
    {
        return (third as ExtendedFloatingActionButton).o2
    }

    override fun p(): ViewGroup.LayoutParams
    {
        val button = third as ExtendedFloatingActionButton
        var width = button.v2
        // A size of 0 becomes −2, ViewGroup.LayoutParams.WRAP_CONTENT.
        width = if (width == 0) -2 else width
        val height = button.w2
        return ViewGroup.LayoutParams(width, if (height != 0) height else -2)
    }

    override fun j(request: o9.m_2)
    {
        val handler = androidx.activity.o_2()
        // One handler pointing back to this object is installed as both request.a and request.n.
        handler.c = this
        request.a = handler
        request.n = handler
    }

    override fun getOrder(): BigInteger
    {
        return (second as w_2).b.d
    }

    override fun init(forSigning: Boolean, param: org.bouncycastle.crypto.g)
    {
        val providedRandom: SecureRandom?
        if (forSigning)
        {
            // For signing, a t0_2 wrapper carries both the key (b) and the caller's random (a). A
            // bare parameter is taken as the key itself.
            if (param is t0_2)
            {
                second = param.b as y_2?
                providedRandom = param.a
            }
            else
            {
                second = param as y_2?
                providedRandom = null
            }
        }
        else
        {
            second = param as z_2?
            providedRandom = null
        }
        ra.k_2.F("ECDSA", second as w_2?, forSigning)
        org.bouncycastle.crypto.CryptoServicesRegistrar.a()
        // A SecureRandom is kept only for signing with a k calculator whose b() is false. The one
        // carried in a t0_2 parameter is preferred, and org.bouncycastle.crypto.CryptoServicesRegistrar.b() is used
        // when none was given. Verification and deterministic signing leave third null.
        third = if (forSigning && !(first as kh.b_2).b()) (providedRandom ?: org.bouncycastle.crypto.CryptoServicesRegistrar.b()) else null
    }

    // Produces the pair (r, s) with s = k⁻¹·(e + d·r) mod n, where n is the order, d the private
    // value and e the message digest read as an unsigned integer. The loop draws a fresh k
    // whenever r or s comes out zero, so the result never holds a zero.
    override fun g(message: ByteArray): Array<BigInteger>
    {
        val parameters = (second as w_2).b
        val order = parameters.d
        val bitLength = order.bitLength()
        val messageBitLength = message.size * 8
        var e = BigInteger(1, message)
        // The digest is cut down to its leftmost order-bit-length bits. For a 256-bit order and a
        // 48-byte message (384 bits), e is shifted right by 128. A shorter message is used
        // unchanged.
        if (bitLength < messageBitLength)
        {
            e = e.shiftRight(messageBitLength - bitLength)
        }
        val privateValue = (second as y_2).c
        val kCalculator = first as kh.b_2
        // When b() is true, k depends only on the order, the private value and the message, and
        // the SecureRandom is not used. Otherwise k comes from the random that init stored in
        // third.
        if (kCalculator.b())
        {
            kCalculator.d(order, privateValue, message)
        }
        else
        {
            kCalculator.c(order, third as SecureRandom?)
        }
        val basePointMultiplier: e0_2 = ai.r_2(0)
        while (true)
        {
            val k = kCalculator.a()
            val point = basePointMultiplier.v(parameters.c, k).p()
            point.b()
            // r is the affine x coordinate reduced mod the order. It is taken only after the point
            // is normalized by p().
            val r = point.b.K().mod(order)
            val zero = ai.a_2.i
            if (r != zero)
            {
                val s = BigIntegers.modOddInverse(order, k)
                    .multiply(e.add(privateValue.multiply(r))).mod(order)
                if (s != zero)
                {
                    return arrayOf(r, s)
                }
            }
        }
    }

    // Checks an (r, s) pair against the public key in second. Both values must lie in [1, order −
    // 1], or the result is false without any curve arithmetic.
    override fun i(r: BigInteger, s: BigInteger, message: ByteArray): Boolean
    {
        val parameters = (second as w_2).b
        val order = parameters.d
        val bitLength = order.bitLength()
        val messageBitLength = message.size * 8
        var e = BigInteger(1, message)
        if (bitLength < messageBitLength)
        {
            e = e.shiftRight(messageBitLength - bitLength)
        }
        val one = ai.a_2.j
        if (r >= one && r < order && s >= one && s < order)
        {
            val inverse = BigIntegers.modOddInverseVar(order, s)
            // With w = s⁻¹ mod n, u1 = e·w and u2 = r·w. The point below is u1·G + u2·Q, where G
            // is parameters.c and Q is the public point.
            val u1 = e.multiply(inverse).mod(order)
            val u2 = r.multiply(inverse).mod(order)
            val point = e0_2.I(parameters.c, u1, (second as z_2).c, u2)
            // When l() is true on the combined point, it falls through to return false.
            if (!point.l())
            {
                val curve = point.a
                if (curve != null)
                {
                    val cofactor = curve.e
                    // This shortcut applies only to curves whose cofactor is known and no larger
                    // than ai.a_2.o. Other curves use the normalized comparison at the end.
                    if (cofactor != null && cofactor <= ai.a_2.o)
                    {
                        val coordinateSystem = curve.f
                        // The denominator depends on the coordinate system number. For systems 2,
                        // 3 and 4 the value from j() is passed through E() first. Any other system
                        // gets null and takes the normalized path.
                        val denominator: e0_2? = when (coordinateSystem)
                        {
                            1 -> point.j()
                            2, 3, 4 -> point.j().E()
                            6, 7 -> point.j()
                            else -> null
                        }
                        if (denominator != null && !denominator.s())
                        {
                            val x = point.b
                            var candidate = r
                            // The point is not normalized here. Each candidate r, r + n, r + 2n, …
                            // is mapped onto the curve field by j() and scaled by the denominator,
                            // then compared with the raw x coordinate. Candidates are tried only
                            // while curve.n accepts them, because an affine x that reduces to r
                            // mod n may exceed n.
                            while (curve.n(candidate))
                            {
                                if (curve.j(candidate).w(denominator) == x)
                                {
                                    return true
                                }
                                candidate = candidate.add(order)
                            }
                            return false
                        }
                    }
                }
                // This is the general path: normalize the point and compare its affine x, reduced
                // mod the order, with r.
                val normalized = point.p()
                normalized.b()
                return normalized.b.K().mod(order) == r
            }
        }
        return false
    }
    */
}
