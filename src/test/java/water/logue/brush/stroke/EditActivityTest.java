/*
 * Drives the paint editor through Robolectric. Each test starts at the start screen, taps the
 * sample picture to get the editor's launch intent, builds EditActivity from it and waits until
 * the PaintView holds its photo bitmap. Helpers build multi-pointer touch events and straight
 * drags, open a brush list and tap one row, compare colours channel by channel, and read the zoom
 * controller's popups by reflection. The tests check the editor's opening state, brush choice,
 * painting with colour, size and opacity, erasing, the photo-sampling brush, undo and redo, the
 * background toggle, pinch zoom, long-press colour picking, the tap that hides the bars, and the
 * back dialog. All state passes through the activity and paintView fields set in setup.
 */
package water.logue.brush.stroke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import water.logue.brush.stroke.b.BrushLoader;
import water.logue.brush.stroke.view.BezelImageView;
import water.logue.brush.stroke.view.PaintView;
import water.logue.brush.stroke.widget.ColorPickerPopup;
import water.logue.brush.stroke.widget.ZoomPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private EditActivity activity;
    private PaintView paintView;

    /**
     * Host.start must run before MainActivity is built so storage is mounted and the media
     * provider is registered. The photo bitmap arrives after setup returns, so waitFor keeps
     * running the main looper until it exists; tests that read getBackgroundBitmap depend on this.
     */
    @Before
    public void openEditorOnSample() throws Exception {
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fresh).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        paintView = (PaintView) activity.findViewById(R.id.paint_view);
        Host.waitFor(() -> paintView.getBackgroundBitmap() != null);
    }

    /**
     * Makes one pointer per (x, y) pair in xy, with pointer ids 0, 1, … in order; an odd trailing
     * value is dropped because count is length / 2. For example {10, 20, 30, 40} gives pointer 0
     * at (10, 20) and pointer 1 at (30, 40). Events that share a downTime belong to the same
     * gesture.
     */
    private MotionEvent event(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates the arguments are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Sends DOWN at the start point, ten evenly spaced MOVEs whose last one lands on the end
     * point, then UP, all with one downTime. A drag from x 0 to 100 moves through 10, 20, …, 100.
     * Idling afterwards runs any work the stroke posted before the test reads pixels.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x1, y1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawing-layer pixel under the middle of the view, where the test strokes cross. */
    private int centrePixel() {
        Bitmap drawing = paintView.getForegroundBitmap();
        return drawing.getPixel(drawing.getWidth() / 2, drawing.getHeight() / 2);
    }

    /**
     * Any listId other than scrBrush1 opens the second list. Measuring the RecyclerView at its
     * current size and laying it out at its current bounds after scrolling makes it bind a holder
     * for position, so findViewHolderForAdapterPosition has an item to click.
     */
    private void clickBrush(int listId, int position) {
        activity.findViewById(listId == R.id.scrBrush1 ? R.id.ll_brush1 : R.id.ll_brush2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks each 8-bit channel (shifts 0, 8, 16, 24: blue, green, red, alpha) within 3, which
     * absorbs blending round-off. For example 0xFF102030 against 0xFF112032 passes, with channel
     * differences 2, 0, 1 and 0.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
        }
    }

    /**
     * Reads the private scaleListener from the activity, then the named field from that object
     * through ZoomController. This only works while scaleListener holds a ZoomController and both
     * field names still exist.
     */
    private Object gesturePopup(String name) throws Exception {
        Field listener = EditActivity.class.getDeclaredField("scaleListener");
        listener.setAccessible(true);
        Field popup = ZoomController.class.getDeclaredField(name);
        popup.setAccessible(true);
        return popup.get(listener.get(activity));
    }

    /**
     * The editor opens with the second list shown, its first row active and showing brush 27's
     * name and preview, size 50 and opacity 100.
     */
    @Test
    public void opensOnPhotoWithSecondListSelectedAndSlidersSet() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_brush2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_brush1).getVisibility());
        RecyclerView list2 = (RecyclerView) activity.findViewById(R.id.scrBrush2);
        assertTrue(((BezelImageView) list2.getChildAt(0).findViewById(R.id.brush_image)).isActivated());
        assertFalse(((BezelImageView) list2.getChildAt(1).findViewById(R.id.brush_image)).isActivated());
        assertEquals(BrushLoader.getBrush(27).name,
                ((TextView) list2.getChildAt(0).findViewById(R.id.brush_name)).getText().toString());
        assertEquals(BrushLoader.getBrush(27).preview, shadowOf(((ImageView) list2.getChildAt(0)
                .findViewById(R.id.brush_image)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.ll_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = (RecyclerView) activity.findViewById(R.id.color_selector);
        // The colour list starts scrolled so that its middle item comes first; with 10 swatches
        // the first child would be at adapter position 5.
        assertEquals(colors.getAdapter().getItemCount() / 2, colors.getChildAdapterPosition(colors.getChildAt(0)));
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.sldSize)).getProgress());
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.sldOpacity)).getProgress());
    }

    @Test
    public void pickedBrushIsSelectedAndSetsSizeSlider() {
        // Exactly one visible row of the first list may be active after the tap, and it must be
        // position 3.
        clickBrush(R.id.scrBrush1, 3);
        RecyclerView list1 = (RecyclerView) activity.findViewById(R.id.scrBrush1);
        int selected = 0;
        for (int i = 0; i < list1.getChildCount(); i++) {
            if (list1.getChildAt(i).findViewById(R.id.brush_image).isActivated()) {
                selected++;
                assertEquals(3, list1.getChildAdapterPosition(list1.getChildAt(i)));
            }
        }
        assertEquals(1, selected);
        water.logue.brush.stroke.b.Brush brush = BrushLoader.getBrush(3);
        // The slider maps the brush size linearly onto 0–100 and truncates. For example size 30
        // with a range of 10 to 50 gives 100 · 20 / 40 = 50.
        int expected = (int) (100 * (brush.size - brush.minSize) / (brush.maxSize - brush.minSize));
        assertEquals(expected, ((SeekBar) activity.findViewById(R.id.sldSize)).getProgress());
        // The view's scaled size is the slider value over 100, so 50 gives 0.5.
        assertEquals(expected / 100f, paintView.getDrawingScaledSize(), 0.001f);
    }

    @Test
    public void dragPaintsInTappedColourWithSizeAndOpacityThenErases() {
        activity.findViewById(R.id.ll_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = (RecyclerView) activity.findViewById(R.id.color_selector);
        // Uses the last visible swatch and records its colour from the view holder before tapping
        // it.
        View swatch = colors.getChildAt(colors.getChildCount() - 1);
        int colour = ((water.logue.brush.stroke.a.ColorViewHolder) colors.getChildViewHolder(swatch)).color;
        swatch.performClick();
        // Runs delayed work scheduled within two seconds of the swatch tap before the brush and
        // sliders are changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickBrush(R.id.scrBrush1, 0);
        ((SeekBar) activity.findViewById(R.id.sldOpacity)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.sldSize)).setProgress(0);
        // The first stroke is horizontal through the centre at size 0 and half opacity.
        float cx = paintView.getWidth() / 2f;
        float cy = paintView.getHeight() / 2f;
        drag(cx - 100, cy, cx + 100, cy);
        // Counts the pixels in the middle column that the stroke made non-transparent, giving the
        // thin stroke's height.
        int thin = 0;
        Bitmap drawing = paintView.getForegroundBitmap();
        for (int y = 0; y < drawing.getHeight(); y++) {
            thin += Color.alpha(drawing.getPixel(drawing.getWidth() / 2, y)) > 0 ? 1 : 0;
        }
        int pixel = centrePixel();
        // Setting the alpha byte to 0xFF compares only the colour channels, since half opacity
        // lowers the painted alpha.
        assertNear(colour, pixel | 0xFF000000);
        // With opacity 50 the stroke's alpha must fall strictly between 100 and 200.
        assertTrue(Color.alpha(pixel) > 100 && Color.alpha(pixel) < 200);

        ((SeekBar) activity.findViewById(R.id.sldSize)).setProgress(100);
        // At full size, a vertical stroke and then a horizontal one a pixel below centre; the
        // second one crosses the column measured next.
        drag(cx, cy - 100, cx, cy + 100);
        drag(cx - 100, cy + 1, cx + 100, cy + 1);
        int thick = 0;
        for (int y = 0; y < drawing.getHeight(); y++) {
            thick += Color.alpha(drawing.getPixel(drawing.getWidth() / 2 - 20, y)) > 0 ? 1 : 0;
        }
        // The thick stroke must cover more than twice as many rows as the thin one did.
        assertTrue(thick > 2 * thin);

        // Brush 26 must be the eraser. With opacity back at 100, a vertical pass through the
        // centre has to leave it fully transparent.
        clickBrush(R.id.scrBrush1, 26);
        assertTrue(BrushLoader.getBrush(26).isEraser);
        ((SeekBar) activity.findViewById(R.id.sldOpacity)).setProgress(100);
        drag(cx, cy - 100, cx, cy + 100);
        assertEquals(0, Color.alpha(centrePixel()));
    }

    @Test
    public void autoBrushPaintsInPhotoColours() {
        float cx = paintView.getWidth() / 2f;
        // No brush is picked, so this uses the brush selected on opening.
        drag(cx - 100, paintView.getHeight() / 2f, cx + 100, paintView.getHeight() / 2f);
        Bitmap drawing = paintView.getForegroundBitmap();
        Bitmap photo = paintView.getBackgroundBitmap();
        int painted = 0;
        // Samples every second pixel in both directions. Every fully opaque sample must differ
        // from one fixed colour, and more than 50 must be opaque.
        for (int x = 0; x < drawing.getWidth(); x += 2) {
            for (int y = 0; y < drawing.getHeight(); y += 2) {
                int pixel = drawing.getPixel(x, y);
                if (Color.alpha(pixel) == 255) {
                    painted++;
                    assertNotEquals(0xFF333333, pixel);
                }
            }
        }
        assertTrue(painted > 50);
        // The stroke runs across the vertical centre, so the corner pixel of the combined image
        // still shows the photo.
        assertEquals(photo.getPixel(5, 5), paintView.getImageData().getPixel(5, 5));
    }

    @Test
    public void undoAndRedoMoveThroughHistory() throws Exception {
        View undo = activity.findViewById(R.id.ll_undo);
        View redo = activity.findViewById(R.id.ll_redo);
        ImageView undoIcon = (ImageView) activity.findViewById(R.id.imgv_undo);
        // Undo starts disabled because there is no history yet.
        assertFalse(undo.isEnabled());
        clickBrush(R.id.scrBrush1, 0);
        float cx = paintView.getWidth() / 2f;
        drag(cx - 100, paintView.getHeight() / 2f, cx + 100, paintView.getHeight() / 2f);
        // Keeps the painted pixel so redo can be checked for an exact match.
        int stroke = centrePixel();
        assertNotEquals(0, stroke);
        // Undo becomes enabled only after the looper runs, so the test waits for it instead of
        // checking right away.
        Host.waitFor(undo::isEnabled);
        assertEquals(R.mipmap.ic_rotate_left, shadowOf(undoIcon.getDrawable()).getCreatedFromResId());

        undo.performClick();
        // One undo clears the only stroke, enables redo and disables undo, and the undo icon
        // switches to its inactive image.
        Host.waitFor(() -> centrePixel() == 0 && redo.isEnabled());
        assertFalse(undo.isEnabled());
        assertEquals(R.mipmap.ic_rotate_left_deactive, shadowOf(undoIcon.getDrawable()).getCreatedFromResId());

        redo.performClick();
        Host.waitFor(() -> centrePixel() == stroke && undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void backgroundTapPinchAndLongPress() throws Exception {
        // Hiding the background makes the combined image transparent at the corner; a second tap
        // shows the photo again.
        activity.findViewById(R.id.ll_show_bkg).performClick();
        assertFalse(paintView.isBgVisible());
        assertEquals(0, Color.alpha(paintView.getImageData().getPixel(5, 5)));
        activity.findViewById(R.id.ll_show_bkg).performClick();
        assertTrue(paintView.isBgVisible());

        float cx = paintView.getWidth() / 2f;
        float cy = paintView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A pinch: the second pointer goes down 40 px from the first (its index is shifted into
        // the action's index bits), then both spread to 60 px apart. The span ratio 60 / 40 = 1.5
        // appears as "150%".
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx - 20, cy));
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, cx - 30, cy, cx + 30, cy));
        ZoomPopup zoom = (ZoomPopup) gesturePopup("zoomPopup");
        assertTrue(zoom.isShowing());
        assertEquals("150%", ((TextView) zoom.getContentView().findViewById(R.id.zoomPopupText)).getText().toString());
        // Lifting both pointers ends the pinch, and the zoom popup closes.
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 30, cy, cx + 30, cy));
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, cx - 30, cy));
        assertFalse(zoom.isShowing());

        t = SystemClock.uptimeMillis();
        // Holding still at (5, 5) for a second makes a long press that opens the colour picker;
        // lifting closes it and keeps the colour read from the photo.
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ColorPickerPopup picker = (ColorPickerPopup) gesturePopup("previewPopup");
        assertTrue(picker.isShowing());
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 5, 5));
        assertFalse(picker.isShowing());
        int photoColour = picker.getColor();
        // The first-list brush then paints in the picked colour, checked at the centre of the
        // stroke.
        clickBrush(R.id.scrBrush1, 0);
        drag(cx - 100, cy, cx + 100, cy);
        assertNear(photoColour, centrePixel());

        // A tap with no movement hides both the navigation bar and the tool bar.
        t = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy));
        paintView.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, cx, cy));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_nav_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tool_bar).getVisibility());
    }

    @Test
    public void backAsksToStartOver() {
        // Back shows the dialog; its positive button closes it and leaves the editor running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The back button shows the dialog again; its negative button, labelled "NEW IMAGE",
        // finishes the editor.
        activity.findViewById(R.id.ll_back).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NEW IMAGE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
