/*
 * Walks the user through a ViewPager of welcome pages driven by WelcomePagerAdapter, whose
 * currentPage this activity reads for back navigation, state saving and the exit check. The last
 * page is a wait page; when the adapter selects it and backupFinished is true, openMainActivity
 * stores the version code and starts the activity class named in the launch intent. backupFinished
 * comes from the intent or saved state, and onResume also sets it once the shared holder's worker
 * has no thread. onResume and onPause attach and detach this activity on the shared
 * EventDispatcher.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.cf.SingletonHolder;
import app.cf.EventDispatcher;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import androidx.fragment.app.Fragment;

/**
 * Welcome activity showing the welcome pages.
 */
public class WelcomeActivity extends FragmentActivity {

	//--- Welcome: Members ---
	public WelcomePagerAdapter pagerAdapter = null;
	/**
	 * Gates openMainActivity together with reaching the last page; saved and restored under the
	 * key backup-finished.
	 */
	public boolean backupFinished = false;
	public TextView infoText = null;

	/**
	 * Resolve and open MainActivity class if all pages were viewed
	 */
	public final void openMainActivity() {
		// Proceeds only on the final wait page with the backup finished: with pageCount 4 the
		// current page must be 3; otherwise the method returns without doing anything.
		if (pagerAdapter.currentPage != pagerAdapter.pageCount - 1 || !backupFinished) {
			return;
		}

		//--- Store current version code and open MainActivity ---
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TApplication application = (TApplication) getApplication();
		// getVersionName is called while versionName is still null, before versionCode is read and
		// stored.
		if (application.versionName == null) {
			application.getVersionName();
		}
		int versionCode = application.versionCode; 
		prefs.edit().putInt("LAST_VERSION_CODE", versionCode).apply();
		// The target class name comes from the launch intent's main-activity extra; when it is
		// absent, no activity is started, but this one still finishes.
		String className = super.getIntent() != null ? super.getIntent().getStringExtra("main-activity") : null;
		if (className != null) {
			// Any failure, such as an unknown class name, is caught and logged, and finish below
			// still runs.
			try {
				startActivity(new Intent(this, Class.forName(className)));
			} catch (Throwable e) {
				final String msg = "Error while launching main activity " + className;
				TApplication.log.logThrowable(msg, e);
			}
		}
    	finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		//--- Call base implementation ---
		super.onCreate(savedInstanceState);

		//--- Setup GUI ---
		super.setContentView(R.layout.commons_welcome_activity);
		// These views go to WelcomePagerAdapter, which must exist before any setCurrentItem call
		// below, since currentPage and the page listener live there.
		ViewPager viewPager = findViewById(R.id.activity_welcome_pager);
		ViewGroup dotsGroup = findViewById(R.id.activity_welcome_buttons);
		infoText = findViewById(R.id.activity_welcome_info);
		
		//--- Setup ViewPager ---
		pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager(), viewPager, dotsGroup);

		//--- Check backup intent ---
		Intent resultIntent = getIntent();
		if (resultIntent != null) {
			backupFinished = resultIntent.getBooleanExtra("backup-finished", false);
		} 
		
		//--- Open saved state or initialize instance ---
		if (savedInstanceState != null) {
			// Restores the saved page index, defaulting to the first page.
			pagerAdapter.viewPager.setCurrentItem(savedInstanceState.getInt("page-index", 0));
			backupFinished = savedInstanceState.getBoolean("backup-finished", false);
		} else {
			pagerAdapter.viewPager.setCurrentItem(0);
			// On first start, backupFinished is taken from the intent's backup-finished extra,
			// which is false when missing.
			backupFinished = resultIntent != null && resultIntent.getBooleanExtra("backup-finished", false);
		}
	}

	/** 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on any page after the first moves one page back and consumes the key; on the first
		// page the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && pagerAdapter.currentPage > 0) {
			//--- Go to the previous view page ---
			pagerAdapter.viewPager.setCurrentItem(pagerAdapter.currentPage - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The keys written here are read back by onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);

		//--- Save instance state ---
		outState.putInt("page-index", pagerAdapter.currentPage);
		outState.putBoolean("backup-finished", backupFinished);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		//--- Restore view index ---
		pagerAdapter.viewPager.setCurrentItem(savedInstanceState.getInt("page-index", 0));
		backupFinished = savedInstanceState.getBoolean("backup-finished", false);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public final void onPause() {
		super.onPause();
		// Creates the shared holder on demand before the dispatcher is touched, as onResume does.
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new SingletonHolder();
		}
		//--- Detach this activity from the dispatcher ---
		SingletonHolder.dispatcher.activity = null;
	}

	/**
	 * @see androidx.fragment.app.FragmentActivity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new SingletonHolder();
		}
		SingletonHolder holder = SingletonHolder.instance;
		EventDispatcher dispatcher = SingletonHolder.dispatcher;
		//--- Attach this activity and post a message if a worker thread is set ---
		dispatcher.activity = this;
		// While the worker has a thread, a message with what 1 and zero arguments is sent through
		// the dispatcher, which now references this activity.
		if (holder.worker.thread != null) {
			dispatcher.obtainMessage(1, 0, 0, null).sendToTarget();
		}
		
		//--- Mark backup as finished ---
		if (!backupFinished && holder.worker.thread == null) {
			// A missing worker thread is treated as a finished backup; no code in this class sets
			// the flag back to false after that.
			backupFinished = true;
		}
	}

	// --- Welcome pages fragment ---
	/**
	 * HTML page fragment
	 */
	public static class WebPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			String url = getArguments() == null ? null : getArguments().getString("url"); 
			WebView view = new WebView(getActivity());
			view.loadUrl(url);
			TApplication.logDebug("Create page " + url);
			return view;
		}
	}
	
	/**
	 * Fragment for "Please Wait" page.
	 */
	public static class WaitPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			//--- Inflate the layout for this fragment ---
			View view = inflater.inflate(R.layout.commons_welcome_wait, container, false);
			WelcomeActivity activity = (WelcomeActivity) getActivity();
			// The wait view is made invisible, keeping its layout space, when the backup was
			// already finished at creation time; it is not updated later in this class.
			if (activity != null && activity.backupFinished) {
				view.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
