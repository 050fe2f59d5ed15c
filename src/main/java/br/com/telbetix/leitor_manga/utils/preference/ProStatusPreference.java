/*
 * Settings row that shows the license status stored in private shared preferences. On each bind it
 * starts in the invalid state and decodes the stored key into issue time, expiry and signature. It
 * asks LicensingSystem to check the signature and clears the invalid flag only when the signature
 * passes and the current time lies between issue and expiry. Any decoding or parsing failure
 * leaves the row in the red expired style with a click listener attached.
 */
package br.com.telbetix.leitor_manga.utils.preference;

import app.reader.ActionClickListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;

public class ProStatusPreference extends Preference {
    public ProStatusPreference(Context context) {
        this(context, null);
    }

    public ProStatusPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProStatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must provide root_layout and the standard icon, title and summary ids that
        // onBindViewHolder looks up.
        this.setLayoutResource(R.layout.pro_status_preference);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        View holderItemView = holder.itemView;
        holderItemView.setClickable(false);
        View rootNavigationLayout = holderItemView.findViewById(R.id.root_layout);
        rootNavigationLayout.setClipToOutline(true);
        // Starts true so that every failing path ends in the expired styling below: no key, wrong
        // field count, bad Base64, an unparsable number or a rejected signature.
        boolean isPreviousLicenseSubscriptionInvalid = true;
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        TextView subtitleView = (TextView) holder.findViewById(android.R.id.summary);
        iconView.setImageResource(R.drawable.ic_checkbox_circle_checked);
        titleView.setText(R.string.license_status_settings);

        Context context = this.getContext();
        String storedLicense = context.getSharedPreferences("license_manager", Context.MODE_PRIVATE).getString("license_key", null);
        if (storedLicense != null && !storedLicense.isEmpty()) {
            try {
                // Stored license: Base64 of "issuedAt|validUntil|Base64(signature)"
                byte[] storedLicenseBlob = Base64.decode(storedLicense, Base64.NO_WRAP);
                ArrayList<String> licenseBlobFields = Utils.splitToList(new String(storedLicenseBlob), '|');
                // Exactly three fields are required; any other count skips validation and leaves
                // the flag invalid.
                if (licenseBlobFields.size() == 3) {
                    String licenseIssuedAtUnixSeconds = licenseBlobFields.get(0);
                    String licenseValidUntilUnixSeconds = licenseBlobFields.get(1);
                    byte[] licenseSignature = Base64.decode(licenseBlobFields.get(2), Base64.NO_WRAP);

                    // Long.parseLong throws on non-numeric text, and the catch below turns that
                    // into the expired display.
                    final long issuedAtSecondsLong = Long.parseLong(licenseIssuedAtUnixSeconds);
                    final long validUntilSecondsLong = Long.parseLong(licenseValidUntilUnixSeconds);
                    final long nowSeconds = System.currentTimeMillis() / 1000L;

                    if (LicensingSystem.validateLicense(licenseIssuedAtUnixSeconds, licenseValidUntilUnixSeconds, licenseSignature)) {
                        // Expiry is stored in seconds but DateFormat takes milliseconds, hence the
                        // multiply; for example, 90 seconds becomes 90000 ms.
                        final String recurringExpiration = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(validUntilSecondsLong * 1000L);
                        subtitleView.setText(context.getString(R.string.license_status_settings_activated, recurringExpiration));
                        isPreviousLicenseSubscriptionInvalid = false;
                        // The activated subtitle set above can still be overwritten: either time
                        // check marks the license invalid again, and the expired text then
                        // replaces it.
                        if (issuedAtSecondsLong > nowSeconds) {
                            isPreviousLicenseSubscriptionInvalid = true;
                        }
                        if (validUntilSecondsLong < nowSeconds) {
                            isPreviousLicenseSubscriptionInvalid = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isPreviousLicenseSubscriptionInvalid) {
            subtitleView.setText(R.string.license_status_settings_expired);
            subtitleView.setTextColor(Color.WHITE);
            titleView.setTextColor(Color.WHITE);
            iconView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            iconView.setImageResource(R.drawable.ic_error_outline);
            holderItemView.findViewById(R.id.root_layout).setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            // Only the invalid state gets a click handler on root_layout; itemView itself was made
            // non-clickable above.
            holderItemView.findViewById(R.id.root_layout).setOnClickListener(new ActionClickListener(5, this));
        }
    }

}
