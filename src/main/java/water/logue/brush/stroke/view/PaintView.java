/*
 * Turns touch into stamped brush marks on a drawing layer over a photo, drawn through a matrix
 * that fits the layer into the view. onTouchEvent feeds a GestureDetector for taps and long
 * presses, then sends each event to zooming, colour picking or painting. Painting builds a Stroke
 * in drawing coordinates and calls onStrokeStart, onStrokeMove and onStrokeEnd, which stamp mask
 * bitmaps through paintAt and paintTo. Each stamp marks its area dirty on the StrokeRenderer, and
 * onStrokeEnd commits it, while undo and redo come back through onChanged. Both
 * setDrawingBackgroundBitmap and setBrush must run before touch paints.
 */
package water.logue.brush.stroke.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Random;

import water.logue.brush.stroke.b.Brush;
import water.logue.brush.stroke.other.StrokeRenderer;
import water.logue.brush.stroke.util.Stroke;
import water.logue.brush.stroke.util.StrokeListener;

/**
 * Canvas of the editor: the photo under a drawing layer of the photo's size. One finger paints
 * with the current brush, two fingers zoom, a long press picks a colour and a tap is passed on.
 * Every stroke is recorded by a StrokeRenderer for undo and redo.
 */
public class PaintView extends View implements StrokeListener,
        water.logue.brush.stroke.other.StrokeListener {

    private final StrokeRenderer renderer;
    private final GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();
    /**
     * DST_OUT removes drawing pixels wherever the mask is opaque, which is how an eraser brush
     * stamps instead of laying colour.
     */
    private static final PorterDuffXfermode ERASE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private final Matrix inverse = new Matrix();
    private final Matrix stampMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Distance in view pixels a finger must move from the down point before a stroke starts, so a
     * tap or a long press paints nothing.
     */
    private final int touchSlop;

    private EditGestureListener gestureListener;
    private CanvasListener stateListener;
    private Bitmap background;
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private boolean bgVisible = true;

    private Brush brush;
    private Bitmap[] masks;
    private float scaledSize = 0.5f;
    private int color = 0xFF333333;
    private float alpha = 1f;

    private Stroke stroke;
    private float downX, downY, lastX, lastY;
    /**
     * Counts stamps to pick masks in turn. It is never reset, so each stroke continues the cycle
     * where the last one stopped.
     */
    private int stampIndex;
    /**
     * picking lasts from a long press to the final up, and zooming from the second finger down to
     * any finger lifting. ignoreUntilUp keeps the finger left after a zoom from painting until the
     * next ACTION_DOWN.
     */
    private boolean picking, zooming, ignoreUntilUp;
    /**
     * zoom multiplies the fit scale. The start span and start value let a pinch scale relative to
     * where it began.
     */
    private float zoom = 1f, zoomStartSpan, zoomStartValue;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new StrokeRenderer(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return gestureListener != null && gestureListener.onTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press picks only when no stroke has begun, no zoom is running and a layer
                // exists.
                if (stroke == null && !zooming && drawing != null) {
                    picking = true;
                    if (gestureListener != null) {
                        gestureListener.onColorPickStart(e.getX(), e.getY(), pickColor(e.getX(), e.getY()));
                    }
                }
            }
        });
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScaleChangedListener(EditGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnStateChangedListener(CanvasListener listener) {
        stateListener = listener;
    }

    /**
     * Shows the photo and starts an empty drawing layer of its size with an empty history.
     */
    public void setDrawingBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        if (bitmap != null) {
            // The layer is the photo's size, so drawing and photo coordinates coincide and one
            // matrix maps both.
            drawing = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawing);
            renderer.attach(getContext(), drawing, drawingCanvas);
            renderer.setMode(0);
        }
        invalidate();
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public Bitmap getForegroundBitmap() {
        return drawing;
    }

    /**
     * A new bitmap of what is shown: the photo while visible, the drawing on top. Null before a
     * photo is loaded.
     */
    public Bitmap getImageData() {
        if (drawing == null) {
            return null;
        }
        // Drawn in the same order as onDraw but without the view matrix, so the result has the
        // photo's full size.
        Bitmap image = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        if (bgVisible && background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        canvas.drawBitmap(drawing, 0, 0, null);
        return image;
    }

    public void setBgVisible(boolean visible) {
        bgVisible = visible;
        invalidate();
    }

    public boolean isBgVisible() {
        return bgVisible;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
        // Every mask is decoded once here, so stamp only indexes this array. The size and alpha
        // settings are left as they were.
        masks = new Bitmap[brush.maskImageArray.length];
        for (int i = 0; i < masks.length; i++) {
            masks[i] = BitmapFactory.decodeResource(getResources(), brush.maskImageArray[i]);
        }
    }

    /**
     * 0 to 1 between the brush's minSize and maxSize.
     */
    public void setDrawingScaledSize(float scaledSize) {
        this.scaledSize = scaledSize;
    }

    public float getDrawingScaledSize() {
        return scaledSize;
    }

    public void setDrawingAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setDrawingColor(int color) {
        this.color = color;
    }

    public void undo() {
        renderer.shift(-1);
    }

    public void redo() {
        renderer.shift(1);
    }

    public void refresh() {
        invalidate();
    }

    // Drawing
    //---------------------------

    private void updateMatrix() {
        // The smaller of the two ratios makes the whole layer fit, and zoom multiplies it. For
        // example, a 1000x500 layer in a 500x500 view gives 0.5; at zoom 2 that becomes 1.0, and
        // the translate then centres it at x (500-1000)/2 = -250 and y 0.
        float scale = zoom * Math.min(getWidth() / (float) drawing.getWidth(),
                getHeight() / (float) drawing.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawing.getWidth() * scale) / 2,
                (getHeight() - drawing.getHeight() * scale) / 2);
        // The inverse maps view touches back to drawing coordinates, so it is rebuilt whenever the
        // matrix is.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing == null) {
            return;
        }
        // Rebuilt on every draw because zoom and view size can change between frames.
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (bgVisible && background != null) {
            canvas.drawBitmap(background, 0, 0, bitmapPaint);
        }
        canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
        canvas.restore();
    }

    private float[] toDrawing(float x, float y) {
        // Rebuilt here too, so touch mapping follows the current zoom even before the next draw.
        updateMatrix();
        float[] point = { x, y };
        inverse.mapPoints(point);
        return point;
    }

    /**
     * The shown colour under a view point: the drawing where it is painted, else the photo.
     */
    private int pickColor(float x, float y) {
        float[] point = toDrawing(x, y);
        // Clamped to the layer, so a touch outside the picture reads the nearest edge pixel.
        int px = Math.max(0, Math.min(drawing.getWidth() - 1, (int) point[0]));
        int py = Math.max(0, Math.min(drawing.getHeight() - 1, (int) point[1]));
        int painted = drawing.getPixel(px, py);
        // Alpha zero means nothing is painted there, so the photo's pixel is used; with the photo
        // hidden, the transparent pixel itself is returned.
        if ((painted >>> 24) == 0 && bgVisible && background != null) {
            return background.getPixel(px, py);
        }
        return painted;
    }

    private float stampSize() {
        // Linear between the brush sizes, e.g. min 10 and max 50 at 0.5 give 30.
        return brush.minSize + scaledSize * (brush.maxSize - brush.minSize);
    }

    /**
     * One mask stamp centred on x, y, turned by angle plus a jitter, in the given colour.
     */
    private void stamp(float x, float y, float size, int stampColor) {
        // Masks are used in turn, one per stamp. A mask that failed to decode is skipped but still
        // uses up its turn.
        Bitmap mask = masks[stampIndex++ % masks.length];
        if (mask == null) {
            return;
        }
        // The jitter is spread evenly within plus or minus angleJitter degrees around the brush
        // angle.
        float angle = brush.angle + (random.nextFloat() * 2 - 1) * brush.angleJitter;
        // Scales the mask's longer side to the stamp size. The first translate puts the mask
        // centre at the origin, so scaling and rotation happen around it before it moves to x, y.
        float scale = size / Math.max(mask.getWidth(), mask.getHeight());
        stampMatrix.setTranslate(-mask.getWidth() / 2f, -mask.getHeight() / 2f);
        stampMatrix.postScale(scale, scale);
        stampMatrix.postRotate(angle);
        stampMatrix.postTranslate(x, y);
        if (brush.isEraser) {
            stampPaint.setXfermode(ERASE);
            stampPaint.setColorFilter(null);
        } else {
            stampPaint.setXfermode(null);
            // SRC_IN keeps the mask's alpha shape and fills it with the stamp colour.
            stampPaint.setColorFilter(new PorterDuffColorFilter(stampColor, PorterDuff.Mode.SRC_IN));
        }
        stampPaint.setAlpha((int) (255 * alpha));
        drawingCanvas.drawBitmap(mask, stampMatrix, stampPaint);
        // A square of size either way from the centre covers the rotated mask, whose half diagonal
        // is at most about 0.71 times size.
        renderer.markDirty(x - size, y - size, x + size, y + size);
    }

    /**
     * An auto brush lays its auto strokes around the point, each coloured from the photo under
     * its start.
     */
    private void paintAt(float x, float y) {
        float size = stampSize();
        // A manual brush stamps once at the point, in the current colour.
        if (brush.getType() == 0) {
            stamp(x, y, size, color);
            return;
        }
        // Starts fall in a square around the point, e.g. distribution 0.5 at size 30 puts them
        // within 15 pixels either way.
        float radius = brush.autoStrokeDistribution * size;
        for (int i = 0; i < brush.autoStrokeCount; i++) {
            float sx = x + (random.nextFloat() * 2 - 1) * radius;
            float sy = y + (random.nextFloat() * 2 - 1) * radius;
            int stampColor = color;
            if (background != null) {
                // The colour comes from the photo pixel under the clamped start whether or not the
                // photo is visible; without a photo, the current colour is used.
                stampColor = background.getPixel(
                        Math.max(0, Math.min(background.getWidth() - 1, (int) sx)),
                        Math.max(0, Math.min(background.getHeight() - 1, (int) sy)));
            }
            double direction = Math.toRadians(brush.angle + (random.nextFloat() * 2 - 1) * brush.angleJitter);
            float step = Math.max(1f, brush.spacing * size);
            // Each auto stroke is a straight line of stamps, e.g. length 20 with step 6 stamps at
            // 0, 6, 12 and 18.
            for (float d = 0; d <= brush.autoStrokeLength; d += step) {
                stamp(sx + (float) Math.cos(direction) * d, sy + (float) Math.sin(direction) * d, size, stampColor);
            }
        }
    }

    /**
     * Stamps from the last stamp towards x, y every spacing; an auto brush every stamp size.
     */
    private void paintTo(float x, float y) {
        float size = stampSize();
        // The step is at least 1 pixel, so zero spacing cannot loop forever.
        float step = Math.max(1f, brush.getType() == 0 ? brush.spacing * size : size);
        float dx = x - lastX;
        float dy = y - lastY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Starts one step past the last stamp, which is already painted.
        float done = step;
        for (; done <= distance; done += step) {
            paintAt(lastX + dx * done / distance, lastY + dy * done / distance);
        }
        // After the loop, done is one step past the last stamp placed, so one step is taken back.
        // For example, distance 25 with step 10 stamps at 10 and 20 and moves last 20 along,
        // carrying the remaining 5 into the next move. With no stamp, done is 0 and last stays
        // put, so short moves add up until a step fits.
        done -= step;
        if (done > 0) {
            lastX += dx * done / distance;
            lastY += dy * done / distance;
        }
    }

    @Override
    public boolean onStrokeStart(Stroke stroke) {
        // The first point, which is the down point, is stamped at once, and then the line to the
        // newest point is filled.
        lastX = stroke.getX(0);
        lastY = stroke.getY(0);
        paintAt(lastX, lastY);
        paintTo(stroke.getX(stroke.size() - 1), stroke.getY(stroke.size() - 1));
        invalidate();
        return true;
    }

    @Override
    public boolean onStrokeMove(Stroke stroke) {
        paintTo(stroke.getX(stroke.size() - 1), stroke.getY(stroke.size() - 1));
        invalidate();
        return true;
    }

    /**
     * Records the stroke as a history step.
     */
    @Override
    public void onStrokeEnd(Stroke stroke) {
        renderer.commit();
        renderer.clear();
    }

    @Override
    public void onChanged(int current, int future, int action, int mode) {
        // Redraws because undo or redo changed the layer, then passes on the counts of steps left
        // to undo and redo.
        invalidate();
        if (stateListener != null) {
            stateListener.onHistoryChanged(current, future);
            stateListener.onTaskFinished();
        }
    }

    // Touch
    //---------------------------

    private float span(MotionEvent event) {
        // Distance between the first two pointers. It is only called while at least two are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void endStroke() {
        if (stroke != null) {
            onStrokeEnd(stroke);
            stroke = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a photo or a brush, events go to the default View handling and nothing paints.
        if (drawing == null || brush == null) {
            return super.onTouchEvent(event);
        }
        // Gets every event first, so taps and long presses are detected whichever branch runs
        // below.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                ignoreUntilUp = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts a zoom, and not during a colour pick. Any stroke in
                // progress is committed first.
                if (event.getPointerCount() == 2 && !picking) {
                    endStroke();
                    zooming = true;
                    ignoreUntilUp = true;
                    zoomStartSpan = span(event);
                    zoomStartValue = zoom;
                    if (gestureListener != null) {
                        gestureListener.onZoomStart(zoom);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming) {
                    // Follows the ratio of spans since the pinch began, e.g. start 1.0 with the
                    // span going from 200 to 400 gives 2.0, clamped to 0.5 to 8.
                    zoom = Math.max(0.5f, Math.min(8f, zoomStartValue * span(event) / zoomStartSpan));
                    if (gestureListener != null) {
                        gestureListener.onZoom(zoom);
                    }
                    invalidate();
                } else if (picking) {
                    if (gestureListener != null) {
                        gestureListener.onColorPickMove(event.getX(), event.getY(), pickColor(event.getX(), event.getY()));
                    }
                } else if (!ignoreUntilUp) {
                    float[] point = toDrawing(event.getX(), event.getY());
                    if (stroke != null) {
                        stroke.add(point[0], point[1]);
                        onStrokeMove(stroke);
                    } else if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        float[] start = toDrawing(downX, downY);
                        stroke = new Stroke();
                        stroke.add(start[0], start[1]);
                        stroke.add(point[0], point[1]);
                        onStrokeStart(stroke);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the zoom. The finger that remains stays ignored because
                // ignoreUntilUp is still set.
                if (zooming) {
                    zooming = false;
                    if (gestureListener != null) {
                        gestureListener.onZoomEnd();
                        gestureListener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (picking) {
                    picking = false;
                    if (gestureListener != null) {
                        gestureListener.onColorPickEnd();
                    }
                }
                // Cancel commits a stroke in progress the same way a lift does.
                endStroke();
                break;
        }
        // Always consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
