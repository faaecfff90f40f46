/*
 * Wizard page that explains add-in pairing and offers four routes: open the target's setup URL,
 * open a pairing video URL, go to manual code entry, or start a barcode scan through the activity.
 * onCreateView copies the target from WizardState, renders its instructions as HTML and starts a
 * looping video from a raw resource. Because onCreateView reads the listener, the listener has to
 * be set before the view is built. Error text lives in the shared WizardState. This page shows it
 * through updateErrorView and clears it on back.
 */
package app.wizard;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.dispatch.VideoViews;
import app.hardware.ScanButton;
import app.hardware.ViewType;
import app.logging.Logger;
import app.util.ExtraKeyBuilder;
import app.util.HtmlFormatter;

public class PairAddinFragment //
		extends WizardFragmentBase implements View.OnClickListener {

	public static final Logger LOG = WizardActivity.LOG;

	/**
	 * Snapshot of state.target taken in onCreateView; later changes to the state reach this field
	 * only when the view is rebuilt.
	 */
	public TargetType target;

	public Button enterCodeButton;

	public Button howToButton;

	public TextView instructionsView;

	public Button videoButton;

	public TextView errorView;

	public PairAddinFragment() {
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.ready = true;

		updateErrorView();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final WizardFragmentHost host = (WizardFragmentHost) this.listener;
		this.target = ((WizardActivity) host).state.target;

		final View v = inflater.inflate(R.layout.fragment_wizard__pair_addin, container, false);

		final TextView descriptionView = (TextView) v.findViewById(R.id.fragment_wizard__pair_addin__tvInstructions);
		if (descriptionView != null) {
			final Resources resources = v.getResources();
			// 25sp is converted to pixels for the current display and passed to the HTML formatter
			// as the base size. For example, it becomes 50 px when the scaled density is 2.0.
			final int defaultFontSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, resources.getDisplayMetrics());
			descriptionView.setText(HtmlFormatter.format(defaultFontSizePx, getString(this.target.getInstructionsResId())));
		}

		final VideoView videoView = (VideoView) v.findViewById(R.id.fragment_wizard__pair_addin__vvAnimation);
		// The URI uses the android.resource scheme, the app package as authority and the raw
		// resource's numeric ID as path, so VideoView plays the bundled video by resource ID.
		final Uri uri = new Uri.Builder() //
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE) //
				.authority(getActivity().getPackageName()) //
				.path(Integer.toString(R.raw.sto_pairing_video)) //
				.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			VideoViews.prepareForPlayback(videoView);
		}
		videoView.setVideoURI(uri);
		// Playback starts in the prepared callback and loops, and errors are marked handled by
		// returning true.
		videoView.setOnPreparedListener(new VideoPreparedListener());
		videoView.setOnErrorListener(new VideoErrorListener());

		this.instructionsView = (TextView) v.findViewById(R.id.fragment_wizard__pair_addin__tvHowToSetUp);
		this.instructionsView.setOnClickListener(this);

		this.howToButton = (Button) v.findViewById(R.id.fragment_wizard__pair_addin__btScanQrCode);
		this.howToButton.setOnClickListener(this);

		this.videoButton = (Button) v.findViewById(R.id.fragment_wizard__pair_addin__btVideo);
		this.videoButton.setOnClickListener(this);

		this.enterCodeButton = (Button) v.findViewById(R.id.fragment_wizard__pair_addin__btEnterCode);
		this.enterCodeButton.setOnClickListener(this);

		this.errorView = (TextView) v.findViewById(R.id.fragment_wizard__pair_addin__tvErrorMsg);

		final ScrollView scrollView = (ScrollView) v.findViewById(R.id.fragment_wizard__pair_addin__scrollView);
		// Resets the scroll position to the top each time the view is created.
		scrollView.smoothScrollTo(0, 0);

		return v;
	}

	@Override
	public final void onClick(final View v) {
		if (v == this.instructionsView) {
			ExtraKeyBuilder.openUrl(getActivity(), getString(this.target.getUrlResId()));
		} else if (v == this.videoButton) {
			final TApplicationBase application = (TApplicationBase) getActivity().getApplicationContext();
			ExtraKeyBuilder.openUrl(getActivity(), application.getPairingVideoUrl());
		} else if (v == this.enterCodeButton) {
			((WizardActivity) this.listener).showPage(WizardActivity.PAGE_PAIR_ADDIN_ENTER_CODE);
		} else if (v == this.howToButton) {
			final WizardFragmentHost listener = (WizardFragmentHost) this.listener;
			final WizardActivity activity = (WizardActivity) listener;

			// Scanning is handed to the activity's authHelper with the pairing view type.
			activity.authHelper.startScan(ViewType.PAIRING_VIEW, ScanButton.BarcodeScannerButton, null);
		}
	}

	@Override
	public final boolean handlesBackPress() {
		// reset the error message
		final WizardState state = ((WizardActivity) this.listener).state;
		if (state != null) {
			state.errorMessage = null;
		}

		// Returns false in every case, so this page does not claim the back press as handled.
		return false;
	}

	@Override
	public final void onBackPressed() {
		updateErrorView();
	}

	public final void updateErrorView() {
		// The view part is skipped when onCreateView has not yet run. Null or empty text hides the
		// view, and any other text shows it.
		if (this.errorView != null) {
			final String errorMessage = ((WizardActivity) this.listener).state.errorMessage;
			this.errorView.setText(errorMessage);
			this.errorView.setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
		}

		if (this.listener == null) {
			LOG.fine("WizardFragment_LoginMethod: Listener not initialized!");
		}
	}
}
