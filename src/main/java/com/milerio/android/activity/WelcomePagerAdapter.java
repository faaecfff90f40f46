package com.milerio.android.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.HtmlAssetResolver;

import java.util.Locale;

/**
 * Adapter for the welcome pages. Each page is loaded from the application's assets
 * and shown as a WebView; the last page is a "Please wait" page.
 */
public final class WelcomePagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

	//--- Adapter: Members ---
	public final int pageCount;
	/**
	 * -1 means no page has been selected yet. Dot swapping treats it as page 0.
	 */
	public int currentPage = -1;
    public final ViewPager viewPager;
    public final ViewGroup dotsGroup;
	public final WelcomeActivity welcomeActivity;

	/**
	 * @param activity          welcome activity controlling this adapter
	 * @param fragmentManager   fragment manager of the activity
	 * @param viewPager         ViewPager to connect with this adapter
	 * @param dotsGroup         ViewPager's status (dot) group view
	 */
	public WelcomePagerAdapter( final WelcomeActivity activity, FragmentManager fragmentManager, final ViewPager viewPager, final ViewGroup dotsGroup) {
		//--- Call base implementation ---
		super(fragmentManager);

		final Resources resources = activity.getResources();
		welcomeActivity = activity;

		//--- Look up the languages resource ---
		resources.getString(R.string.commons_welcome_activity_languages);

		//--- Load page count ---
		pageCount = resources.getInteger(R.integer.commons_welcome_activity_pages) + 1;

		//--- Store components ---
		this.viewPager = viewPager;
		this.dotsGroup = dotsGroup;

		//--- Setup pager and listener ---
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
		
		//--- Setup dots items ---
		int childCount = dotsGroup.getChildCount();
		// pageCount includes the wait page, so only the first pageCount - 1 dots are clickable and
		// the rest are hidden. Example: the resource value 3 gives pageCount 4, dots 0–2 active
		// and dot 3 onward gone.
		for (int index = 0; index < childCount; index++) {
			if (index < pageCount - 1) {
				dotsGroup.getChildAt(index).setOnClickListener(this);
			} else {
				dotsGroup.getChildAt(index).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	/**
	 * Get the fragment for the given position
	 */
	@Override
	public final Fragment getItem(int position) {
		//--- Check page index ---
		if (position == pageCount - 1) {
			//--- Return "Please wait" page ---
			return new WelcomeActivity.WaitPageFragment();
		} else {
			//--- Generate file name of the page ---
			String defaultUrl = String.format(Locale.US, "welcome_%02d.html", position + 1);
            //--- Build the asset url of the page ---
			String url = "file:///android_asset/"
					+ HtmlAssetResolver.resolve(welcomeActivity.getBaseContext(), "html", defaultUrl)
					+ defaultUrl;

			//--- Create bundle for URL ---
			TApplication.logDebug("Create fragment for page #" + position + " => " + url);
			// File names are 1-based: position 0 gives welcome_01.html and position 9 gives
			// welcome_10.html. The URL goes under the "url" key that WebPageFragment reads.
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			WelcomeActivity.WebPageFragment fragment = new WelcomeActivity.WebPageFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		//--- Not needed ---
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//--- Not needed ---
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick( View view ) {
		// The dot index equals the page index. A view not in the group gives -1 and is ignored.
		int position = dotsGroup.indexOfChild(view);
		if (position >= 0) viewPager.setCurrentItem(position);
	}
	
	/**
	 * Called when a page has been selected
	 */
	@Override
	public final void onPageSelected(int position) {
		//--- Swap dot images ---
		int previousPage = (currentPage < 0 ? 0 : currentPage);
		// Swapping the two images keeps exactly one dot showing the highlighted image. The group
		// needs a child at every position, including the hidden one for the wait page, or the cast
		// view is null.
		ImageView dot1 = (ImageView) dotsGroup.getChildAt(previousPage);
		Drawable dot1Image = dot1.getDrawable();
		ImageView dot2 = (ImageView) dotsGroup.getChildAt(position);
		dot1.setImageDrawable(dot2.getDrawable());
		dot2.setImageDrawable(dot1Image);

		//--- Store current position ---
		currentPage = position;

		//--- Check index of last item and update info text ---
		int pagewoWaitPage = pageCount - position;
		// pageCount - position gives 1 on the wait page, 2 on the last content page and more
		// otherwise. With pageCount 4, position 3 opens the main activity, position 2 shows "swipe
		// start", and positions 0–1 show "swipe more".
		switch (pagewoWaitPage) {
		case 1:
			welcomeActivity.infoText.setText("");
			welcomeActivity.openMainActivity();
			break;
		case 2:
			welcomeActivity.infoText.setText(R.string.commons_welcome_activity_swipe_start);
			break;
		default:
			welcomeActivity.infoText.setText(R.string.commons_welcome_activity_swipe_more);
			break;
		}
	}
}
