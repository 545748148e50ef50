/*
 * Runs the editor-to-share flow under Robolectric. Each test starts from the intent that the main
 * screen's fresh button starts. It builds EditActivity from that intent, may wait for the photo to
 * load, presses Done and follows the started intent into ShareActivity. The tests check that a
 * drawn stroke is saved as a JPEG under BrushStroke with a matching data file, and what each share
 * button starts. They also check that Done opens nothing when the photo file is gone or storage is
 * unmounted. Host.start runs in setup before any activity is built.
 */
package water.logue.brush.stroke;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;

import water.logue.brush.stroke.view.PaintView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * Intent captured once per test in setup; openEditor builds the editor from it, and the
     * no-photo test deletes the file named by its filePath extra.
     */
    private Intent editIntent;
    private EditActivity edit;
    private PaintView paintView;

    @Before
    public void openSample() {
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fresh).performClick();
        editIntent = shadowOf(main).getNextStartedActivity();
    }

    /**
     * With loaded true this blocks until the PaintView has a background bitmap, so later touches
     * and saves see the photo. The no-photo test passes false because it expects no background to
     * appear.
     */
    private void openEditor(boolean loaded) throws Exception {
        edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        paintView = (PaintView) edit.findViewById(R.id.paint_view);
        if (loaded) {
            Host.waitFor(() -> paintView.getBackgroundBitmap() != null);
        }
    }

    /** Done, then the activity it opens, or null once the dialog is gone with nothing opened. */
    private Intent done() throws Exception {
        edit.findViewById(R.id.ll_done).performClick();
        // Requires the progress dialog to be up with the saving message, then waits for it to
        // close, so the save has ended before the started intent is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.saving_image),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        Host.waitFor(() -> !dialog.isShowing());
        return shadowOf(edit).getNextStartedActivity();
    }

    /**
     * Loads the editor, presses Done without drawing, and builds ShareActivity from the intent
     * Done started.
     */
    private ShareActivity share() throws Exception {
        openEditor(true);
        return Robolectric.buildActivity(ShareActivity.class, done()).setup().get();
    }

    @Test
    public void doneSavesStrokeAndOpensShare() throws Exception {
        openEditor(true);
        // The stroke goes down at (50,100), then ten moves each add 20 to x and 10 to y, ending at
        // (250,200) at t+100, and lifts there at t+120.
        long t = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 10; i++) {
            paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    50 + i * 20, 100 + i * 10, 0));
        }
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 250, 200, 0));
        Intent started = done();

        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        // The share intent carries Mark_Save "1" and the saved file's path in FILE_NAME.
        assertEquals("1", started.getStringExtra("Mark_Save"));
        File saved = new File(started.getStringExtra("FILE_NAME"));
        File folder = new File(Environment.getExternalStorageDirectory(), "BrushStroke");
        assertEquals(folder, saved.getParentFile());
        // For a name such as p123.jpg this yields "123"; a name that does not match comes back
        // unchanged, which the next assertion rejects. The test then requires data/f123 to exist
        // as a file.
        String id = saved.getName().replaceAll("^p(\\d+)\\.jpg$", "$1");
        assertNotEquals(saved.getName(), id);
        assertTrue(new File(folder, "data/f" + id).isFile());

        Bitmap photo = paintView.getBackgroundBitmap();
        Bitmap stroke = paintView.getForegroundBitmap();
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(stroke.getWidth(), image.getWidth());
        assertEquals(stroke.getHeight(), image.getHeight());
        // Finds the fully opaque stroke pixel that differs most from the photo. It then requires
        // the saved image to differ from the photo there by more than 48, showing the stroke was
        // drawn into the saved JPEG.
        int best = 0, x = 0, y = 0;
        for (int i = 0; i < stroke.getWidth() * stroke.getHeight(); i++) {
            int px = i % stroke.getWidth(), py = i / stroke.getWidth();
            int d = distance(stroke.getPixel(px, py), photo.getPixel(px, py));
            // Only alpha 255 counts. If no stroke pixel is opaque, best stays 0 and the check
            // below uses pixel (0,0).
            if (stroke.getPixel(px, py) >>> 24 == 255 && d > best) {
                best = d;
                x = px;
                y = py;
            }
        }
        assertTrue(distance(image.getPixel(x, y), photo.getPixel(x, y)) > 48);

        // The share screen must show a square preview of positive size whose bitmap is as wide as
        // the saved image.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        ImageView view = (ImageView) share.findViewById(R.id.imgvPhoto);
        assertTrue(view.getLayoutParams().width > 0);
        assertEquals(view.getLayoutParams().width, view.getLayoutParams().height);
        assertEquals(image.getWidth(), ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Sums the absolute differences of the blue, green and red bytes (shifts 0, 8 and 16); alpha
     * is left out, so the result lies in 0..765. For example, 0xFF102030 against 0xFF000000 gives
     * 0x30+0x20+0x10 = 96.
     */
    private static int distance(int a, int b) {
        int d = 0;
        for (int s = 0; s < 24; s += 8) {
            d += Math.abs((a >> s & 255) - (b >> s & 255));
        }
        return d;
    }

    @Test
    public void installedAppGetsTheImage() throws Exception {
        ShareActivity share = share();
        ComponentName app = new ComponentName("com.twitter.android", "com.twitter.android.Main");
        ShadowPackageManager pm = shadowOf(share.getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, filter);

        share.findViewById(R.id.linlTwitter).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void missingAppOpensMarketAndMoreOpensChooser() throws Exception {
        ShareActivity share = share();
        share.findViewById(R.id.linlFacebook).performClick();
        Intent market = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.facebook.katana", market.getDataString());

        share.findViewById(R.id.linlMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeDeletesTmpAndBackCloses() throws Exception {
        ShareActivity share = share();
        // The file is created first, and createNewFile must return true, so its removal by Home
        // can be observed.
        File tmp = new File(Environment.getExternalStorageDirectory(), "TinyPlanet/tmp.png");
        tmp.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile());
        share.findViewById(R.id.linlHome).performClick();
        assertFalse(tmp.exists());
        assertEquals(MainActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        share.findViewById(R.id.linlBack).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void doneWithoutPhotoOpensNothing() throws Exception {
        // Deleting the photo before the editor opens means no background loads, so the editor is
        // opened without waiting and Done must start nothing.
        assertTrue(new File(editIntent.getStringExtra("filePath")).delete());
        openEditor(false);
        assertNull(done());
    }

    @Test
    public void doneWithStorageUnmountedOpensNothing() throws Exception {
        openEditor(true);
        // Storage is unmounted only after the photo has loaded, so only the save step sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(done());
    }
}
