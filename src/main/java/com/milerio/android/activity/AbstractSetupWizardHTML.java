package com.milerio.android.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.cf.ObjectPagerAdapter;
import app.cf.SetupWizardFragment;
import app.scan.datawedge.IconLoader;
import app.scan.datawedge.PageItem;
import pager.PageChangeListener;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

/**
 * Android Setupwizard using html to display the content.
 */
public abstract class AbstractSetupWizardHTML extends FragmentActivity implements PageChangeListener {

    // ---------------- attributes --------------------------------------------

    /** Our {@code ViewPager} to swipe through SetupWizard fragments. */
    public ViewPager viewPager;

    /** Our {@code ObjectPagerAdapter} for the SetupWizard fragments. */
    public ObjectPagerAdapter pagerAdapter;

    /** The ImageViews that indicate which page is currently in focus. */
    public ImageView[] pageIndicators;

    /**
     * The lit drawable marks the selected page, and the unlit one marks every other page.
     */
    public final int unlitRes = R.drawable.bulb_unlit;

    public final int litRes = R.drawable.bulb_lit;


    // ---------------- abstract methods --------------------------------------


    /**
     * Returns the icon resource id.
     *
     * @return The icon resource id.
     */
    public abstract int getIconResId();

    /**
     * Returns the number of pages for the setup wizard.
     *
     * @return The number of pages for the setup wizard
     */
    public abstract int getPageCount();

    /**
     * Creates and returns a new {@link PageItem}.
     *
     * @return The new page
     */
    public abstract PageItem createPage();

    // ---------------- implementations ---------------------------------------


    /*
     * (non-Javadoc)
     * @see pager.PageChangeListener#onPageScrolled(int, float)
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset) { }

    /*
     * (non-Javadoc)
     * @see pager.PageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public final void onPageScrollStateChanged(int state) { }

    /*
     * (non-Javadoc)
     * @see pager.PageChangeListener#onPageSelected(int)
     */
    @Override
    public final void onPageSelected(final int n) {

        // Update the page indicators
        for (int i = 0; i < pageIndicators.length; i++) {
            // Exactly one indicator is lit when n is in range. An out-of-range n leaves all
            // indicators unlit.
            if (i == n) {
                pageIndicators[i].setImageResource(litRes);
            } else {
                pageIndicators[i].setImageResource(unlitRes);
            }
        }

        // no fragment may be registered at this point
        for (final SetupWizardFragment fragment : pagerAdapter.fragments) {
            if (fragment != null) {
                throw null;
            }
        }
    }

    // ---------------- SetupWizardActivity -----------------------------------

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // initialize fragment and check
        super.onCreate(savedInstanceState);

        // レイアウトcommons_setup_wizard_html.xmlをセット
        setContentView(R.layout.commons_setup_wizard_html);
        final TApplication application = (TApplication) super.getApplication();

        // レイアウトcommons_setup_wizard_html.xmlのアイコンを表示
        final ImageView appIcon = (ImageView) findViewById(R.id.commons_setup_wizard_application_icon);
        appIcon.setBackground(IconLoader.load(this, getIconResId()));

        // レイアウトcommons_setup_wizard_html.xmlのアプリケーションタイトルを表示
        ((TextView) findViewById(R.id.commons_setup_wizard_application_name)).setText(application.getAppName());

        // prepare pages
        final PageItem[] pages = new PageItem[getPageCount()];
        // The array length comes from getPageCount. Zero pages gives an empty adapter and no
        // indicators.
        for (int i = 0; i < pages.length; i++) {
            // the created page is kept in its slot
            pages[i] = createPage();
        }

        // Create an adapter with the fragments we show on the ViewPager
        pagerAdapter = new ObjectPagerAdapter(getSupportFragmentManager());
        pagerAdapter.objects = pages;
        // The fragments array has the same length as pages and starts with every slot null.
        pagerAdapter.fragments = new SetupWizardFragment[pages.length];

        // initialize view pager
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The activity receives page changes so it can keep the indicators in step with the
        // current page.
        viewPager.setOnPageChangeListener(this);

        // Create the numbered circles to hold the ViewPager indicator images
        final LinearLayout pageIndicatorContainer = (LinearLayout) findViewById(R.id.linear_layout_page_indicator);
        // There is one indicator per page, added in page order, so indicator i always corresponds
        // to page i.
        pageIndicators = new ImageView[pages.length];
        for (int i = 0; i < pageIndicators.length; i++) {
            final ImageView pageIndicator = new ImageView(this);
            pageIndicator.setImageResource(unlitRes);
            pageIndicatorContainer.addView(pageIndicator);
            pageIndicators[i] = pageIndicator;
        }

        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("viewPagerPosition", 0));
        }

        // Set the initial UI state
        onPageSelected(viewPager.getCurrentItem());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewPagerPosition", viewPager.getCurrentItem());
    }
}
