package com.milerio.android.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.listeners.LinkViewClient;
import app.logging.Logger;
import app.logging.LoggerProvider;

import app.util.HtmlAssetResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains functionality to load an HTML asset to a {@link WebView}.
 * <p>
 * Derived classes need to implement {@link #onHtmlLoaded()} to perform activity-specific operations after the HTML file has been loaded to the
 * {@link WebView}.
 */
public abstract class AbstractHtmlView extends Activity implements View.OnClickListener {

	public static final Logger LOG = LoggerProvider.getLogger("HTML Viewer");

    public final int layoutResId;
    public final int webViewResId;

	public final String encoding;

	public String htmlFile;

    public String pageName;

	public String baseUrl;

	public WebView webView;

	/**
	 * Initializes a new instance of the {@link AbstractHtmlView} class.
	 * 
	 * @param pageName
	 *            The HTML file to load.
	 * @param layoutResId
	 *            The identifier of the Activity's layout.
	 * @param webViewResId
	 *            The identifier of the Activity's WebView.
	 */
	public AbstractHtmlView(String pageName, int layoutResId, int webViewResId) {
		this.layoutResId = layoutResId;
        this.webViewResId = webViewResId;

        // A null page name falls back to "index.html".
        this.pageName = pageName != null ? pageName : "index.html";
		this.encoding = "UTF-8";
	}

	/**
	 * Can be overridden to supply a different client. It is installed before any content is
	 * loaded.
	 */
	public LinkViewClient createWebViewClient() {
		return new LinkViewClient(0, this);
	}

	/**
	 * Finds a button in the Activity's layout by its resource identifier. Sets up the button's click action to {@link #onClick(View)}.
	 * <p>
	 * Throws a {@link NullPointerException} if there is no such button in the layout.
	 * 
	 * @param buttonResId
	 *            The id of the button, as defined in the layout.
	 * @return The {@link Button} instance identified by the given id.
	 */
	public final Button findButton(int buttonResId) {
		Button button = (Button) findViewById(buttonResId);
		if (button == null)
			throw new NullPointerException(String.format("Internal Error: Cannot find button with id %d", buttonResId));
		button.setOnClickListener(this);

		return button;
	}

	/**
	 * Optionally processes the HTML string before it is loaded to the {@link WebView}.
	 * <p>
	 * This method default implementation just returns the given <code>html</code> instance.
	 * 
	 * @param html
	 *            The HTML string as read from the asset file.
	 * @return The string to load to {@link #webView}.
	 */
	public String processHtml(String html) {
		return html;
	}

	/**
	 * Method that needs to be implemented after the HTML file has been loaded to the WebView.
	 */
	public abstract void onHtmlLoaded();

	/**
	 * Called after the HTML file has been loaded to the WebView.
	 */
	public void onContentLoaded() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved from the constructor's page name, before the intent can override it. The folder
		// and base URL therefore do not depend on the requested page.
		this.htmlFile = HtmlAssetResolver.getLocalizedFolder(getBaseContext(), "html", pageName);
		this.baseUrl = "file:///android_asset/" + htmlFile;

		Intent intent = getIntent();
		if (intent != null) {
			String pageInIntent = intent.getStringExtra("requested_page_key");
			// An empty extra is ignored and the default page is kept.
			if (pageInIntent != null && pageInIntent.length() > 0)
				this.pageName = pageInIntent;
		}

        this.setContentView(layoutResId);
        webView = (WebView) findViewById(webViewResId);

		LinkViewClient client = createWebViewClient();
		webView.setWebViewClient(client);

		// No separator is added between the folder and the page name.
		String path = htmlFile + pageName;

		// Null when the asset cannot be read. processHtml and loadDataWithBaseURL then receive
		// null.
		String assetContent = loadHtmlAsset(path, encoding);
		String html = processHtml(assetContent);

		// The base URL points into the asset folder, so relative links and images in the page
		// resolve against the localized folder.
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", encoding, null);

		// Called only after the content has been handed to the WebView.
		onHtmlLoaded();

		onContentLoaded();
	}

	/**
	 * Loads the HTML file from Assets to a String instance.
	 * 
	 * @param htmlFile
	 *            The file name, relative to the Assets folder.
	 * @param charSet
	 *            The character Set to use.
	 * @return The content of the asset file as String.
	 */
	private String loadHtmlAsset(String htmlFile, String charSet) {
		InputStream stream = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		String content = null;

		try {
			stream = getAssets().open(htmlFile);

			byte[] buffer = new byte[1024];
			int bufferLength;

			do {
				// read returns -1 at end of stream, which ends the loop. A zero-byte read writes
				// nothing and continues.
				bufferLength = stream.read(buffer);
				if (bufferLength > 0) {
					os.write(buffer, 0, bufferLength);
				}
			} while (bufferLength >= 0);

			// Decodes the whole file at once, so multibyte characters split across 1024-byte
			// buffers stay intact.
			content = os.toString(charSet);
		} catch (IOException ioe) {
			LOG.error("Internal Error: Cannot read HTML file '%s' from the assets.", ioe, htmlFile);
		} finally {
			// Both streams are closed whether or not reading failed. A close failure is only
			// logged, and any content already read is still returned.
			try {
				if (stream != null)
					stream.close();
				os.close();
			} catch (IOException ioe) {
				LOG.error("Internal Error: Cannot close HTML file '%s'.", ioe, htmlFile);
			}
		}
		
		return content;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. It leaves the activity only when there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		String pageUrl = webView.getUrl();
		// WebView state is saved only once a page URL exists. The flag records that it was saved.
		if (pageUrl != null && pageUrl.length() > 0) {
			webView.saveState(outState);
			outState.putBoolean("state_webview_open", true);
		}
	}
}
