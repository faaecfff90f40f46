/*
 * Runs the decode loop on a Handler. Message 0 starts the preview and asks the camera manager for
 * a frame, which comes back as message 3 carrying the bytes and dimensions. A decode attempt runs
 * the MultiFormatReader. On success the state becomes DONE and a grayscale bitmap plus the result
 * go to the capture activity. On failure a retry message asks for the next frame. Only message 0
 * is handled unless the state is RUNNING.
 */
package app.scan.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.milerio.zxing.client.android.activity.CaptureExampleActivity;

import app.logging.Logger;
import app.logging.LoggerProvider;

import nd.BinaryBitmap;
import nd.MultiFormatReader;
import nd.ReaderException;
import nd.Result;

import ud.f_2;

public final class DecodeHandler extends Handler
{
	// --- Constructor ---
	public DecodeHandler()
	{
	}

	// --- Handler ---

	@Override
	public final void handleMessage(Message message)
	{
		if (message.what == 0 || this.state == DecodeState.RUNNING)
		{
			final var cameraManager = this.cameraManager;
			switch (message.what)
			{
				case M_DECODE:
				{
					final byte[] data = (byte[])message.obj;
					final int width = message.arg1;
					final int height = message.arg2;

					// Do all the serious work in here
					final var decoder = this.decoder;
					// The camera manager turns the raw frame into a luminance source. A null
					// source means no image, which is counted as a failure.
					final var source = cameraManager.a(width, height, data);
					Result rawResult = null;
					final var bitmap = (source != null) ? new BinaryBitmap(new ee.f_2(source)) : null;
					if (bitmap == null)
					{
						DecodeHandler.LOG.warn("Error while retrieving the image");
					}
					else
					{
						long b4 = System.currentTimeMillis();
						try
						{
							rawResult = decoder.decodeWithState(bitmap);
						}
						catch (ReaderException e)
						{
							// continue
						}
						finally
						{
							// The reset sits in finally so the reader's state is cleared after
							// both a hit and a miss.
							decoder.reset();
						}

						if (rawResult != null)
						{
							// DONE halts the loop, since later frame and retry messages are then
							// ignored. CaptureDelegate.restartDecoding resumes it.
							this.state = DecodeState.DONE;

							var delegate = this.delegate;
							if (delegate != null)
							{
								// Luminanzdaten des Ausschnitts in ein Graustufen-Bitmap umwandeln
								int nwidth = source.width;
								int nheight = source.height;
								var argb = new int[nwidth * nheight];

								// Copies the crop window using the top and left offsets and
								// sourceWidth as the row stride. Example: gray 0x80 times 0x010101
								// gives 0x808080, and ORing in 0xff000000 yields the opaque pixel
								// 0xff808080.
								for (int y = 0, masky = source.top; y < nheight; y++, masky++)
								{
									for (int x = 0, maskx = source.left; x < nwidth; x++, maskx++)
									{
										int gray = source.data[masky * source.sourceWidth + maskx] & 0xff;
										argb[y * nwidth + x] = 0xff000000 | gray * 0x00010101;
									}
								}
								var bitmap2 = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888);
								bitmap2.setPixels(argb, 0, nwidth, 0, 0, nwidth, nheight);

								delegate.inactivityTimer.onActivity();
								final var customCaptureActivity = ((CaptureExampleActivity)delegate.captureActivity);
								customCaptureActivity.handleDecode(rawResult.a, bitmap2);
							}
							return;
						}
					}
					// Fehlschlag: naechstes Vorschaubild anfordern
					if (++consecutiveFailures == 3)
					{
						// Fires once, on exactly the third straight failure. The counter is not
						// reset here, so later failures do not repeat the call until a start
						// message clears it.
						cameraManager.j();
					}
					// Every failed frame leads straight to a request for the next preview frame.
					this.sendEmptyMessage(M_RETRY);
					break;
				}
				case M_START:
				{
					cameraManager.n();
					// Asks for the first frame with the retry code, which then requests a frame
					// tagged as a decode message.
					cameraManager.k(this, M_RETRY);

					this.consecutiveFailures = 0;
					break;
				}
				case M_RETRY:
				{
					// The camera manager delivers the next frame to this handler as message 3.
					cameraManager.k(this, M_DECODE);
					break;
				}
				case M_STOP:
				{
					cameraManager.j();
					break;
				}
			}
		}
	}

	// +++ Fields +++
	public DecodeState state;
	public MultiFormatReader decoder;
	/**
	 * needed for sending messages to camera
	 */
	public f_2 cameraManager;
	// Delegate used for callbacks
	public CaptureDelegate delegate;

	/**
	 * Counts failed frames since the last start message. The third failure triggers one extra
	 * camera call.
	 */
	public int consecutiveFailures;

	// +++ Statische Felder +++
	public static final Logger LOG = LoggerProvider.getLogger("TEC-IT SimpleBarcodeDecoder");

	// +++ Statische Konstanten +++
	// Sende eine decode-Message
	private static final int M_DECODE = 3;

	// startet die Vorschau und fordert das erste Bild an
	private static final int M_START = 0;

	// fordert das naechste Vorschaubild an
	private static final int M_RETRY = 1;

	/**
	 * The stop message makes the same camera manager call as the third consecutive failure.
	 */
	private static final int M_STOP = 2;
}
