/*
 * Tests the gallery of saved paintings. Setup mounts storage, writes three 8×8 red PNGs (p0–p2)
 * into the BrushStroke folder of external storage, and then builds the start screen. openGallery
 * taps its gallery button, builds GalleryActivity from the intent that tap started and runs the
 * looper. The tests check the grid's count and thumbnails, the error shown without storage, a tap
 * opening the share screen on that file, long-press selection with deletion, and leaving edit mode
 * through the edit and done buttons.
 */
package water.logue.brush.stroke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private File folder;
    private MainActivity main;
    private GalleryActivity gallery;
    private GridView grid;

    /**
     * The files are written before MainActivity is built so it finds a non-empty folder and
     * enables the gallery button; openGallery asserts this.
     */
    @Before
    public void startWithPaintings() throws Exception {
        Host.start();
        folder = new File(Environment.getExternalStorageDirectory(), "BrushStroke");
        folder.mkdirs();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "p" + i + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openGallery() {
        View button = main.findViewById(R.id.btnGallery);
        assertTrue(button.isEnabled());
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        grid = (GridView) gallery.findViewById(R.id.gv_image);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String path(int position) {
        return ((GalleryItem) grid.getAdapter().getItem(position)).getPath();
    }

    private String editLabel() {
        return ((TextView) gallery.findViewById(R.id.tv_edit)).getText().toString();
    }

    /**
     * Edit mode shows the tool bar, the delete button and the first cell's check box. Outside it
     * the delete button becomes INVISIBLE, while the other two become GONE.
     */
    private void assertEditing(boolean editing) {
        assertEquals(editing ? View.VISIBLE : View.GONE, gallery.findViewById(R.id.rl_tool_bar).getVisibility());
        assertEquals(editing ? View.VISIBLE : View.INVISIBLE, gallery.findViewById(R.id.ll_delete).getVisibility());
        assertEquals(editing ? View.VISIBLE : View.GONE, grid.getChildAt(0).findViewById(R.id.cb).getVisibility());
    }

    @Test
    public void gridShowsEveryPaintingWithItsPicture() throws Exception {
        openGallery();
        assertEquals(3, grid.getAdapter().getCount());
        ImageView image = (ImageView) grid.getChildAt(2).findViewById(R.id.image_in);
        // The thumbnail arrives after the looper runs, so the test waits. (4, 4) is the centre of
        // the 8×8 picture.
        Host.waitFor(() -> image.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(4, 4));
    }

    @Test
    public void withoutStorageShowsErrorAndEmptyGrid() {
        // the card goes away after the start screen enabled the gallery button
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openGallery();
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void tapOpensShareOnThatFile() {
        openGallery();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The share intent carries the full path of the tapped item, which lies in the BrushStroke
        // folder, with Mark_Save set to "0".
        File file = new File(intent.getStringExtra("FILE_NAME"));
        assertEquals(path(1), file.getPath());
        assertEquals(folder, file.getParentFile());
        assertEquals("0", intent.getStringExtra("Mark_Save"));
    }

    @Test
    public void longPressSelectsTapsToggleDeleteRemovesSelectedFiles() {
        openGallery();
        // A long press on item 1 starts edit mode with that item checked: its overlay is hidden
        // while the other cells keep theirs.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        idle();
        assertEditing(true);
        ImageView check = (ImageView) grid.getChildAt(1).findViewById(R.id.cb);
        assertEquals(R.mipmap.check, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.overlay).getVisibility());

        // Tapping a checked item in edit mode unchecks it, which clears its check image.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.cb)).getDrawable());
        // Items 0 and 1 are selected, leaving item 2. Its path is read before deleting because the
        // adapter changes afterwards.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        String kept = path(2);
        gallery.findViewById(R.id.ll_delete).performClick();
        idle();
        // Only the unselected file stays on disk and in the grid, and deleting ends edit mode.
        assertArrayEquals(new String[] {new File(kept).getName()}, folder.list());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(kept, path(0));
        assertEditing(false);
    }

    @Test
    public void doneAndCancelLeaveEditMode() {
        openGallery();
        // The edit button toggles edit mode, and its label reads CANCEL while editing and EDIT
        // otherwise. Done also leaves the mode that a long press started.
        gallery.findViewById(R.id.ll_edit).performClick();
        idle();
        assertEditing(true);
        assertEquals("CANCEL", editLabel());
        gallery.findViewById(R.id.ll_edit).performClick();
        idle();
        assertEditing(false);
        assertEquals("EDIT", editLabel());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.ll_done).performClick();
        idle();
        assertEditing(false);
    }
}
