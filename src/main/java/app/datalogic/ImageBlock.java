/*
 * Reuses one set of fields for several records, and each constructor sets kind to fix what they
 * mean: 1 is a byte grid of width by id cells, 3 is image bytes with a rotation, 4 is a camera and
 * its facing, and 5 is notification values from a bundle. setBitAt and setSurroundingBits cast
 * source to String and data to byte[], so they need a kind 1 instance.
 */
package app.datalogic;

import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Arrays;

import app.camera2.CameraFacing;
import app.notification.LinkDetails;

/**
 * Holds state for several unrelated uses, told apart by {@link #kind}.
 */
public final class ImageBlock
{
	public Object		source;
	public Object		data;
	public int			width, id;
	/** kind 0, a frame of the Datalogic imager: its height and FrameCaptureFormat. */
	public int			height;
	public Object		format;

	public ImageBlock(Object session, TypedArray ta)
	{
		this.kind = 2;

		this.source = session;
		this.data = new SparseArray<>();

		this.id = ta.getResourceId(28, 0);
		this.width = ta.getResourceId(53, 0);
	}

	public ImageBlock(Object state, int rotation, byte[] data, int sample)
	{
		this.kind = 3;
		this.source = state;
		this.id = rotation;
		this.data = data;
		this.width = sample;
	}

	public ImageBlock(String identifier, int i, int y)
	{
		this.kind = 1;
		this.source = identifier;
		this.width = i;
		this.id = y;

		// Every cell starts as 0xFF, which as a signed byte is -1, so isDark reports unwritten
		// cells as dark.
		byte[] data = new byte[width * id];
		Arrays.fill(data, (byte) 0xFF);

		this.data = data;
	}

	public ImageBlock(int cameraId, Camera camera, CameraFacing facing, int sessionId)
	{
		this.kind = 4;
		this.id = cameraId;
		this.data = camera;
		this.source = facing;
		this.width = sessionId;
	}

	public static ImageBlock fromBundle(Bundle extras)
	{
		ImageBlock notif = new ImageBlock(5);
		extras.getInt("KEY_NOTIFICATION_ID");
		notif.id = extras.getInt("KEY_CONTENT_TITLE");
		extras.getInt("KEY_CONTENT_TEXT");
		notif.width = extras.getInt("KEY_EXTENDED_MESSAGE");

		notif.data = extras.getStringArray("KEY_ARGUMENTS");
		int start = extras.getInt("KEY_LINK_TEXT");
		int end = extras.getInt("KEY_LINK_URL");
		notif.source = new LinkDetails(start, end);

		return notif;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		switch (kind)
		{
			case 4:
			{
				return "Camera #" + id + " : " + (CameraFacing)source + "," + width;
			}
			default:
			{
				return super.toString();
			}
		}
	}

	/** Which constructor built this instance, and so which meaning the fields have. */
	public final int kind;


	public ImageBlock(int kind)
	{
		this.kind = kind;
	}

	public boolean isDark(int x, int y)
	{
		// Cells are read row by row, width bytes per row: with width 10, (3, 2) is index 23.
		int classifyPosition = x + (y * width);
		return ((byte[])data)[classifyPosition] < 0;
	}

	@SuppressWarnings("cast")
	public void setBitAt(int x, int y, int part, int bitPos)
	{
		// negative coordinates wrap around to the opposite edge
		if (x < 0)
		{
			// Besides wrapping, the other coordinate shifts: with id 10 and x -1, x becomes 9 and
			// y moves by 4 - (14 % 8) = -2.
			x += id;
			y += 4 - ((id + 4) % 8);
		}
		if (y < 0)
		{
			y += width;
			x += 4 - ((width + 4) % 8);
		}
		// bitPos 1 selects the highest bit of the char (mask 0x80) and bitPos 8 the lowest.
		int bitValue = (((String)source).charAt(part) & (1 << (8 - bitPos))) == 0 ? 0 : 1;
		int index = (x * width) + y;
		((byte[])data)[index] = (byte)bitValue;
	}

	@SuppressWarnings("boxing")
	public void setSurroundingBits(int x, int y, int part)
	{
		// Places the eight bits of the char at part, highest first, in cells from (x-2, y-2) to
		// (x, y), with the lowest bit landing at (x, y) itself.
		setBitAt(x - 2, y - 2, part, 1);
		setBitAt(x - 2, y - 1, part, 2);
		setBitAt(x - 1, y - 2, part, 3);
		setBitAt(x - 1, y - 1, part, 4);
		setBitAt(x - 1, y, part, 5);
		setBitAt(x, y - 2, part, 6);
		setBitAt(x, y - 1, part, 7);
		setBitAt(x, y, part, 8);
	}
}
