/*
 * Once the media is prepared, turns on looping and starts playback, so the pairing animation
 * repeats.
 */
package app.wizard;

import android.media.MediaPlayer;

import app.logging.Logger;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		final Logger log = PairAddinFragment.LOG;
		mp.setLooping(true);
		mp.start();
	}
}
