/*
 * Rebuilds Colorize objects from a parcel through the package-private constructor, and makes typed
 * arrays for the Parcelable framework.
 */
package water.logue.brush.stroke.other;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates Colorize instances from a parcel.
 */
final class ColorizeCreator implements Parcelable.Creator {

    @Override
    public Colorize createFromParcel(Parcel source) {
        return new Colorize(source, null);
    }

    @Override
    public Colorize[] newArray(int size) {
        return new Colorize[size];
    }

}
