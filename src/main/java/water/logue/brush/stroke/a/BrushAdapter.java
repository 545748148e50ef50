/*
 * Fills a RecyclerView with the brushes BrushLoader returns for one mode, showing each brush's
 * name and preview and highlighting one selected row. A tap on a row goes through a
 * BrushClickListener to dispatchClick, which passes the view, the adapter's mode and the brush to
 * the OnBrushClickListener. Selection changes only through setSelectedPosition, which has the old
 * and new rows rebound so bindBrush repaints them.
 */
package water.logue.brush.stroke.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import water.logue.brush.stroke.R;
import water.logue.brush.stroke.b.Brush;
import water.logue.brush.stroke.b.BrushLoader;

public class BrushAdapter extends RecyclerView.Adapter<BrushViewHolder> {
    private OnBrushClickListener listener;
    private ArrayList<Brush> brushes;
    /**
     * Index of the highlighted row; it starts at -1 so no row matches until setSelectedPosition is
     * called.
     */
    private int selectedPosition;
    private BrushViewHolder lastHolder;
    private int mode;
    private Context context;

    public BrushAdapter(Context context, int selectedBrush, int mode, OnBrushClickListener listener) {
        this.context = context;
        selectedPosition = -1;
        this.listener = listener;
        brushes = new ArrayList<Brush>();
        this.mode = mode;

        loadBrushes(this.context, mode);
    }

    private void loadBrushes(Context context, int type) {
        // Keeps the loader's own list: mode 0 gives the manual brushes and any other value the
        // auto ones. The cast holds because the loader stores both as ArrayList.
        brushes = (ArrayList<Brush>) BrushLoader.getBrushes(context, type);
    }

    void dispatchClick(Brush brush, View view) {
        // The mode travels with the brush, so one listener can serve adapters built for different
        // modes.
        listener.onBrushClick(view, mode, brush);
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrushHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(BrushViewHolder holder) {
        resetHolder(holder);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        bindBrush(holder, position);
    }

    public void resetHolder(BrushViewHolder holder) {
        super.onViewRecycled(holder);
        // Puts a placeholder back while the row waits for reuse; the next bind sets the real
        // preview again.
        holder.image.setImageResource(R.mipmap.bg_main);
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);

        Brush brush = brushes.get(position);
        holder.name.setText(brush.name);
        // Loaded from assets on every bind, replacing the font BrushViewHolder set when the row
        // was created.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "TradeGothicNo.ttf");
        holder.name.setTypeface(tf);
        // A fresh listener per bind makes a reused row report the brush it now shows.
        holder.itemView.setOnClickListener(new BrushClickListener(this, this, brush, holder));
        holder.image.setImageDrawable(context.getResources().getDrawable(brush.preview));

        boolean isActivated = false;
        if (position == this.selectedPosition) {
            isActivated = true;
            // Opaque ARGB highlight for the selected row.
            holder.name.setTextColor(0xFF12E0FF);
        } else {
            holder.name.setTextColor(Color.GRAY);
        }

        holder.image.setActivated(isActivated);
    }

    public BrushViewHolder createBrushHolder(ViewGroup parent, int viewType) {
        lastHolder = new BrushViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brush_row, parent, false));
        return lastHolder;
    }

    public void setSelectedPosition(int position) {
        // Example: moving from 2 to 5 rebinds row 2, which turns gray, and row 5, which is
        // highlighted; picking the current row again does nothing.
        if (position != this.selectedPosition) {
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = position;
            notifyItemChanged(this.selectedPosition);
        }
    }
}
