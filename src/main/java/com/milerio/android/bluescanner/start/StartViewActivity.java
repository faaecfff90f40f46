package com.milerio.android.bluescanner.start;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.cf.CounterPair;
import app.cf.PageLocator;
import app.cf.PageTransitionMode;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.start.StartViewFragment;

import com.milerio.android.activity.PageFragmentActivity;
import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.bluescanner.office.R;

/**
 * The launcher: shows the start page, from which the user goes on to the setup wizard or the scan
 * view, or buys a licence.
 */
public class StartViewActivity extends PageFragmentActivity {

    public static final Logger LOG = LoggerProvider.getLogger("StartView");

    public static final PageLocator START_PAGE = new PageLocator("START", StartViewFragment::new);

    public static final CounterPair pageConfig = new CounterPair(R.id.activity_start_view__fragmentContainer,
            PageTransitionMode.REPLACE, new PageLocator[] { START_PAGE });

    @Override
    public final CounterPair createPageState() {
        return pageConfig;
    }

    @Override
    public final PageLocator getDefaultPage() {
        return START_PAGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_view);
        // The terms and the privacy policy in force are accepted on the What's new screen first
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (savedInstanceState == null
                && !(getString(R.string.commons_terms_of_service_url).equals(prefs.getString("tos_version", ""))
                && getString(R.string.commons_privacy_policy_url).equals(prefs.getString("privacy_policy_version", "")))) {
            startActivity(new Intent(this, WhatsNewActivity.class));
        }
    }
}
