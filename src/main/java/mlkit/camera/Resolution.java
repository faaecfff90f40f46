/*
 * Holds a camera resolution as a quality level from 0 to 4 plus the source it came from, and turns
 * that level into a pixel size. fromName maps a level name to a quality, and getSize picks width
 * and height from the quality and the screen orientation. The Parcelable methods write quality
 * then source, the order ParcelCreator case 0 reads them.
 */
package mlkit.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import app.util.ParcelUtils;

public final class Resolution implements Parcelable {
    public static final Creator<Resolution> CREATOR = new ParcelCreator(0);
    public int quality;
    public ResolutionSource source;

    /**
     * The name is matched without regard to case by upper-casing it: "high" gives index 1 and
     * quality 3. HIGHEST maps to 4, down to LOWEST at 0; AUTO and any unknown name both fall to
     * the default, quality 0 with source NONE, dropping the given source.
     */
    public static Resolution fromName(String name, ResolutionSource source) {
        byte index = -1;
        switch(name.toUpperCase()) {
            case "HIGHEST":
                index = 0;
                break;
            case "HIGH":
                index = 1;
                break;
            case "MEDIUM":
                index = 2;
                break;
            case "LOW":
                index = 3;
                break;
            case "LOWEST":
                index = 4;
                break;
            case "AUTO":
                index = 5;
                break;
        }

        Resolution resolution;
        switch(index) {
            case 0:
                resolution = new Resolution(4, source);
                break;
            case 1:
                resolution = new Resolution(3, source);
                break;
            case 2:
                resolution = new Resolution(2, source);
                break;
            case 3:
                resolution = new Resolution(1, source);
                break;
            case 4:
                resolution = new Resolution(0, source);
                break;
            default:
                resolution = new Resolution(0, ResolutionSource.NONE);
        }

        return resolution;
    }

    /**
     * Clamps quality into 0 to 4: -2 becomes 0 and 7 becomes 4.
     */
    public Resolution(int quality, ResolutionSource source) {
        if (quality < 0) {
            this.quality = 0;
        } else if (quality > 4) {
            this.quality = 4;
        } else {
            this.quality = quality;
        }

        this.source = source;
    }

    public final Size getSize(int screenOrientation) {
        boolean swapped = false;
        boolean rotated;
        // Orientation 1 or 3 puts the long side in width; any other value puts it in height.
        if (screenOrientation != 1 && screenOrientation != 3) {
            rotated = swapped;
        } else {
            rotated = true;
        }

        int height;
        int width;
        // Each level pairs a long and a short side: 640/480, 800/600, 1280/960, 1600/1200,
        // 1920/1440. Quality 2 with orientation 0 gives 960 by 1280; with orientation 1 it gives
        // 1280 by 960.
        switch(this.quality) {
            case 0:
                height = 640;
                width = rotated ? 640 : 480;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 480;
                }
                break;
            case 1:
                height = 800;
                width = rotated ? 800 : 600;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 600;
                }
                break;
            case 2:
                height = 1280;
                width = rotated ? 1280 : 960;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 960;
                }
                break;
            case 3:
                height = 1600;
                width = rotated ? 1600 : 1200;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 1200;
                }
                break;
            case 4:
                height = 1920;
                width = rotated ? 1920 : 1440;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 1440;
                }
                break;
            // A quality outside 0 to 4, which parcel data or a direct field write can hold, gets
            // the same size as quality 2.
            default:
                height = 1280;
                width = rotated ? 1280 : 960;
                if (rotated) {
                    swapped = true;
                }

                if (swapped) {
                    height = 960;
                }
        }

        return new Size(width, height);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The write order, int then enum, must stay in step with ParcelCreator case 0.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.quality);
        ParcelUtils.writeEnum(dest, this.source);
    }

    /**
     * Leaves quality 0 and source null for ParcelCreator to fill.
     */
    public Resolution() {
    }

}
