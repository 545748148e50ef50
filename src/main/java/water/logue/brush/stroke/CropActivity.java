/*
 * Loads the image file named by the launching intent's "filePath" extra, shrunk to fit a memory
 * budget, and shows it in a crop view where the user can rotate, flip and choose a free or fixed
 * aspect ratio. Each rotate or flip replaces currentBitmap and shows it again, so later edits and
 * the final crop all act on the latest result. On done, the crop rectangle is cut from
 * currentBitmap into croppedBitmap, and a CropRunnable runs behind a progress message through
 * AppUtils. saveBitmap writes a bitmap as JPEG back to the source file through the ContentResolver
 * and returns the path as the result. Home, or an image that fails to load, returns RESULT_OK with
 * an empty filePath instead.
 */
package water.logue.brush.stroke;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import water.logue.brush.stroke.util.AppUtils;
import water.logue.brush.stroke.util.LifecycleActivity;

/**
 * CropActivity.java class uses Cropper Library.
 */
@SuppressWarnings("ALL")
public class CropActivity extends LifecycleActivity implements View.OnClickListener {

    /**
     * Set in onCreate, before any save can happen; saveBitmap opens its output stream for fileUri
     * through it.
     */
    private ContentResolver contentResolver;
    /**
     * The constructor fixes this to JPEG, so saveBitmap encodes as JPEG whatever format the source
     * file had.
     */
    private Bitmap.CompressFormat compressFormat;
    private LinearLayout doneButton, homeButton, flipHorizontalButton,rotateLeftButton, rotateRightButton, flipVerticalButton,
            ratio1x1Button,ratio4x3Button, freeRatioButton, ratio3x2Button,ratio4x6Button, ratio5x7Button, ratio8x10Button,
            ratio16x9Button;
    /**
     * The image as currently shown: each rotate or flip swaps in a new bitmap, and the crop on
     * done is cut from whatever this holds at that moment.
     */
    private Bitmap currentBitmap;
    /**
     * Filled only by the done branch of onClick, just before the save work is started.
     */
    Bitmap croppedBitmap;
    private ImageView ratio1x1Icon, ratio4x3Icon, freeRatioIcon, ratio3x2Icon, ratio4x6Icon,ratio5x7Icon,ratio8x10Icon,
            ratio16x9Icon;
    private CropImageView cropImageView;
    /**
     * Created with the activity and passed to AppUtils.runWithProgress along with the save work.
     */
    private final Handler handler = new Handler();
    /**
     * A file URI built from filePath in onCreate. saveBitmap writes and sets a result only when it
     * is non-null, and the home branch calls toString on it.
     */
    private Uri fileUri = null;
    /**
     * Read from the intent extras in onCreate and sent back unchanged under "filePath" after a
     * save.
     */
    private String filePath;

    /**
     * Sets the output format once; nothing else in the class assigns compressFormat.
     */
    public CropActivity() {
        compressFormat = Bitmap.CompressFormat.JPEG;
    }

