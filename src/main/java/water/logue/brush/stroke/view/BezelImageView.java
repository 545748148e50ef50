/*
 * Shows an ImageView's image as usual and, while the view is activated, strokes a rectangular
 * frame inside its bounds.
 */
package water.logue.brush.stroke.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a frame around itself while activated.
 */
public class BezelImageView extends ImageView {

    private final Paint framePaint = new Paint();

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFF12E0FF);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Needed because onDraw reads isActivated, so the frame only appears or vanishes after a
        // redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isActivated()) {
            // Inset by 2, half the stroke width of 4, so the whole frame line stays inside the
            // view.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
        }
    }
}
