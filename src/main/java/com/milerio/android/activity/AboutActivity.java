package com.milerio.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.milerio.android.TApplication;
import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.bluescanner.office.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements activity for about.html
 */
public class AboutActivity extends AbstractHtmlView {

    // ---------------- attributes --------------------------------------------

    /** {@link Button} for "ok" button. */
    public Button doneButton;

    /** {@link Button} for "credits" button. */
    public Button creditsButton;

    // ---------------- abstract method implementation ------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.android.activity.utils.AbstractHtmlView#processHtml(java.lang.String)
     */
    @Override
    public final String processHtml(final String content) {

        // initialize and check
        final TApplication app = (TApplication) getApplication();
        // A missing page yields placeholder text instead of the filled template, so no marker
        // replacement is attempted on null.
        if (content == null) {
            return "-- No Page Found --";
        }

        // get version
        final StringBuilder text = new StringBuilder(app.getVersionName() + "." + app.versionCode);
        // The licensing detail line is only added when license checks are allowed; otherwise the
        // version stays a single line.
        final String versionDetail = (!app.isLicenseCheckAllowed() ? null : app
                .getString(R.string.commons_version_detail_MOAS_text));
        if (versionDetail != null) {
            text.append("<br>").append((!app.isLicenseCheckAllowed() ? null : app
                    .getString(R.string.commons_version_detail_MOAS_text)));
        }
        // Example: version name 2.1 and version code 5 give 2.1.5, followed by <br> and the detail
        // text when present, and this string is inserted into the version resource format.
        final String version = getString(R.string.commons_version_text, text.toString());

        // get build date
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The build time is a fixed millisecond timestamp, not read from the device at runtime.
        final Date buildDate = new Date(1761036197962L);
        // The US locale keeps the date digits and pattern independent of the device language.
        final String buildDateText = getString(R.string.commons_version_buildDate, format.format(buildDate));

        // get copyright years
        final String years = getString(R.string.commons_version_years);

        // prepare and return html
        return content.replace("%%VERSION_TEXT%%", version).replace("%%BUILDDATE_TEXT%%", buildDateText)
                .replace("%%COPYRIGHT_TEXT%%", years);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.android.activity.utils.AbstractHtmlView#onHtmlLoaded()
     */
    @Override
    public final void onHtmlLoaded() {

        // initialize
        doneButton = findButton(R.id.commons_about_btn_done);
        creditsButton = findButton(R.id.commons_about_btn_credits);
        boolean showCredits = getResources().getBoolean(R.bool.commons_aboutbox_credits_available);
        // GONE also frees the button's layout space when the credits resource flag is false.
        if (!showCredits) creditsButton.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(final View v) {

        // handle "ok" button
        if (v == doneButton) {
            finish();

            // handle "credits" buton
        } else if (v == creditsButton) {
            // start credis activity
            final Intent url = new Intent(this, CreditsActivity.class);
            // Credits opens as a new activity above this one; the about page is not finished, so
            // leaving credits returns here.
            AboutActivity.super.startActivity(url);
        }
    }

    // ---------------- constructors ------------------------------------------

    /** Constructor. */
    public AboutActivity() {
        // The default constructor shows about.html; the second constructor lets another file be
        // shown with the same layout.
        this("about.html");
    }

    /** Constructor with the name of the html file to show. */
    public AboutActivity(final String fileName) {
        super(fileName, R.layout.commons_about, R.id.commons_about_contents);
    }
}
