/*
 * Tests the start screen. Host.start runs before each test, and tearDown resets two static fields
 * by reflection so activation and purchase state do not carry over between tests. The tests cover
 * the background and sample image sizes, the locked album button and ad logging when nothing is
 * bought, the gallery button enabling on resume once the folder holds a file, the sample opening
 * the editor through a temp file, camera then crop then editor, a failed album purchase, the album
 * picker once bought, and pressing back twice to exit.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import water.logue.brush.stroke.widget.FitBitmapDrawable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "BrushStroke");
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        clear(ActivationManager.class, "instance");
        clear(com.google.android.a.d.class, "purchases");
    }

    /**
     * A Map field is emptied in place; any other field is set to null, so the next test does not
     * see the previous instance.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Takes the next activity started for a result and checks both its target screen and its
     * request code.
     */
    private static Intent started(MainActivity a, Class<?> screen, int requestCode) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Returns the resource id that the view's background drawable was created from.
     */
    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithBackgroundSampleLockedAlbumAndAd() throws Exception {
        MainActivity a = start();
        FitBitmapDrawable background = (FitBitmapDrawable) a.getWindow().getDecorView().getBackground();
        // The window background is a 30-pixel-wide bitmap, and the sample's bitmap is twice
        // fresh_radius wide.
        assertEquals(30, background.getBitmap().getWidth());
        ImageView fresh = a.findViewById(R.id.fresh);
        assertEquals(2 * a.getResources().getDimensionPixelSize(R.dimen.fresh_radius),
                ((BitmapDrawable) fresh.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.choose_lock, resId(a.findViewById(R.id.btnAlbum)));
        assertFalse(ActivationManager.getInstance(a).isActivated());
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
        View gallery = a.findViewById(R.id.btnGallery);
        // The gallery button stays disabled while the folder has no file. After a file is created,
        // pause and resume re-check the folder and enable it.
        assertFalse(gallery.isEnabled());
        assertTrue(new File(folder, "painting.png").createNewFile());
        controller.pause().resume();
        assertTrue(gallery.isEnabled());
    }

    @Test
    public void sampleOpensEditorWithTempPhoto() {
        MainActivity a = start();
        a.findViewById(R.id.fresh).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The sample is written as temp_photo.jpg in the files directory, and that absolute path
        // goes to the editor as filePath.
        File temp = new File(a.getFilesDir(), "temp_photo.jpg");
        assertEquals(temp.getAbsolutePath(), edit.getStringExtra("filePath"));
        assertNotNull(BitmapFactory.decodeFile(temp.getPath()));
    }

    @Test
    public void cameraPhotoGoesToCropThenEditor() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.btnCamera).performClick();
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // The camera uses request code 2. The test writes a 20×10 JPEG where the capture is read
        // from; a cancelled result starts nothing.
        assertEquals(2, capture.requestCode);
        writeJpeg(new File(folder, "captureImage.png"));
        a.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // A successful capture is copied into tempPhotoFile (20 px wide) and sent to crop with
        // request code 3.
        a.onActivityResult(2, Activity.RESULT_OK, null);
        Intent crop = started(a, CropActivity.class, 3);
        assertEquals(a.tempPhotoFile.getPath(), crop.getStringExtra("filePath"));
        assertEquals(20, BitmapFactory.decodeFile(a.tempPhotoFile.getPath()).getWidth());
        shadowOf(a).clearNextStartedActivities();
        // A crop result with an empty filePath starts nothing, while one carrying the temp file's
        // path opens the editor.
        a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("filePath", ""));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onActivityResult(3, Activity.RESULT_OK, crop);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void albumWhileUnpaidFailsPurchase() {
        MainActivity a = start();
        a.findViewById(R.id.btnAlbum).performClick();
        // Without a purchase the album button shows a purchase error toast, starts no picker and
        // leaves the app inactive.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Error purchasing: "));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(ActivationManager.getInstance(a).isActivated());
    }

    @Test
    public void albumWhenPaidPicksImageForCrop() throws Exception {
        // With the active_full_features entry added before the screen is built, the album button
        // shows its unlocked background, the ad view is gone, and the button row sits at its
        // parent's bottom minus its bottom margin.
        com.google.android.a.d.addPurchase("active_full_features", "");
        MainActivity a = start();
        assertEquals(R.drawable.choose, resId(a.findViewById(R.id.btnAlbum)));
        assertEquals(View.GONE, a.findViewById(R.id.adsView).getVisibility());
        View row = (View) a.findViewById(R.id.btnCamera).getParent().getParent();
        assertEquals(((View) row.getParent()).getHeight() - ((MarginLayoutParams) row.getLayoutParams()).bottomMargin,
                row.getBottom());
        a.findViewById(R.id.btnAlbum).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);
        File photo = new File(a.getCacheDir(), "picked.jpg");
        writeJpeg(photo);
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        started(a, CropActivity.class, 3);
        assertEquals(20, BitmapFactory.decodeFile(a.tempPhotoFile.getPath()).getWidth());
    }

    @Test
    public void galleryOpensAndBackTwiceLeaves() throws Exception {
        // mkdirs must return true here, so the folder has to be new at this point.
        assertTrue(folder.mkdirs() && new File(folder, "painting.png").createNewFile());
        MainActivity a = start();
        a.findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The first back press shows a hint. After two idle seconds that window has passed, so the
        // next press only starts a new window; a third press right after it finishes the activity.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
