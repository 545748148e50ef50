/*
 * Maps a color to a toned color: the color's weighted brightness picks one of 256 HSV colors that
 * share the set hue and saturation and step through a brightness band chosen by value. The table
 * is filled on the first map call and only read after that. Only the four floats go through a
 * parcel, and the table is rebuilt on first use.
 */
package water.logue.brush.stroke.other;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colorization settings: hue, saturation, value and position. Maps a
 * color to an entry of a 256-color HSV lookup table, indexed by the
 * color's weighted brightness. The value shifts and scales the
 * brightness range of the table.
 */
public class Colorize implements Parcelable {

    public Colorize() { }

    /**
     * Reads the floats in the same order writeToParcel writes them; changing one order without the
     * other swaps the fields.
     */
    private Colorize(Parcel src) {
        this.hue = src.readFloat();
        this.saturation = src.readFloat();
        this.value = src.readFloat();
        this.position = src.readFloat();
    }

    /**
     * Package-private so ColorizeCreator can build instances; the second argument is ignored.
     */
    Colorize(Parcel src, Colorize unused) {
        this(src);
    }

    private int[] hueTable;

    private float[] hsvBuffer = new float[3];

    private float hue;

    private float saturation;

    private float value;

    private float position;

    /**
     * Once true, buildTable only reads the table, so later map calls cost one array lookup.
     */
    private boolean tableBuilt = false;

    private int buildTable(int i) {
        int toned = 0;
        if (tableBuilt) {
            toned = hueTable[i];
        } else {
            if (hueTable == null) {
                hueTable = new int[256];
            }
            hsvBuffer[0] = hue;
            hsvBuffer[1] = saturation;
            float offset;
            float range;
            // Below 0.5 the band runs from black up to 0.5 + value, so 0.25 gives 0 - 0.75; from
            // 0.5 up it runs from value - 0.5 up to 1, so 0.75 gives 0.25 - 1.
            if (value < 0.5f) {
                offset = 0;
                range = 0.5f + (1f * value);
            } else {
                offset = 1f * (value - 0.5f);
                range = 1f;
            }
            range -= offset;
            int j = 0;
            while (j < 256) {
                // Entry j takes the fraction j / 255 of the band, so entry 0 is the band's start
                // and entry 255 its end.
                hsvBuffer[2] = (offset + ((range * j) / 255f));
                toned = Color.HSVToColor(hsvBuffer);
                hueTable[j++] = toned;
            }
            tableBuilt = true;
            toned = hueTable[i];
        }
        return toned;
    }

    //! Weighted brightness (2 R + 5 G + B) / 8, in the range 0 - 255.
    private int toIndex(int color) {
        // Red shifted right by 15 gives 2 R, green shifted right by 6 gives 4 G, and a quarter of
        // that adds G; the final shift by 3 applies to the whole sum, so white gives (510 + 1275 +
        // 255) / 8 = 255.
        int scaledGreen = (color & 0x00ff00) >> 6;
        return ((color & 0xff0000) >> 15) + scaledGreen + (scaledGreen >> 2) + (color & 0x0000ff) >> 3;
    }

    public int map(int color) {
        return buildTable(toIndex( color ));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Colorize H:" + hue + " S:" + saturation + " V:" + value
            + " P:" + position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(value);
        dest.writeFloat(position);
    }

    public static final Parcelable.Creator CREATOR = new ColorizeCreator();

}
