/*
 * Groups form types into categories, each bound to a string resource that supplies its display
 * label.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;

import com.milerio.android.bluescanner.office.R;

public enum FormCategory {
    Scanner(R.string.activity_inputforms__list_category_standard_scanner),
    Interactive(R.string.activity_inputforms__list_category_standard_interactive),
    Standard(R.string.activity_inputforms__list_category_standard_standard),
    More(R.string.activity_inputforms__list_category_standard_more),
    Debug(R.string.activity_inputforms__list_category_standard_debug);

    private final int m_nResIdName;

    private FormCategory(final int nResIdName) {
        this.m_nResIdName = nResIdName;
    }

    /**
     * Looks the resource up through the given context on every call instead of caching the text,
     * so the context must be non-null.
     */
    public final String getLabel(final Context context) {
        return context.getString(this.m_nResIdName);
    }
}
