/*
 * Plain holder for one brush's settings: the constructor sets only the id, and every other public
 * field keeps its default until filled from outside. PaintView reads the sizes, spacing, angle and
 * jitter, masks and auto-stroke settings when it lays stamps.
 */
package water.logue.brush.stroke.b;

import android.content.Context;
import android.graphics.Color;

/**
 * One brush definition as BrushLoader reads it. Sizes are kept in pixels.
 */
public class Brush {
    public int id;
    public String name;
    public int preview;
    /**
     * Drawable resource ids of the stamp masks. PaintView decodes each one and takes the stamp
     * index modulo this length, so the array must hold at least one id.
     */
    public int[] maskImageArray;
    public float size;
    public float minSize;
    public float maxSize;
    public float spacing;
    public float spread;
    public float angle;
    public float angleJitter;
    /**
     * Above zero makes getType report an auto brush, and PaintView then lays this many auto
     * strokes at each painted point.
     */
    public int autoStrokeCount;
    public float autoStrokeDistribution;
    public float autoStrokeJointPitch;
    /**
     * Length of each auto stroke in drawing pixels, walked from its start in steps of spacing
     * times stamp size.
     */
    public int autoStrokeLength = 20;
    public float autoStrokeStraight;
    public float lineEndAlphaScale;
    public int lineEndFadeLength;
    public float lineEndSizeScale;
    public float lineEndSpeedLength;
    public int lineTaperFadeLength;
    public int lineTaperStartLength;
    public float jitterBrightness;
    public float jitterHue;
    public float jitterSaturation;
    public float colorPatchAlpha;
    public float smudgingPatchAlpha;
    public int coloringType;
    public float textureDepth;
    public boolean isEraser;
    public boolean traceMode;
    public boolean useDeviceAngle;
    public boolean useFirstJitter;
    public boolean useFlowingAngle;
    public boolean useSmudging;
    public int defaultColor = Color.BLACK;

    public Brush(int id) {
        this.id = id;
    }

    /**
     * Multiplies by the display density, e.g. 10 dp at density 2 gives 20 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 0 for a manual brush; 1 for an auto brush, one that paints auto strokes.
     */
    public int getType() {
        return autoStrokeCount > 0 ? 1 : 0;
    }
}
