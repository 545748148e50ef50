/*
 * Holds the image and name views of one inflated brush_row so BrushAdapter can fill them on each
 * bind.
 */
package water.logue.brush.stroke.a;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import water.logue.brush.stroke.MainActivity;
import water.logue.brush.stroke.R;
import water.logue.brush.stroke.view.BezelImageView;

public class BrushViewHolder extends RecyclerView.ViewHolder {
    public BezelImageView image;
    public TextView name;

    public BrushViewHolder(View v) {
        super(v);
        image = v.findViewById(R.id.brush_image);
        name = v.findViewById(R.id.brush_name);
        // Needs MainActivity.getInstance() to return a live activity whenever a row is created;
        // bindBrush replaces this font on every bind.
        Typeface tf = Typeface.createFromAsset(MainActivity.getInstance().getAssets(), "AN-UltLt.otf");
        name.setTypeface(tf);
    }
}
