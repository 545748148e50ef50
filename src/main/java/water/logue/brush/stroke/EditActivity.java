/*
 * Runs the drawing screen. It takes a file path from the launching intent and hands it to a
 * background loader. It wires the nav bar, tool bar, two horizontal brush lists, a color selector
 * and size and opacity seek bars to one PaintView, and one onClick switch routes the button
 * clicks. Color and opacity are read from the default shared preferences. The recent brush id
 * lives in a separate package-named private file, which onBrushClick rewrites on each pick.
 * onCreate assigns every view field, so the other methods depend on it having run first.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import water.logue.brush.stroke.a.BrushAdapter;
import water.logue.brush.stroke.a.ColorAdapter;
import water.logue.brush.stroke.a.OnBrushClickListener;
import water.logue.brush.stroke.a.OnColorClickListener;
import water.logue.brush.stroke.b.Brush;
import water.logue.brush.stroke.b.BrushLoader;
import water.logue.brush.stroke.util.ImageStore;
import water.logue.brush.stroke.util.SaveCallback;
import water.logue.brush.stroke.view.EditGestureListener;
import water.logue.brush.stroke.view.PaintView;
import water.logue.brush.stroke.widget.ItemTransformer;
import water.logue.brush.stroke.widget.ScrollingSelectionView;

public class EditActivity extends Activity implements View.OnClickListener, OnBrushClickListener, OnColorClickListener {

    /**
     * Package-private drawing surface that every brush, color, opacity, undo, background and save
     * operation goes through.
     */
    PaintView paintView;
    private SharedPreferences preferences;
    /**
     * Opened once in onCreate on the package-named preferences and reused by onBrushClick to
     * commit the recent brush id.
     */
    private SharedPreferences.Editor editor;
    /**
     * Id of the last chosen brush, read in onCreate with default 27. refreshPanel treats ids below
     * 27 as the first list and ids from 27 up as the second.
     */
    private int recentBrush;
    private Typeface typeface;

    private RelativeLayout navBar, toolBar, brushPanel1, brushPanel2, toolPanel;
    private LinearLayout backButton, doneButton, undoButton, redoButton, backgroundButton, brush1Tab, brush2Tab, toolTab;
    private ImageView undoIcon, redoIcon, backgroundIcon;
    private RecyclerView brushList1, brushList2;
    private BrushAdapter brushAdapter1, brushAdapter2;
    private DiscreteSeekBar sizeSeekBar, opacitySeekBar;
    private ScrollingSelectionView colorSelector;
    private ItemTransformer viewTransformer;
    public Context context;
    private TextView titleText, brush1Text, brush2Text, toolText, sizeText, opacityText;

    /**
     * Last brush ids picked in each list. onBrushClick compares against them so that picking the
     * same brush again skips reselecting the adapter item. Both start at 0.
     */
    private int brushIndex1, brushIndex2;
    /**
     * Two ids filled in onCreate, either from the bundle key recentBrushIds or from the firstBrush
     * and secondBrush preferences (defaults 0 and 9).
     */
    private int recentBrushIds[];

    private RecyclerView.OnScrollListener scrollListener = new EditScrollListener(this);

    private EditGestureListener scaleListener = new ZoomController(this);
    /**
     * Raised by scheduleHide and lowered by decrementPending, never below zero.
     */
    private int pendingCount = 0;
    /**
     * A single instance, so removeCallbacks in scheduleHide can cancel the copy posted earlier.
     */
    private Runnable hideRunnable = new RemoveCallbackRunnable(this);

    /**
     * Package-private; loadImage only passes the background path to it.
     */
    BackgroundLoadRunnable imageLoader = new BackgroundLoadRunnable(this);

    // VIEW LISTENERS BEGIN
    private View.OnClickListener clickListener = new NoopClickListener(this);

    /**
     * Each side is handled on its own. -1 leaves that button untouched, a positive size enables it
     * with the active icon, and any other value disables it with the deactive icon. For example,
     * (3, 0) enables undo and disables redo, while (-1, 2) only enables redo.
     */
    void updateUndoRedoIcons(int undoSize, int redoSize) {
        if(undoSize != -1) {
            if (undoSize > 0) {
                undoButton.setEnabled(true);
                undoIcon.setImageResource(R.mipmap.ic_rotate_left);
            } else {
                undoButton.setEnabled(false);
                undoIcon.setImageResource(R.mipmap.ic_rotate_left_deactive);
            }
        }
        if(redoSize != -1) {
            if (redoSize > 0) {
                redoButton.setEnabled(true);
                redoIcon.setImageResource(R.mipmap.ic_rotate_right);
            } else {
                redoButton.setEnabled(false);
                redoIcon.setImageResource(R.mipmap.ic_rotate_right_deactive);
            }
        }
    }

    /**
     * Inflates the shared title layout with no parent and styles its text before installing it.
     * The bold font is loaded from assets again on every call.
     */
    private void setDialogTitle(AlertDialog.Builder builder, String title) {
        View customTitle = this.getLayoutInflater().inflate(R.layout.general_title, null);
        TextView tvDialogTitle = customTitle.findViewById(R.id.tv_title);
        tvDialogTitle.setBackgroundColor(Color.DKGRAY);
        tvDialogTitle.setPadding(10, 10, 10, 10);
        tvDialogTitle.setGravity(Gravity.CENTER);
        tvDialogTitle.setTextColor(Color.CYAN);
        tvDialogTitle.setText(title);
        tvDialogTitle.setTypeface(Typeface.createFromAsset(getAssets(),"tradegothic-bold.ttf"));
        tvDialogTitle.setTextSize(20);
        builder.setCustomTitle(customTitle);
    }

    // scrolls the list so that the given child ends up centered
    private void scrollToCenter(RecyclerView recycler, View view) {
        // The center is in the list's own coordinates, as the child's left is.
        int width = recycler.getWidth();
        int center = width / 2;

        // Worked example with a list 1000 wide: center is 500. A child 100 wide
        // has halfWidth = 50, and if its left is 700 then target = 700 - 450 = 250, the distance its left
        // edge sits past the centered spot.
        int halfWidth = view.getWidth() / 2;
        int target;
        int x = view.getLeft();
        target = x - (center - halfWidth);
        // A positive target moves the content left, so the child slides toward the middle. A
        // negative target moves it right.
        recycler.smoothScrollBy(target, 0);
    }

    /**
     * Nothing is read here; the path is only handed to imageLoader.
     */
    private void loadImage(String backgroundPath) {
        imageLoader.setBackgroundPath(backgroundPath);
    }

    //************************* PREFERENCE *************************

    private float getFloatPref(String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getFloat(key, defaultValue);
    }

    /**
     * These readers use the default shared preferences. That store is separate from the
     * package-named file in preferences, so the recent brush id written through editor is not
     * visible to them.
     */
    private int getIntPref(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);
    }

    private String getStringPref(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    /**
     * The stored currentUri, when present, is parsed and passed along; otherwise null is passed.
     * The backgroundPath preference is sent only while the paint view holds a background bitmap.
     * The result goes to the given callback.
     */
    private void saveImage(SaveCallback callback) {
        String uriString = getStringPref("currentUri", null);
        Uri uri = uriString != null ? Uri.parse(uriString) : null;
        ImageStore.saveImage(
                this,
                paintView.getImageData(),
                paintView.getForegroundBitmap(),
                (paintView.getBackgroundBitmap() != null) ? getStringPref("backgroundPath", null) : null,
                paintView.isBgVisible(),
                uri, callback);
    }

    private void applyDrawingScale(float scaledValue)  {
        // The scale maps to the 0–100 seek bar by truncation, so 0.456 becomes 45.
        sizeSeekBar.setProgress((int)(100 * scaledValue));
        paintView.setDrawingScaledSize(scaledValue);
    }

    private void applyOpacity(float opacity)  {
        // Same 0–100 mapping as the size bar, so 0.75 becomes 75.
        opacitySeekBar.setProgress((int)(100 * opacity));
        paintView.setDrawingAlpha(opacity);
    }

    private void setBackgroundVisible(boolean shown) {
        // Keeps the toolbar icon in step with the paint view flag, which onClick inverts on each
        // tap.
        paintView.setBgVisible(shown);
        if(shown) {
            backgroundIcon.setImageResource(R.mipmap.ic_background_active);
        }
        else {
            backgroundIcon.setImageResource(R.mipmap.ic_background_deactive);
        }
    }

    /**
     * decrement the pending count, never going below zero.
     */
    final void decrementPending() {
        pendingCount--;
        // The floor means a surplus call leaves the count at zero, so the next scheduleHide starts
        // counting from 1.
        if (pendingCount < 0) {
            pendingCount = 0;
        }
    }

    /**
     * increment the pending count and re-post the delayed runnable on the paint view.
     *
     * @param millis delay before the runnable runs
     */
    void scheduleHide(int millis) {
        pendingCount++;
        // Cancelling first means only the latest delay stays pending. Two calls 100 ms apart with
        // 2000 ms run hideRunnable once, 2000 ms after the second call, while pendingCount rises
        // by 2.
        paintView.removeCallbacks(hideRunnable);
        paintView.postDelayed(hideRunnable, millis);
    }

    /**
     * stores a string preference, removing the key when the value is null.
     * @param key the key
     * @param value the value
     */
    final void savePref(String key, String value) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (value == null) {
            prefsEditor.remove(key);
        } else {
            prefsEditor.putString(key, value);
        }
        // Editor.apply exists only from Gingerbread on and writes asynchronously; older systems
        // fall back to the synchronous commit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            prefsEditor.commit();
        } else {
            prefsEditor.apply();
        }
    }

    private void applyBrush() {
        // The brush is looked up by recentBrush, then the current scale is reapplied so the size
        // bar matches the paint view after the brush change.
        paintView.setBrush(BrushLoader.getBrush(recentBrush));
        applyDrawingScale(paintView.getDrawingScaledSize());
    }

    final void applyColor(int color) {
        paintView.setDrawingColor(color);
    }

    final void setBrushSize(float scaledSize) {
        paintView.setDrawingScaledSize(scaledSize);
    }

    final void setOpacity(float opacity) {
        paintView.setDrawingAlpha(opacity);
    }

    final void onCanvasTapped() {
        toggleNavPanels();
    }

    final void toggleNavPanels() {
        // Each bar flips on its own. VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
        if(navBar.getVisibility() != View.VISIBLE) {
            navBar.setVisibility(View.VISIBLE);
        } else {
            navBar.setVisibility(View.GONE);
        }
        if(toolBar.getVisibility() != View.VISIBLE) {
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
        }
    }

    private void confirmStartOver() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "Start Over?";
        String message = "Are you sure? Your current editing will be lost and you will return to the image selection screen.";
        builder.setMessage(message);
        setDialogTitle(builder, title);
        // CANCEL sits on the positive button with no listener, so it only dismisses. NEW IMAGE on
        // the negative button runs FinishClickListener. A touch outside also cancels.
        builder.setPositiveButton("CANCEL", null);
        builder.setNegativeButton("NEW IMAGE", new FinishClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void undo() {
        paintView.undo();
    }

    private void redo() {
        paintView.redo();
    }

    private void showBrush1Panel() {
        // The three show methods keep exactly one panel visible and mark its tab with 0xFF222222,
        // leaving the others black.
        brush1Tab.setBackgroundColor(0xFF222222);
        brush2Tab.setBackgroundColor(Color.BLACK);
        toolTab.setBackgroundColor(Color.BLACK);
        brushPanel1.setVisibility(View.VISIBLE);
        brushPanel2.setVisibility(View.GONE);
        toolPanel.setVisibility(View.GONE);
    }

    private void showBrush2Panel() {
        brush1Tab.setBackgroundColor(Color.BLACK);
        brush2Tab.setBackgroundColor(0xFF222222);
        toolTab.setBackgroundColor(Color.BLACK);
        brushPanel1.setVisibility(View.GONE);
        brushPanel2.setVisibility(View.VISIBLE);
        toolPanel.setVisibility(View.GONE);
    }

    private void showToolPanel() {
        brush1Tab.setBackgroundColor(Color.BLACK);
        brush2Tab.setBackgroundColor(Color.BLACK);
        toolTab.setBackgroundColor(0xFF222222);
        brushPanel1.setVisibility(View.GONE);
        brushPanel2.setVisibility(View.GONE);
        toolPanel.setVisibility(View.VISIBLE);
    }

    public void refreshPanel() {
        showBrush2Panel();

        // Ids below 27 are positions in the first list; the rest are shifted by 27, so id 30
        // selects position 3 in the second list.
        if(recentBrush < 27) { // brush1
            brushAdapter1.setSelectedPosition(recentBrush);
        } else {
            brushAdapter2.setSelectedPosition(recentBrush - 27);
        }
        // The stored opacity, as onCreate applies it.
        applyOpacity(getFloatPref("opacity", 1.00f));
        // Runs after opacity so both seek bars reflect the paint view's current values.
        applyDrawingScale(paintView.getDrawingScaledSize());
    }

    //************************* CALLBACK METHODS of PICKUP LISTENERS *************************

    public void onColorChanged(int color) {
        Log.d("abc","abc");
        paintView.setDrawingColor(color);
    }

    @Override
    public void onBrushClick(View v, int brushPanelIndex, Brush brush) {
        // Index 0 is the first list; any other value is treated as the second, whose positions are
        // the id minus 27.
        if (brushPanelIndex == 0) {
            if (brush.id != brushIndex1) {
                brushIndex1 = brush.id;
                brushAdapter1.setSelectedPosition(brushIndex1);
            }
        } else {
            if (brush.id != brushIndex2) {
                brushIndex2 = brush.id;
                brushAdapter2.setSelectedPosition(brushIndex2 - 27);
            }
        }
        paintView.setBrush(brush);
        applyDrawingScale(paintView.getDrawingScaledSize());
        // This overwrites the size bar set just above with the brush's own size, placed between
        // its min and max. With minSize 10, maxSize 50 and size 30 it gives 100 × 20 / 40 = 50.
        int size = (int)(100.0F * (brush.size - brush.minSize) / (brush.maxSize - brush.minSize));
        sizeSeekBar.setProgress(size);
        // Committed synchronously to the package-named file, and this is the value onCreate reads
        // back as recentBrush.
        editor.putInt("Recent Brush", brush.id);
        editor.commit();
    }

    //********************************* ON CLICK **************************************

    @Override
    public void onColorClick(View view) {
        // Brings the tapped color item to the middle of the selector.
        scrollToCenter(colorSelector, view);
    }

    @Override
    public void onClick(View v) {

        // The three panels are also registered for clicks; their ids reach default and are
        // ignored.
        switch (v.getId()) {
            case R.id.ll_back:
                confirmStartOver();
                break;
            case R.id.ll_done:
                // Saves through saveImage, and ShareUriCallback receives the result.
                saveImage(new ShareUriCallback(this));
                break;
            case R.id.ll_undo:
                undo();
                break;
            case R.id.ll_redo:
                redo();
                break;
            case R.id.ll_show_bkg:
                setBackgroundVisible(!paintView.isBgVisible());
                break;
            case R.id.ll_brush1:
                showBrush1Panel();
                break;
            case R.id.ll_brush2:
                showBrush2Panel();
                break;
            case R.id.ll_tool:
                showToolPanel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        this.context = this;

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Default 27 is the first id that refreshPanel places in the second list.
        recentBrush = preferences.getInt("Recent Brush", 27);

        typeface = Typeface.createFromAsset(getAssets(), "TradeGothicNo.ttf");
        Bundle extras = getIntent().getExtras();
        // The filePath extra is turned into a file uri whose string reaches loadImage at the end
        // of onCreate.
        String fPath = extras.getString("filePath");

        Uri uri = Uri.fromFile(new File(fPath));

        // init UI components
        navBar = findViewById(R.id.rl_nav_bar);
        toolBar = findViewById(R.id.rl_tool_bar);
        brushPanel1 = findViewById(R.id.rl_brush1);
        brushPanel2 = findViewById(R.id.rl_brush2);
        toolPanel = findViewById(R.id.rl_tool);

        brush1Tab = findViewById(R.id.ll_brush1);
        brush2Tab = findViewById(R.id.ll_brush2);
        toolTab = findViewById(R.id.ll_tool);

        titleText = findViewById(R.id.tv_Title);
        brush1Text = findViewById(R.id.tv_brush1);
        brush2Text = findViewById(R.id.tv_brush2);
        toolText = findViewById(R.id.tv_tool);
        sizeText = findViewById(R.id.tv_size);
        opacityText = findViewById(R.id.tv_opacity);

        backButton = findViewById(R.id.ll_back);
        doneButton = findViewById(R.id.ll_done);
        undoButton = findViewById(R.id.ll_undo);
        redoButton = findViewById(R.id.ll_redo);
        backgroundButton = findViewById(R.id.ll_show_bkg);

        undoIcon = findViewById(R.id.imgv_undo);
        redoIcon = findViewById(R.id.imgv_redo);
        backgroundIcon = findViewById(R.id.imgv_show_bkg);

        // Undo and redo start with the deactive look until updateUndoRedoIcons changes them; the
        // background starts shown.
        undoIcon.setImageResource(R.mipmap.ic_rotate_left_deactive);
        redoIcon.setImageResource(R.mipmap.ic_rotate_right_deactive);
        backgroundIcon.setImageResource(R.mipmap.ic_background_active);

        titleText.setTypeface(typeface);
        brush1Text.setTypeface(typeface);
        brush2Text.setTypeface(typeface);
        toolText.setTypeface(typeface);
        sizeText.setTypeface(typeface);
        opacityText.setTypeface(typeface);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        brushPanel1.setOnClickListener(this);
        brushPanel2.setOnClickListener(this);
        toolPanel.setOnClickListener(this);
        brush1Tab.setOnClickListener(this);
        brush2Tab.setOnClickListener(this);
        toolTab.setOnClickListener(this);

        paintView = findViewById(R.id.paint_view);
        paintView.setBackgroundColor(Color.BLUE);
        paintView.setOnScaleChangedListener(scaleListener);
        paintView.setOnStateChangedListener(new EditViewCallback(this));

        brushList1 = findViewById(R.id.scrBrush1);
        brushList1.setHasFixedSize(false);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList1.setLayoutManager(layout);
        brushAdapter1 = new BrushAdapter(this, 0, 0, this);
        brushList1.setAdapter(brushAdapter1);

        brushList2 = findViewById(R.id.scrBrush2);
        brushList2.setHasFixedSize(false);
        LinearLayoutManager brushLM2 = new LinearLayoutManager(this);
        brushLM2.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList2.setLayoutManager(brushLM2);
        brushAdapter2 = new BrushAdapter(this, 0, 1, this);
        brushList2.setAdapter(brushAdapter2);

        viewTransformer = new ColorItemTransformer(this);
        colorSelector = findViewById(R.id.color_selector);
        ColorAdapter colorAdapter = new ColorAdapter(this);
        colorSelector.setAdapter(colorAdapter);
        colorSelector.snapToCenter();
        colorSelector.addItemDecoration(new EditItemDecoration(this));
        colorSelector.setViewTransformer(viewTransformer);
        // Starts in the middle of the colors; with 40 items that is position 20.
        colorSelector.scrollToPosition(colorAdapter.getItemCount() / 2);
        colorSelector.setOnScrollListener(scrollListener);

        sizeSeekBar = findViewById(R.id.sldSize);
        // Both bars span 0 to 100, matching the ×100 scaling in applyDrawingScale and
        // applyOpacity.
        sizeSeekBar.setMin(0);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setOnProgressChangeListener(new BrushSizeListener(this));

        opacitySeekBar = findViewById(R.id.sldOpacity);
        opacitySeekBar.setMin(0);
        opacitySeekBar.setMax(100);
        opacitySeekBar.setOnProgressChangeListener(new OpacityListener(this));

        // A fresh start applies brush, color and opacity from preferences. After recreation only
        // the brush is reapplied, and the ids come from the bundle, falling back to preferences
        // when that key is absent.
        if (savedInstanceState == null) {
            // This is a new instance of this activity
            recentBrushIds = new int[2];
            recentBrushIds[0] = getIntPref("firstBrush", 0);
            recentBrushIds[1] = getIntPref("secondBrush", 9);
            applyBrush();
            applyColor(getIntPref("color", 0xFF333333));
            applyOpacity(getFloatPref("opacity", 1.00f));
        }
        else {
            recentBrushIds = savedInstanceState.getIntArray("recentBrushIds");
            if (recentBrushIds == null) {
                recentBrushIds = new int[2];
                recentBrushIds[0] = getIntPref("firstBrush", 0);
                recentBrushIds[1] = getIntPref("secondBrush", 9);
            }

            applyBrush();
        }

        loadImage(uri.toString());

        // Runs last, after the brush is applied. It shows the second panel, selects the recent
        // brush and re-reads opacity and scale into the seek bars.
        refreshPanel();
    }

    /**
     * the back key asks for confirmation before leaving the editor.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the activity from closing directly and routes it
        // through the start-over dialog. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmStartOver();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
