package water.logue.brush.stroke.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose mask drawable is filled with the colour given to setColor.
 */
public class ColorMaskView extends ImageView {

    private int color;

    public ColorMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
