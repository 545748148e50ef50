/*
 * Acts as the Parcelable creator for SavedState, rebuilding each instance from a parcel and making
 * arrays of them.
 */
package water.logue.brush.stroke.other;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates SavedState instances from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public SavedState createFromParcel(Parcel source) {
        return new SavedState(source, null);
    }

    @Override
    public SavedState[] newArray(int size) {
        // Every slot starts null for the caller to fill.
        return new SavedState[size];
    }

}
