package com.milerio.android.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.HtmlFormatter;

/**
 * Version of {@link AppCompatTextView} that renders its text as HTML.
 */
public class HtmlTextView extends AppCompatTextView {

    /**
     * Calls {@link #setHtmlText(CharSequence)} with the current text in order to render it as HTML.
     */
    public final void refreshHtml() {
        // Re-parses getText(). After a first render, toString() no longer contains the markup, so
        // a second call only reformats plain text.
        setHtmlText(getText());
    }

    /**
     * Sets the given text rendered as HTML.
     *
     * @param text display text
     */
    public void setHtmlText(CharSequence text) {
        // The text must not be null. The single-argument fromHtml is used only below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(HtmlFormatter.fromHtml(text.toString()));
        } else {
            //noinspection deprecation
            setText(Html.fromHtml(text.toString()));
        }
    }

    public HtmlTextView(Context context) {
        super(context);
        // Lets text set from layout attributes render as HTML.
        refreshHtml();
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHtml();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHtml();
    }
}
