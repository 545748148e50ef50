/*
 * Lists every entry in a BrushStroke folder on external storage in a grid whose adapter shares the
 * items list with this activity. Tapping edit toggles selection mode: it shows the done and delete
 * buttons and the tool bar, informs the adapter and invalidates the grid. Done, a second tap on
 * edit (cancel) and delete all return to the same non-edit state. Delete removes the selected
 * files and their entries first. An ad is loaded unless ActivationManager reports activation, in
 * which case the ad view is hidden.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity implements View.OnClickListener {

	private File folder;
	/**
	 * Shared with the adapter; delete removes entries in place and then invalidates the grid.
	 */
	ArrayList<GalleryItem> items;
	private GridView gridView;
	GalleryAdapter adapter;
	private LinearLayout homeButton, editButton;
	LinearLayout doneButton, deleteButton;
	boolean editMode = false;
	int selectedIndex;
	private TextView editLabel;
	RelativeLayout toolBar;

    //************************* ON CLICK *************************

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_home:
                this.finish();
                break;
            case R.id.ll_done:
                editMode = false;
                doneButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                adapter.setSelectionMode(editMode);
                adapter.notifyDataSetInvalidated();
                toolBar.setVisibility(View.GONE);
                editLabel.setText("EDIT");
                break;
            case R.id.ll_edit:
                editMode = !editMode;
                if(editMode) {
                    doneButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    adapter.setSelectionMode(editMode);
                    adapter.notifyDataSetInvalidated();
                    toolBar.setVisibility(View.VISIBLE);
                    editLabel.setText("CANCEL");
                } else {
                    doneButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    adapter.setSelectionMode(editMode);
                    adapter.notifyDataSetInvalidated();
                    toolBar.setVisibility(View.GONE);
                    editLabel.setText("EDIT");
                }
                break;
            case R.id.ll_delete:
                // The loop removes selected entries in place. The i-- after each removal re-checks
                // the entry that shifted into index i. With entries 1 and 2 selected, removing 1
                // sets i back to 0, and the next pass checks the old entry 2 at index 1.
                for(int i = 0; i < items.size(); i++) {
                    if(items.get(i).isSelected()) {
                        // The file is deleted before its entry is dropped from the list.
                        new File(items.get(i).getPath()).delete();
                        items.remove(i); i--;
                    }
                }

                editMode = false;
                doneButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                adapter.setSelectionMode(editMode);
                adapter.notifyDataSetInvalidated();
                toolBar.setVisibility(View.GONE);
                editLabel.setText("EDIT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "AN-UltLt.otf");

        TextView titleText = findViewById(R.id.tv_Title);
        titleText.setTypeface(typeface);

        TextView createText = findViewById(R.id.tv_Done);
        createText.setTypeface(typeface);

        TextView deleteText = findViewById(R.id.tv_Delete);
        deleteText.setTypeface(typeface);

        editLabel = findViewById(R.id.tv_edit);
        editLabel.setTypeface(typeface);
        editLabel.setText("EDIT");

        homeButton = findViewById(R.id.ll_home);
        homeButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.ll_delete);
        deleteButton.setOnClickListener(this);

        doneButton = findViewById(R.id.ll_done);
        doneButton.setOnClickListener(this);

        editButton = findViewById(R.id.ll_edit);
        editButton.setOnClickListener(this);

        toolBar = findViewById(R.id.rl_tool_bar);
        toolBar.setVisibility(View.GONE);
        doneButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        // Without mounted storage only a toast is shown. folder stays null, so the items list
        // stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "BrushStroke");
            // Creates the folder, along with any missing parents, on first use.
            folder.mkdirs();
        }
        items = new ArrayList<GalleryItem>();
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();

            // Every entry in the folder becomes an item; names and types are not filtered.
            for (int i = 0; i < files.length; i++) {
                GalleryItem item = new GalleryItem();
                item.setPath(files[i].getAbsolutePath());
                items.add(item);
            }
        }

        gridView = findViewById(R.id.gv_image);
        adapter = new GalleryAdapter(this, items, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new GalleryLongClickListener(this));
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));
        AdView mAdView = findViewById(R.id.adsView);

        // Activated installs hide the ad view; others request an ad.
        if(ActivationManager.getInstance(this).isActivated()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

}
