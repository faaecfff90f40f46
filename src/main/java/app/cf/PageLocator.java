/*
 * Pairs a fragment tag with a factory, so a page the fragment manager already holds under that tag
 * is reused and one is created otherwise.
 */
package app.cf;

import com.milerio.android.activity.PageFragmentActivity;

import androidx.fragment.app.FragmentManager;

public final class PageLocator {
    public final String tag;

    public final PageFactory factory;

    public PageLocator(String tag, PageFactory factory) {
        this.tag = tag;
        this.factory = factory;
    }

    public final PageFragment getOrCreate(FragmentManager manager, PageFragmentActivity activity) {
        PageFragment page = (PageFragment)manager.findFragmentByTag(this.tag);
        // Only newly created pages go to attachPage, and they are returned without being added to
        // the manager.
        if (page == null) {
            page = this.factory.createPage();
            if (activity != null)
                activity.attachPage(page);
        }
        return page;
    }
}
