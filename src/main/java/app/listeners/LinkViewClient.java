package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milerio.android.activity.utils.AbstractHtmlView;

import androidx.fragment.app.Fragment;

import app.scan2.EditFormState;
import app.scan2.ScanViewEditFormFragment;

import app.model.ParcelableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles links of an HTML view (type 0) or of the edit form (type 1).
 */
public class LinkViewClient extends WebViewClient {

	// Constructor

	/**
	 * Instantiates a new LinkViewClient.
	 *
	 * @param type The type of the client: 0 for an HTML view, 1 for the edit form.
	 * @param owner The view or fragment that uses this client.
	 */
	public LinkViewClient(int type, Object owner) {
		super();
		this.type = type;
		this.owner = owner;
	}

	/**
	 * If link is http(s) or mailto then leave the app and open this link with an external client.
	 *
	 * @param uri The url to open with an external client.
	 * @return True, if the uri was handled.
	 */
	public boolean openExternalUrl(Uri uri) {
		boolean isMailto = "mailto".equals(uri.getScheme());
		// The cast assumes the owner is the edit form fragment, and fails for any other owner.
		Fragment fragment = (ScanViewEditFormFragment) this.owner;
		if (isMailto) {
			try {
				fragment.startActivity(new Intent("android.intent.action.SENDTO", uri));
			} catch (ActivityNotFoundException e) {
				//do nothing
			}
			// Mailto counts as handled even when no app can send it, so the WebView never loads
			// it.
			return true;
		}
		// Only http and https, in any letter case, open externally. Other schemes return false and
		// the WebView loads them itself.
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		try {
			fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
		} catch (ActivityNotFoundException e) {
			//do nothing
		}
		return true;
	}

	// Overrides

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		switch (this.type) {
			case 0:
				// In an HTML view, file URLs stay in the view. Every other URL goes to an external
				// activity and counts as handled, even if none exists.
				if (url.startsWith("file")) {
					return false;
				}
				try {
					((AbstractHtmlView)this.owner).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					//do nothing
				}
				return true;
			default:
				return openExternalUrl(Uri.parse(url));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		// Here only the edit form routes links outward. Type 0 gets the default handling, unlike
		// the String overload above.
		switch (this.type) {
			case 1:
				return openExternalUrl(request.getUrl());
			default:
				return super.shouldOverrideUrlLoading(webView, request);
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onPageFinished(WebView webView, String url) {
		switch (this.type) {
			case 1:
				ScanViewEditFormFragment.LOG.debug("onPageFinished()");
				List<String> scripts = new ArrayList<>();
				ScanViewEditFormFragment scanViewEditFormFragment = (ScanViewEditFormFragment)this.owner;
				// The state is changed while holding the fragment's monitor, so code synchronizing
				// on the fragment sees it consistently.
				synchronized (scanViewEditFormFragment) {
					scanViewEditFormFragment.state = EditFormState.READY;
				}
				ParcelableData data = scanViewEditFormFragment.formState;
				Object[] args = new Object[2];
				args[0] = data != null ? data.value : null;
				boolean noData = true;
				if (data != null) {
					noData = false;
				}
				// The second script argument is true exactly when there is no form state.
				args[1] = Boolean.valueOf(noData);
				scripts.add(ScanViewEditFormFragment.buildScriptCall("Android.onLoadFinished(_milerio_OnLoad(%s, %s));", args));
				scripts.add(ScanViewEditFormFragment.buildScriptCall("_milerio_ManualBarcodeInputEnabled(%s);", Boolean.valueOf(scanViewEditFormFragment.settings.isManualInputEnabled())));
				scanViewEditFormFragment.enqueueScript(TextUtils.join("\n", scripts));
				scanViewEditFormFragment.webView.requestFocus();
				// Queued scripts run only while an activity is attached. An interrupted take is ignored and
				// the loop tries again while the queue is non-empty.
				if (scanViewEditFormFragment.getActivity() != null) {
					while (!scanViewEditFormFragment.pendingScripts.isEmpty()) {
						try {
							scanViewEditFormFragment.runScript(scanViewEditFormFragment.pendingScripts.take());
						} catch (InterruptedException e) {
							//do nothing
						}
					}
				}
				return;
			default:
				super.onPageFinished(webView, url);
				return;
		}
	}

	// Attributes

	/**
	 * The type of the LinkViewClient: 0 for an HTML view, 1 for the edit form.
	 */
	public final int type;
	/**
	 * The owner of this LinkViewClient.
	 */
	public final Object owner;

}
