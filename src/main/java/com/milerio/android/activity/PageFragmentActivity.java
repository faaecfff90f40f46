package com.milerio.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cf.CounterPair;
import app.cf.PageFragment;
import app.cf.PageListener;
import app.cf.PageLocator;
import app.cf.PageTransaction;

import app.futures.DispatchRunnable;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Activity showing its pages as fragments.
 * <p>
 * Subclasses provide the page mapping by overriding {@link #createPageState()}
 * and the default page by overriding {@link #getDefaultPage()}.
 * </p>
 */
public abstract class PageFragmentActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, PageListener, app.cf.Channel {

    /**
     * Manages the page mapping.
     */
    public final CounterPair pageState = createPageState();

    /**
     * <code>true</code> if this activity is in resumed state.
     */
    public boolean resumed = false;

    /**
     * List of premature transactions.
     */
    public final ArrayList<PageTransaction> pendingOps = new ArrayList<>();

    /**
     * History of visited pages.
     */
    public final LinkedList<PageLocator> pageHistory = new LinkedList<>();

    /**
     * Number of back stack entries when this activity was created.
     */
    public int backStackCount = 0;

    /**
     * Creates a {@link CounterPair} instance for this activity.
     *
     * @return Holder of page mappings.
     */
    public abstract CounterPair createPageState();

    /**
     * Finds the default page for this activity.
     *
     * @return Page locator.
     */
    public abstract PageLocator getDefaultPage();

    /**
     * Commits transaction and sets the page to be navigated to.
     *
     * @param page Page.
     * @param retain <code>true</code> to preserve the new page as its own entry in the back stack.
     * @param arguments Optional arguments.
     */
    public final void commitPage(PageLocator page, boolean retain, Bundle arguments) {
        // Prepare the transaction
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();

        // Commit the transaction
        Fragment fragment = page.getOrCreate(fragmentManager, this);
        String tag = page.tag;

        // pageState is set by a field initializer, which runs before subclass fields are set. If
        // it is null, nothing is added or replaced, and only the back stack handling and commit
        // below run.
        CounterPair pages = pageState;
        if (pages != null) {
            int ID = pages.containerId;

            switch (pages.transition) {
            // This mode keeps every page alive and switches between them by hiding and showing. If
            // no current page is found, the target is neither added nor shown.
            case ADD_HIDE:
                // Select other pages.
                Fragment current = findCurrentFragment();

                if (current != null) {
                    trans.setReorderingAllowed(true);

                    // Hide old page
                    trans.hide(current);

                    if (fragment.isAdded()) {
                        // Show existing page.
                        trans.show(fragment);

                    } else {
                        // Arguments go only to fragments not yet added whose state is unsaved. A
                        // fragment that is already added keeps its earlier arguments.
                        if (arguments != null && fragment.isStateSaved() == false) {
                            fragment.setArguments(arguments);
                        }

                        // Add the page if not exists
                        trans.add(ID, fragment, tag);
                    }
                }
                break;

            default:
                if (arguments != null && fragment.isStateSaved() == false) {
                    fragment.setArguments(arguments);
                }

                // Replace the current page
                trans.replace(ID, fragment, tag);
                break;
            }
        }

        // The back stack entry is named with the page tag; onCreate relies on this to find the
        // locator after a restore.
        if (retain) {
            // Add the transaction into this back stack.
            trans.addToBackStack(tag);

        } else {
            // Discard the transaction.
            trans.runOnCommit(new DispatchRunnable(this, page, 1, false));
        }

        // Commit the transaction
        trans.commit();
    }

    /**
     * Finds current page.
     *
     * @return Current page.
     */
    public final PageFragment findCurrentFragment() {
        // In hide mode, if several pages are visible, the last one in locator iteration order
        // wins. Returns null when no page is found. Unlike commitPage, this method requires
        // pageState to be non-null.
        PageFragment current = null;
        FragmentManager manager = getSupportFragmentManager();

        // In hide mode the visible page is the current one.
        // Otherwise, look up by container ID.
        CounterPair pages = pageState;
        switch (pages.transition) {
        case ADD_HIDE:
            for (PageLocator p : pages.locators.values()) {
                PageFragment f = (PageFragment) manager.findFragmentByTag(p.tag);
                if (f != null && f.isHidden() == false) {
                    current = f;
                }
            }
            break;

        default:
            current = (PageFragment) manager.findFragmentById(pages.containerId);
            break;
        }

        return current;
    }

    /**
     * Display a different page.
     *
     * @param page Page to be navigated to.
     * @param retain <code>true</code> to preserve the new page as its own entry in the back stack.
     * @param arguments Optional arguments.
     */
    public final void navigateTo(PageLocator page, boolean retain, Bundle arguments) {
        // Find current page
        Fragment current = findCurrentFragment();
        PageLocator currentLocator = null;
        if (current != null) {
            String tag = current.getTag();
            // The locators map is keyed by fragment tag.
            currentLocator = pageState.locators.get(tag);
        }

        // Accept different page only.
        if (page != null && page != currentLocator && page != this.pageHistory.peekLast()) {
            this.pageHistory.add(page);

            // Fragment transactions committed after the state is saved throw. Until onPostResume,
            // requests are queued and later replayed in arrival order.
            if (this.resumed) {
                // Run now
                commitPage(page, retain, arguments);

            } else {
                // Postpone until the activity is resumed
                pendingOps.add(new PageTransaction(page, retain, arguments));
            }
        }
    }

    /**
     * Closes the given pages.
     *
     * @param page Pages.
     */
    public final void destroyPage(PageLocator page) {
        // A missing fragment is a no-op. Any exception thrown by the page while closing is
        // swallowed.
        try {
            FragmentManager m = getSupportFragmentManager();
            PageFragment fragment = (PageFragment) m.findFragmentByTag(page.tag);
            if (fragment != null) {
                fragment.onBackPressed();
            }
        } catch (Exception ex) {
            // Failures while closing the page are ignored
        }
    }

    // Page callbacks

    @Override
    public void attachPage(PageFragment page) {
        // Do nothing by default
    }

    @Override
    public void onBackStackChanged() {
        // A page popped off the back stack leaves the page history too.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count < backStackCount && !pageHistory.isEmpty()) {
            pageHistory.removeLast();
        }
        backStackCount = count;
    }

    // Overrides Activity

    @Override
    public void onBackPressed() {
        // The current page gets the first chance to handle back; the activity default runs only
        // when no page exists or the page declines.
        PageFragment current = findCurrentFragment();
        if (current == null || !current.handlesBackPress()) {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        CounterPair pages = this.pageState;

        // Prepare the pages.
        if (savedInstanceState != null) {
            // Re-associate locator with the restored fragment.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                // Back stack entry names are page tags from addToBackStack, so every entry name
                // must be a key of locators.
                String tag = fragmentManager.getBackStackEntryAt(i).getName();
                PageLocator locator = pages.locators.get(tag);
                locator.getOrCreate(fragmentManager, this);
            }

        } else {
            // Create the default page directly.
            FragmentTransaction trans;
            Fragment fragment;
            String tag;

            // On a fresh start, only the default page is committed, matched by identity against
            // getDefaultPage().
            for (PageLocator page : pages.locators.values()) {
                if (page == getDefaultPage()) {
                    fragment = page.getOrCreate(fragmentManager, this);
                    trans = fragmentManager.beginTransaction();
                    tag = page.tag;

                    trans.replace(pages.containerId, fragment, tag);
                    trans.commit();
                }
            }
        }

        // Register to listen a back-stack change.
        backStackCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.addOnBackStackChangedListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        super.onDestroy();

        // Unregister back-stack listener to prevent memory leak.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.FragmentActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that navigations arriving while paused are queued rather than committed.
        this.resumed = false;
    }

    // Overrides AppCompatActivity

    /* (non-Javadoc)
     * @see androidx.appcompat.app.AppCompatActivity#onPostResume()
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        // Set before the replay, so any navigateTo call from this point on commits immediately
        // instead of being queued.
        this.resumed = true;

        // Commit transactions postponed while not resumed.
        for (PageTransaction t : this.pendingOps) {
            commitPage(t.provider, t.retain, t.arguments);
        }
        // Cleared only after the loop, so every queued transaction is replayed exactly once.
        this.pendingOps.clear();
    }
}
