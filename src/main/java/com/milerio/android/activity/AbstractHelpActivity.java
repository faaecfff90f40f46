/*
 * Shows help pages in a web view whose links are handled by HelpWebViewClient. The back button
 * steps back through the web view's history, and every other click closes the activity.
 */
package com.milerio.android.activity;

import android.view.View;
import android.widget.Button;

import app.cf.HelpWebViewClient;
import app.listeners.LinkViewClient;

import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.bluescanner.office.R;

/**
 * Implements help.html.
 */
public abstract class AbstractHelpActivity extends AbstractHtmlView {

    /** {@link Button} for "back" button. */
    public Button backButton;

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.android.activity.utils.AbstractHtmlView#createWebViewClient()
     */
    @Override
    public final LinkViewClient createWebViewClient() {
        return new HelpWebViewClient(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.android.activity.utils.AbstractHtmlView#onHtmlLoaded()
     */
    @Override
    public final void onHtmlLoaded() {

        // initialize
        backButton = findButton(R.id.commons_help_btn_back);
        // The done button is looked up but not kept, so any of its clicks that reach onClick fall
        // into the else branch and finish.
        findButton(R.id.commons_help_btn_done);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(final View v) {

        // handle "back" button
        if (v == backButton) {
            // goBack only moves within the web view history and leaves the activity open.
            webView.goBack();

            // handle "ok" button
        } else {
            finish();
        }
    }

    /** Constructor. */
    public AbstractHelpActivity() {
        super(null, R.layout.commons_help, R.id.commons_help_contents);
    }
}
