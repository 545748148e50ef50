/*
 * Holds view state across recreation: the selection, zoom, colorize settings, layer and HSV color
 * are written after the superclass state and read back in the same order.
 */
package water.logue.brush.stroke.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Serialization requirement.
 */
public class SavedState extends View.BaseSavedState {

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    public float hue;

    public float saturation;

    public float brightness;

    public int selection;

    public float zoom;

    public Colorize colorize;

    public int layer;

    /**
     * The read order must match writeToParcel exactly, or values land in the wrong fields.
     */
    private SavedState(Parcel in) {
        super(in);
        selection = in.readInt();
        zoom = in.readFloat();
        // Colorize's class loader lets the parcel find the nested Parcelable's CREATOR.
        colorize = in.readParcelable(Colorize.class.getClassLoader());
        layer = in.readInt();
        hue = in.readFloat();
        saturation = in.readFloat();
        brightness = in.readFloat();
    }

    /**
     * Package-private entry to the parcel constructor; the second argument is ignored.
     */
    SavedState(Parcel in, SavedState unused) {
        this(in);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selection);
        dest.writeFloat(zoom);
        dest.writeParcelable(colorize, flags);
        dest.writeInt(layer);
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(brightness);
    }

}