    /**
     * Decodes in two passes: the first reads only the image size, then the sample size doubles
     * until the decoded pixels, at 4 bytes each, fit in 20% of the maximum heap. For a 256 MiB
     * heap the budget is 268435456/100*20 = 53687080 bytes. A 6000x4000 image needs 96000000 bytes
     * at sample size 1, so the loop moves to 2, giving 3000x2000x4 = 24000000 bytes, and stops
     * there. It returns null if the file cannot be opened or decoded.
     */
    public static Bitmap loadSampledBitmap(File file) {
        Bitmap bitmap = null;
        BitmapFactory.Options option;
        int inSampleSize = 1; //must be a power of 2
        try {
            option = new BitmapFactory.Options();
            // With bounds-only decoding, BitmapFactory fills outWidth and outHeight without
            // allocating pixels, so measuring even a huge file costs little memory.
            option.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(fis, null, option);
            } finally {
                fis.close();
            }
            // The heap limit is a long; it is divided before the cast so the 20% budget fits in an
            // int.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 100 * 20);
            // Each step halves both sides, so the pixel count drops by four; the loop stops at the
            // first power of two under the budget.
            while ((option.outWidth / inSampleSize) * (option.outHeight / inSampleSize) * 4 > maxMemory) {
                inSampleSize *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds, so this pass decodes real pixels.
            option = new BitmapFactory.Options();
            option.inSampleSize = inSampleSize;
            // The stream is opened again because the first pass has already read and closed the
            // previous one.
            fis = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(fis, null, option);
            } finally {
                fis.close();
            }
        } catch (IOException ex) {
        }
        return bitmap;
    }

    /**
     * Compresses the given bitmap into the file behind fileUri and sets RESULT_OK with the file
     * path. If opening or writing the stream throws IOException, it sets RESULT_CANCELED and
     * finishes without a path. The stream is closed in every case by the finally block.
     */
    final void saveBitmap(Bitmap croppedBitmap) {
        if (fileUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(fileUri);
                if (outputStream != null) {
                    // Quality 90 on the 0 to 100 scale; for JPEG this trades some detail for a
                    // smaller file.
                    croppedBitmap.compress(compressFormat, 90, outputStream);
                    currentBitmap.recycle();
                    croppedBitmap.recycle();
                }
            } catch (IOException ex) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                AppUtils.closeSilently(outputStream);
            }

            // The bundle is empty, so the caller gets only the intent's action string and the
            // "filePath" extra.
            Bundle extras = new Bundle();
            // The intent's action is set to the URI string; the path the caller reads travels
            // separately as the "filePath" extra.
            Intent intent = new Intent(fileUri.toString());
            intent.putExtras(extras);
            intent.putExtra("filePath", filePath);
            setResult(RESULT_OK, intent);
        }
        // Both bitmaps are released before finishing, whether or not a file was written, so
        // neither can be drawn or saved after this call.
        currentBitmap.recycle();
        croppedBitmap.recycle();
        finish();
    }

    /**
     * Mirrors left to right: a pre-scale of -1 on x flips across the vertical axis, and
     * createBitmap applies it to the whole source, giving a new bitmap of the same size. Filtering
     * is off because a pure flip maps pixels one to one.
     */
    public Bitmap flipHorizontal(Bitmap src) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();

        // if horizontal axis
        matrix.preScale(-1.0f, 1.0f);

        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    /**
     * The source region starts at the top-left corner and is height*scale tall. The width
     * expression reduces, algebraically, to width*scale. With scale 1 the whole bitmap is used, so
     * for 1000x500 a rotation of plus or minus 90 degrees yields a 500x1000 bitmap. Filtering is
     * on so that angles other than right angles are smoothed.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float angle, float scale) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        float h = bitmap.getHeight() * scale;
        return Bitmap.createBitmap(bitmap, 0, 0,
                (int) (bitmap.getWidth()/100f * ((100f/ bitmap.getHeight())*h)), (int) h, matrix, true);
    }

    /**
     * Mirrors top to bottom with a pre-scale of -1 on y. The result is a new bitmap of the same
     * size, with filtering off because the mapping is one to one.
     */
    public Bitmap flipVertical(Bitmap src) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();

        // if vertical axis
        matrix.preScale(1.0f, -1.0f);

        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    /**
     * Because super is not called, the back key never finishes the activity, so the caller gets a
     * result only from home, done or a failed load.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Dispatches on the id of the clicked view. Each ratio branch turns the fixed ratio on or off,
     * then sets its own icon to the selected image and the other seven to normal ones, so exactly
     * one ratio shows as selected. A new ratio button must be added to every branch to keep that
     * true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Turning the fixed ratio off lets the crop frame be dragged to any shape.
            case R.id.ll_rate_free:
                cropImageView.setFixedAspectRatio(false);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free_sel);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_1x1:
                cropImageView.setFixedAspectRatio(true);
                // Ratios are passed as scaled integer pairs: 10,10 is 1:1 and 30,20 is 3:2, while
                // 8,10 is passed unscaled; only the proportion matters.
                cropImageView.setAspectRatio(10, 10);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1_sel);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_3x2:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(30, 20);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2_sel);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_4x3:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(40, 30);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3_sel);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_4x6:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(40, 60);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6_sel);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_5x7:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(50, 70);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7_sel);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_8x10:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(8, 10);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10_sel);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9);
                break;
            case R.id.ll_rate_16x9:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(160, 90);
                freeRatioIcon.setImageResource(R.mipmap.btn_ratio_free);
                ratio1x1Icon.setImageResource(R.mipmap.btn_ratio_1x1);
                ratio3x2Icon.setImageResource(R.mipmap.btn_ratio_3x2);
                ratio4x3Icon.setImageResource(R.mipmap.btn_ratio_4x3);
                ratio4x6Icon.setImageResource(R.mipmap.btn_ratio_4x6);
                ratio5x7Icon.setImageResource(R.mipmap.btn_ratio_5x7);
                ratio8x10Icon.setImageResource(R.mipmap.btn_ratio_8x10);
                ratio16x9Icon.setImageResource(R.mipmap.btn_ratio_16x9_sel);
                break;
            // Reports success with an empty "filePath" so the caller knows nothing was cropped. It
            // needs fileUri, which onCreate sets before the load check that can also come here.
            case R.id.ll_home:
                Bundle extras = new Bundle();
                Intent intent = new Intent(fileUri.toString());
                intent.putExtras(extras);
                intent.putExtra("filePath", "");
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Each turn builds a new bitmap through rotateBitmap at full scale; a -90 angle turns
            // the image a quarter turn the other way from the right button.
            case R.id.ll_rotate_left:
                currentBitmap = rotateBitmap(currentBitmap, -90f, 1f);
                cropImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.ll_rotate_right:
                currentBitmap = rotateBitmap(currentBitmap, 90f, 1f);
                cropImageView.setImageBitmap(currentBitmap);
                break;
            // The flips also build new bitmaps, which replace currentBitmap and are shown in the
            // crop view.
            case R.id.ll_flip_h:
                currentBitmap = flipHorizontal(currentBitmap);
                cropImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.ll_flip_v:
                currentBitmap = flipVertical(currentBitmap);
                cropImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.ll_done:
                // The rectangle is used directly as pixel coordinates in currentBitmap, and the
                // int casts truncate its edges: left 10.7 and right 210.2 give x 10 and width 199.
                RectF croprect = cropImageView.getActualCropRect();
                croppedBitmap = Bitmap.createBitmap(currentBitmap, (int) croprect.left, (int) croprect.top, (int) (croprect.right - croprect.left), (int) (croprect.bottom - croprect.top));
                // The save runs behind a "saving image" progress message; CropRunnable receives
                // this activity.
                AppUtils.runWithProgress(this, null, getString(R.string.saving_image), new CropRunnable(this), handler);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the screen to portrait, sets contentResolver before any save can need it, and
        // registers this activity as the click listener for all fourteen buttons. The launching
        // intent must carry a "filePath" extra: without extras, getExtras returns null and the
        // screen cannot start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.contentResolver = this.getContentResolver();

        // LinearLayout
        homeButton = findViewById(R.id.ll_home);
        homeButton.setOnClickListener(this);
        doneButton = findViewById(R.id.ll_done);
        doneButton.setOnClickListener(this);
        rotateLeftButton = findViewById(R.id.ll_rotate_left);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = findViewById(R.id.ll_rotate_right);
        rotateRightButton.setOnClickListener(this);
        flipHorizontalButton = findViewById(R.id.ll_flip_h);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton = findViewById(R.id.ll_flip_v);
        flipVerticalButton.setOnClickListener(this);
        freeRatioButton = findViewById(R.id.ll_rate_free);
        freeRatioButton.setOnClickListener(this);
        ratio1x1Button = findViewById(R.id.ll_rate_1x1);
        ratio1x1Button.setOnClickListener(this);
        ratio3x2Button = findViewById(R.id.ll_rate_3x2);
        ratio3x2Button.setOnClickListener(this);
        ratio4x3Button = findViewById(R.id.ll_rate_4x3);
        ratio4x3Button.setOnClickListener(this);
        ratio4x6Button = findViewById(R.id.ll_rate_4x6);
        ratio4x6Button.setOnClickListener(this);
        ratio5x7Button = findViewById(R.id.ll_rate_5x7);
        ratio5x7Button.setOnClickListener(this);
        ratio8x10Button = findViewById(R.id.ll_rate_8x10);
        ratio8x10Button.setOnClickListener(this);
        ratio16x9Button = findViewById(R.id.ll_rate_16x9);
        ratio16x9Button.setOnClickListener(this);

        // ImageView
        freeRatioIcon = findViewById(R.id.imv_rate_free);
        ratio1x1Icon = findViewById(R.id.imv_rate_1x1);
        ratio3x2Icon = findViewById(R.id.imv_rate_3x2);
        ratio4x3Icon = findViewById(R.id.imv_rate_4x3);
        ratio4x6Icon = findViewById(R.id.imv_rate_4x6);
        ratio5x7Icon = findViewById(R.id.imv_rate_5x7);
        ratio8x10Icon = findViewById(R.id.imv_rate_8x10);
        ratio16x9Icon = findViewById(R.id.imv_rate_16x9);

        // CropImageView
        cropImageView = findViewById(R.id.cropImageView);
        filePath = getIntent().getExtras().getString("filePath");
        // Set before the image is loaded so that the home path taken on a load failure can build
        // its result from it.
        fileUri = Uri.fromFile(new File(filePath));
        // The result is null if the file cannot be read or decoded. The screen then closes as
        // home does, with an empty filePath, so nothing is cropped.
        currentBitmap = loadSampledBitmap(new File(filePath));
        if (currentBitmap == null) {
            onClick(homeButton);
            // Returning here skips the crop view and font setup, since the home branch has already
            // called finish.
            return;
        }
        // Shown only after a successful decode; later rotates and flips swap in new bitmaps
        // through the same call.
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setGuidelines(2);

        // Font Setup
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "AN-UltLt.otf");
        ((TextView) findViewById(R.id.tv_Title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_Back)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_Next)).setTypeface(typeFace);
    }
}
