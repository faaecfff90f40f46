/*
 * After each page load in the help WebView, copies the page title to the activity title and
 * enables its back button only when the WebView has history to go back to.
 */
package app.cf;

import android.webkit.WebView;

import app.listeners.LinkViewClient;
import com.milerio.android.activity.AbstractHelpActivity;

public final class HelpWebViewClient extends LinkViewClient {
    public final AbstractHelpActivity activity;

    public HelpWebViewClient(AbstractHelpActivity activity) {
        super(0, activity);

        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.activity.setTitle(view.getTitle());
        this.activity.backButton.setEnabled(view.canGoBack());
    }
}
