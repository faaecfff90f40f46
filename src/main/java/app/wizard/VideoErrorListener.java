/*
 * Returning true marks any playback error as handled, so VideoView skips its own error dialog.
 */
package app.wizard;

import android.media.MediaPlayer;

import app.logging.Logger;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

	@Override
	public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
		final Logger log = PairAddinFragment.LOG;
		return true;
	}
}
