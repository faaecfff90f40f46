/*
 * Sends the wizard's pairing request and turns its progress into an error message in WizardState
 * and a callback to the activity. sendPairRequest validates the code, submits a PairingRequest and
 * records it in state.pairSession. Status changes then arrive through onUserRequestStateChanged.
 * If a change arrives while the presenter is not attached, pendingResult is set and onResume
 * replays the request's current status to the activity.
 */
package app.wizard;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import session.ConnectionsState;

import addin.pairing.AddInResponse;
import addin.pairing.BaseRequest;
import addin.pairing.PairingRequest;
import addin.pairing.RequestType;
import addin.pairing.ResponseCode;
import addin.pairing.ResponseType;
import app.connection.HistoryEnvironment;
import history.ActivityScanLifecycle;
import history.ServiceMode;
import transfer.TransferState;

import java.util.regex.Pattern;

public final class PairPresenter extends ActivityScanLifecycle<WizardActivity, WizardListener> {

	public final WizardState state;

	/**
	 * Set when a pairing result arrives while detached; onResume consumes it and clears it on
	 * every call.
	 */
	public boolean pendingResult;

	public PairPresenter(final WizardActivity activity, final WizardActivity listener, final WizardState state) {
		super(activity, listener, ServiceMode.PASSIVE_MODE);
		this.state = state;
		this.pendingResult = false;
	}

	@Override
	public void onUserRequestStateChanged(final int requestCode, final TransferState status) {
		final WizardState state = this.state;
		final ConnectionsState connectionsState = state.pairSession;

		// Ignores other request codes and repeated reports of an unchanged status. Because the new
		// status is stored first, a second identical call does nothing.
		if (connectionsState.requestCode == requestCode && connectionsState.transferState != status) {
			connectionsState.transferState = status;
			final RequestType type = RequestType.fromOrdinal(connectionsState.typeOrdinal);
			if (type == RequestType.PAIR) {
				LOG.info("onUserRequestStateChanged(): #%d, %s %s", requestCode, type, status);
				String errorMessage = null;
				if (status == TransferState.FINISHED) {
					final HistoryEnvironment historyEnvironment = HistoryEnvironment.getInstance();
					final BaseRequest request = historyEnvironment.requestQueue.getRequest(connectionsState.requestCode);
					if (request != null) {
						final AddInResponse result = request.getResult();
						if (result != null) {
							// A response of INFO type counts as success and leaves errorMessage
							// null, while any other type supplies its display text. A missing
							// request or result also leaves it null.
							if (result.type != ResponseType.INFO) {
								errorMessage = result.getDisplayMessage(this.context);
							}
						}
					}
				} else if (status == TransferState.ERROR) {
					errorMessage = this.context.getString(R.string.fragment_wizard__error__pair_cannot_send);
				}
				// Any status other than FINISHED or ERROR clears the message as well.
				state.errorMessage = errorMessage;

				if (isAttached()) {
					((WizardActivity) this.callback).onPairStateChanged(status);
				} else {
					this.pendingResult = true;
				}
			}
		}
	}

	@Override
	public void onResume(final LifecycleOwner owner) {
		super.onResume(owner);

		if (this.pendingResult) {
			final ConnectionsState pairSession = this.state.pairSession;

			final int requestCode = pairSession.requestCode;
			// A request code of -1 is skipped, and so is a request the manager no longer returns.
			if (requestCode != -1) {
				final BaseRequest pairRequest = this.requestManager.getRequest(requestCode);
				if (pairRequest != null) {
					final TransferState status = pairRequest.getStatus();
					((WizardActivity) this.callback).onPairStateChanged(status);
				}
			}
		}
		this.pendingResult = false;
	}

	public void sendPairRequest(final String pairingCode) {
		final WizardState state = this.state;

		LOG.info("%s.sendRequest_Pair()", PairPresenter.class.getSimpleName());
		try {
			final PairingRequest request = new PairingRequest(0);
			request.pairingCode = pairingCode;

			// A valid code is exactly 8 characters, each a digit or an uppercase A to F.
			// "0A1B2C3D" passes, while lowercase "0a1b2c3d" and the 7-long "0A1B2C3" fail.
			final boolean validCode = !TextUtils.isEmpty(pairingCode)
					&& pairingCode.length() == 8 && Pattern.matches("[A-F0-9]*", pairingCode);
			if (!validCode) {
				final Context context = this.context;

				final String errorText = context.getString(R.string.fragment_wizard__error__pair_invalid_code, pairingCode);
				// An invalid code still goes through submit, but already FINISHED with an error
				// response, so the normal status path reports it.
				request.setResult(new AddInResponse(RequestType.PAIR, ResponseType.ERROR, ResponseCode.E_Error, errorText));
				request.setStatus(TransferState.FINISHED);
			}

			this.requestManager.submit(request);
			state.pairSession.addRequest(request);

			// The message is cleared before the synchronous status check below, so an error that
			// check sets is kept.
			state.errorMessage = null;
			final TransferState status = request.getStatus();
			if (status.isDone()) {
				final int requestCode = request.requestCode;
				onUserRequestStateChanged(requestCode, request.getStatus());
			}
		} catch (final InterruptedException e) {
			// intentionally ignored
		}
	}

}
