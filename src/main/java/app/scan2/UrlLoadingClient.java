/*
 * Lets the owning ScanMessageFragment intercept links opened inside a WebView. Both callbacks turn
 * the target into a Uri and pass it to ScanMessageFragment.handleAppLink. If that returns true,
 * loading is cancelled; otherwise the default WebViewClient decision applies.
 */
package app.scan2;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlLoadingClient extends WebViewClient {

	public final ScanMessageFragment owner;

	public UrlLoadingClient(ScanMessageFragment owner) {
		this.owner = owner;
	}

	/**
	 * Checks, if the given URL must be handle by this app.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final boolean shouldOverrideUrlLoading( WebView view, String url ) {
		Uri uri = Uri.parse( url );
		boolean handled = ScanMessageFragment.handleAppLink(owner, uri );
		return handled ? handled : super.shouldOverrideUrlLoading( view, url );
	}

	/**
	 * Newer platforms call this request-based overload instead of the string one, so both must
	 * delegate the same way.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public final boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
		Uri uri = request.getUrl();
		boolean handled = ScanMessageFragment.handleAppLink(owner, uri );
		return handled ? handled : super.shouldOverrideUrlLoading( view, request );
	}
}
