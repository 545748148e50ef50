/*
 * Shows a fixed palette as color swatches and reports taps to an OnColorClickListener. Each row is
 * inflated from page_color and gets one ColorClickListener when it is created. Binding only paints
 * the row background and records the color on the ColorViewHolder, so that listener stays valid as
 * rows are reused. Item ids are the color values themselves, with stable ids turned on in the
 * constructor.
 */
package water.logue.brush.stroke.a;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import water.logue.brush.stroke.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
    /**
     * Shared by every ColorAdapter, and the array order is the display order. Six-digit strings
     * parse to fully opaque colors; for example, "#000000" becomes 0xFF000000.
     */
    static Integer[] colors = {
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000"),
            Color.parseColor("#680081"),
            Color.parseColor("#9b00c5"),
            Color.parseColor("#ce00fe"),
            Color.parseColor("#f900e2"),
            Color.parseColor("#c90080"),
            Color.parseColor("#f700a7"),
            Color.parseColor("#f70086"),
            Color.parseColor("#DB0065"),
            Color.parseColor("#980047"),
            Color.parseColor("#B50032"),
            Color.parseColor("#EA013F"),
            Color.parseColor("#F71C68"),
            Color.parseColor("#b71010"),
            Color.parseColor("#d60707"),
            Color.parseColor("#9d0909"),
            Color.parseColor("#F87D3E"),
            Color.parseColor("#B3400C"),
            Color.parseColor("#a15e0a"),
            Color.parseColor("#ec8714"),
            Color.parseColor("#fac33a"),
            Color.parseColor("#edac17"),
            Color.parseColor("#9c720d"),
            Color.parseColor("#94830d"),
            Color.parseColor("#bab090"),
            Color.parseColor("#7c755f"),
            Color.parseColor("#ebce19"),
            Color.parseColor("#fbe239"),
            Color.parseColor("#fcfc3a"),
            Color.parseColor("#eded1b"),
            Color.parseColor("#afda15"),
            Color.parseColor("#d6ff2b"),
            Color.parseColor("#43ff42"),
            Color.parseColor("#30cf29"),
            Color.parseColor("#1e8b1b"),
            Color.parseColor("#186f4d"),
            Color.parseColor("#2aa977"),
            Color.parseColor("#43feb2"),
            Color.parseColor("#45fccc"),
            Color.parseColor("#2ba98b"),
            Color.parseColor("#1A705C"),
            Color.parseColor("#1b6d72"),
            Color.parseColor("#2ea4ab"),
            Color.parseColor("#47effc"),
            Color.parseColor("#43d7fe"),
            Color.parseColor("#2b93ae"),
            Color.parseColor("#196376"),
            Color.parseColor("#2881b2"),
            Color.parseColor("#3dbafd"),
            Color.parseColor("#3995fe"),
            Color.parseColor("#266abe"),
            Color.parseColor("#16457b"),
            Color.parseColor("#06123a"),
            Color.parseColor("#5b00b2"),
            Color.parseColor("#7f02f8"),
            Color.parseColor("#9a14fe"),
            Color.parseColor("#ebebeb"),
            Color.parseColor("#d7d7d7"),
            Color.parseColor("#c2c2c2"),
            Color.parseColor("#959595"),
            Color.parseColor("#636363"),
            Color.parseColor("#363636")
    };


    /**
     * Read at click time by ColorClickListener.
     */
    final OnColorClickListener listener;

    public ColorAdapter(final OnColorClickListener listener) {
        // Stable ids can only be switched on before the adapter is attached to a RecyclerView,
        // which the constructor ensures.
        setHasStableIds(true);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.page_color, viewGroup, false);
        // The listener receives only the tapped view, not a position or a color; bindColor keeps
        // that row's color in its holder.
        v.setOnClickListener(new ColorClickListener(this));
        return new ColorViewHolder(this, v);

    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindColor(holder, position);
    }

    public void bindColor(ColorViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        // holder.color mirrors the painted background, so the row's current color can be read
        // directly.
        holder.color = colors[position];
    }

    @Override
    public long getItemId(int position) {
        // The color doubles as the id, so ids stay unique only while no color appears twice in the
        // array.
        return colors[position];
    }
}
