/*
 * Tests CropActivity under Robolectric against a real JPEG written to the app's files directory.
 * setUp draws a 200x100 photo with a red left half and a blue right half, then starts the activity
 * with its path. The tests read the shown bitmap's size and where red lies to follow flips and
 * rotations, and they check the ratio buttons, saving on done, leaving through back or home, and a
 * missing file.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private File photo;
    private CropActivity activity;
    private CropImageView crop;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the right half lets the blue fill leave the left 100x100 red, and the tests
        // follow that red side.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("filePath", photo.getPath());
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop = activity.findViewById(R.id.cropImageView);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) crop.getChildAt(0)).getDrawable()).getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so work posted by the click runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShown(int width, int height, int x, int y) {
        Bitmap bitmap = shown();
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        int pixel = bitmap.getPixel(x, y);
        // Loose bounds, because JPEG compression shifts the colours slightly.
        assertTrue("red at " + x + "," + y, Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void loadsPhoto() {
        assertShown(200, 100, 10, 50);
    }

    @Test
    public void rotatesAndFlips() {
        click(R.id.ll_flip_h);
        // The horizontal flip moves red to the right, so x is 190. Rotating right turns it to
        // 100x200 with red at the bottom, the vertical flip moves red to the top, and rotating
        // left restores the start.
        assertShown(200, 100, 190, 50);
        click(R.id.ll_rotate_right);
        assertShown(100, 200, 50, 190);
        click(R.id.ll_flip_v);
        assertShown(100, 200, 50, 10);
        click(R.id.ll_rotate_left);
        assertShown(200, 100, 10, 50);
    }

    @Test
    public void ratioButtonsFixRatioAndSelectOwnIcon() {
        int[] buttons = {R.id.ll_rate_1x1, R.id.ll_rate_3x2, R.id.ll_rate_4x3, R.id.ll_rate_4x6,
                R.id.ll_rate_5x7, R.id.ll_rate_8x10, R.id.ll_rate_16x9, R.id.ll_rate_free};
        int[] icons = {R.id.imv_rate_1x1, R.id.imv_rate_3x2, R.id.imv_rate_4x3, R.id.imv_rate_4x6,
                R.id.imv_rate_5x7, R.id.imv_rate_8x10, R.id.imv_rate_16x9, R.id.imv_rate_free};
        int[] selected = {R.mipmap.btn_ratio_1x1_sel, R.mipmap.btn_ratio_3x2_sel, R.mipmap.btn_ratio_4x3_sel,
                R.mipmap.btn_ratio_4x6_sel, R.mipmap.btn_ratio_5x7_sel, R.mipmap.btn_ratio_8x10_sel,
                R.mipmap.btn_ratio_16x9_sel, R.mipmap.btn_ratio_free_sel};
        // free goes back to the 10% inset window, the photo's own 2:1
        float[] ratios = {1f, 1.5f, 4 / 3f, 4 / 6f, 5 / 7f, 0.8f, 16 / 9f, 2f};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            for (int j = 0; j < icons.length; j++) {
                ImageView icon = activity.findViewById(icons[j]);
                // Only the clicked button's icon may show its selected image; every other icon
                // must not.
                assertEquals(i == j, shadowOf(icon.getDrawable()).getCreatedFromResId() == selected[j]);
            }
            RectF rect = crop.getActualCropRect();
            // Width over height must match within 0.03, e.g. 3x2 gives 1.5.
            assertEquals(ratios[i], rect.width() / rect.height(), 0.03);
        }
    }

    @Test
    public void doneWritesCropAndReturnsPath() throws Exception {
        click(R.id.ll_rate_1x1);
        RectF rect = crop.getActualCropRect();
        click(R.id.ll_done);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitFor(activity::isFinishing);
        // Idled after the wait so posted main-thread work, such as dismissing the dialog, has run
        // before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getPath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The file at the same path must now have the 1:1 crop's size, truncated to whole pixels,
        // so the crop replaced the photo.
        assertEquals((int) rect.width() + "x" + (int) rect.height(), saved.getWidth() + "x" + saved.getHeight());
    }

    @Test
    public void backStaysAndHomeReturnsEmptyPath() {
        // Captured first so the test can show that neither back nor home rewrites the photo: the
        // timestamp and the width of 200 stay the same.
        long written = photo.lastModified();
        activity.onBackPressed();
        // Back alone keeps the screen open; only home finishes it, with RESULT_OK and an empty
        // path.
        assertFalse(activity.isFinishing());
        click(R.id.ll_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertEquals(written, photo.lastModified());
        assertEquals(200, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void missingFileLoadsNothingAndClosesScreen() {
        File missing = new File(photo.getParentFile(), "missing.jpg");
        // A missing file decodes to null, and a screen started with that path finishes at once and
        // returns an empty path.
        assertNull(CropActivity.loadSampledBitmap(missing));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("filePath", missing.getPath());
        CropActivity unread = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertTrue(unread.isFinishing());
        assertEquals("", shadowOf(unread).getResultIntent().getStringExtra("filePath"));
    }
}
