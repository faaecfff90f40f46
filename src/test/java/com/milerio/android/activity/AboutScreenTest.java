/*
 * Drives the About settings screen, the About and Credits pages and the Welcome pager with
 * Robolectric. The click helper fires a preference's listener directly and returns the intent of
 * the activity it started. The tests check that intent's target class, action, data and extras.
 * The Welcome test steps the pager and checks that only the last page finishes it, starts the
 * activity named in the intent and records the version code.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity_About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The About settings page with the common entries, the About/Credits pages and the Welcome pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private static Intent click(PreferencesActivity_About activity, String key) {
        @SuppressWarnings("deprecation")
        Preference preference = activity.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Returns null if the listener started nothing, so the callers that read getComponent rely
        // on a start having happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void commonEntriesOpenTheirPagesAndLinks() {
        PreferencesActivity_About activity = Robolectric.buildActivity(PreferencesActivity_About.class).setup().get();

        assertEquals(AboutActivity.class.getName(), click(activity, "COMMON_VERSION").getComponent().getClassName());
        Intent welcome = click(activity, "COMMON_WELCOME");
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("backup-finished", false));
        Intent terms = click(activity, "COMMON_TERMS_AND_CONDITIONS");
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(activity.getString(R.string.commons_preferences_terms_and_conditions_link), terms.getDataString());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", click(activity, "COMMON_PERMISSIONS").getAction());

        // No activity is checked here; the click puts the preference summary on the clipboard,
        // which is compared below.
        click(activity, "COMMON_SYSTEMID");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        @SuppressWarnings("deprecation")
        CharSequence summary = activity.findPreference("COMMON_SYSTEMID").getSummary();
        assertEquals(summary.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheCredits() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        String html = shadowOf(about.webView).getLastLoadDataWithBaseURL().data;
        // The page HTML must carry versionName and versionCode joined by a dot, and the text %%
        // must not remain in it.
        assertTrue(html, html.contains(app.getVersionName() + "." + app.versionCode));
        assertFalse(html.contains("%%"));

        about.creditsButton.performClick();
        Intent credits = shadowOf(about).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        // The credits intent is replayed to build the Credits page, which hides its own credits
        // button.
        CreditsActivity page = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();
        assertEquals(View.GONE, page.creditsButton.getVisibility());
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<"));
        page.doneButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void welcomeOpensTheMainActivityAfterTheLastPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("backup-finished", true)
                .putExtra("main-activity", AboutActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Four pages, indexes 0 to 3; only moving to index 3 finishes the activity.
        assertEquals(4, welcome.pagerAdapter.getCount());

        welcome.pagerAdapter.viewPager.setCurrentItem(2);
        // Idling the main looper runs anything the page change posted before the checks are made.
        ShadowLooper.idleMainLooper();
        assertEquals(welcome.getString(R.string.commons_welcome_activity_swipe_start), welcome.infoText.getText().toString());
        assertFalse(welcome.isFinishing());

        welcome.pagerAdapter.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
        assertEquals(AboutActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        // Reaching the last page stores the running versionCode under LAST_VERSION_CODE. The
        // default of -1 would show if nothing had been written.
        assertEquals(app.versionCode, PreferenceManager.getDefaultSharedPreferences(welcome).getInt("LAST_VERSION_CODE", -1));
    }
}
