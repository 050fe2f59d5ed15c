/*
 * Fills the about screen: it attaches one long-click listener and two button listeners, shows a
 * translator credit when the string resource translation_native reads "false", and writes the app
 * version, the build date and the version strings reported by the four archive classes into text
 * views. Besides onCreate, it offers two public helpers. One builds a chooser intent aimed at each
 * app that answers a mailto intent. The other assembles a plain-text block of package and device
 * details that ends in a prompt for an issue description. Neither helper uses the views set up in
 * onCreate.
 */
package br.com.telbetix.leitor_manga;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.BaseActivity;
import app.ui4.ActionLongClickListener;
import app.ui4.AboutClickListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;

import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class AboutActivity extends BaseActivity
{
    /**
     * Passed as the flags argument to getPackageInfo, so no optional package data is requested.
     */
    public static final int NO_FLAGS = 0;
    /**
     * Bound once in onCreate from the layout; each then gets one library-version line.
     */
    public TextView rarVersion,zipVersion,szVersion,tarVersion;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_new);
        rarVersion = findViewById(R.id.rar_version);
        zipVersion = findViewById(R.id.zip_version);
        szVersion = findViewById(R.id.sz_version);
        tarVersion = findViewById(R.id.tar_version);

        findViewById(R.id.kuro_icon).setOnLongClickListener(new ActionLongClickListener(0, this));

        MaterialButton updateNotesButton = findViewById(R.id.update_button);
        // Both buttons share AboutClickListener, and only the integer argument, 0 here and 1
        // below, tells them apart.
        updateNotesButton.setOnClickListener(new AboutClickListener(this, 0));

        MaterialButton changelogButton = findViewById(R.id.changelog_button);
        changelogButton.setOnClickListener(new AboutClickListener(this, 1));

        // The resource is compared as text, so only the exact string "false" reveals the credit
        // section; any other value leaves that section as the layout defines it.
        if(getString(R.string.translation_native).equals("false"))
        {
            findViewById(R.id.current_language_credit).setVisibility(View.VISIBLE);
            TextView contactLinks = findViewById(R.id.email_links);
            ImageView imgFlag = findViewById(R.id.icon_flag);
            imgFlag.setImageResource(R.drawable.country_flag);
            // The contact string is parsed as HTML, and LinkMovementMethod is what makes its links
            // respond to taps rather than just render.
            contactLinks.setText(Html.fromHtml(getString(R.string.translation_translator_contact)));
            contactLinks.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // If the date fails to parse, the exception is ignored; since parsing follows setting the
        // version text, only the date view keeps its layout default.
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS);
            TextView app_version = findViewById(R.id.app_version);
            // For example, versionName "1.2" with versionCode 34 shows "1.2 (build 34)".
            app_version.setText(String.format("%s (build %d)",pInfo.versionName,pInfo.versionCode));
            ApplicationInfo ai;
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // build_date must sit in the application's manifest meta-data as yyyy-MM-dd; Locale.US
            // keeps that pattern fixed whatever the device language, and the parsed date is then
            // shown in the device's own short date style.
            String buildDate = metaData.getString("build_date");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = dateFormat.parse(buildDate);
            TextView tvBuildDate = findViewById(R.id.buid_date_tv);
            tvBuildDate.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
        } catch (ParseException ignored) { }
         catch (PackageManager.NameNotFoundException e)
        {
            // A failed package lookup skips both the version and the date, leaving their views
            // unchanged.
            e.printStackTrace();
        }
        // These run outside the try, so the library versions are shown even when the package
        // lookup fails.
        String unrarVersion = CBRFile.getLibraryVersion();
        String minizipVersion = CBZFile.getZipLibraryVersion();
        String tarVersion = CBTFile.getTarLibraryVersion();
        String sZipVersion = CB7File.getLibraryVersion();
        // about_lib_ver is given the display name first and the version second.
        this.rarVersion.setText(String.format(getResources().getString(R.string.about_lib_ver),"Unrar",unrarVersion));
        this.zipVersion.setText(String.format(getResources().getString(R.string.about_lib_ver),"minizip-ng",minizipVersion));
        this.szVersion.setText(String.format(getResources().getString(R.string.about_lib_ver),"7-Zip",sZipVersion));
        this.tarVersion.setText(String.format(getResources().getString(R.string.about_lib_ver),"Microtar",tarVersion));
    }

    // Offers the given intent to every app that can handle e-mail.
    public final Intent createShareChooser(Intent shareIntent) {
        // Used as a list: remove(0) below takes the earliest added intent, not the one pop would
        // return.
        Stack<Intent> otherShareIntents = new Stack<>();
        // This intent is only used to find which packages handle e-mail; it is never launched.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        for (ResolveInfo resInfo : getPackageManager()
                .queryIntentActivities(emailIntent, 0)) {
            // Each package gets its own copy, so setPackage touches neither shareIntent nor the
            // other copies.
            Intent intent = new Intent(shareIntent);
            intent.setPackage(resInfo.activityInfo.packageName);
            otherShareIntents.add(intent);
        }
        if (!otherShareIntents.isEmpty()) {
            // The first copy becomes the chooser's main target and the rest go in as initial
            // intents; with three e-mail apps, that is one main target plus two extras.
            Intent chooserIntent = Intent.createChooser(otherShareIntents.remove(0),
                    /* title */"Share LOGs");
            Parcelable[] extraIntents = otherShareIntents
                    .toArray(new Intent[otherShareIntents.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            return chooserIntent;
        } else {
            // With no e-mail handler found, the original intent is offered to every app that
            // accepts it.
            return Intent.createChooser(shareIntent, /* title */"Share LOGs");
        }
    }

    /**
     * If the package lookup fails, the App and Build line is left out and the text starts with the
     * newline before the Android version.
     */
    public final String buildDebugInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo pInfo;
            // From Android 13 on, the PackageInfoFlags overload is used; older versions take the
            // int-flag overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0));
            else
                pInfo = getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS);
            sb.append("App : ").append(pInfo.packageName).append("\nBuild : ").append(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The trailing blank lines and prompt leave room for the user to type a description below
        // the details.
        sb.append("\nAndroid Version : ").append(Build.VERSION.RELEASE).append("\n\nDevice info: ")
          .append("\n   Model : ").append(Build.MODEL).append("\n   Brand : ").append(Build.BRAND)
          .append("\n   Product : ").append(Build.PRODUCT).append("\n   Device : ").append(Build.DEVICE)
          .append("\n   Codename : ").append(Build.VERSION.CODENAME).append("\n\n\nDescribe the issue (optional) : \n\n");
        return sb.toString();
    }
}
